package hu.jalmetra.scormplayer.async;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import hu.jalmetra.scormplayer.connection.Connection;
import hu.jalmetra.scormplayer.db.DAO.DAO_CmData;
import hu.jalmetra.scormplayer.db.bean.CmData;
import hu.jalmetra.scormplayer.dialog.ConnectionDialog;
import hu.jalmetra.scormplayer.util.AsyncTaskLoaderResult;
import hu.jalmetra.scormplayer.util.Toolkit;

import java.util.List;

/**
 * Loads the stored course materials and sets each one's update flag from the server. Failures come
 * back inside the result instead of being thrown.
 */
public class CmDataLoader extends AsyncTaskLoader<AsyncTaskLoaderResult<List<CmData>>>{
	
	private AsyncTaskLoaderResult<List<CmData>> mList;
	public static final String TAG = "CmDataLoader";
	
	public CmDataLoader(Context ctx){  		
		super(ctx);
	}

	@Override
	public AsyncTaskLoaderResult<List<CmData>> loadInBackground() {
		try{
			List<CmData> cm = DAO_CmData.select(getContext());
			// Connectivity is checked once, before the loop. When offline, every item gets update
			// false and no server call is made.
			boolean conAvailable = ConnectionDialog.checkInternet(getContext());
			for(CmData lm : cm){								
				boolean update = false;
				if(conAvailable){																								
					update = Connection.isUpdateAvailable(Toolkit.loginData, lm.getNetId(), lm.getLastUpdateDate());
				}
				// This runs for every item, so each returned item carries an explicit flag even
				// when offline.
				lm.setUpdate(update);
			}
			return new AsyncTaskLoaderResult<List<CmData>>(cm, null);
		}catch(Exception e){
			// Any failure, including one item's update check, discards the whole list and returns
			// only the exception.
			return new AsyncTaskLoaderResult<List<CmData>>(null, e);
		}
	}
	
	@Override protected AsyncTaskLoaderResult<List<CmData>> onLoadInBackground() { return loadInBackground(); }
	
	@Override
    public void deliverResult(AsyncTaskLoaderResult<List<CmData>> data) {
       if (isReset()) {
          // An async query came in while the loader is stopped
          if (data != null) {
             onReleaseResources(data);
          }
       }
       AsyncTaskLoaderResult<List<CmData>> oldData = mList;
       // The newest result is cached even when it is not delivered, so onStartLoading can hand it
       // out again without a new load.
       mList = data;

       if (isStarted()) {
          // If the Loader is currently started, we can immediately
          // deliver its results.
          if(data != null){
        	  // A null result is cached but never passed to the callbacks.
        	  super.deliverResult(data);
          }
       }

       // At this point we can release the resources associated with
       // 'oldData' if needed; now that the new result is delivered we
       // know that it is no longer in use.
       if (oldData != null) {
          onReleaseResources(oldData);
       }
    }
	
	@Override
    protected void onStartLoading() {
       /*
        * If we currently have a result available, deliver it
        * immediately, otherwise start a load.
        */
       if (mList != null) {
          deliverResult(mList);
       } else {
          forceLoad();
       }
    }
	
	@Override
    protected void onStopLoading() {
       // Attempt to cancel the current load task if possible.
       cancelLoad();
    }

    @Override
    public void onCanceled(AsyncTaskLoaderResult<List<CmData>> data) {
       super.onCanceled(data);

       // At this point we can release the resources associated with 'data'
       // if needed.
      onReleaseResources(data);
    }

    @Override
    protected void onReset() {
       super.onReset();

       // Ensure the loader is stopped
       onStopLoading();

       // At this point we can release the resources associated with 'mList'
       // if needed.
       if (mList != null) {
          onReleaseResources(mList);
          // Clearing the cache makes the next onStartLoading run a fresh load.
          mList = null;
       }
    }
    
    /**
     * Hook for freeing a result. It is empty here, so every release call does nothing.
     */
    protected void onReleaseResources(AsyncTaskLoaderResult<List<CmData>> data){}

}
