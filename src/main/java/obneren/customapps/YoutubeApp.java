/*
 * Shows the YouTube site in a WebView inside a floating StandOutWindow, with each window id's size
 * and position kept in the default SharedPreferences. The window-params override reads those keys,
 * falling back to 80% of the screen and a 30,60 offset. The menu list built in g holds runnables
 * that either drive the WebView or write the window's current layout params back to the same keys.
 * The FrameLayout override sets webView, pb, container and scaleHelper. Those fields are later
 * used by the menu runnables, the close override and h, so that setup must run first.
 */
package obneren.customapps;

import android.content.Context;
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

import java.util.ArrayList;
import java.util.List;

public class YoutubeApp extends StandOutWindow {
    private String tag = "YoutubeApp";
    private WebView webView;
    private View rootView;
    private ProgressBar pb;
    /**
     * Set during view creation and read only in h; stays null if setup failed before reaching it.
     */
    private batman.android.moveit.a.a_2 scaleHelper;
    private Double defaultWidth = 0.0;
    private Double defaultHeight = 0.0;
    private int screenHeight;
    private int screenWidth;
    private int windowId;
    private FrameLayout container;

    /**
     * Uses bitwise OR, so every bit from the base class for this id is kept and the four b_2
     * constants are added on top.
     */
    @Override
    public int a(int id) {
        return super.a(id) |
                batman.android.moveit.a.b_2.f |
                batman.android.moveit.a.b_2.n |
                batman.android.moveit.a.b_2.l |
                batman.android.moveit.a.b_2.a;
    }

    @Override
    public StandOutWindow.b_2 a(int id, batman.android.moveit.b.b_2 window) {

        DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Example: a 1080x1920 screen gives defaults of about 864.0 and 1536.0, which intValue
        // truncates to 864 and 1536 pixels.
        defaultWidth = screenWidth * 0.8;
        defaultHeight = screenHeight * 0.8;

        // The keys end with the window id, so each id has its own saved size; the defaults apply
        // only until the save-size menu entry in g writes these keys.
        int finalWidth = prefs.getInt("window_w_"+id, defaultWidth.intValue());
        int finalHeight = prefs.getInt("window_h_"+id, defaultHeight.intValue());

        // Until the save-position entry stores values, a window opens 30 px from the left and 60
        // px from the top.
        int finalX = prefs.getInt("window_x_"+id, 30);
        int finalY = prefs.getInt("window_y_"+id, 60);

        Logger.debug(tag, "final X :"+finalX);
        Logger.debug(tag, "final Y :"+finalY);


        return new b_2(id,finalWidth,finalHeight,finalX,finalY);
    }

    @Override
    public String a() {
        return getString(R.string.youtube);
    }

    @Override
    public void a(int id, FrameLayout frameLayout) {
        try {


            windowId = id;
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Because a non-null root is passed, the layout is attached to frameLayout and inflate
            // returns frameLayout itself, so rootView and container end up as the same view.
            rootView = inflater.inflate(R.layout.youtube_layout, frameLayout);

            container = frameLayout;

            webView = (WebView) rootView.findViewById(R.id.youtubeWebView);
            pb = (ProgressBar) rootView.findViewById(R.id.progress);
            // Runs only after webView and pb are assigned, since loadPage dereferences both.
            loadPage("https://youtube.com/");

            scaleHelper = batman.android.moveit.a.a_2.a();
            WindowTagHelper.register(this, tag);

        } catch (Exception ex) {
            // Setup errors are only logged, so fields assigned after the failing step stay null
            // for later callbacks.
            Logger.error(tag, "createTouchView Exception: " + ex);
        }
    }

    /**
     * Each call reapplies the settings and installs a fresh WebViewClient before loading; any
     * exception is swallowed, so a failed load leaves no trace.
     */
    public void loadPage(String url) {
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
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    // Nothing in this class makes the progress bar visible again, so it stays
                    // hidden after the first page finishes loading.
                    pb.setVisibility(View.GONE);
                }
            });

            webView.loadUrl(url);
        } catch (Exception ex) {
        }
    }

    @Override
    public int b() {
        return R.drawable.icons8_youtube;
    }

    @Override
    public boolean d(int id, batman.android.moveit.b.b_2 window) {
        // called when the window is closed
        try {
            // Clearing the container first detaches the WebView before destroy(); if setup failed
            // and webView is null, the catch below logs the resulting exception.
            if (container != null)
                container.removeAllViews();
            webView.removeAllViews();
            webView.destroy();
        } catch (Exception e1) {
            Logger.error(tag, "onClose Exp: " + e1);
        }
        return false;
    }

    @Override
    public List<a_2> g(int id) {
        // Both save runnables share one editor and read q(id) layout params when the entry is
        // triggered, not when this list is built.
        List<a_2> items = new ArrayList<a_2>();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();

        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                editor.putInt("window_w_" + id, q(id).getLayoutParams().width);
                editor.putInt("window_h_" + id, q(id).getLayoutParams().height);
                editor.apply();

            }
        };

        Runnable position = new Runnable() {

            @Override
            public void run() {
                editor.putInt("window_x_" + id, q(id).getLayoutParams().x);
                editor.putInt("window_y_" + id, q(id).getLayoutParams().y);
                editor.apply();
            }
        };

        Runnable backward = new Runnable() {

            @Override
            public void run() {
                // The navigation runnables act on the webView field, which holds the WebView from
                // the most recent view creation.
                webView.goBack();

            }
        };

        Runnable forward = new Runnable() {

            @Override
            public void run() {
                webView.goForward();

            }
        };

        Runnable reload = new Runnable() {

            @Override
            public void run() {
                webView.reload();
            }
        };

        Runnable signIn = new Runnable() {

            @Override
            public void run() {
                webView.loadUrl("https://m.youtube.com/signin");
            }
        };



        a_2 reloadApp = new StandOutWindow.a_2(R.drawable.ic_add_black_24dp,
                getString(R.string.save_size), runnable);

        a_2 reloadPpsition = new StandOutWindow.a_2(R.drawable.ic_add_black_24dp,
                getString(R.string.save_position), position);

        a_2 backwardApp = new StandOutWindow.a_2(R.drawable.ic_arrow_back_white_24dp,
                getString(R.string.backward), backward);

        a_2 forwardApp = new StandOutWindow.a_2(R.drawable.ic_arrow_forward_white_24dp,
                getString(R.string.forward), forward);

        a_2 reloadPage = new StandOutWindow.a_2(R.drawable.ic_refresh_white_24dp,
                getString(R.string.reload), reload);

        a_2 signInApp = new StandOutWindow.a_2(R.drawable.ic_person_white_24dp,
                getString(R.string.sign_in), signIn);


        // The order of these adds sets the menu order: back, forward, reload, save size, save
        // position, sign in.
        items.add(backwardApp);
        items.add(forwardApp);
        items.add(reloadPage);
        items.add(reloadApp);
        items.add(reloadPpsition);
        items.add(signInApp);


        return items;
    }

    @Override
    public void h(final int id) {
        // o(id) runs before the window is fetched with q(id) and its params are changed through
        // the chained calls below.
        o(id);

        final batman.android.moveit.b.b_2 window = q(id);
        batman.android.moveit.b.b_2.a_2 params = window.a();
        params.a(true, id, R.drawable.icons8_youtube);
        params.b(1.0F, 1.0F).b(0, 0).a();

        // Handler() binds to the calling thread's Looper, so the second params change runs on that
        // thread about 10 ms later.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

                batman.android.moveit.b.b_2.a_2 params2 = window.a();

                // The value from scaleHelper.f(id) is capped at 1.0: for example 1.3 becomes 1.0,
                // while 0.6 passes through unchanged.
                float alpha = scaleHelper.f(id);
                if (alpha > 1.0F) {
                    alpha = 1.0F;
                }

                params2.a(1.0F, alpha);

                // Both arguments are the size35dp dimension, which getDimension converts to pixels
                // as a float and the cast truncates to int.
                params2.a((int) getResources().getDimension(R.dimen.size35dp)
                        , (int) getResources().getDimension(R.dimen.size35dp)).a();
            }
        }, 10);
    }

}
