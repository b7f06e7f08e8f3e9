package com.norterex.app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.PointF;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.norterex.android.app.R;
import com.norterex.app.common.NorterexApplication;
import com.norterex.app.common.KsSharedPrefs;
import com.norterex.app.reader.GlobalListviewItem;
import com.norterex.app.ui.BrowserActivity;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Properties;
import java.util.Random;
import java.util.TimeZone;

public class Utils {

    private static final String TAG = "Utils";

    /**
     * This is set only by getDefaultDensity and stays 0 until that has run.
     */
    public static float DisplayDensity;

    /**
     * Because the seed is fixed, this produces the same sequence on every run.
     */
    public static Random randomNum = new Random(1000000);

    /**
     * Compared with equals, so only the exact text "0.0" counts as empty; "0" or "0.00" are
     * returned as they are.
     */
    private final static String EMPTY_SUPP = "0.0";

    public static Constants.ScreenState SCREEN_STATE = Constants.ScreenState.HALF_SCREEN;

    /**
     * @param activity activity
     * @return screen density
     */
    public static float getDefaultDensity(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        DisplayDensity = outMetrics.density;
        return DisplayDensity;
    }

    /**
     * @param context activity or wrapper
     * @return screen width in pixels
     */
    public static int getScreenWidth(Context context) {
        // A non-Activity context uses the system window service instead.
        WindowManager windowManager;
        if (context instanceof Activity)
            windowManager = ((Activity) context).getWindowManager();
        else
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        int width = outMetrics.widthPixels;
        return width;
    }

    /**
     * @param activity activity
     * @return screen height in pixels
     */
    public static int getScreenHeight(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        return outMetrics.heightPixels;
    }

    /**
     * @param activity activity
     * @return screen diagonal in inches
     */
    public static double getScreenSize(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // densityDpi is the generalized density, not the physical xdpi/ydpi, so the diagonal is
        // approximate. For example, 1080x1920 at 480 gives 2.25 and 4 inches, and sqrt(21.06) is
        // about 4.59.
        double x = Math.pow(dm.widthPixels / (double) dm.densityDpi, 2);
        double y = Math.pow(dm.heightPixels / (double) dm.densityDpi, 2);
        return Math.sqrt(x + y);
    }

    /**
     * this function compile string of native JS interface
     *
     * @param functionName name of function to fire
     * @param params       optional parameters
     * @return compiled string of native JS interface
     */
    public static String compileJsFunctionUrl(String functionName, String params) {
        if (TextUtils.isEmpty(functionName)) {
            throw new IllegalArgumentException("Function name must not be empty!");
        }

        StringBuilder jsFunctionUrl = new StringBuilder();

        // For ("open", "5") this gives
        // javascript:window.angular.element($('body')).scope().NativeInterface.sendToJs('open','5').
        // Params is placed between single quotes, with each single quote in it escaped.
        jsFunctionUrl
                .append("javascript:")
                .append("window.angular.element($('body')).scope().NativeInterface.sendToJs(")
                .append("'").append(functionName).append("'");

        // Null or empty params leave out the second argument entirely rather than passing ''.
        if (!TextUtils.isEmpty(params)) {
            jsFunctionUrl.append(",").append("'").append(params.replace("'", "\\'")).append("'");
        }

        jsFunctionUrl.append(")");

        return jsFunctionUrl.toString();
    }

    /**
     * this function compile URL string with get parameters
     *
     * @param url    url to attach parameters to
     * @param params get parameters(name/value)
     * @return compiled string of url
     */
    public static String compileUrlWithParams(String url, ArrayList<AbstractMap.SimpleEntry<String, String>> params) {
        StringBuilder builder = new StringBuilder(url);

        // With an empty params list the final deleteCharAt removes this "?", so the url comes back
        // unchanged. Keys and values are appended as given and must already be URL-encoded.
        builder.append("?");

        for (AbstractMap.SimpleEntry<String, String> p : params) {
            builder.append(p.getKey()).append("=").append(p.getValue());
            builder.append("&");
        }

        builder.deleteCharAt(builder.length() - 1); // remove latest &

        return builder.toString();
    }

    /**
     * this function compiles license server URL
     *
     * @param bookID   book id
     * @param deviceID device id
     * @return compiled url
     */

    public static String compileLicenseServerUrl(String bookID, String deviceID) {
        return Constants.getLicenseServerRootUrl() + "/books/" + bookID + "/license?deviceId=" + deviceID;
    }

    /**
     * this function compile URL to content server
     *
     * @param licenseID license key
     * @param bookID    book id
     * @param userID    user id
     * @param deviceID  device id
     * @return compiled url
     */
    public static String compileContentServerUrl(String licenseID, String bookID, String userID, String deviceID) {

        // Query parameters come out in a different order from the arguments, and the values are
        // not encoded.
        return Constants.getContentServerRootUrl() +
                "/books?" + "LicenseID=" + licenseID + "&UserID=" + userID + "&BookID="
                + bookID + "&DeviceID=" + deviceID;
    }

    /**
     * this function hashes some text value with sha1
     *
     * @param text value to hash
     * @return hashed (sha1) value in upper case hex
     */
    public static String sha1Hash(String text) {
        try {
            MessageDigest md;
            md = MessageDigest.getInstance("SHA-1");
            byte[] sha1hash;
            try {
                // UTF-8 is supported on every Java platform, so this catch is not expected to run.
                // Null is returned only if SHA-1 is unavailable.
                byte[] textBytes = text.getBytes("UTF-8");
                md.update(textBytes, 0, textBytes.length);
                sha1hash = md.digest();

                StringBuilder hexString = new StringBuilder();
                for (byte hash : sha1hash) {
                    // %02X on a byte prints it unsigned with two digits, so -1 becomes FF. The
                    // result is always 40 uppercase characters.
                    hexString.append(String.format("%02X", hash));
                }

                return hexString.toString();
            } catch (UnsupportedEncodingException e) {
                KsLog.e(TAG, e.toString());
            }
        } catch (NoSuchAlgorithmException e) {
            KsLog.e(TAG, e.toString());
        }

        return null;
    }

    /**
     * this function hashes some text value with md5
     *
     * @param s value to hash
     * @return hashed(md5) value in lower case hex
     */
    public static final String md5(final String s) {
        try {
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset. Unlike sha1Hash, failure returns ""
            // rather than null and the hex is lowercase.
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // The 0xFF mask stops sign extension: byte -16 gives "f0", not "fffffff0". The
                // loop pads 0x05 to "05".
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            KsLog.e(TAG, e.toString());
        }
        return "";
    }

    /**
     * return color as int style(like: #FF0000 -> 16711680)
     *
     * @param context activity or wrapper
     * @param colorID color id
     * @return int value of color
     */
    public static int getColorAsInt(Context context, int colorID) {
        // The mask drops the alpha byte: 0xFFFF0000 becomes 0xFF0000, which is 16711680.
        return ContextCompat.getColor(context, colorID) & 0x00ffffff;
    }

    /**
     * @param context activity or wrapper
     * @return wifi IP address
     */
    public static String getIpAddr(Context context) {
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        int ip = wm.getConnectionInfo().getIpAddress();
        // getIpAddress returns the address with the first octet in the low byte, so 0x0100A8C0
        // prints as 192.168.0.1. Without a wifi connection it is 0 and prints 0.0.0.0.
        String ipString = String.format(
                "%d.%d.%d.%d",
                (ip & 0xff),
                (ip >> 8 & 0xff),
                (ip >> 16 & 0xff),
                (ip >> 24 & 0xff));

        return ipString;
    }

    /**
     * @param context activity or wrapper
     * @return app version name
     */
    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0)
                    .versionName;
        } catch (PackageManager.NameNotFoundException e) {
            KsLog.e(TAG, "Could not get package name: " + e);
        }

        return "";
    }

    /**
     * this function extract a point(floats) from its string representation
     * string representation is for example: "{0.123456, 0.789123}"
     *
     * @param pointString string representation
     * @return extracted point
     */
    public static PointF extractPoint(String pointString) {
        if (pointString == null)
            return null;

        PointF extrackedPoint = null;

        // Whitespace around each number is tolerated by parseFloat. Anything other than exactly
        // two parts returns null, and a non-numeric part throws NumberFormatException.
        pointString = pointString.replace("{", "").replace("}", "").trim();
        String[] pointValues = pointString.split(",");

        if (pointValues != null && pointValues.length == 2) {
            extrackedPoint = new PointF(Float.parseFloat(pointValues[0]), Float.parseFloat(pointValues[1]));
        }

        return extrackedPoint;
    }

    /**
     * this function compile properties file from its string representation
     *
     * @param internalPrefferenceKey string representation
     * @return compiled properties
     */
    public static Properties getPropertiesFromString(String internalPrefferenceKey) {
        Properties properties = new Properties();

        try {
            properties.load(new StringReader(internalPrefferenceKey));
        } catch (IOException e) {
            KsLog.e(TAG, e.toString());
        }

        return properties;
    }

    /**
     * this function compile string representation of properties file
     *
     * @param properties properties list
     * @return compiled result
     */

    public static String getPropertyAsString(Properties properties) {
        StringWriter writer = new StringWriter();
        // list() writes a header line and cuts values longer than 40 characters, so this output
        // cannot always be read back by getPropertiesFromString.
        properties.list(new PrintWriter(writer));

        return writer.getBuffer().toString();
    }

    public static void loadUrlToMainWebFragment(String url) {
        KsLog.d("loadUrlToMainWebFragment", url);
        if (TextUtils.isEmpty(url))
            return;

        // If no handler is registered for the browser activity, the url is silently dropped.
        Handler handler = NorterexApplication.getHandlerForClass(BrowserActivity.class.getName());

        if (handler != null) {
            // 300: load url message handled by the browser activity
            Message msg = handler.obtainMessage(300, url);
            handler.sendMessage(msg);
        }

    }

    public static void identifyAndSaveDeviceType(Context context) {
        try {
            KsSharedPrefs sharedPrefs = KsSharedPrefs.INSTANCE;

            // Prefs are initialised lazily so that the putString below has an editor.
            if (sharedPrefs.getEditor()== null)
                sharedPrefs.initSharedPre(context);
            Resources resources = NorterexApplication.getAppContext().getResources();
            boolean isTablet = resources.getBoolean(R.bool.isTablet);
            if (isTablet) {
                sharedPrefs.putString(ConstantsPrefs.CLIENT_ID_KEY, ConstantsPrefs.CLIENT_ID_TABLET_VALUE, true);
            } else {
                sharedPrefs.putString(ConstantsPrefs.CLIENT_ID_KEY, ConstantsPrefs.CLIENT_ID_MOBILE_VALUE, true);
            }
        } catch (NullPointerException e) {
            KsSharedPrefs.INSTANCE.putString(ConstantsPrefs.CLIENT_ID_KEY, ConstantsPrefs.CLIENT_ID_TABLET_VALUE, true);
        }
    }

    /**
     * if value of supplement is zero, this function sets the empty string instead of zero
     *
     * @param supplement current value
     * @return value
     */
    public static String checkForEmptySupplement(String supplement) {
        if (supplement == null)
            return "";
        else if (supplement.equals(EMPTY_SUPP))
            return "";
        else
            return supplement;
    }

    /**
     * checks whether the string contains only latin letters, digits and spaces
     */
    public static boolean isEnglish(String query) {
        // An empty string matches and returns true. A null query throws.
        return query.matches("^[a-zA-Z0-9 ]*$");
    }

    /**
     * this function convert time in milliseconds to minutes
     * for example: 481390(in milli) == 8:01(in minute)
     *
     * @param milli time in milliseconds
     * @return time in minutes
     */
    public static String getTrackTimeInMinutes(int milli) {
        // Minutes are not wrapped into hours: 3720000 gives "62:00".
        int seconds = milli / 1000;
        int sec = seconds % 60;
        int min = seconds / 60;

        if (sec < 10)
            return (String.valueOf(min) + ":0" + String.valueOf(sec));
        else
            return (String.valueOf(min) + ":" + String.valueOf(sec));

    }

    /**
     * sorting search results list by page number and link y position
     *
     * @param list original list
     */
    public static void sortByPageNumber(ArrayList<GlobalListviewItem> list) {
        // Sorts in place, by ascending page number. Within a page the item with the larger y comes
        // first, because the first value read is o2's. Equal page and y compare as 0.
        Collections.sort(list, new Comparator<GlobalListviewItem>() {
            @Override
            public int compare(GlobalListviewItem o1, GlobalListviewItem o2) {

                if (o1.pageNum > o2.pageNum) {
                    return 1;
                } else if (o1.pageNum == o2.pageNum) {
                    double linkYLocationFirst = getLinkYLocation(o2.locationStart);
                    double linkYLocationSecond = getLinkYLocation(o1.locationStart);

                    if (linkYLocationFirst > linkYLocationSecond)
                        return 1;
                    else if (linkYLocationFirst == linkYLocationSecond)
                        return 0;
                }

                return -1;
            }

        });

    }

    /**
     * Reads y from "{x, y}": "{0.25, 0.75}" gives 0.75. Null, missing separators or non-numeric
     * text give 0, so such items sort as if y were 0.
     */
    private static double getLinkYLocation(String locationStart) {
        try {
            int indexFirst = locationStart.indexOf(",");
            int indexSecond = locationStart.indexOf("}");
            String yLocation = locationStart.substring(indexFirst + 1, indexSecond);
            return Double.valueOf(yLocation);
        } catch (IndexOutOfBoundsException | NullPointerException | NumberFormatException e) {
            return 0;
        }
    }

    public static String getDeviceRegionCode() {
        String id = TimeZone.getDefault().getID();
        if (id == null)
            return "UK";

        // Only these three zone ids map to IL; every other zone, and a null id, gives UK.
        if (id.equals("Asia/Jerusalem") || id.equals("Asia/Tel_Aviv") || id.equals("Israel")) {
            return "IL";
        }
        return "UK";
    }

    public static void printThreadName(String message) {
        KsLog.d("ThreadName", message + " : " + Thread.currentThread().getName());
    }

    /**
     * Returns the salt used to generate the content key.
     * On Android P (28) and later, when no license map is stored, or when the stored flag says so,
     * the saved user salt is used; otherwise a device identifier is used
     * (telephony device id, build serial, android id, or a fixed fallback).
     *
     * @param context activity
     * @return salt to generate the key
     */
    public static String getSaltToGenerateKey(Context context) {
        KsLog.d(TAG, "getDeviceSerial");
        // From Android P on the stored user salt is always returned and no flag is written.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            KsLog.d("SDKTesting", "getSaltToGenerateKey 357");
            return KsSharedPrefs.INSTANCE.getString("user_salt");
        } else {
            KsSharedPrefs sharedPrefs = KsSharedPrefs.INSTANCE;
            // no stored licenses on this device -> use the user salt from now on
            if (sharedPrefs.getStringMap("book_license_map") == null) {
                KsLog.d("SDKTesting", "getSaltToGenerateKey 361");
                sharedPrefs.putBoolean("is_use_the_salt_generate_key", true, true);
                return sharedPrefs.getString("user_salt");
            }
            KsLog.d("SDKTesting", "getSaltToGenerateKey 365");

            // The order of sources below matters: the returned value feeds the content key, so
            // reordering them would give an existing install a different key.
            boolean isUseTheSalt = sharedPrefs.getBoolean("is_use_the_salt_generate_key", false);
            if (isUseTheSalt){
                KsLog.d("SDKTesting", "getSaltToGenerateKey 367");
                return sharedPrefs.getString("user_salt");
            }else {
                KsLog.d("SDKTesting", "getSaltToGenerateKey 372");
                String deviceSerial = null;
                try {
                    // getDeviceId needs phone-state permission; without it a SecurityException is
                    // thrown and the next source is tried.
                    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    if (telephonyManager != null) {
                        deviceSerial = telephonyManager.getDeviceId();
                    }
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
                if (!TextUtils.isEmpty(deviceSerial)) {
                    return deviceSerial;
                }

                try {
                    // Build.SERIAL is read by reflection; if the field is absent the lookup falls
                    // through to the android id.
                    Field field = Build.class.getField("SERIAL");
                    deviceSerial = (String) field.get(null);
                } catch (NoSuchFieldException ignored) {
                } catch (IllegalAccessException ignored) {
                }
                if (!TextUtils.isEmpty(deviceSerial)) {
                    return deviceSerial;
                }

                deviceSerial = Settings.Secure.getString(context.getContentResolver(), "android_id");
                // skip the well-known shared android id of emulators and some old devices
                if (!TextUtils.isEmpty(deviceSerial) && !"9774d56d682e549c".equals(deviceSerial)) {
                    return deviceSerial;
                }

                KsLog.e(TAG, "using a fixed device serial number");
                return "11223344";
            }
        }
    }
}
