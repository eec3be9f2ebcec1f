/*
 * Fills the file browser's rows with file names. ArrayAdapter inflates or reuses the row and
 * writes each item's toString() into it. getView then overwrites the text view named by
 * textViewResourceId with the BasicFileInfo's file name.
 */
package hu.jalmetra.scormplayer.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import hu.jalmetra.scormplayer.util.BasicFileInfo;

/**
 * Lists the folders and archives of the file browser by their names.
 */
public class FileAdapter extends ArrayAdapter<BasicFileInfo> {

    /**
     * This is the id of the TextView inside each row that shows the name.
     */
    private int textViewResourceId;

    public FileAdapter(Context context, int resource, int textViewResourceId) {
        super(context, resource, textViewResourceId);
        this.textViewResourceId = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        ((TextView) view.findViewById(textViewResourceId)).setText(getItem(position).getFileName());
        return view;
    }
}
