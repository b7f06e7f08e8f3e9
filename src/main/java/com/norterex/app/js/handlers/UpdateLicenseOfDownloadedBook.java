/*
 * Reads a book id and an expiration date from a JSON object and passes both strings to
 * ExpirationDateManager.addBookExpirationDate; nothing is sent back.
 */
package com.norterex.app.js.handlers;

import com.norterex.app.js.params.JsMethodParam;
import com.norterex.app.manager.ExpirationDateManager;
import com.norterex.app.utils.KsLog;

public class UpdateLicenseOfDownloadedBook extends RequestHandlerBase {
    @Override
    public void processRequest() {
        KsLog.d("UpdateLicenseOfDownloadedBook",mParamsStr);

        final UpdateLicenseOfDownloadedBookParams params = sGson.fromJson(mParamsStr,
                UpdateLicenseOfDownloadedBookParams.class);

        // Gson returns null for null or empty JSON, so in that case nothing is stored.
        if(params != null) {
            ExpirationDateManager.addBookExpirationDate(params.bookId,params.expiration_date);
        }
    }

    private static class UpdateLicenseOfDownloadedBookParams extends JsMethodParam {
        private String bookId;
        private String expiration_date;
    }
}
