/*
 * Asks the user to confirm deleting a note or a voice record in a small floating window. The data
 * call a(id, requestCode, bundle, ...) stores the request code and the item id taken from the
 * bundle. The yes button then deletes that item through DataStore and hands an update bundle to
 * a(...) aimed at AllNotesList or AllVoiceRecords, depending on that code. Both buttons then close
 * the window through d(...), which clears the frame. By default the window is 70% of the screen
 * wide and 20% high, placed 10% from the left and 40% from the top, unless sizes or positions are
 * saved under the window id.
 */
package obneren.customapps;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import batman.android.moveit.StandOutWindow;

import com.batman.obneren.R;

import obneren.util.DataStore;
import obneren.util.Logger;
import obneren.util.WindowTagHelper;

public class DeleteAlertDialog extends StandOutWindow implements View.OnClickListener {

    private View contentView;
    private batman.android.moveit.a.a_2 windowHelper;
    private int screenWidth;
    private int screenHeight;
    private Double windowWidth = 0.0;
    private Double windowHeight = 0.0;
    /**
     * Captured in the layout method a(int, b_2) and passed back to d(...) when a button closes the
     * window.
     */
    private batman.android.moveit.b.b_2 window;
    private int windowId;
    private FrameLayout container;
    private TextView yesButton, noButton;
    private String noteId;
    /**
     * Stays 0 until data arrives; the yes button deletes something only when this is 1007 (note)
     * or 1008 (voice record).
     */
    private int requestCode = 0;
    private String tag = "DeleteAlertDialog";

    @Override
    public int a(int id) {
        return super.a(id)
                | batman.android.moveit.a.b_2.f
                | batman.android.moveit.a.b_2.n;
    }

    @Override
    public StandOutWindow.b_2 a(int id, batman.android.moveit.b.b_2 window) {
        this.window = window;
        DisplayMetrics displaymetrics = getApplicationContext().getResources().getDisplayMetrics();
        screenWidth = displaymetrics.widthPixels;
        screenHeight = displaymetrics.heightPixels;

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // For a 1080 x 1920 screen the defaults are 756 x 384 at (108, 768), each truncated to
        // int.
        windowWidth = screenWidth * 0.7;
        windowHeight = screenHeight * 0.2;

        int finalWidth = prefs.getInt("window_w_" + id, windowWidth.intValue());
        int finalHeight = prefs.getInt("window_h_" + id, windowHeight.intValue());

        int finalX = prefs.getInt("window_x_" + id, (int) (screenWidth * 0.1));
        int finalY = prefs.getInt("window_y_" + id, (int) (screenHeight * 0.4));

        Logger.debug(tag, "final X :" + finalX);
        Logger.debug(tag, "final Y :" + finalY);
        return new StandOutWindow.b_2(id, finalWidth, finalHeight, finalX, finalY);
    }

    @Override
    public String a() {
        return getString(R.string.delete);
    }

    @Override
    public int b() {
        return R.drawable.ic_delete_black_24dp;
    }

    @Override
    public void a(int id, int requestCode, final Bundle bundle, final Class<? extends StandOutWindow> toFrom, int responseCode) {
        super.a(id, requestCode, bundle, toFrom, responseCode);
        this.requestCode = requestCode;
        // Any other code leaves noteId at its previous value. For these two codes the bundle must
        // not be null.
        if (1007 == requestCode) {
            Logger.debug(tag, "data :" + bundle.getString("NOTE_DELETE_ID"));
            noteId = bundle.getString("NOTE_DELETE_ID");
        } else if (1008 == requestCode) {
            // Voice record ids reuse the noteId field, and requestCode tells onClick which kind of
            // id it holds.
            noteId = bundle.getString("VOICE_DELETE_ID");
        }
    }

    @Override
    public void a(int id, FrameLayout frameLayout) {
        try {
            windowId = id;
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            contentView = inflater.inflate(R.layout.delete_alert, frameLayout);

            container = frameLayout;
            yesButton = (TextView) contentView.findViewById(R.id.yes);
            noButton = (TextView) contentView.findViewById(R.id.no);

            windowHelper = batman.android.moveit.a.a_2.a();

            yesButton.setOnClickListener(this);
            noButton.setOnClickListener(this);
            WindowTagHelper.register(this, tag);
        } catch (Exception ex) {
            Logger.error(tag, "createTouchView Exception: " + ex);
        }
    }

    @Override
    public boolean d(int id, batman.android.moveit.b.b_2 window) {
        try {
            if (container != null)
                container.removeAllViews();
        } catch (Exception ex) {
            Logger.error(tag, "onClose Exp: " + ex);
        }
        return super.d(id, window);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.yes:
                Logger.debug(tag, "note appId :" + noteId);
                DataStore dataStore = DataStore.getInstance();
                Bundle bundle = new Bundle();
                // The branch follows the code stored by the data call. With any other code the yes
                // button deletes nothing but still closes the window.
                if (requestCode == 1007) {
                    dataStore.deleteNote(this, noteId);
                    bundle.putBoolean("NOTE_LIST_UPDATE", true);
                    // Handed to a(...) together with windowId, AllNotesList.class, 26 and 1007,
                    // after the note has already been deleted.
                    a(windowId, AllNotesList.class, 26, 1007, bundle);
                } else if (requestCode == 1008) {
                    dataStore.deleteVoiceRecord(this, noteId);
                    bundle.putBoolean("VOICE_LIST_UPDATE", true);
                    a(windowId, AllVoiceRecords.class, 8, 1008, bundle);
                }
                break;
            case R.id.no:
                break;
            // Clicks from any other view return here without closing the window.
            default:
                return;
        }
        // Reached by both yes and no; d(...) clears the container and then calls super.d.
        d(windowId, window);
    }
}
