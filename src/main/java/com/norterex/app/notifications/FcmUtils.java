/*
 * Looks up the device's push token in the shared preferences singleton. If that is empty, it falls
 * back to a "registration_id" preference and copies that value into the token slot. When both are
 * empty, it asks Firebase for a new token in the background and returns an empty string for now.
 */
package com.norterex.app.notifications;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.norterex.app.common.KsSharedPrefs;
import com.norterex.app.utils.KsLog;

public class FcmUtils {
	private static final String TAG = "FcmUtils";
	public static String getRegistrationId() {
		KsLog.d(TAG,"FcmUtils getRegistrationId");
		KsSharedPrefs prefs=KsSharedPrefs.INSTANCE;
		String registrationId=prefs.getToken();
		KsLog.d("tokenTesting","getToken="+(TextUtils.isEmpty(registrationId) ? "<empty>" : "<redacted>"));

		if(registrationId.equals("")) {

			// Fallback key. A non-empty value is copied with putToken, so the next call returns it
			// from the first read.
			registrationId = prefs.getString("registration_id");
			if(!registrationId.equals("")){
				KsLog.d("tokenTesting", "putToken fcmUtils 29");
				prefs.putToken(registrationId);
			}else{
				// No stored token yet: fetch one asynchronously and store it for later calls
				FirebaseMessaging.getInstance().getToken()
						.addOnCompleteListener(new OnCompleteListener<String>() {
							@Override
							public void onComplete(@NonNull Task<String> task) {
								// A failed fetch stores nothing, so a later call with both
								// preferences still empty starts another fetch.
								if (!task.isSuccessful()) {
									return;
								}

								// Get new FCM registration token
								String token = task.getResult();
								KsLog.d("tokenTesting","putToken fcmUtils 42");
								KsSharedPrefs.INSTANCE.putToken(token);
							}
						});
			}
		}

		if (TextUtils.isEmpty(registrationId)) {
			KsLog.i(TAG, "Registration not found.");
			return "";
		}
		KsLog.d(TAG,"registrationId=<redacted>");
		return registrationId;
	}
}
