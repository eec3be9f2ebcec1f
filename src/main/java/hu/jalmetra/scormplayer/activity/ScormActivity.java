/*
 * Plays a SCORM package from a directory named in the starting intent: the package is loaded and
 * given to the navigation drawer, and each drawer selection loads that page as a file URL into a
 * WebView and sets the action-bar title. The WebView callbacks show a progress dialog for each
 * page load and send web links and supported audio or video files to other apps. If the package
 * fails to load, an error dialog whose OK finishes the activity is shown, dismissed in onStop and
 * shown again in onRestart. The page title survives recreation through saved state.
 */
package hu.jalmetra.scormplayer.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import hu.jalmetra.scormplayer.R;
import hu.jalmetra.scormplayer.dialog.ScormDialog;
import hu.jalmetra.scormplayer.dialog.ScormProgressDialog;
import hu.jalmetra.scormplayer.fragment.NavigationDrawerFragment;
import hu.jalmetra.scormplayer.scorm.ScormPackage;
import hu.jalmetra.scormplayer.scorm.xml.ScormParser;
import hu.jalmetra.scormplayer.util.MediaSupport;
import hu.jalmetra.scormplayer.util.Settings;
import hu.jalmetra.scormplayer.util.Toolkit;

import java.io.File;

public class ScormActivity extends ActionBarActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks {

	public static final String TAG = "ScormActivity";

	public static final String SELECTED_DIRECTORY = "hu.jalmetra.scormplayer.SELECTED_DIRECTORY";
	/**
	 * Intent extra keys: the directory path as a String and the learning-material id as a long,
	 * which defaults to -1.
	 */
	public static final String SELECTED_LM_ID = "hu.jalmetra.scormplayer.SELECTED_LM_ID";

	private long selectedLmId;

	private NavigationDrawerFragment mNavigationDrawerFragment;

	private WebView content;

	private CharSequence mTitle = "";
	private static final String STATE_SELECTED_TITLE = "selected_sco_title";
	private ScormProgressDialog pd;
	private ScormDialog alert;

	private ScormPackage scorm;
	private String dirPath = "";

	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Settings.updateLanguage(this);

		setContentView(R.layout.activity_scorm);

		mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);

		if (savedInstanceState != null) {
			// A saved null title becomes empty; on first launch the activity's own title is used.
			mTitle = savedInstanceState.getCharSequence(STATE_SELECTED_TITLE);
			if (mTitle == null) {
				mTitle = "";
			}
		} else {
			mTitle = getTitle();
		}

		dirPath = getIntent().getStringExtra(SELECTED_DIRECTORY);
		selectedLmId = getIntent().getLongExtra(SELECTED_LM_ID, -1);
		scorm = ScormPackage.load(dirPath);
		// A null package means loading failed; setup continues, and only the dialog's OK finishes
		// the activity.
		if (scorm == null) {
			alert = new ScormDialog(ScormActivity.this);
			alert.setTitle(R.string.ad_scorm_load_error_title).setMessage(R.string.ad_scorm_load_error).setIcon(R.drawable.dialog_icon_info).setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}

					});
			alert.show();
		}

		mNavigationDrawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), scorm, selectedLmId);

		content = (WebView) findViewById(R.id.content_view);
		content.setWebChromeClient(new WebChromeClient() {
			// Forwards load progress to the dialog of the current load, if one exists.
			public void onProgressChanged(WebView view, int progress) {
				if (pd != null) {
					pd.setProgress(progress);
				}
			}
		});
		content.setWebViewClient(new WebViewClient() {
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if (pd != null) {
					// Dismissing the previous dialog first keeps at most one progress dialog on
					// screen.
					pd.dismiss();
				}
				pd = new ScormProgressDialog(ScormActivity.this);
				pd.setTitle(R.string.pd_load_scrom_title);
				pd.setMessage(getString(R.string.pd_load_scorm, mTitle));
				pd.setIcon(R.drawable.dialog_icon_progress);
				pd.show();

			}

			public void onPageFinished(WebView view, String url) {
				if (pd != null) {
					pd.dismiss();
				}
			}

			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// The error is only logged; loading stops and the dialog closes so it does not
				// stay up.
				Log.e(TAG, description);
				view.stopLoading();
				if (pd != null) {
					pd.dismiss();
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				
				// Web addresses go to an external viewer; returning true keeps the WebView from
				// loading them itself.
				if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("www.")) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					return true;
				} else if (MediaSupport.isSupportedAudio(url)) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					File file = new File(url.replace("file://", ""));
					Uri uri = FileProvider.getUriForFile(ScormActivity.this.getBaseContext(), Toolkit.FILE_PROVIDER_AUTHORITY, file);
					intent.setDataAndType(uri, "audio/*");
					intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					view.getContext().startActivity(Intent.createChooser(intent, getString(R.string.chooser_intent_audio)));
					return true;
				} else if (MediaSupport.isSupportedVideo(url)) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					File file = new File(url.replace("file://", ""));
					Uri uri = FileProvider.getUriForFile(ScormActivity.this.getBaseContext(), Toolkit.FILE_PROVIDER_AUTHORITY, file);
					intent.setDataAndType(uri, "video/*");
					intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					view.getContext().startActivity(Intent.createChooser(intent, getString(R.string.chooser_intent_video)));
					return true;
				} else {
					// Every other URL, such as the package's own pages, loads in the WebView.
					return super.shouldOverrideUrlLoading(view, url);
				}
			};

		});

		// Enable Javascript
		WebSettings webSettings = content.getSettings();
		webSettings.setJavaScriptEnabled(true);

		// Enable Zoom
		webSettings.setSupportZoom(true);
		// Built-in zoom controls with hidden on-screen controls need API 11
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			webSettings.setBuiltInZoomControls(true);
			// Hide the internal zoom controls
			webSettings.setDisplayZoomControls(false);
		}

		webSettings.setUseWideViewPort(false);
	};

	@Override
	protected void onPause() {
		super.onPause();

	}

	/**
	 * Shows the load error again that onStop closed, since only its confirmation finishes the activity.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (alert != null) {
			alert.show();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops loading and dismisses both dialogs while the activity is hidden; alert stays set
		// so onRestart can show it again.
		content.stopLoading();
		if (pd != null) {
			pd.dismiss();
		}
		if (alert != null) {
			alert.dismiss();
		}
	}

	@Override
	public void onNavigationDrawerItemSelected(String title, String href) {
		// The drawer's href is turned into a file URL inside the package directory before loading.
		content.loadUrl(ScormParser.convertToFileURL(dirPath, href));
		mTitle = title;
		restoreActionBar();

	}

	public void restoreActionBar() {
		// Called after each selection and from onCreateOptionsMenu, so the current title comes
		// back after the drawer changes the action bar.
		ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setTitle(mTitle);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (!mNavigationDrawerFragment.isDrawerOpen()) {
			// Only show items in the action bar relevant to this screen
			// if the drawer is not showing. Otherwise, let the drawer
			// decide what to show in the action bar.
			getMenuInflater().inflate(R.menu.scorm, menu);
			restoreActionBar();
			return true;
		}
		// While the drawer is open, no screen items are added.
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The drawer gets the item first, so its toggle handles the home button.
		if (mNavigationDrawerFragment.onOptionsItemSelected(item)) {
			return true;
		}
		if (item.getItemId() == R.id.action_scroll_top) {
			content.scrollTo(0, 0);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in onCreate when the activity is recreated.
		outState.putCharSequence(STATE_SELECTED_TITLE, mTitle);
	}

}
