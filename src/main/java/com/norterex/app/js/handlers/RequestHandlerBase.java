/*
 * Shared base for the JavaScript request handlers: setParams stores the activity, WebView and raw
 * JSON that each subclass's processRequest later reads, so it must be called first, and one Gson
 * instance is shared by all of them.
 */
package com.norterex.app.js.handlers;

import android.app.Activity;
import android.webkit.WebView;

import com.google.gson.Gson;

public abstract class RequestHandlerBase implements JSRequestHandler {	
	protected static Gson sGson = new Gson();
	protected Activity mHostingActivity;
	protected WebView mWebView;	
	protected String mParamsStr;
	protected final String TAG = this.getClass().getSimpleName();
	
	@Override
	public void setParams(Activity aHostingActivity, WebView aWebView, String aParamsStr) {
		mHostingActivity = aHostingActivity;
		mWebView = aWebView;
		mParamsStr = aParamsStr;
	}
	
	
}
