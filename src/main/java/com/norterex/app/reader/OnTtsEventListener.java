package com.norterex.app.reader;

/**
 * Progress of one text-to-speech utterance, delivered on the main thread.
 */
public interface OnTtsEventListener {

    void onStart(String utteranceId);

    void onError(String utteranceId);

    void onDone(String utteranceId);
}
