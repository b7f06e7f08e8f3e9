/*
 * Robolectric tests of InternalWebBrowserActivity opened on top of a running BrowserActivity,
 * which @Before starts because several links answer to the main app rather than to the browser.
 * Each test opens the browser on PAGE and checks what the ShadowWebView recorded (loads, headers,
 * history calls, evaluated JavaScript), whether the browser is finishing, or the main app's
 * lastUrl. Robolectric's WebView does not navigate, so links are tested by calling the
 * WebViewClient's shouldOverrideUrlLoading directly and then waiting for background work.
 */
package com.norterex.app.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;

import com.norterex.android.app.R;
import com.norterex.app.AppHarness;
import com.norterex.app.common.KsSharedPrefs;
import com.norterex.app.ui.BrowserActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/** The in-app browser: its controls, the links it handles itself and the headers it sends when asked. */
@RunWith(RobolectricTestRunner.class)
public class InternalWebBrowserActivityTest {

    /**
     * Its host matches the app's host; the CloseBrowser test relies on this, because requests from
     * other hosts are ignored.
     */
    private static final String PAGE = "https://app.eduplatform.example/help.html";

    /**
     * The main activity, whose lastUrl and web view receive the answers that the browser's links
     * produce.
     */
    private BrowserActivity app;

    @Before
    public void startApp() {
        app = AppHarness.start();
    }

    /**
     * The flag is passed as PROVIDE_HTTP_CORS_HEADERS and decides whether the first load carries
     * the extra headers.
     */
    private InternalWebBrowserActivity open(boolean corsHeaders) {
        Intent intent = new Intent(app, InternalWebBrowserActivity.class)
                .putExtra(InternalWebBrowserActivity.INTENT_DATA_URL, PAGE)
                .putExtra(InternalWebBrowserActivity.PROVIDE_HTTP_CORS_HEADERS, corsHeaders);
        // setup runs create, start and resume, so the page is already loaded when this returns.
        return Robolectric.buildActivity(InternalWebBrowserActivity.class, intent).setup().get();
    }

    private static WebView webView(InternalWebBrowserActivity browser) {
        return browser.findViewById(R.id.web_view);
    }

    /** The page navigates to url; true when the browser handled it itself. */
    private static boolean follow(InternalWebBrowserActivity browser, String url) {
        // Robolectric never calls the client on loadUrl, so the override is invoked by hand with
        // the same view.
        boolean handled = shadowOf(webView(browser)).getWebViewClient().shouldOverrideUrlLoading(webView(browser), url);
        // Waiting lets any work the handler posted, such as answers to the main app, finish before
        // the caller checks.
        AppHarness.waitForBackgroundWork();
        return handled;
    }

    @Test
    public void opensTheUrlWithTheCorsHeadersOnlyWhenAsked() {
        // The token is stored before opening because the sso header is built from it at load time,
        // as Bearer plus the token.
        KsSharedPrefs.INSTANCE.putString("user_token", "token-1", true);
        InternalWebBrowserActivity browser = open(true);
        assertEquals(PAGE, shadowOf(webView(browser)).getLastLoadedUrl());
        assertEquals(PAGE, ((EditText) browser.findViewById(R.id.url_editor)).getText().toString());
        Map<String, String> headers = new HashMap<>();
        headers.put("norterex-api", "1.0");
        headers.put("client-id", "classoos-mobile");
        headers.put("sso", "Bearer token-1");
        assertEquals(headers, shadowOf(webView(browser)).getLastAdditionalHttpHeaders());

        // Without the flag no header map is passed at all, so the recorded value is null rather
        // than an empty map.
        assertNull(shadowOf(webView(open(false))).getLastAdditionalHttpHeaders());
    }

    @Test
    public void urlBoxBackClearAndCloseControls() {
        InternalWebBrowserActivity browser = open(false);
        EditText urlBox = browser.findViewById(R.id.url_editor);
        urlBox.setText("https://app.eduplatform.example/other.html");
        urlBox.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals("https://app.eduplatform.example/other.html", shadowOf(webView(browser)).getLastLoadedUrl());
        urlBox.setText("museum.example/moon");
        urlBox.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals("http://museum.example/moon", shadowOf(webView(browser)).getLastLoadedUrl());

        // Robolectric keeps no history of its own: the two pages were visited.
        shadowOf(webView(browser)).pushEntryToHistory(PAGE);
        shadowOf(webView(browser)).pushEntryToHistory("https://app.eduplatform.example/other.html");
        browser.findViewById(R.id.back_btn).performClick();
        assertEquals(1, shadowOf(webView(browser)).getGoBackInvocations());
        browser.findViewById(R.id.clear_text_btn).performClick();
        assertEquals("", urlBox.getText().toString());
        // Clearing the text must not close the browser; only the close button does.
        assertFalse(browser.isFinishing());
        browser.findViewById(R.id.close_btn).performClick();
        assertTrue(browser.isFinishing());
    }

    @Test
    public void closeBrowserFromThePageClosesTheBrowser() throws Exception {
        InternalWebBrowserActivity browser = open(false);
        // The page bridge is registered under the name cpjs, and its class is not visible here, so
        // sendData is called by reflection.
        Object bridge = shadowOf(webView(browser)).getJavascriptInterface("cpjs");
        // a page of another host gets no answer
        webView(browser).loadUrl("https://museum.example/moon");
        bridge.getClass().getMethod("sendData", String.class, String.class).invoke(bridge, "CloseBrowser", "{}");
        AppHarness.waitForBackgroundWork();
        assertFalse(browser.isFinishing());
        // After loading PAGE, which is on the app's host, the same request is honoured.
        webView(browser).loadUrl(PAGE);
        bridge.getClass().getMethod("sendData", String.class, String.class).invoke(bridge, "CloseBrowser", "{}");
        AppHarness.waitForBackgroundWork();
        assertTrue(browser.isFinishing());
    }

    @Test
    public void ssoLoginLinkSignsInTheWebApp() {
        InternalWebBrowserActivity browser = open(false);
        // The link carries colon-separated key=value pairs; an empty error_message with a token
        // counts as success and becomes a SsoLogin answer.
        assertTrue(follow(browser, "ssologin://token=T1:user_id=U1:salt=S1:error_message="));
        assertEquals(AppHarness.answer("SsoLogin", "{\"token\":\"T1\",\"salt\":\"S1\",\"user_id\":\"U1\"}"), AppHarness.lastUrl(app));
    }

    @Test
    public void ssoLoginLinkWithoutATokenClosesTheBrowser() {
        InternalWebBrowserActivity browser = open(false);
        String before = AppHarness.lastUrl(app);
        // With no token the browser closes and clears its cache, and the main app's last answer
        // must stay unchanged.
        assertTrue(follow(browser, "ssologin://error_message=denied"));
        assertTrue(browser.isFinishing());
        assertTrue(shadowOf(webView(browser)).wasClearCacheCalled());
        assertEquals(before, AppHarness.lastUrl(app));
    }

    @Test
    public void loginFailurePageSetsTheWebAppLanguage() {
        // A stored language of he leads to the rtl direction being written into the main app's web
        // view, not the browser's.
        KsSharedPrefs.INSTANCE.putString("user_language", "he", true);
        follow(open(false), "https://my.eduplatform.example/failure.php?error=1");
        assertEquals("localStorage.setItem('login-direction','rtl');",
                shadowOf(AppHarness.webView(app)).getLastEvaluatedJavascript());
    }

    @Test
    public void backLinksCloseTheBrowserAndBackAndSyncSyncsTheWebApp() {
        InternalWebBrowserActivity browser = open(false);
        // A path ending in back: closes the browser without a sync, which the next check confirms.
        follow(browser, "https://app.eduplatform.example/back:");
        assertTrue(browser.isFinishing());
        String before = AppHarness.lastUrl(app);
        assertFalse(before.contains("SyncNow"));

        browser = open(false);
        // backandsync: closes the browser too and additionally sends SyncNow to the main app.
        follow(browser, "https://app.eduplatform.example/backandsync:");
        assertTrue(browser.isFinishing());
        assertEquals(AppHarness.answer("SyncNow", null), AppHarness.lastUrl(app));
    }

    @Test
    public void openLinkOpensAnotherBrowser() {
        InternalWebBrowserActivity browser = open(false);
        // The open: prefix is removed and the rest opens in a new InternalWebBrowserActivity.
        assertTrue(follow(browser, "open:https://app.eduplatform.example/more.html"));
        Intent started = shadowOf(browser).getNextStartedActivity();
        assertEquals(InternalWebBrowserActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://app.eduplatform.example/more.html",
                started.getStringExtra(InternalWebBrowserActivity.INTENT_DATA_URL));
    }

    @Test
    public void intentLinkWithoutTheAppLoadsTheFallbackThenOpensTheStore() {
        InternalWebBrowserActivity browser = open(false);
        // No app with this package is installed under Robolectric, so the link cannot be opened
        // directly; the fallback URL is percent-encoded.
        String link = "intent://scan/#Intent;scheme=zxing;package=com.example.scanner;"
                + "S.browser_fallback_url=https%3A%2F%2Fapp.eduplatform.example%2Ffallback.html;end";
        // The first attempt loads the decoded fallback page and starts no activity.
        assertTrue(follow(browser, link));
        assertEquals("https://app.eduplatform.example/fallback.html", shadowOf(webView(browser)).getLastLoadedUrl());
        assertNull(shadowOf(browser).getNextStartedActivity());

        // Following the same link again no longer uses the fallback: it opens a store page for the
        // named package.
        assertTrue(follow(browser, link));
        Intent store = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.scanner", store.getDataString());
        // a link that names no app is taken too
        assertTrue(follow(browser, "intent://scan/#Intent;scheme=zxing;end"));
    }
}
