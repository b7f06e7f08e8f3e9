/*
 * Records whether the web login flow has finished, based on a status string sent from JavaScript,
 * and reacts to it. Any status other than exactly "off" tells the main WebView which language to
 * show the login page in. A status of "on", in any letter case, also refreshes the Google SSO flag
 * and posts message 310 to the BrowserActivity handler. Every call ends by marking the main-screen
 * menu item as selected.
 */
package com.norterex.app.js.handlers;

import android.os.Handler;

import com.norterex.app.common.NorterexActivity;
import com.norterex.app.common.NorterexApplication;
import com.norterex.app.common.KsSharedPrefs;
import com.norterex.app.js.params.JsMethodParam;
import com.norterex.app.localization.LocalRes;
import com.norterex.app.manager.GoogleSSOManager;
import com.norterex.app.ui.BrowserActivity;
import com.norterex.app.utils.KsLog;
import com.norterex.app.utils.UiUtils;
import com.norterex.app.utils.Utils;

import java.util.Locale;

/**
 * Login screen status handler.
 * Receives "on" or "off" and saves whether the login is done ("off").
 * 
 */
public class LoginScreenStatus extends RequestHandlerBase {
	
	public static final String STATUS_ON = "on";
	public static final String STATUS_OFF = "off";
	
	private static class LoginScreenStatusParams {
		String status;		
	}
	
	/**
	 * Static, so it lives for the whole process and is shared by all instances; it keeps the last
	 * non-empty user_language, so a later login with an empty preference keeps that language
	 * instead of falling back to the device locale.
	 */
	private static String LOGIN_LANG_FOR_THE_SECOND_LOGIN = "";
	
	@Override
	public void processRequest() {
		LoginScreenStatusParams params = sGson.fromJson(mParamsStr,
				LoginScreenStatusParams.class);
		
		// The comparison is case-sensitive, so "OFF" or a missing status counts as not done and
		// still runs the language step below.
		boolean loginDone = STATUS_OFF.equals(params.status);
		KsSharedPrefs.INSTANCE.putBoolean("login_done", loginDone, true);
		KsSharedPrefs mKsSharedPrefs = KsSharedPrefs.INSTANCE;
		
		//Set the language only when returns back from the login page.
		if (!loginDone){
			String lang = mKsSharedPrefs.getString("user_language");
			KsLog.d("SetLoginLanguage", "current lang:" + lang);
			SetLoginLanguage param;
			// Fallback order is the stored user_language, then the remembered language, then the
			// language code of the device's default locale.
			if (!lang.equals("")){
				param = new SetLoginLanguage(lang);
				LOGIN_LANG_FOR_THE_SECOND_LOGIN = lang;
			}else{
				if (LOGIN_LANG_FOR_THE_SECOND_LOGIN.equals("")){
					param = new SetLoginLanguage(Locale.getDefault().getLanguage());
				}else{
					param = new SetLoginLanguage(LOGIN_LANG_FOR_THE_SECOND_LOGIN);
				}
			}
			String url = Utils.compileJsFunctionUrl("SetLoginLanguage", param.toJsonString());
			((NorterexActivity)mHostingActivity).loadUrlInMainWebView(url);
		}
		
		if(STATUS_ON.equalsIgnoreCase(params.status)) {
			Handler uiHandler = NorterexApplication.getHandlerForClass(BrowserActivity.class.getName());
			if(uiHandler != null) {
				KsLog.d("GoogleSSOManager", TAG);
				GoogleSSOManager.isSignedInWithGoogleSSO = mKsSharedPrefs.getBoolean("is_google_sso_login", false);
				uiHandler.sendMessage(uiHandler.obtainMessage(310, null));
			}
		}
		UiUtils.setManuItemSelected(LocalRes.getString("TXT_main_screen"));
	}

	private static class TempApi extends JsMethodParam {
		String url;
	}

	private static class SetLoginLanguage extends JsMethodParam {
		private String languageCode;
		public SetLoginLanguage(String langgugeCode) {
			this.languageCode = langgugeCode;
		}		
	}
}
