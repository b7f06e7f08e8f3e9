/*
 * Serializes through the base class to a JSON object with the keys bookId and drmId.
 */
package com.norterex.app.js.params;

public class BookDownloaded extends JsMethodParam {

    private String bookId;
    private String drmId;

    public BookDownloaded(String bookId, String drmId) {
        this.bookId = bookId;
        this.drmId = drmId;
    }
}
