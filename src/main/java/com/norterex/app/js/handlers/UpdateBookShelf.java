/*
 * Forwards a book-shelf update from JavaScript to the BrowserActivity handler as message 450,
 * carrying the parsed UpdateBookShelfData object. An empty payload returns before parsing, so no
 * message is sent.
 */
package com.norterex.app.js.handlers;

import android.os.Handler;
import android.text.TextUtils;

import com.norterex.app.common.NorterexApplication;
import com.norterex.app.ui.BrowserActivity;
import com.norterex.app.utils.KsLog;

/**
 * Display an updated book shelf
 * 
 */
public class UpdateBookShelf extends RequestHandlerBase {

	/**
	 * Gson fills these by JSON key name; missing numeric fields stay 0 and missing strings stay
	 * null.
	 */
	public static class UpdateBookShelfData {
		public int id;
		public int language_id;
		public String title;
		public String page_offset;
	}
	
	public UpdateBookShelf() {
	}
	
	@Override
	public void processRequest() {
		KsLog.d("UpdateBookShelf", mParamsStr);
		
		if(TextUtils.isEmpty(mParamsStr)) {
			return;
		}
		
		UpdateBookShelfData bookShelfUpdateInfo = sGson.fromJson(mParamsStr, UpdateBookShelfData.class);
			
		Handler uiHandler = NorterexApplication.getHandlerForClass(BrowserActivity.class.getName());
		if(uiHandler != null) {
			uiHandler.sendMessage(
					uiHandler.obtainMessage(450, bookShelfUpdateInfo));
		}
	}

}
