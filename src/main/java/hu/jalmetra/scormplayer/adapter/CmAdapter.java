/*
 * Turns each CmData held by the adapter into one list row with a title, a single info line and an
 * update label. getView either inflates a new row and caches its three TextViews in a ViewHolder
 * stored as the row's tag, or reuses a recycled row by reading that tag back. It then fills the
 * cached views from the item at the given position. The constructor passes no list, so items
 * arrive through the inherited ArrayAdapter add methods.
 */
package hu.jalmetra.scormplayer.adapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import hu.jalmetra.scormplayer.R;
import hu.jalmetra.scormplayer.db.bean.CmData;
import hu.jalmetra.scormplayer.util.Toolkit;

/**
 * CmData objektumokat tároló egyéni adapter.
 */
public class CmAdapter extends ArrayAdapter<CmData> {

    /**
     * Caches a row's views so a recycled row skips the findViewById lookups; one instance lives in
     * each row's tag.
     */
    static class ViewHolder {
        TextView header;
        TextView info;
        TextView update;
    }

    private LayoutInflater inflater;

    public CmAdapter(Context context, int resource) {
        super(context, resource);

        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A null convertView means no recycled row is available, so a row is inflated and the
        // Ubuntu typeface is set once; recycled rows keep the typeface from that first pass.
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_learning_material, parent, false);

            holder       = new ViewHolder();
            holder.header = (TextView) convertView.findViewById(R.id.item_lm_title);
            holder.header.setTypeface(Toolkit.getUbuntuTypeface(this.getContext()));
            holder.info   = (TextView) convertView.findViewById(R.id.item_cm_info);
            holder.info.setTypeface(Toolkit.getUbuntuTypeface(this.getContext()));
            holder.update = (TextView) convertView.findViewById(R.id.item_update_lbl);
            holder.update.setTypeface(Toolkit.getUbuntuTypeface(this.getContext()));

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        CmData lm = getItem(position);

        holder.header.setText(lm.getTitle());
        String versionText = this.getContext().getString(R.string.version);
        String version = lm.getVersion();
        String dateText    = this.getContext().getString(R.string.date);
        // Formatted with the device's date format settings, so the same date reads differently per
        // locale.
        String date = DateFormat.getDateFormat(this.getContext()).format(lm.getDate());
        String sizeText = this.getContext().getString(R.string.size);
        // Two decimals are kept, so a size of 3.456 prints as "3.46 MB"; the default locale
        // decides whether the separator is a dot or a comma.
        String size = String.format("%.2f MB", lm.getSize());
        // getOwner() indexes CmData.owners, whose entries are used as string resource ids; an
        // owner value outside that array throws.
        String ownerText = this.getContext().getString(CmData.owners[lm.getOwner()]);
        holder.info.setText(
                versionText + " " + version + " - " +
                        dateText + " " + date + " - " +
                        sizeText + " " + size + " - " +
                        ownerText
        );
        // Ha frissítés van, megjelenítjük a frissítés címkét
        if(lm.getUpdate()) {
            // Visibility is set in both branches because a recycled row may still show the label
            // left from its previous item.
            holder.update.setVisibility(View.VISIBLE);
        } else {
            holder.update.setVisibility(View.GONE);
        }

        return convertView;
    }
}
