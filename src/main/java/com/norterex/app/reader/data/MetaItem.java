package com.norterex.app.reader.data;

import com.norterex.app.common.KsSharedPrefs;

import java.util.Date;

/**
 * Base of the items synced with the web app's local DB (highlights and notes, bookmarks, links).
 * A new item is a new local item: it gets a unique id, the logged-in user's id and the current
 * date. Items read back from the web app overwrite these fields. Two items are equal when they are
 * of the same class and have the same id.
 */
public abstract class MetaItem {

    /** Last id handed out; ids are based on the current time and strictly increase. */
    private static long sLastItemId = 0;

    public long mItemId;

    public int mBookId;

    public String mUserId;

    public int mType;

    public Date mCreationDate;

    /** Null while the item is alive; set by prepareToDelete for the soft delete. */
    public Date mDeleteDate = null;

    public MetaItem() {
        mItemId = nextItemId();
        mUserId = KsSharedPrefs.INSTANCE.getString("my_id");
        mCreationDate = new Date();
    }

    private static synchronized long nextItemId() {
        sLastItemId = Math.max(System.currentTimeMillis(), sLastItemId + 1);
        return sLastItemId;
    }

    /**
     * Marks the item as deleted now. The item is then sent to the web app with its deleted_ts.
     */
    public void prepareToDelete() {
        mDeleteDate = new Date();
    }

    public abstract String toJsonString();

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        return mItemId == ((MetaItem) o).mItemId;
    }

    @Override
    public int hashCode() {
        return Long.valueOf(mItemId).hashCode();
    }
}
