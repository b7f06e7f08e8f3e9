/*
 * Contract for the handlers that HandlersStore creates by name and casts to.
 */
package com.norterex.app.js.handlers;

import android.app.Activity;
import android.webkit.WebView;

public interface JSRequestHandler {

	public void setParams(Activity activity, WebView wv, String parameters);

	void processRequest();
}
