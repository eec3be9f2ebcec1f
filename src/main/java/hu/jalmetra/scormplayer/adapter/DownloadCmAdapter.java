/*
 * Shows CmData items as rows of title and description for a download list. Rows are recycled
 * through a ViewHolder kept in each row's tag, so the two TextViews are looked up and given the
 * Ubuntu typeface only when a row is first inflated. One constructor starts empty and is filled
 * through the inherited add methods, the other starts from a supplied list.
 */
package hu.jalmetra.scormplayer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import hu.jalmetra.scormplayer.R;
import hu.jalmetra.scormplayer.db.bean.CmData;
import hu.jalmetra.scormplayer.util.Toolkit;

import java.util.List;

/**
 * Tanulási tartalomlistát megjelenítő adapter.
 */
public class DownloadCmAdapter extends ArrayAdapter<CmData> {

    static class ViewHolder {
        TextView titleView;
        TextView descView;
    }

    private LayoutInflater inflater;

    /**
     * Starts with no items; rows appear only after items are added.
     */
    public DownloadCmAdapter(Context context, int resource) {
        super(context, resource);

        inflater = LayoutInflater.from(context);
    }

    /**
     * getCount and getItem read from the given list, so its order is the order of the rows.
     */
    public DownloadCmAdapter(Context context, int resource, List<CmData> objects) {
        super(context, resource, objects);

        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // Only a newly inflated row gets its holder; a recycled row must already carry one in its
        // tag, or the cast below fails.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_download_lm, parent, false);

            holder = new ViewHolder();

            holder.titleView = (TextView) convertView.findViewById(R.id.item_lm_title);
            holder.titleView.setTypeface(Toolkit.getUbuntuTypeface(this.getContext()));
            holder.descView = (TextView) convertView.findViewById(R.id.item_lm_desc);
            holder.descView.setTypeface(Toolkit.getUbuntuTypeface(this.getContext()));

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        CmData lm = getItem(position);

        holder.titleView.setText(lm.getTitle());
        holder.descView.setText(lm.getDescription());

        return convertView;
    }
}
