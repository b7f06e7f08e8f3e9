/*
 * Represents one row of a combined list. Each constructor stores one source entry (a book title
 * item, a user-defined link or an audio item) and leaves the other two source fields null. It
 * copies that entry's table-of-contents item, page number and start location into shared fields,
 * so rows of any kind can be read alike.
 */
package com.norterex.app.reader;

import com.norterex.app.model.TocItem;
import com.norterex.app.reader.data.UserDefinedLink;
import com.norterex.app.ui.adapters.AudioItemForListview;

/**
 * represents a single element of the Book Global Listview
 */
public class GlobalListviewItem {
    public BookTitleItem bookTitleItem;
    public UserDefinedLink userDefinedLink;
    public TocItem tocItem;
    public AudioItemForListview audioItemForListview;

    /**
     * These are copied at construction, so later reassignment of the source entry's page or
     * location is not reflected here.
     */
    public int pageNum;
    public String locationStart;

    public GlobalListviewItem(BookTitleItem bookTitleItem) {
        this.bookTitleItem = bookTitleItem;
        tocItem = bookTitleItem.tocItem;
        pageNum = bookTitleItem.page;
        locationStart = bookTitleItem.startLoc;
    }

    public GlobalListviewItem(UserDefinedLink userDefinedLink) {
        this.userDefinedLink = userDefinedLink;
        tocItem = userDefinedLink.tocItem;
        pageNum = userDefinedLink.getPageNum();
        locationStart = userDefinedLink.getLocationStart();
    }

    public GlobalListviewItem(AudioItemForListview audioItemForListview) {
        this.audioItemForListview = audioItemForListview;
        tocItem = audioItemForListview.tocItem;
        pageNum = audioItemForListview.pageNum;
        locationStart = audioItemForListview.locationStart;
    }
}
