/*
 * Shows a web page in a floating window. The window sizes itself from the screen and from saved
 * preferences, then inflates a layout holding a WebView and a progress bar. The WebView loads a
 * fixed login page with JavaScript and zoom enabled, and the progress bar is hidden once a page
 * finishes loading.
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

public class TwitterApp extends StandOutWindow {

    private String tag = "TwitterApp";
    private View contentView;
    private int screenWidth, screenHeight;
    private ProgressBar progressBar;
    private Double windowWidth = 0.0, windowHeight = 0.0;
    private batman.android.moveit.a.a_2 scaleHelper;

    @Override
    public int a(int id) {
        return super.a(id) | batman.android.moveit.a.b_2.f | batman.android.moveit.a.b_2.n
                | batman.android.moveit.a.b_2.l | batman.android.moveit.a.b_2.a;
    }

    /**
     * The window starts at 80% by 80% of the screen, placed at (30, 60). Saved values under the
     * window_ keys plus the id take precedence. Example on a 1080×2340 screen: 864×1872.
     */
    @Override
    public b_2 a(int id, batman.android.moveit.b.b_2 window) {

        DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        windowWidth = screenWidth * 0.80;
        windowHeight = screenHeight * 0.80;

        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        final int width = sp.getInt("window_w_" + id, windowWidth.intValue());
        final int height = sp.getInt("window_h_" + id, windowHeight.intValue());
        final int x = sp.getInt("window_x_" + id, 30);
        final int y = sp.getInt("window_y_" + id, 60);

        return new b_2(id, width, height, x, y);
    }

    @Override
    public String a() {
        return getString(R.string.twitter);
    }

    @Override
    public int b() {
        return R.drawable.twitter;
    }

    /**
     * Errors during inflation or setup are logged, and the window keeps whatever was built before
     * the failure.
     */
    @Override
    public void a(final int id, FrameLayout frame) {

        try {
            final LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            contentView = inflater.inflate(R.layout.twitter_app, frame);
            WebView webViewTwitter = contentView.findViewById(R.id.twitterWebView);
            progressBar = contentView.findViewById(R.id.progress);
            configureWebView(webViewTwitter);
            scaleHelper = batman.android.moveit.a.a_2.a();
            WindowTagHelper.register(this, tag);
        } catch (Exception e) {
            Logger.error(tag, "createTouchView Exception: " + e);
        }
    }

    /**
     * An initial scale of 1, together with overview mode and a wide viewport, fits the page to the
     * window width. Any exception is swallowed, so the window still shows even when the page is
     * not loaded.
     */
    public void configureWebView(WebView web) {
        try {
            web.getSettings().setJavaScriptEnabled(true);
            web.getSettings().setLoadsImagesAutomatically(true);
            web.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
            web.setInitialScale(1);
            web.getSettings().setLoadWithOverviewMode(true);
            web.getSettings().setUseWideViewPort(true);
            web.getSettings().setSupportZoom(true);
            web.getSettings().setBuiltInZoomControls(true);
            web.canGoBackOrForward(0);
            web.setWebViewClient(new WebViewClient() {
                // Runs on every finished page load, so the progress bar stays hidden after the
                // first one.
                public void onPageFinished(WebView view, String url) {
                    progressBar.setVisibility(View.GONE);
                }
            });
            web.loadUrl("https://twitter.com/login");
        } catch (Exception e) {
        }
    }


    /**
     * Calls o(id), then runs an animation at once and a second one 10 ms later, whose factor comes
     * from scaleHelper.f(id) capped at 1.
     */
    @Override
    public void h(final int id) {
        o(id);
        final batman.android.moveit.b.b_2 window = q(id);
        final batman.android.moveit.b.b_2.a_2 startAnimation = window.a();
        startAnimation.a(true, id, R.drawable.twitter);
        startAnimation.b(1.0f, 1.0f).b(0, 0).a();

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                batman.android.moveit.b.b_2.a_2 endAnimation = window.a();
                float factor = scaleHelper.f(id);
                if (factor > 1) {
                    factor = 1;
                }
                endAnimation.a(1.0f, factor);
                endAnimation.a((int) getResources().getDimension(R.dimen.size35dp),
                        (int) getResources().getDimension(R.dimen.size35dp)).a();
            }
        }, 10);
    }
}
