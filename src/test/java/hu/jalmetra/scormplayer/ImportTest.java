/*
 * Imports course packages from external storage by clicking the main screen's import button and
 * building the file browser from the intent it starts. The browser's result is then handed back to
 * the main activity. A clicked zip is unpacked into filesDir/scorm/<name> and stored with that
 * path, while a long-pressed folder is stored at its own path with owner 0, and its media links
 * open as audio or video. Two more tests give the unzip step input it must refuse: a file that is
 * no zip, and an archive with a parent-escaping entry. Both check that the unzip error is shown
 * and that no folder or record remains.
 */
package hu.jalmetra.scormplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import hu.jalmetra.scormplayer.activity.FileBrowserActivity;
import hu.jalmetra.scormplayer.activity.MainActivity;
import hu.jalmetra.scormplayer.activity.ScormActivity;
import hu.jalmetra.scormplayer.async.UnzipTask;
import hu.jalmetra.scormplayer.db.DAO.DAO_CmData;
import hu.jalmetra.scormplayer.db.bean.CmData;
import hu.jalmetra.scormplayer.dialog.ScormProgressDialogFragment;
import hu.jalmetra.scormplayer.util.BasicFileInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Import from device storage, whose folders' media links then play; and UnzipTask's rules. */
public class ImportTest extends AppTest {

    /**
     * Built by each test before choose() runs, since choose() clicks its import button and passes
     * the browser's result to it.
     */
    private MainActivity main;

    /**
     * Writes the top-level files of dir into a flat zip and skips subfolders, then appends each
     * extra entry name as written, so a name such as ../../outside.txt enters the archive
     * unchanged.
     */
    private static void zip(File zip, File dir, String... extraEntries) throws Exception {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (File file : dir.listFiles()) {
                if (file.isFile()) {
                    out.putNextEntry(new ZipEntry(file.getName()));
                    out.write(Files.readAllBytes(file.toPath()));
                }
            }
            for (String entry : extraEntries) {
                out.putNextEntry(new ZipEntry(entry));
                // write(int) stores one byte, which is enough for the entry to exist.
                out.write(1);
            }
        }
    }

    /** Chooses the storage entry of that name in the file browser the main screen opens, as a user would. */
    private void choose(String name, boolean longPress) {
        main.findViewById(R.id.btn_import).performClick();
        // Robolectric records the started intent instead of launching it, so the browser is built
        // by hand from that same intent.
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        FileBrowserActivity browser = Robolectric.buildActivity(FileBrowserActivity.class, request).setup().get();
        ListView list = browser.getListView();
        int position = 0;
        // The scan has no bound check, so the name must be listed or the loop runs past the last
        // row.
        while (!((BasicFileInfo) list.getItemAtPosition(position)).getFileName().equals(name)) {
            position++;
        }
        // The test picks the folder with a long press and the zip with a plain click.
        if (longPress) {
            browser.onItemLongClick(list, null, position, position);
        } else {
            list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        }
        // Either gesture must finish the browser with RESULT_OK; its result intent is then
        // delivered to the main activity.
        assertTrue(browser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(browser).getResultCode());
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(browser).getResultIntent());
    }

    @Test
    public void aZipAndAFolderFromStorageAreStored() throws Exception {
        storeLogin(ALICE_PASSWORD);
        File storage = Environment.getExternalStorageDirectory();
        File folder = new File(storage, "Physics");
        // The Physics package is copied as a folder and the Chemistry package is zipped, so both
        // import paths start from the same package files.
        copy(new File(portalData, "materials/3/package").toPath(), folder.toPath());
        zip(new File(storage, "Chemistry.zip"), new File(portalData, "materials/2/package"));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();

        choose("Chemistry.zip", false);
        // Each import runs asynchronously; waiting on the record count keeps the two imports in
        // order.
        waitFor(() -> DAO_CmData.select(context).size() == 1);
        CmData zipped = DAO_CmData.select(context).get(0);
        assertEquals("Chemistry", zipped.getTitle());
        // Chemistry.zip is unpacked to filesDir/scorm/Chemistry, the zip's name without .zip.
        assertEquals(new File(context.getFilesDir(), "scorm/Chemistry").getAbsolutePath(), zipped.getPath());
        assertTrue(new File(zipped.getPath(), "imsmanifest.xml").isFile());

        choose("Physics", true);
        waitFor(() -> DAO_CmData.select(context).size() == 2);
        CmData stored = DAO_CmData.select(context).get(1);
        assertEquals("Physics", stored.getTitle());
        // The folder is stored at its own path and is not copied into filesDir.
        assertEquals(folder.getAbsolutePath(), stored.getPath());
        assertEquals(0, stored.getOwner());

        // Its audio and video links open a chooser with a content URI that the player may read.
        ScormActivity activity = learn(stored);
        assertEquals("audio/*", tapMediaLink(activity, "file://" + stored.getPath() + "/lesson.ogg").getType());
        assertEquals("video/*", tapMediaLink(activity, "file://" + stored.getPath() + "/lesson.webm").getType());
    }

    @Test
    public void aFileThatIsNoZipShowsTheUnzipErrorAndStoresNothing() throws Exception {
        storeLogin(ALICE_PASSWORD);
        // Text content under a .zip name; the import must fail and leave neither a scorm/broken
        // folder nor a record.
        Files.writeString(new File(Environment.getExternalStorageDirectory(), "broken.zip").toPath(), "not a zip");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        choose("broken.zip", false);
        waitFor(() -> dialogMessage() != null);
        assertEquals(context.getString(R.string.error_unzip), dialogMessage());
        assertTrue(DAO_CmData.select(context).isEmpty());
        assertFalse(new File(context.getFilesDir(), "scorm/broken").exists());
    }

    @Test
    public void anEntryLeavingTheOutputFolderIsRefusedAndNothingIsKept() throws Exception {
        File zip = new File(context.getCacheDir(), "evil.zip");
        // The package files come before the entry that climbs two folders up, and the test expects
        // neither the output folder nor the escaped file to remain.
        zip(zip, new File(portalData, "materials/2/package"), "../../outside.txt");
        UnzipTask task = new UnzipTask(context, new ScormProgressDialogFragment(), new ScormProgressDialogFragment(),
                new CmData(-1, "evil", "", 0, "", 0, 0, 0, "", 0));
        // execute() runs the task directly, without going through the import screens.
        task.execute(zip.getAbsolutePath());
        waitFor(() -> dialogMessage() != null);
        assertEquals(context.getString(R.string.error_unzip), dialogMessage());
        assertFalse(new File(context.getFilesDir(), "scorm/evil").exists());
        // Followed from filesDir/scorm/evil, ../../outside.txt would resolve to
        // filesDir/outside.txt.
        assertFalse(new File(context.getFilesDir(), "outside.txt").exists());
        assertEquals(List.of(), DAO_CmData.select(context));
    }
}
