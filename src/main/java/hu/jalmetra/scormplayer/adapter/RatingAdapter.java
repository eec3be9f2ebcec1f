/*
 * Displays Rating objects as rows with creator, date, a star bar and a comment. Each row's views
 * are found once when the row is inflated and kept in a ViewHolder attached as the row's tag;
 * recycled rows read the holder back and only get new values. Items are added through the
 * inherited ArrayAdapter methods.
 */
package hu.jalmetra.scormplayer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import hu.jalmetra.scormplayer.R;
import hu.jalmetra.scormplayer.db.bean.Rating;
import hu.jalmetra.scormplayer.util.Toolkit;

/**
 * Értékeléseket szervezett listába fűző adapter.
 */
public class RatingAdapter extends ArrayAdapter<Rating> {

    static class ViewHolder {
        TextView  creatorView;
        TextView  dateView;
        TextView  commentView;
        RatingBar ratingView;
    }

    /**
     * Package-private, unlike the other adapters' inflater fields.
     */
    LayoutInflater inflater;

    public RatingAdapter(Context context, int resource) {
        super(context, resource);

        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Without a recycled row, the layout is inflated and its views cached; the typeface is
        // applied only to the TextViews here.
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_rating, parent, false);

            holder = new ViewHolder();
            holder.creatorView = (TextView) convertView.findViewById(R.id.item_rating_creator);
            holder.creatorView.setTypeface(Toolkit.getUbuntuTypeface(this.getContext()));
            holder.dateView = (TextView) convertView.findViewById(R.id.item_rating_date);
            holder.dateView.setTypeface(Toolkit.getUbuntuTypeface(this.getContext()));
            // The RatingBar keeps its default look; only the three TextViews get the Ubuntu
            // typeface.
            holder.ratingView = (RatingBar) convertView.findViewById(R.id.item_rating_rating);
            holder.commentView = (TextView) convertView.findViewById(R.id.item_rating_comment);
            holder.commentView.setTypeface(Toolkit.getUbuntuTypeface(this.getContext()));

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Rating r = getItem(position);

        holder.creatorView.setText(r.getCreater());
        holder.dateView.setText(r.getCreated());
        // How many stars appear filled depends on the value and on the bar's star count and step
        // size set in the layout.
        holder.ratingView.setRating(r.getRating());
        holder.commentView.setText(r.getComment());

        return convertView;
    }
}
