/*
 * Sets a 1:05 countdown in the timer window, starts it, and drives Robolectric's clock to check
 * the display, the looping beep at zero and a tick that arrives late. The @Before method registers
 * a beep resource length with ShadowMediaPlayer and records the player the window creates, so the
 * tests can ask whether it plays. Time moves only through idleFor and ShadowSystemClock, so each
 * expected display is 65 seconds minus the time passed.
 */
package obneren.customapps;

import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.batman.obneren.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import obneren.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The countdown reads System.currentTimeMillis, which Robolectric's clock drives only in instrumented classes; with no
 * frame delay a redraw does not move the clock on by itself.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "obneren.customapps.TimerApp")
public class TimerAppTest {
    /**
     * A one-element array lets the anonymous listener hand the created player back to the test.
     */
    private final MediaPlayer[] beep = new MediaPlayer[1];

    private View window;

    @Before
    public void open() throws Exception {
        Host.reset();
        // Gives the beep resource a 1000 ms length; ShadowMediaPlayer needs registered media info
        // for a data source before the player can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + Host.app().getPackageName()
                + "/" + R.raw.beep), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                beep[0] = player;
            }
        });
        Host.openFromDashboard("Timer");
        ShadowChoreographer.setFrameDelay(Duration.ZERO);
        window = Host.top();
        EditText input = (EditText) window.findViewById(R.id.et_timer);
        // Digits fill from the right, so typing 1, 0, 5 gives 0:01:05, a 65-second countdown.
        input.append("1");
        input.append("0");
        input.append("5");
        assertEquals("0:01:05", clock(window));
        window.findViewById(R.id.im_start).performClick();
    }

    @Test
    public void countdownReachesZeroAndBeeps() throws Exception {
        // 65 − 15 = 50 seconds left.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals("0:00:50", clock(window));
        // The remaining 50 seconds reach zero, where the beep must play on a loop and the pause
        // button be hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50));
        assertEquals("0:00:00", clock(window));
        assertTrue(beep[0].isPlaying() && beep[0].isLooping());
        assertEquals(View.GONE, window.findViewById(R.id.im_pause).getVisibility());
    }

    @Test
    public void aTickThatComesLateEndsTheMinuteAndTheAlarmStillSoundsOnTime() throws Exception {
        // After 3 s the display shows 1:02; the 10 s jump passes no ticks, and one more second of
        // idling gives 65 − 14 = 51, so the late tick must move the display across the minute to
        // 0:00:51.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // the device sleeps past the end of the first minute: the clock runs on while the next tick waits
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("0:00:51", clock(window));
        // 51 more seconds reach zero, so the alarm sounds at the 65-second mark despite the late
        // tick.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(51));
        assertTrue(beep[0].isPlaying());
    }

    /**
     * Joins the hour, minute and second fields with colons into the form "0:01:05".
     */
    private static String clock(View window) {
        return ((TextView) window.findViewById(R.id.tv_hour)).getText() + ":"
                + ((TextView) window.findViewById(R.id.tv_minute)).getText() + ":"
                + ((TextView) window.findViewById(R.id.tv_sec)).getText();
    }
}
