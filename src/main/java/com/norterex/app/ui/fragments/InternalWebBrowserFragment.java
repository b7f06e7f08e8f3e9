/*
 * Hosts an in-app web browser as a fragment whose arguments set the start URL, an optional search
 * term, a view or edit mode, optional HTTP headers and an optional JSON layout for size, position
 * and header style. onCreateView reads the arguments, builds the UI, fills the address box and
 * loads the first page, while the address box, back and close buttons and WebView callbacks keep
 * the shown URL and navigation in step. In edit mode an add-link control opens an inline popup on
 * tablets or a bottom dialog on phones, and the chosen option is sent to the book reader's
 * handler. A handler registered at construction lets other components ask the fragment to load a
 * link editor page, and a JavaScript bridge forwards page requests to registered request handlers.
 */
package com.norterex.app.ui.fragments;

import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.norterex.android.app.R;
import com.norterex.app.common.NorterexApplication;
import com.norterex.app.common.KsSharedPrefs;
import com.norterex.app.js.handlers.HandlersStore;
import com.norterex.app.js.handlers.JSRequestHandler;
import com.norterex.app.js.handlers.OpenLink;
import com.norterex.app.localization.LocalRes;
import com.norterex.app.reader.BookReader;
import com.norterex.app.ui.BrowserActivity;
import com.norterex.app.utils.Constants;
import com.norterex.app.utils.ConstantsBookReader;
import com.norterex.app.utils.FontUtils;
import com.norterex.app.utils.KsLog;
import com.norterex.app.utils.UiUtils;
import com.norterex.app.utils.Utils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;

public class InternalWebBrowserFragment extends Fragment {

    /**
     * Serves as the log tag and as the fragment tag that the close and phone add-link paths look
     * up with findFragmentByTag, so those paths only remove the fragment if it was added under
     * this tag.
     */
    public static final String TAG = "InternalWebBrowserFragment";

    /**
     * Argument key for a boolean; when true, onCreateView sends api, client-id and sso headers
     * with the first page load.
     */
    public static final String PROVIDE_HTTP_CORS_HEADERS = "http_headers";

    public static final String INTENT_DATA_MODE = "LinkEditor.mode";
    public static final String INTENT_DATA_URL = "LinkEditor.url";
    public static final String INTENT_DATA_SEARCH_TERM = "LinkEditor.searchTerm";
    public static final String INTENT_DATA_BOOK_ID = "LinkEditor.bookId";
    public static final String INTENT_DATA_PAGE_NUMBER = "LinkEditor.pageNumber";
    public static final String INTENT_DATA_USER_ID = "LinkEditor.userId";
    public static final String INTENT_DATA_USER_TYPE = "LinkEditor.userType";
    public static final String INTENT_DATA_START_POSITION = "LinkEditor.startPosition";
    public static final String INTENT_DATA_END_POSITION = "LinkEditor.endPosition";
    public static final String INTENT_DATA_LINK_ID = "LinkEditor.linkId";

    /**
     * Argument key whose value is a JSON string that Gson parses into OpenLinkParams for size,
     * position and header layout.
     */
    public static final String INTENT_WEBVIEW_LAYOUT_PARAMS = "InternalWebBrowser.layoutParams";

    /**
     * Only MODE_EDIT is tested; any other value, including 0 when the argument is absent, hides
     * the add-link button.
     */
    public static  final int MODE_VIEW = 10;
    public static final int MODE_EDIT  = 11;

    /**
     * Message code for MsgHandler; arg1 carries the link id handed to editLink.
     */
    public static final int MSG_EDIT_LINK   = 1;

    private WebView mWebView;
    private EditText mAddressBox;
    private ImageButton mClearButton;
    private ImageButton mBackButton;
    private RelativeLayout mLinkDetailsPopup;
    private WebView mWebViewDetails;

    private String mSearchUrl;
    private String mSearchTerm;
    private String mBookId;
    private int mPageNumber;
    private int mMode;

    private Dialog mDialog;

    private Typeface tfOpenSansHebrew;

    /**
     * Stays null unless the arguments hold a non-empty layout JSON; initUi then skips custom
     * sizing and leaves the header as inflated.
     */
    private OpenLink.OpenLinkParams mWebViewLayout = null;
    /**
     * Ordinals, not names, are matched against OpenLinkParams strings, so frameLayout "0" selects
     * PARTIAL_LAYOUT.
     */
    private enum WebViewLayoutOptions {
        PARTIAL_LAYOUT,
        FULL_SCREEN
    }
    /**
     * topBarType "0", "1" and "2" select a full header, no header, and a partial header that keeps
     * only the close button.
     */
    private enum PageHeaderLayoutOptions {
        FULL_PAGE_HEADER,
        NO_PAGE_HEADER,
        PARTIAL_PAGE_HEADER
    }
    private boolean mProvideHttpCorsHeaders = false;

    /**
     * Created in the constructor, so it is bound to the looper of the thread that constructs the
     * fragment.
     */
    private MsgHandler mHandler;

    /**
     * Query parameter names and value used by editLink to build the link editor page address.
     */
    private static final String KEY_STATE = "state";
    private static final String KEY_LINK_ID = "linkId";
    private static final String KEY_USER_TYPE = "userType";
    private static final String VAL_STATE_EDIT = "edit";

    /**
     * Fetched from the application registry in onCreateView; openShareAndLinkDialog sends add-link
     * requests through it.
     */
    private Handler mBookReaderHandler;

    public InternalWebBrowserFragment() {
        mHandler = new MsgHandler();
        mDialog = null;
        // Registers the handler under this class name so other code can fetch it from
        // NorterexApplication and post MSG_EDIT_LINK.
        NorterexApplication.registerHandlerForClass(mHandler,InternalWebBrowserFragment.class.getName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(UiUtils.getWebBrowserLayout(), container, false);

        tfOpenSansHebrew = FontUtils.getFont(getActivity(), FontUtils.FONT_OPEN_SANS);

        // initLocalData must run first because initUi reads mMode and mWebViewLayout; initUi must
        // run before the lines below, since it assigns mAddressBox and mWebView.
        initLocalData(getArguments());
        initUi(root);

        // The encoded term is appended straight onto the base, so a base ending in "q=" with the
        // term "a b" yields "q=a%20b".
        String url = mSearchUrl;
        if(!TextUtils.isEmpty(mSearchTerm)) {
            url = url + Uri.encode(mSearchTerm);
        }
        // This also fires the TextWatcher installed in initUi, which shows the clear button
        // whenever the URL is non-empty.
        mAddressBox.setText(url);

        // Replaces the client set inside initUi, so these callbacks are the ones in force for the
        // main view.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A URL containing "backandsync:" first sends message 160 to the BrowserActivity
                // handler, when one is registered, and then pops the back stack; "back:" only pops
                // it.
                if (url.contains("backandsync:")) {
                    Handler handler = NorterexApplication.getHandlerForClass(BrowserActivity.class.getName());
                    if(handler != null) {
                        Message.obtain(handler, 160).sendToTarget();
                    }
                    getFragmentManager().popBackStack((String) null, 0);
                } else if (url.contains("back:")) {
                    getFragmentManager().popBackStack((String) null, 0);
                }
                mAddressBox.setText(url);
                // The base implementation returns false, so the WebView still loads the URL itself
                // after the address box is updated.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                KsLog.d(TAG,"Page finished loading ");
                super.onPageFinished(view, url);
                mAddressBox.setText(url);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                KsLog.d(TAG,"onLoadResource");
                // Runs for every fetched resource, so the back button's visibility tracks the main
                // view's history after each load.
                if (mWebView.canGoBack()) {
                    mBackButton.setVisibility(View.VISIBLE);
                } else {
                    mBackButton.setVisibility(View.INVISIBLE);
                }
                super.onLoadResource(view, url);
            }
        });

        // Headers exist only when the flag is set; the sso value is "Bearer " plus the stored
        // token, so token "abc" gives "Bearer abc".
        HashMap<String, String> headerFields = null;
        if(mProvideHttpCorsHeaders) {
            //fill HTTP CORS headers
            headerFields = new HashMap<>();

            String loginToken = KsSharedPrefs.INSTANCE.getString("user_token");
            headerFields.put("norterex-api", "1.0");

            String clientId = KsSharedPrefs.INSTANCE.getString("client_id");
            headerFields.put("client-id", clientId);

            KsLog.d("Server", "client-id" + clientId);

            String headerSsoValue  = "Bearer "+ loginToken;
            headerFields.put("sso", headerSsoValue);

            // Logs only whether a token exists, never its value.
            KsLog.d("Server", "loginToken present: " + !TextUtils.isEmpty(loginToken));
        } else {
            KsLog.d("Server", "client-id is null");
            KsLog.d("Server", "loginToken is null");

        }

        // Restores history saved before a configuration change; the loadUrl below still runs
        // afterwards.
        if ((savedInstanceState != null)
                && (mWebView != null)) {
                mWebView.restoreState(savedInstanceState);
        }

        //HTTP CORS Headers
        KsLog.d("url_to_check", url);
        mWebView.loadUrl(url, headerFields);

        // The root must be focusable in touch mode to get key events; the listener returns false,
        // so every key, back included, continues to normal handling.
        root.setFocusableInTouchMode(true);
        root.requestFocus();
        root.setOnKeyListener((view, i, keyEvent) -> {

            return false;
        });

        mBookReaderHandler = NorterexApplication.getHandlerForClass(BookReader.class.getName());

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both web views follow the fragment's resume and pause so their page processing stops
        // while it is not in the foreground.
        if(mWebView!=null)
            mWebView.onResume();
        if(mWebViewDetails!=null)
            mWebViewDetails.onResume();
    }

    @Override
    public void onPause(){
        if(mWebView!=null)
            mWebView.onPause();
        if(mWebViewDetails!=null)
            mWebViewDetails.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Both views are destroyed here, so nothing may call into them afterwards, including
        // loadUrlInWebView.
        if(mWebView != null){
            mWebView.destroyDrawingCache();
            mWebView.destroy();
        }
        if(mWebViewDetails != null){
            mWebViewDetails.destroy();
        }
        super.onDestroy();
    }

    private void initLocalData(Bundle arguments) {
        // Needs a non-null arguments bundle; getInt and getBoolean give 0 and false for absent
        // keys, meaning view mode and no headers.
        mMode = arguments.getInt(INTENT_DATA_MODE);
        mSearchUrl = arguments.getString(INTENT_DATA_URL);
        mSearchTerm = arguments.getString(INTENT_DATA_SEARCH_TERM);
        mBookId = arguments.getString(INTENT_DATA_BOOK_ID);
        mPageNumber = arguments.getInt(INTENT_DATA_PAGE_NUMBER);
        mProvideHttpCorsHeaders = arguments.getBoolean(PROVIDE_HTTP_CORS_HEADERS);

        String linkParamsStr = arguments.getString(INTENT_WEBVIEW_LAYOUT_PARAMS);
        // Null or empty JSON leaves mWebViewLayout null.
        if (!TextUtils.isEmpty(linkParamsStr)) {
            Gson gson = new Gson();
            mWebViewLayout = gson.fromJson(linkParamsStr, OpenLink.OpenLinkParams.class);
        }
    }
    /**
     * When frameLayout matches PARTIAL_LAYOUT, the view is placed according to the OpenLinkParams:
     *   [(positionX,positionY)x(width,height)]
     * Otherwise the layout is left as inflated.
     *
     * @param root the inflated fragment view
     */
    private void initUi(View root) {
        // Set only for the partial header option; used near the end to hide every header control
        // except close.
        boolean isPartialPageHeader = false;
        if ((mWebViewLayout != null)
                && (String.valueOf(WebViewLayoutOptions.PARTIAL_LAYOUT.ordinal()).equalsIgnoreCase(mWebViewLayout.frameLayout))
                && (root != null)) {
            // All four fields must parse as integers, or NumberFormatException leaves
            // onCreateView; width "600", height "400", x "100", y "50" give a 600x400 px view
            // offset 100 px left and 50 px top.
            int layoutWidth = Integer.parseInt(mWebViewLayout.width);
            int layoutHeight = Integer.parseInt(mWebViewLayout.height);
            int positionX = Integer.parseInt(mWebViewLayout.positionX);
            int positionY = Integer.parseInt(mWebViewLayout.positionY);

            //Set webView size and position
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(layoutWidth, layoutHeight);
            params.setMargins(positionX, positionY, 0, 0);
            root.setLayoutParams(params);

        }

        LinearLayout pageHeader = root.findViewById(R.id.page_header);
        // Header options apply only with layout params present; an unmatched topBarType keeps the
        // inflated visibility.
        if ((pageHeader != null) && (mWebViewLayout != null)) {
            if (String.valueOf(PageHeaderLayoutOptions.FULL_PAGE_HEADER.ordinal()).equalsIgnoreCase(mWebViewLayout.topBarType)) {
                pageHeader.setVisibility(View.VISIBLE);
            } else if (String.valueOf(PageHeaderLayoutOptions.NO_PAGE_HEADER.ordinal()).equalsIgnoreCase(mWebViewLayout.topBarType)) {
                pageHeader.setVisibility(View.GONE);
            } else if (String.valueOf(PageHeaderLayoutOptions.PARTIAL_PAGE_HEADER.ordinal()).equalsIgnoreCase(mWebViewLayout.topBarType)) {
                isPartialPageHeader = true;
                pageHeader.setVisibility(View.VISIBLE);
            }
        }

        Button close = root.findViewById(R.id.close_btn);
        // Removes the fragment found by TAG and pops the back stack at once; if no fragment
        // carries TAG the tap does nothing.
        close.setOnClickListener(v -> {
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            Fragment webFragment = fragmentManager.findFragmentByTag(TAG);
            if(webFragment != null){
                transaction.remove(webFragment).commit();
                getFragmentManager().popBackStackImmediate();
            }
        });

        if(BookReader.tabletMode) {
            close.setText(LocalRes.getString("TXT_close"));
        }
        mBackButton = root.findViewById(R.id.back_btn);
        mBackButton.setOnClickListener(v -> mWebView.goBack());

        Button addLinkBtn = root.findViewById(R.id.add_link_btn);
        addLinkBtn.setText(LocalRes.getString("TXT_add_info_layer"));

        addLinkBtn.setTypeface(tfOpenSansHebrew);

        float scale =1;
        try {
            // A missing preference gives parseFloat a null and a non-numeric one fails to parse;
            // both are caught and scale stays 1.
            scale = Float.parseFloat(KsSharedPrefs.INSTANCE.getString("font_scale"));
        } catch (NumberFormatException | NullPointerException e) {
            //NOP
        }

        // Dividing the current pixel size undoes the enlargement: 30 px at scale 1.5 becomes 20
        // px, and the close button gets that same size.
        if (scale > 1) {
            try {
                float textSize = addLinkBtn.getTextSize() / scale;

                addLinkBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

                close.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            } catch (NumberFormatException e) {
                KsSharedPrefs.INSTANCE.putString("font_scale", "1.0", true);
            }
        }

        if(mMode == MODE_EDIT) {
            addLinkBtn.setVisibility(View.VISIBLE);

            // Tablets toggle the inline popup; phones build a new dialog on every tap, replacing
            // mDialog.
            addLinkBtn.setOnClickListener(v -> {
                if(BookReader.tabletMode){
                    if(mLinkDetailsPopup.getVisibility()== View.VISIBLE) {
                        mLinkDetailsPopup.setVisibility(View.GONE);
                    } else {
                        mLinkDetailsPopup.setVisibility(View.VISIBLE);
                    }
                } else {
                    onCreateDialog().show();
                }
            });
        } else {
            addLinkBtn.setVisibility(View.INVISIBLE);
        }

        mAddressBox = root.findViewById(R.id.url_editor);
        mAddressBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // mClearButton is assigned further down, but this callback only fires on later
                // edits, after initUi has finished.
                if(TextUtils.isEmpty(s)) {
                    mClearButton.setVisibility(View.INVISIBLE);
                } else {
                    mClearButton.setVisibility(View.VISIBLE);
                }
            }
        });
        mAddressBox.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_GO) {
                validateUrl();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mAddressBox.getWindowToken(), 0);
                loadUrlInWebView(mAddressBox.getText().toString());
                return true;
            }
            return false;
        });

        mClearButton = root.findViewById(R.id.clear_text_btn);
        mClearButton.setOnClickListener(v -> mAddressBox.setText(""));

        // The partial header keeps only the close button usable; back, add-link, address box and
        // clear are hidden.
        if (isPartialPageHeader) {

            close.setVisibility(View.VISIBLE);

            mBackButton.setVisibility(View.INVISIBLE);
            addLinkBtn.setVisibility(View.INVISIBLE);
            mAddressBox.setVisibility(View.INVISIBLE);
            mClearButton.setVisibility(View.GONE);
        }

        mWebView = root.findViewById(R.id.web_view);
        // Each web view gets its own bridge instance, which checks the URL of that view before
        // dispatching.
        UiUtils.initWebView(getActivity().getApplicationContext(),mWebView, new IJavascriptHandler(mWebView));

        mWebView.setWebChromeClient(new WebChromeClient());

        mWebView.requestFocus(View.FOCUS_DOWN);
        // Takes focus on touch down or up; returning false leaves the event to the WebView's own
        // handling.
        mWebView.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_UP:
                    if (!v.hasFocus()) {
                        v.requestFocus();
                    }
                    break;
            }
            return false;
        });

        // Superseded in onCreateView by the client set there.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                mAddressBox.setText(url);
            }
        });

        mLinkDetailsPopup = root.findViewById(R.id.link_details_window);

        mWebViewDetails = root.findViewById(R.id.web_view_details);
        UiUtils.initWebView(getActivity().getApplicationContext(),mWebViewDetails, new IJavascriptHandler(mWebViewDetails));

        mWebViewDetails.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                KsLog.d(TAG,"onPageStarted");
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                KsLog.d(TAG,"onPageFinished");
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                KsLog.d(TAG,"onReceivedError");
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                KsLog.d(TAG,"onLoadResource");
                // Follows the main view's history, not the details view's, when setting the back
                // button.
                if (mWebView.canGoBack()) {
                    mBackButton.setVisibility(View.VISIBLE);
                } else {
                    mBackButton.setVisibility(View.INVISIBLE);
                }
                super.onLoadResource(view, url);
            }
        });

        mWebViewDetails.requestFocus(View.FOCUS_DOWN);
        mWebViewDetails.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_UP:
                    if (!v.hasFocus()) {
                        v.requestFocus();
                    }
                    break;
            }
            return false;
        });

        Button btn = root.findViewById(R.id.close_details_btn);
        btn.setText(LocalRes.getString("TXT_close"));

        btn.setOnClickListener(v -> mLinkDetailsPopup.setVisibility(View.GONE));

        TextView details = root.findViewById(R.id.details_page_title);
        details.setText(LocalRes.getString("TXT_add_link"));

        TextView selectText = root.findViewById(R.id.txvCancel);
        selectText.setText(LocalRes.getString("TXT_cance_add_link"));
        selectText.setTypeface(tfOpenSansHebrew);
        selectText.setOnClickListener(v -> mLinkDetailsPopup.setVisibility(View.GONE));

        TextView addLinkToTheMarkedText = root.findViewById(R.id.txvAddLinkToTheMarkedText);
        addLinkToTheMarkedText.setText(LocalRes.getString("TXT_add_link_to_selection_text"));
        addLinkToTheMarkedText.setTypeface(tfOpenSansHebrew);
        // Flag 0 asks for a link on the selected text, flag 1 for a link on the whole page.
        addLinkToTheMarkedText.setOnClickListener(v -> openShareAndLinkDialog(0));

        TextView addLinkToPage = root.findViewById(R.id.txvAddLinkToThePage);
        addLinkToPage.setText(LocalRes.getString("TXT_add_link_to_page"));
        addLinkToPage.setTypeface(tfOpenSansHebrew);
        addLinkToPage.setOnClickListener(v -> openShareAndLinkDialog(1));

        // Same threshold as the button sizing above; UiUtils applies the scale to the popup
        // labels.
        if (scale > 1) {
            UiUtils.setFontSize(selectText, scale);
            UiUtils.setFontSize(addLinkToTheMarkedText, scale);
            UiUtils.setFontSize(addLinkToPage, scale);
        }
    }

    private void validateUrl() {
        String url = getTargetUrl();

        try {
            new URL(url);
        } catch(MalformedURLException mue) {
            String msg = mue.getMessage();
            if(msg.contains("Protocol not found") || msg.contains("no protocol")) {
                url = "http://" + url;
                mAddressBox.setText(url);
            }
        }
    }

    /**
     * Builds links.html under the HTML root with state "edit", the link id and the stored user
     * type, so link 42 carries linkId "42", then loads it in the main view.
     */
    private void editLink(int linkId) {
        ArrayList<AbstractMap.SimpleEntry<String,String>> params = new ArrayList<>();
        params.add(new AbstractMap.SimpleEntry<>(KEY_STATE,VAL_STATE_EDIT));
        params.add(new AbstractMap.SimpleEntry<>(KEY_LINK_ID,String.valueOf(linkId)));
        params.add(new AbstractMap.SimpleEntry<>(KEY_USER_TYPE,KsSharedPrefs.INSTANCE.getString("my_type_id")));

        String url = Constants.getHtmlRootUrl() + "/links.html";
        url = Utils.compileUrlWithParams(url, params);

        loadUrlInWebView(url);
    }

    /**
     * Handles requests from other components; any code other than MSG_EDIT_LINK is logged and
     * ignored.
     */
    private class MsgHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case MSG_EDIT_LINK: {
                    editLink(msg.arg1);
                    break;
                }
                default:
                    KsLog.d(TAG,"Message is not supported: " + msg.what);
            }
        }
    }

    public void loadUrlInWebView(String url) {
        // Posts to the UI thread because callers such as MsgHandler may run elsewhere and WebView
        // methods must be called on the UI thread.
        getActivity().runOnUiThread(() -> mWebView.loadUrl(url));
    }

    public String getTargetUrl() {
        return mAddressBox.getText().toString();
    }

    /**
     * Hides the popup, then sends the main view's current URL as "url_key" and the flag as
     * "for_page" to the book reader handler.
     */
    private void openShareAndLinkDialog(int flag){
        mLinkDetailsPopup.setVisibility(View.GONE);

        Bundle data = new Bundle();
        data.putString("url_key", mWebView.getUrl());
        data.putInt("for_page", flag);
        if(BookReader.tabletMode){
            // Tablet mode sends code 409 and leaves the fragment open; the phone branch also
            // dismisses the dialog and removes the fragment.
            Message msg = mBookReaderHandler.obtainMessage(409);
            msg.setData(data);
            mBookReaderHandler.sendMessage(msg);
        } else {
            Message msg = mBookReaderHandler.obtainMessage(ConstantsBookReader.OPEN_ADD_LINK_PAGE_FROM_WEB_BROWSER_MOBILE);
            msg.setData(data);
            mBookReaderHandler.sendMessage(msg);
            // mDialog is the dialog built by the latest onCreateDialog call.
            mDialog.dismiss();

            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            Fragment webFragment = fragmentManager.findFragmentByTag(TAG);
            if(webFragment != null){
                transaction.remove(webFragment).commit();
                fragmentManager.popBackStackImmediate();
            }
        }
    }

    /**
     * Builds a fresh dialog each call and keeps it in mDialog so its buttons and
     * openShareAndLinkDialog can dismiss it.
     */
    protected Dialog onCreateDialog() {
        mDialog = new Dialog(getActivity());
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.custom_dialog);

        TextView addLinkToTheMarkedText = mDialog.findViewById(R.id.txvAddLinkToTheMarkedText);
        addLinkToTheMarkedText.setText(LocalRes.getString("TXT_add_link_to_selection_text"));
        addLinkToTheMarkedText.setOnClickListener(v -> openShareAndLinkDialog(0));

        TextView addLinkToPage = mDialog.findViewById(R.id.txvAddLinkToThePage);
        addLinkToPage.setText(LocalRes.getString("TXT_add_link_to_page"));
        addLinkToPage.setOnClickListener(v -> openShareAndLinkDialog(1));

        TextView selectText = mDialog.findViewById(R.id.txvCancel);
        selectText.setText(LocalRes.getString("TXT_cance_add_link"));
        selectText.setOnClickListener(v -> mDialog.dismiss());

        addLinkToTheMarkedText.setTypeface(tfOpenSansHebrew);
        addLinkToPage.setTypeface(tfOpenSansHebrew);
        selectText.setTypeface(tfOpenSansHebrew);

        Window window = mDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        // Anchors the dialog at the screen bottom; the transparent window background lets the
        // custom layout's own shape show.
        wlp.gravity = Gravity.BOTTOM;
        window.setAttributes(wlp);

        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return mDialog;
    }

    /**
     * Exposed to page JavaScript; each instance is bound to the web view it serves.
     */
    public class IJavascriptHandler {
        private final WebView mOwner;

        IJavascriptHandler(WebView owner) { mOwner = owner; }

        @JavascriptInterface
        public void sendData(String requestName, String jsonParams) {
            // JavaScript calls arrive off the UI thread, so the work is posted to the owner view
            // before its URL is read.
            mOwner.post(() -> {
                String pageUrl = mOwner.getUrl();
                // Requests are dropped unless the owner's page URL starts with the HTML root plus
                // "/"; a page at the bare root without the slash is dropped too.
                if (pageUrl == null || !pageUrl.startsWith(Constants.getHtmlRootUrl() + "/")) {
                    return;
                }
                // Unknown request names are ignored; a found handler always receives
                // mWebViewDetails, whichever view made the call.
                JSRequestHandler handler = HandlersStore.INSTANCE.getJSHandler(requestName);
                if (handler != null) {
                    handler.setParams(getActivity(), mWebViewDetails, jsonParams);
                    handler.processRequest();
                }
            });
        }
    }
}
