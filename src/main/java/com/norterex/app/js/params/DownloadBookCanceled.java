/*
 * Names the book whose download was canceled, as the JSON key bookId.
 */
package com.norterex.app.js.params;

public class DownloadBookCanceled extends JsMethodParam {
    private String bookId;

    public DownloadBookCanceled(String bookId) {
        this.bookId = bookId;
    }
}
