// Stand-in for the floating-window library batman.android.moveit, which no registry serves: the base service
// of every floating window, under the obfuscated names its callers use, doing the work on Android's WindowManager.
package batman.android.moveit;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A service that shows floating windows, several per class, keyed by id. Subclasses fill the hooks below.
 */
public abstract class StandOutWindow extends Service {

    private final SparseArray<b.b_2> windows = new SparseArray<b.b_2>();
    private WindowManager windowManager;
    private int orientation;
    /**
     * True while close runs the hook d, so that d knows it is not being called as a close command.
     */
    private boolean closing;

    /**
     * Asks for window id of cls; the service shows it, or brings it to the front if it is open.
     */
    public static void a(Context context, Class<? extends StandOutWindow> cls, int id, boolean b) {
        context.startService(new Intent(context, cls).setAction("show").putExtra("id", id));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        orientation = getResources().getConfiguration().orientation;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Shows a window or hands data to an open one, in the order the intents were sent.
     */
    @SuppressWarnings("unchecked")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int id = intent.getIntExtra("id", 0);
        if ("show".equals(intent.getAction())) {
            show(id);
        } else if (windows.get(id) != null) {
            a(id, intent.getIntExtra("requestCode", 0), intent.getBundleExtra("data"),
                    (Class<? extends StandOutWindow>) intent.getSerializableExtra("fromCls"),
                    intent.getIntExtra("fromId", 0));
        }
        if (windows.size() == 0) {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation != orientation) {
            orientation = newConfig.orientation;
            j(orientation);
        }
    }

    private void show(int id) {
        b.b_2 window = windows.get(id);
        if (window == null) {
            window = new b.b_2(this, id);
            windows.put(id, window);
            a(id, window.body);
            window.setLayoutParams(a(id, window));
            window.decorate(a(id), a(), b());
        } else if (window.minimized) {
            window.restore();
        }
        if (window.shown) {
            o(id);
        } else {
            a(id, false);
        }
    }

    /**
     * Closes window id: runs the hook d once and, unless it returns true, removes the window.
     */
    void close(int id) {
        b.b_2 window = windows.get(id);
        if (window == null) {
            return;
        }
        closing = true;
        boolean keep = d(id, window);
        closing = false;
        if (!keep) {
            remove(id);
        }
    }

    private void remove(int id) {
        k(id);
        windows.remove(id);
        if (windows.size() == 0) {
            stopSelf();
        }
    }

    // ---- hooks ----

    /**
     * @return the flags of window id, a mix of {@link a.b_2}
     */
    public int a(int id) {
        return 0;
    }

    /**
     * @return size and place of window id in pixels; 80% of the screen at the top left by default
     */
    public b_2 a(int id, b.b_2 window) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return new b_2(id, metrics.widthPixels * 4 / 5, metrics.heightPixels * 4 / 5, 0, 0);
    }

    /**
     * @return the title shown in the title bar
     */
    public String a() {
        return getClass().getSimpleName();
    }

    /**
     * @return the icon shown in the title bar
     */
    public int b() {
        return getApplicationInfo().icon;
    }

    /**
     * Fills the body of window id.
     */
    public void a(int id, FrameLayout frame) {
    }

    /**
     * Runs once when window id closes; returning true keeps it open. Called by a window itself (outside a close),
     * it closes that window after its own clean-up has run, without running the hook again.
     */
    public boolean d(final int id, final b.b_2 window) {
        if (!closing) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    if (windows.get(id) == window) {
                        remove(id);
                    }
                }
            });
        }
        return false;
    }

    /**
     * Called for each touch event while the user resizes window id.
     */
    public void c(int id, b.b_2 window, View view, MotionEvent event) {
    }

    /**
     * Minimizes window id to a 35dp square showing the icon b() in the bottom-right corner.
     */
    public void h(int id) {
        o(id);
        b.b_2 window = q(id);
        int size = (int) (35 * getResources().getDisplayMetrics().density);
        window.a().a(true, id, b()).b(1f, 1f).b(0, 0).a();
        window.a().a(1f, Math.min(a.a_2.a().f(id), 1f)).a(size, size).a();
    }

    /**
     * Called after window id has been restored from minimized.
     */
    public void i(int id) {
    }

    /**
     * Called when the orientation of the device changes.
     */
    public void j(int orientation) {
    }

    /**
     * @return the items of the drop-down menu of window id
     */
    public List<a_2> g(int id) {
        return new ArrayList<a_2>();
    }

    /**
     * Receives data sent to open window id with a(fromId, toCls, toId, requestCode, data).
     */
    public void a(int id, int requestCode, Bundle data, Class<? extends StandOutWindow> fromCls, int fromId) {
    }

    // ---- calls ----

    /**
     * Brings window id to the front, where it takes the key focus.
     */
    public void o(int id) {
        b.b_2 window = windows.get(id);
        if (window != null && window.shown) {
            windowManager.removeViewImmediate(window);
            windowManager.addView(window, window.getLayoutParams());
        }
    }

    /**
     * @return the live window id, or null when it is not open
     */
    public b.b_2 q(int id) {
        return windows.get(id);
    }

    /**
     * Takes window id off the screen without closing it.
     */
    public void k(int id) {
        b.b_2 window = windows.get(id);
        if (window != null && window.shown) {
            windowManager.removeView(window);
            window.shown = false;
        }
    }

    /**
     * Puts window id back on the screen after k; when reload is true its size and place are read again from
     * a(id, window), unless it is minimized.
     */
    public void a(int id, boolean reload) {
        b.b_2 window = windows.get(id);
        if (window != null && !window.shown) {
            if (reload && !window.minimized) {
                window.setLayoutParams(a(id, window));
            }
            windowManager.addView(window, window.getLayoutParams());
            window.shown = true;
        }
    }

    /**
     * Sends data to window toId of toCls; it is dropped if that window is not open.
     */
    public void a(int fromId, Class<? extends StandOutWindow> toCls, int toId, int requestCode, Bundle data) {
        startService(new Intent(this, toCls).setAction("data").putExtra("id", toId)
                .putExtra("requestCode", requestCode).putExtra("data", data)
                .putExtra("fromCls", getClass()).putExtra("fromId", fromId));
    }

    /**
     * An item of a window's drop-down menu: icon, text and the action run when it is picked.
     */
    public static class a_2 {
        final int icon;
        final String text;
        final Runnable action;

        public a_2(int icon, String text, Runnable action) {
            this.icon = icon;
            this.text = text;
            this.action = action;
        }
    }

    /**
     * Window params: w x h pixels at x, y pixels from the top left of the screen.
     */
    public static class b_2 extends WindowManager.LayoutParams {
        public b_2(int id, int w, int h, int x, int y) {
            super(w, h, x, y, Build.VERSION.SDK_INT >= 26 ? TYPE_APPLICATION_OVERLAY : TYPE_PHONE,
                    FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);
            gravity = Gravity.TOP | Gravity.LEFT;
        }
    }
}
