/*
 * Reports the result of opening a book as JSON keys bookId, success and errorMessage, with any
 * null field left out.
 */
package com.norterex.app.js.params;

public class BookOpened extends JsMethodParam {

    private String bookId;
    private String success;
    private String errorMessage;

    public BookOpened(String bookId, String success, String errorMessage) {
        this.bookId = bookId;
        this.success = success;
        this.errorMessage = errorMessage;
    }
}
