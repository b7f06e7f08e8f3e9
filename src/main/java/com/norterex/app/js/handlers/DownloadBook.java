/*
 * Handles a download request from the web page along a path chosen by matahBook. Value 1 registers
 * the book through addAdvancedMatachBook and then continues to a normal download. Value 2
 * registers its URL and answers at once without downloading. In that case the page gets
 * DownloadBookError when the stored network state is offline, and otherwise
 * SetDownloadBookProgress at 100. Any other value goes straight to the download. The download
 * builds a BookMetaInfo from the request and picks a BookDownloader call according to drmType.
 */
package com.norterex.app.js.handlers;

import android.text.TextUtils;

import com.norterex.app.common.NorterexActivity;
import com.norterex.app.common.KsSharedPrefs;
import com.norterex.app.downloader.BookDownloader;
import com.norterex.app.downloader.BookMetaInfo;
import com.norterex.app.js.params.DownloadBookError;
import com.norterex.app.js.params.JsMethodParam;
import com.norterex.app.js.params.SetDownloadBookProgress;
import com.norterex.app.localization.LocalRes;
import com.norterex.app.manager.ManagerBooks;
import com.norterex.app.utils.EventLogger;
import com.norterex.app.utils.KsLog;
import com.norterex.app.utils.Utils;

public class DownloadBook extends RequestHandlerBase {

    /**
     * Compared case-insensitively with the request's drmType. An empty drmType, or any value other
     * than these two, starts no download and sends no reply.
     */
    public static final String DRM_TYPE = "2";
    public static final String NOT_DRM_TYPE = "0";

    @Override
    public void processRequest() {
        KsLog.d(TAG, mParamsStr);
        // The returned instance is not used here.
        ManagerBooks.getInstance(mHostingActivity);
        DownloadBookParam params = sGson.fromJson(mParamsStr, DownloadBookParam.class);

        if (params == null) {
            return; // nothing to do
        }

        // An int missing from the JSON stays 0, so requests without matahBook take the plain
        // download path. Case 1 ends with break, not return, so it goes on to the download below.
        switch (params.matahBook) {
            case 1:
                ManagerBooks.addAdvancedMatachBook(params.bookId, params.url);
                break;
            case 2:
                ManagerBooks.addMatachBookURL(params.bookId, params.url);
                String networkState = KsSharedPrefs.INSTANCE.getString("network_state");
                // Only the exact lowercase value "offline" counts as offline.
                if (networkState.equals("offline")) {
                    String errMessage = " - " + LocalRes.getString("ERR_download_book_failed_connection_lost");
                    EventLogger.logEvent((NorterexActivity) mHostingActivity, "2999", errMessage, params.bookId);
                    DownloadBookError errorObj = new DownloadBookError(params.bookId, errMessage);
                    String url = Utils.compileJsFunctionUrl("DownloadBookError", errorObj.toJsonString());
                    ((NorterexActivity) mHostingActivity).loadUrlInMainWebView(url);
                } else {
                    SetDownloadBookProgress progress = new SetDownloadBookProgress(params.bookId);
                    // Reports full progress even though no transfer takes place on this path.
                    progress.setProgress(100);
                    String url = Utils.compileJsFunctionUrl("SetDownloadBookProgress", progress.toJsonString());
                    ((NorterexActivity) mHostingActivity).loadUrlInMainWebView(url);
                }
                return;
        }

        // Logged on every path that reaches the download, including matahBook 1 after
        // registration.
        KsLog.d(TAG,"Book not found, starting download");
        BookMetaInfo bookMetaInfo = new BookMetaInfo();
        bookMetaInfo.id = params.bookId;
        bookMetaInfo.url = params.url;
        bookMetaInfo.languageId = params.languageId;
        bookMetaInfo.drmType = params.drmType;
        bookMetaInfo.bookTitle = params.bookTitle;
        bookMetaInfo.pageOffset = params.pageOffset;

        if (!TextUtils.isEmpty(params.drmType)) {
            if (params.drmType.equalsIgnoreCase(NOT_DRM_TYPE)) {
                BookDownloader.getInstance().downloadBook((NorterexActivity) mHostingActivity, bookMetaInfo, false);
            } else if (params.drmType.equalsIgnoreCase(DRM_TYPE)) {
                BookDownloader.getInstance().downloadDrmBook((NorterexActivity) mHostingActivity, bookMetaInfo, "", false);
            }
        }

    }

    private static class DownloadBookParam extends JsMethodParam {
        public String bookId;
        public String url;
        public String languageId;
        public String bookTitle;
        public String pageOffset;
        public int matahBook;
        public String drmType;
        public String expiration_date;
    }

}
