/*
 * Singleton that runs book downloads on a fixed pool of three threads, turning each request into a
 * DownloadItem or, when a license is needed first, a DownloadItemDrm callable. Each submitted
 * future is kept in a map keyed by book id so cancelBookDownload can interrupt it. A plain task
 * removes its own entry when it ends. The download streams the HTTP or HTTPS response into the
 * local books folder, reports progress and errors to the main web view as JavaScript function
 * URLs, and then inserts or updates the book's database row. terminateAllDownloads shuts the pool
 * and drops the map, and the next download request recreates both.
 */
package com.norterex.app.downloader;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.norterex.app.common.NorterexActivity;
import com.norterex.app.common.NorterexApplication;
import com.norterex.app.js.params.DownloadBookError;
import com.norterex.app.js.params.SetDownloadBookProgress;
import com.norterex.app.localization.LocalRes;
import com.norterex.app.manager.DRMManager;
import com.norterex.app.manager.ManagerDB;
import com.norterex.app.notifications.FcmUtils;
import com.norterex.app.utils.Constants;
import com.norterex.app.utils.EventLogger;
import com.norterex.app.utils.FileUtils;
import com.norterex.app.utils.KsLog;
import com.norterex.app.utils.Utils;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Downloads books on a fixed thread pool. Each download request queues a new task.
 */
public class BookDownloader {

	private static final String TAG = "BookDownloader";
	/**
	 * Number of downloads that can run at once; further submissions wait in the pool's queue.
	 */
	private static final int THREADS_SIZE = 3;

	/**
	 * Compared against drmType in download to choose how the URL is built, and written as the
	 * "book_type" property once a download finishes; DRM_TYPE is used the same way.
	 */
	private static final String NOT_DRM_TYPE = "0";
	private static final String DRM_TYPE = "2";

	/**
	 * Taken from the activity of the most recent request; the database helpers use it, and it is
	 * set before the task is submitted, so it is never null when a task writes.
	 */
	private Context mContext;
	// Id of the book currently being downloaded
	private String mBookId = null;

	// Create Singleton class
	private static BookDownloader sInstance = new BookDownloader();

	/**
	 * Every caller gets the same instance, created when the class loads.
	 */
	public static BookDownloader getInstance() {
		return sInstance;
	}

	/**
	 * Builds a plain task, recreates the pool and map if terminateAllDownloads cleared them, and
	 * submits the task; if the pool is shutting down the request is dropped without any message.
	 */
	public void downloadBook(NorterexActivity activity, BookMetaInfo bookInfo, boolean isUpgrade) {
		KsLog.d(TAG, "downloadBook");
		final DownloadItem task = new DownloadItem(activity, bookInfo, isUpgrade);
		mContext = activity.getApplicationContext();

		// Generate thread executor if was not generated yet due to previous
		// termination.
		if (mDownloader == null) {
			// The field starts with a pool, so this runs only after terminateAllDownloads has set
			// it to null.
			mDownloader = Executors.newFixedThreadPool(THREADS_SIZE);
		}
		if (mActiveDownloads == null) {
			mActiveDownloads = new HashMap<String, FutureTask<DownloadStatus>>();
		}

		if (!mDownloader.isShutdown()) {
			synchronized (this) {
				// submit on a pool from newFixedThreadPool returns a FutureTask, which the cast
				// relies on; a second request for the same book id replaces the earlier entry, so
				// only the newest one can be cancelled.
				final FutureTask<DownloadStatus> futureTask = (FutureTask) mDownloader.submit(task);
				// keep the task so the download can be cancelled later
				mActiveDownloads.put(bookInfo.id, futureTask);
			}
		}
	}

	/**
	 * Same flow as downloadBook, but queues a DownloadItemDrm, which fetches a license and the
	 * real download URL before downloading.
	 */
	public void downloadDrmBook(NorterexActivity activity, BookMetaInfo bookInfo, String drmInfo,
			boolean isUpgrade) {
		KsLog.d(TAG, "downloadDrmBook");
		final DownloadItemDrm task = new DownloadItemDrm(activity, bookInfo, drmInfo, isUpgrade);
		mContext = activity.getApplicationContext();

		// Generate thread executor if was not generated yet due to previous
		// termination.
		if (mDownloader == null) {
			mDownloader = Executors.newFixedThreadPool(THREADS_SIZE);
		}
		if (mActiveDownloads == null) {
			mActiveDownloads = new HashMap<String, FutureTask<DownloadStatus>>();
		}

		if (!mDownloader.isShutdown()) {
			synchronized (this) {
				final FutureTask<DownloadStatus> futureTask = (FutureTask) mDownloader.submit(task);
				mActiveDownloads.put(bookInfo.id, futureTask);
			}
		}

	}

	/**
	 * Two-stage shutdown: it stops new submissions and waits up to 60 seconds for running
	 * downloads, then interrupts them and waits another 60, so the caller can block for about two
	 * minutes.
	 */
	public void terminateAllDownloads() {
		KsLog.d(TAG, "terminateAllDownloads");
		if (mDownloader == null) {
			return;
		}
		if (!mDownloader.isShutdown() && !mDownloader.isTerminated()) {
			mDownloader.shutdown();
			try {
				// Wait a while for existing tasks to terminateAllDownloads
				if (!mDownloader.awaitTermination(60, TimeUnit.SECONDS)) {
					// shutdownNow interrupts the worker threads; download checks the interrupt
					// flag after each read and stops with CANCELLED.
					mDownloader.shutdownNow(); // Cancel currently executing
													// tasks
					// Wait a while for tasks to respond to being cancelled
					if (!mDownloader.awaitTermination(60, TimeUnit.SECONDS))
						System.err.println("Pool did not terminateAllDownloads");
				}
			} catch (Exception e) {
				KsLog.e(TAG, e.toString());
				// (Re-)Cancel if current thread also interrupted
				mDownloader.shutdownNow();
				// Preserve interrupt status
				Thread.currentThread().interrupt();
			} finally {
				// Runs whether or not termination succeeded; nulling both fields makes the next
				// request build a fresh pool and map, and makes cancelBookDownload return false in
				// the meantime.
				synchronized (this) {
					if (mActiveDownloads != null) {
						mActiveDownloads.clear();
					}
					mActiveDownloads = null;
				}
				mDownloader = null;

				KsLog.d(TAG, "Book downloader is destroyed");
			}
		}
	}

	/**
	 * Returns the id last written by download; every running task writes this one field.
	 */
	public String getBookId() {
		return mBookId;
	}

	/**
	 * Runs in order: license request, storing the license, content-server request for the download
	 * URL, then the base download with that URL.
	 */
	private class DownloadItemDrm extends DownloadItem {

		private static final String TAG = "DownloadItemDrm";
		String mDrmInfo;

		public DownloadItemDrm(NorterexActivity activity, BookMetaInfo bookInfo, String result,
							   boolean isUpgrade) {
			super(activity, bookInfo, isUpgrade);
			mDrmInfo = result;
		}

		@Override
		public DownloadStatus call() throws Exception {
			String registrationId = FcmUtils.getRegistrationId();
			String licenseUrl = Utils.compileLicenseServerUrl(mBookInfo.id, registrationId);

			// connect to DRM service to retrieve drm license and last book
			// download url
			RestAPIManager.LicenseDrmBook licenseBook = null;
			try {
				licenseBook = RestAPIManager.getDrmBookLicense(licenseUrl);
			} catch (Exception e) {
				e.getMessage();
			}
			// The web app gets a DownloadBookError and the task ends with ERROR before anything is
			// stored.
			if (licenseBook == null) {
				Log.e(TAG, "Unable to get book drm license !! abort download");
				sendDownloadBookError(" - " + LocalRes.getString("ERR_download_book_failed"));
				return DownloadStatus.ERROR;
			}
			// update license info into book db record
			DRMManager drmManager = DRMManager.getInstance(NorterexApplication.getAppContext());
			// Stored before the download URL is requested, so the license stays recorded even if
			// the later steps fail.
			drmManager.addBookDrmLicense(mBookInfo.id, licenseBook);

			String contentServerUrl = Utils.compileContentServerUrl(licenseBook.license_id,
					licenseBook.book_id, licenseBook.user_id, registrationId);
			RestAPIManager.DrmBookDownloadUrl drmBookDownloadUrl = RestAPIManager
					.getBookDownloadUrl(contentServerUrl);

			if (drmBookDownloadUrl == null) {
				Log.e(TAG, "Received drmBookDownloadUrl =null for book_id = " + mBookInfo.id
						+ " abort book download !");
				sendDownloadBookError(" - " + LocalRes.getString("ERR_download_book_failed"));
				return DownloadStatus.ERROR;
			}

			// Replaces the relative path with the full URL; download then takes the DRM_TYPE
			// branch and uses it as given, and the local file name comes from its last segment.
			mBookInfo.url = drmBookDownloadUrl.DownloadURL;
			super.download();
			// set book drm into completed download books
			if (mStatus == DownloadStatus.FINISHED) {
				drmManager.addPropertyToBookInfo(mBookInfo.id, "book_type", DRM_TYPE,
						true);
			}

			return mStatus;
		}

	}

	private class DownloadItem implements Callable<DownloadStatus> {

		private static final String TAG = "DownloadItem";
		protected NorterexActivity mActivity;
		protected BookMetaInfo mBookInfo;
		protected boolean mIsUpgrade;
		/**
		 * Null until download reaches the read loop or a catch; STARTED inside the loop, then
		 * FINISHED, CANCELLED or ERROR.
		 */
		protected DownloadStatus mStatus = null;

		public DownloadItem(NorterexActivity activity, BookMetaInfo bookInfo, boolean isUpgrade) {
			mActivity = activity;
			mBookInfo = bookInfo;
			mIsUpgrade = isUpgrade;
		}

		protected void download() {

			URL url = null;
			// Set from the worker thread on the shared outer instance.
			BookDownloader.this.mBookId = mBookInfo.id;

			// One progress object is reused for every report about this book.
			SetDownloadBookProgress progress = new SetDownloadBookProgress(mBookInfo.id);

			String extraMessage = null;
			HttpURLConnection urlConnection = null;
			InputStream inputStream = null;
			OutputStream outputStream = null;
			String filePath = null;
			try {
				// A drmType of "0" appends the stored relative path to the study-material base
				// URL, and "2" uses the URL as given; drmType must be non-null here.
				if (mBookInfo.drmType.equalsIgnoreCase(NOT_DRM_TYPE)) {
					url = new URL(Constants.getStudyMaterialBookUrl() + mBookInfo.url);
				} else if (mBookInfo.drmType.equalsIgnoreCase(DRM_TYPE)) {
					url = new URL(mBookInfo.url);
				}

				String protocol = url.getProtocol();
				// protocol will be empty in case url missing scheme, use http
				if (TextUtils.isEmpty(protocol)) {
					url = new URL("http://" + mBookInfo.url);
					protocol = "http";
				}

				// Both branches wrap the connection with the Firebase performance instrumentation
				// before it is used.
				if ("http".equals(protocol)) {
					urlConnection =
							(HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
				} else if ("https".equals(protocol)) {

					// Delegates to the platform's default hostname verifier, so the result matches
					// the default check.
					HostnameVerifier hostnameVerifier = new HostnameVerifier() {
						@Override
						public boolean verify(String hostname, SSLSession session) {
							return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
						}
					};

					urlConnection =
							(HttpsURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

					((HttpsURLConnection) urlConnection).setHostnameVerifier(hostnameVerifier);
				}

				urlConnection.connect();

				// On a non-200 response, only a Location header leads to one retry against that
				// URL; otherwise the same connection is read below, where getInputStream throws
				// for codes of 400 and up.
				if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {

					// check whether error is from redirect...
					String redirectUrl = urlConnection.getHeaderField("Location");
					if (!TextUtils.isEmpty(redirectUrl)) {

						url = new URL(redirectUrl);
						urlConnection =
								(HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

						if ("https".equals(url.getProtocol())) {
							HostnameVerifier hostnameVerifier = new HostnameVerifier() {
								@Override
								public boolean verify(String hostname, SSLSession session) {
									return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
								}
							};

							((HttpsURLConnection) urlConnection).setHostnameVerifier(hostnameVerifier);
						}

						urlConnection.connect();
					}
				}

				// Returns -1 when the server sends no length; the progress formula then assumes a
				// size of 50,000,000 bytes.
				int totalSize = urlConnection.getContentLength();
				int index = mBookInfo.url.lastIndexOf("/");
				// Keeps the leading slash, e.g. "a/b/book.epub" gives "/book.epub", which is
				// appended straight to the folder path.
				String filename = mBookInfo.url.substring(index);

				// Each read fills up to this many bytes before the chunk is written out.
				int circularQueueSize = 50 * 1024; // 50 KB
				byte[] buffer = new byte[circularQueueSize];
				File localDir = new File(FileUtils.getBooksLocalFolder(mActivity.getApplicationContext()));
				if (!localDir.isDirectory()) {
					localDir.mkdirs();
				}

				filePath = localDir.toString() + filename;

				KsLog.d(TAG, "doInBackground(), filePath: " + filePath);
				inputStream = urlConnection.getInputStream();
				outputStream = new FileOutputStream(filePath);

				int bytesRead = -1;
				long total = 0;
				int lastProgress = 0;

				while ((bytesRead = inputStream.read(buffer)) != -1) {

					/*
					 * In order to interrupt downloading file we need to add
					 * such check otherwise for small download files cancel will
					 * not work.
					 */
					if (Thread.currentThread().isInterrupted()) {
						// Returns at once, skipping the database write, the mBookId reset and any
						// error message; call still sees CANCELLED and removes the map entry.
						mStatus = DownloadStatus.CANCELLED;
						KsLog.i(TAG, "Download was cancelled for bookId=" + mBookId);
						return;
					}
					mStatus = DownloadStatus.STARTED;
					total += bytesRead;
					// total is a long, so total * 100 cannot overflow; e.g. 150,000 of 2,000,000
					// bytes gives 15,000,000 / 2,000,000 = 7, and 1,000,000 bytes with no length
					// gives 2.
					int progressAsInt = (int) ((total * 100) / (totalSize > 0 ? totalSize : 50000000));
					// Reports when progress gains more than 3 points, while it is still 0, or at
					// 100; e.g. with last 4, a new 8 is sent but a new 7 is not.
					if (progressAsInt - lastProgress > 3 || (lastProgress == 0 && progressAsInt == 0)
							|| progressAsInt == 100) {
						KsLog.d(TAG, " Download book progress:" + progressAsInt);
						progress.setProgress(progressAsInt);
						String urlToLoad = Utils.compileJsFunctionUrl("SetDownloadBookProgress",
								progress.toJsonString());
						mActivity.loadUrlInMainWebView(urlToLoad);
						lastProgress = progressAsInt;

					}

					outputStream.write(buffer, 0, bytesRead);
				}

				// Set before flush and close, so if either throws, the IOException catch turns it
				// into ERROR.
				mStatus = DownloadStatus.FINISHED;
				outputStream.flush();
				outputStream.close();
				inputStream.close();
				// Must be set before the database step, since both insert and update store it.
				mBookInfo.localBookUrl = filePath;

				// An upgrade rewrites the existing row matched by server_book_id; otherwise a new
				// row is inserted.
				if (mIsUpgrade) {
					updateDataInDb(mBookInfo);
				} else {
					insertDataToDB(mBookInfo);
				}
			} catch (FileNotFoundException e) {
				KsLog.e(TAG, e.toString());
				mStatus = DownloadStatus.ERROR;
				extraMessage = " - " + LocalRes.getString("ERR_download_book_failed_file_not_found");
			} catch (IOException e) {
				KsLog.e(TAG, e.toString());
				mStatus = DownloadStatus.ERROR;
				extraMessage = " - " + LocalRes.getString("ERR_download_book_failed_connection_lost");
			} finally {
				// On success these close streams that are already closed; a null stream is
				// skipped.
				closeQuietly(inputStream);
				closeQuietly(outputStream);
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
				// The file is removed only on ERROR and only once it was opened; a non-null
				// outputStream means filePath was set.
				if (mStatus == DownloadStatus.ERROR && outputStream != null) {
					new File(filePath).delete();
				}
			}

			BookDownloader.this.mBookId = null;

			// Only the two catch blocks set extraMessage, so the error is sent after all cleanup.
			if (!TextUtils.isEmpty(extraMessage)) {
				sendDownloadBookError(extraMessage);
			}
		}

		/** Logs the failed download and tells the web app with DownloadBookError. */
		protected void sendDownloadBookError(String extraMessage) {
			// Also used by DownloadItemDrm for license and URL failures, before any connection is
			// opened.
			EventLogger.logEvent(mActivity, "2999",
					extraMessage, mBookInfo.id);

			final DownloadBookError param = new DownloadBookError(mBookInfo.id, extraMessage);
			String urlToLoad = Utils
					.compileJsFunctionUrl("DownloadBookError", param.toJsonString());
			mActivity.loadUrlInMainWebView(urlToLoad);
		}

		/**
		 * Executor task entry respond method
		 */
		@Override
		public DownloadStatus call() throws Exception {

			download();

			// Remove download task from active downloads list in case download
			// was finished or failed
			if (mStatus == DownloadStatus.FINISHED || mStatus == DownloadStatus.ERROR
					|| mStatus == DownloadStatus.CANCELLED) {
				// Locks the same monitor as submission, termination and cancellation; after
				// removal, cancelBookDownload finds nothing for this book.
				synchronized (BookDownloader.this) {
					if (mActiveDownloads != null) {
						mActiveDownloads.remove(mBookInfo.id);
					}
				}
			}

			// Only a finished plain download is tagged with the "0" book type.
			if (mStatus == DownloadStatus.FINISHED) {
				DRMManager drmManager = DRMManager.getInstance(NorterexApplication.getAppContext());
				// set un encrypted book type into completed download books
				drmManager.addPropertyToBookInfo(mBookInfo.id, "book_type", NOT_DRM_TYPE,
						true);
			}

			return mStatus;
		}

	}

	/**
	 * Initial pool; it is replaced lazily after terminateAllDownloads sets it to null.
	 */
	private ExecutorService mDownloader = Executors.newFixedThreadPool(THREADS_SIZE);

	/**
	 * Keyed by book id; every put, remove, read and clear happens under this instance's monitor.
	 */
	private HashMap<String, FutureTask<DownloadStatus>> mActiveDownloads = new HashMap<String, FutureTask<DownloadStatus>>();

	/**
	 * Inserts seven columns into table 1 through ManagerDB; it returns false only when an
	 * IOException is thrown, and download ignores the result.
	 */
	private boolean insertDataToDB(BookMetaInfo aBookInfo) {

		boolean result = true;

		try {
			ContentValues values = new ContentValues();
			values.put("server_book_id", aBookInfo.id);
			values.put("book_url", aBookInfo.localBookUrl);
			values.put("book_lang", aBookInfo.languageId);
			values.put("book_drm", aBookInfo.drmId);
			values.put("book_version", aBookInfo.versionDate);
			values.put("book_title", aBookInfo.bookTitle);
			values.put("page_offset", aBookInfo.pageOffset);
			ManagerDB.insertDataToDbTable(mContext, 1, values);

		} catch (IOException e) {
			KsLog.e(TAG, e.getMessage());
			result = false;
		}

		return result;
	}

	/**
	 * Updates book_url and book_version for the row whose server_book_id matches; true only when
	 * exactly one row changed, so a book never inserted gives 0 rows and false.
	 */
	private boolean updateDataInDb(BookMetaInfo aBookInfo) {

		boolean result = false;

		ContentValues values = new ContentValues();
		values.put("book_url", aBookInfo.localBookUrl);
		values.put("book_version", aBookInfo.versionDate);
		String where = "server_book_id=?";
		String[] whereArgs = new String[] { aBookInfo.id };

		int rowsUpdated = ManagerDB.updateDataInDbTable(mContext, values, where, whereArgs);
		if (rowsUpdated == 1) {
			result = true;
		}

		return result;
	}

	/**
	 * Logs close failures instead of throwing them, so cleanup in finally cannot throw from here.
	 */
	private static void closeQuietly(Closeable closeable) {
		if (closeable == null) {
			return;
		}
		try {
			closeable.close();
		} catch (IOException e) {
			KsLog.e(TAG, e.toString());
		}
	}

	/**
	 * The argument is looked up as a key of mActiveDownloads, which holds book ids; the result is
	 * true only when this call moved the future to done.
	 */
	public boolean cancelBookDownload(String filename) {

		KsLog.d(TAG, "cancelBookDownload");

		boolean result = false;

		// Also protects the map read below, because terminateAllDownloads nulls the pool and the
		// map together.
		if (mDownloader == null || mDownloader.isShutdown() || mDownloader.isTerminated()) {
			KsLog.e(TAG, "Downloader service is shutting down. Cannot cancel book download for book "
					+ filename);
			return result;
		}

		FutureTask<DownloadStatus> task;
		synchronized (this) {
			task = mActiveDownloads.get(filename);
		}

		if (task == null) {
			return result;
		}
		try {
			if (task.isDone()) {
				return result;
			}
			// Interrupts the worker if the task is running, and download stops at its next chunk;
			// a task still queued never runs.
			task.cancel(true);
			result = task.isDone();
		} catch (Exception e) {
			KsLog.e(TAG, e.toString());
		}

		return result;
	}
}
