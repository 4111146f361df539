/*
 * Adapts a list of NoteItem objects into rows that show each note's name, its duration and a
 * delete button. Rows are inflated once and recycled through a view holder kept in the row's tag.
 * A click on a row's delete button passes that note's id to the registered NoteDeleteListener.
 * updateNotes swaps in a new list and refreshes the view.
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

import obneren.model.NoteItem;
import obneren.util.Logger;

import java.util.ArrayList;

public class NotesListAdapter extends BaseAdapter {

    private String tag = "NotesListAdapter";

    private ArrayList<NoteItem> notes;
    private LayoutInflater inflater;
    private Context context;

    /**
     * Receives the id of the note whose delete button was pressed. The boolean result is only
     * logged by this adapter.
     */
    public interface NoteDeleteListener {
        public boolean deleteNote(String voiceId);
    }

    private NoteDeleteListener deleteListener;

    /**
     * Sets neither the list nor the inflater; the two-argument constructor supplies both.
     */
    public NotesListAdapter() {
    }

    public NotesListAdapter(Context context, ArrayList<NoteItem> notes) {
        this.context=context;
        this.inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.notes = notes;
    }

    public void setDeleteListener(NoteDeleteListener listener) {
        this.deleteListener = listener;
    }

    /**
     * Keeps the given list reference as is. notifyDataSetChanged makes the attached list view
     * query getCount and getView again.
     */
    public void updateNotes(ArrayList<NoteItem> notes) {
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
    public long getItemId(int i) {
        // The note id is stored as a string and parsed here, so "42" gives 42L. A non-numeric id
        // throws NumberFormatException.
        return Long.parseLong(notes.get(i).getId());
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        NoteViewHolder viewHolder;
        View row;

        // A new row caches its child views in a holder stored as the tag, and recycled rows read
        // them back instead of searching again.
        if (convertView == null) {
            viewHolder= new NoteViewHolder();
            row = inflater.inflate(R.layout.voice_list_single, null);
            viewHolder.nameView = (TextView) row.findViewById(R.id.voice_name);
            viewHolder.durationView = (TextView) row.findViewById(R.id.voice_duration);
            viewHolder.deleteButton = (ImageView) row.findViewById(R.id.voice_delete);
            row.setTag(viewHolder);
        } else {
            row = convertView;
            viewHolder = (NoteViewHolder) row.getTag();
        }

        viewHolder.nameView.setText(notes.get(position).getName());
        // Durations are stored with underscores as separators, so "01_30" is shown as "01:30".
        viewHolder.durationView.setText(notes.get(position).getDuration().replace("_", ":"));

        // The listener is replaced on every bind because a recycled row may now show a different
        // position. It captures that position, and the note is looked up from the current list at
        // click time.
        viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // deleteListener must be set before a delete button is clicked.
                boolean result = deleteListener.deleteNote(notes.get(position).getId());
                Logger.debug(tag, "deleted  ??"+result);
            }
        });

        return row;
    }

    static class NoteViewHolder {
        TextView nameView, durationView;
        ImageView deleteButton;
    }
}
