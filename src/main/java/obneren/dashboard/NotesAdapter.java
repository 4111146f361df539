/*
 * Shows a list of notes. Each row has a shortened title, a formatted date and a delete button that
 * reports the note's id to a NoteDeleteListener. Rows are inflated from notes_list_single and
 * reused through a NoteViewHolder kept in the view tag. setNotes swaps the backing list and asks
 * the list to redraw. setDeleteListener must be called before any delete tap.
 */
package obneren.dashboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.batman.obneren.R;

import obneren.model.Note;
import obneren.util.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class NotesAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<Note> notes;
    private Context context;
    private String tag = "NotesListAdapter";
    private NoteDeleteListener deleteListener;

    public NotesAdapter() {
    }

    /**
     * Callback for delete taps. This adapter only logs its boolean result.
     */
    public interface NoteDeleteListener {
        boolean deleteNote(String id);
    }

    public NotesAdapter(Context context, ArrayList<Note> items) {
        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.notes = items;
    }

    public void setDeleteListener(NoteDeleteListener listener){
        this.deleteListener = listener;
    }

    public void setNotes(ArrayList<Note> notes){
        this.notes = notes;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return notes.size();
    }

    @Override
    public Object getItem(int position) {
        return notes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are stored as strings and parsed as longs, so "42" yields 42 and a non-numeric id
        // throws NumberFormatException.
        return Long.parseLong(notes.get(position).getId());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View root = convertView;
        NoteViewHolder holder = new NoteViewHolder();
        if (convertView == null) {
            root = inflater.inflate(R.layout.notes_list_single, null);
            holder.titleView = (TextView) root.findViewById(R.id.note_title);
            holder.dateView = (TextView) root.findViewById(R.id.note_date);
            holder.deleteButton = (ImageView) root.findViewById(R.id.note_delete);
            root.setTag(holder);
        } else {
            holder = (NoteViewHolder) root.getTag();
        }
        String title = notes.get(position).getTitle();
        String body = notes.get(position).getBody();
        // Show the title, or the body when there is no title, shortened if long
        if (title.length() > 0) {
            // Up to 9 characters show in full. From 10 on, only the first 9 show: "Meeting at"
            // (10) becomes "Meeting a". An empty title falls back to the body under the same rule.
            // A null title or body throws.
            if (title.length() > 9) {
                holder.titleView.setText(title.substring(0, 9));
            } else {
                holder.titleView.setText(title);
            }
        } else {
            if (body.length() > 9) {
                holder.titleView.setText(body.substring(0, 9));
            } else {
                holder.titleView.setText(body);
            }
        }
        holder.dateView.setText(formatDate(notes.get(position).getDate()));
        // A new listener is set on every bind. A recycled row therefore deletes the note at its
        // current position, not the note it was first built for.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is captured at bind time. The list is not changed here, so the row
                // stays until setNotes supplies a new list.
                boolean deleted = deleteListener.deleteNote(notes.get(position).getId());
                Logger.log(tag, "deleted  ??" + deleted);
            }
        });
        return root;
    }

    static class NoteViewHolder {
        TextView titleView, dateView;
        ImageView deleteButton;
    }

    /**
     * Treats the stored date as milliseconds since the epoch and formats it in the device's
     * default time zone and locale. "0" gives 01/01/1970 00:00 in UTC, and a non-numeric value
     * throws NumberFormatException.
     */
    private String formatDate(String date) {
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        return String.valueOf(format.format(new Date(Long.parseLong(date))));
    }

}
