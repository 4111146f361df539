/*
 * Checks that a battery broadcast reaches the Battery Percentage window's round bar. The test
 * sends ACTION_BATTERY_CHANGED with level 57 and lets the main looper run for two seconds. It then
 * draws the bar on a Robolectric canvas and reads the last text and arc recorded.
 */
package obneren.customapps;

import android.content.Intent;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.batman.obneren.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;

import java.time.Duration;

import obneren.Host;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BatteryAppTest {

    @Before
    public void setUp() throws Exception {
        Host.reset();
    }

    @Test
    public void showsTheBatteryLevelOnTheRoundBar() throws Exception {
        Host.openFromDashboard("Battery Percentage");
        View bar = Host.top().findViewById(R.id.circularprogressbar1);

        Host.app().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 57));
        // The two seconds of looper time let the broadcast be delivered and any delayed redraw
        // settle before the bar is drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        Canvas canvas = new Canvas();
        bar.draw(canvas);
        ShadowCanvas screen = shadowOf(canvas);
        // The last recorded text and arc come from this draw. Level 57 expects "57%" and a sweep
        // of 360 × 0.57 = 205.2 degrees, within 0.01.
        assertEquals("57%", screen.getDrawnTextEvent(screen.getTextHistoryCount() - 1).text);
        assertEquals(360 * 0.57f, screen.getDrawnArc(screen.getArcPaintHistoryCount() - 1).sweepAngle, 0.01f);
    }
}
