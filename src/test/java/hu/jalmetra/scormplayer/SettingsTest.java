package hu.jalmetra.scormplayer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import hu.jalmetra.scormplayer.activity.AboutActivity;
import hu.jalmetra.scormplayer.activity.LoginActivity;
import hu.jalmetra.scormplayer.activity.MainActivity;
import hu.jalmetra.scormplayer.activity.SettingsActivity;
import hu.jalmetra.scormplayer.util.Settings;

import java.util.Locale;

/** Choose the language, read the About page; and the settings' rules. */
public class SettingsTest extends AppTest {

    @Test
    public void choosingMagyarIsSavedAndChangesTheScreens() throws Exception {
        storeLogin(ALICE_PASSWORD);
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        Spinner spinner = (Spinner) controller.get().findViewById(R.id.pref_language_select);
        assertEquals(2, spinner.getCount());
        assertEquals("English", spinner.getItemAtPosition(0));
        assertEquals("Magyar", spinner.getItemAtPosition(1));
        assertEquals(0, spinner.getSelectedItemPosition());

        spinner.setSelection(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        controller.pause();
        assertEquals(1, Settings.getSelectedLanguagePosition(context));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Letöltés", ((Button) main.findViewById(R.id.btn_download)).getText().toString());
    }

    @Test
    public void theDeviceLanguageIsPreselectedWhenNothingIsSaved() {
        Locale.setDefault(new Locale("hu"));
        Spinner spinner = (Spinner) Robolectric.buildActivity(SettingsActivity.class).setup().get().findViewById(R.id.pref_language_select);
        assertEquals(1, spinner.getSelectedItemPosition());
    }

    @Test
    public void settingsDefaultToMinusOneAndTheSavedLanguageIndexesTheCodes() {
        assertEquals(-1, Settings.getSelectedLanguagePosition(context));
        assertEquals(-1L, Settings.getSelectedLmId(context));
        assertEquals(Locale.getDefault(), Settings.getSelectedLanguageLocale(context));

        Settings.saveSelectedLanguage(context, 1);
        assertEquals("hu", Settings.getSelectedLanguageLocale(context).getLanguage());
        Settings.setSelectedLmId(context, 7L);
        Settings.unselectSelectedLmId(context);
        assertEquals(-1L, Settings.getSelectedLmId(context));
    }

    @Test
    public void changeLoginDataOpensTheLoginScreenToModify() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.pref_btn_change_login_data).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(true, next.getBooleanExtra(LoginActivity.MODIFY_LOGIN_DATA, false));
    }

    @Test
    public void aboutOpensFromTheMenuAndItsLinksStartTheirIntents() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(settings).clickMenuItem(R.id.action_about);
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), next.getComponent().getClassName());

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, next).setup().get();
        about.findViewById(R.id.myapps).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(about).getNextStartedActivity().getAction());
        about.findViewById(R.id.myapps_email).performClick();
        Intent mail = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
    }
}
