package hu.jalmetra.scormplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import hu.jalmetra.scormplayer.activity.LoginActivity;
import hu.jalmetra.scormplayer.activity.MainActivity;

/**
 * The README's start command, not a test: starts the app's launcher under Robolectric with
 * the course portal stand-in on 127.0.0.1, and prints the screen that shows and its texts. With
 * -Dstart.user and -Dstart.password it logs in on the login screen and prints the next screen.
 */
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).create();
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        if (next == null) {
            print(main.start().resume().visible().get());
            return;
        }
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        print(login);
        String user = System.getProperty("start.user");
        if (user != null) {
            ((TextView) login.findViewById(R.id.txt_username)).setText(user);
            ((TextView) login.findViewById(R.id.txt_password)).setText(System.getProperty("start.password", ""));
            login.findViewById(R.id.btn_send_login).performClick();
            waitFor(() -> login.isFinishing() || dialogMessage() != null);
            if (!login.isFinishing()) {
                System.out.println("Dialog: " + dialogMessage());
                return;
            }
            print(Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get());
        }
    }

    private static void print(Activity activity) {
        System.out.println("Screen: " + activity.getClass().getSimpleName() + " (" + activity.getTitle() + ")");
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText() + (view.isEnabled() ? "" : " (disabled)"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
