/*
 * Holds a highlight or note as flat JSON-style fields and converts it into the reader's Highlight
 * object. convertToHighlight copies the fields one by one. On the way it turns the numeric user id
 * into text, joins the date and time strings for parsing, and turns integer flags into booleans.
 */
package com.norterex.app.js.params;

import com.norterex.app.reader.data.Highlight;
import com.norterex.app.utils.TimeDateUtils;

public class HighlightItem extends JsMethodParam {

    int bookId;
    long highlightId;
    String endLocation;
    String startLocation;
    String creationDate;
    String creationTime;
    String highlightText;
    String note;
    int isNote;
    int color;
    int pageNumber;
    int isShared;
    int isAllRelatedShared;
    String deletedTs;
    String sharedGroupList;
    int userId;

    String firstName;
    String lastName;
    String userType;
    int userTypeId;
    String imageUrl;

    public Highlight convertToHighlight() {

        Highlight highlight = new Highlight();

        highlight.mUserId = String.valueOf(userId);
        highlight.mItemId = highlightId;
        highlight.mBookId = bookId;
        // Date and time are joined with one space before parsing, so a null creationTime becomes
        // the text null inside the parsed string.
        highlight.mCreationDate = TimeDateUtils.dateFromString(creationDate + " " + creationTime);
        highlight.mEndLocation = endLocation;
        highlight.mStartLocation = startLocation;
        highlight.mHighlightText = highlightText;
        highlight.mNoteText = note;
        highlight.mIsNote = isNote;
        highlight.mColor = color;
        highlight.mPageNum = pageNumber;
        // Only exactly 1 counts as shared; 0, 2 or -1 all give false, and the same holds for
        // isAllRelatedShared below.
        highlight.mIsShared = 1 == isShared;
        highlight.mAllRelatedShared =  1 == isAllRelatedShared;
        highlight.firstName = firstName;
        highlight.lastName = lastName;
        highlight.userType = userType;
        highlight.imageUrl = imageUrl;
        highlight.mDeleteDate = TimeDateUtils.convertFromBookVersionDateToDate(deletedTs);
        highlight.mSharedGroupList = sharedGroupList;
        return highlight;
    }

}
