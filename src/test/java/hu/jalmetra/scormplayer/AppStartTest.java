/*
 * Robolectric tests of the launcher screen. The first test covers a fresh install, which is sent
 * to login, and then a stored login, which opens the main screen with nothing selected. The second
 * test stores and selects a material, then presses every button and checks which screen each one
 * starts and which extras it carries.
 */
package hu.jalmetra.scormplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import hu.jalmetra.scormplayer.activity.DownloadActivity;
import hu.jalmetra.scormplayer.activity.FileBrowserActivity;
import hu.jalmetra.scormplayer.activity.LoginActivity;
import hu.jalmetra.scormplayer.activity.MainActivity;
import hu.jalmetra.scormplayer.activity.ManageCmActivity;
import hu.jalmetra.scormplayer.activity.ProgressionActivity;
import hu.jalmetra.scormplayer.activity.RatingActivity;
import hu.jalmetra.scormplayer.activity.ScormActivity;
import hu.jalmetra.scormplayer.activity.SettingsActivity;
import hu.jalmetra.scormplayer.db.bean.CmData;
import hu.jalmetra.scormplayer.util.Settings;
import hu.jalmetra.scormplayer.util.Toolkit;

/** Start the app; the main screen opens the others. */
public class AppStartTest extends AppTest {

    @Test
    public void newInstallAsksForLoginAndStoredLoginOpensMainScreen() throws Exception {
        // Only create() runs here, because the activity finishes inside onCreate when no login
        // exists.
        MainActivity first = Robolectric.buildActivity(MainActivity.class).create().get();
        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(first.isFinishing());

        storeLogin(ALICE_PASSWORD);
        // Clearing the cache makes MainActivity read the login from the database, so the test
        // shows the stored row is found.
        Toolkit.loginData = null;
        // setup() also runs onResume, which fills the label and sets the buttons checked below.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(ALICE, Toolkit.loginData.getUserName());
        assertEquals(context.getString(R.string.no_selected_cm), ((TextView) main.findViewById(R.id.lbl_selected_cm)).getText().toString());
        // With no material selected, Learn stays disabled.
        assertFalse(main.findViewById(R.id.btn_learn).isEnabled());
    }

    /**
     * performClick runs the handler named in the layout. getNextStartedActivity takes the next
     * started intent off the queue, so each press checks only its own intent.
     */
    private Intent press(MainActivity main, int button) {
        main.findViewById(button).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void eachButtonOpensItsScreenWithTheSelectedMaterial() throws Exception {
        storeLogin(ALICE_PASSWORD);
        // Net id 1 is what the Ratings check expects further down.
        CmData cm = storeMaterial(1, "Biology", 1700000000);
        Settings.setSelectedLmId(context, cm.getId());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The label is the selected_cm text with the title filled in.
        assertEquals("Selected course material: Biology", ((TextView) main.findViewById(R.id.lbl_selected_cm)).getText().toString());

        Intent learn = press(main, R.id.btn_learn);
        assertEquals(ScormActivity.class.getName(), learn.getComponent().getClassName());
        assertEquals(cm.getPath(), learn.getStringExtra(ScormActivity.SELECTED_DIRECTORY));
        assertEquals(cm.getId(), learn.getLongExtra(ScormActivity.SELECTED_LM_ID, -1));
        Intent progression = press(main, R.id.btn_progression);
        assertEquals(cm.getPath(), progression.getStringExtra(ProgressionActivity.SELECTED_PATH_FOR_PRG));
        // Both sides are cast to int because MainActivity sends this id as an int.
        assertEquals((int) cm.getId(), progression.getIntExtra(ProgressionActivity.SELECTED_LM_ID_FOR_PRG, -1));
        Intent ratings = press(main, R.id.btn_ratings);
        assertEquals("Biology", ratings.getStringExtra(RatingActivity.RATING_CM_TITLE));
        assertEquals(1L, ratings.getLongExtra(RatingActivity.RATING_CM_NETID, 0));
        // These screens take no extras, so only the target class is checked.
        assertEquals(ManageCmActivity.class.getName(), press(main, R.id.btn_manage_cm).getComponent().getClassName());
        assertEquals(DownloadActivity.class.getName(), press(main, R.id.btn_download).getComponent().getClassName());
        assertEquals(SettingsActivity.class.getName(), press(main, R.id.btn_settings).getComponent().getClassName());
        assertEquals(FileBrowserActivity.class.getName(), press(main, R.id.btn_import).getComponent().getClassName());
    }
}
