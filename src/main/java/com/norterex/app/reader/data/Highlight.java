/*
 * Holds one highlight or note placed in a book and turns it into JSON text. Callers fill the
 * public fields directly. toJsonString reads them together with the creation date, ids and delete
 * date inherited from MetaItem, and writes each under a fixed key. Calling prepareToDelete before
 * serializing changes the group list that gets written.
 */
package com.norterex.app.reader.data;

import com.norterex.app.utils.KsLog;
import com.norterex.app.utils.TimeDateUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Highlight extends MetaItem {

    private static final String TAG = "HighLight";

    public static final String PROP_WITH_HIGHLIGHT = "with_highlight";
    public static final String PROP_START_LOC = "start_location";
    public static final String PROP_END_LOC = "end_location";
    public static final String PROP_PAGE_NUMBER = "page_number";
    public static final String PROP_HIGHLIGHT_TEXT = "highlight_text";
    public static final String PROP_NOTE = "note";
    public static final String PROP_IS_NOTE = "is_note";
    public static final String PROP_COLOR = "color";
    public static final String PROP_IS_SHARED = "is_shared";
    public static final String PROP_SHARED_HL_GROUP_LIST = "sharedHighlightGroupList";
    public static final String PROP_ALL_RELATED_SHARED = "is_all_related_shared";
    public static final String PROP_FOR_PAGE = "for_page";
    public static final String PROP_ITEM_ID = "highlight_id";

    public static final int WITHOUT_HIGHLIGHT = 0;
    public static final int WITH_HIGHLIGHT = 1;

    public Highlight() {
        super();
        // Every highlight gets the inherited type code 1 when it is constructed.
        mType = 1;

    }

    /**
     * mIndex and the two double positions are never written by toJsonString; only the string
     * locations further down are serialized.
     */
    public int mIndex = -1;

    public double mStartHighlightPos = 0;

    public double mEndHighlightPos = 0;

    public int mPageNum = 0;

    public String mHighlightText = null;

    public String mNoteText = null;

    public int mIsNote = 0;

    public int mColor = 0;

    public boolean mIsShared = false;

    public String mSharedGroupList = null;

    public boolean mAllRelatedShared = false;

    public int mForPage = 0;

    public String userType;

    public String imageUrl;

    public String firstName;
    
    public String lastName;


    public String mStartLocation = null;

    public String mEndLocation = null;

    public String bookmarkName = null;

    /**
     * Runs the inherited delete preparation first.
     */
    public void prepareToDelete() {
        super.prepareToDelete();

        // The group list becomes the four-character text "null", so toJsonString writes that
        // string under sharedHighlightGroupList instead of leaving the key out.
        mSharedGroupList = "null";
    }

    /**
     * Builds a new JSONObject on each call and returns its text form. Missing locations and
     * missing highlight text become empty strings. The note and group list are passed as they are,
     * and org.json drops a key whose value is null.
     */
    public String toJsonString() {
        JSONObject jsonHighlight = new JSONObject();

        String date = TimeDateUtils.dateDateToString(mCreationDate);
        String time = TimeDateUtils.timeDateToString(mCreationDate);

        try {
            jsonHighlight.put(PROP_START_LOC, mStartLocation != null ? mStartLocation : "");

            jsonHighlight.put(PROP_END_LOC, mEndLocation != null ? mEndLocation : "");

            jsonHighlight.put(PROP_COLOR, mColor);

            // Any non-zero color marks the item as a real highlight: color 3 gives with_highlight
            // 1, and color 0 gives 0, which is a note without a highlight.
            if (mColor == 0) {
                jsonHighlight.put(PROP_WITH_HIGHLIGHT, WITHOUT_HIGHLIGHT);
            } else {
                jsonHighlight.put(PROP_WITH_HIGHLIGHT, WITH_HIGHLIGHT);
            }

            jsonHighlight.put(PROP_HIGHLIGHT_TEXT, mHighlightText != null ? mHighlightText : "");

            // When mNoteText is null, JSONObject.put removes the key, so the output has no "note"
            // entry at all.
            jsonHighlight.put(PROP_NOTE, mNoteText);

            jsonHighlight.put(PROP_PAGE_NUMBER, mPageNum);

            jsonHighlight.put(PROP_IS_NOTE, mIsNote);

            jsonHighlight.put(PROP_IS_SHARED, mIsShared);

            jsonHighlight.put(PROP_SHARED_HL_GROUP_LIST, mSharedGroupList);

            jsonHighlight.put(PROP_ALL_RELATED_SHARED, mAllRelatedShared);

            jsonHighlight.put("creation_date", date);

            jsonHighlight.put("creation_time", time);

            jsonHighlight.put(PROP_ITEM_ID, mItemId);

            jsonHighlight.put("user_id", mUserId);

            jsonHighlight.put("book_id", mBookId);

            // When no delete date is set, the literal marker "DEFAULT" is sent in place of a
            // formatted timestamp.
            String delTs = mDeleteDate == null ? "DEFAULT" : TimeDateUtils.dateToString(mDeleteDate);
            jsonHighlight.put("deleted_ts", delTs);

            jsonHighlight.put("ttime", -1);

            jsonHighlight.put(PROP_FOR_PAGE, mForPage);
        } catch (JSONException e) {
            KsLog.e(TAG, e.toString());
        }

        return jsonHighlight.toString();
    }
}
