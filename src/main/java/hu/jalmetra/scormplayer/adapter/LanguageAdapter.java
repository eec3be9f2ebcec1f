package hu.jalmetra.scormplayer.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Lists the names of the languages that the app offers.
 */
public class LanguageAdapter extends ArrayAdapter<String> {

    public LanguageAdapter(Context context, int resource, List<String> languages) {
        super(context, resource, languages);
    }
}
