/*
 * Shows the notes belonging to one course material, identified by the netId and title that the
 * caller puts in the intent extras. NoteLoader with loader id 0 fetches the notes, but only after
 * ConnectionDialog.check returns true, both at start and on a manual reload. onLoadFinished fills
 * the adapter and sets the empty view's text, so an empty list shows either the error text or the
 * no-notes text.
 */
package hu.jalmetra.scormplayer.activity;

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
import hu.jalmetra.scormplayer.adapter.NoteAdapter;
import hu.jalmetra.scormplayer.async.NoteLoader;
import hu.jalmetra.scormplayer.db.bean.Note;
import hu.jalmetra.scormplayer.dialog.ConnectionDialog;
import hu.jalmetra.scormplayer.dialog.ScormDialog;
import hu.jalmetra.scormplayer.util.AsyncTaskLoaderResult;
import hu.jalmetra.scormplayer.util.Settings;
import hu.jalmetra.scormplayer.util.Toolkit;

import java.util.List;

public class NoteActivity extends ActionBarActivity implements LoaderManager.LoaderCallbacks<AsyncTaskLoaderResult<List<Note>>>, AdapterView.OnItemClickListener {
	public static final String TAG = "NoteActivity";
	/**
	 * Extra keys that ManageCmActivity fills when it opens this screen.
	 */
	public static final String COMMENT_CM_TITLE = "hu.jalmetra.scormplayer.COMMENT_CM_TITLE";
	public static final String COMMENT_CM_NETID = "hu.jalmetra.scormplayer.COMMENT_CM_NETID";
	
	private long cmNetId;
	private String cmTitle;
	private ListView commentList;
	private TextView emptyView;
	private NoteAdapter adapter;
	private ScormDialog alert;
	private View progress;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Settings.updateLanguage(this);
		setContentView(R.layout.activity_note);
		
		cmTitle = getIntent().getStringExtra(COMMENT_CM_TITLE);
		// Falls back to 0 when the extra is missing, and that value is then passed to NoteLoader.
		cmNetId = getIntent().getLongExtra(COMMENT_CM_NETID, 0);
		TextView title = (TextView) findViewById(R.id.lbl_comment_cm_title);
		title.setTypeface(Toolkit.getUbuntuTypeface(this));
		title.setText(cmTitle);
		TextView makeCommentDesc = (TextView) findViewById(R.id.lbl_make_comment_desc);
		makeCommentDesc.setTypeface(Toolkit.getUbuntuTypeface(this));
		emptyView = ((TextView) findViewById(R.id.comment_list_empty_view));
		emptyView.setTypeface(Toolkit.getUbuntuTypeface(this));
		commentList = (ListView) findViewById(R.id.comment_list);
		commentList.setEmptyView(emptyView);
		adapter = new NoteAdapter(this, R.layout.list_item_note);
		commentList.setAdapter(adapter);
		
		progress = findViewById(R.id.notes_progress);
		
		// If the check returns false, no loader starts and the list stays on its empty view until
		// a reload passes the check.
		if(ConnectionDialog.check(this)){
			getSupportLoaderManager().initLoader(0, null, this);
		}
	}
	
	@Override
	public void onStop(){
		super.onStop();
		if(alert != null){
			alert.dismiss();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.comment, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == R.id.action_reload_comments){
			if(ConnectionDialog.check(this)){
				// Restarting runs a new NoteLoader for the same netId, and onCreateLoader shows
				// the progress view again.
				getSupportLoaderManager().restartLoader(0, null, this);
			}
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	}

	@Override
	public Loader<AsyncTaskLoaderResult<List<Note>>> onCreateLoader(int id, Bundle args) {
		// Shown for each load and hidden in onLoadFinished.
		progress.setVisibility(View.VISIBLE);
		return new NoteLoader(this, cmNetId);
	}

	@Override
	public void onLoadFinished(Loader<AsyncTaskLoaderResult<List<Note>>> loader, AsyncTaskLoaderResult<List<Note>> data) {
		// Clearing first makes each reload replace the previous notes.
		adapter.clear();
		if(data.isError()){
			// On error no rows are added, so the empty view shows this error text in place of the
			// list.
			emptyView.setText(R.string.dialog_error_notes);
		} else {
			// Set on success too, so a previous error message does not remain when the result is
			// an empty list.
			emptyView.setText(R.string.no_notes);
			for(Note c : data.getData()){
				adapter.add(c);
			}
		}
		progress.setVisibility(View.GONE);
	}

	@Override
	public void onLoaderReset(Loader<AsyncTaskLoaderResult<List<Note>>> loader) {
		adapter.clear();
	}
}
