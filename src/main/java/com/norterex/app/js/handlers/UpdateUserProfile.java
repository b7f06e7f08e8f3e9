/*
 * Stores the user's id, type, name and profile image from a JSON profile in shared preferences
 * under "my_" keys. It then sends message 340 to the BrowserActivity handler, attaching the school
 * website URL when one is given.
 */
package com.norterex.app.js.handlers;

import android.os.Handler;

import com.norterex.app.common.NorterexApplication;
import com.norterex.app.common.KsSharedPrefs;
import com.norterex.app.js.params.JsMethodParam;
import com.norterex.app.ui.BrowserActivity;
import com.norterex.app.utils.KsLog;

public class UpdateUserProfile extends RequestHandlerBase {
    public static final String TAG = "UpdateUserProfile";

    private static class UserDetailsParams extends JsMethodParam {
        private String first_name;
        private String last_name;
        private String profile_img;
        private String schools_website_url;

        private String userId;
        private String userTypeId;
        private String userType;
    }

    /**
     * Keeps the last parsed profile for the lifetime of this handler object.
     */
    private UserDetailsParams userDetailsParams;

    @Override
    public void processRequest() {

        // The toString call and the field reads that follow require non-null input.
        KsLog.d(TAG, mParamsStr.toString());
        userDetailsParams = sGson.fromJson(mParamsStr, UserDetailsParams.class);
        KsSharedPrefs.INSTANCE.putString("my_id", userDetailsParams.userId, true);
        KsSharedPrefs.INSTANCE.putString("my_type_id", userDetailsParams.userTypeId, true);
        KsSharedPrefs.INSTANCE.putString("my_type", userDetailsParams.userType, true);
        KsSharedPrefs.INSTANCE.putString("my_first_name", userDetailsParams.first_name, true);
        KsSharedPrefs.INSTANCE.putString("my_last_name", userDetailsParams.last_name, true);
        KsSharedPrefs.INSTANCE.putString("my_profile_img", userDetailsParams.profile_img, true);

        final Handler handler = NorterexApplication.getHandlerForClass(BrowserActivity.class.getName());
        if (handler != null) {
            // Null, an empty string and the literal text "null" all mean there is no URL, which
            // gives an empty 340 message; any other text becomes the message object.
            if( (userDetailsParams.schools_website_url == null) || userDetailsParams.schools_website_url.equals("")
                    || userDetailsParams.schools_website_url.equals("null")) {
                handler.sendEmptyMessage(340);
            } else {
                handler.sendMessage(handler.obtainMessage(340, userDetailsParams.schools_website_url));
            }
        }
    }
}
