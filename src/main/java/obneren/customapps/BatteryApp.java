/*
 * Runs a floating window that shows the battery charge on a circular progress bar, with a checkbox
 * that decides whether the service runs in the foreground with a notification. The sizing override
 * computes the window's size and position from display metrics, overridden by values saved per
 * window id. The content override inflates the layout, registers a receiver for battery broadcasts
 * and restores the checkbox from AppSettings. It then builds a notification with
 * createNotification and starts the foreground only when the checkbox setting is true. The
 * receiver reads layoutView and the orientation handler reads windowId, so both fields depend on
 * the content override having run first.
 */
package obneren.customapps;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import batman.android.moveit.StandOutWindow;

import com.batman.obneren.R;

import obneren.circular_progress.CircularProgressBar;
import obneren.overlay.CustomAppsOverlay;
import obneren.util.AppSettings;
import obneren.util.Logger;
import obneren.util.WindowTagHelper;

public class BatteryApp extends StandOutWindow {

    private String tag = "BatteryApp";
    /**
     * Added to getClass().hashCode() to form the notification id, so the id is the class hash
     * minus one.
     */
    int notificationIdOffset = -1;
    private int batteryLevel;
    private int screenWidth;
    private int screenHeight;
    /**
     * Only defaults; they are recomputed from the screen each time the sizing override runs.
     */
    private Double windowWidth = 0.0;
    private Double windowHeight = 0.0;
    /**
     * Set when the content is built and reused by the orientation handler, which has no id of its
     * own.
     */
    private int windowId;
    private batman.android.moveit.a.a_2 windowManager;
    private View layoutView;
    private CheckBox batteryCheckBox;
    private NotificationManager notificationManager;
    private AppSettings settings;
    private boolean foregroundStarted;
    /**
     * Kept in a field so that a later orientation change can cancel a runnable that is still
     * pending.
     */
    private Runnable orientationRunnable;
    private Handler orientationHandler = null;

    @Override
    public int a (int id) {
        // Keeps every flag the superclass returns and adds four more by bitwise OR.
        return super.a(id)
                | batman.android.moveit.a.b_2.f
                | batman.android.moveit.a.b_2.n
                | batman.android.moveit.a.b_2.l
                | batman.android.moveit.a.b_2.a;
    }

    public Intent createWindowIntent(Context applicationContext) {
        return new Intent(applicationContext, CustomAppsOverlay.class);
    }

    @Override
    public StandOutWindow.b_2 a(int id, batman.android.moveit.b.b_2 window) {

        DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        // On a 1080 x 1920 display this gives 648.0 x 768.0, truncated by intValue to 648 x 768
        // when no size is saved.
        windowWidth = 0.6 * screenWidth;
        windowHeight = 0.4 * screenHeight;

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // Saved sizes and positions are keyed by window id, so each id restores its own geometry;
        // a missing key falls back to the computed default.
        int newWidth = pref.getInt("window_w_" + id, windowWidth.intValue());
        int newHeight = pref.getInt("window_h_" + id, windowHeight.intValue());

        int newX = pref.getInt("window_x_" + id, 0);
        // With nothing saved, the window starts at x 0, y 60.
        int newY = pref.getInt("window_y_" + id, 60);

        return new StandOutWindow.b_2(id, newWidth, newHeight, newX, newY);

    }

    @Override
    public String a() {
        return getString(R.string.battery_percentage);
    }

    @Override
    public void a(int i, FrameLayout frameLayout) {

        try {
            windowId = i;
            // With a non-null root, inflate attaches the layout to frameLayout and returns that
            // root, so findViewById searches the whole window content.
            layoutView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.battery_app, frameLayout);

            // ACTION_BATTERY_CHANGED is sticky, so the receiver can fire with the current level
            // right after registration; layoutView is assigned first for that reason.
            registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

            batteryCheckBox = (CheckBox) layoutView.findViewById(R.id.ch_battery);
            windowManager = batman.android.moveit.a.a_2.a();
            settings = AppSettings.getInstance(this);

            // Restore the saved checked state of the checkbox
            batteryCheckBox.setChecked(settings.getBoolean("SHOW_BATTERY_NOTIFICATION_STATUS"));

            batteryCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Only stores the state; in this class the setting is read when the window
                    // content is built, so a change takes effect the next time it is built.
                    settings.putBoolean("SHOW_BATTERY_NOTIFICATION_STATUS",batteryCheckBox.isChecked());
                    Logger.debug(tag,"checked :" +settings.getBoolean("SHOW_BATTERY_NOTIFICATION_STATUS"));

                }
            });


            // Reset on every build, so the flag never carries over from an earlier window.
            foregroundStarted = false;
            Notification notification = createNotification();
            if (notification != null) {
                notification.flags |= Notification.FLAG_NO_CLEAR;
                if (!foregroundStarted) {
                    // With the setting off, the notification is built but never posted and the
                    // service is not moved to the foreground.
                    if(settings.getBoolean("SHOW_BATTERY_NOTIFICATION_STATUS"))
                    {
                    startForeground(getClass().hashCode() +notificationIdOffset, notification);
                    foregroundStarted = true;
                    }

                } else {
                    notificationManager.notify(getClass().hashCode() + notificationIdOffset, notification);
                }
            } else if (!foregroundStarted) {
                throw new RuntimeException("Your StandOutWindow service must"
                        + "provide a persistent notification."
                        + "The notification prevents Android"
                        + "from killing your service in low"
                        + "memory situations.");
            }



        }
        catch (Exception e)
        {
            Logger.debug(tag,"Battery app Exception" +e);
        }

        WindowTagHelper.register(this,tag);

    }


    @Override
    public int b() {
        return R.drawable.ic_battery_unknown_black_24dp;
    }

    @Override
    public boolean d(int id, batman.android.moveit.b.b_2 window) {
        // Pairs with the registration in the content override.
        unregisterReceiver(batteryReceiver);
        return super.d(id, window);
    }

    public Notification createNotification() {
        long when = System.currentTimeMillis();

        Context appContext = getApplicationContext();
        String appName = getString(R.string.battery_percentage);
        CharSequence contentText = "title";

        // With a content text of "title", the ticker reads "<app name>: title".
        String contentBigText = String.format("%s: %s", appName, contentText);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

        Intent notificationIntent = getWindowIntent();

        PendingIntent contentIntent = null;

        if (notificationIntent != null)
            contentIntent = PendingIntent.getService(this, 0,
                    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // A priority of -2 is the minimum priority, which keeps the entry low in the shade on
            // API 16 and above.
            builder = builder
                    .setContentIntent(contentIntent).setPriority(-2);
        } else {
            builder = builder.setContentIntent(contentIntent);
        }

        Notification notification = builder.setSmallIcon(R.drawable.ic_battery_unknown_black_24dp)
                .setTicker(contentBigText).setOngoing(false).setAutoCancel(true).setContentTitle(appName)
                .setContentText(contentText).build();

        return notification;


    }
    public Intent getWindowIntent() {
        return createWindowIntent(this);
    }

    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            // Uses the raw "level" extra directly as the percentage, or 0 when the extra is
            // absent.
            batteryLevel = intent.getIntExtra("level", 0);

            final CircularProgressBar mCircularProgressBar=(CircularProgressBar)layoutView. findViewById(R.id.circularprogressbar1);

            // Each broadcast restarts the animation from 0, and the title follows every value it
            // reports, so a level of 57 counts up toward "57%".
            mCircularProgressBar.animateProgressTo(0, batteryLevel, new CircularProgressBar.ProgressAnimationListener() {
                @Override
                public void onAnimationProgress(int i) {
                    mCircularProgressBar.setTitle(i + "%");
                }

                @Override
                public void onAnimationStart() {

                }

                @Override
                public void onAnimationFinish() {
                }
            });
        }
    };


    @Override
    public void h(int window_id) {
        o(window_id);
        // The window is edited in two passes: right away it gets the icon, a scale of 1.0 and
        // position 0,0, and 10 ms later it gets a second edit.
        final batman.android.moveit.b.b_2 window = q(window_id);
        
        final batman.android.moveit.b.b_2.a_2 windowEditor = window.a();
        windowEditor.a(true, window_id, R.drawable.ic_battery_unknown_black_24dp);
        windowEditor.b(1.0F, 1.0F).b(0, 0).a();
        
        final int id = window_id;
        Handler _handler = new Handler();
        _handler.postDelayed(new Runnable() {
            
            @Override
            public void run() {
                batman.android.moveit.b.b_2.a_2 windowEditor = window.a();
                float scale = windowManager.f(id);
                // Clamps the value from windowManager.f to at most 1; for example, 1.4 becomes 1
                // and 0.7 stays 0.7.
                windowEditor.a(1, scale > 1 ? 1 : scale);
                // Both dimensions come from the 35dp resource, converted to pixels and truncated
                // to int.
                windowEditor.a((int) getResources().getDimension(R.dimen.size35dp),
                        (int) getResources().getDimension(R.dimen.size35dp)).a();
            }
        }, 10);
    }


    @Override
    public void j(int newOrientation) {
        Logger.debug(tag,"orientation :" +newOrientation);
        // Debounces orientation changes: the handler is created once, and each later change
        // cancels the pending runnable. Two changes 200 ms apart therefore lead to a single
        // a(windowId, true) call, 500 ms after the second.
        if(orientationHandler == null) {
            orientationHandler = new Handler();
        }
        else
        {
            orientationHandler.removeCallbacks(orientationRunnable);
        }

        // Runs at once on every change, unlike the delayed call below.
        k(windowId);

        orientationRunnable = new Runnable() {
            @Override
            public void run() {
                a(windowId,true);
            }
        };

        orientationHandler.postDelayed(orientationRunnable , 500);
    }

}
