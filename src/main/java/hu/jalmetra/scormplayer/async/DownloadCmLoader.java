package hu.jalmetra.scormplayer.async;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import hu.jalmetra.scormplayer.connection.Connection;
import hu.jalmetra.scormplayer.db.bean.CmData;
import hu.jalmetra.scormplayer.util.AsyncTaskLoaderResult;
import hu.jalmetra.scormplayer.util.Toolkit;

import java.util.List;

/**
 * Fetches the server's list of downloadable course materials of the given type, using the current
 * login data.
 */
public class DownloadCmLoader extends AsyncTaskLoader<AsyncTaskLoaderResult<List<CmData>>>{
	
	private AsyncTaskLoaderResult<List<CmData>> mList;
	/**
	 * Passed unchanged to Connection.getCourseMaterialList.
	 */
	private int type;
	
	public DownloadCmLoader(Context ctx, int type){  
		super(ctx);
		this.type = type;
	}

	@Override
	public AsyncTaskLoaderResult<List<CmData>> loadInBackground() {
		try{
			List<CmData> cm = Connection.getCourseMaterialList(Toolkit.loginData, type, getContext());
			return new AsyncTaskLoaderResult<List<CmData>>(cm, null);
		}catch(Exception e){
			// On failure the list is null and the exception is set, so callbacks must check the
			// exception before the list.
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
       // Cached so that a later start redelivers it instead of fetching again.
       mList = data;

       if (isStarted()) {
          // If the Loader is currently started, we can immediately
          // deliver its results.
          if(data != null){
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
          // With nothing cached, starting triggers a network fetch. After a reset the cache is
          // empty, so the next start fetches again.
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
          mList = null;
       }
    }
    
    /**
     * Empty hook, so every release call does nothing.
     */
    protected void onReleaseResources(AsyncTaskLoaderResult<List<CmData>> data){}

}
