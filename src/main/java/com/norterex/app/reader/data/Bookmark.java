/*
 * Adds a page number and an optional label to the fields MetaItem fills in, and writes them all as
 * one flat JSON object with the creation date and time as separate strings.
 */
package com.norterex.app.reader.data;

import com.norterex.app.utils.KsLog;
import com.norterex.app.utils.TimeDateUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A bookmark on a book page (one per page), serialized by toJsonString for the web app's
 * bookmarks table.
 */
public class Bookmark extends MetaItem {

    private static final String TAG = "Bookmark";

    public static final String PROP_ITEM_ID = "bookmark_id";
    public static final String PROP_PAGE_NUMBER = "page_number";
    public static final String PROP_BOOKMARK_TEXT = "bookmark_text";

    public int mPageNum = 0;

    public String mBookmarkText = null;

    public Bookmark() {
        super();
        // 4 is the bookmark code of mType, the same value BookTitleItem uses for bookmark rows.
        mType = 4;
    }

    public String toJsonString() {
        JSONObject jsonBookmark = new JSONObject();

        String date = TimeDateUtils.dateDateToString(mCreationDate);
        String time = TimeDateUtils.timeDateToString(mCreationDate);

        try {
            jsonBookmark.put(PROP_ITEM_ID, mItemId);

            jsonBookmark.put("book_id", mBookId);

            jsonBookmark.put("user_id", mUserId);

            jsonBookmark.put(PROP_PAGE_NUMBER, mPageNum);

            // A null label goes out as an empty string rather than JSON null.
            jsonBookmark.put(PROP_BOOKMARK_TEXT, mBookmarkText != null ? mBookmarkText : "");

            jsonBookmark.put("creation_date", date);

            jsonBookmark.put("creation_time", time);

            // A live bookmark, with no delete date, sends the literal DEFAULT.
            String delTs = mDeleteDate == null ? "DEFAULT" : TimeDateUtils.dateToString(mDeleteDate);
            jsonBookmark.put("deleted_ts", delTs);

            jsonBookmark.put("ttime", -1);
        } catch (JSONException e) {
            // The error is only logged, and the keys put before it are still returned.
            KsLog.e(TAG, e.toString());
        }

        return jsonBookmark.toString();
    }
}
