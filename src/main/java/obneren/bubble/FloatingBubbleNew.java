/*
 * Keeps one floating overlay button on screen for as long as its service lives, and switches it
 * between shown and hidden. onCreate builds the window params and the bubble view with tap,
 * long-press and drag handling, applies the saved settings and adds the view. openGrid removes the
 * view and hands control to CustomAppsOverlay, whose close callback adds it back. Every static
 * method goes through the static instance, so each one does nothing, or starts the service, when
 * no instance exists.
 */
package obneren.bubble;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.batman.obneren.R;

import obneren.overlay.CustomAppsOverlay;
import obneren.util.AppSettings;
import obneren.util.Logger;
import obneren.util.WindowTagHelper;

/**
 * Service that owns the floating bubble: a round overlay view in the size (SIZE, dp), colour and
 * alpha saved by ChangeBubble. A tap, or a long press while LONG_TAP is on, hides it and opens the
 * apps grid; the grid brings it back when it closes. The static members act on the running
 * service; showBubble starts it when none runs.
 */
public class FloatingBubbleNew extends Service {
    private static String tag = "FloatingBubble";
    private static final int NOTIFICATION_ID = 1;
    /**
     * Set in onCreate and cleared in onDestroy; the static methods act only while it is non-null.
     */
    private static FloatingBubbleNew instance;

    private WindowManager windowManager;
    private WindowManager.LayoutParams params;
    private View bubble;
    /**
     * True while the view is attached to the window manager. attach and detach check it, so the
     * view is never added or removed twice.
     */
    private boolean shown;
    /**
     * Copied from LOCATION_FIXED in applySettings and read by the drag handler.
     */
    private boolean fixed;
    private AppSettings settings;

    // Handed to the grid, which calls it when it closes.
    private final BubbleController controller = new BubbleController() {
        @Override
        public void onIconsClosed() {
            FloatingBubbleNew.onIconsClosed();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        settings = AppSettings.getInstance(this);
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // Width and height start at 0 and are set in applySettings before attach adds the view.
        // The overlay type is TYPE_APPLICATION_OVERLAY from Android O and TYPE_PHONE before it.
        // FLAG_NOT_FOCUSABLE leaves key input to the window underneath.
        params = new WindowManager.LayoutParams(0, 0, Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // x and y are offsets from the left edge and the vertical centre, so a new bubble sits
        // mid-left and dragging changes these offsets.
        params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;

        bubble = new View(this);
        bubble.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!settings.getBoolean("LONG_TAP", false)) openGrid();
            }
        });
        bubble.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Unhandled, a long press ends as a normal tap when the finger lifts.
                boolean longTap = settings.getBoolean("LONG_TAP", false);
                if (longTap) openGrid();
                return longTap;
            }
        });
        bubble.setOnTouchListener(new View.OnTouchListener() {
            // The window position and the raw finger position at ACTION_DOWN; each move places the
            // window at the start position plus the finger's travel.
            private int startX, startY;
            private float downX, downY;
            private boolean dragging;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    startX = params.x;
                    startY = params.y;
                    downX = event.getRawX();
                    downY = event.getRawY();
                    dragging = false;
                } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                    // Example: down at (100, 400) and a move to (130, 410) give dx 30 and dy 10.
                    // Their sum of 40 is compared with the system touch slop, and once past it the
                    // window moves to startX + 30, startY + 10.
                    int dx = Math.round(event.getRawX() - downX), dy = Math.round(event.getRawY() - downY);
                    // With LOCATION_FIXED on, the bubble never moves and every touch stays a tap.
                    if (!fixed && !dragging && Math.abs(dx) + Math.abs(dy) > ViewConfiguration.get(v.getContext()).getScaledTouchSlop()) {
                        dragging = true;
                        // Stops the pending long press, so a drag cannot also open the grid.
                        v.cancelLongPress();
                    }
                    if (dragging) {
                        params.x = startX + dx;
                        params.y = startY + dy;
                        windowManager.updateViewLayout(v, params);
                    }
                }
                // A drag consumes the rest of its gesture, so lifting the finger is no tap.
                return dragging;
            }
        });
        // applySettings runs before attach so that the view is added at its saved size rather than
        // 0 by 0.
        applySettings();
        attach();
        // startForeground goes through instance, which is already set above.
        if (settings.getFlag("SHOW_NOTIFICATION_STATUS")) showNotification(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Removes the view so that no overlay window outlives the service.
        detach();
        instance = null;
        super.onDestroy();
    }

    // Reads the saved look and LOCATION_FIXED into the bubble.
    private void applySettings() {
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(settings.getBubbleColor("BUBBLE_COLOR_VALUE"));
        bubble.setBackground(circle);
        bubble.setAlpha(settings.getBubbleAlpha("BUBBLE_ALPHA_VALUE"));
        // Example: a saved SIZE of 48 is converted from dp to px and used for both sides, keeping
        // the view square so the oval draws as a circle.
        params.width = params.height = WindowTagHelper.dpToPx(settings.getInt("SIZE"));
        fixed = settings.getBoolean("LOCATION_FIXED", false);
        // Only an attached view can be updated; a hidden one takes the new params on its next
        // attach.
        if (shown) windowManager.updateViewLayout(bubble, params);
    }

    private void attach() {
        // Set even when addView fails below.
        AppSettings.bubbleEnabled = true;
        try {
            // Any exception is only logged. shown then stays false, so the next attach tries
            // again.
            if (!shown) windowManager.addView(bubble, params);
            shown = true;
        } catch (Exception e) {
            Logger.error(tag, "addView exp" + e);
        }
    }

    private void detach() {
        if (shown) windowManager.removeView(bubble);
        shown = false;
    }

    private void openGrid() {
        // bubbleEnabled stays true here, so onIconsClosed re-attaches the bubble when the grid
        // closes.
        detach();
        CustomAppsOverlay.init(this, controller, settings);
        CustomAppsOverlay.show();
    }

    /**
     * Puts the bubble on screen, starting the service when it is not running. Every caller passes
     * false for the flag, which changes nothing.
     */
    public static void showBubble(Context context, boolean flag) {
        // Starting the service runs onCreate, which attaches the bubble itself, so that branch
        // needs no attach call.
        if (instance == null) context.startService(new Intent(context, FloatingBubbleNew.class));
        else instance.attach();
    }

    /**
     * Same effect as showBubble.
     */
    public static void initBubble(Context context, boolean flag) {
        showBubble(context, flag);
    }

    // Takes the bubble off the screen; the service keeps running until stopService.
    public static void hideBubble() {
        AppSettings.bubbleEnabled = false;
        if (instance != null) instance.detach();
    }

    // Before a permission screen opens; showBubble brings the bubble back after it.
    public static void hide(Context context) {
        hideBubble();
    }

    /**
     * Same effect as hide.
     */
    public static void onPermissionRequested(Context context) {
        hideBubble();
    }

    // After the bubble and layout screens: shows the bubble again in its saved look.
    public static void updateBubble() {
        if (instance == null) return;
        // Re-reads the settings first, so a bubble detached during those screens comes back with
        // the new look.
        instance.applySettings();
        instance.attach();
    }

    public static void refresh() {
        // Unlike updateBubble, this leaves a hidden bubble hidden.
        if (instance != null) instance.applySettings();
    }

    // The grid closed; the bubble returns unless it was hidden for a permission screen meanwhile.
    public static void onIconsClosed() {
        if (instance != null && AppSettings.bubbleEnabled) instance.attach();
    }

    public static void showNotification(Context context) {
        if (instance == null) return;
        // Turns the service into a foreground service with an ongoing notification. Before
        // onCreate has set instance, this does nothing.
        instance.startForeground(NOTIFICATION_ID, new NotificationCompat.Builder(instance)
                .setSmallIcon(R.drawable.ic_apps_black_24dp)
                .setContentTitle(instance.getString(R.string.bubble_running))
                .setOngoing(true)
                .build());
    }

    public static void hideNotification(Context context) {
        // Passing true also removes the notification.
        if (instance != null) instance.stopForeground(true);
    }

    public static void stopService(Context context) {
        // onDestroy then detaches the bubble and clears instance.
        context.stopService(new Intent(context, FloatingBubbleNew.class));
    }
}
