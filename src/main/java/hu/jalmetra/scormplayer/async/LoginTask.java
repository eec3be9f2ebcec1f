/*
 * Runs a login off the UI thread behind an indeterminate progress dialog. The background step
 * sends the first LoginData to the server; on success it stores the data locally and in the shared
 * Toolkit field, and can also start MainActivity with a first-launch flag. Back on the UI thread
 * the dialog closes. The parent activity finishes on success; on failure an error dialog shows,
 * and the exceptionCatched flag picks whether it reports an exception or rejected credentials.
 */
package hu.jalmetra.scormplayer.async;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import hu.jalmetra.scormplayer.R;
import hu.jalmetra.scormplayer.activity.MainActivity;
import hu.jalmetra.scormplayer.connection.Connection;
import hu.jalmetra.scormplayer.db.DAO.DAO_LoginData;
import hu.jalmetra.scormplayer.db.bean.LoginData;
import hu.jalmetra.scormplayer.dialog.ScormDialog;
import hu.jalmetra.scormplayer.dialog.ScormProgressDialog;
import hu.jalmetra.scormplayer.util.Toolkit;

public class LoginTask extends AsyncTask<LoginData, Void, Boolean> {
	public static final String TAG = "LoginTask";
	
	private Activity parent;
	private ScormProgressDialog progressDialog;
	/**
	 * Set only in doInBackground's catch block and read in onPostExecute to choose the error
	 * message.
	 */
	private boolean exceptionCatched = false;
	private boolean startMainCloseParent;
	
	public LoginTask(Activity parent, boolean startMainCloseParent) {
		this.parent = parent;
		this.startMainCloseParent = startMainCloseParent;
	}
	
	@Override
	protected void onPreExecute() {
		progressDialog = new ScormProgressDialog(parent);
		progressDialog.setTitle(R.string.login);
		progressDialog.setProgressStyle(ScormProgressDialog.STYLE_INDETERMINATE);
		progressDialog.show();
	}
	
	@Override
	protected Boolean doInBackground(LoginData... loginDatas) {
		// An empty argument list returns false without contacting the server, so the user sees the
		// incorrect-login message, since no exception was caught.
		if (loginDatas.length > 0) {
			boolean result = false;
			
			try {
				if (Connection.login(loginDatas[0])) {
					DAO_LoginData.replace(parent.getApplicationContext(), loginDatas[0]);
					Toolkit.loginData = loginDatas[0];
					result = true;
				}
				
				if (result && startMainCloseParent) {
					Intent intent = new Intent(parent, MainActivity.class);
					intent.putExtra("hu.jalmetra.scormplayer.FIRST_LAUNCH", true);
					// Started from the background thread before onPostExecute finishes the parent,
					// so MainActivity opens as the parent closes.
					parent.startActivity(intent);
				}
				
				return result;
			} catch (Exception e) {
				exceptionCatched = true;
				return false;
			}
		} else
			return false;
	}
	
	@Override
	protected void onPostExecute(Boolean success) {
		if (progressDialog != null)
			progressDialog.dismiss();
		
		if (success) {
			parent.finish();
		} else {
			ScormDialog alert = new ScormDialog(parent);
			alert.setTitle(R.string.error).setIcon(R.drawable.dialog_icon_error)
				.setMessage(
					(exceptionCatched) ? R.string.dialog_error_login : R.string.dialog_login_incorrect
				).setPositiveButton("OK", null);
			alert.show();
		}
	}
	
}
