/*
 * Runs the launcher screen. onCreate first looks for a login, taken from the cache in Toolkit or
 * else from the database; with none it hands over to LoginActivity. With a login it builds the two
 * progress dialogs that imports use. Each onResume reloads the selected material and enables or
 * disables the Learn, Progression and Ratings buttons to match. The click handlers open the other
 * screens, passing along the material's path, id, net id or title as each screen needs. The import
 * button goes through FileBrowserActivity: a picked folder goes straight to ImportTask, and a
 * picked archive goes to UnzipTask first.
 */
package hu.jalmetra.scormplayer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.TextView;

import hu.jalmetra.scormplayer.R;
import hu.jalmetra.scormplayer.async.ImportTask;
import hu.jalmetra.scormplayer.async.UnzipTask;
import hu.jalmetra.scormplayer.db.DAO.DAO_CmData;
import hu.jalmetra.scormplayer.db.DAO.DAO_LoginData;
import hu.jalmetra.scormplayer.db.bean.CmData;
import hu.jalmetra.scormplayer.dialog.ScormProgressDialog;
import hu.jalmetra.scormplayer.dialog.ScormProgressDialogFragment;
import hu.jalmetra.scormplayer.util.Settings;
import hu.jalmetra.scormplayer.util.Toolkit;

import java.io.File;

/**
 * The launcher: asks for a login when none is stored, else shows the selected course material and
 * opens the other screens.
 */
public class MainActivity extends ActionBarActivity {

	public static final String TAG = "MainActivity";
	/**
	 * onActivityResult checks this code, so only a file browser result can start an import.
	 */
	private static final int REQUEST_IMPORT = 1;

	/**
	 * Reloaded on each resume. It is null when nothing is selected or the stored id matches no
	 * row. The Learn, Progression and Ratings handlers read it without a check and rely on their
	 * buttons being disabled while it is null.
	 */
	private CmData selectedCm;
	/**
	 * Both dialogs are built once here and handed to the tasks. The unzip dialog shows a secondary
	 * bar sized in file bytes. The import dialog only spins.
	 */
	private ScormProgressDialogFragment unzipPd;
	private ScormProgressDialogFragment importPd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Settings.updateLanguage(this);
		// A login already cached in Toolkit is reused, so the database is read only when the cache
		// is empty.
		if (Toolkit.loginData == null) {
			Toolkit.loginData = DAO_LoginData.select(this);
		}
		// Still null means no stored login. Finishing inside onCreate makes Android skip onResume,
		// which would otherwise call findViewById on a screen with no layout.
		if (Toolkit.loginData == null) {
			startActivity(new Intent(this, LoginActivity.class));
			finish();
			return;
		}
		setContentView(R.layout.activity_main);
		// Set here and in onResume, and cleared in onStop, so Toolkit.currentActivity points at
		// this screen only while it shows.
		Toolkit.currentActivity = this;

		unzipPd = new ScormProgressDialogFragment();
		unzipPd.setTitle(getString(R.string.pd_unzip));
		unzipPd.setIcon(R.drawable.dialog_icon_progress);
		unzipPd.setProgressStyle(ScormProgressDialog.STYLE_SECONDARY_FILESIZE);

		importPd = new ScormProgressDialogFragment();
		importPd.setTitle(getString(R.string.pd_import));
		importPd.setIcon(R.drawable.dialog_icon_progress);
		importPd.setProgressStyle(ScormProgressDialog.STYLE_INDETERMINATE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Toolkit.currentActivity = this;
		// Read on every resume, so a selection changed while another screen was on top shows on
		// return.
		selectedCm = DAO_CmData.selectById(this, Settings.getSelectedLmId(this));
		TextView selected = (TextView) findViewById(R.id.lbl_selected_cm);
		selected.setText(selectedCm == null ? getString(R.string.no_selected_cm) : getString(R.string.selected_cm, selectedCm.getTitle()));
		findViewById(R.id.btn_learn).setEnabled(selectedCm != null);
		findViewById(R.id.btn_progression).setEnabled(selectedCm != null);
		findViewById(R.id.btn_ratings).setEnabled(selectedCm != null);
	}

	@Override
	protected void onStop() {
		super.onStop();
		Toolkit.currentActivity = null;
	}

	public void onLearnClick(View view) {
		Intent intent = new Intent(this, ScormActivity.class);
		intent.putExtra(ScormActivity.SELECTED_DIRECTORY, selectedCm.getPath());
		intent.putExtra(ScormActivity.SELECTED_LM_ID, selectedCm.getId());
		startActivity(intent);
	}

	public void onProgressionClick(View view) {
		Intent intent = new Intent(this, ProgressionActivity.class);
		intent.putExtra(ProgressionActivity.SELECTED_PATH_FOR_PRG, selectedCm.getPath());
		// ProgressionActivity reads the id as an int, so the long is narrowed here. For example,
		// row id 7 goes as int 7.
		intent.putExtra(ProgressionActivity.SELECTED_LM_ID_FOR_PRG, (int) selectedCm.getId());
		startActivity(intent);
	}

	public void onRatingsClick(View view) {
		Intent intent = new Intent(this, RatingActivity.class);
		intent.putExtra(RatingActivity.RATING_CM_TITLE, selectedCm.getTitle());
		intent.putExtra(RatingActivity.RATING_CM_NETID, selectedCm.getNetId());
		startActivity(intent);
	}

	public void onManageCmClick(View view) {
		startActivity(new Intent(this, ManageCmActivity.class));
	}

	public void onDownloadClick(View view) {
		startActivity(new Intent(this, DownloadActivity.class));
	}

	public void onImportClick(View view) {
		startActivityForResult(new Intent(this, FileBrowserActivity.class), REQUEST_IMPORT);
	}

	public void onSettingsClick(View view) {
		startActivity(new Intent(this, SettingsActivity.class));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled browse returns a result other than RESULT_OK and starts nothing.
		if (requestCode == REQUEST_IMPORT && resultCode == RESULT_OK) {
			String path = data.getStringExtra(FileBrowserActivity.FILE_BROWSER_SELECTED_ITEM);
			boolean isDirectory = data.getBooleanExtra(FileBrowserActivity.FILE_BROWSER_SELECTED_IS_DIRECTORY, false);
			String name = new File(path).getName();
			// The title is the picked name, e.g. /sdcard/Biology gives "Biology". An archive's
			// name goes through Toolkit.removeExtension first. The id is -1 because the material
			// has no database row yet.
			CmData cm = new CmData(-1, isDirectory ? name : Toolkit.removeExtension(name), "", 0, path, 0, 0, 0, "", 0);
			if (isDirectory) {
				new ImportTask(this, importPd).execute(cm);
			} else {
				// The same import dialog also goes to UnzipTask, alongside the unzip dialog, so
				// the import that follows the unzip can show progress.
				new UnzipTask(this, unzipPd, importPd, cm).execute(path);
			}
		}
	}
}
