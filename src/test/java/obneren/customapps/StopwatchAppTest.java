/*
 * Runs the stopwatch window on Robolectric's paused main looper: each click on the time toggles
 * between running and paused, and reset returns it to zero. Simulated time passes only through
 * after, which moves the looper's clock and then reads the display, so the expected strings follow
 * from the milliseconds idled.
 */
package obneren.customapps;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.batman.obneren.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

import obneren.Host;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Time as in TimerAppTest: the stopwatch's class is instrumented, so its clock is Robolectric's. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "obneren.customapps.StopwatchApp")
public class StopwatchAppTest {
    private View window;

    @Test
    public void startStopAndReset() throws Exception {
        Host.reset();
        Host.openFromDashboard("Stop Watch");
        // With a zero frame delay, redraws do not move the clock, so only the idleFor calls in
        // after add time.
        ShadowChoreographer.setFrameDelay(Duration.ZERO);
        window = Host.top();
        View clock = window.findViewById(R.id.time_container);

        // The last two digits are hundredths, so 1500 ms shows 01:50; paused, another 1000 ms
        // leaves it unchanged; resumed for 600 ms gives 1.5 + 0.6 = 2.1 s, shown as 02:10.
        clock.performClick();
        assertEquals("00:00:01:50", after(1500));
        clock.performClick();
        assertEquals("00:00:01:50", after(1000));
        clock.performClick();
        assertEquals("00:00:02:10", after(600));
        // Reset zeroes the time, and the display stays at zero through the next 1000 ms.
        window.findViewById(R.id.reset).performClick();
        assertEquals("00:00:00:00", after(1000));
    }

    /**
     * Runs every main-looper task due within millis and returns the display as the joined texts of
     * tv_minute and tv_millis.
     */
    private String after(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        return ((TextView) window.findViewById(R.id.tv_minute)).getText() + ""
                + ((TextView) window.findViewById(R.id.tv_millis)).getText();
    }
}
