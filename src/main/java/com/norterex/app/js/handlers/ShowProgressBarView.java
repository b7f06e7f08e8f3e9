/*
 * Converts a progress fraction sent from JavaScript into an integer and posts it as message 170 to
 * the BrowserActivity handler.
 */
package com.norterex.app.js.handlers;

import android.os.Handler;
import android.text.TextUtils;

import com.norterex.app.common.NorterexApplication;
import com.norterex.app.js.params.JsMethodParam;
import com.norterex.app.ui.BrowserActivity;
import com.norterex.app.utils.KsLog;

/**
 * Update the progress bar.
 */
public class ShowProgressBarView extends RequestHandlerBase {

	private static class ShowProgressBarParams extends JsMethodParam {
		public String percent;
	}

	@Override
	public void processRequest() {
		KsLog.d(TAG, "processRequest ShowProgressBarView");
		KsLog.d(TAG, "processRequest ShowProgressBarView : mParamsStr" + mParamsStr);
		ShowProgressBarParams params = sGson.fromJson(mParamsStr, ShowProgressBarParams.class);

		if (params != null && !TextUtils.isEmpty(params.percent)) {
			Handler uiHandler = NorterexApplication.getHandlerForClass(BrowserActivity.class.getName());
			if (uiHandler != null) {
				float progress = 0;
				try {
					KsLog.d(TAG, "received percent :" + params.percent);
					KsLog.d(TAG, "processRequest ShowProgressBarView : params.percent)" + params.percent);
					// The fraction is scaled by 1000 (0x3E8), so "0.25" becomes 250.0; a
					// non-numeric string is logged and no message is sent.
					progress = Float.parseFloat(params.percent)*0x3E8;
					KsLog.d(TAG, "processRequest ShowProgressBarView : progress)" + progress);
				} catch (Exception e) {
					KsLog.e(TAG, e.toString());
					return;
				}
				// This two-argument overload stores the value as a boxed Integer in the message's
				// obj field, not in arg1, and the cast truncates, so 0.2505 becomes 250.
				uiHandler.sendMessage(uiHandler.obtainMessage(170,
						(int) progress));
			}
		} else {
			KsLog.e(TAG, "howProgressBarView empty parameters");
		}
	}

}
