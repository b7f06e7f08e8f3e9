/*
 * Reports a finished image download; the int imageId is always written to JSON, while null string
 * fields are dropped.
 */
package com.norterex.app.js.params;

public class DownloadImageDone extends JsMethodParam {
    private int imageId;
    private String imageCategory;
    private String imageLocalUrl;

    public DownloadImageDone(int imageId, String imageCategory, String imageLocalUrl) {
        this.imageId = imageId;
        this.imageCategory = imageCategory;
        this.imageLocalUrl = imageLocalUrl;
    }
}
