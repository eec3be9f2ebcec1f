/*
 * Fills and submits the login screen through send(), which waits until the screen finishes or
 * shows a dialog, then checks what is stored. A good login stores the MD5 of the password, sets
 * Toolkit.loginData and starts the main screen. A wrong password or an unreachable portal shows
 * its dialog and stores nothing. With MODIFY_LOGIN_DATA, the user name is prefilled and disabled,
 * and a new password replaces the stored one without starting another screen.
 */
package hu.jalmetra.scormplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

import hu.jalmetra.scormplayer.activity.LoginActivity;
import hu.jalmetra.scormplayer.activity.MainActivity;
import hu.jalmetra.scormplayer.db.DAO.DAO_LoginData;
import hu.jalmetra.scormplayer.util.Toolkit;

/** Log in, and change the login data. */
public class LoginTest extends AppTest {

    /**
     * A null user leaves the username field as the screen filled it, which the modify flow needs;
     * the password is typed in every case.
     */
    private LoginActivity send(Intent intent, String user, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        if (user != null) {
            ((EditText) login.findViewById(R.id.txt_username)).setText(user);
        }
        ((EditText) login.findViewById(R.id.txt_password)).setText(password);
        login.findViewById(R.id.btn_send_login).performClick();
        // The login completes asynchronously, and either outcome, finishing or a dialog, ends the
        // wait.
        waitFor(() -> login.isFinishing() || dialogMessage() != null);
        return login;
    }

    @Test
    public void loginStoresTheUserAndOpensTheMainScreen() throws Exception {
        LoginActivity login = send(null, ALICE, ALICE_PASSWORD);
        assertTrue(login.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // What is stored is the MD5 of the typed password, not the plain text.
        assertEquals(Toolkit.MD5(ALICE_PASSWORD), DAO_LoginData.select(context).getPassword());
        assertEquals(ALICE, Toolkit.loginData.getUserName());
    }

    @Test
    public void wrongPasswordShowsIncorrectAndStoresNothing() throws Exception {
        LoginActivity login = send(null, ALICE, "wrong");
        assertFalse(login.isFinishing());
        assertEquals(context.getString(R.string.dialog_login_incorrect), dialogMessage());
        assertNull(DAO_LoginData.select(context));
        assertNull(Toolkit.loginData);
    }

    @Test
    public void unreachablePortalShowsTheErrorDialog() throws Exception {
        // The check runs while the portal is down; exceptions are rethrown as AssertionError so
        // that they still fail the test from inside the lambda.
        withPortalDown(() -> {
            try {
                assertFalse(send(null, ALICE, ALICE_PASSWORD).isFinishing());
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertEquals(context.getString(R.string.dialog_error_login), dialogMessage());
        assertNull(DAO_LoginData.select(context));
    }

    @Test
    public void changingTheLoginDataKeepsTheUserAndReplacesThePassword() throws Exception {
        // A login is stored first so the modify flow has a user to prefill.
        storeLogin("old-pass");
        Intent intent = new Intent(context, LoginActivity.class).putExtra(LoginActivity.MODIFY_LOGIN_DATA, true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        EditText user = (EditText) login.findViewById(R.id.txt_username);
        assertEquals(ALICE, user.getText().toString());
        assertFalse(user.isEnabled());

        login = send(intent, null, ALICE_PASSWORD);
        assertTrue(login.isFinishing());
        // Modifying only finishes the screen and starts no main screen.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals(Toolkit.MD5(ALICE_PASSWORD), DAO_LoginData.select(context).getPassword());
    }
}
