/*
 * Parses update-popup details from JavaScript and posts the parsed object as message 430 to the
 * BrowserActivity handler; the parse runs even when no handler is registered.
 */
package com.norterex.app.js.handlers;

import android.os.Handler;

import com.norterex.app.common.NorterexApplication;
import com.norterex.app.js.params.JsMethodParam;
import com.norterex.app.ui.BrowserActivity;
import com.norterex.app.utils.KsLog;

public class ShowUpdateAppVersionPopup extends RequestHandlerBase {

	@Override
	public void processRequest() {
		KsLog.d(TAG, "processRequest");
		
		ShowUpdateAppVersionPopupParams params = sGson.fromJson(mParamsStr, 
				ShowUpdateAppVersionPopupParams.class);
		
		Handler uiHandler = NorterexApplication.getHandlerForClass(BrowserActivity.class.getName());
		if(uiHandler != null) {
			uiHandler.sendMessage(uiHandler.obtainMessage(430, params));
		}
	}
		
	/**
	 * Field names must match the JSON keys as sent, since Gson maps them by name; device_os is an
	 * int and stays 0 when absent.
	 */
	public static class ShowUpdateAppVersionPopupParams extends JsMethodParam {
		public int    device_os;
		public String bundle_id;
		public String version_code;
		public String force_date;
		public String last_view;
		public String description;
		public String url;
		public String title;
	}

}
