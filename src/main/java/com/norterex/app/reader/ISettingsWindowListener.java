package com.norterex.app.reader;

/**
 * Actions of the reader's settings window, handled by the reader.
 */
public interface ISettingsWindowListener {

    void switchTheme();

    void orientationRequest();

    void displayBookmarkContent(boolean isChecked);
}
