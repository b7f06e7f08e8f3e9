/*
 * Asks the web layer to reload shared link data for the currently open book by calling
 * GetLinksLocalDb in the main WebView with the current book id and the "update" mode.
 */
package com.norterex.app.js.handlers;

import com.norterex.app.common.NorterexActivity;
import com.norterex.app.js.params.GetLocalDb;
import com.norterex.app.reader.BookReader;
import com.norterex.app.utils.Utils;

public class NewSharedLinksInfoAvailable extends RequestHandlerBase {

	@Override
	public void processRequest() {

		String url = Utils.compileJsFunctionUrl("GetLinksLocalDb", 
				new GetLocalDb(BookReader.currentBookId, "update").toJsonString());
		((NorterexActivity)mHostingActivity).loadUrlInMainWebView(url);
	}

}
