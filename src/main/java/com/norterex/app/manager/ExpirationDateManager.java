/*
 * Records the user's last entry date and per-book expiration dates in KsSharedPrefs, each
 * encrypted with an AES key derived from the stored user token and a salt. Init must run first: it
 * derives the key that encrypt and decrypt use, updates the stored entry date, and loads the
 * expiration map. All state is static and lives until clearAllStaticVariables is called.
 */
package com.norterex.app.manager;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.norterex.app.common.KsSharedPrefs;
import com.norterex.app.utils.KsLog;
import com.norterex.app.utils.TimeDateUtils;
import com.norterex.app.utils.Utils;

import java.security.spec.KeySpec;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class ExpirationDateManager {

    private static final String TAG = "ExpirationDateManager";
    /**
     * Null until Init derives it, and again after clearAllStaticVariables.
     */
    private static SecretKey mSecretKey;
    private static Map<String, String> mBookIdsAndExpirationDates;

    public static void Init(Context context) {
        String saltBase64 = Utils.getSaltToGenerateKey(context);
        // The key must exist before setLastEnterDate, which both decrypts and encrypts with it.
        generateKey(saltBase64);
        String now = TimeDateUtils.dateDateToString(new Date());
        setLastEnterDate(now);
        mBookIdsAndExpirationDates = KsSharedPrefs.INSTANCE.getStringMap("book_expiration_map");
    }

    private static void generateKey(String saltBse64) {
        KsLog.d(TAG, "generateKey");
        try {
            KsSharedPrefs sharedPrefs = KsSharedPrefs.INSTANCE;
            String userToken = sharedPrefs.getString("user_token");
            SecretKeyFactory factory = SecretKeyFactory
                    .getInstance("PBKDF2WithHmacSHA1");
            KeySpec spec = new PBEKeySpec(userToken.toCharArray(),
                    saltBse64.getBytes(), 10, 256);
            SecretKey tmp = factory.generateSecret(spec);
            // The derived bytes as an AES key: Java's AES cipher refuses a key named PBKDF2WithHmacSHA1.
            mSecretKey = new SecretKeySpec(tmp.getEncoded(), "AES");
        } catch (Exception e) {
            KsLog.e(TAG, e.toString());
        }
    }

    /**
     * Writes the given date when no readable date is stored, or when the stored date is earlier
     * than now. Any exception, such as a parse failure, is swallowed and leaves the stored value
     * unchanged.
     */
    private static void setLastEnterDate(String date) {
        KsSharedPrefs sharedPrefs = KsSharedPrefs.INSTANCE;
        String userLastEnterDateEncrypted = sharedPrefs.getString("user_enter_date");
        String lastEnterDate = ExpirationDateManager.decrypt(userLastEnterDateEncrypted);
        try {
            //that means than this is the first time that we using it.
            if (lastEnterDate == null) {
                String calendarDateString = encrypt(date);
                sharedPrefs.putString("user_enter_date", calendarDateString, true);
            } else {

                    Date dateSettingsTime = TimeDateUtils.getDateFromStringForBookExpression(lastEnterDate);
                    Date currentDate = new Date();
                if (dateSettingsTime.before(currentDate)) {
                    String calendarDateString = encrypt(date);
                    sharedPrefs.putString("user_enter_date", calendarDateString, true);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Base64, then AES, then Base64 again, matching DRMManager.encrypt; returns null on any
     * exception.
     */
    private static String encrypt(String plainText) {
        try {
            byte[] bytesToEncrypt = Base64.encode(plainText.getBytes(), Base64.DEFAULT);
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, mSecretKey);
            String encryptedTxt = android.util.Base64.encodeToString(cipher
                    .doFinal(bytesToEncrypt), Base64.DEFAULT);
            return encryptedTxt;
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return null;
    }

    /**
     * Returns null for null or empty input and for anything that fails to decrypt or decode.
     */
    public static String decrypt(String encrypted) {
        if (encrypted == null || encrypted.equals("")) {
            return null;
        }

        try {
            byte[] bytesEncrypted = encrypted.getBytes();
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, mSecretKey);
            byte[] bytesDecrypted = cipher.doFinal(Base64.decode(bytesEncrypted, Base64.DEFAULT));
            String step1 = new String(bytesDecrypted);
            return new String(Base64.decode(step1, Base64.DEFAULT));
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }

        return null;
    }

    /**
     * Rereads the map from preferences before adding, so entries saved elsewhere are kept. An
     * encryption failure stores "", which decrypt turns back into null.
     */
    public static void addBookExpirationDate(String bookId, String date) {
        KsSharedPrefs sharedPrefs = KsSharedPrefs.INSTANCE;
        mBookIdsAndExpirationDates = sharedPrefs.getStringMap("book_expiration_map");
        if (mBookIdsAndExpirationDates == null) {
            mBookIdsAndExpirationDates = new HashMap<>();
        }
        date = encrypt(date);
        if (date == null) {
            date = "";
        }
        mBookIdsAndExpirationDates.put(bookId, date);
        sharedPrefs.putStringMap("book_expiration_map", mBookIdsAndExpirationDates, true);
    }

    public static void clearAllStaticVariables() {
        mSecretKey = null;
        mBookIdsAndExpirationDates = null;
    }

    /**
     * Returns the stored encrypted text, which the caller must pass to decrypt. It returns "" when
     * no map is stored at all, but null when the map exists and has no entry for this book.
     */
    public static String getExpirationDateByBookId(String myBookId) {
        if (mBookIdsAndExpirationDates == null) {
            mBookIdsAndExpirationDates = KsSharedPrefs.INSTANCE.getStringMap("book_expiration_map");
        }
        if (mBookIdsAndExpirationDates == null) {
            return "";
        }
        return mBookIdsAndExpirationDates.get(myBookId);
    }
}
