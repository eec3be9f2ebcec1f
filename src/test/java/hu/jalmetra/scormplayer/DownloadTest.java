/*
 * Drives the download screen through Robolectric and checks what its pager tabs list and what an
 * import stores. Each test stores a login, and sometimes a material, then builds the activity and
 * reads each tab through tab(). tab() switches the pager, waits until that page's progress view is
 * hidden and collects the listed titles, or the empty view's text when the list is empty. The
 * import test taps a row, confirms the dialog and waits for the record, then checks its fields and
 * that its files sit under the app's scorm folder.
 */
package hu.jalmetra.scormplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import hu.jalmetra.scormplayer.activity.DownloadActivity;
import hu.jalmetra.scormplayer.db.DAO.DAO_CmData;
import hu.jalmetra.scormplayer.db.bean.CmData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Browse the portal's course materials, download one. */
public class DownloadTest extends AppTest {

    /**
     * Set by each test before tab(), page() or list() run, since all three read it.
     */
    private DownloadActivity activity;

    /** The titles that the tab at this position lists once its load is done, or its empty text. */
    private List<String> tab(int position) throws Exception {
        ((ViewPager) activity.findViewById(R.id.download_pager)).setCurrentItem(position);
        // page(position) stays null until the pager has created that fragment and its view, so the
        // null check guards the findViewById; a progress view that is no longer VISIBLE marks the
        // load as ended.
        waitFor(() -> page(position) != null && page(position).findViewById(R.id.download_list_progress).getVisibility() != View.VISIBLE);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list(position).getCount(); i++) {
            titles.add(((CmData) list(position).getItemAtPosition(i)).getTitle());
        }
        // An empty list gives a single entry, the empty view's text, so a tab with nothing to show
        // and a failed load both compare as one-element lists.
        if (titles.isEmpty()) {
            titles.add(((TextView) list(position).getEmptyView()).getText().toString());
        }
        return titles;
    }

    private View page(int position) {
        // The tag has the form android:switcher:<pager id>:<position>; a page that has not been
        // created yet gives null here.
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.download_pager + ":" + position);
        return fragment == null ? null : fragment.getView();
    }

    private ListView list(int position) {
        return (ListView) page(position).findViewById(R.id.cm_list);
    }

    @Test
    public void theTabsListTheUsersMaterialsLeavingOutStoredOnes() throws Exception {
        storeLogin(ALICE_PASSWORD);
        // Net id 3 is stored before the screen opens, so the tabs below are read with one material
        // already stored.
        storeMaterial(3, "Physics", 1700000200);
        activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        assertEquals(List.of("Biology basics"), tab(0));
        assertEquals(List.of("Chemistry"), tab(1));
        assertEquals(List.of("History"), tab(2));
        // Tab 3 lists nothing, so tab() returns the no_course_material empty text.
        assertEquals(List.of(context.getString(R.string.no_course_material)), tab(3));
    }

    @Test
    public void aFailedLoadShowsTheErrorText() throws Exception {
        // A wrong stored password makes the list load fail, and tab 0 then shows the error text as
        // its empty view.
        storeLogin("wrong");
        activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        assertEquals(List.of(context.getString(R.string.dialog_error_download_lm_list)), tab(0));
    }

    @Test
    public void importingAMarkedMaterialDownloadsUnzipsAndStoresIt() throws Exception {
        storeLogin(ALICE_PASSWORD);
        activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        assertEquals(List.of("History"), tab(2));
        ListView list = list(2);
        // Tapping the only History row opens a dialog, and its positive button starts the import.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        // The import completes asynchronously, so the test polls until a record appears.
        waitFor(() -> !DAO_CmData.select(context).isEmpty());

        CmData stored = DAO_CmData.select(context).get(0);
        assertEquals("History", stored.getTitle());
        assertEquals(4, stored.getNetId());
        assertEquals(2, stored.getOwner());
        assertEquals(1700000300L, stored.getLastUpdateDate());
        // The unpacked package must contain its imsmanifest.xml and lie under filesDir/scorm, as
        // the next line checks.
        assertTrue(new File(stored.getPath(), "imsmanifest.xml").isFile());
        assertTrue(stored.getPath().startsWith(new File(context.getFilesDir(), "scorm").getAbsolutePath()));
    }
}
