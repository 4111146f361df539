/*
 * Tests the look-and-feel screens under Robolectric. Each test opens the dashboard, clicks a
 * Settings row, starts the activity that click asked for, and then taps colour pickers and seek
 * bars. It checks both the live preview and what AppSettings holds after save, back or pause.
 * setUp calls Host.reset() before it takes AppSettings from Host.app(). The NoWallpaper shadow is
 * installed for every test in the class.
 */
package obneren.dashboard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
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
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;

import obneren.Host;
import obneren.bubble.FloatingBubbleNew;
import obneren.util.AppSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** ChangeLayout (grid look) and ChangeBubble (bubble look), opened from the Settings tab's rows. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LookAndFeelTest.NoWallpaper.class)
public class LookAndFeelTest {
    /**
     * Robolectric's own WallpaperManager shadow names a class of API 36 that SDK 35 lacks, so it cannot load;
     * this one plays a device whose wallpaper can't be read (the screens then keep their plain background).
     */
    @Implements(WallpaperManager.class)
    public static class NoWallpaper {
        /**
         * Each call returns a new WallpaperManager made by Robolectric, so its getDrawable runs
         * through this shadow rather than the stock one.
         */
        @Implementation
        protected static WallpaperManager getInstance(Context context) {
            return Shadow.newInstanceOf(WallpaperManager.class);
        }

        @Implementation
        protected Drawable getDrawable() {
            return null;
        }
    }

    /**
     * Read after a screen saves or is discarded; it is taken in setUp after Host.reset(), so it
     * comes from the app Host gives for the current test.
     */
    private AppSettings settings;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        settings = AppSettings.getInstance(Host.app());
    }

    /**
     * Under Robolectric the row's click only records the intent for result and launches nothing.
     * So the screen is built here from the intent's component class name, with the intent itself
     * so its extras arrive. setup() runs it through create, start and resume, and the idle lets
     * work it posted finish before the test touches its views.
     */
    private Activity openFromSettings(int row) throws Exception {
        Activity dashboard = DashboardTest.dashboard();
        dashboard.findViewById(row).performClick();
        Intent intent = shadowOf(dashboard).getNextStartedActivityForResult().intent;
        Activity screen = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        ShadowLooper.idleMainLooper();
        return screen;
    }

    /** A finger down and up at a third of the view's width. */
    private static void tap(View view) {
        // Both events land on the same point, so the view sees a tap and not a drag. On a seek bar
        // this sets progress to about a third of its range; for example, if the track spans the
        // whole width on a 0 to 100 bar, the progress comes out near 33.
        float x = view.getWidth() / 3f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * The picker view is the container's first child; the tap lands a third of the way along it.
     */
    private static void pickColour(Activity screen, int container) {
        tap(((ViewGroup) screen.findViewById(container)).getChildAt(0));
    }

    /**
     * Throws ClassCastException if the view's background is not a plain ColorDrawable.
     */
    private static int colour(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void changeLayoutPreviewsColourAndAlphaAndSaveStoresBoth() throws Exception {
        Activity screen = openFromSettings(R.id.window_setting_container);
        View grid = screen.findViewById(R.id.launcher_grid1);
        // Taken before any tap, so the assertNotEquals below proves that the pick changed the
        // preview.
        int before = colour(grid);
        SeekBar alpha = (SeekBar) screen.findViewById(R.id.alpha_seekBar);

        pickColour(screen, R.id.custom_seekBar_color);
        tap(alpha);
        int picked = colour(grid);
        assertNotEquals(before, picked);
        assertTrue(alpha.getProgress() > 0 && alpha.getProgress() < 100);
        // The grid's alpha is the bar's progress over 100; for example, progress 33 gives 0.33.
        assertEquals(alpha.getProgress() / 100f, grid.getAlpha(), 0.001f);

        // Save is a menu item; after it, both values must be stored and the screen must be
        // finishing.
        shadowOf(screen).clickMenuItem(R.id.save);
        assertEquals(picked, settings.getInt("BACK_COLOR_VALUE"));
        assertEquals(alpha.getProgress() / 100f, settings.getFloat("BACK_ALPHA_VALUE"), 0.001f);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void homeOnChangeLayoutLeavesASwitchedOffBubbleOff() throws Exception {
        // The key's spelling is what AppSettings is read with; this test stores "0" and then
        // expects no FloatingBubbleNew service after the pause.
        settings.putString("ASSITIVE_TOUCH_STATUS", "0");
        Activity screen = openFromSettings(R.id.window_setting_container);
        // A pause alone stands in for pressing home. Host.run() then runs the work Host holds, so
        // any bubble the pause would start would exist by the assert.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(screen);
        Host.run();
        assertTrue(screen.isFinishing());
        assertNull(Host.service(FloatingBubbleNew.class));
    }

    /** Presses back on the screen and answers the discard dialog with the given button. */
    private static void backAndAnswer(Activity screen, int button) {
        // The first idle lets the discard dialog show so that getLatestDialog finds it. The second
        // lets the button's handling, such as finishing, run before the caller asserts.
        screen.onBackPressed();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void backWithChangesAsksWhetherToDiscard() throws Exception {
        Activity screen = openFromSettings(R.id.window_color_container);
        // The tap moves the alpha bar away from its start, so back has a change to ask about.
        tap(screen.findViewById(R.id.alpha_seekBar));

        backAndAnswer(screen, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(screen.isFinishing());
        backAndAnswer(screen, DialogInterface.BUTTON_POSITIVE);
        assertTrue(screen.isFinishing());
        // The tapped alpha was never saved, so the stored value must stay exactly 1f (tolerance
        // 0).
        assertEquals(1f, settings.getFloat("BACK_ALPHA_VALUE"), 0f);

        screen = openFromSettings(R.id.bubble_color_container);
        tap(screen.findViewById(R.id.seekBar_size_bubble));
        backAndAnswer(screen, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(screen.isFinishing());
        backAndAnswer(screen, DialogInterface.BUTTON_POSITIVE);
        assertTrue(screen.isFinishing());
        // The size tap is discarded too, so SIZE must still read 48.
        assertEquals(48, settings.getInt("SIZE"));
    }

    @Test
    public void changeBubblePreviewsColourAlphaAndSizeAndSaveStoresThem() throws Exception {
        Activity screen = openFromSettings(R.id.change_layout_container);
        ViewGroup container = (ViewGroup) screen.findViewById(R.id.bubble_container);
        // The preview bubble is taken as the container's last child.
        ImageView bubble = (ImageView) container.getChildAt(container.getChildCount() - 1);
        SeekBar alpha = (SeekBar) screen.findViewById(R.id.alpha_seekBar_bubble);
        SeekBar size = (SeekBar) screen.findViewById(R.id.seekBar_size_bubble);
        // Read before the pick, so the assertNotEquals after save proves that a new colour was
        // stored.
        int black = settings.getBubbleColor("BUBBLE_COLOR_VALUE");

        pickColour(screen, R.id.custom_seekBar_color_bubble);
        tap(alpha);
        tap(size);
        // The size is 25dp plus the bar's progress, in dp. For example, progress 10 at density 1.5
        // gives 35dp, and Math.round(52.5f) gives 53 px, which must match both the bubble's width
        // and the "53px" label.
        int dp = 25 + size.getProgress();
        int px = Math.round(dp * screen.getResources().getDisplayMetrics().density);
        assertTrue(dp > 25 && dp < 48);
        assertEquals(px, bubble.getLayoutParams().width);
        assertEquals(px + "px", ((TextView) screen.findViewById(R.id.size_display)).getText().toString());
        // Alpha here is (20 + progress) / 255; for example, progress 80 gives 100/255, about
        // 0.392, on the preview and in settings after save.
        float shownAlpha = (20 + alpha.getProgress()) / 255f;
        assertEquals(shownAlpha, bubble.getAlpha(), 0.001f);

        shadowOf(screen).clickMenuItem(R.id.save);
        int picked = settings.getBubbleColor("BUBBLE_COLOR_VALUE");
        assertNotEquals(black, picked);
        // After save the preview carries the stored colour as an SRC_ATOP filter.
        assertEquals(new PorterDuffColorFilter(picked, PorterDuff.Mode.SRC_ATOP), bubble.getColorFilter());
        assertEquals(shownAlpha, settings.getBubbleAlpha("BUBBLE_ALPHA_VALUE"), 0.001f);
        // SIZE and BUBBLE_RADIUS_VALUE both store the dp value, not the pixel width.
        assertEquals(dp, settings.getInt("SIZE"));
        assertEquals(dp, settings.getInt("BUBBLE_RADIUS_VALUE"));
        assertTrue(screen.isFinishing());
    }
}
