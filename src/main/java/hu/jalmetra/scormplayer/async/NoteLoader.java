package hu.jalmetra.scormplayer.async;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import hu.jalmetra.scormplayer.connection.Connection;
import hu.jalmetra.scormplayer.db.bean.Note;
import hu.jalmetra.scormplayer.util.AsyncTaskLoaderResult;
import hu.jalmetra.scormplayer.util.Toolkit;

import java.util.List;

/**
 * Note loader class to retrieve the notes from the server
 */
public class NoteLoader extends AsyncTaskLoader<AsyncTaskLoaderResult<List<Note>>> {
	/**
	 * Last delivered result, kept so a restart can redeliver it without a new request.
	 */
	private AsyncTaskLoaderResult<List<Note>> mList;
	private long cmNetId;
	
	public NoteLoader(Context context, long cmNetId) {
		super(context);
		this.cmNetId = cmNetId;
	}
	
	@Override
	public AsyncTaskLoaderResult<List<Note>> loadInBackground() {
		try {
			List<Note> noteList = Connection.getNotes(Toolkit.loginData, cmNetId);
			return new AsyncTaskLoaderResult<List<Note>>(noteList, null);
		} catch (Exception e) {
			return new AsyncTaskLoaderResult<List<Note>>(null, e);
		}
	}
	
	@Override
	protected AsyncTaskLoaderResult<List<Note>> onLoadInBackground() {
		return loadInBackground();
	}
	
	@Override
	public void deliverResult(AsyncTaskLoaderResult<List<Note>> list) {
		if (isReset()) {
			// if the loader has been reset, we have to release the resources
			if (list != null)
				onReleaseResources(list);
		}
		
		// The old result is released only after the new one is stored and delivered, so the client
		// never holds released data.
		AsyncTaskLoaderResult<List<Note>> oldList = mList;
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
		// Reuses the cached result if there is one; otherwise starts a network load.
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
	public void onCanceled(AsyncTaskLoaderResult<List<Note>> list) {
		super.onCanceled(list);
		onReleaseResources(list);
	}
	
	@Override
	protected void onReset() {
		super.onReset();
		
		// Cancels any running load before the cached result is dropped.
		onStopLoading();	// ensure the loader is stopped
		
		// we have to free the resources
		if (mList != null) {
			onReleaseResources(mList);
			mList = null;
		}
	}
	
	/**
	 * Hook for subclasses; nothing needs freeing here.
	 */
	protected void onReleaseResources(AsyncTaskLoaderResult<List<Note>> list) {}
}
