/*
 * Sends the same empty message 490 to the browser screen's handler as GetRegion does, so both
 * requests get identical handling.
 */
package com.norterex.app.js.handlers;

import android.os.Handler;

import com.norterex.app.common.NorterexApplication;
import com.norterex.app.ui.BrowserActivity;

public class GetRegionCode extends RequestHandlerBase {

	@Override
	public void processRequest() {
		Handler handler = NorterexApplication.getHandlerForClass(BrowserActivity.class.getName());
		if (handler != null) {
			handler.sendEmptyMessage(490);
		}
	}

}
