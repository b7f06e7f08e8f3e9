/*
 * Reads no parameters and only posts empty message 102 to the browser screen's handler when one is
 * registered.
 */
package com.norterex.app.js.handlers;

import android.os.Handler;

import com.norterex.app.common.NorterexApplication;
import com.norterex.app.ui.BrowserActivity;
import com.norterex.app.utils.KsLog;

public class HideSplash extends RequestHandlerBase {

    @Override
    public void processRequest() {
        KsLog.d(TAG, "processRequest");
        Handler handler = NorterexApplication.getHandlerForClass(BrowserActivity.class.getName());
        if (handler != null) {
            handler.sendEmptyMessage(102);
        }
    }

}
