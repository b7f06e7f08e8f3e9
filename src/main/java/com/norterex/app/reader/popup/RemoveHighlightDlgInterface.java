package com.norterex.app.reader.popup;

/**
 * The remove button of the popup shown over a highlight.
 */
public interface RemoveHighlightDlgInterface {

    void handleRemoveButton();
}
