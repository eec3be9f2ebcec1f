package hu.jalmetra.scormplayer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import hu.jalmetra.scormplayer.R;
import hu.jalmetra.scormplayer.adapter.LanguageAdapter;
import hu.jalmetra.scormplayer.util.Settings;
import hu.jalmetra.scormplayer.util.Toolkit;

import java.util.Arrays;
import java.util.Locale;

/**
 * A Settings Activity a felhasználó beállításait (pl. nyelv) valósítja
 * meg.
 */
public class SettingsActivity extends ActionBarActivity {

    final static public String TAG = "SettingsActivity";

    Spinner languageSelect;
    int selectedLanguage; // A felhasználó által kiválasztott nyelv pozíciója, az onPause-ban mentjük el

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before setContentView so the layout is inflated only after the stored language has
        // been applied.
        Settings.updateLanguage(this);
        setContentView(R.layout.activity_settings);

        /*
         * Spinner kezelése
         */
        languageSelect = (Spinner) findViewById(R.id.pref_language_select);

        // Spinner entries come from R.array.languages, but onPause indexes R.array.lang_codes with
        // the same position, so both arrays must list languages in the same order and length.
        LanguageAdapter languageAdapter = new LanguageAdapter(this, R.layout.spinner_item, Arrays.asList(this.getResources().getStringArray(R.array.languages)));
        languageAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

        languageSelect.setAdapter(languageAdapter);

        /*
         * Kiválasztja az eltárolt nyelvet a Spinner-ből, vagy ha az nincs elmentve,
         * akkor az eszköz alapértelmezett nyelvét
         */
        selectedLanguage = Settings.getSelectedLanguagePosition(this);
        // -1 means no language has been saved yet.
        if (selectedLanguage > -1) {
            languageSelect.setSelection(selectedLanguage);
        } else {
            Locale current = Locale.getDefault();

            String[] languageCodes = getResources().getStringArray(R.array.lang_codes);
            int i = 0;
            boolean foundLang = false;
            // Linear search of lang_codes for the device language. If nothing matches, no
            // selection is made here and selectedLanguage stays -1.
            while((i < languageCodes.length) && !foundLang) {
                if(languageCodes[i].equals(current.getLanguage())) {
                    foundLang = true;
                } else {
                    ++i;
                }
            }
            if(foundLang) {
                languageSelect.setSelection(i);
            }
        }

        // The listener only records the position; the choice is saved and applied in onPause.
        languageSelect.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                selectedLanguage = position;
            }

            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        /*
         * Fontok beállítása
         */
        ((TextView) findViewById(R.id.lbl_language)).setTypeface(Toolkit.getUbuntuTypeface(this));
        ((Button) findViewById(R.id.pref_btn_change_login_data)).setTypeface(Toolkit.getUbuntuTypeface(this));
    }

    /**
     * Vissza visz a fő képernyőre.
     */
    @Override
    public void onBackPressed() {
        // Finishing first keeps this screen off the back stack under the new MainActivity.
        finish();
        startActivity(new Intent(this, MainActivity.class));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.settings, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            /*
             * About gombra kattintva, a névjegy megjelenítése.
             */
            case R.id.action_about:
                startActivity(new Intent(this, AboutActivity.class));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();

        /*
         * Elmentjük a kiválasztott nyelventet
         */
        if (selectedLanguage > -1) {
            Settings.saveSelectedLanguage(this.getBaseContext(), selectedLanguage);
            Settings.updateLanguage(this, new Locale(this.getResources().getStringArray(R.array.lang_codes)[selectedLanguage]));
        }
    }

    /**
     * Elindítja a LoginActivity-t azzal, hogy a login adatokat felül ki
     * lehessen írni.
     */
    public void onChangeLoginDataClick(View view) {
        Intent i = new Intent(this, LoginActivity.class);
        // Lets LoginActivity overwrite the stored login data.
        i.putExtra(LoginActivity.MODIFY_LOGIN_DATA, true);
        startActivity(i);
    }
}
