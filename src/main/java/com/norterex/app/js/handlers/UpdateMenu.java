/*
 * Turns a JSON menu update into one message for the BrowserActivity handler. The raw string is
 * parsed into UpdateMenuParams, whose nested counter objects mirror the JSON. The keys present in
 * the text pick the message code: 370 for book counters, 350 for inbox, 360 for assignments,
 * otherwise 340 with no payload. Nothing happens when the string is null or empty, or when no
 * handler is registered.
 */
package com.norterex.app.js.handlers;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.norterex.app.common.NorterexApplication;
import com.norterex.app.js.params.JsMethodParam;
import com.norterex.app.ui.BrowserActivity;
import com.norterex.app.utils.KsLog;

public class UpdateMenu extends RequestHandlerBase {

    public static class BookCounters extends JsMethodParam{
        public String waiting;
    }
    public static class InboxCounters extends JsMethodParam {
        public String all;
        public String students;
        public String staff;
        public String homework;
        public String system;
    }
    public static class AssignmentsCounters extends JsMethodParam {
        public String feedback;

        /**
         * new is a Java keyword, so the annotation binds the JSON key "new" to this field.
         */
        @SerializedName("new")
        public String neww;
    }
    public static class UpdateMenuParams extends JsMethodParam {
        public String first_name;
        public String last_name;
        public String profile_img;
        public String schools_website_url;
        public String class_name;
        public BookCounters books_counters;
        public InboxCounters inbox_counters;
        public AssignmentsCounters assignments_counters;
    }

    /**
     * Holds the last parsed parameters, and the same object is the payload of messages 370, 350
     * and 360.
     */
    UpdateMenuParams updateMenuParams;

    private static final String BOOK_COUNTERS = "books_counters";
    private static final String INBOX_COUNTERS = "inbox_counters";
    private static final String ASSIGNMENTS_COUNTERS = "assignments_counters";

    @Override
    public void processRequest() {
        updateMenuParams = sGson.fromJson(mParamsStr, UpdateMenuParams.class);
        if((mParamsStr != null) && !TextUtils.isEmpty(mParamsStr)) {
            Handler handler = NorterexApplication.getHandlerForClass(BrowserActivity.class.getName());
            if (handler != null) {
                Message msg = null;

                updateMenuParams = sGson.fromJson(mParamsStr, UpdateMenuParams.class);

                KsLog.d("UpdateMenu", mParamsStr);
                // These are substring tests on the raw JSON, checked in a fixed order, so books
                // wins: text holding both "inbox_counters" and "books_counters" yields 370. A key
                // name that appears inside a value also matches.
                if ((mParamsStr != null) && mParamsStr.contains(BOOK_COUNTERS)) {
                    msg = handler.obtainMessage(370, updateMenuParams);
                } else if ((mParamsStr != null) && mParamsStr.contains(INBOX_COUNTERS)) {
                    msg = handler.obtainMessage(350, updateMenuParams);
                } else if ((mParamsStr != null) && mParamsStr.contains(ASSIGNMENTS_COUNTERS)) {
                    msg = handler.obtainMessage(360, updateMenuParams);
                }  else if (mParamsStr != null) {
                    // Any other non-null input lands here, so msg is always set before it is sent.
                    msg = handler.obtainMessage(340);
                }
                handler.sendMessage(msg);
            }
        }
    }
}
