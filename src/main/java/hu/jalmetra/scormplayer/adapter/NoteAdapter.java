/*
 * Renders Note objects as rows with a composed title line, a date line and the note text. A
 * ViewHolder cached in each row's tag holds the three TextViews, which are looked up and given the
 * Ubuntu typeface only when a row is inflated. Items are added through the inherited ArrayAdapter
 * methods, since the constructor takes no list.
 */
package hu.jalmetra.scormplayer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import hu.jalmetra.scormplayer.R;
import hu.jalmetra.scormplayer.db.bean.Note;
import hu.jalmetra.scormplayer.util.Toolkit;

/**
 * Note szervezett listába fűző adapter.
 */
public class NoteAdapter extends ArrayAdapter<Note> {

    static class ViewHolder {
        TextView titleView;
        TextView dateView;
        TextView commentView;
    }

    private LayoutInflater inflater;

    public NoteAdapter(Context context, int resource) {
        super(context, resource);

        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Recycled rows skip inflation and typeface setup and only have their text replaced below.
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_note, parent, false);

            holder = new ViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.item_comment_creator);
            holder.titleView.setTypeface(Toolkit.getUbuntuTypeface(this.getContext()));
            holder.dateView = (TextView) convertView.findViewById(R.id.item_comment_date);
            holder.dateView.setTypeface(Toolkit.getUbuntuTypeface(this.getContext()));
            holder.commentView = (TextView) convertView.findViewById(R.id.item_comment_comment);
            holder.commentView.setTypeface(Toolkit.getUbuntuTypeface(this.getContext()));

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Note comment = getItem(position);

        // The note_title format string gets three arguments in this order: note id, creator and
        // the id being replied to; its placeholders must match that count and order, or formatting
        // fails.
        holder.titleView.setText(this.getContext().getString(R.string.note_title, comment.getId(), comment.getCreater(), comment.getReplyTo()));
        // The created value is shown as stored, with no date formatting, unlike the date line in
        // CmAdapter.
        holder.dateView.setText(comment.getCreated());
        holder.commentView.setText(comment.getComment());

        return convertView;
    }
}
