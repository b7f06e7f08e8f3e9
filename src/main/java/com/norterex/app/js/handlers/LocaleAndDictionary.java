/*
 * Applies the language, text direction and string dictionary sent by the page. The stored language
 * and direction are read before anything is written. Both are replaced only when no language is
 * stored or the stored one differs, while the dictionary is loaded on every call. The browser
 * handler then gets message 400, followed by message 410 when the direction differs or none was
 * stored.
 */
package com.norterex.app.js.handlers;

import android.os.Handler;

import com.norterex.app.common.NorterexApplication;
import com.norterex.app.common.KsSharedPrefs;
import com.norterex.app.js.params.JsMethodParam;
import com.norterex.app.localization.LocalRes;
import com.norterex.app.ui.BrowserActivity;
import com.norterex.app.utils.KsLog;

import java.util.Map;

public class LocaleAndDictionary extends RequestHandlerBase {

    @Override
    public void processRequest() {
        KsLog.d(TAG, "processRequest");

        KsLog.d("LocaleAndDictionary", mParamsStr);
        LocaleAndDictionaryParams p = sGson.fromJson(mParamsStr, LocaleAndDictionaryParams.class);
        // These are the old values. currentDirection is compared to the incoming direction below,
        // so reading it after the writes would hide a change.
        String currentLanguage = KsSharedPrefs.INSTANCE.getString("user_language");
        String currentDirection = KsSharedPrefs.INSTANCE.getString("ui_direction");
        if (currentLanguage.equals("")) {
            KsSharedPrefs.INSTANCE.putString("user_language", p.lang, false);
            KsSharedPrefs.INSTANCE.putString("ui_direction", p.direction, false);
            KsSharedPrefs.INSTANCE.commit();
            LocalRes.initStringStore(p.dictionary);
        } else {
            if (!currentLanguage.equals(p.lang)) {
                KsSharedPrefs.INSTANCE.putString("user_language", p.lang, false);
                KsSharedPrefs.INSTANCE.putString("ui_direction", p.direction, false);
                KsSharedPrefs.INSTANCE.commit();
                LocalRes.initStringStore(p.dictionary);
            } else {
                LocalRes.initStringStore(p.dictionary);
            }
        }
        Handler handlerBrowser = NorterexApplication.getHandlerForClass(BrowserActivity.class.getName());
        if (handlerBrowser != null) {
            handlerBrowser.sendMessage(handlerBrowser.obtainMessage(400, null));
            // A stored direction that is empty gives 400 then 410; one equal to the incoming
            // direction gives 400 only. When the language matches but the direction differs, 410
            // is still sent even though the stored direction was not updated.
            if (!currentDirection.equals("")) {
                if (!(currentDirection.equals(p.direction))) {
                    handlerBrowser.sendMessage(handlerBrowser.obtainMessage(410, null));
                }
            } else {
                handlerBrowser.sendMessage(handlerBrowser.obtainMessage(410, null));
            }
        }
    }


    private static class LocaleAndDictionaryParams extends JsMethodParam {
        @SuppressWarnings("unused")
        private String direction;
        @SuppressWarnings("unused")
        private String lang;
        @SuppressWarnings("unused")
        private Map<String, String> dictionary;
    }
}
