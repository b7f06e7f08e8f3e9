/*
 * Requests one page's links; the constructor sets operation to an empty string, which Gson still
 * writes, unlike a null.
 */
package com.norterex.app.js.params;

public class GetLinksForPageItem extends JsMethodParam {

    private String bookId;
    private int pageNumber;
    private String operation;

    public GetLinksForPageItem(String bookId, int pageNumber) {
        this.bookId = bookId;
        this.pageNumber = pageNumber;
        this.operation = "";
    }
}
