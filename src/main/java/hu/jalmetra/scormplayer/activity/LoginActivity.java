/*
 * Collects a user name and password and starts a LoginTask with them. When the MODIFY_LOGIN_DATA
 * extra is true, the name comes from Toolkit.loginData and cannot be edited, so the user only
 * enters the password again. The password is hashed with Toolkit.MD5 before it is passed to the
 * task.
 */
package hu.jalmetra.scormplayer.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import hu.jalmetra.scormplayer.R;
import hu.jalmetra.scormplayer.async.LoginTask;
import hu.jalmetra.scormplayer.db.bean.LoginData;
import hu.jalmetra.scormplayer.util.Toolkit;

public class LoginActivity extends Activity {

    public static final String TAG = "LoginActivity";
    public static final String MODIFY_LOGIN_DATA = "hu.jalmetra.scormplayer.MODIFY_LOGIN_DATA";

    private EditText editUsername;
    private EditText editPassword;
    private boolean modify;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        TextView lbl = (TextView)findViewById(R.id.lbl_login);
        lbl.setTypeface(Toolkit.getUbuntuTypeface(this));
        lbl = (TextView)findViewById(R.id.lbl_username);
        lbl.setTypeface(Toolkit.getUbuntuTypeface(this));
        lbl = (TextView)findViewById(R.id.lbl_password);
        lbl.setTypeface(Toolkit.getUbuntuTypeface(this));
        lbl = (TextView)findViewById(R.id.lbl_login_message);
        // Html.fromHtml renders the markup in the login_message string resource as styled text.
        lbl.setText(Html.fromHtml(getString(R.string.login_message)), TextView.BufferType.SPANNABLE);
        lbl.setTypeface(Toolkit.getUbuntuTypeface(this));
        Button btn = (Button)findViewById(R.id.btn_send_login);
        btn.setTypeface(Toolkit.getUbuntuTypeface(this));

        editUsername = (EditText)findViewById(R.id.txt_username);
        editPassword = (EditText)findViewById(R.id.txt_password);

        // Defaults to false when the extra is absent, which means a fresh login with an editable
        // name.
        modify = getIntent().getBooleanExtra(MODIFY_LOGIN_DATA, false);
        if(modify) {
            // Toolkit.loginData must already be set when modify is true, or this call fails.
            editUsername.setText(Toolkit.loginData.getUserName());
            editUsername.setEnabled(false);
            editUsername.setFocusable(false);
        }
    }

    public void onLoginMessageClicked(View view) {
        // Opens a fixed web address in whatever app handles ACTION_VIEW.
        Intent webUrlClickIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://courseeditor.example/register"));
        startActivity(webUrlClickIntent);
    }

    public void onSendLoginClicked(View view) {
        // Builds LoginData with the fixed id 1, the typed name and the MD5 of the typed password.
        // It then passes the inverse of modify to LoginTask, so a fresh login passes true and a
        // modification passes false.
        LoginData ld = new LoginData(1L, editUsername.getText().toString(),
                Toolkit.MD5(editPassword.getText().toString()));
        new LoginTask(LoginActivity.this, !modify).execute(ld);
    }
}
