/*
 * Sends an empty message (what = 0, no payload) to the handler registered for the internal web
 * browser screen. When no handler is registered, nothing happens.
 */
package com.norterex.app.js.handlers;

import android.os.Handler;
import android.os.Message;

import com.norterex.app.common.NorterexApplication;
import com.norterex.app.ui.activities.InternalWebBrowserActivity;
import com.norterex.app.utils.KsLog;

public class CloseBrowser extends RequestHandlerBase {

    @Override
    public void processRequest() {
        KsLog.d(TAG, mParamsStr);
        Handler handler = NorterexApplication.getHandlerForClass(InternalWebBrowserActivity.class.getName());
        if (handler != null) {
            Message msg = new Message();
            handler.sendMessage(msg);
        }
    }

}
