/*
 * Reports a failed image download; a null category or message is omitted from the JSON, but the
 * int imageId never is.
 */
package com.norterex.app.js.params;

public class DownloadImageError extends JsMethodParam {
    private int imageId;
    private String imageCategory;
    private String errorMessage;

    public DownloadImageError(int imageId, String imageCategory, String errorMessage) {
        this.imageId = imageId;
        this.imageCategory = imageCategory;
        this.errorMessage = errorMessage;
    }
}
