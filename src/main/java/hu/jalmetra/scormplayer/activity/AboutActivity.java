/*
 * Shows the about screen. It sets the typeface from Toolkit.getUbuntuTypeface on the credit labels
 * and puts the about menu in the action bar. Its click handlers open a web page or a mail
 * composer.
 */
package hu.jalmetra.scormplayer.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import hu.jalmetra.scormplayer.R;
import hu.jalmetra.scormplayer.util.Toolkit;

public class AboutActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        // Every label gets the typeface returned by Toolkit.getUbuntuTypeface. These view ids must
        // exist in activity_about, or findViewById returns null and setTypeface throws.
        TextView lblDeveloped = (TextView)findViewById(R.id.lbl_developed_by);
        lblDeveloped.setTypeface(Toolkit.getUbuntuTypeface(this));
        TextView lblMyapps = (TextView)findViewById(R.id.myapps);
        lblMyapps.setTypeface(Toolkit.getUbuntuTypeface(this));
        TextView lblMyappsEmail = (TextView)findViewById(R.id.myapps_email);
        lblMyappsEmail.setTypeface(Toolkit.getUbuntuTypeface(this));
        TextView lblAllRights = (TextView)findViewById(R.id.lbl_all_rights_reserved);
        lblAllRights.setTypeface(Toolkit.getUbuntuTypeface(this));
        TextView lblYear = (TextView)findViewById(R.id.lbl_year);
        lblYear.setTypeface(Toolkit.getUbuntuTypeface(this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.about, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Public and taking a View so the layout can bind it as an onClick handler. It starts an
     * ACTION_VIEW intent for a fixed address, and nothing catches a failure here.
     */
    public void onWebUrlClick(View view) {
        Intent academyWebpageIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://developer.example"));
        startActivity(academyWebpageIntent);
    }

    public void onMailUrlClick(View view) {
        // ACTION_SENDTO with a mailto URI targets mail apps. Any exception from startActivity,
        // such as no mail app being installed, is caught, so the tap does nothing instead of
        // ending the activity.
        try {
            Intent academyEmailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:info@developer.example"));
            startActivity(academyEmailIntent);
        } catch (Exception e) {
        }
    }
}
