/*
 * Records a course material that is already on disk in the database, behind an import dialog. Only
 * the first CmData argument is used. doInBackground measures its folder, stamps the current time
 * and the size in megabytes, then updates the row by id or inserts a new one. On failure the
 * folder is deleted and onPostExecute shows an error dialog. After a successful update, loader 0
 * of the current activity is restarted so its list reloads.
 */
package hu.jalmetra.scormplayer.async;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.LoaderManager;
import android.util.Log;

import hu.jalmetra.scormplayer.R;
import hu.jalmetra.scormplayer.db.DAO.DAO_CmData;
import hu.jalmetra.scormplayer.db.bean.CmData;
import hu.jalmetra.scormplayer.dialog.ScormDialog;
import hu.jalmetra.scormplayer.dialog.ScormProgressDialogFragment;
import hu.jalmetra.scormplayer.util.AsyncTaskLoaderResult;
import hu.jalmetra.scormplayer.util.Toolkit;

import java.io.File;
import java.util.Calendar;
import java.util.List;

public class ImportTask extends AsyncTask<CmData, Void, Boolean>{
	
	/* Members */
	public static final String TAG = "ImportTask" ;
	
	private Context context;
	private boolean update;
	private ScormProgressDialogFragment importPd;

	public ImportTask(Context context, ScormProgressDialogFragment importPd){
		this.context = context;
		this.update = false;
		this.importPd = importPd;
	}
	
	public ImportTask(Context context, ScormProgressDialogFragment importPd, boolean update){
		this.context = context;
		this.update = update;
		this.importPd = importPd;
	}
	
	@Override protected synchronized void onPreExecute() {
		if(Toolkit.currentActivity != null){
			importPd.show(Toolkit.currentActivity.getSupportFragmentManager(), TAG);	
		}
	}
	
	@Override protected Boolean doInBackground(CmData... params) {
		// With no argument nothing is written and the result is still true.
		if(params.length > 0){
			File rootFile = null;
			// Get the size of the LM
			try{
				rootFile = new File(params[0].getPath());
				final float size = Toolkit.byteToMegaByte(Toolkit.measureSize(rootFile));
									
				// Insert the info to the DB
				params[0].setDate(Calendar.getInstance().getTimeInMillis());
				params[0].setSize(size);
				if(update){
					DAO_CmData.update(context.getApplicationContext(), params[0], params[0].getId());
				}else{
					// Only on insert is an owner value of 3 changed to 2; updates keep the owner
					// as given.
					if(params[0].getOwner() == 3){						
						params[0].setOwner(2);
					}
					DAO_CmData.insert(context.getApplicationContext(), params[0]);
				}
			}catch(Exception e){
				Log.e(TAG, "Error during the import process", e);
				// The folder is deleted on any failure, in update mode as well.
				if(rootFile != null){
					Toolkit.deleteFile(rootFile);
				}
				return false;
			}
		}
		return true;
	}
	
	@Override protected void onPostExecute(Boolean result) {
		if(importPd != null){
			if(importPd.isAdded()){
				if(importPd.isResumed()){
					importPd.dismiss();
				}else{
					// Used when the fragment is not resumed, where a plain dismiss could throw
					// after its state was saved.
					importPd.dismissAllowingStateLoss();
				}
			}
		}
		if(result){
			if(update){
				// Null when the current activity provides no loader callbacks; the restart is then
				// skipped, and inserts never trigger it.
				LoaderManager.LoaderCallbacks<AsyncTaskLoaderResult<List<CmData>>> callback = Toolkit.activityToLoaderCallbacks(Toolkit.currentActivity);
				if(callback != null){
					Toolkit.currentActivity.getSupportLoaderManager().restartLoader(0, null, callback);
				}
			}
		}else{
			ScormDialog ad = new ScormDialog(context);
			ad.setTitle(R.string.error)
					.setIcon(R.drawable.dialog_icon_error)
					.setMessage(R.string.dialog_error_import)
					.setPositiveButton("OK", null);
			ad.show();
		}
	}

}
