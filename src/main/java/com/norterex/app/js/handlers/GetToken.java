/*
 * Saves the token and salt sent from the page into shared preferences, then posts empty message
 * 480 to the browser screen's handler. The request string is parsed into GetTokenParams. Both
 * values are written and committed before the message goes out, and nothing is sent when no
 * handler is registered for the browser class name.
 */
package com.norterex.app.js.handlers;

import android.os.Handler;

import com.norterex.app.common.NorterexApplication;
import com.norterex.app.common.KsSharedPrefs;
import com.norterex.app.js.params.JsMethodParam;
import com.norterex.app.ui.BrowserActivity;
import com.norterex.app.utils.KsLog;

public class GetToken extends RequestHandlerBase {

    @Override
    public void processRequest() {

        KsLog.d(TAG, "processRequest");
        GetTokenParams p = sGson.fromJson(mParamsStr, GetTokenParams.class);
        KsSharedPrefs.INSTANCE.putString("user_token", p.token, false);
        KsSharedPrefs.INSTANCE.putString("user_salt", p.salt, false);
        KsSharedPrefs.INSTANCE.commit();
        Handler handler = NorterexApplication.getHandlerForClass(BrowserActivity.class.getName());
        if (handler != null) {
            handler.sendEmptyMessage(480);
        }
    }

    private static class GetTokenParams extends JsMethodParam {
        @SuppressWarnings("unused")
        private String token;
        @SuppressWarnings("unused")
        private String salt;
    }
}
