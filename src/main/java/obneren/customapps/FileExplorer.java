/*
 * Shows a floating window that only inflates the file_explorer layout, with no behaviour attached
 * to its views yet. a(int, FrameLayout) records the window id and obtains sizeTracker. a(int, b_2)
 * derives default bounds from the screen, with saved per-id preferences taking priority. h(int)
 * applies two rounds of updates, the second delayed 10 ms and read through sizeTracker, and j(int)
 * debounces a delayed a(windowId, true).
 */
package obneren.customapps;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import batman.android.moveit.StandOutWindow;

import com.batman.obneren.R;

import obneren.util.Logger;
import obneren.util.WindowTagHelper;

public class FileExplorer extends StandOutWindow {
    private View rootView;
    private String tag = "FileExplorer";
    private Double windowWidth=0.0, windowHeight=0.0;
    private int screenHeight;
    private Handler handler = null;
    private Context context;
    private Runnable pendingRunnable;
    private int screenWidth;
    private int windowId;
    private batman.android.moveit.a.a_2 sizeTracker;

    // nothing to set up in the layout yet
    private void prepareLayout() {
    }

    /**
     * Inflates the content of the window into the given frame.
     *
     * @param id       the ID of the window we're creating for
     * @param frame    the frame surrounding the window and its contents
     */
    @Override
    public void a(final int id, FrameLayout frame) {
        // Saved for j(int), whose own argument is used only for logging.
        windowId = id;
        rootView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.file_explorer, frame);

        context = this;

        prepareLayout();
        // Has to be set here because the delayed runnable in h(int) reads it.
        sizeTracker = batman.android.moveit.a.a_2.a();
        WindowTagHelper.register(this, tag);
    }

    /**
     * Default size and position of the window; values saved in the preferences take precedence.
     *
     * @param id       the ID of the window we're getting the params for
     * @return a populated {@link batman.android.moveit.StandOutWindow.b_2} object
     */
    @Override
    public StandOutWindow.b_2 a(int id, batman.android.moveit.b.b_2 position) {

        final DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        // Default is 80% of each dimension, truncated: a 720x1280 screen gives 576x1024. Saved
        // per-id values replace these, and the default origin is (30, 60).
        windowWidth = screenWidth * 0.8;
        windowHeight =  screenHeight * 0.8;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        int window_w = prefs.getInt("window_w_" + id, windowWidth.intValue());
        int window_h = prefs.getInt("window_h_" + id, windowHeight.intValue());
        int window_x = prefs.getInt("window_x_" + id, 30);
        int window_y = prefs.getInt("window_y_" + id, 60);
        return new StandOutWindow.b_2(id, window_w, window_h, window_x, window_y);
    }

    @Override
    public String a() {
        return getString(R.string.file_explorer) ;
    }

    @Override
    public int b() {
        return R.drawable.ic_folder_black_24dp;
    }

    @Override
    public void h(int id){
        o(id);
        // Made final so the runnable posted below can read them 10 ms later.
        final int targetId = id;
        final batman.android.moveit.b.b_2 window = q(id);
        batman.android.moveit.b.b_2.a_2 update = window.a();
        update.a(true, id, R.drawable.ic_folder_black_24dp);
        update.b(1f, 1f).b(0, 0).a();
        // shrink to icon size shortly afterwards
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                batman.android.moveit.b.b_2.a_2 update = window.a();
                // Values above 1 are capped to 1 (2.0 becomes 1); smaller values are used as they
                // are.
                float alpha = sizeTracker.f(targetId);
                update.a(1f, (alpha > 1 ? 1 : alpha));
                update.a((int)getResources().getDimension(R.dimen.size35dp),(int)getResources().getDimension(R.dimen.size35dp)).a();
            }
        }, 10);
    }

    @Override
    public int a(int id) {
        // Combines the base flags for this id with four extra bits through bitwise OR.
        return super.a(id) | batman.android.moveit.a.b_2.f | batman.android.moveit.a.b_2.n| batman.android.moveit.a.b_2.l | batman.android.moveit.a.b_2.a;
    }

    @Override
    public void j(final int id) {
        Logger.debug(tag, "orientation :"+id);
        // The Handler is created lazily; on later calls the previous pending runnable is removed.
        // Only the latest call within 500 ms leads to a(windowId, true), while k(windowId) runs
        // immediately every time.
        if (handler==null){
            handler = new Handler();
        } else {
            handler.removeCallbacks(pendingRunnable);
        }
        k(windowId);
        pendingRunnable = new Runnable() {
            @Override
            public void run() {
                a(windowId, true);
            }
        };
        handler.postDelayed(pendingRunnable, 500);
    }
}
