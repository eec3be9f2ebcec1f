/*
 * Lists the locally stored course materials that CmDataLoader returns, lets the user pick one as
 * the selected material, and offers refresh, update, delete and notes actions from the options
 * menu. Loader 0 fills the adapter and re-checks the row whose id matches the selected id kept in
 * Settings. The menu's enabled state is then recomputed from the row count and the checked
 * position. Delete and update run as AsyncTasks that share deletePd. The update task hands the
 * refreshed material to Downloader together with the download, unzip and import dialogs built in
 * onCreate.
 */
package hu.jalmetra.scormplayer.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import hu.jalmetra.scormplayer.R;
import hu.jalmetra.scormplayer.adapter.CmAdapter;
import hu.jalmetra.scormplayer.async.CmDataLoader;
import hu.jalmetra.scormplayer.async.Downloader;
import hu.jalmetra.scormplayer.connection.Connection;
import hu.jalmetra.scormplayer.db.DAO.DAO_CmData;
import hu.jalmetra.scormplayer.db.bean.CmData;
import hu.jalmetra.scormplayer.dialog.ScormProgressDialog;
import hu.jalmetra.scormplayer.dialog.ScormProgressDialogFragment;
import hu.jalmetra.scormplayer.util.AsyncTaskLoaderResult;
import hu.jalmetra.scormplayer.util.Settings;
import hu.jalmetra.scormplayer.util.Toolkit;

import java.io.File;
import java.util.List;

public class ManageCmActivity extends ActionBarActivity implements LoaderManager.LoaderCallbacks<AsyncTaskLoaderResult<List<CmData>>>, AdapterView.OnItemClickListener {
	/**
	 * Used as the fragment tag when the progress dialogs are shown.
	 */
	public static final String TAG = "ManageLmActivity";
	private View progress;
	private TextView emptyView;
	private ListView list;
	private CmAdapter adapter;
	
	/**
	 * Indeterminate dialog shown by both DeleteTask and UpdateTask, so only one of them should be
	 * running at a time.
	 */
	private ScormProgressDialogFragment deletePd;
	/**
	 * These three dialogs are only handed to Downloader, one for each stage of an update.
	 */
	private ScormProgressDialogFragment dlPd;
	private ScormProgressDialogFragment unzipPd;
	private ScormProgressDialogFragment importPd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Settings.updateLanguage(this);
		setContentView(R.layout.activity_mange_lm);
		// Set here and in onResume, and cleared in onStop. DeleteTask.onPostExecute reads it to
		// choose the callbacks it restarts the loader with.
		Toolkit.currentActivity = this;
		
		progress = findViewById(R.id.download_list_progress);
		adapter = new CmAdapter(this, R.layout.list_item_learning_material);
		
		deletePd = new ScormProgressDialogFragment();
		deletePd.setProgressStyle(ScormProgressDialog.STYLE_INDETERMINATE);
		deletePd.setTitle(getString(R.string.pd_deleting_files));
		deletePd.setIcon(R.drawable.dialog_icon_progress);
		
		dlPd = new ScormProgressDialogFragment();
		dlPd.setProgressStyle(ScormProgressDialog.STYLE_FILESIZE);
		dlPd.setTitle(getString(R.string.pd_downloading_cm_title));
		dlPd.setIcon(R.drawable.dialog_icon_progress);
		
		unzipPd = new ScormProgressDialogFragment();
		unzipPd.setTitle(getString(R.string.pd_unzip));
		unzipPd.setIcon(R.drawable.dialog_icon_progress);
		unzipPd.setProgressStyle(ScormProgressDialog.STYLE_SECONDARY_FILESIZE);
		
		importPd = new ScormProgressDialogFragment();
		importPd.setTitle(getString(R.string.pd_import));
		importPd.setIcon(R.drawable.dialog_icon_progress);
		importPd.setProgressStyle(ScormProgressDialog.STYLE_INDETERMINATE);
		
		list = (ListView) findViewById(R.id.lm_list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		
		emptyView = (TextView) findViewById(R.id.manage_lm_empty_view);
		emptyView.setTypeface(Toolkit.getUbuntuTypeface(this));
		list.setEmptyView(emptyView);
		
		// initLoader reuses an existing loader 0 if there is one. Otherwise onCreateLoader shows
		// the progress view and builds a new CmDataLoader.
		getSupportLoaderManager().initLoader(0, null, this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Toolkit.currentActivity = this;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// A DeleteTask that finishes after this point reads null from currentActivity rather than
		// this stopped activity.
		Toolkit.currentActivity = null;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.manage_lm, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
    	// An empty list disables the whole material group.
    	if(list.getCount() == 0){
    		menu.setGroupEnabled(R.id.menu_group_lm, false);
    	} else {
    		menu.setGroupEnabled(R.id.menu_group_lm, true);
    	}
		
		// With nothing checked the position is INVALID_POSITION (-1). For example, with three rows
		// and none checked, the else branch below disables the group even though the count is
		// non-zero.
		int position = list.getCheckedItemPosition();
		if(position != ListView.INVALID_POSITION && position < list.getCount()){
			CmData cm = (CmData) list.getItemAtPosition(position);
			if(cm != null){
				// The item at index 1 of the inflated menu is enabled only when the checked
				// material reports an available update.
				menu.getItem(1).setEnabled(cm.getUpdate());
			} else {
				menu.getItem(1).setEnabled(false);
			}
		} else {
			menu.setGroupEnabled(R.id.menu_group_lm, false);
		}
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		int id = item.getItemId();
		if(id == R.id.action_refresh){
    		// restartLoader drops the old result and runs a fresh CmDataLoader, so the list, the
    		// checked row and the menu state are rebuilt in onLoadFinished.
    		getSupportLoaderManager().restartLoader(0, null, this);
    		ret = super.onOptionsItemSelected(item);
    	} else if(id == R.id.action_update){
    		int position = list.getCheckedItemPosition();
    		// An unchecked list gives -1, which passes this bound. AdapterView.getItemAtPosition
    		// returns null for a negative position, so the null test below ends the action. The
    		// delete and notes branches use the same pattern.
    		if(position < list.getCount()){
    			CmData cm = (CmData)list.getItemAtPosition(position);
    			if(cm != null){
        			// Az online verzió előkészítése
        			new UpdateTask(cm).execute();
        			
    			}
    		}
    		ret = super.onOptionsItemSelected(item);
    	} else if(id == R.id.action_delete_lm){
    		int position = list.getCheckedItemPosition();
    		if(position < list.getCount()){
	    		CmData cm = (CmData)list.getItemAtPosition(position);
	    		if(cm != null){
	    			// The id and path are read on the UI thread before the task starts, so the
	    			// background work never touches the list.
	    			long selectedId = cm.getId();
	    			String selectedPath = cm.getPath();
	    			new DeleteTask(selectedId, selectedPath).execute();
	    		}
    		}
    	} else if(id == R.id.action_notes){
    		int position = list.getCheckedItemPosition();
    		if(position < list.getCount()){
	    		CmData cm = (CmData)list.getItemAtPosition(position);
	    		if(cm != null){
	    			long selectedNetId = cm.getNetId();
	    			String selectedTitle = cm.getTitle();
	    			// NoteActivity loads notes by the netId and shows the title as its header.
	    			Intent intent = new Intent(ManageCmActivity.this, NoteActivity.class);
	    			intent.putExtra(NoteActivity.COMMENT_CM_NETID, selectedNetId);
	    			intent.putExtra(NoteActivity.COMMENT_CM_TITLE, selectedTitle);
	    			startActivity(intent);
	    		}
    		}
    	} else {
    		ret = super.onOptionsItemSelected(item);
    	}
		return ret;
	}
	
	@Override
	public Loader<AsyncTaskLoaderResult<List<CmData>>> onCreateLoader(int id, Bundle args) {
		// Shown for every new load and hidden again in onLoadFinished.
		progress.setVisibility(View.VISIBLE);
		return new CmDataLoader(this);
	}

	@Override
	public void onLoadFinished(Loader<AsyncTaskLoaderResult<List<CmData>>> loader, AsyncTaskLoaderResult<List<CmData>> data) {
		// Cleared first so a reload replaces the rows instead of appending to them. On error the
		// list stays empty and the empty view is shown.
		adapter.clear();
		if(!data.isError()){
			for(int i = 0; i < data.getData().size(); i++){
				CmData lm = data.getData().get(i);
				adapter.add(lm);
				// Re-checks the stored selection. For example, if the selected id is 7 and the
				// material with id 7 is the third result, row 2 becomes checked.
				if(lm.getId() == Settings.getSelectedLmId(this)){
					list.setItemChecked(i, true);
				}
			}
		}
		// Lets onPrepareOptionsMenu recompute the enabled items from the new count and checked
		// row.
		supportInvalidateOptionsMenu();
		progress.setVisibility(View.GONE);
	}

	@Override
	public void onLoaderReset(Loader<AsyncTaskLoaderResult<List<CmData>>> loader) {
		adapter.clear();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Reads the row at the checked position, not the click's position argument. When nothing
		// is checked, -1 yields null and no selection is stored.
		CmData cm = (CmData) list.getItemAtPosition(list.getCheckedItemPosition());
		if(cm != null){
			long selectedId = cm.getId();
			// The stored id is what onLoadFinished re-checks and what DeleteTask compares against.
			Settings.setSelectedLmId(this, selectedId);
			supportInvalidateOptionsMenu();
		}
		
	}
	
	/**
	 * Deletes a material's files and then its database row, clears the stored selection if that
	 * material was selected, and reloads the list. Progress values 1 and 2 choose the dialog
	 * message.
	 */
	private class DeleteTask extends AsyncTask<Void, Integer, Void> {

		private Long id;
		private String path;
		
		public DeleteTask(Long id, String path){
			super();
			this.id = id;
			this.path = path;
		}
		
		@Override
		protected synchronized void onPreExecute() {
			deletePd.show(getSupportFragmentManager(), TAG);
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			// Files are removed before the database row. Progress 1 switches the message to the
			// database step.
			Toolkit.deleteFile(new File(path));
			publishProgress(1);
			DAO_CmData.delete(getApplicationContext(), id);
			// Ha a törölt tananyag a kiválasztott, a kiválasztás megszüntetése
			if(id.longValue() == Settings.getSelectedLmId(ManageCmActivity.this)){
				Settings.unselectSelectedLmId(ManageCmActivity.this);
			}
			publishProgress(2);
			return null;
		}
		
		@Override
		protected void onProgressUpdate(Integer... progress) {
			if(progress.length > 0){
				switch(progress[0]){
				case 1:
					deletePd.setMessage(getString(R.string.pd_deleting_database));
					break;
				case 2:
					deletePd.setMessage(getString(R.string.pd_delete_done));
					break;
				// Any value other than 1 or 2 blanks the message.
				default:
					deletePd.setMessage("");
				}
			}
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// Dismissing only when the dialog is added avoids acting on a detached fragment. The
			// state-loss variant still works if the activity has already saved its state.
			if(deletePd != null && deletePd.isAdded()){
				deletePd.dismissAllowingStateLoss();
			}
			// Loader újraindítása az épp aktív activity callbackjével
			LoaderManager.LoaderCallbacks<AsyncTaskLoaderResult<List<CmData>>> callback = Toolkit.activityToLoaderCallbacks(Toolkit.currentActivity);
			if(callback != null){
				getSupportLoaderManager().restartLoader(0, null, callback);
			}
		}
	}
	
	/**
	 * Fetches the server's data for one material and, if some is returned, copies it onto the
	 * local bean and starts Downloader to fetch and install that version.
	 */
	private class UpdateTask extends AsyncTask<Void, Integer, Boolean> {
		CmData cm;
		
		public UpdateTask(CmData cm){
			super();
			this.cm = cm;
		}
		
		@Override
		protected synchronized void onPreExecute() {
			// While the request runs, the shared indeterminate deletePd is shown.
			deletePd.show(getSupportFragmentManager(), TAG);
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			// A régi fájlokat az UnzipTask törli, miután az új verzió kicsomagolódott.
			// új adatainak lekérése
			CmData newCm = Connection.getCourseMaterial(Toolkit.loginData, cm.getNetId(), cm.getLastUpdateDate());
			Boolean ret = false;
			if(newCm != null){
				// Only the title, version and last update date are replaced. The id, path and
				// netId of cm stay as they were.
				cm.setTitle(newCm.getTitle());
				cm.setVersion(newCm.getVersion());
				cm.setLastUpdateDate(newCm.getLastUpdateDate());
				ret = true;
			}
			return ret;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			if(deletePd != null && deletePd.isAdded()){
				deletePd.dismissAllowingStateLoss();
			}
			// Downloader gets the updated cm and the three stage dialogs.
			if(result){
				// Frissitések letöltése:
				new Downloader(ManageCmActivity.this, dlPd, unzipPd, importPd, cm, true).execute();
			}
		}
	}
}
