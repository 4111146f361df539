/*
 * Provides a small web browser in a floating window, with an address field, refresh, back and
 * forward buttons, and a progress bar. Building the content inflates the layout, focuses the field
 * and shows the keyboard after 100 ms, sends the keyboard's search action to loadSearchUrl, and
 * sends button clicks to onClick. loadSearchUrl configures the WebView, installs a client and
 * turns the typed text into a URL. The client hides the progress bar when a page finishes and
 * resyncs the field and buttons through updateNavigationButtons whenever the history changes. It
 * also retries a main-frame unresolved host as a web search. The history field is a snapshot from
 * copyBackForwardList and is refreshed before each use.
 */
package obneren.customapps;

import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebBackForwardList;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import batman.android.moveit.StandOutWindow;

import com.batman.obneren.R;

import obneren.util.Logger;
import obneren.util.WindowTagHelper;

/**
 * Handles the refresh, back and forward buttons through a single onClick.
 */
public class BrowserApp extends StandOutWindow implements View.OnClickListener{

    private String tag = "BrowserApp";
    private WebView webView;
    private EditText urlField;
    private ImageView refreshButton;
    private ImageView backButton;
    private ImageView forwardButton;
    private int screenWidth;
    private int screenHeight;
    private Double windowWidth = 0.0;
    private Double windowHeight = 0.0;
    private int windowId;
    private batman.android.moveit.a.a_2 windowManager;
    /**
     * copyBackForwardList returns a snapshot, so this field is re-read rather than trusted between
     * navigations.
     */
    private WebBackForwardList history;
    private View rootView;
    private ProgressBar progressBar;
    private InputMethodManager inputMethodManager;
    private Runnable orientationRunnable;
    private Handler orientationHandler = null;

    @Override
    public int a (int id) {
        return super.a(id)
                | batman.android.moveit.a.b_2.f
                | batman.android.moveit.a.b_2.n
                | batman.android.moveit.a.b_2.l
                | batman.android.moveit.a.b_2.a;
    }


    @Override
    public StandOutWindow.b_2 a(int id, batman.android.moveit.b.b_2 window) {

        DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        // Uses 80% of each screen dimension at the fixed position 30,60; for example, 1080 x 1920
        // gives 864 x 1536. No saved geometry is read.
        windowWidth = 0.8 * screenWidth;
        windowHeight = 0.8 * screenHeight;

        return new StandOutWindow.b_2(id, windowWidth.intValue(), windowHeight.intValue(), 30, 60);
    }

    @Override
    public String a() {
        return getString(R.string.browser);
    }



    @Override
    public void a(final int i, FrameLayout frameLayout) {


        try {
            windowId = i;
            rootView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.browser, frameLayout);

            webView = (WebView) rootView.findViewById(R.id.web_browser);
            urlField = (EditText)rootView.findViewById(R.id.et_browser);
            refreshButton = (ImageView)rootView.findViewById(R.id.refresh);
            backButton = (ImageView)rootView.findViewById(R.id.im_backward);
            forwardButton = (ImageView)rootView.findViewById(R.id.im_forward);
            progressBar  = (ProgressBar)rootView.findViewById(R.id.progress);
            inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

            // Hides the on-screen zoom buttons, while loadSearchUrl later turns on built-in pinch
            // zoom.
            webView.getSettings().setDisplayZoomControls(false);

            try{
                // Focus and the keyboard request are posted 100 ms later on the field's queue; any
                // exception from posting is ignored.
                urlField.postDelayed(new Runnable()
                {
                    public void run()
                    {
                        urlField.requestFocus();
                        inputMethodManager.showSoftInput(urlField, 0);
                    }
                }, 100);
            }catch (Exception m){}
            windowManager = batman.android.moveit.a.a_2.a();


        urlField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed; any other action returns false and keeps its
                // default handling.
                if(actionId == EditorInfo.IME_ACTION_SEARCH)
                {
                    // Shown before the load starts; onPageFinished hides it again.
                    progressBar.setVisibility(View.VISIBLE);
                    loadSearchUrl(webView);
                    Logger.debug(tag, "called......");

                    return true;
                }
                return false;
            }
        });

        refreshButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        forwardButton.setOnClickListener(this);

        }
        catch (Exception e) {
            // Setup failures are only logged, so the tag registration below still happens.
            Logger.error(tag, "createTouchView Exception: " + e);
        }

        WindowTagHelper.register(this,tag);

    }



    @Override
    public int b() {
        return R.drawable.browser;
    }

    @Override
    public boolean d(int id, batman.android.moveit.b.b_2 window) {

        webView.destroy();
        inputMethodManager.hideSoftInputFromWindow(urlField.getWindowToken(), 0);
        return false;
    }

    @Override
    public void h(int window_id) {
        o(window_id);
        final batman.android.moveit.b.b_2 window = q(window_id);

        final batman.android.moveit.b.b_2.a_2 windowEditor = window.a();
        windowEditor.a(true, window_id, R.drawable.browser);
        windowEditor.b(1.0F, 1.0F).b(0, 0).a();

        final int id = window_id;
        Handler _handler = new Handler();
        _handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                batman.android.moveit.b.b_2.a_2 windowEditor = window.a();
                float scale = windowManager.f(id);
                windowEditor.a(1, scale > 1 ? 1 : scale);
                windowEditor.a((int) getResources().getDimension(R.dimen.size35dp),
                        (int) getResources().getDimension(R.dimen.size35dp)).a();
            }
        }, 10);
    }



    private void loadSearchUrl(WebView webView)
    {
        try {
            final WebView web = webView;
            this.webView.setVisibility(View.VISIBLE);
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(urlField.getWindowToken(), 0);

            // Captured as final so that the error handler can search for exactly this text.
            final String query = urlField.getText().toString();

            web.getSettings().setJavaScriptEnabled(true);
            web.getSettings().setLoadsImagesAutomatically(true);
            web.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            // An initial scale of 1 together with overview mode and a wide viewport makes pages
            // open zoomed out to fit their width.
            web.setInitialScale(1);
            web.getSettings().setLoadWithOverviewMode(true);
            web.getSettings().setUseWideViewPort(true);
            web.getSettings().setSupportZoom(true);
            web.getSettings().setBuiltInZoomControls(true);
            web.canGoBackOrForward(0);

            // A new client replaces the old one on every search, and each one captures that
            // search's query.
            web.setWebViewClient(new WebViewClient(){
                @Override
                public void onPageFinished(WebView view, String url) {
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                    // Back and forward commit later than their click; the history is current here.
                    updateNavigationButtons();
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    {
                        // Only the page itself counts; an image or script on an unknown host does not.
                        if(request.isForMainFrame() && "net::ERR_NAME_NOT_RESOLVED".equals(error.getDescription().toString())) { // unknown host: search for the typed text instead
                            String URL = "https://www.google.co.in/search?q=" + Uri.encode(query);
                            web.loadUrl(URL);
                        }
                    }
                }
            });
            // An address with a scheme loads as typed; a host with a subdomain gets only "http://".
            String host = query.split("/")[0];
            String URL = query.contains("://") ? query : "http://" + (host.indexOf('.') != host.lastIndexOf('.') ? "" : "www.") + query;
            webView.loadUrl(URL);
            Logger.debug(tag, "URL :" + URL);
            history =  this.webView.copyBackForwardList();
            // A new load discards forward entries, so forward starts grey.
            forwardButton.setImageResource(R.drawable.ic_arrow_forward_gray_24dp);

            if(history.getSize() >=1 && history.getCurrentIndex() >=0) {
                backButton.setImageResource(R.drawable.ic_arrow_back_black_24dp);
            }
        }
        catch (Exception e)
    {
        Logger.debug(tag, "BrowserApp Exception :" + e);
    }
    }


    private void updateNavigationButtons()
    {
        history =  webView.copyBackForwardList();
        Logger.debug(tag, "list size:" + history.getSize());
        Logger.debug(tag, "list in:" + history.getCurrentIndex());

        if(history.getItemAtIndex(history.getCurrentIndex()) !=null)
        {
            String babo= history.getItemAtIndex(history.getCurrentIndex()).getOriginalUrl();
            // Shown as typed: without scheme, "www." and a trailing slash.
            babo = babo.replaceFirst("^[a-zA-Z]+://(www\\.)?", "").replaceFirst("/$", "");
            urlField.setText(babo);
        }

        if(history.getSize() >=1 && history.getCurrentIndex() > 0) {
            backButton.setImageResource(R.drawable.ic_arrow_back_black_24dp);
        }
        else
        {
            backButton.setImageResource(R.drawable.ic_arrow_back_gray_24dp);
        }
        if(history.getCurrentIndex()  < history.getSize()-1)
        {
            forwardButton.setImageResource(R.drawable.ic_arrow_forward_black_24dp);
        }
        else
        {
            forwardButton.setImageResource(R.drawable.ic_arrow_forward_gray_24dp);
        }
    }

    @Override
    public void j(int newOrientation) {
        Logger.debug(tag,"orientation :" +newOrientation);
        // Same debounce as the other windows: only the last change within 500 ms triggers
        // a(windowId, true), while k(windowId) runs on every change.
        if(orientationHandler == null) {
            orientationHandler = new Handler();
        }
        else
        {
            orientationHandler.removeCallbacks(orientationRunnable);
        }


        k(windowId);

     orientationRunnable = new Runnable() {
        @Override
        public void run() {
            a(windowId,true);
        }
    };

        orientationHandler.postDelayed(orientationRunnable , 500);
}

    @Override
    public void onClick(View view) {
        // Unknown ids return early and skip the button refresh; refresh, back and forward all fall
        // through to it.
        switch (view.getId())
        {
            case R.id.refresh:
                webView.reload();
                break;

            case R.id.im_backward:
                history =  webView.copyBackForwardList();
                webView.goBack();
                break;
            case R.id.im_forward:
                history =  webView.copyBackForwardList();
                webView.goForward();
                break;
            default:
                return;
        }

        updateNavigationButtons();

    }
}
