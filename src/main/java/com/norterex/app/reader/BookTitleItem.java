package com.norterex.app.reader;

import com.norterex.app.model.TocItem;

import java.util.Date;

/**
 * One row of the reader's side lists: a highlight or note, a bookmark, or a TOC row. type is 1 for
 * a highlight or note, 3 for a note, 4 for a bookmark and 5 for a TOC row; isNote is 1 for a
 * note, 0 for a highlight and -1 for a bookmark.
 */
public class BookTitleItem {
    public long itemId;
    public int type;
    public int isNote;
    public boolean isShared;
    public int page;
    public String noteText;
    public String text;
    public Date date;
    public String startLoc;
    public int highlightColor;
    public String bookmarkName;
    public String firstName;
    public String lastName;
    public String userType;
    public String imageUrl;
    public String userID;
    public TocItem tocItem;
}
