/*
 * Test helpers that look up views by id across the host's overlay windows and drive them. A lookup
 * walks the window list from its last entry back, so a view shown in several windows is taken from
 * the topmost one. Every action that can open or change a window is followed by Host.run, so the
 * next lookup sees the result.
 */
package obneren.customapps;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import obneren.Host;

import static org.robolectric.Shadows.shadowOf;

/** Finds and works the overlay windows of the notes, voice record and barcode tests. */
final class DataScreens {

    private DataScreens() {
    }

    /** @return the top window that shows a view with this id */
    static View window(int viewId) {
        // Walks from the end of the list back, so a dialog open over a list window wins when both
        // hold the id.
        for (int i = Host.windows().size() - 1; i >= 0; i--) {
            if (Host.windows().get(i).findViewById(viewId) != null) {
                return Host.windows().get(i);
            }
        }
        throw new AssertionError("no window shows " + viewId);
    }

    static View view(int viewId) {
        return window(viewId).findViewById(viewId);
    }

    static String text(int viewId) {
        return ((TextView) view(viewId)).getText().toString();
    }

    static void tap(int viewId) throws Exception {
        view(viewId).performClick();
        Host.run();
    }

    /** Lets time pass a second at a time, so that a timer of a second ticks on the last second too. */
    static void idle(long seconds) throws Exception {
        for (long i = 0; i < seconds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        Host.run();
    }

    /** @return the texts of the views with id textId in the rows the list shows, top first, one row a line */
    static String rows(int listId, int textId) {
        ListView list = (ListView) view(listId);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            // getChildCount counts only the rows the list has laid out, so rows scrolled out of
            // view are left out, and an empty list gives an empty string.
            rows.append(((TextView) list.getChildAt(i).findViewById(textId)).getText()).append('\n');
        }
        return rows.toString();
    }

    /** Taps the delete icon of the first row of the list and answers the yes/no window. */
    static void answerDelete(int listId, int iconId, int answer) throws Exception {
        ((ListView) view(listId)).getChildAt(0).findViewById(iconId).performClick();
        // Runs the queued work so the yes/no window is open before the answer id is looked up in
        // it.
        Host.run();
        tap(answer);
    }
}
