/*
 * Sends a single link id string under the JSON key linkId.
 */
package com.norterex.app.js.params;

public class SharingLinks extends JsMethodParam {

    private String linkId;

    public SharingLinks(String linkId) {
        this.linkId = linkId;
    }
}
