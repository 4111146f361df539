/*
 * Writes small fake PDF files into external storage, opens the pdf reader window, and checks its
 * file list, its pager of pages, the window's saved size and place, and that each opened file is
 * closed again. Robolectric cannot render PDFs, so in the tests that open a file, two shadows
 * replace PdfRenderer and its Page. These shadows count pages from the file's text and draw every
 * page white. AsyncTask work runs in turn on the test's thread, except in one test that holds the
 * scans back and runs them later.
 */
package obneren.customapps;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.batman.obneren.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;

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
        // docs is a subfolder, so b.pdf is found only if the scan goes into folders, and notes.txt
        // must be left out.
        new File(storage, "docs").mkdirs();
        for (String name : new String[]{"a.pdf", "docs/b.pdf", "notes.txt"}) {
            FileOutputStream out = new FileOutputStream(new File(storage, name));
            // Each file holds one /Type /Pages entry and two /Type /Page entries, so the Renderer
            // shadow counts 2 pages.
            out.write("%PDF-1.4\n<< /Type /Pages >>\n<< /Type /Page >>\n<< /Type /Page >>\n%%EOF\n".getBytes());
            out.close();
        }
    }

    private void findWindow() {
        window = Host.top();
        list = (ListView) window.findViewById(R.id.pdf_list);
    }

    /** Taps the file name in the reader's list and returns the pager showing it. */
    private ViewPager open(String name) {
        // Each item is compared to name itself, so the adapter's items are plain file names.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).equals(name)) {
                shadowOf(list).performItemClick(i);
            }
        }
        // Idles the main looper so the pager that the tap opens is set up before it is fetched.
        ShadowLooper.idleMainLooper();
        return (ViewPager) window.findViewById(R.id.pdfViewPager);
    }

    @Test
    public void listsThePdfFilesAndTheMenuSavesSizeAndPlace() throws Exception {
        Host.openFromDashboard("Pdf Reader");
        findWindow();
        Set<String> names = new HashSet<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.pdf_name)).getText().toString());
        }
        // A set, so the scan's order does not matter; b.pdf shows by its name, without its folder.
        assertEquals(new HashSet<>(Arrays.asList("a.pdf", "b.pdf")), names);
        assertEquals(View.GONE, window.findViewById(R.id.progress).getVisibility());

        Host.menu(window, "Save size");
        Host.menu(window, "Save position");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Host.app());
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
        // Each preference falls back to -1 when missing, so a key that was never written shows as
        // -1.
        assertEquals(params.width, prefs.getInt("window_w_21", -1));
        assertEquals(params.height, prefs.getInt("window_h_21", -1));
        assertEquals(params.x, prefs.getInt("window_x_21", -1));
        assertEquals(params.y, prefs.getInt("window_y_21", -1));
    }

    @Test
    public void aViewMadeAgainWhileTheScanRunsListsEachFileOnce() throws Exception {
        final List<Runnable> scans = new ArrayList<>();
        // This executor only queues each scan, so none runs until the second view below has been
        // built.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable scan) {
                scans.add(scan);
            }
        });
        Host.openFromDashboard("Pdf Reader");
        FrameLayout again = new FrameLayout(Host.app());
        // Called with a fresh FrameLayout while the window's scan is still queued.
        Host.service(PdfReader.class).a(21, again);
        for (Runnable scan : scans) {
            scan.run();
        }
        ShadowLooper.idleMainLooper();
        // All queued scans have now run, yet the new view's list still holds a.pdf and b.pdf once
        // each.
        assertEquals(2, ((ListView) again.findViewById(R.id.pdf_list)).getAdapter().getCount());
    }

    /**
     * Robolectric has no PDF engine; this plays PdfRenderer for the test: one page of 100x150 points per
     * "/Type /Page " entry of the file, rendered as a white page. open holds the files of the renderers not closed.
     */
    @Implements(PdfRenderer.class)
    public static class Renderer {
        static final List<ParcelFileDescriptor> open = new ArrayList<>();
        @RealObject
        private PdfRenderer real;
        private ParcelFileDescriptor input;
        private int pages;

        @Implementation
        protected void __constructor__(ParcelFileDescriptor input) throws IOException {
            // getStatSize gives the file length, so the buffer is sized for the whole file.
            byte[] data = new byte[(int) input.getStatSize()];
            new FileInputStream(input.getFileDescriptor()).read(data);
            // split with limit -1 keeps trailing empty parts, so the part count is always the
            // number of matches plus one. The trailing space keeps /Type /Pages out of the count:
            // the sample file gives 3 parts, so 2 pages.
            pages = new String(data).split("/Type /Page ", -1).length - 1;
            // The descriptor stays in open until close removes it, which the tests use to count
            // files left open.
            open.add(this.input = input);
        }

        @Implementation
        protected void close() {
            open.remove(input);
        }

        @Implementation
        protected int getPageCount() {
            return pages;
        }

        @Implementation
        protected PdfRenderer.Page openPage(int index) {
            // Builds a real Page object around the shadowed renderer; with Page shadowed too, its
            // constructor does nothing.
            return ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
                    ClassParameter.from(PdfRenderer.class, real), ClassParameter.from(int.class, index));
        }
    }

    @Implements(PdfRenderer.Page.class)
    public static class Page {
        @Implementation
        protected void __constructor__(PdfRenderer renderer, int index) {
        }

        @Implementation
        protected int getWidth() {
            return 100;
        }

        @Implementation
        protected int getHeight() {
            return 150;
        }

        @Implementation
        protected void render(Bitmap bitmap, Rect clip, Matrix transform, int mode) {
            // Fills the bitmap white whatever the clip or transform.
            bitmap.eraseColor(Color.WHITE);
        }

        @Implementation
        protected void close() {
        }
    }

    @Test
    @Config(shadows = {Renderer.class, Page.class})
    public void tapShowsThePagesAndNewFileGoesBackToTheList() throws Exception {
        Host.openFromDashboard("Pdf Reader");
        findWindow();
        ViewPager pager = open("b.pdf");
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(2, pager.getAdapter().getCount());
        Bitmap page = ((BitmapDrawable) ((ImageView) pager.getChildAt(0).findViewById(
                es.voghdev.pdfviewpager.library.R.id.imageView)).getDrawable()).getBitmap();
        // The page is 100 by 150 points, but the bitmap is twice that, 200 by 300.
        assertEquals(200, page.getWidth());
        assertEquals(300, page.getHeight());

        // Goes back to the list and hides the pager without leaving the window.
        Host.menu(window, "Open another file");
        assertEquals(View.GONE, pager.getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    @Test
    @Config(shadows = {Renderer.class, Page.class})
    public void swipingToTheLastPageKeepsOnlyTheNearPages() throws Exception {
        FileOutputStream out = new FileOutputStream(new File(storage, "long.pdf"));
        // Six page entries, so the Renderer shadow counts 6 pages.
        for (int i = 0; i < 6; i++) {
            out.write("<< /Type /Page >>\n".getBytes());
        }
        out.close();
        Host.openFromDashboard("Pdf Reader");
        findWindow();
        ViewPager pager = open("long.pdf");
        // Steps through pages 1 to 5 one at a time, idling after each so the pager drops pages it
        // no longer keeps.
        for (int i = 1; i < 6; i++) {
            pager.setCurrentItem(i);
            ShadowLooper.idleMainLooper();
        }
        // At the last page, only that page and the one before it remain as children.
        assertEquals(2, pager.getChildCount());
    }

    @Test
    @Config(shadows = {Renderer.class, Page.class})
    public void anotherFileOrClosingTheWindowClosesTheFileShown() throws Exception {
        // open is static and shared by all tests, so it is emptied first.
        Renderer.open.clear();
        Host.openFromDashboard("Pdf Reader");
        findWindow();
        open("b.pdf");
        Host.menu(window, "Open another file");
        open("a.pdf");
        // Opening a.pdf after b.pdf leaves only a.pdf's file open.
        assertEquals(1, Renderer.open.size());

        Host.find(window, "\u00d7").performClick();
        Host.run();
        // Closing the window closes the file still shown.
        assertEquals(0, Renderer.open.size());
    }

    @Test
    public void pickerScreenOpensTheReaderWindowOnAPickedPdfAndClosesOnCancel() throws Exception {
        for (int result : new int[]{Activity.RESULT_CANCELED, Activity.RESULT_OK}) {
            Activity screen = Robolectric.buildActivity(PdfReaderActivity.class).setup().get();
            ShadowActivity.IntentForResult ask = shadowOf(screen).getNextStartedActivityForResult();
            // The picker asks for a PDF through ACTION_GET_CONTENT with request code 1005.
            assertEquals(1005, ask.requestCode);
            assertEquals(Intent.ACTION_GET_CONTENT, ask.intent.getAction());
            assertEquals("application/pdf", ask.intent.getType());

            shadowOf(screen).receiveResult(ask.intent, result,
                    new Intent().setData(Uri.fromFile(new File(storage, "a.pdf"))));
            Host.run();
            assertTrue(screen.isFinishing());
            findWindow();
            // Only a picked file opens the reader window, so the list is found only after OK.
            assertEquals(result == Activity.RESULT_OK, list != null);
        }
        // The list here is from the OK round and shows a.pdf and b.pdf.
        assertEquals(2, list.getAdapter().getCount());
    }
}
