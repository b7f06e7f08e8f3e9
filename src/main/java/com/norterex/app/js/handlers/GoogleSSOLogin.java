/*
 * Reads no parameters and only posts empty message 460 to the browser screen's handler, when one
 * is registered under that class name.
 */
package com.norterex.app.js.handlers;

import android.os.Handler;

import com.norterex.app.common.NorterexApplication;
import com.norterex.app.ui.BrowserActivity;

public class GoogleSSOLogin extends RequestHandlerBase {

    @Override
    public void processRequest() {
        Handler handler = NorterexApplication.getHandlerForClass(BrowserActivity.class.getName());
        if (handler != null) {
            handler.sendEmptyMessage(460);
        }
    }
}
