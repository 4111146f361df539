/*
 * Hosts the Facebook site in a floating window. a(int, FrameLayout) inflates the layout, finds the
 * WebView and progress bar, and hands the WebView to initWebView, which loads the site and hides
 * the bar once a page finishes. a(int, b_2) sizes the window from the screen metrics unless saved
 * per-id preferences override them. h(int) applies two rounds of updates built from q(id), the
 * second posted 10 ms later. j(int) debounces a delayed a(windowId, true) keyed on the id stored
 * at creation, and the progressBar and sizeTracker fields set during inflation are read later by
 * callbacks.
 */
package obneren.customapps;

import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import batman.android.moveit.StandOutWindow;

import com.batman.obneren.R;

import obneren.util.Logger;
import obneren.util.WindowTagHelper;

public class FaceBookApp extends StandOutWindow {
    private View rootView;
    private String tag = "FaceBookApp";
    private Double windowWidth=0.0, windowHeight=0.0;
    private int screenHeight, screenWidth, windowId;
    private batman.android.moveit.a.a_2 sizeTracker;
    private boolean hasSavedState = false;
    private float alpha = 0f;
    private Handler handler = null;
    private Runnable pendingRunnable;
    private ProgressBar progressBar;

    /**
     * Makes the WebView run JavaScript, load images and fit wide pages to the view (initial scale
     * 1 with wide viewport and overview mode) with pinch zoom, then starts loading; any exception
     * is logged rather than propagated.
     */
    private void initWebView(WebView webView) {
        try {
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setLoadsImagesAutomatically(true);
            webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            webView.setInitialScale(1);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.canGoBackOrForward(0);
            Logger.debug(tag, "Facebook");

            // onPageFinished dereferences progressBar, so that field has to be assigned before
            // this method runs, as a(int, FrameLayout) does.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    progressBar.setVisibility(View.GONE);
                }
            });
            webView.loadUrl("https://facebook.com/");
        } catch (Exception e) {
            Logger.debug(tag, "Exception "+e);
        }

    }

    /**
     * Inflates the content of the window into the given frame.
     *
     * @param id          the ID of the window we're creating for
     * @param frame       the frame surrounding the window and its contents
     */
    @Override
    public void a(final int id, FrameLayout frame) {
        // A failure while inflating or wiring views is logged and swallowed, so fields assigned
        // after the failing step, such as sizeTracker, stay null.
        try {
            // Stored so j(int) can act on this window later; j uses its own argument only for
            // logging.
            windowId = id;
            rootView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.facebook_app, frame);

            WebView webView = (WebView) rootView.findViewById(R.id.facebookWebView);
            // Looked up before initWebView is called so the page-finished callback has a bar to
            // hide.
            progressBar = (ProgressBar) rootView.findViewById(R.id.progress);

            initWebView(webView);

            sizeTracker = batman.android.moveit.a.a_2.a();
            WindowTagHelper.register(this, tag);

        } catch (Exception e) {
            Logger.error(tag, "createTouchView Exception: " + e);
        }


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

        // Defaults are 80% of each screen dimension, truncated by intValue: a 1080x1920 screen
        // gives 864x1536.
        windowWidth = screenWidth * 0.8;
        windowHeight = screenHeight * 0.8;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Keys carry the window id, so each window keeps its own saved size and position; missing
        // keys fall back to the defaults, with the origin at (0, 30).
        int window_w = prefs.getInt("window_w_" + id, windowWidth.intValue());
        int window_h = prefs.getInt("window_h_" + id, windowHeight.intValue());
        int window_x = prefs.getInt("window_x_" + id, 0);
        int window_y = prefs.getInt("window_y_" + id, 30);

        return new StandOutWindow.b_2(id, window_w, window_h, window_x, window_y);
    }

    @Override
    public String a() {
        return getString(R.string.facebook);
    }

    @Override
    public int b() {
        return R.drawable.facebook;
    }

    @Override
    public void h(int id) {
        o(id);
        // Final copies let the runnable posted below use them after this method has returned.
        final int targetId = id;
        final batman.android.moveit.b.b_2 window = q(id);
        batman.android.moveit.b.b_2.a_2 update = window.a();
        update.a(true, id, R.drawable.facebook);
        update.b(1f, 1f).b(0, 0).a();
        // shrink to icon size shortly afterwards
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                batman.android.moveit.b.b_2.a_2 update = window.a();
                // The tracked value is capped at 1 before use: 1.4 becomes 1 while 0.6 passes
                // through; this local also shadows the alpha field.
                float alpha = sizeTracker.f(targetId);
                update.a(1f, (alpha > 1 ? 1 : alpha));
                update.a((int) getResources().getDimension(R.dimen.size35dp), (int) getResources().getDimension(R.dimen.size35dp)).a();
            }
        }, 10);
    }

    @Override
    public int a(int id) {
        // Adds four flag bits to whatever the base class returns for this id; OR keeps every base
        // bit set.
        return super.a(id) | batman.android.moveit.a.b_2.f | batman.android.moveit.a.b_2.n | batman.android.moveit.a.b_2.l | batman.android.moveit.a.b_2.a;
    }

    @Override
    public void j(final int id) {
        Logger.debug(tag, "orientation :" + id);
        // The Handler is created on the first call, and later calls remove the still-pending
        // runnable. A burst of calls within 500 ms therefore ends in one a(windowId, true), 500 ms
        // after the last call, while k(windowId) still runs on every call.
        if (handler == null) {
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
