/*
 * Shows a floating window listing stored notes, read from the shared DataStore and sorted by title
 * in descending order into a NotesAdapter. Creation in a(int, FrameLayout) wires three actions.
 * The add button opens a Notes window. A row tap opens Notes window 3 and sends it the row id. The
 * adapter's delete callback opens DeleteAlertDialog window 27 with the note id. Both sends carry
 * request code 1007, which the five-argument a override tests before it reloads the list from the
 * store. Size and position come from default SharedPreferences per window id.
 */
package obneren.customapps;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import batman.android.moveit.StandOutWindow;

import com.batman.obneren.R;

import obneren.model.Note;
import obneren.dashboard.NotesAdapter;
import obneren.util.AppSettings;
import obneren.util.DataStore;
import obneren.util.Logger;
import obneren.util.WindowTagHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class AllNotesList extends StandOutWindow implements NotesAdapter.NoteDeleteListener {

    private int windowId;
    private String logTag = "AllNotesList";
    private ListView notesList;
    private ImageView addButton;
    private View rootView;
    /**
     * Holds the list as read at creation. The adapter only gets sorted copies, and reloads go to
     * the adapter without touching this field.
     */
    private ArrayList<Note> notes;
    private DataStore dataStore;
    private NotesAdapter adapter;
    private FrameLayout container;
    private batman.android.moveit.b.b_2 window;
    private batman.android.moveit.a.a_2 windowHelper;
    private Double defaultWidth = 0.0;
    private Double defaultHeight = 0.0;
    private int screenHeight;
    private int screenWidth;
    private AppSettings settings;


    /**
     * Returns a new list sorted by title in descending, case-sensitive order, and leaves the
     * caller's list as it was. For titles "Fig", "apple" and "Pear" the result is apple, Pear,
     * Fig, because lowercase letters compare above uppercase ones.
     */
    public static ArrayList<Note> sortNotes(final ArrayList<Note> notes, final Context context) {

        ArrayList<Note> tempNotes = new ArrayList<>();
        tempNotes.addAll(notes);

        Collections.sort(tempNotes, new Comparator() {

            public int compareNotes(Note o1, Note o2) {

                try {

                    String firstValue = o1.getTitle();
                    String secondValue = o2.getTitle();
                    // A null title on either side throws inside the try, so that pair compares as
                    // equal and, because the sort is stable, keeps its input order.
                    return secondValue.compareTo(firstValue);

                } catch (Exception e) {
                    return 0;
                }
            }

            @Override
            public int compare(Object lhs, Object rhs) {
                return compareNotes((Note) lhs, (Note) rhs);
            }
        });

        return tempNotes;
    }


    @Override
    public int a(int i) {

        // The superclass flags are kept and four constants are ORed in, so a constant that is
        // already set stays set.
        int flags = super.a(i);

        flags |= batman.android.moveit.a.b_2.f | batman.android.moveit.a.b_2.n
                | batman.android.moveit.a.b_2.l | batman.android.moveit.a.b_2.a;

        return flags;
    }

    @Override
    public StandOutWindow.b_2 a(int i, batman.android.moveit.b.b_2 window) {
        // Width, height, x and y come from saved preferences, or else from the screen. On a 1080
        // by 1920 display with nothing saved this gives 864, 1536, 30 and 60, and intValue drops
        // any fraction. The local settings variable hides the AppSettings field in this method.
        DisplayMetrics displaymetrics = getApplicationContext().getResources().getDisplayMetrics();
        screenWidth = displaymetrics.widthPixels;
        screenHeight = displaymetrics.heightPixels;
        this.window = window;
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(AllNotesList.this);
        defaultWidth = (screenWidth * 0.80);
        defaultHeight = (screenHeight * 0.80);
        // Keys carry the window id, as in "window_w_4", so each id keeps its own saved values.
        // Saved values win over the defaults even after the screen size changes.
        int width = settings.getInt("window_w_" + i, defaultWidth.intValue());
        int height = settings.getInt("window_h_" + i, defaultHeight.intValue());
        int x = settings.getInt("window_x_" + i, 30);
        int y = settings.getInt("window_y_" + i, 60);
        Logger.debug(logTag, "final X :" + x);
        Logger.debug(logTag, "final Y :" + y);
        return new StandOutWindow.b_2(i, width, height, x, y);
    }

    @Override
    public String a() {
        return getString(R.string.all_notes);
    }


    @Override
    public void a(int id, int requestCode, Bundle data, Class<? extends StandOutWindow> fromCls, int fromId) {
        super.a(id, requestCode, data, fromCls, fromId);

        // a note was edited or deleted: reload the list
        if (data != null && requestCode == 1007) {
            Logger.debug(logTag, "requestCode :" + requestCode);
            // The list is reloaded from DataStore, not taken from the bundle, which only has to be
            // non-null.
            adapter.setNotes(sortNotes(dataStore.getNotes(AllNotesList.this), AllNotesList.this));

        }
    }


    @Override
    public void a(int i, FrameLayout frameLayout) {
        // Any exception here is only logged. Steps after the failing one are skipped, so the
        // listeners, windowHelper and the window tag can stay unset.
        try {
            windowId = i;
            // Inflate with a parent attaches the layout to frameLayout and returns that frame, so
            // rootView is the frame that the lookups below search.
            rootView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).
                    inflate(R.layout.notes_list, frameLayout);
            container = frameLayout;
            notesList = (ListView) rootView.findViewById(R.id.notes_list);
            addButton = (ImageView) rootView.findViewById(R.id.add_note);
            dataStore = DataStore.getInstance();
            notes = dataStore.getNotes(this);
            adapter = new NotesAdapter(this, sortNotes(notes, this));
            notesList.setAdapter(adapter);
            settings = AppSettings.getInstance(this);
            GradientDrawable content = (GradientDrawable) addButton.getBackground();
            content.setColor(settings.getColor("BACK_COLOR_VALUE"));
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    StandOutWindow.a(AllNotesList.this, Notes.class, windowId, true);


                }
            });
            adapter.setDeleteListener(this);
            notesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {

                    Logger.debug(logTag, "id :" + id);
                    Logger.debug(logTag, "position :" + id);
                    Bundle bundle = new Bundle();
                    // NOTE_ID holds the adapter's row id for the tapped item as a decimal string.
                    // The send below uses code 1007, the code that the five-argument a override
                    // reloads on.
                    bundle.putString("NOTE_ID", String.valueOf(id));
                    StandOutWindow.a(AllNotesList.this, Notes.class, 3, true);
                    a(windowId, Notes.class, 3,
                            1007, bundle);

                }
            });
            windowHelper = batman.android.moveit.a.a_2.a();
            WindowTagHelper.register(AllNotesList.this, logTag);
        } catch (Exception e) {
            obneren.util.Logger.error(logTag, "createTouchView Exception: " + e);
        }


    }

    @Override
    public int b() {
        return R.drawable.ic_event_note_black_24dp;
    }

    @Override
    public boolean d(int i, batman.android.moveit.b.b_2 b) {
        try {
            // Removes the frame's views and tolerates a creation that never set container. It
            // returns false without calling the superclass.
            if (container != null) {
                container.removeAllViews();
            }
        } catch (Exception e) {
            obneren.util.Logger.error(logTag, "onClose Exp: " + e);
        }

        return false;
    }

    @Override
    public void h(int id) {
        // o(id) runs first. Then the animator of q(id)'s view gets two passes: one at once, and
        // one posted 10 ms later on this thread's Looper.
        o(id);
        final batman.android.moveit.b.b_2 windowView = q(id);

        batman.android.moveit.b.b_2.a_2 windowAnimator = windowView.a();
        windowAnimator.a(true, id, R.drawable.ic_event_note_black_24dp);
        windowAnimator.b(1.0f, 1.0f).b(0, 0).a();


        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                batman.android.moveit.b.b_2.a_2 windowAnimator = windowView.a();
                // Alpha is capped at 1.0: 1.3 becomes 1.0, and 0.6 stays 0.6.
                float alpha = windowHelper.f(id);
                windowAnimator.a(1.0f, alpha > 1 ? 1.0f : alpha);
                // Both sides use size35dp, so the result is square. getDimension gives pixels as a
                // float and the cast truncates them, so 91.875 becomes 91.
                int minimumWidth = (int) getResources().getDimension(R.dimen.size35dp);
                int minimumHeight = (int) getResources().getDimension(R.dimen.size35dp);
                windowAnimator.a(minimumWidth, minimumHeight).a();
            }
        }, 10);

    }

    @Override
    public boolean deleteNote(String note_id) {

        Logger.debug(logTag, "note_id :" + note_id);
        Bundle bundle = new Bundle();
        bundle.putString("NOTE_DELETE_ID", note_id);
        StandOutWindow.a(this, DeleteAlertDialog.class, 27, true);
        a(windowId, DeleteAlertDialog.class, 27,
                1007, bundle);
        return true;
    }
}
