/*
 * Drives the bubble end to end under Robolectric. Each test resets Host, allows overlays and
 * writes settings, then taps controls on the dashboard's Settings tab or touches the bubble's
 * overlay window, letting Host run the service starts and stops that follow every step. Results
 * are read back from AppSettings, from the windows Host finds, from the running services and from
 * the shadow notification manager. The SMS tests build raw PDUs and broadcast them to check which
 * code the OTP window shows.
 */
package obneren.bubble;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.TextView;

import com.batman.obneren.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import obneren.Host;
import obneren.customapps.Calculator;
import obneren.customapps.OtpReader;
import obneren.dashboard.DashboardTabs;
import obneren.model.AppItem;
import obneren.overlay.KeyAwareLayout;
import obneren.util.AppSettings;
import obneren.util.PermissionCheckForCustomApps;
import obneren.util.WindowTagHelper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The bubble, the Settings tab that drives it, the grid it opens and the OTP reader. */
@RunWith(RobolectricTestRunner.class)
public class BubbleTest {
    private Activity dashboard;
    private AppSettings settings;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        // Most tests need the overlay permission; the switch test turns it off to see the bubble
        // refused.
        ShadowSettings.setCanDrawOverlays(true);
        settings = AppSettings.getInstance(Host.app());
    }

    /** Launches the dashboard and opens its Settings tab. */
    private void settingsTab() throws Exception {
        // Index 1 is the Settings tab; Host.run then starts any service that opening it asked for,
        // which is how bubbleOn gets its bubble.
        dashboard = Robolectric.buildActivity(DashboardTabs.class).setup().get();
        ((TabLayout) dashboard.findViewById(R.id.tab_layout)).getTabAt(1).select();
        Host.run();
    }

    private void tap(int id) throws Exception {
        dashboard.findViewById(id).performClick();
        Host.run();
    }

    /** Settings tab with the bubble switched on earlier. */
    private void bubbleOn() throws Exception {
        // Stored before the dashboard opens, so the tab finds the bubble already on and brings it
        // up during settingsTab.
        settings.putString("ASSITIVE_TOUCH_STATUS", "1");
        settingsTab();
    }

    /** The bubble: the one overlay window that is a plain view. */
    private static View bubble() {
        // Compares the exact class, so subclasses such as the grid's KeyAwareLayout are never
        // taken for the bubble.
        for (View v : Host.windows()) if (v.getClass() == View.class) return v;
        return null;
    }

    private static KeyAwareLayout grid() {
        for (View v : Host.windows()) if (v instanceof KeyAwareLayout) return (KeyAwareLayout) v;
        return null;
    }

    /** Holds a finger on the bubble for ms milliseconds. */
    private static void press(long ms) throws Exception {
        View bubble = bubble();
        bubble.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Moving the main looper clock on by ms lets any delayed long-press callback fire while
        // the finger is still down; press(0) is a plain tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        bubble.dispatchTouchEvent(MotionEvent.obtain(0, ms, MotionEvent.ACTION_UP, 10, 10, 0));
        Host.run();
    }

    /** Taps the bubble and returns the grid it opens. */
    static KeyAwareLayout openGrid() throws Exception {
        press(0);
        return grid();
    }

    private static List<String> names(KeyAwareLayout grid) {
        GridView apps = (GridView) grid.findViewById(R.id.custom_apps_grid);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < apps.getCount(); i++) names.add(((AppItem) apps.getItemAtPosition(i)).getName());
        return names;
    }

    private static void tapItem(KeyAwareLayout grid, String name) throws Exception {
        GridView apps = (GridView) grid.findViewById(R.id.custom_apps_grid);
        // Items are found by their shown name, so the test does not depend on the grid's order.
        shadowOf(apps).performItemClick(names(grid).indexOf(name));
        Host.run();
    }

    private static int x(View bubble) {
        return ((WindowManager.LayoutParams) bubble.getLayoutParams()).x;
    }

    private static void drag(View bubble, int dx) {
        bubble.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        bubble.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10 + dx, 10, 0));
        bubble.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10 + dx, 10, 0));
        ShadowLooper.idleMainLooper();
    }

    private int notifications() {
        // Counts every notification the app is showing right now.
        return shadowOf((NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().size();
    }

    @Test
    public void bubbleSwitchTurnsTheBubbleOnAndOff() throws Exception {
        // Overlays are refused at first, so the first tap must leave the status at "0" and show no
        // bubble.
        settings.putString("ASSITIVE_TOUCH_STATUS", "0");
        ShadowSettings.setCanDrawOverlays(false);
        settingsTab();
        tap(R.id.bubble_on);
        assertEquals("0", settings.getString("ASSITIVE_TOUCH_STATUS"));
        assertNull(bubble());

        ShadowSettings.setCanDrawOverlays(true);
        tap(R.id.bubble_on);
        assertEquals("1", settings.getString("ASSITIVE_TOUCH_STATUS"));
        assertEquals("ON", ((TextView) dashboard.findViewById(R.id.tv_switch)).getText().toString());
        assertNotNull(bubble());
        assertNotNull(Host.service(FloatingBubbleNew.class));

        // A third tap turns it off, and Host.run destroys the service once it stops.
        tap(R.id.bubble_on);
        assertEquals("0", settings.getString("ASSITIVE_TOUCH_STATUS"));
        assertNull(bubble());
        assertNull(Host.service(FloatingBubbleNew.class));
    }

    @Test
    public void notificationBoxShowsAndRemovesTheNotification() throws Exception {
        bubbleOn();
        assertEquals(0, notifications());
        // Checking the box posts one notification; switching the bubble off clears it, and
        // switching it on again restores it because the flag is still set.
        tap(R.id.assistantStatus);
        assertTrue(settings.getFlag("SHOW_NOTIFICATION_STATUS"));
        assertEquals(1, notifications());
        // Switched off and on again, the bubble comes back with its notification.
        tap(R.id.bubble_on);
        assertEquals(0, notifications());
        tap(R.id.bubble_on);
        assertEquals(1, notifications());

        tap(R.id.assistantStatus);
        assertFalse(settings.getFlag("SHOW_NOTIFICATION_STATUS"));
        assertEquals(0, notifications());
        assertNotNull(bubble());
    }

    @Test
    public void fixedLocationStopsDragging() throws Exception {
        bubbleOn();
        drag(bubble(), 200);
        assertEquals(200, x(bubble()));
        // After LOCATION_FIXED is set, a second 200 px drag must leave the window at x 200.
        tap(R.id.fixed_container);
        assertTrue(settings.getBoolean("LOCATION_FIXED"));
        drag(bubble(), 200);
        assertEquals(200, x(bubble()));
    }

    @Test
    public void longTapSwitchMovesTheGridToALongPress() throws Exception {
        bubbleOn();
        tap(R.id.longtap_container);
        assertTrue(settings.getBoolean("LONG_TAP"));
        // With LONG_TAP on, a plain tap opens no grid, while a one-second press opens it and takes
        // the bubble off screen.
        assertNull(openGrid());
        press(1000);
        assertNotNull(grid());
        assertNull(bubble());
    }

    @Test
    public void bubbleTapOpensTheVisibleAppsAndAnItemItsWindow() throws Exception {
        bubbleOn();
        // Hides one app through its visibility key; the grid then lists 24 apps without Notes, and
        // OTP Reader stays.
        settings.putVisibility("APP_VISIBILITY_26", false);
        KeyAwareLayout grid = openGrid();
        assertNull(bubble());
        List<String> names = names(grid);
        assertEquals(24, names.size());
        assertFalse(names.contains("Notes"));
        assertTrue(names.contains("OTP Reader"));

        // Opening an item starts that app's service, closes the grid and brings the bubble back.
        tapItem(grid, "Calculator");
        assertNotNull(Host.service(Calculator.class));
        assertNull(grid());
        assertNotNull(bubble());
    }

    @Test
    public void itemWithoutItsPermissionOpensThePermissionScreen() throws Exception {
        bubbleOn();
        // Without the camera permission the item opens PermissionCheckForCustomApps instead of its
        // window, passing app id 4 under "position" and the permissions it lacks.
        tapItem(openGrid(), "Barcode Scanner");
        Intent next = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(PermissionCheckForCustomApps.class.getName(), next.getComponent().getClassName());
        assertEquals(4, next.getIntExtra("position", 0));
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, next.getStringArrayExtra("permissions"));
        // The bubble stays down while the permission screen is up.
        assertNull(grid());
        assertNull(bubble());
    }

    @Test
    public void closingTheGridBringsTheBubbleBack() throws Exception {
        bubbleOn();
        openGrid().findViewById(R.id.cross_close).performClick();
        Host.run();
        assertNull(grid());
        assertNotNull(bubble());

        openGrid().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Host.run();
        assertNull(grid());
        assertNotNull(bubble());

        // A tap on the grid's own blank corner keeps it; one outside its margin closes it.
        KeyAwareLayout grid = openGrid();
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 40, 30, 0));
        Host.run();
        assertNotNull(grid());
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        Host.run();
        assertNull(grid());
        assertNotNull(bubble());
    }

    @Test
    public void bubbleAndGridShowTheSavedLook() throws Exception {
        settings.putString("ASSITIVE_TOUCH_STATUS", "0");
        // The look is written after the tab opens with the bubble off, so the bubble reads it only
        // when the switch turns it on.
        settingsTab();
        settings.putColor("BACK_COLOR_VALUE", Color.BLUE);
        settings.putFloat("BACK_ALPHA_VALUE", 0.6f);
        settings.putInt("SIZE", 30);
        settings.putBubbleColor("BUBBLE_COLOR_VALUE", Color.RED);
        settings.putBubbleAlpha("BUBBLE_ALPHA_VALUE", 0.5f);
        tap(R.id.bubble_on);
        View bubble = bubble();
        // SIZE is kept in dp, and the window width is its pixel value.
        assertEquals(WindowTagHelper.dpToPx(30), bubble.getLayoutParams().width);
        assertEquals(Color.RED, ((GradientDrawable) bubble.getBackground()).getColor().getDefaultColor());
        assertEquals(0.5f, bubble.getAlpha(), 0.001f);

        View grid = openGrid().findViewById(R.id.new_grid_container);
        assertEquals(Color.BLUE, ((ColorDrawable) grid.getBackground()).getColor());
        assertEquals(0.6f, grid.getAlpha(), 0.001f);
    }

    @Test
    public void gridLoadsTheFullScreenAdEveryFifthOpening() throws Exception {
        bubbleOn();
        for (int opening = 1; opening <= 6; opening++) {
            KeyAwareLayout grid = openGrid();
            // Openings 1 to 4 and 6 show the banner, and opening 5 hides it because 5 % 5 == 0;
            // the count goes on across closings.
            assertEquals("opening " + opening, opening % 5 == 0 ? View.GONE : View.VISIBLE,
                    grid.findViewById(R.id.banner_ad_main).getVisibility());
            // Each grid is closed before the next opening, so every pass starts with only the
            // bubble shown.
            grid.findViewById(R.id.cross_close).performClick();
            Host.run();
        }
    }

    /** An SMS-DELIVER PDU in the GSM 7-bit alphabet (letters, digits and spaces only). */
    private static byte[] pdu(String from, String body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0);
        out.write(4);
        // The address length is the digit count, not the number of bytes written.
        out.write(from.length());
        out.write(0x81);
        for (int i = 0; i < from.length(); i += 2) {
            // Digits go two to a byte with the second digit in the high nibble, and an odd count
            // fills the last high nibble with 0xF: "5551234" becomes 0x55, 0x15, 0x32, 0xF4.
            int high = i + 1 < from.length() ? from.charAt(i + 1) - '0' : 0xF;
            out.write(high << 4 | from.charAt(i) - '0');
        }
        out.write(new byte[]{0, 0, 0x42, 0x10, 0x10, 0, 0, 0, 0}, 0, 9);
        // The body length counts characters, not bytes.
        out.write(body.length());
        // Seven bits per character, rounded up to whole bytes: 18 characters need (126 + 7) / 8 =
        // 16 bytes.
        byte[] data = new byte[(body.length() * 7 + 7) / 8];
        for (int i = 0; i < body.length(); i++) {
            // Character i starts at bit 7i of the packed data; its low bits go into byte bit / 8,
            // shifted up by bit % 8, and the compound |= keeps only the low eight bits.
            int bit = i * 7, c = body.charAt(i);
            data[bit / 8] |= c << bit % 8;
            // From bit % 8 of 2 upward the seven bits no longer fit, so the rest spill into the
            // next byte: for i = 1 the bit is 7, one bit lands at the top of byte 0 and the other
            // six fill byte 1 through c >> 1.
            if (bit % 8 > 1) data[bit / 8 + 1] |= c >> 8 - bit % 8;
        }
        out.write(data, 0, data.length);
        return out.toByteArray();
    }

    /** Delivers an SMS whose parts are bodies, and returns the code the OTP window shows. */
    private static String otpAfterSms(String... bodies) {
        Object[] pdus = new Object[bodies.length];
        // Every part comes from the same sender, so the OTP window has to treat them as one
        // message.
        for (int i = 0; i < bodies.length; i++) pdus[i] = pdu("5551234", bodies[i]);
        // "pdus" and "format" are the extras of the platform's SMS broadcast, and "3gpp" matches
        // the PDU layout built above.
        Host.app().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", pdus).putExtra("format", "3gpp"));
        ShadowLooper.idleMainLooper();
        View window = null;
        // Keeps the last window that holds an OTP view; if there is none, window stays null and
        // the next line throws.
        for (View v : Host.windows()) if (v.findViewById(R.id.tv_otp) != null) window = v;
        assertEquals("5551234", ((TextView) window.findViewById(R.id.tv_msg_from)).getText().toString());
        return ((TextView) window.findViewById(R.id.tv_otp)).getText().toString();
    }

    @Test
    public void otpReaderFromTheGridShowsTheCodeOfAnSms() throws Exception {
        // The SMS permission is granted up front, so the reader opens without the permission
        // screen.
        shadowOf(Host.app()).grantPermissions(Manifest.permission.READ_SMS);
        bubbleOn();
        tapItem(openGrid(), "OTP Reader");
        assertNotNull(Host.service(OtpReader.class));
        assertEquals("482913", otpAfterSms("Your OTP is 482913"));
    }

    @Test
    public void otpReaderFromTheDashboardPicksTheAllDigitCode() throws Exception {
        shadowOf(Host.app()).grantPermissions(Manifest.permission.READ_SMS);
        Host.openFromDashboard("OTP Reader");
        // The body holds both AB12CD and 4829, and the expected code is the one made only of
        // digits.
        assertEquals("4829", otpAfterSms("Ref AB12CD verification code 4829"));
    }

    @Test
    public void otpReaderFindsTheCodeOfASmsThatCameInTwoParts() throws Exception {
        shadowOf(Host.app()).grantPermissions(Manifest.permission.READ_SMS);
        Host.openFromDashboard("OTP Reader");
        // The code is split across the two parts, so it can only be found once the parts are
        // joined in order.
        assertEquals("482913", otpAfterSms("Your OTP is 48", "2913 do not share it"));
    }
}
