package hu.jalmetra.scormplayer.async;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import hu.jalmetra.scormplayer.connection.Connection;
import hu.jalmetra.scormplayer.db.bean.Rating;
import hu.jalmetra.scormplayer.util.AsyncTaskLoaderResult;
import hu.jalmetra.scormplayer.util.Toolkit;

import java.util.List;

/**
 * Rating loader class to retrieve the ratings from the server
 */
public class RatingLoader extends AsyncTaskLoader<AsyncTaskLoaderResult<List<Rating>>> {
	/**
	 * Last delivered result, kept so a restart redelivers it instead of fetching the ratings
	 * again.
	 */
	private AsyncTaskLoaderResult<List<Rating>> mList;
	private long cmNetId;
	private boolean own;
	
	public RatingLoader(Context context, long cmNetId, boolean own) {
		super(context);
		this.cmNetId = cmNetId;
		this.own = own;
	}
	
	@Override
	public AsyncTaskLoaderResult<List<Rating>> loadInBackground() {
		try {
			List<Rating> ratingList = Connection.getRatings(Toolkit.loginData, cmNetId, own);
			return new AsyncTaskLoaderResult<List<Rating>>(ratingList, null);
		} catch (Exception e) {
			return new AsyncTaskLoaderResult<List<Rating>>(null, e);
		}
	}
	
	@Override
	protected AsyncTaskLoaderResult<List<Rating>> onLoadInBackground() {
		return loadInBackground();
	}
	
	@Override
	public void deliverResult(AsyncTaskLoaderResult<List<Rating>> list) {
		if (isReset()) {
			// if the loader has been reset, we have to release the resources
			if (list != null)
				onReleaseResources(list);
		}
		
		// Swap first, deliver, then release the previous result, so the client never sees released
		// data.
		AsyncTaskLoaderResult<List<Rating>> oldList = mList;
		mList = list;
		
		if (isStarted()) {
			// if the loader has been started, we return the new list
			if (list != null)
				super.deliverResult(list);
		}
		
		if (oldList != null)
			onReleaseResources(oldList);
	}
	
	@Override
	protected void onStartLoading() {
		// A cached result is redelivered; only an empty loader goes to the network.
		if (mList != null)
			deliverResult(mList);
		else
			forceLoad();   
	}
	
	@Override
	protected void onStopLoading() {
		cancelLoad(); 
	}
	
	@Override
	public void onCanceled(AsyncTaskLoaderResult<List<Rating>> list) {
		super.onCanceled(list);
		onReleaseResources(list);
	}
	
	@Override
	protected void onReset() {
		super.onReset();
		
		// Stops any pending load before the cache is cleared.
		onStopLoading();	// ensure the loader is stopped
		
		// we have to free the resources
		if (mList != null) {
			onReleaseResources(mList);
			mList = null;
		}
	}
	
	/**
	 * Hook for subclasses; nothing to free here.
	 */
	protected void onReleaseResources(AsyncTaskLoaderResult<List<Rating>> list) {}
}
