/*
 * Renders course structure items as indented single-view rows in a table of contents. Items for
 * which isSco() is true are drawn as entries, highlighted in yellow when their id equals
 * selectedItemId. The other items are drawn as headers whose folder icon follows isCollapsed.
 * Every row is indented by its level and checked by its status. Rows are recycled through a
 * ViewHolder in each row's tag, and changing the selected id through the setter only takes effect
 * when the list redraws.
 */
package hu.jalmetra.scormplayer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import hu.jalmetra.scormplayer.R;
import hu.jalmetra.scormplayer.scorm.Item;
import hu.jalmetra.scormplayer.util.Toolkit;

import java.util.List;

/**
 * Itemeket tároló adapter.
 */
public class ScormItemAdapter extends ArrayAdapter<Item> {

    /**
     * Holds the row's single CheckedTextView so recycled rows skip the lookup.
     */
    static class ViewHolder   {
        CheckedTextView text;
    }

    // A kiválasztott elem azonosítója
    private String selectedItemId = null;

    private LayoutInflater inflater;


    public ScormItemAdapter(Context context, int resource, List<Item> objects) {
        super(context, resource, objects);

        inflater = LayoutInflater.from(context);
    }

    /**
     * Passing null gives the same result as the three-argument constructor: no row is highlighted.
     */
    public ScormItemAdapter(Context context, int resource, List<Item> objects, String selectedItemId) {
        this(context, resource, objects);
        this.selectedItemId = selectedItemId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_scorm_toc, parent, false);

            holder = new ViewHolder();
            holder.text = (CheckedTextView) convertView.findViewById(R.id.scorm_item);
            holder.text.setTypeface(Toolkit.getUbuntuTypeface(this.getContext()));

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Item tempItem = getItem(position);

        // Each branch sets text colour, background and icon, so a recycled row never keeps the
        // look of the item it showed before.
        if (tempItem.isSco()) {

            // The null check comes first, so with no selection every entry row takes the plain
            // white style.
            if (selectedItemId != null && selectedItemId.equals(tempItem.getId())) {
                holder.text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.list_item_arrow_yellow, 0, 0, 0);
                holder.text.setTextColor(getContext().getResources().getColor(R.color.scorm_yellow));
                holder.text.setBackgroundResource(R.drawable.list_item_background_selected);
            } else {
                holder.text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.list_item_arrow, 0, 0, 0);
                holder.text.setTextColor(getContext().getResources().getColor(android.R.color.white));
                holder.text.setBackgroundResource(R.drawable.list_item_background);
            }

        } else {
            holder.text.setTextColor(getContext().getResources().getColor(R.color.scorm_yellow));
            holder.text.setBackgroundResource(R.drawable.list_item_title_background);

            if (tempItem.isCollapsed()) {
                holder.text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.list_item_closed_folder, 0, 0, 0);
            } else {
                holder.text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.list_item_open_folder, 0, 0, 0);
            }
        }

        // Left padding grows by 25 pixels per level plus 5: level 0 gives 5, level 2 gives 55; the
        // other paddings are kept as they are.
        holder.text.setPadding(
                tempItem.getLevel() * 25 + 5,
                holder.text.getPaddingTop(),
                holder.text.getPaddingRight(),
                holder.text.getPaddingBottom()
        );
        holder.text.setText(tempItem.getTitle());
        // Any nonzero status counts as checked, so 1 and -1 both show the check and only 0 leaves
        // it clear.
        holder.text.setChecked(tempItem.getStatus() != 0);

        return convertView;
    }

    /**
     * The id of the item shown as current, or null.
     */
    public String getSelectedItemId() {
        return selectedItemId;
    }

    /**
     * Only stores the id; rows change style after the list redraws, for example after
     * notifyDataSetChanged.
     */
    public void setSelectedItemId(String selectedItemId) {
        this.selectedItemId = selectedItemId;
    }
}
