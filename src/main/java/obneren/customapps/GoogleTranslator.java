/*
 * Shows a floating window that loads the Google Translate page in a web view as soon as its layout
 * is inflated, and hides a progress bar whenever a page finishes. a(int, window) reads the window
 * size and position from default shared preferences. The runnables built in g save them back under
 * the same "window_*_<id>" keys and also provide back, forward and reload for the one web view.
 * a(int, FrameLayout) sets the fields that d and the delayed part of h read, so it must run before
 * them.
 */
package obneren.customapps;

import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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

public class GoogleTranslator extends StandOutWindow {

    private String tag = "GoogleTranslator";

    private View rootView;

    private WebView webView;

    private InputMethodManager inputMethodManager;

    /**
     * Written by a(int, window) from the display metrics and used only there.
     */
    private int screenWidth, screenHeight;

    /**
     * Hold 80 % of the screen sides as doubles; they stay 0 until a(int, window) runs.
     */
    private Double defaultWidth = 0D;
    private Double defaultHeight = 0D;

    private batman.android.moveit.a.a_2 scaleHelper;

    private ProgressBar progressBar;

    @Override
    public String a() {
        return getString(R.string.google_translator);
    }

    @Override
    public StandOutWindow.b_2 a(int id, batman.android.moveit.b.b_2 window) {
        DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
        this.screenWidth = metrics.widthPixels;
        this.screenHeight = metrics.heightPixels;

        // 80 % per side: a 720 x 1280 px screen yields 576 x 1024 after intValue() truncation.
        defaultWidth = screenWidth * 0.8;
        defaultHeight = screenHeight * 0.8;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Saved keys carry only the id, so windows in the other classes here with the same id
        // share these values; x and y default to 30 and 60.
        int w = preferences.getInt("window_w_" + id, defaultWidth.intValue());
        int h = preferences.getInt("window_h_" + id, defaultHeight.intValue());
        int x = preferences.getInt("window_x_" + id, 30);
        int y = preferences.getInt("window_y_" + id, 60);

        return new StandOutWindow.b_2(id, w, h, x, y);
    }

    @Override
    public int b() {
        return R.drawable.ic_g_translate_black_24dp;
    }

    @Override
    public int a(int id) {
        // Adds four constants from b_2 to the superclass value with a bitwise OR.
        return super.a(id) | batman.android.moveit.a.b_2.f | batman.android.moveit.a.b_2.n
                | batman.android.moveit.a.b_2.l | batman.android.moveit.a.b_2.a;
    }

    @Override
    public void a(final int id, FrameLayout frame) {

        try {

            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            // Passing frame as the root attaches the layout, so the lookups below run over frame's
            // new children.
            rootView = layoutInflater.inflate(R.layout.google_translator, frame);
            webView = (WebView) rootView.findViewById(R.id.web_translator);
            progressBar = (ProgressBar) rootView.findViewById(R.id.progress);
            inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

            try {
                // Focus and the soft keyboard target the web view itself, 100 ms after posting;
                // exceptions inside the runnable are not caught by this try.
                webView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        webView.requestFocus();
                        inputMethodManager.showSoftInput(webView, 0);
                    }
                }, 100);
            } catch (Exception ex) {
            }

            // Loading starts here at creation, with no user action, unlike the search window.
            configureWebView(webView);
            // Needed by the delayed runnable in h; a throw earlier in this block leaves it null.
            scaleHelper = batman.android.moveit.a.a_2.a();
            WindowTagHelper.register(this, this.tag);

        } catch (Exception ex) {
            // Failures are only logged, so fields after the failing step stay null.
            Logger.error(tag, "createTouchView Exception: " + ex);
        }
    }

    /**
     * Applies JavaScript, image, zoom and wide-viewport settings, then loads a fixed page. Every
     * exception is dropped, so on failure the client may not be installed and nothing loads.
     */
    public void configureWebView(WebView webView) {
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
            // onPageFinished fires for each finished load, including those started by back,
            // forward and reload, and hides the bar every time.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    progressBar.setVisibility(View.GONE);
                }
            });

            // Loaded once per call; later navigation comes only from the page itself and from g's
            // runnables.
            webView.loadUrl("https://translate.google.com/");

        } catch (Exception ex) {
        }
    }

    @Override
    public boolean d(int id, batman.android.moveit.b.b_2 window) {
        // Uses the web view's window token because this layout has no text field; needs the
        // inputMethodManager set in a(int, FrameLayout).
        inputMethodManager.hideSoftInputFromWindow(webView.getWindowToken(), 0);
        return false;
    }

    @Override
    public List<StandOutWindow.a_2> g(int id) {

        // Five entries in the order back, forward, reload, save size, save position, each made of
        // a drawable, a label and a runnable.
        List<StandOutWindow.a_2> list = new ArrayList<>();

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // One editor serves both save runnables. Each run reads q(id)'s layout params at that
        // moment, and apply() persists them asynchronously.
        final SharedPreferences.Editor editor = preferences.edit();

        Runnable saveSize = new Runnable() {
            @Override
            public void run() {
                // Same keys a(int, window) reads, so a saved size replaces the 80 % default there.
                editor.putInt("window_w_" + id, q(id).getLayoutParams().width);
                editor.putInt("window_h_" + id, q(id).getLayoutParams().height);
                editor.apply();
            }
        };

        Runnable savePosition = new Runnable() {
            @Override
            public void run() {
                editor.putInt("window_x_" + id, q(id).getLayoutParams().x);
                editor.putInt("window_y_" + id, q(id).getLayoutParams().y);
                editor.apply();
            }
        };

        Runnable back = new Runnable() {
            @Override
            public void run() {
                // Acts on the webView field, which the latest a(int, FrameLayout) call in this
                // instance set.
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

        StandOutWindow.a_2 saveSizeWindow = new StandOutWindow.a_2(R.drawable.ic_add_black_24dp,
                getString(R.string.save_size), saveSize);

        StandOutWindow.a_2 savePositionWindow = new StandOutWindow.a_2(R.drawable.ic_add_black_24dp,
                getString(R.string.save_position), savePosition);

        StandOutWindow.a_2 backward = new StandOutWindow.a_2(R.drawable.ic_arrow_back_white_24dp,
                getString(R.string.backward), back);

        StandOutWindow.a_2 forward1 = new StandOutWindow.a_2(R.drawable.ic_arrow_forward_white_24dp,
                getString(R.string.forward), forward);

        StandOutWindow.a_2 refresh = new StandOutWindow.a_2(R.drawable.ic_refresh_white_24dp,
                getString(R.string.reload), reload);

        list.add(backward);
        list.add(forward1);
        list.add(refresh);
        list.add(saveSizeWindow);
        list.add(savePositionWindow);

        return list;
    }

    @Override
    public void h(final int id) {
        // After o(id), the object from q(id) is edited twice; the second edit is posted 10 ms
        // later on a Handler for this thread.
        o(id);
        final batman.android.moveit.b.b_2 window = q(id);
        batman.android.moveit.b.b_2.a_2 builder = window.a();
        builder.a(true, id, R.drawable.ic_g_translate_black_24dp);
        builder.b(1F, 1F).b(0, 0).a();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                batman.android.moveit.b.b_2.a_2 editor = window.a();
                float scaleFactor = scaleHelper.f(id);
                // Caps the factor at 1: 2.0 becomes 1, while 0.75 is kept.
                editor.a(1F, scaleFactor > 1 ? 1F : scaleFactor);
                editor.a((int) getResources().getDimension(R.dimen.size35dp),
                        (int) getResources().getDimension(R.dimen.size35dp)).a();
            }
        }, 10);
    }

}
