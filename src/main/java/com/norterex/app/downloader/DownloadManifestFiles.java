/*
 * Checks a remote app manifest and, when its build value differs from the one saved in shared
 * preferences, downloads every file it lists into the app's cache folder. doInBackground reads the
 * manifest text, and isNeedToDownloadManifest pulls the build value out of it.
 * downloadAppManifestFile then splits the sections after the HTML, CSS, JS, images, fonts and JSON
 * headers into lists of URLs keyed by type. downloadFilesFromAppManifest fetches each URL and
 * mirrors its path under the cache folder. These steps share dictionary, totalFileToDownload,
 * mManifestVersion and mDownloadFailed, so they must run in that order on one instance, with
 * progress and the final result sent as messages to the handler registered for BrowserActivity.
 */
package com.norterex.app.downloader;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.norterex.app.common.NorterexActivity;
import com.norterex.app.common.NorterexApplication;
import com.norterex.app.common.KsSharedPrefs;
import com.norterex.app.ui.BrowserActivity;
import com.norterex.app.utils.Constants;
import com.norterex.app.utils.FileUtils;
import com.norterex.app.utils.KsLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class DownloadManifestFiles extends AsyncTask<Void, Integer, Boolean>{

	/**
	 * Maps each section key such as HTML_KEY to the URLs listed in that section. It is created
	 * anew by downloadAppManifestFile, so downloadFilesFromAppManifest needs that call first, and
	 * HashMap order decides which section downloads first.
	 */
	HashMap<String, List<String>> dictionary;

	/**
	 * Headers are matched as exact text. Each parser assumes one newline follows its header and
	 * that sections appear in the order HTML, CSS, JS, images, fonts, JSON, since each section
	 * ends where the next header begins.
	 */
	final String BUILD_DELIMITER = "# build:";
	final String HTML_DELIMITER = "# HTML files";
	final String CSS_DELIMITER = "# CSS files";
	/**
	 * readLine drops each line's own ending (\n, \r or \r\n) and this is appended back, so the
	 * parsers only ever see \n.
	 */
	final String ROW_DELIMITER = "\n";

	public final String HTML_KEY = "HTML";
	final String JS_DELIMITER = "# JS files";
	final String IMG_DELIMITER = "# IMEGES files";
	final String FONTS_DELIMITER = "# FONTS files";
	final String JSON_DELIMITER = "# JSON files";
	
	public final String CSS_KEY = "CSS";
	public final String JS_KEY = "JS";
	public final String IMG_KEY = "IMG";
	public final String FONTS_KEY = "FONTS";
	public final String JSON_KEY = "JSON";
	
	private NorterexActivity mHostingActivity;
	/**
	 * Sum of the URL counts of all parsed sections; 100 is divided by it to get the per-file
	 * progress step.
	 */
	private int totalFileToDownload = 0;
	/**
	 * Set only when the manifest's build value differs from the saved one, and saved only after a
	 * download with no failures.
	 */
	private String mManifestVersion;
	/**
	 * Set by any failed or non-200 download; it keeps the new build value from being saved, so the
	 * next run still sees a mismatch and downloads again.
	 */
	private boolean mDownloadFailed = false;



	public DownloadManifestFiles(NorterexActivity hostingActivity) {
		KsLog.d("ManifestFile", "DownloadManifestFiles");
		KsLog.d("splashBug", "DownloadManifestFiles");
		mHostingActivity = hostingActivity;
	}

	/**
	 * Returns false only when the saved build matches. A completed update returns true even if
	 * some files failed, and an exception while reading or comparing the manifest also returns
	 * true.
	 */
	@Override
	protected Boolean doInBackground(Void... params) {
		KsLog.d("ManifestFile", "DownloadManifestFiles : doInBackground");
		KsLog.d("splashBug", "DownloadManifestFiles : doInBackground");
		try{
			String appManifestUrl = Constants.APP_MANIFEST_URL;
			String result = openStreamToAppManifest(appManifestUrl);
			KsLog.d("ManifestFile", "doInBackground : plainText="+result);

			boolean isNeedToDownloadManifest = isNeedToDownloadManifest(result);
			if(isNeedToDownloadManifest){
				KsLog.d("UpdateBug", "DownloadManifestFiles : doInBackground : isNeedToDownloadManifest=true");			
				Handler h = NorterexApplication.getHandlerForClass(BrowserActivity.class.getName());
				if (null != h) {
					// Message 103 goes out as soon as an update is known to be needed, before any
					// parsing or download.
					h.sendEmptyMessage(103);
				}		
				downloadAppManifestFile(appManifestUrl, result);
				downloadFilesFromAppManifest();		
				if (!mDownloadFailed) {
					KsSharedPrefs.INSTANCE.putAppManifest(mManifestVersion);
				}
				return true;
			}
			else{
				KsLog.d("UpdateBug", "DownloadManifestFiles : doInBackground : isNeedToDownloadManifest=false");
				return false;
			}
		}
		catch(Exception e){
			KsLog.d("splashBug", "Exception e.getMessage()="+e.getMessage());
			e.printStackTrace();
			return true;
		}



	}

	/**
	 * Lines are rejoined with ROW_DELIMITER, so the result always ends with a newline, which
	 * getJsonFiles relies on when it drops the last character. The reader is closed even if
	 * reading throws, and exceptions propagate to doInBackground.
	 */
	private String openStreamToAppManifest(String appManifestUrl)throws Exception{
		KsLog.d("splashBug", "openStreamToAppManifest 107");
		URL FlagURL = new URL(appManifestUrl);
		BufferedReader inputStream = new BufferedReader(new InputStreamReader(FirebasePerfUrlConnection.openStream(FlagURL)));
		KsLog.d("splashBug", "openStreamToAppManifest 112");
		StringBuilder app_manifest_content = new StringBuilder();
		KsLog.d("splashBug", "openStreamToAppManifest 115");
		String inputLine;
		try {
			while ((inputLine = inputStream.readLine()) != null){
				app_manifest_content.append(inputLine);
				app_manifest_content.append(ROW_DELIMITER);
			}
		} finally {
			inputStream.close();
		}
		return app_manifest_content.toString();
	}

	/**
	 * An exception here is only printed, so downloadFilesFromAppManifest still runs with whatever
	 * sections were added before it. The URL argument is only logged.
	 */
	private void downloadAppManifestFile(String LocalappManifestUrl, String app_manifest_plain_text){		
		KsLog.d("ManifestFile", "downloadAppManifestFile");
		dictionary = new HashMap<String, List<String>>();
		KsLog.d("ManifestFile", "downloadAppManifestFile : appManifestUrl="+LocalappManifestUrl);

		try {
			File localFolder = new File(FileUtils.getCacheLocalFolder(mHostingActivity.getApplicationContext()));
			if( !localFolder.isDirectory() ) {
				localFolder.mkdirs();
			}	
			getHtmlFiles(app_manifest_plain_text);
			getCssFiles(app_manifest_plain_text);
			getJsFiles(app_manifest_plain_text);
			getImagesFiles(app_manifest_plain_text);
			getFontsFiles(app_manifest_plain_text);
			getJsonFiles(app_manifest_plain_text);	
		} 
		catch (Exception e) {
			e.printStackTrace();		
		}	

	}


	/**
	 * Takes the text from one character past the build marker up to the HTML header and removes
	 * newlines. For "# build: 42\n# HTML files" the start is 0 + 8 + 1 = 9 and the end is 12,
	 * giving "42\n" and then "42". Without an HTML header the end is -1 and substring throws,
	 * which doInBackground catches.
	 */
	private boolean isNeedToDownloadManifest(String plainText) {
		KsLog.d("ManifestFile", "isNeedToDownloadManifest");
		int startIndex = plainText.indexOf(BUILD_DELIMITER) + BUILD_DELIMITER.length() + 1;
		int endIndex = plainText.indexOf(HTML_DELIMITER);
		String amnif_ver = plainText.substring(startIndex, endIndex);
		if(amnif_ver.contains("\n")){
			amnif_ver = amnif_ver.replaceAll("\n", "");
		}
		// Must run before the comparison, so a value kept under the app_manifest_version key is
		// copied into the saved version first.
		initNewShardPrefsForAppManifest();
		if(KsSharedPrefs.INSTANCE.getAppManifestVersion().equals(amnif_ver)){
			KsLog.d("ManifestFile", "isNeedToDownloadManifest : no need to download app_manifest");
			return false;
		}
		else{
			mManifestVersion = amnif_ver;
			KsLog.d("ManifestFile", "isNeedToDownloadManifest : app_manifest start download");
			return true;
		}
	}

	/**
	 * Like the other section parsers, this passes a start just after the header's newline and a
	 * length, not an end index, that stops before the newline preceding the next header. For "#
	 * HTML files\na.html\nb.html\n# CSS files" the start is 12 + 1 = 13, the CSS header is at 27,
	 * and the length is 27 - 13 - 1 = 13, selecting "a.html\nb.html".
	 */
	private void getHtmlFiles(String app_manifest_plain_text) {
		KsLog.d("ManifestFile", "getHtmlFiles");
		int startIndex = app_manifest_plain_text.indexOf(HTML_DELIMITER) + HTML_DELIMITER.length() + 1;
		int endIndex = app_manifest_plain_text.indexOf(CSS_DELIMITER) - startIndex - 1;
		FillDictionary(app_manifest_plain_text, startIndex, endIndex, HTML_KEY);
	}

	private void getCssFiles(String app_manifest_plain_text) {
		int startIndex = app_manifest_plain_text.indexOf(CSS_DELIMITER) + CSS_DELIMITER.length() + 1;
		int endIndex = app_manifest_plain_text.indexOf(JS_DELIMITER) - startIndex - 1;
		FillDictionary(app_manifest_plain_text, startIndex, endIndex, CSS_KEY);
	}

	private void getJsFiles(String app_manifest_plain_text) {
		int startIndex = app_manifest_plain_text.indexOf(JS_DELIMITER) + JS_DELIMITER.length() + 1;
		int endIndex = app_manifest_plain_text.indexOf(IMG_DELIMITER) - startIndex - 1;
		FillDictionary(app_manifest_plain_text, startIndex, endIndex, JS_KEY);
	}

	private void getImagesFiles(String app_manifest_plain_text) {
		int startIndex = app_manifest_plain_text.indexOf(IMG_DELIMITER) + IMG_DELIMITER.length() + 1;
		int endIndex = app_manifest_plain_text.indexOf(FONTS_DELIMITER) - startIndex - 1;
		FillDictionary(app_manifest_plain_text, startIndex, endIndex, IMG_KEY);
	}

	private void getFontsFiles(String app_manifest_plain_text) {
		int startIndex = app_manifest_plain_text.indexOf(FONTS_DELIMITER) + FONTS_DELIMITER.length() + 1;
		int endIndex = app_manifest_plain_text.indexOf(JSON_DELIMITER) - startIndex - 1;
		FillDictionary(app_manifest_plain_text, startIndex, endIndex, FONTS_KEY);
	}

	private void getJsonFiles(String app_manifest_plain_text) {
		KsLog.d("ManifestFile", "getJsonFiles");
		int startIndex = app_manifest_plain_text.indexOf(JSON_DELIMITER) + JSON_DELIMITER.length() + 1;
		// The last section runs to the end of the text; the extra -1 drops the trailing newline
		// that openStreamToAppManifest always appends.
		int endIndex = app_manifest_plain_text.length() - startIndex - 1;
		FillDictionary(app_manifest_plain_text, startIndex, endIndex, JSON_KEY);
	}

	/**
	 * A section with no usable range yields null and leaves both dictionary and
	 * totalFileToDownload untouched.
	 */
	private void FillDictionary(String app_manifest_plain_text, int startIndex, int endIndex, String typeOfFile) {
		KsLog.d("ManifestFile", "FillDictionary");
		List<String> result = SubStringAndSplit(app_manifest_plain_text, startIndex, endIndex);
		if (null != result) {
			KsLog.d("ManifestFile", "FillDictionary : key="+typeOfFile+" result="+result);
			dictionary.put(typeOfFile, result);
			totalFileToDownload += result.size();
			KsLog.d("ManifestFile", "FillDictionary : dictionary.size()"+dictionary.size());
		}
	}

	/**
	 * The text taken runs from startIndex to startIndex + endIndex. An empty section, a header
	 * followed directly by the next one, gives length -1 and returns null. A non-empty body always
	 * yields at least one element; blank lines inside it stay as empty strings, while trailing
	 * ones are dropped by split.
	 */
	private List<String> SubStringAndSplit(String app_manifest_plain_text, int startIndex, int endIndex) {
		KsLog.d("ManifestFile", "SubStringAndSplit");
		List<String> res = null;
		if (CheckSubStringIndexes(startIndex, endIndex)){
			String line = app_manifest_plain_text.substring(startIndex, startIndex + endIndex);
			if (null != line && line.length() > 0){
				res = new ArrayList<String>(Arrays.asList(line.split(ROW_DELIMITER)));
				KsLog.d("ManifestFile", "SubStringAndSplit : result="+res.toString());
			}
		}
		return res;
	}


	/**
	 * Each file is written to the cache folder plus the URL's folder path with
	 * Constants.getHtmlDomainUrl removed. A failure on one file marks mDownloadFailed and moves
	 * on, so one bad entry does not stop the others.
	 */
	private void downloadFilesFromAppManifest() {
		KsLog.d("ManifestFile", "downloadFilesFromAppManifest");
		KsLog.d("ManifestFile", "totalFileToDownload="+totalFileToDownload);
		
		// With 4 files each step is 25.0. totalFileToDownload is positive whenever the loop has
		// anything to iterate, since every stored list has at least one entry.
		double num_to_raise = 100.0/totalFileToDownload;
		KsLog.d("ManifestFile", "num_to_raise="+num_to_raise);
		
		double num_to_raise_for_UI = 0;

		Handler h = NorterexApplication.getHandlerForClass(BrowserActivity.class.getName());




		Set<String> keys = dictionary.keySet();
		for(String key: keys)
		{
			List<String> result = dictionary.get(key);
			if (null != result){
				for(String remoteUrl : result)
				{		
					// Progress is sent before the attempt, so it counts files tried, not files
					// saved.
					num_to_raise_for_UI += num_to_raise;
					if (null != h) {
						KsLog.d("ManifestFile", "num_to_raise="+num_to_raise_for_UI);
						KsLog.d("ManifestFile", "num_to_raise/6="+num_to_raise_for_UI/6);
						// The cast applies before the division, so this is the truncated running
						// percentage integer-divided by 6: with 4 files the messages carry 4, 8,
						// 12 and 16.
						int tmp_num_to_raise = (int) num_to_raise_for_UI/6;
						Message msg = h.obtainMessage(170, tmp_num_to_raise);
						h.sendMessage(msg);
					}

							try {
								KsLog.d("ManifestFile", "downloadFilesFromAppManifest : remoteUrl="+remoteUrl);																
								URL imgUrl = new URL(remoteUrl);
								String image_name = remoteUrl.substring(remoteUrl.lastIndexOf("/") + 1,remoteUrl.length());
								KsLog.d("ManifestFile", "downloadFilesFromAppManifest : fileName="+image_name);
								String fullUrl = remoteUrl;
								remoteUrl = remoteUrl.replace("/" + image_name,"");
								KsLog.d("ManifestFile", "downloadFilesFromAppManifest : folderName="+remoteUrl);
								
								
								String protocol = imgUrl.getProtocol();
								if(TextUtils.isEmpty(protocol))
								{
									protocol = "http";
									imgUrl = new URL("http://" + fullUrl);
								}

								HttpURLConnection conn = null;

								// Any protocol other than http or https leaves conn null, so
								// conn.connect() throws and the catch-all below marks the download
								// failed.
								if("http".equals(protocol))
								{
									conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(imgUrl.openConnection());
								}
								else if("https".equals(protocol))
								{
									HttpsURLConnection httpsURLConnection = (HttpsURLConnection) FirebasePerfUrlConnection.instrument(imgUrl.openConnection());
									conn = httpsURLConnection;
								}

								// On API 19 and below, HTTPS connections get a TLSSocketFactory
								// built over a TLS context initialised with default key managers,
								// trust managers and random source.
								if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT && conn instanceof HttpsURLConnection) {
									SSLContext sslContext;
									sslContext = SSLContext.getInstance("TLS");
									sslContext.init(null, null, null);
									TLSSocketFactory NoSSLv3Factory = new TLSSocketFactory(sslContext.getSocketFactory());
									((HttpsURLConnection) conn).setSSLSocketFactory(NoSSLv3Factory);
								}

								conn.connect();
								// A non-200 status counts as a failure; the connection is closed
								// and no file is written.
								if(conn.getResponseCode() != 200){
									conn.disconnect();
									mDownloadFailed = true;
									continue;
								}

								remoteUrl = remoteUrl.replace(Constants.getHtmlDomainUrl(), "");																
								String cacheFolderName = FileUtils.getCacheLocalFolder(mHostingActivity.getApplicationContext());
								String localFolderName = cacheFolderName + remoteUrl;
								File localFolder = new File(localFolderName);
								KsLog.d("ManifestFile", "DownloadFile  : fileFolder="+localFolderName);

								String localFileName = localFolder + "/" + image_name;	
								// Entries whose resolved path falls outside the cache folder, such
								// as ones with ../ segments, are skipped without setting
								// mDownloadFailed, so they do not block saving the version.
								if (!isInsideFolder(new File(cacheFolderName), new File(localFileName))) {
									KsLog.d("ManifestFile", "DownloadFile  : path outside cache folder="+localFileName);
									conn.disconnect();
									continue;
								}

								if( !localFolder.isDirectory() ) {
									localFolder.mkdirs();
								}				
								KsLog.d("ManifestFile", "DownloadFile  : filePath="+localFileName);
								File try_exists_File = new File(localFileName);
								// Only logged; an existing file is overwritten by the
								// FileOutputStream below.
								if(try_exists_File.exists()){
									KsLog.d("ManifestFile", "file exists");
								}
								else {
									KsLog.d("ManifestFile", "file doesn't exists");
								}	

								InputStream is = conn.getInputStream();
								OutputStream os = null;
								try {
									os = new FileOutputStream(localFileName);
									// Copies in 51,200-byte chunks (2048 * 25).
									byte[] b = new byte[2048*25];
									int length;
									while ( (length = is.read(b)) != -1) {
										os.write(b, 0, length);
									}
									os.flush();
								} finally {
									try {
										is.close();
									} finally {
										conn.disconnect();
										if (os != null) {
											os.close();
										}
									}
								}
							} 
							catch (FileNotFoundException e) {
								KsLog.d("ManifestFile", "FileNotFoundException  : "+e.toString());
								mDownloadFailed = true;
							} 
							catch (IOException e) {
								KsLog.d("ManifestFile", "IOException  : "+e.toString());
								mDownloadFailed = true;
							} 
							catch (NoSuchAlgorithmException e) {
								KsLog.d("ManifestFile", "NoSuchAlgorithmException  : "+e.toString());
								mDownloadFailed = true;
								e.printStackTrace();
							} 
							catch (KeyManagementException e) {
								KsLog.d("ManifestFile", "KeyManagementException  : "+e.toString());
								mDownloadFailed = true;
								e.printStackTrace();
							}
							catch (Exception e) {
								KsLog.d("ManifestFile", "Exception  : "+e.toString());
								mDownloadFailed = true;
								e.printStackTrace();
							}
						}
				}
			}	
		}

	/**
	 * Runs on the main thread and forwards doInBackground's result as the object of message 510;
	 * nothing is sent when no BrowserActivity handler is registered.
	 */
	@Override
	protected void onPostExecute(Boolean result) {
		KsLog.d("ManifestFile", "DownloadManifestFiles : onPostExecute");
		KsLog.d("splashBug", "DownloadManifestFiles : onPostExecute");
		Handler h = NorterexApplication.getHandlerForClass(BrowserActivity.class.getName());
		if (null != h) {
			Message msg = h.obtainMessage(510, result);
			h.sendMessage(msg);
		}

	}

	/**
	 * The second value is a length, so a zero or negative range is rejected along with a
	 * non-positive start.
	 */
	private boolean CheckSubStringIndexes(int startIndex, int endIndex) {
		return (0 < startIndex && 0 < endIndex);
	}

	/**
	 * Canonical paths resolve .. segments and symbolic links, and the appended separator keeps a
	 * sibling such as cache2 from matching cache. A canonical lookup that throws IOException is
	 * treated as a failed download by the loop.
	 */
	private static boolean isInsideFolder(File folder, File file) throws IOException {
		String base = folder.getCanonicalPath();
		String target = file.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.startsWith(prefix);
	}

	/**
	 * True only when the v13.0 folder under the cache folder lists at least one entry. listFiles
	 * returns null when that path is not a directory, and any exception also gives false.
	 */
	public boolean isAppManifestAlreadyDownloaded() {
		try{
			File app_manifest_cache_folder = new File(FileUtils.getCacheLocalFolder(mHostingActivity.getApplicationContext())+"/v13.0");
			if (!(app_manifest_cache_folder.listFiles() == null) && (app_manifest_cache_folder.listFiles().length != 0)) {
				return true;
			}
		}
		catch(Exception e) {

		}
		return false;

	}

	/**
	 * If getAppManifestVersion is empty but the string under app_manifest_version is not, that
	 * string is stored through putAppManifest so the later comparison uses it.
	 */
	private void initNewShardPrefsForAppManifest() {
		KsSharedPrefs sharedPrefs = KsSharedPrefs.INSTANCE;
		if(sharedPrefs.getAppManifestVersion().equals("") && !sharedPrefs.getString("app_manifest_version").equals("")){
			sharedPrefs.putAppManifest(sharedPrefs.getString("app_manifest_version"));
		}

	}

}
