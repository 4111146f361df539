/*
 * Shows a floating window listing stored voice records, read from the shared DataStore, sorted by
 * title in descending order and shown through a NotesListAdapter. The add button opens a
 * VoiceRecord window. A row tap opens VoiceRecord window 8 and sends it the row id under VOICE_ID.
 * The adapter's delete callback opens DeleteAlertDialog window 27 with the id under
 * VOICE_DELETE_ID. Both sends use request code 1008, and non-null data arriving with that code
 * makes the five-argument a override reload the list. Size and position come from default
 * SharedPreferences per window id.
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

import obneren.model.NoteItem;
import obneren.dashboard.NotesListAdapter;
import obneren.util.AppSettings;
import obneren.util.DataStore;
import obneren.util.Logger;
import obneren.util.WindowTagHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class AllVoiceRecords extends StandOutWindow implements NotesListAdapter.NoteDeleteListener {

    private int windowId;
    private String logTag = "AllVoiceRecords";
    private ListView recordsList;
    private ImageView addButton;
    private View rootView;
    /**
     * Keeps the records as read at creation; the adapter is handed sorted copies instead.
     */
    private ArrayList<NoteItem> records;
    private DataStore dataStore;
    private NotesListAdapter adapter;
    private FrameLayout container;
    private batman.android.moveit.a.a_2 windowHelper;
    private Double defaultWidth = 0.0;
    private Double defaultHeight = 0.0;
    private int screenHeight;
    private int screenWidth;
    private AppSettings settings;


    /**
     * Copies the records into a new list and sorts it by title, highest String order first. Titles
     * "b", "C" and "a" come out as b, a, C, because uppercase letters compare below lowercase
     * ones.
     */
    public static ArrayList<NoteItem> sortRecords(final ArrayList<NoteItem> notes, final Context context) {

        ArrayList<NoteItem> tempRecords = new ArrayList<>();
        tempRecords.addAll(notes);

        Collections.sort(tempRecords, new Comparator() {

            public int compareRecords(NoteItem o1, NoteItem o2) {

                try {

                    String firstValue = o1.getTitle();
                    String secondValue = o2.getTitle();
                    // If either title is null, the exception is caught and 0 is returned. The pair
                    // then counts as equal and stays in input order.
                    return secondValue.compareTo(firstValue);

                } catch (Exception e) {
                    return 0;
                }
            }

            @Override
            public int compare(Object lhs, Object rhs) {
                return compareRecords((NoteItem) lhs, (NoteItem) rhs);
            }
        });

        return tempRecords;
    }


    @Override
    public int a(int i) {

        // Adds four library constants to the superclass flags by bitwise OR.
        int flags = super.a(i);

        flags |= batman.android.moveit.a.b_2.f | batman.android.moveit.a.b_2.n
                | batman.android.moveit.a.b_2.l | batman.android.moveit.a.b_2.a;

        return flags;
    }

    @Override
    public StandOutWindow.b_2 a(int i, batman.android.moveit.b.b_2 window) {
        // On a 720 by 1280 display with no saved keys, the defaults are 576 by 1024 at x 30, y 60.
        // Values saved under "window_w_" plus the id, and the matching keys, take priority.
        DisplayMetrics displaymetrics = getApplicationContext().getResources().getDisplayMetrics();
        screenWidth = displaymetrics.widthPixels;
        screenHeight = displaymetrics.heightPixels;
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(AllVoiceRecords.this);
        defaultWidth = (screenWidth * 0.80);
        defaultHeight = (screenHeight * 0.80);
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
        return getString(R.string.all_voice_record);
    }


    @Override
    public void a(int id, int requestCode, Bundle data, Class<? extends StandOutWindow> fromCls, int fromId) {
        super.a(id, requestCode, data, fromCls, fromId);

        // a record was edited or deleted: reload the list
        if (data != null && requestCode == 1008) {
            Logger.debug(logTag, "requestCode :" + requestCode);
            // updateNotes gets a freshly sorted copy of what DataStore holds now; the bundle's
            // contents are not read.
            adapter.updateNotes(sortRecords(dataStore.getVoiceRecords(AllVoiceRecords.this), AllVoiceRecords.this));

        }
    }


    @Override
    public void a(int i, FrameLayout frameLayout) {
        try {
            windowId = i;
            rootView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).
                    inflate(R.layout.voice_record_list, frameLayout);
            container = frameLayout;
            recordsList = (ListView) rootView.findViewById(R.id.voice_record_list);
            addButton = (ImageView) rootView.findViewById(R.id.add_voice_record);
            dataStore = DataStore.getInstance();
            records = dataStore.getVoiceRecords(this);
            adapter = new NotesListAdapter(this, sortRecords(records, this));
            recordsList.setAdapter(adapter);
            settings = AppSettings.getInstance(this);
            // This cast needs the add button's background to be a GradientDrawable. It is
            // recoloured with the "BACK_COLOR_VALUE" setting.
            GradientDrawable content = (GradientDrawable) addButton.getBackground();
            content.setColor(settings.getColor("BACK_COLOR_VALUE"));
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Passes this window's own id, while a row tap passes the fixed id 8.
                    StandOutWindow.a(AllVoiceRecords.this, VoiceRecord.class, windowId, true);


                }
            });
            adapter.setDeleteListener(this);
            recordsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {

                    Logger.debug(logTag, "id :" + id);
                    Logger.debug(logTag, "position :" + id);
                    Bundle bundle = new Bundle();
                    // The id is the adapter's row id for the tapped item, as a decimal string.
                    bundle.putString("VOICE_ID", String.valueOf(id));
                    StandOutWindow.a(AllVoiceRecords.this, VoiceRecord.class, 8, true);
                    a(windowId, VoiceRecord.class, 8,
                            1008, bundle);

                }
            });
            // Read later only by the delayed step in h. If an earlier step throws, the catch skips
            // this assignment.
            windowHelper = batman.android.moveit.a.a_2.a();
            WindowTagHelper.register(AllVoiceRecords.this, logTag);
        } catch (Exception e) {
            obneren.util.Logger.error(logTag, "createTouchView Exception: " + e);
        }


    }

    @Override
    public int b() {
        return R.drawable.ic_keyboard_voice_black_24dp;
    }

    @Override
    public boolean d(int id, batman.android.moveit.b.b_2 window) {

        Logger.debug(logTag, "onClose()");
        // Logs, then returns whatever the superclass d decides.
        return super.d(id, window);
    }

    @Override
    public void h(int id) {
        // o(id) runs before the animator of q(id)'s view is driven. The first pass runs at once
        // with the same drawable b() returns, and the second runs 10 ms later.
        o(id);
        final batman.android.moveit.b.b_2 windowView = q(id);

        batman.android.moveit.b.b_2.a_2 windowAnimator = windowView.a();
        windowAnimator.a(true, id, R.drawable.ic_keyboard_voice_black_24dp);
        windowAnimator.b(1.0f, 1.0f).b(0, 0).a();


        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                batman.android.moveit.b.b_2.a_2 windowAnimator = windowView.a();
                // Alpha is capped at 1.0.
                float alpha = windowHelper.f(id);
                windowAnimator.a(1.0f, alpha > 1 ? 1.0f : alpha);
                // Width and height share size35dp, so the final size is square, truncated from
                // float pixels.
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
        bundle.putString("VOICE_DELETE_ID", note_id);
        StandOutWindow.a(this, DeleteAlertDialog.class, 27, true);
        a(windowId, DeleteAlertDialog.class, 27,
                1008, bundle);
        return true;
    }
}
