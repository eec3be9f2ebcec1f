/*
 * Downloads one course material in the background, shows progress in a dialog, and hands the
 * archive on for unpacking. doInBackground passes this task to Connection.downloadCourseMaterial
 * along with the material's net id. setMax and progressUpdate feed the download dialog. On
 * success, onPostExecute starts an UnzipTask with the downloaded path, the unzip and import
 * dialogs and the update flag; on failure it shows an error dialog.
 */
package hu.jalmetra.scormplayer.async;

import android.content.Context;
import android.os.AsyncTask;

import hu.jalmetra.scormplayer.R;
import hu.jalmetra.scormplayer.connection.Connection;
import hu.jalmetra.scormplayer.db.bean.CmData;
import hu.jalmetra.scormplayer.dialog.ScormDialog;
import hu.jalmetra.scormplayer.dialog.ScormProgressDialogFragment;
import hu.jalmetra.scormplayer.util.Toolkit;

public class Downloader extends AsyncTask<Void, Integer, Boolean>{
	
	/* Members */
	public static final String TAG = "Downloader" ;
	
	private ScormProgressDialogFragment unzipPd, importPd, pd;
	private CmData lm = null;
	private Context context;
	private ScormDialog alert;
	private String filePath;
	/**
	 * False from the shorter constructor; it is only passed on to UnzipTask.
	 */
	private boolean update;

	public Downloader(Context context, ScormProgressDialogFragment pd, ScormProgressDialogFragment unzipPd, ScormProgressDialogFragment importPd, CmData lm){
		this.context = context;
		this.lm = lm;
		this.update = false;
		this.pd = pd;
		this.unzipPd = unzipPd;
		this.importPd = importPd;
	}
	
	public Downloader(Context context, ScormProgressDialogFragment pd, ScormProgressDialogFragment unzipPd, ScormProgressDialogFragment importPd, CmData lm, boolean update){
		this.context = context;
		this.lm = lm;
		this.update = update;
		this.pd = pd;
		this.unzipPd = unzipPd;
		this.importPd = importPd;
	}
	
	@Override protected synchronized void onPreExecute() {
		if(Toolkit.currentActivity != null){
			pd.show(Toolkit.currentActivity.getSupportFragmentManager(), TAG);	
		}
	}
	
	@Override protected Boolean doInBackground(Void... params) {
		// Kept in a field because onPostExecute needs the path to start the unzip step; a null or
		// empty path counts as failure.
		filePath = Connection.downloadCourseMaterial(context, this, lm.getNetId(), Toolkit.loginData);
		return !Toolkit.isNullOrEmpty(filePath);
	}
	
	public void setMax(int max){
		// Calls the dialog directly, on whichever thread invokes it, unlike progressUpdate.
		pd.setMax(max);
	}
	
	public void progressUpdate(int progress){
		// Routes the value through publishProgress so the dialog is updated in onProgressUpdate on
		// the UI thread.
		publishProgress(progress);
	}
	
	@Override protected void onProgressUpdate(Integer... progress){
		// Shows the dialog here if onPreExecute could not, for example because no current activity
		// was set then.
		if(!pd.isAdded()){
			if(Toolkit.currentActivity != null){
				pd.show(Toolkit.currentActivity.getSupportFragmentManager(), TAG);
			}
		}
		if(progress.length > 0){
			pd.setProgress(progress[0]);
		}
	}
	
	@Override protected void onPostExecute(Boolean result) {
		if(pd != null){
			if(pd.isAdded()){
				if(pd.isResumed()){
					pd.dismiss();
				}else{
					// A fragment that is not resumed may already have saved its state, and a plain
					// dismiss would then throw IllegalStateException.
					pd.dismissAllowingStateLoss();
				}	
			}
		}
		if(result){
			new UnzipTask(context, unzipPd, importPd, lm, update).execute(filePath);
		}else{
			alert = new ScormDialog(context);
			alert.setTitle(R.string.error)
			.setIcon(R.drawable.dialog_icon_error)
			.setMessage(R.string.dialog_error_download_lm)
			.setCancelable(true)
			.setPositiveButton("OK", null); 
			alert.show();
		}
		
	}

}
