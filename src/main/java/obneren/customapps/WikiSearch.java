/*
 * A floating window whose text field, on the keyboard's search action, hides itself and the
 * keyboard, shows a progress bar and loads the Wikipedia article path for the typed text into a
 * WebView. Setup in a(id, frame) wires up the field and shows the keyboard after a short delay.
 * loadSearch configures the WebView on each search and hides the progress bar when a page
 * finishes. The window's size and place come from preferences stored per window id.
 */
package obneren.customapps;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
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

public class WikiSearch extends StandOutWindow {

    private String TAG = "WikiSearch";
    private int screenWidth = 0, screenHeight = 0;
    private batman.android.moveit.a.a_2 windowManager;
    private Double windowWidth = 0.0, windowHeight = 0.0;

    private WebView webView;
    private EditText searchField;
    private InputMethodManager inputMethod;
    private ProgressBar progressBar;
    private View rootView;

    /**
     * Settings and loading go through webV, while visibility uses the webView field; the only
     * caller passes that same field.
     */
    private void loadSearch(WebView webV){
        try {

            webView.setVisibility(View.VISIBLE);
            searchField.setVisibility(View.GONE);
            InputMethodManager imm = (InputMethodManager)getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
            // The typed text is URL-encoded and added to the wiki path; for example, "Alan Turing"
            // becomes Alan%20Turing.
            String url = searchField.getText().toString();

            webV.getSettings().setJavaScriptEnabled(true);
            webV.getSettings().setLoadsImagesAutomatically(true);
            webV.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            // Together with overview mode and the wide viewport, these settings open the page
            // zoomed out to the width of the view, with pinch zoom available.
            webV.setInitialScale(1);
            webV.getSettings().setLoadWithOverviewMode(true);
            webV.getSettings().setUseWideViewPort(true);

            webV.getSettings().setSupportZoom(true);
            webV.getSettings().setBuiltInZoomControls(true);
            webV.canGoBackOrForward(0);

            // Each search sets a new client whose only override hides the progress bar that the
            // editor listener showed.
            webV.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    progressBar.setVisibility(View.GONE);
                }
            });

            webV.loadUrl("https://en.wikipedia.org/wiki/" + Uri.encode(url));
        }catch(Exception ex){

        }
    }

    @Override
    public int a(int id) {
        return super.a(id) |
                batman.android.moveit.a.b_2.f |
                batman.android.moveit.a.b_2.n |
                batman.android.moveit.a.b_2.l |
                batman.android.moveit.a.b_2.a;
    }

        /**
         * When nothing is stored for this id, the window is 80% of the screen in both directions
         * at x 30, y 60; for example, a 1080x1920 screen gives 864x1536.
         */
        @Override
    public StandOutWindow.b_2 a(int id, batman.android.moveit.b.b_2 window) {

        DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        windowWidth = screenWidth * 0.8;
        windowHeight = screenHeight * 0.8;
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        int width = mPrefs.getInt("window_w_" + id, windowWidth.intValue());
        int height = mPrefs.getInt("window_h_" + id, windowHeight.intValue());
        int xPos = mPrefs.getInt("window_x_" + id, 30);
        int yPos = mPrefs.getInt("window_y_" + id, 60);
        return new StandOutWindow.b_2(id, width, height, xPos, yPos);
        }

    @Override
    public String a() {
        return getString(R.string.wiki_search);
    }

    @Override
    public int b() {
        return R.drawable.icons8_wikipedia;
    }

    @Override
    public void a(int id, final FrameLayout frame) {
        try {

            rootView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.wiki_search, frame);
            webView = (WebView) rootView.findViewById(R.id.web_wiki_search);
            searchField = (EditText) rootView.findViewById(R.id.et_wiki_search);
            inputMethod = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            progressBar = (ProgressBar) rootView.findViewById(R.id.progress);
            windowManager = batman.android.moveit.a.a_2.a();
            WindowTagHelper.register(this, TAG);

            try {
                // Focus and the soft keyboard are requested 100 ms after inflation rather than at
                // once.
                searchField.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        searchField.requestFocus();
                        inputMethod.showSoftInput(searchField, 0);
                    }
                }, 100);
            }catch(Exception ex){

            }

            searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId,
                                              KeyEvent keyEvent) {
                    boolean handled = false;
                    // Only the search action is consumed. Any other action returns false, so the
                    // default handling still runs.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        progressBar.setVisibility(View.VISIBLE);
                        loadSearch(webView);
                        handled = true;
                    }
                    return handled;
                }
            });

        } catch (Exception ex) {
            Logger.error(TAG, "createTouchView Exception: " + ex);
        }
    }

    @Override
    public boolean d(int id, batman.android.moveit.b.b_2 window) {
        // for hiding keypad on close button click
        inputMethod.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
        return false;
    }

    @Override
    public void h(final int id) {
        o(id);
        final batman.android.moveit.b.b_2 window = q(id);
        batman.android.moveit.b.b_2.a_2 animator = window.a();
        animator.a(true, id, R.drawable.icons8_wikipedia);
        animator.b(1.0F, 1.0F).b(0, 0).a();
        // After 10 ms, windowManager.f(id) is capped at 1 for the animator, and the size is set to
        // the 35dp dimension in both directions.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                batman.android.moveit.b.b_2.a_2 animator = window.a();
                float factor = windowManager.f(id);
                factor = factor > 1 ? 1 : factor;
                animator.a(1, factor);
                animator.a((int) getResources().getDimension(R.dimen.size35dp),
                        (int) getResources().getDimension(R.dimen.size35dp)).a();
            }
        }, 10);
    }
}
