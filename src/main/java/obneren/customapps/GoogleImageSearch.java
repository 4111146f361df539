/*
 * Runs a Google image search inside a floating window. The search field gets focus and the soft
 * keyboard 100 ms after inflation, and pressing the keyboard's search action shows the progress
 * bar and calls performSearch. performSearch swaps the field for the WebView, hides the keyboard
 * and loads the encoded query, and the page-finished callback hides the progress bar again. g(int)
 * supplies five menu actions: back, forward and reload act on the shared webView field, while save
 * size and save position write the window's current layout params under the per-id keys that
 * a(int, b_2) reads as overrides of its 80% defaults.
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

public class GoogleImageSearch extends StandOutWindow {
    private View rootView;
    private String tag = "GoogleImageSearch";
    private Double windowWidth = 0.0, windowHeight = 0.0;
    private EditText searchField;
    private InputMethodManager inputMethodManager;
    private WebView webView;
    private int screenHeight, screenWidth;
    private batman.android.moveit.a.a_2 sizeTracker;
    private ProgressBar progressBar;

    /**
     * The parameter shadows the webView field: visibility is set on the field and the page is
     * loaded through the parameter, which are the same object when called from the editor
     * listener.
     */
    private void performSearch(WebView webView) {
        try {
            this.webView.setVisibility(View.VISIBLE);
            // Nothing in this class makes the search field visible again, so further browsing
            // after the first search goes through the menu actions.
            searchField.setVisibility(View.GONE);
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
            String search = searchField.getText().toString();
            // Settings are re-applied on every search; they enable JavaScript and images, fit wide
            // pages to the view, and allow pinch zoom.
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
                    progressBar.setVisibility(View.GONE);
                }
            });
            // The query is URL-encoded as UTF-8, so "red car" is sent as red+car; any exception
            // here, including from encoding, is swallowed without logging.
            webView.loadUrl("https://www.google.co.in/search?q=" + URLEncoder.encode(search, "UTF-8") + "&source=lnms&tbm=isch&sa=X");
        }
        catch(Exception e){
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
        try {
            rootView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.google_images, frame);
            webView = (WebView) rootView.findViewById(R.id.web_google_images);
            searchField = (EditText) rootView.findViewById(R.id.et_search);
            progressBar = (ProgressBar) rootView.findViewById(R.id.progress);
            // Kept in a field so the delayed focus runnable and d(int, b_2) can use it later.
            inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            try {
                // Posting with a 100 ms delay makes the focus and keyboard request run after
                // inflation instead of during it.
                searchField.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        searchField.requestFocus();
                        inputMethodManager.showSoftInput(searchField, 0);
                    }
                }, 100);
            } catch (Exception e) {
            }
            searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    // Only the keyboard's search action is consumed; other actions return false so
                    // the default handling applies.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        // Shown before loading starts and hidden by the WebViewClient that
                        // performSearch installs.
                        progressBar.setVisibility(View.VISIBLE);
                        performSearch(webView);
                        handled = true;
                    }
                    return handled;
                }
            });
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

        // Defaults are 80% of each screen dimension, truncated (1080x1920 gives 864x1536),
        // starting at (30, 60) unless saved values exist.
        windowWidth = screenWidth * 0.8;
        windowHeight = screenHeight * 0.8;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        int window_w = prefs.getInt("window_w_" + id, windowWidth.intValue());
        int window_h = prefs.getInt("window_h_" + id, windowHeight.intValue());
        int window_x = prefs.getInt("window_x_" + id, 30);
        int window_y = prefs.getInt("window_y_" + id, 60);
        return new StandOutWindow.b_2(id, window_w, window_h, window_x, window_y);
    }

    @Override
    public String a() {
        return getString(R.string.google_images);
    }

    @Override
    public int b() {
        return R.drawable.icons8_google;
    }

    @Override
    public void h(int id) {
        o(id);
        // Final copies let the runnable posted below use them after this method returns.
        final int targetId = id;
        final batman.android.moveit.b.b_2 window = q(id);
        batman.android.moveit.b.b_2.a_2 update = window.a();
        update.a(true, id, R.drawable.icons8_google);
        update.b(1f, 1f).b(0, 0).a();
        // shrink to icon size shortly afterwards
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                batman.android.moveit.b.b_2.a_2 update = window.a();
                // Capped at 1: 1.2 becomes 1, while 0.5 is used as it is.
                float alpha = sizeTracker.f(targetId);
                update.a(1f, (alpha > 1 ? 1 : alpha));
                update.a((int) getResources().getDimension(R.dimen.size35dp), (int) getResources().getDimension(R.dimen.size35dp)).a();
            }
        }, 10);
    }

    @Override
    public int a(int id) {
        // Bitwise OR keeps every base flag for this id and adds four more bits.
        return super.a(id) | batman.android.moveit.a.b_2.f | batman.android.moveit.a.b_2.n | batman.android.moveit.a.b_2.l | batman.android.moveit.a.b_2.a;
    }

    @Override
    public boolean d(int id, batman.android.moveit.b.b_2 window) {
        // Dismisses any keyboard tied to the search field's window, then returns false directly
        // instead of the base class result.
        inputMethodManager.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
        return false;
    }

    @Override
    public List<a_2> g(final int id) {
        List<StandOutWindow.a_2> items = new ArrayList<StandOutWindow.a_2>();
        // One editor is shared by both save actions, and each apply() commits asynchronously. The
        // keys match those read by a(int, b_2), so saved values replace the defaults the next time
        // bounds are computed.
        final SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(this).edit();
        Runnable saveWindowSize = new Runnable() {
            @Override
            public void run() {
                // Layout params are read when the action runs, so the window's current size is
                // saved, not its size when the menu was built.
                prefs.putInt("window_w_" + id, q(id).getLayoutParams().width);
                prefs.putInt("window_h_" + id, q(id).getLayoutParams().height);
                prefs.apply();
            }
        };
        Runnable saveWindowPosition = new Runnable() {
            @Override
            public void run() {
                prefs.putInt("window_x_" + id, q(id).getLayoutParams().x);
                prefs.putInt("window_y_" + id, q(id).getLayoutParams().y);
                prefs.apply();
            }
        };
        // The navigation actions use the webView field, so they act on whatever page the last
        // search led to.
        Runnable backward = new Runnable() {
            @Override
            public void run() {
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
        a_2 resizeHandler = new a_2(R.drawable.ic_add_black_24dp,
                getString(R.string.save_size),
                saveWindowSize);
        a_2 positionHandler = new a_2(R.drawable.ic_add_black_24dp,
                getString(R.string.save_position),
                saveWindowPosition);
        a_2 handlerBack = new a_2(R.drawable.ic_arrow_back_white_24dp,
                getString(R.string.backward),
                backward);
        a_2 handlerNext = new a_2(R.drawable.ic_arrow_forward_white_24dp,
                getString(R.string.forward),
                forward);
        a_2 handlerReload = new a_2(R.drawable.ic_refresh_white_24dp,
                getString(R.string.reload),
                reload);
        // Items are added in display order: back, forward and reload, then the two save actions,
        // which share the add icon.
        items.add(handlerBack);
        items.add(handlerNext);
        items.add(handlerReload);
        items.add(resizeHandler);
        items.add(positionHandler);
        return items;
    }
}
