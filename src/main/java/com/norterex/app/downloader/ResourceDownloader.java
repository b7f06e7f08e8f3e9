/*
 * Downloads one image and reports the outcome by loading a JavaScript call into the main web view.
 * doInBackground reads category, id and URL from the first parameter and fetches the URL over HTTP
 * or HTTPS. It saves the body in the images folder under a name built from category and id,
 * recording either the local URL or an error message in fields. onPostExecute turns those fields
 * into a DownloadImageDone or DownloadImageError call.
 */
package com.norterex.app.downloader;

import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.norterex.app.common.NorterexActivity;
import com.norterex.app.js.handlers.DownloadImage;
import com.norterex.app.js.params.DownloadImageDone;
import com.norterex.app.js.params.DownloadImageError;
import com.norterex.app.localization.LocalRes;
import com.norterex.app.utils.FileUtils;
import com.norterex.app.utils.KsLog;
import com.norterex.app.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class ResourceDownloader extends AsyncTask<DownloadImage.DownloadImageParam, Integer, Boolean>
{
	private static final String TAG = "ResourceDownloader";
	
	private NorterexActivity mHostingActivity;
	/**
	 * Stays null unless a failure sets it; onPostExecute sends it as the error text.
	 */
	private String mErrorMessage = null;
	private String mCategory;
	private int mId;
	/**
	 * Set only after the file is fully written; whether it is non-null decides success.
	 */
	private String mLocalUrl = null;
	
	public ResourceDownloader(NorterexActivity hostingActivity)
	{
		KsLog.d(TAG, "ResourceDownloader()");
		mHostingActivity = hostingActivity;
	}
	
	/**
	 * Only params[0] is read; any further parameters are ignored.
	 */
	@Override
	protected Boolean doInBackground(DownloadImage.DownloadImageParam... params)
	{
		KsLog.d(TAG, "doInBackground : imageUrl="+params.length);

		mCategory = params[0].imageCategory;
		mId = params[0].imageId;
		String remoteUrl = params[0].imageUrl;
		KsLog.d("remoteUrl", remoteUrl);
		try {
				
			URL imgUrl = new URL(remoteUrl);
			
			String protocol = imgUrl.getProtocol();
			if(TextUtils.isEmpty(protocol))
			{
				protocol = "http";
				imgUrl = new URL("http://" + remoteUrl);
			}

			HttpURLConnection conn = null;

			if("http".equals(protocol))
			{
				conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(imgUrl.openConnection());
			}
			else if("https".equals(protocol))
			{
				HttpsURLConnection httpsURLConnection = (HttpsURLConnection) FirebasePerfUrlConnection.instrument(imgUrl.openConnection());
				conn = httpsURLConnection;
			}

			// Reached for any protocol other than http or https.
			if (conn == null) {
				mErrorMessage = LocalRes.getString("ERR_download_book_failed");
				return false;
			}

			// Same API 19 and below HTTPS setup as the manifest downloader: a TLSSocketFactory
			// over a default-initialised TLS context.
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT && conn instanceof HttpsURLConnection) {
				SSLContext sslcontext = SSLContext.getInstance("TLS");
				sslcontext.init(null, null, null);
				TLSSocketFactory NoSSLv3Factory = new TLSSocketFactory(sslcontext.getSocketFactory()); 
				((HttpsURLConnection) conn).setSSLSocketFactory(NoSSLv3Factory);
			}

			conn.connect();
			if (conn.getResponseCode() != 200) {
				mErrorMessage = "Failed to connect";
				return false;
			}

			File localFolder = new File(FileUtils.getImagesLocalFolder(mHostingActivity.getApplicationContext()));
			if( !localFolder.isDirectory() ) {
				localFolder.mkdirs();
			}

			// The extension runs from the path's last dot, and the category loses its last
			// character. For category "covers", id 7 and path /img/a.png the name is cover_7.png;
			// a path with no dot gives no extension.
			int extIndex = imgUrl.getPath().lastIndexOf(".");
			String fileExt = extIndex >= 0 ? imgUrl.getPath().substring(extIndex) : "";
			String fileName = mCategory.substring(0, mCategory.length() - 1) + "_" + mId + fileExt;
			String filePath = localFolder+ "/" + fileName;
			KsLog.d(TAG, "doInBackground(), filePath: " + filePath);
			// Category and id come from the caller, so the resolved path is checked against the
			// images folder before any file is created.
			if (!isInsideFolder(localFolder, new File(filePath))) {
				KsLog.e(TAG, "doInBackground(), path outside images folder: " + filePath);
				conn.disconnect();
				mErrorMessage = LocalRes.getString("ERR_download_book_failed");
				return false;
			}
			
			// Nested finally blocks close the output file, then the input stream, then disconnect,
			// each even if an earlier step throws.
			try {
				InputStream is = conn.getInputStream();
				try {
					OutputStream os = new FileOutputStream(filePath);
					try {
						byte[] b = new byte[2048*25];
						int length;
						while ( (length = is.read(b)) != -1) {
							os.write(b, 0, length);
						}
						os.flush();
					} finally {
						os.close();
					}
				} finally {
					is.close();
				}
			} finally {
				conn.disconnect();
			}

			// The page receives the saved path behind a myapp:/ prefix.
			mLocalUrl = "myapp:/" + filePath;
		} 
		catch (FileNotFoundException e) {
			KsLog.e(TAG, e.toString());
			mErrorMessage = LocalRes.getString("ERR_download_book_failed");
		} 
		catch (IOException e) {
			KsLog.e(TAG, e.toString());
			mErrorMessage = LocalRes.getString("ERR_download_book_failed");
		}
		catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		catch (KeyManagementException e) {
			e.printStackTrace();
		}

		// A download that threw has no local file: it is reported as an error.
		return mLocalUrl != null;
	}
	
	/**
	 * A target resolving to the folder itself or outside it fails. The trailing separator stops a
	 * sibling folder whose name starts the same way from passing.
	 */
	private static boolean isInsideFolder(File folder, File file) throws IOException
	{
		String base = folder.getCanonicalPath();
		String target = file.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.startsWith(prefix);
	}

	/**
	 * Runs on the main thread. Success builds a DownloadImageDone call with id, category and
	 * mLocalUrl through Utils.compileJsFunctionUrl, and failure builds DownloadImageError with id,
	 * category and mErrorMessage.
	 */
	@Override
	protected void onPostExecute(Boolean result)
	{
		String jsFunctionCall;
		if(result)
		{
			jsFunctionCall
					= Utils.compileJsFunctionUrl("DownloadImageDone",
					new DownloadImageDone(mId, mCategory, mLocalUrl).toJsonString());
		}
		else
		{
			jsFunctionCall
					= Utils.compileJsFunctionUrl("DownloadImageError",
					new DownloadImageError(mId, mCategory, mErrorMessage).toJsonString());
		}
		mHostingActivity.loadUrlInMainWebView(jsFunctionCall);
	}
}
