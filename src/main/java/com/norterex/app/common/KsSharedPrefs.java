/*
 * Wraps Android SharedPreferences for the app as a single enum instance. init (or initSharedPre)
 * opens five private preference files. After that, the typed getters read the main file, and the
 * put methods stage writes on one shared editor. That editor writes only when commit() runs or a
 * put passes withCommit. String maps are kept as JSON text in the main file, while the push token
 * and app manifest value live in separate files, each written through its own short-lived editor.
 */
package com.norterex.app.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.norterex.app.utils.KsLog;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public enum KsSharedPrefs {

    INSTANCE;

    private final static String TAG = "NorterexSharedPreferences";

    private SharedPreferences mSharedPreferences;
    private SharedPreferences mSharedPreferencesForFCMToken;

    /**
     * One editor serves every put method, so writes staged with withCommit false pile up and are
     * all written by the next commit, including one set off by an unrelated put.
     */
    private SharedPreferences.Editor mPrefEditor;
    /**
     * These public statics are set by init and hold null until then.
     */
    public static SharedPreferences sharedPreferencesForUIDirection;
    public static SharedPreferences sharedPreferencesForAppManifest;
    public static SharedPreferences sharedPreferencesForFirstLogin;

    /**
     * Must run before any other method except getBoolean, the one reader that checks for a null
     * preferences object. Calling it again replaces mPrefEditor with a fresh editor, so edits
     * staged on the old one and not yet committed are not written.
     */
    public void init(Context context) {
        mSharedPreferences = context.getSharedPreferences("MainReaderBookManager", Context.MODE_PRIVATE);
        mSharedPreferencesForFCMToken = context.getSharedPreferences("pref_file_for_fcm_token", Context.MODE_PRIVATE);
        sharedPreferencesForFirstLogin = context.getSharedPreferences("SpForFirstLogin", Context.MODE_PRIVATE);
        sharedPreferencesForUIDirection = context.getSharedPreferences("MainReaderBookManagerForUIDirection", Context.MODE_PRIVATE);
        sharedPreferencesForAppManifest = context.getSharedPreferences("pref_file_for_app_manifest_version", Context.MODE_PRIVATE);
        mPrefEditor = mSharedPreferences.edit(); //for update
        KsLog.d(TAG, "init complete");
    }

    /**
     * The commit writes synchronously, and its success flag is ignored.
     */
    public void commit() {
        mPrefEditor.commit();
    }

    /**
     * Returns "" rather than null when the key is absent.
     */
    public String getString(String key) {
        return mSharedPreferences.getString(key, "");
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        if (mSharedPreferences != null)
            return mSharedPreferences.getBoolean(key, defaultValue);
        else
            return defaultValue;
    }

    public long getLong(String key, long defaultValue) {
        return mSharedPreferences.getLong(key, defaultValue);
    }

    public HashSet<String> getStringSet(String key) {
        // A missing key yields a new empty set.
        return (HashSet<String>) mSharedPreferences.getStringSet(key, new HashSet<String>());
    }


    public void putString(String key, String value, boolean withCommit) {
        mPrefEditor.putString(key, value);
        if (withCommit) {
            commit();
        }
    }

    public void putBoolean(String key, boolean value, boolean withCommit) {
        mPrefEditor.putBoolean(key, value);
        if (withCommit) {
            commit();
        }
    }

    public void putLong(String key, long value, boolean withCommit) {
        mPrefEditor.putLong(key, value);
        if (withCommit) {
            commit();
        }
    }

    public void putStringSet(String key, HashSet<String> set, boolean withCommit) {
        mPrefEditor.putStringSet(key, set);
        if (withCommit) {
            commit();
        }
    }

    /**
     * Serialises the map to JSON text, so the map a→1 is stored as the string {"a":"1"} under key
     * in the main file; only getStringMap reads it back.
     */
    public void putStringMap(String key, Map<String, String> map, boolean withCommit) {

        String mapAsString = new JSONObject(map).toString().trim();

        // clear it and save the new one
        mPrefEditor.remove(key);
        mPrefEditor.putString(key, mapAsString);
        if (withCommit) commit();

    }

    /**
     * Returns null when parsing fails. An absent key gives "" from getString, which JSONObject
     * rejects, and a stored value that is not a string makes the cast throw; both exceptions are
     * caught and logged.
     */
    public Map<String, String> getStringMap(String key) {
        String mapAsString = getString(key);
        if (mapAsString == null) {
            KsLog.i(TAG, "life-cycle: map doesn't exist in shared preferences under key =" + key);
            return null;

        }

        Map<String, String> result = new HashMap<>();
        try {
            JSONObject jObject = new JSONObject(mapAsString);
            Iterator<String> jsonKeys = jObject.keys();

            while (jsonKeys.hasNext()) {
                String k = jsonKeys.next();
                String v = (String) jObject.get(k);
                result.put(k, v);
            }

            return result;
        } catch (Exception e) {
            KsLog.e(TAG, "life-cycle:" + e.toString());
        }

        return null;

    }

    /**
     * An absent key yields an empty set from getStringSet, and any exception while reading yields
     * null.
     */
    public HashSet<String> getHashSet(String key) {
        try {
            HashSet<String> mapAsString = getStringSet(key);

            if (mapAsString == null) {
                KsLog.i(TAG, "life-cycle: map doesn't exist in shared preferences under key =" + key);
                return null;

            }
            return mapAsString;
        }catch(Exception e){
           String message = e.getMessage();
           return null;
        }
    }

    /**
     * Clears only the main file, so the token, manifest, UI-direction and first-login files keep
     * their contents. Does nothing before init.
     */
    public void clear() {
        if (mPrefEditor != null) {
            mPrefEditor.clear();
            mPrefEditor.commit();
            KsLog.i(TAG, "life-cycle: Shared preferences is cleared !");
        }
    }
    public SharedPreferences.Editor getEditor(){
        return mPrefEditor;
    }

    /**
     * Opens the same five files as init, without logging, and it replaces the shared editor in the
     * same way.
     */
    public void initSharedPre(Context context) {

        mSharedPreferences = context.getSharedPreferences("MainReaderBookManager", Context.MODE_PRIVATE);
        sharedPreferencesForUIDirection = context.getSharedPreferences("MainReaderBookManagerForUIDirection", Context.MODE_PRIVATE);
        sharedPreferencesForFirstLogin = context.getSharedPreferences("SpForFirstLogin", Context.MODE_PRIVATE);
        mSharedPreferencesForFCMToken = context.getSharedPreferences("pref_file_for_fcm_token", Context.MODE_PRIVATE);
        sharedPreferencesForAppManifest = context.getSharedPreferences("pref_file_for_app_manifest_version", Context.MODE_PRIVATE);

        mPrefEditor = mSharedPreferences.edit(); //for update
    }

    public static final String KEY_FCM_TOKEN = "fcm_token";
    public static final String KEY_APP_MANIFEST = "app_manifest";


    /**
     * Commits at once on its own editor, so it neither waits for nor flushes writes pending on
     * mPrefEditor.
     */
    public void putToken(String token) {

        SharedPreferences.Editor mTokenEditor = mSharedPreferencesForFCMToken.edit();
        mTokenEditor.putString(KEY_FCM_TOKEN, token);
        mTokenEditor.commit();
    }

    public String getToken() {
        return mSharedPreferencesForFCMToken.getString(KEY_FCM_TOKEN, "");
    }


    public void putAppManifest(String manifest) {
        SharedPreferences.Editor appMAnifestEditor = sharedPreferencesForAppManifest.edit();
        appMAnifestEditor.putString(KEY_APP_MANIFEST, manifest);
        appMAnifestEditor.commit();
    }


    /**
     * Reads the value stored by putAppManifest, or "" if none was stored.
     */
    public String getAppManifestVersion() {
        return sharedPreferencesForAppManifest.getString(KEY_APP_MANIFEST, "");
    }
}
