/*
 * Opens a link requested from JavaScript in an in-app browser by posting a bundle as message 320
 * to the BrowserActivity handler, or shows a no-network dialog when the stored network state is
 * "offline".
 */
package com.norterex.app.js.handlers;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.norterex.android.app.R;
import com.norterex.app.common.NorterexApplication;
import com.norterex.app.common.KsSharedPrefs;
import com.norterex.app.js.params.JsMethodParam;
import com.norterex.app.ui.BrowserActivity;
import com.norterex.app.utils.UiUtils;

public class OpenLink extends RequestHandlerBase {

	public static class OpenLinkParams extends JsMethodParam {
		public String topBarType;
		public String linkUrl;
		public String url;

		public String height;
		public String width;
		public String positionX;
		public String positionY;

		public String frameLayout;
	}

	@Override
	public void processRequest() {
		// if we are offline & still ends up here...
		if (KsSharedPrefs.INSTANCE.getString("network_state").equals(
				"offline")) {
			UiUtils.createDialog(mHostingActivity, R.string.no_network_dialog_title,
					R.string.no_network_dialog_text, false);
		} else {
			OpenLinkParams params = sGson.fromJson(mParamsStr, OpenLinkParams.class);

			Bundle bundle = new Bundle();

			bundle.putInt("LinkEditor.mode", 10);

			// linkUrl wins over url; when both are null, the bundle has no URL entry.
			if (null != params.linkUrl) {
				bundle.putString("LinkEditor.url", params.linkUrl);
			} else if (null != params.url) {
				bundle.putString("LinkEditor.url", params.url);
			}
			
			// Only linkUrl is checked, so an "assignments" address passed in url alone gets no
			// header flag.
			if (!TextUtils.isEmpty(params.linkUrl) && params.linkUrl.contains("assignments"))
				bundle.putBoolean("http_headers", true);

			// The raw JSON is forwarded whole, so the size, position and frameLayout values travel
			// only inside this string.
			bundle.putString("InternalWebBrowser.layoutParams", mParamsStr);

			Handler uiHandler = NorterexApplication.getHandlerForClass(BrowserActivity.class.getName());
			if (uiHandler != null) {
				uiHandler.sendMessage(uiHandler.obtainMessage(320, bundle));
			}
		}
	}

}
