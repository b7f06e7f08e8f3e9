/*
 * Sends an activity-log event to the page in the main web view. logEvent builds an EventLogParam
 * from the event code, data and book id, and serializes it with toJsonString.
 * Utils.compileJsFunctionUrl then wraps it as a call to the script function AddActivityLog, and
 * the activity loads the resulting URL.
 */
package com.norterex.app.utils;

import com.norterex.app.common.NorterexActivity;
import com.norterex.app.js.params.JsMethodParam;

public class EventLogger {

    public static final String EVENT_APP_OPEN = "1000";
    public static final String EVENT_APP_CLOSED = "1001";
    public static final String EVENT_BOOK_OPEN = "3000";
    public static final String EVENT_BOOK_DOWNLOAD_FAILED = "2999";


    public static void logEvent(NorterexActivity norterexActivity, String eventCode, String eventData, String bookId) {
        String url = Utils.compileJsFunctionUrl("AddActivityLog", new EventLogParam(eventCode, eventData, bookId).toJsonString());
        norterexActivity.loadUrlInMainWebView(url);
    }

    private static class EventLogParam extends JsMethodParam {

        private String eventDate;
        private String eventTime;
        private String eventCode;
        private String eventData;
        private String bookId;


        /**
         * eventDate and eventTime are never assigned here, so they keep their default value of
         * null.
         */
        public EventLogParam(String eventCode, String eventData, String bookId) {
            this.eventCode = eventCode;
            this.eventData = eventData;
            this.bookId = bookId;
        }
    }


}
