/*
 * Passes the web page's force-update request to the browser screen as message 440. It parses the
 * request with ShowUpdateAppVersionPopup's parameter class.
 */
package com.norterex.app.js.handlers;

import android.os.Handler;
import android.os.Message;

import com.norterex.app.common.NorterexApplication;
import com.norterex.app.ui.BrowserActivity;
import com.norterex.app.utils.KsLog;

public class ForceUpdateAppVersionPopup extends RequestHandlerBase {

    @Override
    public void processRequest() {
        KsLog.d(TAG, "processRequest");
        ShowUpdateAppVersionPopup.ShowUpdateAppVersionPopupParams params = sGson.fromJson(mParamsStr, ShowUpdateAppVersionPopup.ShowUpdateAppVersionPopupParams.class);
        Handler handler = NorterexApplication.getHandlerForClass(BrowserActivity.class.getName());
        // Without a registered handler, the request is dropped and no reply goes back to the page.
        if (handler != null) {
            Message message = handler.obtainMessage(440, params);
            handler.sendMessage(message);
        }
    }
}
