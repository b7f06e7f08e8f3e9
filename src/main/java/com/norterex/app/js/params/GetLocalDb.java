/*
 * Requests a book's local database for an operation; OP_INIT and OP_UPDATE are static, so Gson
 * leaves them out of the JSON.
 */
package com.norterex.app.js.params;

public class GetLocalDb extends JsMethodParam {

    public static final String OP_INIT = "init";
    public static final String OP_UPDATE = "update";

    private String bookId;
    private String operation;

    public GetLocalDb(String bookId, String operation) {
        this.bookId = bookId;
        this.operation = operation;
    }
}
