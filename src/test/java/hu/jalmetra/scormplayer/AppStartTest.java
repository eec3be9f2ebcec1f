package hu.jalmetra.scormplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import hu.jalmetra.scormplayer.activity.LoginActivity;
import hu.jalmetra.scormplayer.activity.MainActivity;

public class AppStartTest extends AppTest {

    @Test
    public void newInstallAsksForLoginAndStoredLoginOpensMainScreen() {
        MainActivity first = Robolectric.buildActivity(MainActivity.class).create().get();
        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(first.isFinishing());

        storeLogin(ALICE_PASSWORD);
        hu.jalmetra.scormplayer.util.Toolkit.loginData = null;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(ALICE, hu.jalmetra.scormplayer.util.Toolkit.loginData.getUserName());
        assertEquals(context.getString(R.string.no_selected_cm), ((TextView) main.findViewById(R.id.lbl_selected_cm)).getText().toString());
    }
}
