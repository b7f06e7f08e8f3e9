/*
 * Pairs a book id with an error message, which the base class turns into JSON keys.
 */
package com.norterex.app.js.params;

public class DownloadBookError extends JsMethodParam {
    private String bookId;
    private String errorMessage;

    public DownloadBookError(String bookId, String errorMessage) {
        this.bookId = bookId;
        this.errorMessage = errorMessage;
    }
}
