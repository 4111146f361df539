/*
 * Opens each web window from the dashboard and checks which address its WebView loads, using
 * ShadowWebView's record of loaded URLs, history and reload count. search types text and sends the
 * keyboard's search action; menuNavigates seeds the shadow history with two entries so Back,
 * Forward and Reload from the window's menu have somewhere to go. hostNotFound calls the window's
 * own WebViewClient with a host-lookup error, to check when the browser falls back to a search.
 */
package obneren.customapps;

import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.batman.obneren.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import obneren.Host;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J26-J31: the web windows load the page asked for; back, forward and reload. */
@RunWith(RobolectricTestRunner.class)
public class WebWindowsTest {
    private View window;

    @Before
    public void setUp() throws Exception {
        Host.reset();
    }

    /**
     * Opens app from the dashboard, keeps its top view in window for later lookups, and returns
     * the WebView with the given id.
     */
    private WebView open(String app, int webView) throws Exception {
        Host.openFromDashboard(app);
        window = Host.top();
        return (WebView) window.findViewById(webView);
    }

    /** Opens app, types text in field, presses the keyboard's search key and checks that url shows. */
    private WebView search(String app, int webView, int field, String text, String url) throws Exception {
        WebView web = open(app, webView);
        EditText editText = (EditText) window.findViewById(field);
        editText.setText(text);
        // The window loads only on the search editor action, so setText alone would load nothing.
        editText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, web.getVisibility());
        return web;
    }

    /** The user follows a link from the page, then goes back, forward and reloads from the menu. */
    private void menuNavigates(WebView web) throws Exception {
        ShadowWebView page = shadowOf(web);
        // The shadow history starts empty, so the loaded page is pushed first and a link second;
        // Back then returns to the loaded page.
        page.pushEntryToHistory(page.getLastLoadedUrl());
        page.pushEntryToHistory("https://example.org/link");
        Host.menu(window, "Back");
        assertEquals(page.getLastLoadedUrl(), web.getUrl());
        Host.menu(window, "Forward");
        assertEquals("https://example.org/link", web.getUrl());
        Host.menu(window, "Reload");
        // ShadowWebView counts reload calls; one press of Reload gives 1.
        assertEquals(1, page.getReloadInvocations());
    }

    @Test
    public void browserLoadsTheTypedAddressAndNavigatesWithItsButtons() throws Exception {
        WebView web = search("Browser", R.id.web_browser, R.id.et_browser, "example.com", "http://www.example.com");

        shadowOf(web).pushEntryToHistory("http://www.example.com/");
        shadowOf(web).pushEntryToHistory("http://www.example.com/news/");
        window.findViewById(R.id.im_backward).performClick();
        assertEquals("http://www.example.com/", web.getUrl());
        assertEquals("example.com", ((TextView) window.findViewById(R.id.et_browser)).getText().toString());
        window.findViewById(R.id.im_forward).performClick();
        assertEquals("http://www.example.com/news/", web.getUrl());
        window.findViewById(R.id.refresh).performClick();
        assertEquals(1, shadowOf(web).getReloadInvocations());
    }

    /** The page loading in web reports that the host of url, the page itself or a part of it, does not resolve. */
    private static void hostNotFound(WebView web, final String url, final boolean mainFrame) {
        // A dynamic proxy stands in for the request: getUrl returns url, isForMainFrame returns
        // mainFrame, any other boolean method returns true and everything else null.
        InvocationHandler requested = new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                return method.getName().equals("getUrl") ? Uri.parse(url)
                        : method.getName().equals("isForMainFrame") ? mainFrame
                        : method.getReturnType() == boolean.class ? Boolean.TRUE : null;
            }
        };
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(WebWindowsTest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, requested);
        // Calls onReceivedError on the client the window set on the WebView, with
        // ERROR_HOST_LOOKUP as the code.
        shadowOf(web).getWebViewClient().onReceivedError(web, request, new WebResourceError() {
            @Override
            public int getErrorCode() {
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            @Override
            public CharSequence getDescription() {
                return "net::ERR_NAME_NOT_RESOLVED";
            }
        });
    }

    @Test
    public void browserSearchesGoogleForTextThatIsNoHost() throws Exception {
        // Text with a space is first loaded as an address; when the main frame's host lookup
        // fails, the window loads a search for the text, with the space encoded as %20.
        WebView web = search("Browser", R.id.web_browser, R.id.et_browser, "two words", "http://www.two words");
        hostNotFound(web, "http://www.two words", true);
        assertEquals("https://www.google.co.in/search?q=two%20words", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void browserKeepsThePageWhenAnImageOnItIsOnAnUnknownHost() throws Exception {
        WebView web = search("Browser", R.id.web_browser, R.id.et_browser, "example.com", "http://www.example.com");
        // The failure is for an image, not the main frame, so the page already loaded must stay
        // the last URL.
        hostNotFound(web, "http://images.nowhere.invalid/logo.png", false);
        assertEquals("http://www.example.com", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void browserLoadsAnAddressWithASchemeOrASubdomainAsTyped() throws Exception {
        WebView web = search("Browser", R.id.web_browser, R.id.et_browser, "https://example.org/a", "https://example.org/a");
        EditText field = (EditText) window.findViewById(R.id.et_browser);
        field.setText("m.example.com");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("http://m.example.com", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void googleSearchLoadsResultsForTheTypedText() throws Exception {
        // The query is form-encoded: the space becomes + and & becomes %26.
        menuNavigates(search("Google Search", R.id.web_google_search, R.id.et_google_search, "a b&c",
                "https://www.google.com/search?q=a+b%26c"));
    }

    @Test
    public void googleImagesLoadsImageResultsForTheTypedText() throws Exception {
        menuNavigates(search("Google Images", R.id.web_google_images, R.id.et_search, "red car",
                "https://www.google.co.in/search?q=red+car&source=lnms&tbm=isch&sa=X"));
    }

    @Test
    public void translatorLoadsTheTranslatorOnOpen() throws Exception {
        // The translator loads its page on opening, with no typed text.
        WebView web = open("Google Translator", R.id.web_translator);
        assertEquals("https://translate.google.com/", shadowOf(web).getLastLoadedUrl());
        menuNavigates(web);
    }

    @Test
    public void wikiSearchLoadsTheArticleForTheTypedText() throws Exception {
        // Wikipedia titles use %20 for spaces, not +.
        search("Wiki search", R.id.web_wiki_search, R.id.et_wiki_search, "New York",
                "https://en.wikipedia.org/wiki/New%20York");
    }

    @Test
    public void youtubeFacebookAndTwitterLoadTheirPagesOnOpen() throws Exception {
        assertEquals("https://facebook.com/", shadowOf(open("Facebook", R.id.facebookWebView)).getLastLoadedUrl());
        assertEquals("https://twitter.com/login", shadowOf(open("Twitter", R.id.twitterWebView)).getLastLoadedUrl());
        WebView web = open("Youtube", R.id.youtubeWebView);
        assertEquals("https://youtube.com/", shadowOf(web).getLastLoadedUrl());
        menuNavigates(web);
        // The menu's "Sign in" item loads the mobile sign-in page in the same WebView.
        Host.menu(window, "Sign in");
        assertEquals("https://m.youtube.com/signin", shadowOf(web).getLastLoadedUrl());
    }
}
