/*
 * Sends a highlight's user id under the JSON key highlightUserId.
 */
package com.norterex.app.js.params;

public class SharedNoteOwnerData extends JsMethodParam {
    private String highlightUserId;

    public SharedNoteOwnerData(String highlightUserId) {
        this.highlightUserId = highlightUserId;
    }
}
