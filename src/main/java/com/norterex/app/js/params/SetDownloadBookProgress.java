/*
 * Reports download progress for one book; setProgress(42) stores "42", and until it is called
 * progress is null and omitted.
 */
package com.norterex.app.js.params;

public class SetDownloadBookProgress extends JsMethodParam {

    public String bookId;
    public String progress;

    public SetDownloadBookProgress(String bookId) {
        this.bookId = bookId;
    }

    public void setProgress(int progress) {
        this.progress = String.valueOf(progress);
    }
}
