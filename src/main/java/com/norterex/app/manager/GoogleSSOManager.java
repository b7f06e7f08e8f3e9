/*
 * Exchanges a Google sign-in ID token for the app's own login parameters. handleSignInResult
 * starts GoogleSSOLoginAsyncTask. Its worker thread builds the server URL for the current build
 * mode and device type, makes an HTTPS GET and parses the JSON reply into GoogleSSOParams. Back on
 * the main thread, a reply with a token becomes an SsoLogin JavaScript call loaded into the main
 * web fragment. Any other outcome posts message 470 to the BrowserActivity handler.
 */
package com.norterex.app.manager;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.norterex.app.common.NorterexApplication;
import com.norterex.app.common.KsSharedPrefs;
import com.norterex.app.js.params.JsMethodParam;
import com.norterex.app.ui.BrowserActivity;
import com.norterex.app.utils.Constants;
import com.norterex.app.utils.KsLog;
import com.norterex.app.utils.Utils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class GoogleSSOManager {
    public static final String OAUTH_CLIENT_ID = "YOUR_OAUTH_CLIENT_ID.apps.googleusercontent.com";

    private static final String TAG = "GoogleSSOManager";

    private static final String URL_TEST_MOBILE = "https://my.test.reader-portal.example/login/google/login-app.php?id_token=$$$&client=reader-mobile-android";
    private static final String URL_TEST_TABLET = "https://my.test.reader-portal.example/login/google/login-app.php?id_token=$$$&client=reader-tablet-android";

    private static final String URL_DEV_MOBILE = "https://my.dev.reader-portal.example/login/google/login-app.php?id_token=$$$&client=reader-mobile-android";
    private static final String URL_DEV_TABLET = "https://my.dev.reader-portal.example/login/google/login-app.php?id_token=$$$&client=reader-tablet-android";

    private static final String URL_PROD_MOBILE = "https://my.reader-portal.example/login/google/login-app.php?id_token=$$$&client=reader-mobile-android";
    private static final String URL_PROD_TABLET = "https://my.reader-portal.example/login/google/login-app.php?id_token=$$$&client=reader-tablet-android";

    public static boolean isSignedInWithGoogleSSO = false;

    /**
     * The URL is chosen by Constants.sMode and then BrowserActivity.tabletMode, and DEV and
     * DEV_PLAYGROUND share a URL. Any other mode yields an empty URL, which makeRestGetCall cannot
     * open, so it returns null.
     */
    private static String getServerUrl() {
        switch (Constants.sMode) {
            case TEST:
                if (BrowserActivity.tabletMode) {
                    return URL_TEST_TABLET;
                } else {
                    return URL_TEST_MOBILE;
                }
            case DEV:
            case DEV_PLAYGROUND:
                if (BrowserActivity.tabletMode) {
                    return URL_DEV_TABLET;
                } else {
                    return URL_DEV_MOBILE;
                }
            case RELEASE:
                if (BrowserActivity.tabletMode) {
                    return URL_PROD_TABLET;
                } else {
                    return URL_PROD_MOBILE;
                }
        }

        return "";
    }

    public static void handleSignInResult(GoogleSignInAccount acct) {
        new GoogleSSOLoginAsyncTask().execute(acct.getIdToken());
    }

    //Sends the google id token to the server, which verifies it and returns the parameters we use for login
    private static GoogleSSOParams getGoogleSSOToken(String id_token) {
        // Each URL holds the "$$$" marker where the ID token is inserted as it is.
        String response = makeRestGetCall(getServerUrl().replace("$$$", id_token));
        // A null reply means the request failed, and an empty one means the server sent no body;
        // both end as null, which onPostExecute reports as a failure.
        if (null == response) {
            return null;
        }
        KsLog.d(TAG, "SSO response received, length=" + response.length());
        if (!TextUtils.isEmpty(response)) {
            Gson gson = new Gson();
            // Gson's exceptions for malformed JSON become null, so bad replies take the error path
            // instead of crashing the task.
            try {
                return gson.fromJson(response, GoogleSSOParams.class);
            } catch (IllegalStateException | JsonSyntaxException exception) {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * doInBackground runs the network call off the main thread, and onPostExecute runs on the main
     * thread, where the web fragment and handler are used.
     */
    static public class GoogleSSOLoginAsyncTask extends AsyncTask<String, Void, GoogleSSOParams> {
        @Override
        protected GoogleSSOParams doInBackground(String... data) {
            // Only the first argument is read; handleSignInResult passes exactly one token.
            return getGoogleSSOToken(data[0]);
        }

        @Override
        protected void onPostExecute(GoogleSSOManager.GoogleSSOParams response) {
            // A reply counts as a login only if it parsed and carries a non-empty token; salt and
            // userId travel with it inside the JSON.
            if (null != response && !TextUtils.isEmpty(response.token)) {
                KsSharedPrefs.INSTANCE.putBoolean("is_google_sso_login", true, true);
                // The whole parameter object is serialized back to JSON and wrapped as a call to
                // the page's SsoLogin function.
                String url = Utils.compileJsFunctionUrl("SsoLogin",response.toJsonString());
                KsLog.d("SSoTesting","SsoLogin url compiled");
                Utils.loadUrlToMainWebFragment(url);
            } else {
                //Send a message to the BrowserActivity
                Handler handler = NorterexApplication.getHandlerForClass(BrowserActivity.class.getName());
                // With no handler registered for BrowserActivity, the failure is dropped silently.
                if (null != handler) {
                    Message message;
                    if (response != null && response.error_massage != null) {
                        // The server's error text rides in the message; without one, an empty
                        // string is sent.
                        message = handler.obtainMessage(470, response.error_massage);
                    } else {
                        message = handler.obtainMessage(470, "");

                    }
                    handler.sendMessage(message);
                }
            }
        }
    }

    /**
     * Returns the response body, or null on any exception. That includes a malformed URL, an HTTP
     * status that makes getInputStream throw, and a non-HTTPS connection that fails the cast. The
     * connection is disconnected in every case.
     */
    private static String makeRestGetCall(String rest_url) {
        HttpsURLConnection urlCon = null;
        try {
            urlCon = (HttpsURLConnection) FirebasePerfUrlConnection.instrument(new URL(rest_url).openConnection());
            urlCon.setRequestMethod("GET");
            InputStream in = urlCon.getInputStream();
            StringBuilder sb = new StringBuilder();
            // readLine strips line endings, so the lines are joined with no separator; JSON parses
            // the same either way.
            try (BufferedReader br = new BufferedReader(new InputStreamReader(in))) {
                String line;
                while ((line = br.readLine()) != null)
                    sb.append(line);
            }
            return sb.toString();
        } catch (Exception e) {
            // the url carries the id token, so only the error type is logged
            Log.e("GoogleSSOManager", "Error making a rest call\n " + e.getClass().getName());
        } finally {
            if (urlCon != null) {
                urlCon.disconnect();
            }
        }
        return null;
    }

    /**
     * Gson fills these fields from JSON keys with the same names, and the inherited toJsonString
     * serializes them again for SsoLogin.
     */
    private static class GoogleSSOParams extends JsMethodParam {
        public String token;
        public String salt;
        public String userId;
        public String error_massage;
    }
}
