/*
 * Lets the user browse folders below a root and pick a zip file or a folder, returning its
 * absolute path to the caller. getDir reloads the adapter for a directory and records it in
 * actDir, which the click, home and up handlers read. The up button never leaves root. A short tap
 * opens a folder or returns a file, and a long tap returns a folder. The result Intent carries the
 * path and whether it is a directory.
 */
package hu.jalmetra.scormplayer.activity;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import hu.jalmetra.scormplayer.R;
import hu.jalmetra.scormplayer.adapter.FileAdapter;
import hu.jalmetra.scormplayer.util.BasicFileInfo;
import hu.jalmetra.scormplayer.util.Settings;

import java.io.File;

public class FileBrowserActivity extends ListActivity implements AdapterView.OnItemLongClickListener {

    public static final String TAG = "FileBrowserActivity";
    public static final String FILE_BROWSER_SELECTED_ITEM = "hu.jalmetra.scormplayer.SELECTED_ITEM";
    public static final String FILE_BROWSER_SELECTED_IS_DIRECTORY = "hu.jalmetra.scormplayer.SELECTED_IS_DIRECTORY";
    public static final String SET_ROOT_DIR = "hu.jalmetra.scormplayer.SET_ROOT_DIR";
    private File root;
    private File actDir;
    private TextView pathText;
    private Button upBtn;
    private FileAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Settings.updateLanguage(this);
        setContentView(R.layout.activity_file_browser);

        // External storage must be mounted read-write or read-only; in any other state the
        // activity is finished.
        if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                && !Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
            finish();
        }


        // A non-empty SET_ROOT_DIR extra sets the browse root. A missing or empty one falls back
        // to the external storage directory.
        String rootDirString = getIntent().getStringExtra(FileBrowserActivity.SET_ROOT_DIR);
        if(rootDirString!=null && !rootDirString.equals("")) {
            root = new File(rootDirString);
        } else {
            root = Environment.getExternalStorageDirectory();
        }
        pathText = (TextView)findViewById(R.id.txt_path);
        upBtn = (Button)findViewById(R.id.btn_up);
        adapter = new FileAdapter(this, android.R.layout.simple_list_item_1, android.R.id.text1);
        setListAdapter(adapter);
        getListView().setOnItemLongClickListener(this);
        getDir(root);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.manage_lm, menu);
        return true;
    }

    private void getDir(File dir) {
        // A null or non-directory argument leaves the listing and actDir unchanged, for example
        // when there is no parent directory.
        if(dir!=null && dir.isDirectory()) {
            actDir = dir;
            adapter.clear();
            pathText.setText(dir.getAbsolutePath());
            upBtn.setEnabled(!dir.equals(root));
            // listFiles returns null for a directory that cannot be read, which then shows as
            // empty.
            File[] files = dir.listFiles();
            if(files!=null) {
                // only folders and zip archives are listed
                for(File f : files){
                    String name = f.getName();
                    // The suffix test is case-sensitive: course.zip is listed, COURSE.ZIP is not.
                    if(f.isDirectory()||name.endsWith(".zip")) {
                        adapter.add(new BasicFileInfo(name, f.isDirectory(), f.getAbsolutePath()));
                    }
                }
            }
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        BasicFileInfo selectedFile = adapter.getItem(position);
        if(selectedFile.isDirectory()) {
            // Builds the child path from actDir and the entry name rather than from the stored
            // absolute path; both name the same entry.
            getDir(new File(actDir,selectedFile.getFileName()));
        } else {
            select(selectedFile);
        }
    }

    private void select(BasicFileInfo file) {
        setResult(RESULT_OK, new Intent().putExtra(FILE_BROWSER_SELECTED_ITEM, file.getAbsolutePath())
                .putExtra(FILE_BROWSER_SELECTED_IS_DIRECTORY, file.isDirectory()));
        finish();
    }

    public void onHomeBtnClick(View view) {
        getDir(root);
    }

    public void onUpBtnClick(View view) {
        // At root the up step is skipped; getDir also disables the button there.
        if(!actDir.equals(root)) {
            getDir(actDir.getParentFile());
        }
    }

    public void onCancelBtnClick(View view) {
        finish();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> av, View view, int position,
            long id) {
        BasicFileInfo selectedFile = adapter.getItem(position);
        // Long press selects only folders. Returning false for a file leaves the event unconsumed.
        if(selectedFile.isDirectory()) select(selectedFile);
        return selectedFile.isDirectory();
    }
}
