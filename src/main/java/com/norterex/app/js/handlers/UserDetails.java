/*
 * Saves the user's id, type, name and profile image from a JSON object into shared preferences
 * under the same "my_" keys as UpdateUserProfile. It then sends an empty message 340 to the
 * BrowserActivity handler.
 */
package com.norterex.app.js.handlers;

import android.os.Handler;

import com.norterex.app.common.NorterexApplication;
import com.norterex.app.common.KsSharedPrefs;
import com.norterex.app.js.params.JsMethodParam;
import com.norterex.app.ui.BrowserActivity;
import com.norterex.app.utils.KsLog;

public class UserDetails extends RequestHandlerBase {
  private static class UserDetailsParams extends JsMethodParam {
     private String first_name;
     private String last_name;
     private String profile_img;

     private String userId;
     private String userTypeId;
     private String userType;
  }

	@Override
	public void processRequest() {

        // Null input throws here, and a null result from Gson on empty input makes the reads below
        // throw.
        KsLog.d(TAG, mParamsStr.toString());
        UserDetailsParams params = sGson.fromJson(mParamsStr, UserDetailsParams.class);
        KsSharedPrefs.INSTANCE.putString("my_id",params.userId,true);
        KsSharedPrefs.INSTANCE.putString("my_type_id",params.userTypeId,true);
        KsSharedPrefs.INSTANCE.putString("my_type",params.userType,true);
        KsSharedPrefs.INSTANCE.putString("my_first_name",params.first_name,true);
        KsSharedPrefs.INSTANCE.putString("my_last_name",params.last_name,true);
        KsSharedPrefs.INSTANCE.putString("my_profile_img",params.profile_img,true);

        Handler handler = NorterexApplication.getHandlerForClass(BrowserActivity.class.getName());
        if (handler != null) {
            // Unlike UpdateUserProfile, this never attaches a website URL, because the params hold
            // no such field.
            handler.sendEmptyMessage(340);
        }
	}
}
