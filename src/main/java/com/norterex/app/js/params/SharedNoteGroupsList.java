/*
 * Sends a highlight id, as a string, under the JSON key highlightId.
 */
package com.norterex.app.js.params;

public class SharedNoteGroupsList extends JsMethodParam {
    private String highlightId;

    public SharedNoteGroupsList(String highlight) {
        this.highlightId = highlight;
    }
}
