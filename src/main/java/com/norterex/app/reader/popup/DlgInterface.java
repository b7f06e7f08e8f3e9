package com.norterex.app.reader.popup;

/**
 * Buttons of the popup shown over a text selection.
 */
public interface DlgInterface {

    void handleMarkButton();

    void handleNoteButton();

    void handleCopyButton();

    void handleAddLinkButton();

    void handleTtsButton();
}
