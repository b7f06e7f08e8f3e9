/*
 * Fetches book license and download-URL records over HTTPS and posts form data, using
 * HttpsURLConnection requests that read the stored user token from KsSharedPrefs and send it as a
 * bearer Authorization header next to two fixed API headers. The two public getters call
 * makeRestGetCall, which returns the response body or null on any exception. Each getter then maps
 * that body into a small Gson model. makeRestPostCall and readStream stand on their own, and
 * getQuery turns name-value pairs into an encoded query string. No instance state is kept, and
 * each request opens its own connection.
 */
package com.norterex.app.downloader;

import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.google.gson.Gson;
import com.norterex.app.common.KsSharedPrefs;
import com.norterex.app.utils.KsLog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers for HTTPS calls that send the stored user token and the Norterex API headers.
 * Failures are logged and returned as null, not thrown.
 */
public class RestAPIManager {

    private static final String TAG = "RestAPIManager";

    /**
     * Expects a JSON object whose "data" member is an array, and maps only the first element of
     * that array into LicenseDrmBook. Returns null when the GET fails, when "data" is missing, or
     * when the body is not valid JSON. An empty array makes getJSONObject(0) throw JSONException,
     * which is caught and also yields null.
     */
    public static LicenseDrmBook getDrmBookLicense(String uri) {
        LicenseDrmBook license = null;
        try {
            String response = makeRestGetCall(uri);
            if (response == null) {
                KsLog.e(TAG, "Unable to receive LicenseDrmBook = null for url= " + uri);
                return null;
            }
            // Parsing comes before the emptiness check below, so an empty body throws
            // JSONException here and the method returns null.
            JSONObject responseObj = new JSONObject(response);

            if (!TextUtils.isEmpty(response) && responseObj.has("data")) {
                JSONArray arr = (JSONArray) responseObj.get("data");
                Gson g = new Gson();
                // Example: {"data":[{"user_id":"7","book_id":"12"},{...}]} builds the license from
                // the first object alone, and later elements are ignored.
                JSONObject json = arr.getJSONObject(0);
                String tmpStr = json.toString();
                license = g.fromJson(tmpStr, LicenseDrmBook.class);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return license;
    }

    /**
     * Unlike the license call, this maps the whole body rather than a "data" member, so Gson fills
     * DownloadURL only from a top-level key spelled exactly "DownloadURL". Returns null on a
     * failed call or on a body that is not a JSON object.
     */
    public static DrmBookDownloadUrl getBookDownloadUrl(String uri) {
        String response = makeRestGetCall(uri);
        if (response == null) {
            KsLog.e(TAG, "Unable to receive DrmBookDownloadUrl = null for url= " + uri);
            return null;
        }
        DrmBookDownloadUrl license = null;
        // An empty body skips both parsing steps and returns null.
        if (!TextUtils.isEmpty(response)) {
            try {
                // The body is parsed only to check that it is a JSON object; the parsed result is
                // not kept, and Gson reads the raw string below.
                JSONObject responseObj = new JSONObject(response);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }

            Gson g = new Gson();
            license = g.fromJson(response, DrmBookDownloadUrl.class);
        }
        return license;
    }

    /**
     * Sends a GET with the stored token and joins the response lines with no separators, decoding
     * them with the platform default charset. Any exception is logged and turned into null. This
     * includes the IOException that getInputStream throws for 4xx and 5xx statuses. The finally
     * block disconnects whenever the cast succeeded.
     */
    private static String makeRestGetCall(String uri) {
        HttpsURLConnection con = null;
        try {
            URL url = new URL(uri);
            // The connection is wrapped for Firebase performance monitoring before use. The cast
            // below fails for a plain http URL, which ends in the catch with null.
            URLConnection connection = FirebasePerfUrlConnection.instrument(url.openConnection());
            con = (HttpsURLConnection) connection;
            con.setRequestMethod("GET");

            String userToken = KsSharedPrefs.INSTANCE.getString("user_token");

            con.setRequestProperty("Norterex-Language", "1");
            con.setRequestProperty("Norterex-API", "1.0");
            con.setRequestProperty("Authorization", "Bearer " + userToken);
            con.setDoInput(true);
            InputStream is = con.getInputStream();
            BufferedReader reader = null;
            StringBuilder result = new StringBuilder();
            reader = new BufferedReader(new InputStreamReader(is));
            String line = null;
            while ((line = reader.readLine()) != null) {
                result.append(line);
            }

            reader.close();
            return result.toString();
        } catch (Exception e) {
            Log.e(TAG, "Error making a rest call to \n" + uri + "\n " + e.toString());
            return null;
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
    }

    /**
     * Posts the form body "url=" + url2, with url2 form-encoded. Returns the body on HTTP 200 and
     * "" on any other status. Returns null when an exception occurs, so callers must tell "" apart
     * from null.
     */
    public static String makeRestPostCall(String uri, String url2) {
        HttpsURLConnection con = null;
        try {
            URL url = new URL(uri);
            URLConnection connection = FirebasePerfUrlConnection.instrument(url.openConnection());
            con = (HttpsURLConnection) connection;
            con.setRequestMethod("POST");
            String userToken = KsSharedPrefs.INSTANCE.getString("user_token");

            con.setRequestProperty("Norterex-Language", "1");
            con.setRequestProperty("Norterex-API", "1.0");
            con.setRequestProperty("Authorization", "Bearer " + userToken);
            con.setDoOutput(true);
            OutputStream os = con.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            // Only the single field url is sent. For example, url2 "a b&c" becomes url=a+b%26c.
            String postData = "url=" + URLEncoder.encode(url2, "UTF-8");
            writer.write(postData);
            writer.flush();
            writer.close();
            os.close();
            con.connect();

            int responseCode = con.getResponseCode();

            // Only exactly 200 counts as success; a 201 or 204, for example, also returns the
            // empty string.
            if (responseCode == HttpsURLConnection.HTTP_OK) {
                return readStream(con.getInputStream());
            } else {
                return "";
            }

        } catch (Exception e) {
            Log.e(TAG, "Error making a rest call to \n" + uri + "\n " + e.toString());
            return null;
        }
    }

    /**
     * Joins lines with no separators, so "a\nb" comes back as "ab". If an IOException occurs
     * mid-read, it is printed and the text read so far is returned. The reader is closed in every
     * case once it was created.
     */
    public static String readStream(InputStream is) {
        StringBuffer sb = new StringBuffer();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(is));
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null)
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
        return sb.toString();

    }

    /**
     * Joins name=value pairs with "&", form-encoding each side in UTF-8, and an empty list gives
     * "". Example: [(q,"a b"),(p,"1")] gives q=a+b&p=1.
     */
    private static String getQuery(List<NameValuePair> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;

        for (NameValuePair pair : params) {
            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(pair.getName(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
        }
        return result.toString();
    }

    /**
     * Gson target whose field name must match the JSON key DownloadURL exactly, since no naming
     * policy is set on the Gson instance.
     */
    public static class DrmBookDownloadUrl {
        String DownloadURL;

        public String getDownloadURL() {
            return DownloadURL;
        }

        public void setDownloadURL(String downloadURL) {
            this.DownloadURL = downloadURL;
        }
    }

    /**
     * Field names mirror the snake_case keys of the license object, and Gson matches them by name,
     * with no naming policy applied.
     */
    public static class LicenseDrmBook {
        String user_id;
        String book_id;
        String license_id;
        String password;

        public String getBook_id() {
            return book_id;
        }

        public void setBook_id(String book_id) {
            this.book_id = book_id;
        }

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public String getLicense_id() {
            return license_id;
        }

        public void setLicense_id(String license_id) {
            this.license_id = license_id;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }
    }

}
