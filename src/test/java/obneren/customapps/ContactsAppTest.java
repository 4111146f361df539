/*
 * Tests the Contacts window against a fake contacts provider. Provider answers every query from
 * the static rows list, filters rows by a kind string, and records each cursor it returns. setUp
 * clears both lists and registers Provider under the contacts authority. open shows the window,
 * drains AccessContactsService's own looper, then runs the host so the results reach the list. The
 * tests cover name order and the detail card, an empty list, cursor closing, and a window closed
 * before a second load.
 */
package obneren.customapps;

import android.Manifest;
import android.app.IntentService;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.batman.obneren.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import obneren.Host;
import obneren.util.AccessContactsService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContactsAppTest {
    /** The phone's contacts provider: rows {contact id, kind (path or mime type), data1, data2}. */
    static final List<String[]> rows = new ArrayList<>();
    /**
     * Every cursor Provider hands out is kept here, so a test can check afterwards that each one
     * was closed.
     */
    static final List<Cursor> cursors = new ArrayList<>();

    public static class Provider extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The kind is the first selection argument when there is one, otherwise the URI's last
            // path segment. A query with a note's mime type as its argument matches rows of that
            // type, while a query on a path ending in "contacts" with no arguments matches contact
            // rows.
            String kind = args != null ? args[0] : uri.getLastPathSegment();
            // Contact queries get the six contact columns and every other query gets four data
            // columns; any column a row does not fill stays null.
            MatrixCursor cursor = new MatrixCursor(kind.equals("contacts")
                    ? new String[]{"_id", "in_default_directory", "display_name", "name_raw_contact_id",
                    "contact_last_updated_timestamp", "photo_thumb_uri"}
                    : new String[]{"contact_id", "data1", "data2", "data3"});
            for (String[] row : rows) {
                if (row[1].equals(kind)) {
                    MatrixCursor.RowBuilder values = cursor.newRow().add(row[0]);
                    if (kind.equals("contacts")) {
                        // A contact row fills _id, in_default_directory "1", display_name from
                        // data1, and name_raw_contact_id from row[3] or null. A data row fills
                        // contact_id, data1 and data2 from row[3] or null, and leaves data3 null.
                        values.add("1");
                    }
                    values.add(row[2]).add(row.length > 3 ? row[3] : null);
                }
            }
            cursors.add(cursor);
            return cursor;
        }

        /**
         * The other provider operations are stubs that return null or 0.
         */
        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private View window;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        rows.clear();
        cursors.clear();
        // Registering under ContactsContract.AUTHORITY sends the app's contacts queries to
        // Provider.
        Robolectric.setupContentProvider(Provider.class, ContactsContract.AUTHORITY);
        shadowOf(Host.app()).grantPermissions(Manifest.permission.READ_CONTACTS);
    }

    /** Opens the window and lets AccessContactsService finish on its own thread, as the system runs it. */
    private ListView open() throws Exception {
        Host.openFromDashboard("Contacts");
        AccessContactsService service = Host.service(AccessContactsService.class);
        // Service can be null here; then only Host.run is needed.
        if (service != null) {
            // IntentService handles its work on a looper held in a private field. Idling that
            // looper runs the queued work on the test thread, and Host.run then delivers what it
            // posted back.
            Field looper = IntentService.class.getDeclaredField("mServiceLooper");
            looper.setAccessible(true);
            shadowOf((Looper) looper.get(service)).idle();
        }
        Host.run();
        window = Host.top();
        return (ListView) window.findViewById(R.id.contacts_list);
    }

    /**
     * Collects TextView texts depth-first in child order and returns out, so calls can be chained
     * or their results added to one list.
     */
    private static List<String> texts(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }

    private List<String> card(int id) {
        View view = window.findViewById(id);
        // A hidden card gives null, so the assertions can tell a hidden card from a visible but
        // empty one.
        return view.getVisibility() == View.VISIBLE ? texts(view, new ArrayList<String>()) : null;
    }

    @Test
    public void listsContactsByNameAndTapShowsTheirCardWithEveryPhone() throws Exception {
        // "bob Lee" is lower case, so the expected order Ann, bob, Carl is not plain character
        // order, which would put "bob Lee" after "Carl". The last row gives contact 1 a phone that
        // must not appear on Ann's card.
        rows.addAll(Arrays.asList(new String[][]{
                {"1", "contacts", "Carl"}, {"2", "contacts", "bob Lee"}, {"3", "contacts", "Ann Marie Smith"},
                {"3", "phones", "+1 555 0101", "2"}, {"3", "phones", "+1 555 0199", "1"},
                {"3", "emails", "ann@example.com", "2"}, {"3", "postals", "1 Main St", "1"},
                {"3", ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE, "Met at work"},
                {"1", "phones", "+1 555 0300", "2"}}));
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        // The package is installed before the window opens so the card can find it.
        shadowOf(Host.app().getPackageManager()).installPackage(whatsApp);

        ListView list = open();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row's view is built by the adapter and its texts collected, so names holds one
            // entry per row here.
            texts(list.getAdapter().getView(i, null, list), names);
        }
        assertEquals(Arrays.asList("Ann Marie Smith", "bob Lee", "Carl"), names);
        assertEquals(View.GONE, window.findViewById(R.id.progress).getVisibility());

        // Item 0 is Ann Marie Smith after sorting; clicking it hides the list and fills the card.
        shadowOf(list).performItemClick(0);
        assertEquals(View.GONE, window.findViewById(R.id.list_container).getVisibility());
        assertEquals("Ann Marie Smith", ((TextView) window.findViewById(R.id.add_name)).getText().toString());
        // a WhatsApp row follows each number; the second number must not be skipped
        assertEquals(Arrays.asList("Phone", "Mobile", "+1 555 0101", "WhatsApp", "+1 555 0101",
                "Home", "+1 555 0199", "WhatsApp", "+1 555 0199"), card(R.id.phone_container));
        assertEquals(Arrays.asList("Email", "Work", "ann@example.com"), card(R.id.email_container));
        assertEquals(Arrays.asList("Address", "Home", "1 Main St"), card(R.id.address_container));
        // A note has no type, so its card shows only the title and the text.
        assertEquals(Arrays.asList("Notes", "Met at work"), card(R.id.notes_container));
    }

    @Test
    public void withNoContactsTheListIsEmptyAndTheSpinnerGoes() throws Exception {
        ListView list = open();
        // With no rows, every query returns an empty cursor; the list stays empty and the progress
        // spinner is still hidden.
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.GONE, window.findViewById(R.id.progress).getVisibility());
    }

    @Test
    public void theServiceClosesEveryCursorItOpens() throws Exception {
        rows.add(new String[]{"1", "contacts", "Carl"});
        open();
        // This covers cursors from every query, contacts and each data kind alike.
        for (Cursor cursor : cursors) {
            assertTrue(cursor.isClosed());
        }
    }

    @Test
    public void aClosedWindowIsLeftAloneWhenTheContactsOpenAgain() throws Exception {
        ListView closed = open();
        ArrayList<View> close = new ArrayList<>();
        window.findViewsWithText(close, "\u00d7", View.FIND_VIEWS_WITH_TEXT);
        // The first window is closed before a contact is added, so only the second load can return
        // it.
        close.get(0).performClick();
        Host.run();
        rows.add(new String[]{"1", "contacts", "Carl"});
        // The new window sees the contact while the closed window's adapter stays empty, so the
        // second load's results reach only the open window.
        assertEquals(1, open().getAdapter().getCount());
        assertEquals(0, closed.getAdapter().getCount());
    }
}
