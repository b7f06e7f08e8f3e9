package com.norterex.app.reader.popup;

/**
 * The stop button of the popup shown while text is being spoken.
 */
public interface TTSActiveDialogInterface {

    void stopTTSEngine();
}
