/*
 * Drives the screen that lists stored materials. open() builds it and waits for its load to end,
 * after which rows are read as CmData and tapped by position. The tests check that a material
 * stored with an update time older than the portal's is flagged, and that a tap saves the
 * selection in Settings. They also check that delete removes files, record and selection, and that
 * update replaces the files only when the portal serves them. The last test checks that the notes
 * menu opens the notes screen with the material's net id.
 */
package hu.jalmetra.scormplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import hu.jalmetra.scormplayer.activity.ManageCmActivity;
import hu.jalmetra.scormplayer.activity.NoteActivity;
import hu.jalmetra.scormplayer.db.DAO.DAO_CmData;
import hu.jalmetra.scormplayer.db.bean.CmData;
import hu.jalmetra.scormplayer.util.Settings;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

/** List and select stored materials, delete, update, read notes. */
public class ManageCmTest extends AppTest {

    /**
     * Both are set by open(), and the helpers below expect it to have run.
     */
    private ManageCmActivity activity;
    private ListView list;

    private void open() throws Exception {
        activity = Robolectric.buildActivity(ManageCmActivity.class).setup().get();
        list = (ListView) activity.findViewById(R.id.lm_list);
        // The list loads in the background, so rows are read only after its progress view is
        // hidden.
        waitFor(() -> activity.findViewById(R.id.download_list_progress).getVisibility() != android.view.View.VISIBLE);
    }

    private CmData row(int position) {
        return (CmData) list.getItemAtPosition(position);
    }

    private void click(int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void theListFlagsNewerVersionsAndATapSelects() throws Exception {
        storeLogin(ALICE_PASSWORD);
        storeMaterial(1, "Biology", 1700000000);
        // An update time of 1 is older than the portal's, so this row must be flagged, while
        // Biology, stored with the portal's 1700000000, is not.
        CmData old = storeMaterial(2, "Chemistry", 1);
        open();
        assertEquals(2, list.getCount());
        assertFalse(row(0).getUpdate());
        assertTrue(row(1).getUpdate());

        click(1);
        // The tap saves the row's local id, not its net id, as the selected material.
        assertEquals(old.getId(), Settings.getSelectedLmId(context));
    }

    @Test
    public void deleteRemovesTheFilesTheRowAndTheSelection() throws Exception {
        storeLogin(ALICE_PASSWORD);
        CmData cm = storeMaterial(1, "Biology", 1700000000);
        Settings.setSelectedLmId(context, cm.getId());
        open();
        // On open, the saved selection shows as the checked row.
        assertEquals(0, list.getCheckedItemPosition());

        shadowOf(activity).clickMenuItem(R.id.action_delete_lm);
        waitFor(() -> list.getCount() == 0);
        assertFalse(new File(cm.getPath()).exists());
        assertNull(DAO_CmData.selectById(context, cm.getId()));
        // -1 means no material is selected after the deletion.
        assertEquals(-1L, Settings.getSelectedLmId(context));
    }

    @Test
    public void updateStoresThePortalsNewVersion() throws Exception {
        storeLogin(ALICE_PASSWORD);
        Path properties = new File(portalData, "materials/1/material.properties").toPath();
        String data = Files.readString(properties);
        // Rewriting the properties moves the portal's update time from 1700000000 to 1800000000
        // and its version from 1.0 to 1.1, so the stored copy counts as outdated; the finally
        // block restores the file.
        Files.writeString(properties, data.replace("updated=1700000000", "updated=1800000000").replace("version=1.0", "version=1.1"));
        try {
            CmData cm = storeMaterial(1, "Biology", 1700000000);
            Settings.setSelectedLmId(context, cm.getId());
            open();
            assertTrue(row(0).getUpdate());

            // An update the portal can't serve keeps the stored files.
            withPortalDown(() -> {
                try {
                    shadowOf(activity).clickMenuItem(R.id.action_update);
                    // The wait ends once the fragment tagged ManageCmActivity.TAG is gone, which
                    // marks the end of the failed attempt.
                    waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(ManageCmActivity.TAG) == null);
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            });
            assertTrue(new File(cm.getPath(), "imsmanifest.xml").isFile());

            shadowOf(activity).clickMenuItem(R.id.action_update);
            // Done when the record carries the new time and the reloaded list shows one row that
            // is no longer flagged.
            waitFor(() -> DAO_CmData.selectById(context, cm.getId()).getLastUpdateDate() == 1800000000L && list.getCount() == 1 && !row(0).getUpdate());
            CmData updated = DAO_CmData.selectById(context, cm.getId());
            assertEquals("1.1", updated.getVersion());
            // After the update the title is Biology basics, where it was stored as Biology.
            assertEquals("Biology basics", updated.getTitle());
            assertTrue(new File(updated.getPath(), "imsmanifest.xml").isFile());
            // The new files live at another path, since that path has a manifest and the old
            // folder no longer exists.
            assertFalse(new File(cm.getPath()).exists());
        } finally {
            Files.writeString(properties, data);
        }
    }

    @Test
    public void notesOpenFromTheMenuAndListThePortalsNotes() throws Exception {
        storeLogin(ALICE_PASSWORD);
        CmData cm = storeMaterial(1, "Biology", 1700000000);
        Settings.setSelectedLmId(context, cm.getId());
        open();
        shadowOf(activity).clickMenuItem(R.id.action_notes);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(NoteActivity.class.getName(), intent.getComponent().getClassName());
        // The extra carries net id 1 and not the local id.
        assertEquals(1L, intent.getLongExtra(NoteActivity.COMMENT_CM_NETID, 0));

        NoteActivity notes = Robolectric.buildActivity(NoteActivity.class, intent).setup().get();
        ListView noteList = (ListView) notes.findViewById(R.id.comment_list);
        waitFor(() -> noteList.getCount() == 2);
        TextView creator = (TextView) noteList.getAdapter().getView(1, null, noteList).findViewById(R.id.item_comment_creator);
        // The second note's creator label shows its number, its author and the note it replies to.
        assertEquals("#2 alice (reply to: 1)", creator.getText().toString());
    }
}
