/*
 * Cancels a book download requested by the web page and reports the outcome by loading a
 * JavaScript callback URL into the main web view. On success it sends DownloadBookCanceled.
 * Otherwise it logs an event and sends DownloadBookError with a localized message. The same
 * parameter class is used both to read the request and to build the success reply.
 */
package com.norterex.app.js.handlers;

import com.norterex.app.common.NorterexActivity;
import com.norterex.app.downloader.BookDownloader;
import com.norterex.app.js.params.DownloadBookError;
import com.norterex.app.js.params.JsMethodParam;
import com.norterex.app.localization.LocalRes;
import com.norterex.app.utils.EventLogger;
import com.norterex.app.utils.KsLog;
import com.norterex.app.utils.Utils;

public class CancelDownloadBook extends RequestHandlerBase {

    @Override
    public void processRequest() {
        // The book id comes from the request parameters.
        CancelDonwloadBookParam parsed = sGson.fromJson(mParamsStr, CancelDonwloadBookParam.class);
        String bookId = parsed == null ? null : parsed.bookId;
        // With no book id there is nothing to cancel, and the page receives no callback.
        if (bookId == null) {
            KsLog.e(TAG, "didn't receive bookId for cancel book download.. abort operation");
            return;
        }
        // Rebuilt from the id alone, so no other request fields reach the reply.
        CancelDonwloadBookParam param = new CancelDonwloadBookParam(bookId);
        if (BookDownloader.getInstance().cancelBookDownload(bookId)) {
            String url = Utils.compileJsFunctionUrl("DownloadBookCanceled", param.toJsonString());
            ((NorterexActivity) mHostingActivity).loadUrlInMainWebView(url);
        } else {
            // The leading " - " is kept in both the logged event and the error message sent to the
            // page.
            String errMessage = " - " + LocalRes.getString("ERR_download_book_failed");
            // logging
            EventLogger.logEvent((NorterexActivity) mHostingActivity, "2999", errMessage, param.bookId);
            DownloadBookError errorObj = new DownloadBookError(param.bookId, errMessage);
            String url = Utils.compileJsFunctionUrl("DownloadBookError", errorObj.toJsonString());
            ((NorterexActivity) mHostingActivity).loadUrlInMainWebView(url);
        }

    }

    /**
     * The errorMessage field starts with a fixed text and is never changed in this handler.
     */
    private static class CancelDonwloadBookParam extends JsMethodParam {

        private String bookId;
        private String errorMessage = "Download Book Cancelled";

        public CancelDonwloadBookParam(String bid) {
            bookId = bid;
        }
    }
}
