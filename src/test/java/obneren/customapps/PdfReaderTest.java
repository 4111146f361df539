package obneren.customapps;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.batman.obneren.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import obneren.Host;
import obneren.dashboard.PdfReaderActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PdfReaderTest {
    private final File storage = Environment.getExternalStorageDirectory();
    private View window;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        ShadowPausedAsyncTask.overrideExecutor(LauncherAppTest.IN_TURN);
        shadowOf(Host.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        new File(storage, "docs").mkdirs();
        for (String name : new String[]{"a.pdf", "docs/b.pdf", "notes.txt"}) {
            FileOutputStream out = new FileOutputStream(new File(storage, name));
            out.write("%PDF-1.4\n%%EOF\n".getBytes());
            out.close();
        }
    }

    private void findWindow() {
        window = Host.windows().get(Host.windows().size() - 1);
        list = (ListView) window.findViewById(R.id.pdf_list);
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Opens the window's drop-down menu and picks the item named item. */
    private void menu(String item) {
        find(window, "\u2261").performClick();
        find(shadowOf(Host.app()).getLatestPopupWindow().getContentView(), item).performClick();
    }

    @Test
    public void listsThePdfFilesAndTheMenuSavesSizeAndPlace() throws Exception {
        Host.openFromDashboard("Pdf Reader");
        findWindow();
        Set<String> names = new HashSet<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.pdf_name)).getText().toString());
        }
        assertEquals(new HashSet<>(Arrays.asList("a.pdf", "b.pdf")), names);
        assertEquals(View.GONE, window.findViewById(R.id.progress).getVisibility());

        menu("Save size");
        menu("Save position");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Host.app());
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
        assertEquals(params.width, prefs.getInt("window_w_21", -1));
        assertEquals(params.height, prefs.getInt("window_h_21", -1));
        assertEquals(params.x, prefs.getInt("window_x_21", -1));
        assertEquals(params.y, prefs.getInt("window_y_21", -1));
    }

    /**
     * Under Robolectric PdfRenderer cannot open any file (no PDF engine: PdfProcessor.create fails on the file
     * descriptor), so a tap on a listed file cannot be followed to its pages here. A file whose folder is gone
     * since the listing (else opening it "rw" makes it anew) fails with an IOException: the pager shows no pages.
     */
    @Test
    public void tapShowsThePagerAndNewFileGoesBackToTheList() throws Exception {
        Host.openFromDashboard("Pdf Reader");
        findWindow();
        new File(storage, "docs/b.pdf").delete();
        new File(storage, "docs").delete();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).equals("b.pdf")) {
                shadowOf(list).performItemClick(i);
            }
        }
        ViewPager pager = (ViewPager) window.findViewById(R.id.pdfViewPager);
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(0, pager.getAdapter().getCount());
        assertEquals(View.GONE, list.getVisibility());

        menu("Open another file");
        assertEquals(View.GONE, pager.getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    @Test
    public void pickerScreenOpensTheReaderWindowOnAPickedPdfAndClosesOnCancel() throws Exception {
        for (int result : new int[]{Activity.RESULT_CANCELED, Activity.RESULT_OK}) {
            Activity screen = Robolectric.buildActivity(PdfReaderActivity.class).setup().get();
            ShadowActivity.IntentForResult ask = shadowOf(screen).getNextStartedActivityForResult();
            assertEquals(1005, ask.requestCode);
            assertEquals(Intent.ACTION_GET_CONTENT, ask.intent.getAction());
            assertEquals("application/pdf", ask.intent.getType());

            shadowOf(screen).receiveResult(ask.intent, result,
                    new Intent().setData(Uri.fromFile(new File(storage, "a.pdf"))));
            Host.run();
            assertTrue(screen.isFinishing());
            findWindow();
            assertEquals(result == Activity.RESULT_OK, list != null);
        }
        assertEquals(2, list.getAdapter().getCount());
    }
}
