/*
 * Tests the Compass window against a Robolectric orientation sensor. The sensor is added before
 * the window opens, so a sensor of that type is available when the window starts. One test sends a
 * heading and reads where the dial's animation leaves it. The other closes the window and checks
 * that the Compass service no longer listens to the sensor manager.
 */
package obneren.customapps;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.batman.obneren.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import obneren.Host;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CompassTest {

    private SensorManager sensors;
    private Sensor orientation;

    @Before
    public void open() throws Exception {
        Host.reset();
        sensors = (SensorManager) Host.app().getSystemService(Context.SENSOR_SERVICE);
        orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        shadowOf(sensors).addSensor(orientation);
        Host.openFromDashboard("Compass");
    }

    @Test
    public void dialTurnsAgainstTheHeading() throws Exception {
        View dial = Host.top().findViewById(R.id.compass_layout);

        // A heading of about 90 degrees, which is east.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(orientation)
                .setValues(new float[]{90.2f, 0, 0}).setTimestamp(1).build());
        // Where the animation leaves the dial: east (90 degrees) turns it a quarter turn back, north to the left.
        Animation turn = dial.getAnimation();
        // The animation starts at time 0 and is read at 1000 ms, so the check relies on the turn
        // ending within one second.
        turn.setStartTime(0);
        Transformation end = new Transformation();
        turn.getTransformation(1000, end);
        // A point straight up from the origin stands for north. A quarter turn back, -90 degrees,
        // maps (0, -100) to (-100, 0), which is to the left.
        float[] north = {0, -100};
        end.getMatrix().mapPoints(north);
        assertArrayEquals(new float[]{-100, 0}, north, 0.01f);
    }

    @Test
    public void closingTheWindowStopsTheSensor() throws Exception {
        // The running service is fetched before the close so it can still be checked afterwards.
        Compass compass = Host.service(Compass.class);
        Host.find(Host.top(), "\u00d7").performClick();
        Host.run();
        // hasListener returning false means the close unregistered the service from the sensor
        // manager.
        assertFalse(shadowOf(sensors).hasListener(compass));
    }
}
