/*
 * Shows a floating window whose layout holds a search field, a web view and a progress bar. a(int,
 * FrameLayout) inflates that layout into the frame, focuses the field and waits for the keyboard's
 * search action, which passes the typed text to configureWebView to load a Google results page.
 * a(int, window) reads size and position from default shared preferences, and the runnables built
 * in g write them back under the same "window_*_<id>" keys; g's runnables also drive back, forward
 * and reload on the same web view. d and the delayed part of h read fields set in a(int,
 * FrameLayout), so that method has to run first for a window.
 */
package obneren.customapps;

import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import batman.android.moveit.StandOutWindow;

import com.batman.obneren.R;

import obneren.util.Logger;
import obneren.util.WindowTagHelper;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class GoogleSearch extends StandOutWindow {

    private View rootView;

    private WebView webView;

    private EditText searchField;

    private InputMethodManager inputMethodManager;

    private ProgressBar progressBar;

    private String tag = "GoogleSearch";

    /**
     * Filled on each a(int, window) call from the current display metrics, and only used there to
     * derive the default size.
     */
    private int screenWidth, screenHeight;

    /**
     * Boxed so intValue() can truncate the 80 % figures; they stay 0 until a(int, window) first
     * runs.
     */
    private Double defaultWidth = 0D;
    private Double defaultHeight = 0D;

    private batman.android.moveit.a.a_2 scaleHelper;

    @Override
    public String a() {
        return getString(R.string.google_search);
    }

    @Override
    public StandOutWindow.b_2 a(int id, batman.android.moveit.b.b_2 window) {
        DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
        this.screenWidth = metrics.widthPixels;
        this.screenHeight = metrics.heightPixels;

        // Defaults are 80 % of each screen side: a 1080 x 2340 px display gives 864.0 x 1872.0,
        // truncated below to 864 x 1872.
        defaultWidth = screenWidth * 0.8;
        defaultHeight = screenHeight * 0.8;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Stored values win over the defaults. The keys hold only the id, so a window with the
        // same id in the other classes here reads the same stored size and position.
        int w = preferences.getInt("window_w_" + id, defaultWidth.intValue());
        int h = preferences.getInt("window_h_" + id, defaultHeight.intValue());
        // Position falls back to x 30, y 60 until a position has been saved for this id.
        int x = preferences.getInt("window_x_" + id, 30);
        int y = preferences.getInt("window_y_" + id, 60);

        return new StandOutWindow.b_2(id, w, h, x, y);
    }

    @Override
    public int b() {
        return R.drawable.icons8_google;
    }

    @Override
    public int a(int id) {
        // ORs four constants from b_2 onto what the superclass returns for this id.
        return super.a(id) | batman.android.moveit.a.b_2.f | batman.android.moveit.a.b_2.n
                | batman.android.moveit.a.b_2.l | batman.android.moveit.a.b_2.a;
    }


    @Override
    public void a(final int id, FrameLayout frame) {
        try {
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            // Inflating with frame as the parent attaches the layout to it, so the three lookups
            // below search the newly inflated children.
            rootView = layoutInflater.inflate(R.layout.google_search, frame);
            webView = (WebView) rootView.findViewById(R.id.web_google_search);
            searchField = (EditText) rootView.findViewById(R.id.et_google_search);
            progressBar = (ProgressBar) rootView.findViewById(R.id.progress);
            inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

            try {
                // Runs 100 ms later on the field's message queue rather than inline; the
                // surrounding try only guards the posting, not the runnable itself.
                searchField.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        searchField.requestFocus();
                        inputMethodManager.showSoftInput(searchField, 0);
                    }
                }, 100);
            } catch (Exception ex) {
            }

            // Only the IME search action is handled, and it is consumed by returning true; every
            // other action returns false and keeps its default handling.
            searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        // Shown on each search, and hidden again by onPageFinished in the client
                        // that configureWebView installs.
                        progressBar.setVisibility(View.VISIBLE);
                        configureWebView(webView);
                        return true;
                    }

                    return false;
                }
            });

            // Kept for h, whose delayed runnable reads a factor from it; it stays null if anything
            // above throws.
            scaleHelper = batman.android.moveit.a.a_2.a();
            WindowTagHelper.register(this, this.tag);
        } catch (Exception ex) {
            // Any failure while building the view is only logged, which leaves the later fields
            // null for d and h.
            Logger.error(tag, "createTouchView Exception: " + ex);
        }
    }

    /**
     * Swaps the field for the web view, hides the keyboard and loads a search for whatever text
     * the field holds, empty text included. Every exception is swallowed; the try is required
     * because URLEncoder.encode declares the checked UnsupportedEncodingException.
     */
    private void configureWebView(WebView webView) {
        try {
            webView.setVisibility(View.VISIBLE);
            // Nothing in this class makes the field visible again.
            searchField.setVisibility(View.GONE);
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(searchField.getWindowToken(), 0);

            String urlTxt = searchField.getText().toString();

            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setLoadsImagesAutomatically(true);
            webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            webView.setInitialScale(1);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.canGoBackOrForward(0);
            // A new client replaces the previous one on every search. onPageFinished fires for
            // each finished page, so loads started by back, forward and reload also hide the bar.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    progressBar.setVisibility(View.GONE);
                }
            });
            // The text is form-encoded as UTF-8, so "cats & dogs" becomes the q value
            // cats+%26+dogs.
            webView.loadUrl("https://www.google.com/search?q=" + URLEncoder.encode(urlTxt, "UTF-8"));
        } catch (Exception ex) {
        }
    }

    @Override
    public boolean d(int id, batman.android.moveit.b.b_2 window) {
        // Relies on searchField and inputMethodManager from a(int, FrameLayout); if that method
        // failed before setting them, this line throws a NullPointerException.
        inputMethodManager.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
        return false;
    }

    @Override
    public List<StandOutWindow.a_2> g(int id) {
        // Builds five entries, each pairing a drawable, a label and a runnable, added in the order
        // back, forward, reload, save size, save position.
        List<StandOutWindow.a_2> list = new ArrayList<>();

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // One editor is shared by both save runnables. Each run reads the layout params of q(id)
        // at click time, not when g was called, and apply() persists them asynchronously.
        final SharedPreferences.Editor editor = preferences.edit();

        Runnable saveSize = new Runnable() {
            @Override
            public void run() {
                // Written under the same keys a(int, window) reads, so saved values replace the 80
                // % defaults the next time it runs for this id.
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
                // These three runnables act on the single webView field, so they target whichever
                // web view the latest a(int, FrameLayout) call in this instance inflated.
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
        // After o(id), the object from q(id) is edited through two builders. The second edit runs
        // 10 ms later through a Handler bound to the current thread's looper.
        o(id);
        final batman.android.moveit.b.b_2 window = q(id);
        batman.android.moveit.b.b_2.a_2 builder = window.a();
        builder.a(true, id, R.drawable.icons8_google);
        builder.b(1F, 1F).b(0, 0).a();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                batman.android.moveit.b.b_2.a_2 editor = window.a();
                float scaleFactor = scaleHelper.f(id);
                // The factor from scaleHelper is capped at 1: 1.4 gives 1, while 0.6 stays 0.6.
                editor.a(1F, scaleFactor > 1 ? 1F : scaleFactor);
                // getDimension returns pixels, truncated here to int: 35dp at a density of 3.0
                // gives 105 for both arguments.
                editor.a((int) getResources().getDimension(R.dimen.size35dp),
                        (int) getResources().getDimension(R.dimen.size35dp)).a();
            }
        }, 10);
    }
}
