package com.norterex.app.ui.listeners;

/**
 * Receives the parse service's response for a link, on the UI thread: the response body, "" when
 * the service did not answer 200, or null after an error.
 */
public interface ParseUrlListener {

    void parseResult(String result);
}
