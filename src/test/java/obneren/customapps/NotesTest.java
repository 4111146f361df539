/*
 * Opens the notes list window before each test and drives it only through the DataScreens helpers.
 * After each step it checks the toast, the list rows and the notes that DataStore holds.
 */
package obneren.customapps;

import android.widget.EditText;
import android.widget.ListView;

import com.batman.obneren.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import obneren.Host;
import obneren.database.DatabaseConfig;
import obneren.util.DataStore;

import static obneren.customapps.DataScreens.answerDelete;
import static obneren.customapps.DataScreens.rows;
import static obneren.customapps.DataScreens.tap;
import static obneren.customapps.DataScreens.text;
import static obneren.customapps.DataScreens.view;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotesTest {

    @Before
    public void open() throws Exception {
        Host.reset();
        Host.openFromDashboard("Notes");
    }

    private void write(String title, String body) throws Exception {
        ((EditText) view(R.id.notes_title)).setText(title);
        ((EditText) view(R.id.notes)).setText(body);
        tap(R.id.save);
    }

    @Test
    public void addOpenEditAndDeleteANote() throws Exception {
        tap(R.id.add_note);
        write("Shop", "milk");
        // The toast says Saved and the list shows the title, one row per line.
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertEquals("Shop\n", rows(R.id.notes_list, R.id.note_title));

        // Tapping the row opens the note in a window on top, so note fields found by id come from
        // that window.
        shadowOf((ListView) view(R.id.notes_list)).performItemClick(0);
        Host.run();
        assertEquals("milk", text(R.id.notes));
        write("Market", "milk, eggs");
        assertEquals("Market\n", rows(R.id.notes_list, R.id.note_title));
        // The edit changed the stored note instead of adding one: it is still the first and only
        // entry.
        assertEquals("milk, eggs", DataStore.getInstance().getNotes(Host.app()).get(0).getBody());

        // Window count taken before the dialog opens, to prove after yes that the dialog has
        // closed.
        int open = Host.windows().size();
        answerDelete(R.id.notes_list, R.id.note_delete, R.id.no);
        assertEquals("Market\n", rows(R.id.notes_list, R.id.note_title));
        answerDelete(R.id.notes_list, R.id.note_delete, R.id.yes);
        assertEquals(open, Host.windows().size());
        assertEquals("", rows(R.id.notes_list, R.id.note_title));
        assertEquals(0, DataStore.getInstance().getNotes(Host.app()).size());
    }

    @Test
    public void anEmptyNoteIsNotSavedAndSaysSo() throws Exception {
        tap(R.id.add_note);
        // A title and body of blanks only count as empty.
        write(" ", "  ");
        assertEquals("Empty note not saved", ShadowToast.getTextOfLatestToast());
        assertEquals(0, DataStore.getInstance().getNotes(Host.app()).size());
    }

    @Test
    public void aNoteIsSavedAfterTheDatabaseVersionIsRaised() throws Exception {
        // the list window opened the database at version 1
        DatabaseConfig.databaseVersion = 2;
        try {
            tap(R.id.add_note);
            write("Shop", "milk");
            assertEquals("Shop\n", rows(R.id.notes_list, R.id.note_title));
        } finally {
            DatabaseConfig.databaseVersion = 1;
        }
    }
}
