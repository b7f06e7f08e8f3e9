/*
 * Wipes local state on request from the page. It deletes local books and reports the result
 * through LocalDeletedBookList, then sets the logged-out flag. After that it clears the shared
 * preferences and resets the DRM manager.
 */
package com.norterex.app.js.handlers;

import android.content.SharedPreferences;
import android.util.Log;

import com.norterex.app.common.NorterexActivity;
import com.norterex.app.common.NorterexApplication;
import com.norterex.app.common.KsSharedPrefs;
import com.norterex.app.manager.DRMManager;
import com.norterex.app.manager.ManagerBooks;
import com.norterex.app.utils.KsLog;
import com.norterex.app.utils.Utils;

public class DeleteAllBooks extends RequestHandlerBase {

    @Override
    public void processRequest() {

        KsLog.d(TAG, "processRequest");
        Log.i(TAG, "DeleteAllBooks called");

        // Null is passed here, where DeleteBook passes a one-item list of ids. The returned string
        // goes to the page unchanged.
        String str = ManagerBooks.getInstance(mHostingActivity.getApplicationContext()).deleteLocalBooks(null);
        str = Utils.compileJsFunctionUrl("LocalDeletedBookList", str);
        ((NorterexActivity) mHostingActivity).loadUrlInMainWebView(str);

        // declare logout
        SharedPreferences.Editor editor = KsSharedPrefs.sharedPreferencesForUIDirection.edit();
        editor.putBoolean("isloggedout", true);
        // commit() writes synchronously, so the logged-out flag is stored before the clears that
        // follow.
        editor.commit();

        // clear shared preference
        KsSharedPrefs instance = KsSharedPrefs.INSTANCE;
        instance.clear();

        // clear DRMManager
        DRMManager.getInstance(NorterexApplication.getAppContext()).clear();
        // clear() runs on the current instance before clearInstance is called.
        DRMManager.clearInstance();

        // Diagnostic logs, written after the clears, of the first-login flag (read with default
        // true) and the manifest version.
        KsLog.d("UpdateBug", "DeleteAllBooks : processRequest: IS_FIRST_LOGIN=" + KsSharedPrefs.sharedPreferencesForFirstLogin.getBoolean("is_first_login", true));
        KsLog.d("UpdateBug", "DeleteAllBooks : processRequest: KEY_APP_MANIFEST=" + instance.getAppManifestVersion());
    }

}
