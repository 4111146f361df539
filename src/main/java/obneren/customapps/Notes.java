/*
 * Runs a floating note editor with a title field and a body field, stored through the DataStore
 * singleton. Building a window clears the bound note id and loads the stored notes. A request
 * carrying NOTE_ID binds the window to that id and shows the note. The save button and the d
 * callback both pass the trimmed inputs to saveNote, which adds a note the first time and updates
 * the same id afterwards, then sends a NOTE_LIST_UPDATE bundle aimed at AllNotesList.
 * currentNoteId is the state that links these steps.
 */
package obneren.customapps;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import batman.android.moveit.StandOutWindow;

import com.batman.obneren.R;

import obneren.model.Note;
import obneren.util.DataStore;
import obneren.util.Logger;
import obneren.util.WindowTagHelper;

import java.util.ArrayList;
import java.util.Collections;

public class Notes extends StandOutWindow implements View.OnClickListener {

    /**
     * Used as the log tag and as the name handed to WindowTagHelper.register.
     */
    private String tag = "NotesActivity";
    private View rootView;
    private EditText contentEdit, titleEdit;
    private TextView saveButton;
    private int windowId;
    private DataStore noteStore;
    /**
     * Filled from the store in reversed order when the window is built and again after each button
     * save.
     */
    private ArrayList<Note> notes = new ArrayList<Note>();
    private Note currentNote;
    private int noteIndex = -1;
    private int screenWidth, screenHeight;
    private Double windowWidth = 0.0;
    private Double windowHeight = 0.0;
    /**
     * Null means the inputs are not stored yet; once set, later saves update this id instead of
     * adding a new note. Cleared when a window is built and set by a NOTE_ID request.
     */
    private String currentNoteId = null;
    private batman.android.moveit.a.a_2 windowController;

    /**
     * A null title or body shows as empty text. The cursor is moved to the end of a non-null
     * title, so a title of "Shopping" leaves it at 8.
     */
    private void displayNote(Note note) {

        if(note.getTitle() != null) {
            titleEdit.setText(note.getTitle());
            titleEdit.setSelection(note.getTitle().length());
        }
        else {
            titleEdit.setText("");
        }

        if(note.getContent() != null) {
            contentEdit.setText(note.getContent());
        }
        else {
            contentEdit.setText("");
        }

    }

    private void saveNote(String content, String title) {

        // A new Note object is built on every save; only the id kept in currentNoteId carries over
        // from earlier saves.
        currentNote = new Note();
        Long time = System.currentTimeMillis();

        // A new note takes the current time in milliseconds as its id, so a time of 123456789
        // gives the id "123456789".
        if(currentNoteId == null)
            currentNote.setId(String.valueOf(time));
        else
            currentNote.setId(currentNoteId);

        // The timestamp is refreshed on every save, for new and updated notes alike.
        currentNote.setTimestamp(String.valueOf(time));

        currentNote.setContent(content);
        currentNote.setTitle(title);

        if (currentNoteId == null) {
            noteStore.addNote(currentNote, this);
            // Recording the id right after the add makes the next save from this window call
            // updateNote rather than add a second note.
            currentNoteId = currentNote.getId();
            Toast toast = Toast.makeText(this,R.string.saved,Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER,0,0);
            toast.show();
        }
        else {
            Logger.debug(tag,"UPDATE CALLED..");
            noteStore.updateNote(currentNote, this);
        }

        // The bundle flags a list update and is passed, with this window's id, AllNotesList and
        // the numbers 26 and 1007, to a.
        Bundle data=new Bundle();
        data.putBoolean("NOTE_LIST_UPDATE",true);

        a(windowId, AllNotesList.class,26, 1007, data);

    }

    /**
     * Saves when either trimmed field has text. A title of "  " with empty content counts as blank
     * and shows note_not_save briefly. After a save the notes list is reloaded and reversed.
     */
    private void saveFromInputs() {
        String title = titleEdit.getText().toString();
        String content = contentEdit.getText().toString();
        int toastId=R.string.saved,toastTime=Toast.LENGTH_LONG;

        if((content.trim().length() > 0) || (title.trim().length()>0)) {
            saveNote(content.trim(),title.trim());
            notes = noteStore.getNotes(this);
            Collections.reverse(notes);
            toastTime=Toast.LENGTH_LONG;
        }
        else{
            toastId=R.string.note_not_save;
            toastTime=Toast.LENGTH_SHORT;
        }
        Toast.makeText(this,toastId,toastTime).show();
    }

    @Override
    public int a(int id) {
        // Adds four flag constants from b_2 to whatever the superclass returns for this id.
        return super.a(id) | batman.android.moveit.a.b_2.f | batman.android.moveit.a.b_2.n | batman.android.moveit.a.b_2.l |batman.android.moveit.a.b_2.a;
    }

    @Override
    public String a() {
        return getString(R.string.notes);
    }

    @Override
    public int b() {
        return R.drawable.ic_event_note_black_24dp;
    }

    /**
     * Uses values saved under keys ending in this id, or defaults from the screen size. On a
     * 1080x1920 screen the defaults are width 1080, height 960 (half the height), x 0 and y 30.
     */
    @Override
    public StandOutWindow.b_2 a(int id, batman.android.moveit.b.b_2 window) {

        DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        windowWidth = screenWidth * 0.80;
        windowHeight = screenHeight * 0.50;

        SharedPreferences sp= PreferenceManager.getDefaultSharedPreferences(this);

        int width=sp.getInt("window_w_"+id,screenWidth);
        int height=sp.getInt("window_h_"+id,windowHeight.intValue());
        int wx=sp.getInt("window_x_"+id,0);
        int wy=sp.getInt("window_y_"+id,30);

        return new StandOutWindow.b_2(id,width,height,wx,wy);
    }

    @Override
    public void a(int id, int requestCode, Bundle data, Class<? extends StandOutWindow> fromCls, int fromId) {
        // After the superclass handles the request, a NOTE_ID binds the window to that id even
        // when the store returns no note, so the next save updates that id. The fields change only
        // when the note is found.
        super.a(id, requestCode, data, fromCls, fromId);

        if(data != null && data.getString("NOTE_ID") != null) {
            Note note = noteStore.getNote(this,data.getString("NOTE_ID"));
            Logger.debug(tag,"data :"+data.getString("NOTE_ID"));
            currentNoteId = data.getString("NOTE_ID");
            if(note != null ) {
                displayNote(note);
            }
        }
    }

    @Override
    public void c(int id, batman.android.moveit.b.b_2 window, View view, MotionEvent event){
        Logger.debug(tag,"on resize");
    }


    /**
     * Saves nonblank input through saveNote without the toast that saveFromInputs adds, then
     * returns false.
     */
    @Override public boolean d(int id, batman.android.moveit.b.b_2 window){
        String content = contentEdit.getText().toString();
        String title = titleEdit.getText().toString();

        if((content.trim().length() > 0) || (title.trim().length()>0)) {
            saveNote(content.trim(),title.trim());
        }

        return false;
    }

    @Override
    public void a(int id, FrameLayout frame) {

        // Each built window starts with no bound note, so its first save adds a new note.
        noteIndex=-1;
        currentNoteId = null;
        windowId=id;

        try {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rootView = inflater.inflate(R.layout.notes, frame);

            saveButton = (TextView) rootView.findViewById(R.id.save);
            titleEdit = (EditText) rootView.findViewById(R.id.notes_title);
            contentEdit = (EditText) rootView.findViewById(R.id.notes);
            // The body field takes multi-line text with sentence capitalization.
            contentEdit.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
                    | InputType.TYPE_TEXT_FLAG_MULTI_LINE);

            Logger.debug(tag,"noteIndex first :"+noteIndex);

            noteStore = DataStore.getInstance();

            notes = noteStore.getNotes(this);
            Collections.reverse(notes);

            Logger.debug(tag,"all notes size :"+notes.size());


            saveButton.setOnClickListener(this);
            windowController = batman.android.moveit.a.a_2.a();

            WindowTagHelper.register(this, tag);
        }
        catch (Exception e) {
            Logger.error(tag, "createTouchView Exception: " + e);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the save view triggers a save; every click is logged.
        if (view.getId() == R.id.save)
            saveFromInputs();
        Logger.debug(tag,"noteIndex final "+noteIndex);
    }

    @Override
    public void h(final int id) {

        // Calls o and applies the first params chain to the window from q right away; a second
        // update follows after a delay.
        o(id);

        final batman.android.moveit.b.b_2 window = q(id);
        batman.android.moveit.b.b_2.a_2 params = window.a();

        params.a(true, id, R.drawable.ic_event_note_black_24dp);
        params.b(1.0f, 1.0f).b(0, 0).a();

        final Handler handler = new Handler();
        // Runs 10 ms after the first params update, on the looper of the calling thread. alpha is
        // capped at 1.0 and smaller values pass through unchanged.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                batman.android.moveit.b.b_2.a_2 params = window.a();
                float alpha = windowController.f(id);
                alpha = alpha > 1.0f ? 1.0f : alpha;
                params.a(1.0f, alpha);
                params.a((int) getResources().getDimension(R.dimen.size35dp), (int) getResources().getDimension(R.dimen.size35dp)).a();
            }
        }, 10L);
    }
}
