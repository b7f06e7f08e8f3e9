/*
 * Answers the page's request for the client id with a Client-ID JavaScript callback URL. The URL
 * is handed to the browser screen's handler as message 300 rather than being loaded into a web
 * view here. With no handler registered, the page gets no reply.
 */
package com.norterex.app.js.handlers;

import android.os.Handler;
import android.text.TextUtils;

import com.norterex.app.common.NorterexApplication;
import com.norterex.app.common.KsSharedPrefs;
import com.norterex.app.js.params.JsMethodParam;
import com.norterex.app.ui.BrowserActivity;
import com.norterex.app.utils.KsLog;
import com.norterex.app.utils.Utils;

public class GetClientID extends RequestHandlerBase {

    @Override
    public void processRequest() {
        KsLog.d(TAG, "life-cycle processRequest GetClientID");
        KsSharedPrefs instance = KsSharedPrefs.INSTANCE;

        String client_id = instance.getString("client_id");

        // client_id is read again after identifyAndSaveDeviceType, so a value saved by that call
        // is picked up. If it is still empty, the empty value is sent.
        if (TextUtils.isEmpty(client_id)) {
            Utils.identifyAndSaveDeviceType(null);
            client_id = instance.getString("client_id");
        }

        ClientIDResponse params = new ClientIDResponse(client_id);

        String url = Utils.compileJsFunctionUrl("Client-ID", params.toJsonString());
        Handler handler = NorterexApplication.getHandlerForClass(BrowserActivity.class.getName());
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(300, url));
        }
    }

    /**
     * Wraps the single value sent back through the Client-ID callback.
     */
    private class ClientIDResponse extends JsMethodParam {

        private String client_id;

        public ClientIDResponse(String clientId) {
            this.client_id = clientId;
        }
    }

}
