/*
 * Opens stored materials in the SCORM player and the progression screen, and checks what their
 * lists show. rows() renders each item as its level, its title and a trailing + when its row view
 * is checked, so nesting, collapsing and completion compare as plain strings. The tests cover
 * drawer collapse and expand, loading a nested item's page, link handling, and a folder without a
 * manifest. They also check that a chosen item shows as checked only in its own material's
 * progression.
 */
package hu.jalmetra.scormplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import hu.jalmetra.scormplayer.activity.ProgressionActivity;
import hu.jalmetra.scormplayer.activity.ScormActivity;
import hu.jalmetra.scormplayer.db.bean.CmData;
import hu.jalmetra.scormplayer.scorm.Item;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Learn the selected material, then see the progression. */
public class LearnTest extends AppTest {

    /**
     * Builds a fresh row view for each position through the adapter, so the checked mark follows
     * the adapter's current state; "1 Nucleus +" means level 1, title Nucleus, checked.
     */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            Item item = (Item) list.getItemAtPosition(i);
            CheckedTextView view = (CheckedTextView) list.getAdapter().getView(i, null, list);
            rows.add(item.getLevel() + " " + item.getTitle() + (view.isChecked() ? " +" : ""));
        }
        return rows;
    }

    private static void click(ListView list, int position) {
        // Passes a newly built row view, as rows() does, and uses the position as the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void theDrawerListsTheItemsAndASCOPlaysWithItsLinks() throws Exception {
        CmData cm = storeMaterial(1, "Biology", 1700000000);
        ScormActivity activity = learn(cm);
        Spinner orgs = (Spinner) activity.findViewById(R.id.drawer_org_spinner);
        ListView items = (ListView) activity.findViewById(R.id.drawer_item_list);
        // Idling the main looper runs posted work, so the spinner and item list are filled before
        // they are read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(2, orgs.getCount());
        // Levels 0 and 1 show that Nucleus and Membrane sit under Parts of the cell.
        assertEquals(List.of("0 Introduction", "0 Parts of the cell", "1 Nucleus", "1 Membrane"), rows(items));

        // Clicking the item with children hides its two child rows; the second click on the same
        // position shows them again.
        click(items, 1);
        assertEquals(List.of("0 Introduction", "0 Parts of the cell"), rows(items));
        click(items, 1);
        // Once the list is expanded again, position 2 is Nucleus; choosing it loads its page, sets
        // the action bar title and checks its row.
        click(items, 2);
        WebView web = (WebView) activity.findViewById(R.id.content_view);
        // The URL is file: followed by the package path and the item's href.
        assertEquals("file:" + cm.getPath() + "/cells/nucleus.html", shadowOf(web).getLastLoadedUrl());
        assertEquals("Nucleus", activity.getSupportActionBar().getTitle().toString());
        assertEquals("1 Nucleus +", rows(items).get(2));

        // Returning true means the WebView does not load the http link itself; an ACTION_VIEW
        // intent for it is started instead.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://biology.example/cells"));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://biology.example/cells", browser.getDataString());

        assertEquals("audio/*", tapMediaLink(activity, "file://" + cm.getPath() + "/cell-song.mp3").getType());
        assertEquals("video/*", tapMediaLink(activity, "file://" + cm.getPath() + "/cell-division.mp4").getType());
    }

    @Test
    public void aFolderWithoutManifestShowsTheLoadErrorAndOkCloses() throws Exception {
        File empty = new File(context.getFilesDir(), "scorm/empty");
        empty.mkdirs();
        // Id 5 with an empty folder: there is no imsmanifest.xml, so loading fails and the drawer
        // stays empty.
        ScormActivity activity = learn(new CmData(5, "Empty", "", 0, empty.getAbsolutePath(), 0, 0, 0, "", 0));
        assertEquals(context.getString(R.string.ad_scorm_load_error), dialogMessage());
        assertEquals(0, ((ListView) activity.findViewById(R.id.drawer_item_list)).getCount());
        // Confirming the error dialog finishes the player.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void progressionShowsTheChosenSCOsOfTheMaterial() throws Exception {
        CmData cm = storeMaterial(1, "Biology", 1700000000);
        // Both are stored from net id 1, so their item rows match; only the choice made below
        // tells them apart.
        CmData other = storeMaterial(1, "Other", 1700000000);
        ScormActivity activity = learn(cm);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Position 3 is Membrane, and choosing it marks that row for cm only.
        click((ListView) activity.findViewById(R.id.drawer_item_list), 3);

        assertEquals(List.of("0 Introduction", "0 Parts of the cell", "1 Nucleus", "1 Membrane +"), rows(progression(cm)));
        // Whatever rows the other material lists, none may carry a checked mark.
        assertFalse(rows(progression(other)).toString().contains("+"));
    }

    /**
     * Opens the progression screen with the material's path and its id, then idles the main looper
     * so the list is filled; the int cast keeps only the low 32 bits of the id.
     */
    private ListView progression(CmData cm) {
        Intent intent = new Intent(context, ProgressionActivity.class)
                .putExtra(ProgressionActivity.SELECTED_PATH_FOR_PRG, cm.getPath())
                .putExtra(ProgressionActivity.SELECTED_LM_ID_FOR_PRG, (int) cm.getId());
        ProgressionActivity activity = Robolectric.buildActivity(ProgressionActivity.class, intent).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return (ListView) activity.findViewById(R.id.progression_list);
    }
}
