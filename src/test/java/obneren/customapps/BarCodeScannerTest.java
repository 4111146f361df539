/*
 * Robolectric tests for the Barcode Scanner window, driven through Host. Each test resets the
 * host, grants the camera permission and opens the window from the dashboard. `scan` fakes a
 * decoded frame: it reads the result handler the scanner view stores, passes it a code, then lets
 * Host.run finish the posted work. The tests check the shown result, the save toast and the
 * newest-first list. They also check that saved codes survive closing and reopening the window,
 * and a raised DatabaseVersion.version.
 */
package obneren.customapps;

import android.Manifest;
import android.view.View;

import com.batman.obneren.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;

import me.dm7.barcodescanner.zxing.ZXingScannerView;
import obneren.Host;
import obneren.database.DatabaseVersion;

import static obneren.customapps.DataScreens.idle;
import static obneren.customapps.DataScreens.rows;
import static obneren.customapps.DataScreens.tap;
import static obneren.customapps.DataScreens.text;
import static obneren.customapps.DataScreens.view;
import static obneren.customapps.DataScreens.window;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BarCodeScannerTest {

    @Before
    public void open() throws Exception {
        Host.reset();
        // The grant is made before the window opens, so it is already in place when the window
        // starts.
        shadowOf(Host.app()).grantPermissions(Manifest.permission.CAMERA);
        Host.openFromDashboard("Barcode Scanner");
    }

    /** Hands a decoded code to the result handler the scanner view holds, as the view does after a preview frame. */
    private void scan(String code) throws Exception {
        // mResultHandler is a private field of ZXingScannerView, so it is read by reflection. If
        // the field is not found, getDeclaredField throws NoSuchFieldException and the test fails.
        Field handler = ZXingScannerView.class.getDeclaredField("mResultHandler");
        handler.setAccessible(true);
        ((ZXingScannerView.ResultHandler) handler.get(view(R.id.mScannerView)))
                .handleResult(new Result(code, null, null, BarcodeFormat.EAN_13));
        // Without this run, work the handler posted could still be pending when the caller reads
        // bar_result.
        Host.run();
    }

    @Test
    public void scannedCodesAreShownSavedAndListedNewestFirst() throws Exception {
        scan("4006381333931");
        assertEquals("4006381333931", text(R.id.bar_result));
        tap(R.id.save);
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        // Time moves on between the two saves, and the list below expects the later code first.
        idle(1);
        scan("9780201379624");
        tap(R.id.save);
        tap(R.id.list);
        // Each row's bar_code_result text is followed by a newline, so two rows give the newer
        // code first, then the older.
        assertEquals("9780201379624\n4006381333931\n", rows(R.id.bar_code_list_view, R.id.bar_code_result));

        // closed with its title bar's close button and opened again, the window lists them in the same order
        int open = Host.windows().size();
        ArrayList<View> close = new ArrayList<>();
        // The close button is found by its text, the multiplication sign, within the scanner
        // window's view tree; get(0) clicks the first match.
        window(R.id.mScannerView).findViewsWithText(close, "\u00d7", View.FIND_VIEWS_WITH_TEXT);
        close.get(0).performClick();
        Host.run();
        assertEquals(open - 1, Host.windows().size());
        Host.openFromDashboard("Barcode Scanner");
        tap(R.id.list);
        assertEquals("9780201379624\n4006381333931\n", rows(R.id.bar_code_list_view, R.id.bar_code_result));
    }

    @Test
    public void aCodeIsSavedAfterTheDatabaseVersionIsRaised() throws Exception {
        // the scanner window opened the database at version 1
        DatabaseVersion.version = 2;
        // The finally block puts the static field back to 1 even when an assertion fails, so later
        // tests in the same run start from version 1.
        try {
            scan("4006381333931");
            tap(R.id.save);
            tap(R.id.list);
            assertEquals("4006381333931\n", rows(R.id.bar_code_list_view, R.id.bar_code_result));
        } finally {
            DatabaseVersion.version = 1;
        }
    }
}
