package com.norterex.app.ui.adapters;

import com.norterex.app.model.TocItem;

/**
 * One row of the audio list: type 1 is a TOC heading, 2 a sub-heading and 3 the page row of an
 * audio link, whose title is its page number.
 */
public class AudioItemForListview {
    public int type;
    public String title;
    public int pageNum;
    public TocItem tocItem;
    public String locationStart;

    public AudioItemForListview(int type, String title, int pageNum, TocItem tocItem, String locationStart) {
        this.type = type;
        this.title = title;
        this.pageNum = pageNum;
        this.tocItem = tocItem;
        this.locationStart = locationStart;
    }
}
