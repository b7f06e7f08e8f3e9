package com.norterex.app.ui.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.google.gson.Gson;
import com.norterex.android.app.R;
import com.norterex.app.common.NorterexApplication;
import com.norterex.app.common.KsSharedPrefs;
import com.norterex.app.js.handlers.HandlersStore;
import com.norterex.app.js.handlers.JSRequestHandler;
import com.norterex.app.js.handlers.OpenLink;
import com.norterex.app.js.params.SsoLogin;
import com.norterex.app.localization.LocalRes;
import com.norterex.app.ui.BrowserActivity;
import com.norterex.app.utils.Constants;
import com.norterex.app.utils.FontUtils;
import com.norterex.app.utils.KsLog;
import com.norterex.app.utils.UiUtils;
import com.norterex.app.utils.Utils;

import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class InternalWebBrowserActivity extends Activity {

    private static final String TAG = "InternalWebBrowserActivity";

    /**
     * Marker for in-page links whose remainder opens in a new instance of this activity.
     */
    private static final String OPEN_STRING = "open:";
    /**
     * Resource URLs containing this always hide the back button.
     */
    private static final String TRY_FIRE_FLY = "tryfirefly";
    private static final String GOOGLE_PLAY_PATH = "https://play.google.com/store/apps/details?id=";
    private static final String SSO_LOGIN = "ssologin://";
    /**
     * A URL containing this triggers one localStorage call in the main web fragment.
     */
    private static final String GLABAL_LOGIN = "failure.php?error=";

    private EditText mAddressBox;
    private ImageButton mBackButton;
    private ImageButton mClearButton;
    private WebView mWebView;

    private String mSearchUrl;

    /**
     * Read from the PROVIDE_HTTP_CORS_HEADERS extra; when true the first load carries token and
     * client headers.
     */
    private boolean mProvideHttpCorsHeaders = false;
    /**
     * use {@link InternalWebBrowserActivity#INTENT_WEBVIEW_LAYOUT_PARAMS} key to set the bundle param
     */
    private OpenLink.OpenLinkParams mWebViewLayout = null;
    private boolean isFirstEnterToWebrowserWithoutApp = true;
    private boolean isFirstEnterToWebrowserWithApp = true;
    /**
     * Recorded just before an external app is launched and reapplied in onResume; starts as
     * portrait.
     */
    private boolean isActivityInPortraitMode = true;

    public static final String INTENT_DATA_URL = "LinkEditor.url";
    public static final String PROVIDE_HTTP_CORS_HEADERS = "http_headers";
    public static final String INTENT_WEBVIEW_LAYOUT_PARAMS = "InternalWebBrowser.layoutParams";

    /**
     * Only the ordinals are used: topBarType is compared with "0", "1" or "2".
     */
    private enum PageHeaderLayoutOptions {
        FULL_PAGE_HEADER,
        NO_PAGE_HEADER,
        PARTIAL_PAGE_HEADER
    }

    /**
     * Makes the localStorage call run at most once per activity.
     */
    private boolean isSettingLocalStorage = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(UiUtils.getWebBrowserLayout());
        // Must run before initUi, which reads mWebViewLayout; the address box is filled only after
        // initUi has created it.
        initLocalData(getIntent().getExtras());
        initUi();
        String urlToLoad = mSearchUrl;
        mAddressBox.setText(urlToLoad);

        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("intent://")) {
                    try {
                        Context context = view.getContext();
                        Intent intent = new Intent();
                        intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        if (intent != null) {
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setComponent(null);
                            intent.setSelector(null);
                            view.stopLoading();

                            PackageManager packageManager = context.getPackageManager();
                            // A null result means no installed activity can handle the intent.
                            ResolveInfo info = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                            if (info != null) {
                                // After the first swallowed link, each later one records the
                                // current orientation and starts the app.
                                if (!isFirstEnterToWebrowserWithApp) {
                                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                        isActivityInPortraitMode = true;
                                    } else {
                                        isActivityInPortraitMode = false;
                                    }
                                    context.startActivity(intent);
                                } else {
                                    isFirstEnterToWebrowserWithApp = false;
                                }
                            } else {
                                // The first unhandled link loads browser_fallback_url in this
                                // view; later ones open the store page for the package named in
                                // the URL.
                                if (isFirstEnterToWebrowserWithoutApp) {
                                    isFirstEnterToWebrowserWithoutApp = false;
                                    String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                                    view.loadUrl(fallbackUrl);
                                }
                                else {
                                    String packageName = getPackageNameFromUrl(url);
                                    startActivity(new Intent(Intent.ACTION_VIEW,
                                            Uri.parse(GOOGLE_PLAY_PATH + packageName)));
                                }
                            }
                            return true;
                        }

                    } catch (URISyntaxException e) {
                        // An unparsable intent URL is consumed and nothing is loaded.
                        return true;
                    }
                } else {

                    // backandsync: sends message 160 to the BrowserActivity handler before
                    // finishing, while back: only finishes; neither returns, so the checks below
                    // still see the same URL.
                    if (url.contains("backandsync:")) {
                        Handler handler = NorterexApplication.getHandlerForClass(BrowserActivity.class.getName());
                        if (handler != null) {
                            Message.obtain(handler, 160).sendToTarget();
                        }
                        finish();
                    } else if (url.contains("back:")) {
                        finish();
                    }
                    if (url.contains(OPEN_STRING)) {

                        String data = url.replace(OPEN_STRING, "");

                        Bundle extras = new Bundle();
                        extras.putInt("LinkEditor.mode", 10);

                        if (!TextUtils.isEmpty(data)) {
                            extras.putString(InternalWebBrowserActivity.INTENT_DATA_URL, data);

                        }

                        Intent intent = new Intent(InternalWebBrowserActivity.this, InternalWebBrowserActivity.class);
                        intent.putExtras(extras);

                        startActivity(intent);
                        return true;
                    }

                    if (url.contains(SSO_LOGIN)) {
                        // Each part is cut from between fixed markers; if any comes back empty,
                        // cache and cookies are cleared and the browser closes.
                        String token = getSSOTokenFromUrl(url);
                        String salt = getSSOSaltFromUrl(url);
                        String userID = getSSOUserIdFromUrl(url);
                        if (token.equals("") || salt.equals("") || userID.equals("")) {
                            clearCacheAndHistory();
                            finish();

                        } else {
                            // try to SsoLogin
                            SsoLogin ssoLogin = new SsoLogin(token, salt, userID);
                            // Otherwise the values go as JSON to the SsoLogin JS function of the
                            // main web fragment, and this browser stays open.
                            String ssoLoginUrl = Utils.compileJsFunctionUrl("SsoLogin", ssoLogin.toJsonString());

                            Utils.loadUrlToMainWebFragment(ssoLoginUrl);

                        }
                        // SSO URLs are always consumed, whether login was attempted or not.
                        return true;
                    }

                    if ((url.contains(GLABAL_LOGIN)) && (!isSettingLocalStorage)) {
                        isSettingLocalStorage = true;
                        Utils.loadUrlToMainWebFragment("localStorage.setItem");
                    }

                }

                // Any URL not consumed above is shown in the address box and left to the default
                // handling.
                mAddressBox.setText(url);
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                KsLog.d(TAG, "Page finished loading ");
                mAddressBox.setText(url);
                super.onPageFinished(view, url);

            }

            @Override
            public void onLoadResource(WebView view, String url) {
                KsLog.d(TAG, "onLoadResource");
                // Runs for every resource, so the last resource loaded decides whether back shows:
                // it needs history and a URL without the TRY_FIRE_FLY marker.
                if (mWebView.canGoBack() && url != null && !url.contains(TRY_FIRE_FLY)) {
                    mBackButton.setVisibility(View.VISIBLE);
                } else {
                    mBackButton.setVisibility(View.INVISIBLE);
                }
                super.onLoadResource(view, url);
            }
        });


        // build the extra request headers here
        Map<String, String> permissionsData = null;


        // Headers are built only when the extra asked for them; token and client id come from
        // shared prefs, otherwise the map stays null.
        if (mProvideHttpCorsHeaders) {
            permissionsData = new HashMap<>();
            KsSharedPrefs prefs = KsSharedPrefs.INSTANCE;
            String token = prefs.getString("user_token");
            permissionsData.put("norterex-api", "1.0");
            permissionsData.put("client-id", prefs.getString("client_id"));
            permissionsData.put("sso", "Bearer " + token);
        }
        // Restoring state happens before loadUrl, so the start URL is still loaded afterwards.
        if (savedInstanceState != null && mWebView != null) {
            mWebView.restoreState(savedInstanceState);
        }

        mWebView.loadUrl(urlToLoad, permissionsData);

        // Phone layout: a localized close label, and the view switcher gets weight 2 at zero width
        // and flips to its next child.
        if (!BrowserActivity.tabletMode) {
            TextView close = this.findViewById(R.id.txvClose);
            if (close != null) {
                close.setText(LocalRes.getString("TXT_close"));
                close.setTypeface(FontUtils.getFont(this, FontUtils.FONT_OPEN_SANS));
                close.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        InternalWebBrowserActivity.this.finish();
                    }
                });
            }

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2);
            ViewSwitcher viewSwitcher = this.findViewById(R.id.viewSwitcher);
            if (viewSwitcher != null) {
                viewSwitcher.setLayoutParams(params);
                viewSwitcher.showNext();
            }
        } else {
            // Tablet layout hides the add-link button.
            Button add_link_btn = findViewById(R.id.add_link_btn);
            add_link_btn.setVisibility(View.INVISIBLE);
        }
        // Lets other code close this browser by sending any message to the handler registered
        // under this class name.
        NorterexApplication.registerHandlerForClass(new MyHandler(), InternalWebBrowserActivity.class.getName());
    }

    private void initUi() {
        // Raised to 1 only for the partial header, which the end of this method turns into a
        // close-only bar.
        int headerLayoutType = 0; // 0 - full or no header, 1 - partial header
        LinearLayout headerBtn = findViewById(R.id.page_header);
        if (headerBtn != null && null != mWebViewLayout) {
            // topBarType is matched against the ordinal as a string, e.g. "2" selects
            // PARTIAL_PAGE_HEADER; any other value leaves the header as laid out.
            if (String.valueOf(PageHeaderLayoutOptions.FULL_PAGE_HEADER.ordinal()).equalsIgnoreCase(mWebViewLayout.topBarType)) {
                headerBtn.setVisibility(View.VISIBLE);
            } else if (String.valueOf(PageHeaderLayoutOptions.NO_PAGE_HEADER.ordinal()).equalsIgnoreCase(mWebViewLayout.topBarType)) {
                headerBtn.setVisibility(View.GONE);
            } else if (String.valueOf(PageHeaderLayoutOptions.PARTIAL_PAGE_HEADER.ordinal()).equalsIgnoreCase(mWebViewLayout.topBarType)) {
                headerBtn.setVisibility(View.VISIBLE);
                headerLayoutType = 1; //only the close button will be displayed
            }
        }
        Button closeBtn = findViewById(R.id.close_btn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        String client_id = KsSharedPrefs.INSTANCE.getString("client_id");
        // The close label is localized only for one particular client id or an empty one.
        if (client_id != null && ("classoos-tablet".equalsIgnoreCase(client_id) || client_id.equals(""))) {
            closeBtn.setText(LocalRes.getString("TXT_close"));
        }
        mBackButton = findViewById(R.id.back_btn);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWebView.goBack();
            }
        });
        mAddressBox = findViewById(R.id.url_editor);
        mAddressBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { /* nothing to do! */ }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { /* nothing to do! */ }

            @Override
            public void afterTextChanged(Editable changedStream) {
                // mClearButton is set further down, and this runs only on later edits; a non-empty
                // box shows the clear button only while the box is visible, so the partial header
                // keeps it hidden.
                if (TextUtils.isEmpty(changedStream)) {
                    mClearButton.setVisibility(View.INVISIBLE);
                } else if (mAddressBox.getVisibility() == View.VISIBLE) {
                    mClearButton.setVisibility(View.VISIBLE);
                }
            }
        });
        mAddressBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // On Go the typed URL gets a protocol if it lacks one, the keyboard is hidden and
                // the box text is loaded.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    validateUrl();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mAddressBox.getWindowToken(), 0);
                    loadUrlInWebView(mAddressBox.getText().toString());
                    handled = true;
                }
                return handled;
            }
        });
        mClearButton = findViewById(R.id.clear_text_btn);
        mClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAddressBox.setText("");
            }
        });
        mWebView = findViewById(R.id.web_view);
        // The JavaScript bridge is attached during this shared WebView setup.
        UiUtils.initWebViewForDefaultCache(getApplicationContext(), mWebView, new IJavascriptHandler());
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.requestFocus(View.FOCUS_DOWN);
        mWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Taking focus on touch lets page inputs receive the keyboard; returning false
                // leaves the touch to the WebView.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        if (!v.hasFocus()) {
                            v.requestFocus();
                        }
                        break;
                }
                return false;
            }
        });
        if (headerLayoutType != 0) {
            // partial header layout
            closeBtn.setVisibility(View.VISIBLE);
            mBackButton.setVisibility(View.INVISIBLE);
            mAddressBox.setVisibility(View.INVISIBLE);
            mClearButton.setVisibility(View.GONE);
        }

    }

    private void validateUrl() {
        String urlInBox = getTargetUrl();
        try {
            URL u = new URL(urlInBox);
        } catch (MalformedURLException e) {
            String errMsg = e.getMessage();
            // Detection depends on the exception message text.
            if (errMsg.contains("Protocol not found") || errMsg.contains("no protocol")) {
                String newUrl = "http://" + urlInBox;
                mAddressBox.setText(newUrl);
            }
        }
    }


    public String getTargetUrl() {
        return mAddressBox.getText().toString();
    }

    /**
     * Posts to the UI thread, so callers on any thread may use it.
     */
    public void loadUrlInWebView(final String url) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl(url);
            }
        });
    }


    private void initLocalData(Bundle data) {
        mSearchUrl = data.getString(INTENT_DATA_URL);
        // A missing flag reads as false.
        mProvideHttpCorsHeaders = data.getBoolean(PROVIDE_HTTP_CORS_HEADERS);

        // extract mWebView params (header, etc.)
        String layoutParams = data.getString(INTENT_WEBVIEW_LAYOUT_PARAMS);
        // Empty or absent layout JSON leaves mWebViewLayout null, and initUi then skips the header
        // rules.
        if (!TextUtils.isEmpty(layoutParams)) {
            Gson gson = new Gson();

            mWebViewLayout = gson.fromJson(layoutParams, OpenLink.OpenLinkParams.class);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            if (mWebView != null) {
                // WebView.onPause is called by reflection, and any failure is ignored.
                Class.forName("android.webkit.WebView").getMethod("onPause", null).invoke(mWebView, null);
            }
        } catch (ClassNotFoundException e) {
            e.getMessage();
        } catch (NoSuchMethodException e) {
            e.getMessage();
        } catch (InvocationTargetException e) {
            e.getMessage();
        } catch (IllegalAccessException e) {
            e.getMessage();
        }
    }

    @Override
    public void onDestroy() {
        // The WebView is torn down before the activity's own destroy step.
        mWebView.destroyDrawingCache();
        mWebView.destroy();
        super.onDestroy();
    }


    private String getPackageNameFromUrl(String url) {
        if (url.indexOf("package=") < 0) {
            return "";
        }
        url = url.substring(url.indexOf("package="));
        url = url.substring(url.indexOf("package="), url.indexOf(";"));
        url = url.replace("package=", "");
        return url;
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onResume() {
        super.onResume();
        if (mWebView != null) {
            mWebView.onResume();
        }
        // Reapplies the orientation stored when an external app was launched.
        if (isActivityInPortraitMode) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    private String getSSOTokenFromUrl(String url) {
        try {
            url = url.substring(url.indexOf("token="), url.indexOf(":user_id"));
            url = url.replace("token=", "");
            return url;
        } catch (Exception e) {
            return "";
        }
    }

    private String getSSOSaltFromUrl(String url) {
        try {
            url = url.substring(url.indexOf("salt="), url.indexOf(":error_message"));
            url = url.replace("salt=", "");
            return url;
        } catch (Exception e) {
            return "";
        }
    }

    private String getSSOUserIdFromUrl(String url) {
        try {
            url = url.substring(url.indexOf("user_id="), url.indexOf(":salt"));
            url = url.replace("user_id=", "");
            return url;
        } catch (Exception e) {
            return "";
        }
    }


    /**
     * Wipes cache, history, saved form data and all cookies; newer APIs remove and flush directly,
     * older ones go through CookieSyncManager.
     */
    private void clearCacheAndHistory() {
        mWebView.clearCache(true);
        mWebView.clearHistory();
        WebSettings settings = mWebView.getSettings();
        settings.setSaveFormData(false);
        settings.setSavePassword(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            //noinspection deprecation
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(this);
            cookieSyncMngr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
    }

    /**
     * Bridge object whose sendData is callable from page JavaScript.
     */
    public class IJavascriptHandler {
        IJavascriptHandler() {
        }

        @JavascriptInterface
        public void sendData(String function, String data) {
            // Bridge calls arrive off the UI thread; posting to the WebView lets getUrl and the
            // handlers run on it.
            mWebView.post(() -> {
                // Only pages on the web app's own host may call the app's handlers.
                Uri page = Uri.parse(String.valueOf(mWebView.getUrl()));
                // String.valueOf turns a null URL into "null", which fails this check.
                if (!Constants.HTTPS_PREFIX.equals(page.getScheme())
                        || !Uri.parse(Constants.getHtmlRootUrl()).getHost().equals(page.getHost())) {
                    return;
                }
                // Unknown function names are ignored.
                JSRequestHandler handler = HandlersStore.INSTANCE.getJSHandler(function);
                if (handler != null) {
                    handler.setParams(InternalWebBrowserActivity.this, mWebView, data);
                    handler.processRequest();
                }
            });
        }
    }

    /**
     * Every message, whatever its code, wipes browsing data and closes the browser.
     */
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            clearCacheAndHistory();
            finish();
        }
    }

}
