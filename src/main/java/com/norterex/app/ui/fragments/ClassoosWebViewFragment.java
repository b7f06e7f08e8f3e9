/*
 * Hosts a WebView that loads a start URL from the fragment arguments, serves locally cached images
 * and files to it by intercepting requests, and exposes a JavaScript bridge whose sendData calls
 * are dispatched to command handlers from HandlersStore. MSG_LOAD_URL messages sent to the Handler
 * registered in the constructor end up in loadUrlInWebView, where a URL is loaded, triggers a
 * localStorage write of language and direction, or toggles an online/offline flag that can reload
 * the page. The bridge reads that same flag and ignores ShowSplash while offline. onCreateView
 * must have run before any such message arrives, because loading and reloading go through
 * mWebView.
 */
package com.norterex.app.ui.fragments;

import android.app.Fragment;
import android.app.FragmentManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norterex.app.common.NorterexApplication;
import com.norterex.app.common.KsSharedPrefs;
import com.norterex.app.js.handlers.HandlersStore;
import com.norterex.app.js.handlers.JSRequestHandler;
import com.norterex.app.reader.BookReader;
import com.norterex.app.ui.BrowserActivity;
import com.norterex.app.utils.Constants;
import com.norterex.app.utils.FileUtils;
import com.norterex.app.utils.KsLog;
import com.norterex.app.utils.UiUtils;
import com.norterex.app.utils.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Locale;

public class ClassoosWebViewFragment extends Fragment
{

    /**
     * Logs each JavaScript alert instead of showing a dialog; confirming the result and returning
     * true tells the WebView the alert is handled, so the page script continues.
     */
    class MyWebChromeClient extends WebChromeClient {
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
        {
            Log.d("LogTag", message);
            result.confirm();
            return true;
        }
    }

    public static final String URL_KEY = "url";
    public static final String ARG_WEBVIEW_NUMBER = "mainwebview";
    public static final String SHOW_SPLASH = "ShowSplash";
    /**
     * Matched as substrings of URLs given to loadUrlInWebView to switch the online/offline flag.
     */
    public static final java.lang.String ONLINE = "{\"status\":\"online\"}";
    public static final java.lang.String OFFLINE = "{\"status\":\"offline\"}";
    public static final String TAG = "ClassoosWebViewFragment";
    private static final String LANGUAGE = "language";
    private static final String DIRECTION = "direction";
    private static final String LTR = "ltr";
    private static final String RTL = "rtl";
	private static final String LOGIN_LANGUAGE = "login-language";
	private static final String LOGIN_DIRECTION = "login-direction";
    /**
     * Message.what value handled by MyHandler; msg.obj must then be the URL String, or the cast in
     * handleMessage throws.
     */
    public static final int MSG_LOAD_URL = 1;
    Object mJsHandler;

    private WebView mWebView;
    private String mUrl = null;
    /**
     * Starts true, turns false on an offline URL and true again on the next online one; sendData
     * also reads it on the bridge thread.
     */
    private boolean mIsInOnlineMode = true;
    private MyHandler mHandler;


    public ClassoosWebViewFragment()
    {
        // Created in the constructor, this Handler binds to the Looper of the constructing thread,
        // and every Runnable posted by loadUrlInWebView runs there.
        mHandler = new MyHandler();
        NorterexApplication.registerHandlerForClass(mHandler, ClassoosWebViewFragment.class.getName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {

        // Built in code and returned as the fragment's whole view; it must exist before
        // setWebviewFontSize reads its settings.
        mWebView = new WebView(getActivity());
        setWebviewFontSize();
        // Replaced in initWebViewSettings by a subclass that keeps the same alert handling.
        mWebView.setWebChromeClient(new MyWebChromeClient());

        Bundle arguments = getArguments();
        if (arguments != null)
        {
            mUrl = arguments.getString(URL_KEY);
        }

        // Must be assigned before initWebViewSettings, which passes it to UiUtils.initWebView.
        mJsHandler = new IJavascriptHandler();
        initWebViewSettings();

        KsLog.d("webviewbug", TAG + " : mUrl=" + mUrl);
        KsLog.d("UpdateBug", TAG + " : onCreateView : mUrl=" + mUrl);
        mWebView.loadUrl(mUrl);

        mWebView.getViewTreeObserver().addOnScrollChangedListener(() -> {});

        return mWebView;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (mWebView != null)
        {
            mWebView.requestFocus();
            mWebView.invalidate();
        }
    }

    private void initWebViewSettings()
    {
        UiUtils.initWebView(NorterexApplication.getAppContext(), mWebView, mJsHandler);

        mWebView.setWebChromeClient(new MyWebChromeClient()
        {
            public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize,
                    long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater)
            {
                // Grants twenty times the estimated size: an estimate of 2 MB yields a 40 MB
                // quota.
                quotaUpdater.updateQuota(estimatedSize * 20);
            }
        });


        mWebView.setWebViewClient(new WebViewClient()
        {

            @Override
            public void onPageFinished(WebView view, String url)
            {
                KsLog.d("onPageFinished", url);
            }

            /*
            Important: used for local images cached
             */
            @Override
            public WebResourceResponse shouldInterceptRequest(final WebView view, String url)
            {
                try
                {

                    KsLog.d(TAG,"shouldInterceptRequest " + url);

					if (url.startsWith("myapp"))
					{
						String imageName = url.substring(url.lastIndexOf("/"));
						
						String pathToLocalImage =  FileUtils.getImagesLocalFolder(NorterexApplication.getAppContext()) + imageName;
						File imgFile = new File(pathToLocalImage);
						
						FileInputStream imgStream = new FileInputStream(imgFile);
						Bitmap bitmap;
						try
						{
							bitmap = BitmapFactory.decodeStream(imgStream);
						}
						finally
						{
							// Closes the stream even when decoding throws; a failed close is
							// ignored because the data has already been read.
							try { imgStream.close(); } catch (IOException ignored) {}
						}
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						
						// decodeStream returns null for undecodable data, and the response then
						// carries an empty body.
						if(bitmap != null)
						{
							// PNG is lossless, so the quality argument of 100 has no effect.
							bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
						}
						byte[] bitmapdata = baos.toByteArray();

						ByteArrayInputStream bs = new ByteArrayInputStream(bitmapdata);
						
						return new WebResourceResponse("text/html", "UTF-8", bs);
					}
                    
                    if (url.startsWith("file:///"))
                    {
                    	if (url.contains("iOSAndroid/")) {
							// getActivity() is null once the fragment is detached; the resulting
							// NullPointerException is caught below and the request falls back to
							// default loading.
							String replacement = FileUtils.getCacheLocalFolder(getActivity().getApplicationContext());
													
                    		url = url.replace("/iOSAndroid",  replacement);
                    	}
                        String path = url.replace("file://", "");
                        File f = new File(path);
                        // The open stream is handed to the WebView, which reads it as the response
                        // body.
                        FileInputStream fis = new FileInputStream(f);

                        // Any URL ending in css, with or without a dot before it, goes out as a
                        // stylesheet, and everything else as HTML.
                        if (url.endsWith("css"))
                        {
                            return new WebResourceResponse("text/css", "UTF-8", fis);
                        }
                        else
                        {
                            return new WebResourceResponse("text/html", "UTF-8", fis);
                        }
                    }
                }
                catch (FileNotFoundException e)
                {
                    KsLog.d("ClassoosWebViewFragment",  e.toString());
                } catch (NullPointerException nPex) {
                    KsLog.d("ClassoosWebViewFragment",  nPex.toString());
                }
                return super.shouldInterceptRequest(view, url);
            }
        });
	}

    /**
     * Callable from any thread, because the work is posted to mHandler. A URL is either treated as
     * a localStorage request or loaded, and in both cases is then checked for the OFFLINE and
     * ONLINE markers.
     */
    public void loadUrlInWebView(String url)
    {
        KsLog.d("handleMessage_loadUrlInWebView", url);
        if (url.contains("index.html"))
        {
            KsLog.d("UpdateBug", TAG + " : loadUrlInWebView : url=" + url);
        }
        final String urlToLoad = url;
        mHandler.post(() -> {

            // A URL containing localStorage.setItem is not loaded; the stored language and
            // direction are written into the page's localStorage instead.
            if (urlToLoad.contains("localStorage.setItem"))
            {
                setLocalStorageForJS();
            }
            else
                {
                    mWebView.loadUrl(urlToLoad);
                }

                // An offline URL clears the flag and reloads the page only when no BookReader
                // fragment is found under the current layout's tag, BookReader reports itself
                // invisible, and the screen state is not FULL_SCREEN_FROM_FULL_SCREEN.
                if (urlToLoad.contains(OFFLINE))
                {
                    mIsInOnlineMode = false;

                    FragmentManager fragmentManager = getFragmentManager();
                    if (fragmentManager != null)
                    {
                        BookReader bookReader = (BookReader) (BrowserActivity.tabletMode ?
                                fragmentManager.findFragmentByTag("BookReaderTablet") :
                                fragmentManager.findFragmentByTag("BookReaderMobile"));

                        boolean isBookReaderVisible = BookReader.isBookReaderVisible();
                        if (!isBookReaderVisible && bookReader == null && Utils.SCREEN_STATE != Constants.ScreenState.FULL_SCREEN_FROM_FULL_SCREEN)
                        {
                            mWebView.reload();
                        }
                    }

                }
                else if (urlToLoad.contains(ONLINE))
                {
                    // Only the first online URL after an offline one acts; further online URLs
                    // neither reload nor change state.
                    if (!mIsInOnlineMode)
                    {
                        FragmentManager fragmentManager = getFragmentManager();
                        if (fragmentManager != null)
                        {
                            BookReader bookReader = (BookReader) (BrowserActivity.tabletMode ?
                                    fragmentManager.findFragmentByTag("BookReaderTablet") :
                                    fragmentManager.findFragmentByTag("BookReaderMobile"));

                            boolean isBookReaderVisible = BookReader.isBookReaderVisible();
                            if (!isBookReaderVisible && bookReader == null && Utils.SCREEN_STATE != Constants.ScreenState.FULL_SCREEN_FROM_FULL_SCREEN)
                            {
                                mWebView.reload();
                            }
                        }
                        // Set even when the reload conditions fail or no FragmentManager exists.
                        mIsInOnlineMode = true;
                    }
                }
            });
    }

    /**
     * Writes language and direction into the page's localStorage under both the plain and the
     * login- keys, so both pairs always hold the same values.
     */
    private void setLocalStorageForJS() 
    {
		
		KsSharedPrefs sharedPrefs = KsSharedPrefs.INSTANCE;
		
		String lang = sharedPrefs.getString("user_language");
		// Fall back to the device language when no language is stored
		if ( lang.equals("") ) 
		{
			lang = Locale.getDefault().getLanguage();
		}
		
		String direction = sharedPrefs.getString("ui_direction");
		
		// Without a stored direction, en gives ltr and any other language gives rtl; for example a
		// language of ar gives rtl.
		if ( direction.equals("") )
		{
			direction = lang.equals("en") ? LTR : RTL;
		} 

		// Runs on the Handler thread through loadUrlInWebView; the null callbacks discard each
		// script's result.
		mWebView.evaluateJavascript("localStorage.setItem('language','" + lang + "');", null);
		mWebView.evaluateJavascript("localStorage.setItem('direction','" + direction + "');", null);
		mWebView.evaluateJavascript("localStorage.setItem('login-language','" + lang + "');", null);
		mWebView.evaluateJavascript("localStorage.setItem('login-direction','" + direction + "');", null);
	}
    
	/**
	 * Called from onCreateView right after the WebView is created and before any page loads.
	 */
	private void setWebviewFontSize() 
	{
		try 
		{
			WebSettings webSettings = mWebView.getSettings();

			// Defaults to 1, so a missing or unparsable font_scale leaves text zoom untouched.
			float scale = 1;
			try
			{
				scale = Float.parseFloat(KsSharedPrefs.INSTANCE.getString("font_scale"));
			}
			catch (NumberFormatException | NullPointerException numErr){}
	        
	        // Only scales above 1 pin text zoom to 100 percent: a stored 1.3 sets 100, while 0.9
	        // or 1 changes nothing.
	        if (scale > 1.0) 
		    {
	        	webSettings.setTextZoom(100);
		    } 
	        
	        webSettings.setAllowFileAccessFromFileURLs(true);
	        webSettings.setAllowUniversalAccessFromFileURLs(true);
		} 
		catch (Exception e) 
		{
			e.getMessage();
		}		
	}

	/**
	 * Accepts only MSG_LOAD_URL; any other what value is logged as an error and dropped.
	 */
	private class MyHandler extends Handler
    {

        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case MSG_LOAD_URL:
                    final String urlToLoad = (String) msg.obj;
                    loadUrlInWebView(urlToLoad);
                    break;
                default:
                    KsLog.e(TAG, "Invalid message type: " + msg.toString());
            }
        }

    }

    /**
     * Bridge object exposed to page JavaScript; sendData runs on the WebView's bridge thread, not
     * the UI thread, and so do the handlers it calls.
     */
    protected class IJavascriptHandler {
		@JavascriptInterface
		public void sendData(String command, String json) 
		{
			
			// The command name selects the handler; a command with no handler is ignored unless it
			// is exit.
			JSRequestHandler handler = HandlersStore.INSTANCE.getJSHandler(command);
			
			// ConsoleLog is the only command whose name and JSON are not echoed to the log.
			if (!command.equals("ConsoleLog"))
			{
				KsLog.d(TAG, "sendData : operation : " + command);
				KsLog.d(TAG, "sendData : json : " + json);
			}
			
			if (handler != null) 
			{
				// ShowSplash should not work in other than online mode.
				if (command.equals(SHOW_SPLASH)) {
					if (!mIsInOnlineMode) 
					{
						return;
					}
				}
				// Parameters must be set before processRequest; each call passes the current
				// activity, the WebView and the raw JSON string.
				handler.setParams(getActivity(), mWebView, json);
				handler.processRequest();
			} 
			else if (command.equals("exit"))
			{
				getActivity().finish();
			}
		}
	}
}
