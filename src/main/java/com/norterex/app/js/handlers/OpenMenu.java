/*
 * Asks the BrowserActivity UI handler to open the menu by posting message 200, and does nothing
 * when no handler is registered.
 */
package com.norterex.app.js.handlers;

import android.os.Handler;

import com.norterex.app.common.NorterexApplication;
import com.norterex.app.ui.BrowserActivity;

/**
 * Open menu request handler.
 */
public class OpenMenu extends RequestHandlerBase {
	@Override
	public void processRequest() {
		Handler uiHandler = NorterexApplication.getHandlerForClass(BrowserActivity.class.getName());
		if(uiHandler != null) {
			uiHandler.sendMessage(uiHandler.obtainMessage(200, null));
		}
	}

}
