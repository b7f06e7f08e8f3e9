/*
 * Collects device and app details from Locale, Build and helper utilities into a NativeParams
 * object. It returns them by loading a NativeParams JavaScript callback URL into the main web
 * view.
 */
package com.norterex.app.js.handlers;

import android.os.Build;

import com.norterex.app.common.NorterexActivity;
import com.norterex.app.js.params.JsMethodParam;
import com.norterex.app.notifications.FcmUtils;
import com.norterex.app.utils.KsLog;
import com.norterex.app.utils.Utils;

import java.util.Locale;

public class GetDeviceParams extends RequestHandlerBase {

    @Override
    public void processRequest() {
        // Built fresh on each request, and nothing is cached between calls.
        NativeParams params = new NativeParams();
        // device_* variables

        // language code, e.g. 'en', 'he'
        params.deviceLanguage = Locale.getDefault().getLanguage();

        // ip address
        params.deviceIp = Utils.getIpAddr(mHostingActivity.getApplicationContext());
        // registration id
        params.deviceToken = FcmUtils.getRegistrationId();

        // 2 - Android
        params.deviceOs = "2";
        // SDK level
        params.deviceOsVer = "" + Build.VERSION.SDK;
        // e.g. 'LG Nexus 4'
        params.deviceModel = Build.MANUFACTURER + " " + Build.MODEL;

        // Screen diagonal in inches, truncated to an integer
        params.deviceSize = "" + (int) Utils.getScreenSize(mHostingActivity);
        // example : '768x1280'
        params.deviceResolution = "" + Utils.getScreenWidth(mHostingActivity) + "x" + Utils.getScreenHeight(mHostingActivity);
        // Density
        params.deviceDpi = "" + Utils.getDefaultDensity(mHostingActivity) + "dpi";
        // left empty
        params.deviceRmsdkFingerprint = "";
        // The salt is sent empty as well, like the fingerprint above.
        params.deviceRmsdkSalt = "";

        // native_* variables

        params.nativeAppVer = Utils.getAppVersion(mHostingActivity.getApplicationContext());
        // The application package name is sent as the bundle id.
        params.nativeAppBundleId = mHostingActivity.getPackageName();

        // Every value reaches the page as text, because numbers are concatenated with "". For
        // example, a screen size of 5.9 becomes "5", and a width of 768 with a height of 1280
        // becomes "768x1280".
        String ret = Utils.compileJsFunctionUrl("NativeParams", params.toJsonString());

        KsLog.d(TAG, ret);
        ((NorterexActivity) mHostingActivity).loadUrlInMainWebView(ret);
    }

    /**
     * Every field is a String, so each value in the reply is text.
     */
    private static class NativeParams extends JsMethodParam {
        private String deviceLanguage;
        private String deviceIp;
        private String deviceToken;
        private String deviceOs;
        private String deviceOsVer;
        private String deviceModel;
        private String deviceSize;
        private String deviceResolution;
        private String deviceDpi;
        private String deviceRmsdkFingerprint;
        private String deviceRmsdkSalt;
        private String nativeAppVer;
        private String nativeAppBundleId;
    }

}
