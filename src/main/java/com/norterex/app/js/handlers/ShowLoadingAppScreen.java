/*
 * Forwards the loading stage from JavaScript to the BrowserActivity handler as message 100.
 */
package com.norterex.app.js.handlers;

import android.os.Handler;
import android.os.Message;

import com.norterex.app.common.NorterexApplication;
import com.norterex.app.ui.BrowserActivity;
import com.norterex.app.utils.KsLog;

public class ShowLoadingAppScreen extends RequestHandlerBase {

	/**
	 * Hides the inherited instance TAG with the same fixed value.
	 */
	private static final String TAG = "ShowLoadingAppScreen";
	
	@Override
	public void processRequest() {
		KsLog.d(TAG, "processRequest");
		Handler uiHandler = NorterexApplication.getHandlerForClass(BrowserActivity.class.getName());
		if(uiHandler != null) {
			int indexStage = sGson.fromJson(mParamsStr, Data.class).stage;

			// The one-based stage becomes a zero-based arg1, so stage 1 is sent as 0 and stage 3
			// as 2.
			Message msg =uiHandler.obtainMessage(100, indexStage-1, 0);
			
			KsLog.d(TAG, "life-cycle: landing home screen");
			uiHandler.sendMessage(msg);
		}
	}
	
	private class Data {
		int stage; 
	}

}
