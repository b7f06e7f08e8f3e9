/*
 * Writes a log line sent from the web page to the debug log, formatted as "type tag txt".
 */
package com.norterex.app.js.handlers;

import com.google.gson.JsonSyntaxException;
import com.norterex.app.utils.KsLog;

public class ConsoleLog extends RequestHandlerBase {
    private static final String TAG = "ConsoleLog";
    private static final String SUCCESS_TAG = "ssoLoginSuccess():";

    private Data mParameters;

    private class Data {
        String txt;
        String type;
        String tag;
    }

    @Override
    public void processRequest() {
        // Malformed JSON is dropped without any log, and missing fields print as the text "null".
        try {
            mParameters = sGson.fromJson(mParamsStr, Data.class);
            KsLog.d(TAG, String.format("%s %s %s", mParameters.type, mParameters.tag, mParameters.txt));

        } catch (JsonSyntaxException ex) {
        }
    }

}
