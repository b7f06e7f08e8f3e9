/*
 * Asks the BrowserActivity handler to show the splash screen by sending empty message 103, if a
 * handler is registered.
 */
package com.norterex.app.js.handlers;

import android.os.Handler;

import com.norterex.app.common.NorterexApplication;
import com.norterex.app.ui.BrowserActivity;

/**
 * Show the splash screen.
 */
public class ShowSplash extends RequestHandlerBase {
	@Override
	public void processRequest() {
		Handler uiHandler = NorterexApplication.getHandlerForClass(BrowserActivity.class.getName());
		if(uiHandler != null) {
			uiHandler.sendEmptyMessage(103);
		}
	}
}
