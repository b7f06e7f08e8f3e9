/*
 * Converts region details sent from JavaScript into the flat shape the RegionDetails JavaScript
 * function takes, and loads that call in the main WebView. The payload's "region" object is parsed
 * twice: once keeping its nested sso block, and once into the flat server object. The four SSO
 * flags are copied from the first into the second before it is wrapped under region_details.
 */
package com.norterex.app.js.handlers;

import com.norterex.app.common.NorterexActivity;
import com.norterex.app.js.params.JsMethodParam;
import com.norterex.app.utils.KsLog;
import com.norterex.app.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class SetRegionDetails extends RequestHandlerBase {

	@Override
	public void processRequest() {

		KsLog.d(TAG, mParamsStr);
		JSONObject regionDetPlatformObj = null;
		try {
			JSONObject jsonObject = new JSONObject(mParamsStr);
			if (jsonObject != null)
				regionDetPlatformObj = (JSONObject) jsonObject.getJSONObject("region");
			if (regionDetPlatformObj != null) {
				// Parse the region details

				SetRegionDetailsParam regionDetailsPlatformParam = sGson.fromJson(
						regionDetPlatformObj.toString(), SetRegionDetailsParam.class);
				SetRegionDetailsParamForServerObj regionDetailsObjForServer = sGson.fromJson(regionDetPlatformObj.toString(), SetRegionDetailsParamForServerObj.class);

				if(regionDetailsPlatformParam != null && regionDetailsObjForServer != null){
					SSOObject sso = regionDetailsPlatformParam.sso;
					// Without an sso block, the four flags keep their default of false. Example:
					// {"region":{"lang":"en","sso":{"google":true}}} produces region_details with
					// lang "en", google true and the other three flags false.
					if (sso != null){
						regionDetailsObjForServer.google = sso.google;
						regionDetailsObjForServer.microsoft = sso.microsoft;
						regionDetailsObjForServer.idm = sso.idm;
						regionDetailsObjForServer.firefly = sso.firefly;
					}

					// Init an object in the format expected by RegionDetails
					SetRegionDetailsParamForServer regionDetailsForServer = new SetRegionDetailsParamForServer();
					regionDetailsForServer.region_details = regionDetailsObjForServer;
					
					String url = Utils.compileJsFunctionUrl("RegionDetails", regionDetailsForServer.toJsonString());
					((NorterexActivity)mHostingActivity).loadUrlInMainWebView(url);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private static class SetRegionDetailsParam extends JsMethodParam {
		public String dateFormat;
		public String dateTimeFormat;
		public String lang;
		public String langDirection;
		public String region;
		public String currency;
		public String currencySign;
		public String curriculum;
		public String webSearchEngine;
		public boolean storeCatalogMode;
		public SSOObject sso;
	}

	private static class SetRegionDetailsParamForServer extends JsMethodParam {
		SetRegionDetailsParamForServerObj region_details;
	}
	
	/**
	 * Same fields as SetRegionDetailsParam, with the sso block flattened into four booleans.
	 */
	private static class SetRegionDetailsParamForServerObj extends JsMethodParam {
		public String dateFormat;
		public String dateTimeFormat;
		public String lang;
		public String langDirection;
		public String region;
		public String currency;
		public String currencySign;
		public String curriculum;
		public String webSearchEngine;
		public boolean storeCatalogMode;
		public boolean google;
		public boolean microsoft;
		public boolean idm;
		public boolean firefly;
	}

	public static class SSOObject extends JsMethodParam {
		public boolean google;
		public boolean microsoft;
		public boolean idm;
		public boolean firefly;
	}
}
