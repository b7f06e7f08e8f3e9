/*
 * Keeps the current book's table of contents in a static list and maps page numbers to entries.
 * buildTocList creates the empty list once under the caller's lock and then calls
 * ReaderManager.getToc, discarding its return value. Entries are added only through doSetTocItem,
 * which appends while the list exists. Lookups walk a list and return the entry for a page, or the
 * entry whose page range contains it, so results hold only for lists in ascending page order.
 * onBookClosed empties and nulls the list, so the next buildTocList starts over.
 */
package com.norterex.app.manager;

import android.text.TextUtils;

import com.norterex.app.model.TocItem;
import com.norterex.app.reader.BookTitleItem;
import com.norterex.app.reader.data.UserDefinedLink;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.ListIterator;

public class TOCManager {
    /**
     * Null before buildTocList and again after onBookClosed. While it is null, doSetTocItem
     * discards entries.
     */
    public static ArrayList<TocItem> tocList;

    /**
     * Walks backwards and returns the last entry whose page is at or below tocItem.page. For entry
     * pages 1, 5 and 9, a page of 7 yields the entry at 5. Returns null if the list is null,
     * empty, or every entry starts after the page. tocItem must be non-null.
     */
    public static TocItem getTocItemByPageRange(final TocItem tocItem) {
        if (tocList != null && !tocList.isEmpty()) {
            ListIterator<TocItem> li = tocList.listIterator(tocList.size());
            while (li.hasPrevious()) {
                TocItem item = li.previous();
                if (tocItem.page >= item.page) {
                    return item;
                }
            }
        }
        return null;
    }

    public static void buildTocList(Object lockToc) {
        if (tocList == null) {
            // lockToc must be non-null and shared by all callers. The repeated check inside the
            // lock means racing threads create the list and request the contents once.
            synchronized (lockToc) {
                if (tocList == null) {
                    tocList = new ArrayList<>();
                    // The list exists before the request, so any doSetTocItem call made during the
                    // request is kept rather than dropped.
                    requestToc();
                }
            }
        }
    }

    private static void requestToc() {
        ReaderManager.getInstance().getToc();
    }

    public static void doSetTocItem(final String title, final String loc, final int page, final int level) {
        // TextUtils.isEmpty is true for null as well as "", so untitled entries never enter the
        // list.
        if (TextUtils.isEmpty(title)) {
            return;
        }
        TocItem item = new TocItem();
        item.title = title;
        item.page = page;
        item.loc = loc;
        item.level = level;
        if (tocList != null) {
            tocList.add(item);
        }
    }

    public static TocItem getTocItemByPageNumber() {
        if (tocList == null) {
            return null;
        }
        // Trace with entry pages 1, 5 and 9. A current page of 7 returns the 5 entry once the 9
        // entry is reached. A current page of 12 never matches, so the loop ends and returns the 9
        // entry.
        int currentPage = ReaderManager.getInstance().getCurrentPage();

        TocItem possibleItem = null;
        for (TocItem toc : tocList) {
            if (toc.page == currentPage) {
                return toc;
            } else if (possibleItem != null && currentPage > possibleItem.page && currentPage < toc.page) {
                return possibleItem;
            } else {
                possibleItem = toc;
            }
        }
        return possibleItem;
    }

    /**
     * Unlike the other lookups, a page at or below the first entry's page returns that first
     * entry. With entry pages 3 and 5, page 1 yields the 3 entry.
     */
    public static TocItem getTocItemByPageNumber(int pageNumber) {
        TocItem possibleItem = null;
        if (tocList != null) {
            for (TocItem toc : tocList) {
                if (possibleItem == null && pageNumber <= toc.page) {
                    return toc;
                } else {
                    if (toc.page == pageNumber) {
                        return toc;
                    } else if (possibleItem != null && pageNumber > possibleItem.page && pageNumber < toc.page) {
                        return possibleItem;
                    } else {
                        possibleItem = toc;
                    }
                }
            }
        }
        return possibleItem;
    }

    //return first level only
    public static TocItem getTitleOnly(ArrayList<TocItem> mTocItemList, int pageNumber) {
        // Only entries with level exactly 2 are skipped; other levels still take part. With levels
        // and pages (1,1), (2,4) and (1,8), page 5 yields the level-1 entry at page 1.
        TocItem possibleItem = null;
        if (mTocItemList != null) {
            for (TocItem toc : mTocItemList) {
                if (toc.level == 2) {
                    continue; //skip the second level
                }
                if (toc.page == pageNumber) {
                    return toc;
                } else if (possibleItem != null && pageNumber > possibleItem.page && pageNumber < toc.page) {
                    return possibleItem;
                } else {
                    possibleItem = toc;
                }
            }
        }
        return possibleItem;
    }

    public static void setTOCInsideTheList(ArrayList<BookTitleItem> mBookTitleItemList,
                                           ArrayList<TocItem> mTocItemList) {
        for (BookTitleItem item : mBookTitleItemList) {
            // Uses the list passed in, not tocList. A null or empty list sets every item's tocItem
            // to null.
            item.tocItem = getTocItemByPageNumber(mTocItemList, item.page);
        }
    }

    public static void setTOCInsideTheLinkList(ArrayList<UserDefinedLink> arrList,
                                               ArrayList<TocItem> mTocItemList) {
        for (UserDefinedLink link : arrList) {
            // Overwrites each link's tocItem. Links before the first entry follow the range rules
            // of the list-based lookup.
            link.tocItem = getTocItemByPageNumber(mTocItemList, link.getPageNum());
        }
    }

    /**
     * Same search as the current-page lookup, but on the given list and page. A null list returns
     * null.
     */
    public static TocItem getTocItemByPageNumber(ArrayList<TocItem> list, int pageNumber) {
        TocItem possibleItem = null;
        if (list != null) {
            for (TocItem toc : list) {
                if (toc.page == pageNumber) {
                    return toc;
                } else if (possibleItem != null && pageNumber > possibleItem.page && pageNumber < toc.page) {
                    return possibleItem;
                } else {
                    possibleItem = toc;
                }
            }
        }
        return possibleItem;
    }

    public static ArrayList<String> createTocListPerLink(final ArrayList<UserDefinedLink> arrList) {
        ArrayList<String> result = new ArrayList<>();
        if (arrList != null) {
            for (UserDefinedLink link : arrList) {
                // This uses the static tocList, not a list parameter.
                TocItem item = getTocItemByPageNumber(link.getPageNum());
                if (item != null) {
                    result.add(item.title);
                    link.tocItem = item;
                } else {
                    result.add("");
                }
            }
        }
        return result;
    }

    public static void onBookClosed() {
        if (tocList != null) {
            // The list is cleared before being nulled, so any caller still holding the old
            // reference sees it empty.
            tocList.clear();
            tocList = null;
        }
    }

}
