/*
 * Forwards an image download request from the web page to the browser screen as message 150, with
 * the parsed parameters as the message object. The request is dropped when that screen has no
 * registered handler.
 */
package com.norterex.app.js.handlers;

import android.os.Handler;
import android.os.Message;

import com.norterex.app.common.NorterexApplication;
import com.norterex.app.js.params.JsMethodParam;
import com.norterex.app.ui.BrowserActivity;

public class DownloadImage extends RequestHandlerBase {

    @Override
    public void processRequest() {
        // Parsing happens before the handler check, and params is null for an empty request. It is
        // sent as the message object either way.
        DownloadImageParam params = sGson.fromJson(mParamsStr, DownloadImageParam.class);
        Handler handler = NorterexApplication.getHandlerForClass(BrowserActivity.class.getName());
        if (handler != null) {
            Message msg = handler.obtainMessage(150, params);
            handler.sendMessage(msg);
        }
    }

    public static class DownloadImageParam extends JsMethodParam {
        public String imageUrl;
        public int imageId;
        public String imageCategory;
    }


}
