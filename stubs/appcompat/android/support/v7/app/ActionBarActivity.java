/*
 * Stand-in for the support library's old ActionBarActivity, which the appcompat-v7 releases served
 * today no longer hold. It is only the AppCompatActivity that replaced it.
 */
package android.support.v7.app;

public class ActionBarActivity extends AppCompatActivity {
}
