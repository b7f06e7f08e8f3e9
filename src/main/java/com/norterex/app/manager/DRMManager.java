/*
 * Keeps per-book DRM licences encrypted under an AES key derived from the stored user token and a
 * salt, plus per-book Properties, all restored from and written to KsSharedPrefs. The single
 * instance derives the key first and then restores the three stores, so encrypt and decrypt are
 * ready before any licence call. A licence is stored by serialising it to JSON with Gson,
 * encrypting it, and recording the book id in the by-device-id set. Reading a licence reverses
 * this, and decryption only initialises the cipher for ids in that set. Persistent info is edited
 * in memory and saved only when commit is requested.
 */
package com.norterex.app.manager;

import android.content.Context;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.norterex.app.common.KsSharedPrefs;
import com.norterex.app.downloader.RestAPIManager;
import com.norterex.app.utils.KsLog;
import com.norterex.app.utils.Utils;

import java.security.spec.KeySpec;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton class to encrypt/decrypt books drm license
 */

public class DRMManager {
	private static final String TAG = "DRMManagerr";

	/**
	 * Key and values for the book type property; NOT_DRM_TYPE and DRM_TYPE are the two values
	 * defined here.
	 */
	public static final String BOOK_TYPE = "book_type";
	public static final String NOT_DRM_TYPE = "0";
	public static final String DRM_TYPE = "2";

	private SecretKey mSecretKey = null;
	private Map<String, String> mBookEncryptedLicenses = null;
	private HashSet<String> mBooksDeviceIdEncrypted = null;
	private Map<String, Properties> mBookPersistentInfo = null;
	private static DRMManager sInstance = null;

	private DRMManager(Context context) {
		KsLog.d(TAG, "DRMManager");
		String saltBase64 = Utils.getSaltToGenerateKey(context);
		generateKey(saltBase64);
		restoreBookLicenseMap();
		restoreBooksIdsEncryptedByDeviceId();
		restoreBookPersistentInfo();
	}

	/**
	 * The context is used only on the first call; later calls return the existing instance
	 * whatever context is passed.
	 */
	public static DRMManager getInstance(Context context) {
		KsLog.d(TAG, "getInstance");
		if (sInstance == null)
			sInstance = new DRMManager(context);

		return sInstance;
	}
	/**
	 * Drops the instance so the next getInstance derives the key again and restores all maps from
	 * preferences.
	 */
	public static void clearInstance(){
		sInstance = null;
	}

	/**
	 * Loads only while the field is null; if nothing is stored it stays null, and
	 * addBookDrmLicense creates an empty map on first use.
	 */
	public void restoreBookLicenseMap() {
		KsLog.d(TAG, "restoreBookLicenseMap");
		KsSharedPrefs sharedPrefs = KsSharedPrefs.INSTANCE;
		if (mBookEncryptedLicenses == null) {
			mBookEncryptedLicenses = sharedPrefs
					.getStringMap("book_license_map");
			if (mBookEncryptedLicenses == null) {
				KsLog.e(TAG,
						"life-cycle: BookEncryptedLicenses not restored - null !!!");
			} else {
				KsLog.i(TAG,
						"life-cycle: restored BookEncryptedLicenses from KsSharedPrefs");
			}
		}
	}

	public void restoreBooksIdsEncryptedByDeviceId() {
		KsLog.d(TAG, "restoreBooksIdsEncryptedByDeviceId");
		KsSharedPrefs sharedPrefs = KsSharedPrefs.INSTANCE;
		if (mBooksDeviceIdEncrypted == null) {
			mBooksDeviceIdEncrypted = sharedPrefs
					.getHashSet("by_device_id");
			if (mBooksDeviceIdEncrypted == null) {
				KsLog.e(TAG,
						"life-cycle: BookEncryptedLicenses not restored - null !!!");
			} else {
				KsLog.i(TAG,
						"life-cycle: restored BookEncryptedLicenses from KsSharedPrefs");
			}
		}
	}

	/**
	 * After this call the map is never null, even when nothing was saved. Each saved value is a
	 * Properties serialised as a string and parsed back with Utils.getPropertiesFromString.
	 */
	public void restoreBookPersistentInfo() {
		KsLog.d(TAG, "restoreBookPersistentInfo");
		if (mBookPersistentInfo == null) {
			KsLog.i(TAG, "life-cycle: init BookPersistentInfo from KsSharedPrefs");

			mBookPersistentInfo = new HashMap<>();
			KsSharedPrefs sharedPrefs = KsSharedPrefs.INSTANCE;
			Map<String, String> savedMap = sharedPrefs
					.getStringMap("book_info_map");
			if ((savedMap != null) && (!savedMap.isEmpty())) {

				Iterator<Entry<String, String>> it = savedMap.entrySet().iterator();
				while (it.hasNext()) {

					Map.Entry<String, String> pair = (Map.Entry<String, String>) it
							.next();
					String bookId = pair.getKey();
					String propertiesString = pair.getValue();

					Properties prop = Utils
							.getPropertiesFromString(propertiesString);
					mBookPersistentInfo.put(bookId, prop);
				}
			}
		}
	}

	/**
	 * Puts the key into the book's Properties, creating them if missing. With commit false the
	 * change exists only in memory until a later committing call writes the whole map. For
	 * example, a call with ("b1","k","v",false) followed by a committing call for "b2" saves both
	 * books.
	 */
	public void addPropertyToBookInfo(String bookId, String key,
									  String value, boolean commit) {
		KsLog.d(TAG, "addPropertyToBookInfo");
        if (mBookPersistentInfo != null) {
            if (!mBookPersistentInfo.containsKey(bookId)) {
                mBookPersistentInfo.put(bookId, new Properties());
            }

            Properties p = mBookPersistentInfo.get(bookId);

            if (p != null) {
                p.put(key, value);
                KsLog.d(TAG, "Added to " + bookId + " persistent info <" + key
                        + "," + value + ">");
            }

            if (commit) {
                Map<String, String> saveMap = new HashMap<String, String>();
                Iterator<Entry<String, Properties>> it = mBookPersistentInfo
                        .entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, Properties> pair = (Map.Entry<String, Properties>) it
                            .next();

                    saveMap.put(pair.getKey(),
                            Utils.getPropertyAsString(pair.getValue()));
                }

                if (!saveMap.isEmpty()) {
                    KsSharedPrefs sharedPrefs = KsSharedPrefs.INSTANCE;
                    sharedPrefs.putStringMap("book_info_map",
                            saveMap, true);

                    KsLog.i(TAG,
                            "Commited Book persistent info map to shared preferences");
                }
            }
        }
	}

	/**
	 * Returns the same Properties object held in the map, so changes made to it are saved only by
	 * the next committing addPropertyToBookInfo.
	 */
	public Properties getBookPersistentProperties(String bookId) {
		KsLog.d(TAG, "getBookPersistentProperties");
		if (mBookPersistentInfo != null) {
            return mBookPersistentInfo.get(bookId);
        }else
            return null;
	}

	/**
	 * If encryption returns null, nothing is stored and neither map nor set is written to
	 * preferences. On success the licence map and the id set are both saved, so decrypt will
	 * initialise the cipher for this book.
	 */
	public void addBookDrmLicense(String bookId, RestAPIManager.LicenseDrmBook license) {
		KsLog.d(TAG, "addBookDrmLicense");
		if (mBookEncryptedLicenses == null) {
            mBookEncryptedLicenses = new HashMap<>();
        }
		if (mBooksDeviceIdEncrypted == null) {
            mBooksDeviceIdEncrypted = new HashSet<>();
        }

		if (mBookEncryptedLicenses != null) {
			String drmLicenseJsonString = new Gson().toJson(license);
			String encryptedData = encrypt(drmLicenseJsonString);
			if (encryptedData != null) {
				KsLog.d(TAG, "addBookDrmLicense encryptedData is " + encryptedData);
				mBookEncryptedLicenses.put(bookId, encryptedData);
				mBooksDeviceIdEncrypted.add(bookId);
                KsLog.i(TAG, " Book ID =" + bookId + " License was added to map");
				KsSharedPrefs sharedPrefs = KsSharedPrefs.INSTANCE;
				sharedPrefs.putStringMap("book_license_map",
                        mBookEncryptedLicenses, true);
				sharedPrefs.putStringSet("by_device_id",
                        mBooksDeviceIdEncrypted, true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    sharedPrefs.putBoolean("is_the_user_make_android_q_reset",
                            true, true);
                }
			} else {
				KsLog.d(TAG, "addBookDrmLicense encryptedData is null!!!");

			}
		}
	}

	/**
	 * Returns null when the book has no entry, decryption fails, or the decrypted text is not
	 * valid JSON. The text is checked with JSONObject before Gson maps it onto LicenseDrmBook.
	 */
	public RestAPIManager.LicenseDrmBook getBookDrmLicense(String bookId) {
		KsLog.d(TAG, "addBookDrmLicense");
		if (mBookEncryptedLicenses != null) {
			String encryptedTxt = mBookEncryptedLicenses.get(bookId);

			String serializedLicenseJson = decrypt(encryptedTxt, bookId);
			if (serializedLicenseJson != null) {
				try {
					JSONObject obj = new JSONObject(serializedLicenseJson);
					RestAPIManager.LicenseDrmBook license = new Gson().fromJson(obj.toString(),
							RestAPIManager.LicenseDrmBook.class);
					return license;

				} catch (JSONException e) {
					Log.e(TAG, e.toString());
				}
			}
		}

		return null;
	}

	/**
	 * Derives 256 bits from the user token with PBKDF2 using the given salt, then wraps them as an
	 * AES key. If derivation throws, the error is logged and mSecretKey keeps its previous value.
	 */
	private void generateKey(String saltBse64) {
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
	 * Base64-encodes the text, AES-encrypts those bytes, then Base64-encodes the cipher output.
	 * For example, "abc" is first turned into the bytes of "YWJj" plus a newline. Any exception
	 * yields null.
	 */
	private String encrypt(String plainText) {
		KsLog.d(TAG, "encrypt");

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

	private String decrypt(String encrypted, String bookId) {
		KsLog.d(TAG, "decrypt " + encrypted);
		if (encrypted == null) {
            return null;
        }

		try {
			byte[] bytesEncrypted = encrypted.getBytes();


			Cipher cipher = Cipher.getInstance("AES");
			// For an id not in the set, the cipher is never initialised, so doFinal throws; the
			// exception is caught and the method returns null.
			if(mBooksDeviceIdEncrypted != null && mBooksDeviceIdEncrypted.contains(bookId)){
				KsLog.d(TAG,"device id decrypt!!!");
				cipher.init(Cipher.DECRYPT_MODE, mSecretKey);
			}


			byte[] bytesDecrypted = cipher.doFinal(Base64.decode(bytesEncrypted, Base64.DEFAULT));

			// Undoes encrypt in reverse order: outer Base64 and then AES above, and here the inner
			// Base64 back to the original text.
			String step1 = new String(bytesDecrypted);
			return new String(Base64.decode(step1, Base64.DEFAULT));
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}

		return null;
	}

	/**
	 * Empties the in-memory maps and set only; the copies already in preferences are not rewritten
	 * here, so a fresh instance restores them.
	 */
	public void clear() {
		KsLog.d(TAG, "clear");
		if (mBookEncryptedLicenses != null) {
			mBookEncryptedLicenses.clear();
            KsLog.i(TAG, "life-cycle: BookEncryptedLicenses map is cleared !");
		}

		if (mBookPersistentInfo != null) {
			mBookPersistentInfo.clear();
            KsLog.i(TAG, "life-cycle: BookPersistentInfo map is cleared !");
		}
		if (mBooksDeviceIdEncrypted != null) {
            mBooksDeviceIdEncrypted.clear();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            KsSharedPrefs.INSTANCE.putBoolean("is_the_user_make_android_q_reset",
                    true, true);
        }
	}

}
