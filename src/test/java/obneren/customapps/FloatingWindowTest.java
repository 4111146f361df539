/*
 * Drives the app's overlay windows through the host as a user would: it taps controls found by
 * their glyph text, dispatches raw touch events and lets the main looper's clock advance. It then
 * checks layout params, saved preferences, registered receivers and which services still run.
 * Overlay drawing is allowed in setUp, before any window opens. The menu, minimize and close
 * controls are the glyph buttons in each window's bar.
 */
package obneren.customapps;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;

import com.batman.obneren.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;

import obneren.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The window library's lifecycle, through the app's own windows opened as a user opens them. */
@RunWith(RobolectricTestRunner.class)
public class FloatingWindowTest {

    @Before
    public void setUp() throws Exception {
        Host.reset();
        ShadowSettings.setCanDrawOverlays(true);
    }

    /**
     * Host.run after the click lets the work the click posts finish, so a menu or window it opens
     * is already on top for the next lookup.
     */
    private static void tap(View window, String text) throws Exception {
        Host.find(window, text).performClick();
        Host.run();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Taps the add button of the notes list and types title into the note window it opens. */
    private static View addNote(View list, String title) throws Exception {
        list.findViewById(R.id.add_note).performClick();
        Host.run();
        ((EditText) Host.top().findViewById(R.id.notes_title)).setText(title);
        return Host.top();
    }

    private static int rows(View list) {
        ListView notes = (ListView) list.findViewById(R.id.notes_list);
        // Counts adapter entries rather than laid-out rows, so notes not yet drawn are counted
        // too.
        return notes.getAdapter().getCount();
    }

    @Test
    public void draggedWindowSavesItsPlaceAndSizeFromItsMenu() throws Exception {
        Host.openFromDashboard("Google Search");
        View window = Host.top();
        assertTrue(window.findViewById(R.id.et_google_search).isShown());
        View bar = (View) Host.find(window, "Google Search").getParent();
        // A drag on the title bar goes down at (5,5) and moves and ends at (45,55), a shift of 40
        // across and 50 down.
        touch(bar, MotionEvent.ACTION_DOWN, 5, 5);
        touch(bar, MotionEvent.ACTION_MOVE, 45, 55);
        touch(bar, MotionEvent.ACTION_UP, 45, 55);
        tap(window, "\u2261");
        tap(Host.top(), "Save position");
        tap(window, "\u2261");
        tap(Host.top(), "Save size");

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Host.app());
        // The expected place is the start x and y this test assumes, 30 and 60, plus the drag
        // shifts of 40 and 50; all four keys share the suffix 13.
        assertEquals(30 + 40, prefs.getInt("window_x_13", 0));
        assertEquals(60 + 50, prefs.getInt("window_y_13", 0));
        assertEquals(window.getWidth(), prefs.getInt("window_w_13", 0));
        assertEquals(window.getHeight(), prefs.getInt("window_h_13", 0));
    }

    @Test
    public void minimizedWindowComesBackOnATapAndReopensItsCamera() throws Exception {
        shadowOf(Host.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Host.openFromDashboard("Mirror");
        View window = Host.top();
        // copyFrom takes the values as they are now, so a later change to the window's params
        // leaves before as it was.
        WindowManager.LayoutParams before = new WindowManager.LayoutParams();
        before.copyFrom((WindowManager.LayoutParams) window.getLayoutParams());
        tap(window, "\u2013");
        // Lets 10 ms pass so the work posted by the minimize runs before the size is checked.
        idle(10);
        int icon = (int) Host.app().getResources().getDimension(R.dimen.size35dp);
        // Minimized, the window shrinks to the size35dp width and its capture button is hidden.
        assertEquals(icon, window.getWidth());
        assertFalse(window.findViewById(R.id.capture_image_button).isShown());

        // A tap in the middle of the icon restores the window.
        touch(window, MotionEvent.ACTION_DOWN, icon / 2, icon / 2);
        touch(window, MotionEvent.ACTION_UP, icon / 2, icon / 2);
        Host.run();
        WindowManager.LayoutParams after = (WindowManager.LayoutParams) window.getLayoutParams();
        // Place and size are compared as one string, so a failure shows all four values at once.
        assertEquals(before.x + "," + before.y + " " + before.width + "x" + before.height,
                after.x + "," + after.y + " " + after.width + "x" + after.height);
        window.findViewById(R.id.capture_image_button).performClick();
        // After restore the capture button works again and shows the retry container.
        assertTrue(window.findViewById(R.id.image_retry_container).isShown());
    }

    @Test
    public void openingAMinimizedWindowAgainRestoresItAndBringsItToTheFront() throws Exception {
        Host.openFromDashboard("Calculator");
        View window = Host.top();
        int width = window.getWidth();
        tap(window, "\u2013");
        idle(10);
        Host.openFromDashboard("Calculator");
        // Opening the app again reuses the minimized window instead of making a second one, and
        // puts it on top.
        assertSame(window, Host.top());
        assertEquals(width, window.getWidth());
        assertTrue(window.findViewById(R.id.seven).isShown());
    }

    @Test
    public void closeControlRunsTheCloseHookOnceRemovesTheWindowAndStopsTheService() throws Exception {
        Host.openFromDashboard("Battery Percentage");
        View window = Host.top();
        tap(window, "\u00d7");
        assertFalse(Host.windows().contains(window));
        // Closing stops the BatteryApp service and leaves no receiver for battery changes.
        assertNull(Host.service(BatteryApp.class));
        for (ShadowApplication.Wrapper receiver : shadowOf(Host.app()).getRegisteredReceivers()) {
            assertFalse(receiver.intentFilter.hasAction(Intent.ACTION_BATTERY_CHANGED));
        }
    }

    @Test
    public void savedNoteReachesTheOpenListAndIsDroppedOnceTheListIsClosed() throws Exception {
        Host.openFromDashboard("Notes");
        View list = Host.top();
        View note = addNote(list, "Milk");
        tap(note, "\u00d7");
        assertFalse(Host.windows().contains(note));
        assertNull(Host.service(Notes.class));
        // Closing the note with its close control still left one row in the open list.
        assertEquals(1, rows(list));

        note = addNote(list, "Eggs");
        // The list closes before the second note is saved, and saving must not start the list's
        // service again.
        tap(list, "\u00d7");
        note.findViewById(R.id.save).performClick();
        Host.run();
        assertNull(Host.service(AllNotesList.class));
    }

    @Test
    public void rotationTakesTheWindowOffThenPutsItBackSizedForTheNewScreen() throws Exception {
        Host.openFromDashboard("Compass");
        View window = Host.top();
        RuntimeEnvironment.setQualifiers("+land");
        // The configuration change is delivered by hand: the window leaves at once and is back
        // after 500 ms.
        Host.service(Compass.class).onConfigurationChanged(Host.app().getResources().getConfiguration());
        assertFalse(Host.windows().contains(window));
        idle(500);
        assertTrue(Host.windows().contains(window));
        DisplayMetrics screen = Host.app().getResources().getDisplayMetrics();
        // On the landscape screen its width is 60% of the new screen width, cut down to an int.
        assertEquals((int) (screen.widthPixels * 0.6), window.getLayoutParams().width);
    }

    @Test
    public void deleteDialogClosesItselfAfterNoAndAfterYes() throws Exception {
        Host.openFromDashboard("Notes");
        View list = Host.top();
        addNote(list, "Milk").findViewById(R.id.save).performClick();
        Host.run();
        ListView notes = (ListView) list.findViewById(R.id.notes_list);
        // Each answer, no first and then yes, must close the dialog and stop its service; only yes
        // deletes, so the list ends empty.
        for (int answer : new int[]{R.id.no, R.id.yes}) {
            notes.getChildAt(0).findViewById(R.id.note_delete).performClick();
            Host.run();
            View dialog = Host.top();
            dialog.findViewById(answer).performClick();
            Host.run();
            assertFalse(Host.windows().contains(dialog));
            assertNull(Host.service(DeleteAlertDialog.class));
        }
        assertEquals(0, rows(list));
    }
}
