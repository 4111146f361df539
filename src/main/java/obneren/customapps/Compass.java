/*
 * Shows a floating compass window whose dial layout turns with the device heading. Creating the
 * window registers for orientation sensor readings at game rate; each reading animates the dial,
 * and closing the window unregisters the listener. Window size and position come from default
 * shared preferences keyed by window id. Orientation changes are debounced, so only the last one
 * within 500 ms leads to the delayed call.
 */
package obneren.customapps;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import batman.android.moveit.StandOutWindow;

import com.batman.obneren.R;

import obneren.util.Logger;
import obneren.util.WindowTagHelper;

public class Compass extends StandOutWindow implements SensorEventListener
{
    private SensorManager sensorManager;
    private View rootView;
    private int windowId ;
    private int screenWidth , screenHeight;
    private String tag = "Compass";
    /**
     * Angle in degrees that the dial was last rotated to; the next animation starts from it.
     */
    private float currentAzimuth = 0;
    private Double windowWidth = 0.0, windowHeight= 0.0;
    private Handler handler=null;
    private batman.android.moveit.a.a_2 windowManager;
    private RelativeLayout compassLayout;
    /**
     * The pending delayed call from j, kept so a newer orientation change can cancel it.
     */
    private Runnable restoreRunnable;

    @Override
    public int a(int id) {
        return super.a(id) |
                batman.android.moveit.a.b_2.f |
                batman.android.moveit.a.b_2.n |
                batman.android.moveit.a.b_2.l |
                batman.android.moveit.a.b_2.a;
    }

    /**
     * Unsaved values fall back to 60% of the screen width and 40% of its height at x 100, y 100,
     * e.g. 648 by 768 pixels on a 1080 by 1920 screen.
     */
    @Override
    public StandOutWindow.b_2 a(final int id, batman.android.moveit.b.b_2 window) {
        DisplayMetrics display = getApplicationContext().getResources().getDisplayMetrics();
        screenWidth = display.widthPixels;
        screenHeight = display.heightPixels;
        windowWidth = screenWidth*.60;
        windowHeight = screenHeight * .40;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        int w = sharedPreferences.getInt("window_w_"+id, windowWidth.intValue());
        int h = sharedPreferences.getInt("window_h_"+id, windowHeight.intValue());
        int x= sharedPreferences.getInt("window_x_"+id, 100);
        int y = sharedPreferences.getInt("window_y_"+id, 100);
        return new b_2(id, w, h,x,y);
    }

    @Override
    public String a() {
        return getString(R.string.compass);
    }

    /**
     * Inflates the compass layout into the root and starts sensor updates; setup errors are logged
     * and not rethrown.
     */
    @Override
    public void a(int id, FrameLayout root) {
        try
        {
            windowId = id;
            LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rootView = inflater.inflate(R.layout.compass,root);
            compassLayout = (RelativeLayout)rootView.findViewById(R.id.compass_layout);
            sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            // TYPE_ORIENTATION gives the azimuth in degrees in values[0], which onSensorChanged
            // reads.
            sensorManager.registerListener(this,sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),SensorManager.SENSOR_DELAY_GAME);
            windowManager = batman.android.moveit.a.a_2.a();
            WindowTagHelper.register(this, tag);
        }
        catch (Exception e)
        {
            Logger.error(tag,"createTouchView Exception: "+e);
        }
    }

    @Override
    public int b() {
        return R.drawable.ic_compass_black_24dp;
    }

    @Override
    public boolean d(int id, batman.android.moveit.b.b_2 window) {
        // The sensor registered when the window was created stops with it.
        sensorManager.unregisterListener(this);
        return super.d(id, window);
    }

    @Override
    public void c(final int id, batman.android.moveit.b.b_2 window, View view, MotionEvent event) {
        Logger.debug(tag,"on resize");
    }

    /**
     * Works as in the calculator window but with the compass icon: params are set at once with 1f,
     * 1f and 0, 0, then 10 ms later with windowManager.f(id) capped at 1 and two values from
     * size35dp.
     */
    @Override
    public void h(final int id) {
        o(id);
        final batman.android.moveit.b.b_2 w = q(id);

        batman.android.moveit.b.b_2.a_2 p = w.a();
        p.a(true, id, R.drawable.ic_compass_black_24dp);
        p.b(1f, 1f).b(0, 0).a();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                batman.android.moveit.b.b_2.a_2 params = w.a();
                float scale = windowManager.f(id);
                if (scale>1) scale= 1;
                params.a(1f, scale);
                params.a((int)getResources().getDimension(R.dimen.size35dp), (int)getResources().getDimension(R.dimen.size35dp)).a();
            }
        }, 10);
    }

    /**
     * Each call runs k(windowId) at once and schedules a(windowId, true) 500 ms later, removing
     * any call still pending, so quick successive changes lead to a single delayed call.
     */
    @Override
    public void j(int orientation) {
        Logger.debug(tag,"orientation :" + orientation);
        // The handler is made on first use, when there is nothing yet to cancel.
        if(handler == null)
            handler=new Handler();
        else
        {
            handler.removeCallbacks(restoreRunnable);
        }
        k(windowId);
        restoreRunnable = new Runnable() {
            @Override
            public void run() {
                a(windowId, true);
            }
        };
        handler.postDelayed(restoreRunnable, 500);
    }

    /**
     * Rounds the azimuth to whole degrees and animates the dial about its centre from its last
     * angle to the negative of the heading, so it turns against the device; e.g. a heading of 90
     * turns it to -90. setFillAfter keeps the end angle once the 210 ms animation finishes.
     */
    @Override
    public void onSensorChanged(SensorEvent event)
    {
        float degree = Math.round(event.values[0]);
        RotateAnimation ra = new RotateAnimation(
                currentAzimuth,
                -degree,
                Animation.RELATIVE_TO_SELF,0.5f,
                Animation.RELATIVE_TO_SELF,0.5f
        );
        ra.setDuration(210);
        ra.setFillAfter(true);
        compassLayout.startAnimation(ra);
        // Stored so the next animation starts where this one ends.
        currentAzimuth = -degree;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
