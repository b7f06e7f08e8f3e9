/*
 * Holds, in static fields, the filter and search state for four per-book lists (notes, highlights,
 * bookmarks and user-defined links), and builds filtered, date-ordered copies of them. onBookOpen
 * creates empty choice maps. Each setRecordList call snapshots its list and fills default choices.
 * updateRecordList stores a user's pick and flags that list, and the matching update method then
 * copies the snapshot, removes items that fail the creator, date and colour choices, and reorders
 * the rest by date. buildFilterList and selectAndDeselectListItem draw and toggle the
 * filter-screen rows from the same maps, and onBookClosed drops the snapshots, maps, flags and
 * search strings.
 */
package com.norterex.app.manager;

import android.content.Context;

import com.norterex.app.common.KsSharedPrefs;
import com.norterex.app.localization.LocalRes;
import com.norterex.app.model.TocItem;
import com.norterex.app.reader.BookTitleItem;
import com.norterex.app.reader.GlobalListviewItem;
import com.norterex.app.reader.data.UserDefinedLink;
import com.norterex.app.ui.adapters.FilterListAdapter;
import com.norterex.app.utils.Constants;
import com.norterex.app.utils.KsLog;
import com.norterex.app.utils.TimeDateUtils;
import com.norterex.app.utils.UiUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.TreeMap;

public class FiltersManager {
    private static final String TAG = "FiltersManager";
    /**
     * Ends each picked colour in a COLORS choice string, so picking colours A then B stores A@B@;
     * the colour counters split on it to count picks.
     */
    private static final String COLOR_SEPERATOR = "@";
    /**
     * Choice maps, one per list: each key is a filter section and each value is the label picked
     * in it. COLORS is the exception and holds either the all-colours label or a run of colour
     * names, each ending in the separator. The maps are null before onBookOpen and after
     * onBookClosed, and the TreeMap orders its enum keys by declaration order.
     */
    private static TreeMap<FilterListAdapter.TitlesList,String> noteFilters;
    private static TreeMap<FilterListAdapter.TitlesList,String> highlightFilters;
    private static TreeMap<FilterListAdapter.TitlesList,String> bookmarkFilters;
    private static TreeMap<FilterListAdapter.TitlesList,String> linksFilters;
    /**
     * Snapshots that filtering starts from; each update method copies one and removes items from
     * the copy, so the snapshot itself is never filtered. The search methods fall back to them
     * when passed null.
     */
    private static ArrayList<BookTitleItem> mNoteOriginalList;
    private static ArrayList<BookTitleItem> mHighlightOriginalList;
    private static ArrayList<BookTitleItem> mBookmarkOriginalList;
    private static ArrayList<UserDefinedLink> mLinksOriginalList;
    /**
     * Set true by updateRecordList for its list and cleared only by onBookClosed; while one is
     * false, the matching update method returns null instead of a list.
     */
    public static boolean isNoteNeedToUpdate;
    public static boolean isHighlightNeedToUpdate;
    public static boolean isBookmarkNeedToUpdate;
    public static boolean isLinksNeedToUpdate;
    /**
     * Substrings matched by the search methods with case-sensitive String.contains, so the empty
     * default matches every item whose searched fields are not all null.
     */
    public static String noteSearchString = "";
    public static String highlightSearchString = "";
    public static String bookmarkSearchString = "";
    public static String linksSearchString = "";
    /**
     * Only cleared in onBookClosed; nothing in this class reads it.
     */
    public static String globalHighlightSearchString = "";
    /**
     * Layer choices put back to BOOK_LAYER by onBookOpen but not by onBookClosed; this class only
     * writes them and never reads them.
     */
    public static Constants.IndexBookLayer enumIndexBookLayerFromSettings = Constants.IndexBookLayer.BOOK_LAYER;
    public static Constants.IndexBookLayer enumIndexBookLayerPrivateOfNote = Constants.IndexBookLayer.BOOK_LAYER;
    public static Constants.IndexBookLayer enumIndexBookLayerPrivateOfHighlight = Constants.IndexBookLayer.BOOK_LAYER;

    /**
     * Has to run before the setRecordList calls: the init methods fill defaults only into a map
     * that already exists, so a list set before this gets no default choices and its map stays
     * null.
     */
    public static void onBookOpen(){
        KsLog.d(TAG, "onBookOpen");
        noteFilters = new TreeMap<>();
        highlightFilters = new TreeMap<>();
        bookmarkFilters = new TreeMap<>();
        linksFilters = new TreeMap<>();
        // Every layer enum goes back to BOOK_LAYER at each book open, whatever the previous book
        // used.
        enumIndexBookLayerFromSettings = Constants.IndexBookLayer.BOOK_LAYER;
        enumIndexBookLayerPrivateOfNote =Constants.IndexBookLayer.BOOK_LAYER;
        enumIndexBookLayerPrivateOfHighlight = Constants.IndexBookLayer.BOOK_LAYER;
    }

    /**
     * set all the item in listNote to the original filter list.
     * @param list new list
     */
    public static void setRecordListNote(ArrayList<BookTitleItem> list){
        KsLog.d(TAG, "setRecordListNote");
        // Only the first call after onBookClosed takes a snapshot; later calls leave the earlier
        // contents in place until onBookClosed sets the field back to null.
        if(mNoteOriginalList == null){
            mNoteOriginalList= new ArrayList<>();
            // addAll copies the element references into a new list, so later adds or removes on
            // the caller's list do not change which items the snapshot holds.
            mNoteOriginalList.addAll(list);
        }
        // Runs on every call but only fills defaults while noteFilters is empty, so choices the
        // user made earlier in the session survive repeated calls.
        initNoteFilters();
    }

    public static void setRecordListHighlights(ArrayList<BookTitleItem> list){
        KsLog.d(TAG, "setRecordListHighlights");
        // As with notes, only the first call after onBookClosed fills the highlight snapshot.
        if(mHighlightOriginalList == null) {
            mHighlightOriginalList = new ArrayList<>();
            mHighlightOriginalList.addAll(list);
        }
        // Highlight defaults come from initMarkFilters, again only while the map is empty.
        initMarkFilters();
    }

    public static void setRecordListBookmarks(ArrayList<BookTitleItem> list){
        KsLog.d(TAG, "setRecordListBookmark");
        // Unlike notes and highlights, bookmarks are snapshotted again on every call, so the
        // latest list always replaces the previous one.
        mBookmarkOriginalList= new ArrayList<>();
        mBookmarkOriginalList.addAll(list);
        initBookmarkFilters();
    }
    public static void setRecordListLinks(ArrayList<UserDefinedLink> list){
        KsLog.d(TAG, "setRecordListLinks");
        // Links are also snapshotted again on every call, replacing any earlier list.
        mLinksOriginalList= new ArrayList<>();
        mLinksOriginalList.addAll(list);
        initLinksFilters();
    }

    /**
     * refresh the current list by the given item.
     * @param item new item to update the list.
     * @param listType 4 notes, 3 highlights, 2 bookmarks, 1 links.
     */
    public static void updateRecordList(FilterListAdapter.FilterItem item, int listType){
        KsLog.d(TAG, "updateRecordList");
        // A listType other than 1 to 4 changes no choice and sets no flag.
        switch (listType){
            case 4:
                // Marking the list as changed makes the next updateNoteListAfterFilter call
                // rebuild; the flag stays set until onBookClosed, so every later call rebuilds
                // too.
                isNoteNeedToUpdate = true;
                switch (item.titleType){
                    case COLORS:
                        // Colours can be combined, so a colour pick toggles that colour in the
                        // stored string instead of replacing it. Example with colours A and B:
                        // from all-colours, picking A stores A@, then B gives A@B@, A again gives
                        // B@, and the all-colours row sets the label back. Removing the last
                        // colour leaves an empty string.
                        String oldChoseColor = noteFilters.get(item.titleType);
                        // The all-colours row is recognised by its localized label, not by its
                        // colorsType.
                        if(item.title.equals(LocalRes.getString("TXT_filter_all_colors")))
                            noteFilters.put(item.titleType, item.title);
                        else    if(oldChoseColor.equals(LocalRes.getString("TXT_filter_all_colors")))
                            noteFilters.put(item.titleType, item.colorsType + COLOR_SEPERATOR);
                        else if(!oldChoseColor.contains(String.valueOf(item.colorsType))) {
                            // The colour was not yet present, so it is appended together with its
                            // separator.
                            oldChoseColor += item.colorsType + COLOR_SEPERATOR;
                            noteFilters.put(item.titleType, oldChoseColor);
                        }
                        else{
                            // The colour was present, so it is removed together with its trailing
                            // separator, leaving the other picks in their order.
                            oldChoseColor = oldChoseColor.replace(item.colorsType + COLOR_SEPERATOR, "");
                            noteFilters.put(item.titleType, oldChoseColor);
                        }
                        break;
                    // Every other note section holds a single choice, so the picked label replaces
                    // the old one.
                    default:
                        noteFilters.put(item.titleType, item.title);
                }
                break;
            case 3:
                isHighlightNeedToUpdate = true;
                switch (item.titleType){
                    case COLORS:
                        // Same colour toggling as for notes, applied to highlightFilters.
                        String oldChoseColor = highlightFilters.get(item.titleType);
                        if(item.title.equals(LocalRes.getString("TXT_filter_all_colors")))
                            highlightFilters.put(item.titleType, item.title);
                        else    if(oldChoseColor.equals(LocalRes.getString("TXT_filter_all_colors")))
                            highlightFilters.put(item.titleType, item.colorsType + COLOR_SEPERATOR);
                        else if(!oldChoseColor.contains(String.valueOf(item.colorsType))) {
                            oldChoseColor += item.colorsType + COLOR_SEPERATOR;
                            highlightFilters.put(item.titleType, oldChoseColor);
                        }
                        else{
                            oldChoseColor = oldChoseColor.replace(item.colorsType + COLOR_SEPERATOR, "");
                            highlightFilters.put(item.titleType, oldChoseColor);
                        }
                        break;
                    default:
                        // Non-colour highlight sections are single choice, like those of notes.
                        highlightFilters.put(item.titleType, item.title);
                }
                break;
            case 2:
                isBookmarkNeedToUpdate = true;
                // Bookmarks have no colour section, so every pick simply replaces the section's
                // label.
                bookmarkFilters.put(item.titleType, item.title);
                break;
            case 1:
                isLinksNeedToUpdate = true;
                // Links also have no colour section; the pick replaces the stored label.
                linksFilters.put(item.titleType, item.title);
                break;
        }
    }

    /**
     * Removes from list each item of originalList whose date falls outside the chosen period.
     * ArrayList.remove removes the first equal element and does nothing when none is present, so
     * walking the full snapshot still works after other filters have already removed items. Each
     * item's date has to be non-null.
     */
    private static void setAddingDate(String chosenItem, ArrayList<BookTitleItem> list, ArrayList<BookTitleItem> originalList){
        KsLog.d(TAG, "setAddingDate");
        // The all-the-time choice keeps every item.
        if(!chosenItem.equals(LocalRes.getString("TXT_filter_all_the_time"))){
            if(chosenItem.equals(LocalRes.getString("TXT_filter_today"))) {
                for (BookTitleItem item : originalList)
                    if(!TimeDateUtils.isToday(item.date.getTime()))
                        list.remove(item);
            } else if(chosenItem.equals(LocalRes.getString("TXT_filter_this_week"))) {
                for (BookTitleItem item : originalList)
                    if(!TimeDateUtils.isThisWeek(item.date.getTime()))
                        list.remove(item);
            } else if(chosenItem.equals(LocalRes.getString("TXT_filter_this_month"))) {
                for (BookTitleItem item : originalList)
                    if(!TimeDateUtils.isThisMonth(item.date.getTime()))
                        list.remove(item);
            } else {
                // Any label other than all-the-time, today, this-week or this-month lands here,
                // including the this-year label, and keeps only items dated this year.
                for (BookTitleItem item : originalList)
                    if(!TimeDateUtils.isThisYear(item.date.getTime()))
                        list.remove(item);
            }
        }
    }

    /**
     * Same period filter for links, whose creation value is converted to a Date by TimeDateUtils
     * on every test before the period check.
     */
    private static void setAddingDateForLinks(String chosenItem, ArrayList<UserDefinedLink> list, ArrayList<UserDefinedLink> originalList){
        KsLog.d(TAG, "setAddingDate");
        if(!chosenItem.equals(LocalRes.getString("TXT_filter_all_the_time"))){
            if(chosenItem.equals(LocalRes.getString("TXT_filter_today"))) {
                for (UserDefinedLink item : originalList)
                    if(!TimeDateUtils.isToday(TimeDateUtils.convertFromServerDateToDate(item.getCreationDate()).getTime()))
                        list.remove(item);
            } else if(chosenItem.equals(LocalRes.getString("TXT_filter_this_week"))) {
                for (UserDefinedLink item : originalList)
                    if(!TimeDateUtils.isThisWeek(TimeDateUtils.convertFromServerDateToDate(item.getCreationDate()).getTime()))
                        list.remove(item);
            } else if(chosenItem.equals(LocalRes.getString("TXT_filter_this_month"))) {
                for (UserDefinedLink item : originalList)
                    if(!TimeDateUtils.isThisMonth(TimeDateUtils.convertFromServerDateToDate(item.getCreationDate()).getTime()))
                        list.remove(item);
            } else {
                for (UserDefinedLink item : originalList)
                    if(!TimeDateUtils.isThisYear(TimeDateUtils.convertFromServerDateToDate(item.getCreationDate()).getTime()))
                        list.remove(item);
            }
        }
    }

    /**
     * Keeps items whose colour string from UiUtils.getColorAsString occurs as a substring of the
     * stored colour choice; with all colours chosen nothing is removed. An empty choice string,
     * left after the last colour is toggled off, removes every item whose colour string is
     * non-empty.
     */
    private static void setColors(Context context, String chosenItem, ArrayList<BookTitleItem> list, ArrayList<BookTitleItem> originalList){
        KsLog.d(TAG, "setColors");
        if(!chosenItem.equals(LocalRes.getString("TXT_filter_all_colors")))
            for (BookTitleItem item : originalList){
                // The context is needed only for this colour lookup.
                String onlyHexColor = UiUtils.getColorAsString(context, item.highlightColor);
                if(!chosenItem.contains(onlyHexColor))
                    list.remove(item);
            }
    }

    /**
     * Reorders list in place by item date unless running order is chosen; newest-to-oldest sorts
     * the dates descending and any other label ascending. Example: items A dated 3, B dated 1 and
     * C dated 2, newest first, give dates 3, 2, 1 and the list A, C, B. Items sharing a date keep
     * their relative order, because the earliest unplaced match is taken first.
     */
    private static void setAppearences(String chosenItem, ArrayList<BookTitleItem> list){
        KsLog.d(TAG, "setAppearences");
        if(!chosenItem.equals(LocalRes.getString("TXT_filter_running_order"))) {
            // Collects one date per item, so the sorted date list has exactly as many entries as
            // list and every position gets filled.
            ArrayList<Date> originalDates= new ArrayList<>();
            ArrayList<BookTitleItem> originalList= new ArrayList<>();
            originalList.addAll(list);
            for (BookTitleItem item: list)
                originalDates.add(item.date);

            // The sort result is not assigned, so this relies on TimeDateUtils sorting the given
            // list itself.
            if(chosenItem.equals(LocalRes.getString("TXT_filter_newest_to_oldest")))
                TimeDateUtils.sortDescending(originalDates);
            else
                TimeDateUtils.sortAscending(originalDates);

            // Position i receives the first not yet placed item whose date equals the i-th date.
            // originalList is a separate copy, so these sets do not disturb the scan.
            for (int i = 0 ; i < originalDates.size(); i++) {
                Date date = originalDates.get(i);
                for (BookTitleItem item : originalList)
                    if (date.equals(item.date)) {
                        list.set(i, item);
                        // Removing the placed item stops it from matching a later equal date. The
                        // break is needed because continuing a for-each after removing from that
                        // list would throw ConcurrentModificationException.
                        originalList.remove(item);
                        break;
                    }
            }
        }
    }

    /**
     * Same date reordering for links. Each creation value is converted again for every comparison
     * in the nested loop, so the work grows with the square of the list size.
     */
    private static void setAppearencesForLinks(String chosenItem, ArrayList<UserDefinedLink> list){
        KsLog.d(TAG, "setAppearencesForLinks");
        if(!chosenItem.equals(LocalRes.getString("TXT_filter_running_order"))) {
            ArrayList<Date> originalDates= new ArrayList<>();
            ArrayList<UserDefinedLink> originalList= new ArrayList<>();
            originalList.addAll(list);
            for (UserDefinedLink item: list)
                originalDates.add(TimeDateUtils.convertFromServerDateToDate(item.getCreationDate()));

            if(chosenItem.equals(LocalRes.getString("TXT_filter_newest_to_oldest")))
                TimeDateUtils.sortDescending(originalDates);
            else
                TimeDateUtils.sortAscending(originalDates);

            for (int i = 0 ; i < originalDates.size(); i++) {
                Date date = originalDates.get(i);
                for (UserDefinedLink item : originalList)
                    if (date.equals(TimeDateUtils.convertFromServerDateToDate(item.getCreationDate()))) {
                        list.set(i, item);
                        originalList.remove(item);
                        break;
                    }
            }
        }
    }

    /**
     * Applies the note creator choice. All-notes keeps everything. The owner label keeps only
     * notes whose userID equals the stored my_id. Any other label, which on screen is the school
     * row, drops the user's own notes. It walks mNoteOriginalList rather than a parameter, so that
     * snapshot has to be set.
     */
    private static void setNoteCreator(String chosenItem, ArrayList<BookTitleItem> list){
        KsLog.d(TAG, "setNoteCreator");
        KsSharedPrefs sp = KsSharedPrefs.INSTANCE;
        String myId = sp.getString("my_id");
        if(!chosenItem.equals(LocalRes.getString("TXT_filter_all_notes"))) {
            if (chosenItem.equals(LocalRes.getString("TXT_filter_owner"))) {
                // Notes by any other user are removed, leaving only the user's own.
                for (BookTitleItem item : mNoteOriginalList)
                    if (!item.userID.equals(myId))
                        list.remove(item);
            } else {
                // The user type is read only for this branch; for any type but 2, every note is
                // removed, so this choice yields an empty list.
                String myAutorizedType = sp.getString("my_type_id");
                for (BookTitleItem item : mNoteOriginalList) {
                    // only user type "2" keeps the items created by others
                    if ("2".equals(myAutorizedType)) {
                        if (item.userID.equals(myId))
                            list.remove(item);
                    } else list.remove(item);
                }
            }
        }
    }

    /**
     * Same creator rules as setNoteCreator, over the highlight snapshot and the all-highlights
     * label.
     */
    private static void setHighlightCreator(String chosenItem, ArrayList<BookTitleItem> list){
        KsLog.d(TAG, "setHighlightCreator");
        KsSharedPrefs sp = KsSharedPrefs.INSTANCE;
        String myId = sp.getString("my_id");
        if(!chosenItem.equals(LocalRes.getString("TXT_filter_all_highlights"))) {
            if (chosenItem.equals(LocalRes.getString("TXT_filter_owner"))) {
                // The owner choice keeps only highlights whose userID equals my_id.
                for (BookTitleItem item : mHighlightOriginalList)
                    if (!item.userID.equals(myId))
                        list.remove(item);
            } else {
                String myAutorizedType = sp.getString("my_type_id");
                for (BookTitleItem item : mHighlightOriginalList) {
                    // only user type "2" keeps the items created by others
                    if ("2".equals(myAutorizedType)) {
                        if (item.userID.equals(myId))
                            list.remove(item);
                    } else list.remove(item);
                }
            }
        }
    }

    /**
     * A bookmark with a null, empty or 0.0 name counts as having no comment. The two branches test
     * exact complements, so each bookmark falls into exactly one of the with-comment and
     * without-comment results. Any label other than all-bookmarks or with-comment is handled as
     * without-comment.
     */
    private static void setBookmarkType(String chosenItem, ArrayList<BookTitleItem> list){
        KsLog.d(TAG, "setBookmarkType");
        if(!chosenItem.equals(LocalRes.getString("TXT_filter_all_bookmarks"))){
            if(chosenItem.equals(LocalRes.getString("TXT_filter_bookmarks_with_comment")))
                for (BookTitleItem item : mBookmarkOriginalList) {
                    if(item.bookmarkName==null || item.bookmarkName.equals("") || item.bookmarkName.equals("0.0"))
                        list.remove(item);
                }
            else
                for (BookTitleItem item : mBookmarkOriginalList) {
                    // This branch removes the bookmarks that the with-comment branch keeps.
                    if(item.bookmarkName!=null && !item.bookmarkName.equals("") && !item.bookmarkName.equals("0.0"))
                        list.remove(item);
                }
        }
    }

    /**
     * Link creator choices. The owner label keeps links whose getUserId equals my_id. The school
     * label keeps links shared with the LINK_SHARING value and made by someone else. Any other
     * label, which on screen is the publisher row, keeps links whose isShared value is
     * LINK_AUDIO_SHARING or LINK_BY_CLASSOOS.
     */
    private static void setLinkCreator(String chosenItem, ArrayList<UserDefinedLink> list){
        KsLog.d(TAG, "setLinkCreator");
        if(!chosenItem.equals(LocalRes.getString("TXT_filter_all_links"))) {
            String myId;
            if (chosenItem.equals(LocalRes.getString("TXT_filter_owner"))) {
                myId = KsSharedPrefs.INSTANCE.getString("my_id");
                for (UserDefinedLink item : mLinksOriginalList)
                    if (!item.getUserId().equals(myId))
                        list.remove(item);
            } else {
                myId = KsSharedPrefs.INSTANCE.getString("my_id");
                if(chosenItem.equals(LocalRes.getString("TXT_school"))) {
                    for (UserDefinedLink item : mLinksOriginalList) {
                        // The whole condition is negated, so a link survives only when both parts
                        // hold: the LINK_SHARING value and another user's id.
                        if (!(item.isShared() == Constants.LinkSharingType.LINK_SHARING.getValue() && !item.getUserId().equals(myId)))
                            list.remove(item);
                    }
                } else {
                    // The publisher branch ignores the creator's id and looks only at the sharing
                    // value.
                    for (UserDefinedLink item : mLinksOriginalList) {
                        if(item.isShared() != Constants.LinkSharingType.LINK_AUDIO_SHARING.getValue() &&
                                item.isShared()!= Constants.LinkSharingType.LINK_BY_CLASSOOS.getValue())
                            list.remove(item);
                    }
                }
            }
        }
    }

    /*
    init the filters for note.
     */
    private static void initNoteFilters(){
        KsLog.d(TAG, "initNoteFilters");
        // Puts default choices in only when the map exists and is empty, so it neither overwrites
        // picks made earlier in the session nor creates a map before onBookOpen.
        if(noteFilters != null && noteFilters.size() == 0) {
            noteFilters.put(FilterListAdapter.TitlesList.NOTE_CREATOR, LocalRes.getString("TXT_filter_all_notes"));
            noteFilters.put(FilterListAdapter.TitlesList.ADD_DATE, LocalRes.getString("TXT_filter_all_the_time"));
            noteFilters.put(FilterListAdapter.TitlesList.COLORS, LocalRes.getString("TXT_filter_all_colors"));
            noteFilters.put(FilterListAdapter.TitlesList.APPEARANCE_ORDER, LocalRes.getString("TXT_filter_running_order"));
        }
    }

    /**
     * Writes the same four defaults as initNoteFilters but without the empty check, overwriting
     * whatever the user picked. noteFilters has to exist, so this belongs between onBookOpen and
     * onBookClosed. isNoteNeedToUpdate is left as it is, so the next update rebuilds with the
     * defaults.
     */
    public static void resetNoteFilters( ){
        KsLog.d(TAG, "resetNoteFilters");
        noteFilters.put(FilterListAdapter.TitlesList.NOTE_CREATOR, LocalRes.getString("TXT_filter_all_notes"));
        noteFilters.put(FilterListAdapter.TitlesList.ADD_DATE, LocalRes.getString("TXT_filter_all_the_time"));
        noteFilters.put(FilterListAdapter.TitlesList.COLORS, LocalRes.getString("TXT_filter_all_colors"));
        noteFilters.put(FilterListAdapter.TitlesList.APPEARANCE_ORDER, LocalRes.getString("TXT_filter_running_order"));
    }

    /*
   init the filters for highlight.
    */
    private static void initMarkFilters(){
        KsLog.d(TAG, "initMarkFilters");
        // Highlights get the same four sections as notes, with the all-highlights label as the
        // creator default.
        if(highlightFilters != null && highlightFilters.size() == 0) {
            highlightFilters.put(FilterListAdapter.TitlesList.HIGHLIGHT_CREATOR, LocalRes.getString("TXT_filter_all_highlights"));
            highlightFilters.put(FilterListAdapter.TitlesList.ADD_DATE, LocalRes.getString("TXT_filter_all_the_time"));
            highlightFilters.put(FilterListAdapter.TitlesList.COLORS, LocalRes.getString("TXT_filter_all_colors"));
            highlightFilters.put(FilterListAdapter.TitlesList.APPEARANCE_ORDER, LocalRes.getString("TXT_filter_running_order"));
        }
    }

    /**
     * Overwrites all four highlight choices with their defaults; highlightFilters has to exist.
     */
    public static void resetMarkFilters(){
        KsLog.d(TAG, "resetMarkFilters");
            highlightFilters.put(FilterListAdapter.TitlesList.HIGHLIGHT_CREATOR, LocalRes.getString("TXT_filter_all_highlights"));
            highlightFilters.put(FilterListAdapter.TitlesList.ADD_DATE, LocalRes.getString("TXT_filter_all_the_time"));
            highlightFilters.put(FilterListAdapter.TitlesList.COLORS, LocalRes.getString("TXT_filter_all_colors"));
            highlightFilters.put(FilterListAdapter.TitlesList.APPEARANCE_ORDER, LocalRes.getString("TXT_filter_running_order"));
    }

    /*
   init the filters for bookmarks.
    */
    private static void initBookmarkFilters(){
        KsLog.d(TAG, "initBookmarkFilters");
        // Bookmarks have no colour section, only type, date and order.
        if(bookmarkFilters != null && bookmarkFilters.size() == 0) {
            bookmarkFilters.put(FilterListAdapter.TitlesList.BOOKMARK_TYPE, LocalRes.getString("TXT_filter_all_bookmarks"));
            bookmarkFilters.put(FilterListAdapter.TitlesList.ADD_DATE, LocalRes.getString("TXT_filter_all_the_time"));
            bookmarkFilters.put(FilterListAdapter.TitlesList.APPEARANCE_ORDER, LocalRes.getString("TXT_filter_running_order"));
        }
    }

    /**
     * Overwrites the three bookmark choices with their defaults; bookmarkFilters has to exist.
     */
    public static void resetBookmarkFilters( ){
        KsLog.d(TAG, "resetBookmarkFilters");
        bookmarkFilters.put(FilterListAdapter.TitlesList.BOOKMARK_TYPE, LocalRes.getString("TXT_filter_all_bookmarks"));
        bookmarkFilters.put(FilterListAdapter.TitlesList.ADD_DATE, LocalRes.getString("TXT_filter_all_the_time"));
        bookmarkFilters.put(FilterListAdapter.TitlesList.APPEARANCE_ORDER, LocalRes.getString("TXT_filter_running_order"));
    }

    /*
  init the filters for links.
   */
    private static void initLinksFilters(){
        KsLog.d(TAG, "initLinksFilters");
        // Links get creator, date and order defaults, without colours.
        if(linksFilters != null && linksFilters.size() == 0) {
            linksFilters.put(FilterListAdapter.TitlesList.LINK_CREATOR, LocalRes.getString("TXT_filter_all_links"));
            linksFilters.put(FilterListAdapter.TitlesList.ADD_DATE, LocalRes.getString("TXT_filter_all_the_time"));
            linksFilters.put(FilterListAdapter.TitlesList.APPEARANCE_ORDER, LocalRes.getString("TXT_filter_running_order"));
        }
    }

    /**
     * Overwrites the three link choices with their defaults; linksFilters has to exist.
     */
    public static void resetLinksFilters( ){
        KsLog.d(TAG, "resetLinksFilters");
        linksFilters.put(FilterListAdapter.TitlesList.LINK_CREATOR, LocalRes.getString("TXT_filter_all_links"));
        linksFilters.put(FilterListAdapter.TitlesList.ADD_DATE, LocalRes.getString("TXT_filter_all_the_time"));
        linksFilters.put(FilterListAdapter.TitlesList.APPEARANCE_ORDER, LocalRes.getString("TXT_filter_running_order"));
    }

    /**
     * Puts the filters of one list back to their defaults, for the filter screens' Clear.
     * @param listType 4 notes, 3 highlights, 2 bookmarks, 1 links; any other type resets nothing.
     */
    public static void resetFilters(int listType){
        switch (listType) {

            case 1:
                resetLinksFilters();
                break;
            case 2:
                resetBookmarkFilters();
                break;
            case 3:
                resetMarkFilters();
                break;
            case 4:
                resetNoteFilters();
                break;

        }
    }

    /**
     * Rebuilds the note list only after some note filter has changed: it copies the snapshot,
     * applies the creator, date and colour removals, then the date order. It returns null while
     * isNoteNeedToUpdate is false. mNoteOriginalList and noteFilters both have to be set, since
     * addAll and the map reads are not guarded.
     */
    public static ArrayList<BookTitleItem> updateNoteListAfterFilter(Context context) {
        KsLog.d(TAG, "updateNoteList");
        if(isNoteNeedToUpdate) {
            ArrayList<BookTitleItem> returnList = new ArrayList<>();
            returnList.addAll(mNoteOriginalList);
            // Each filter removes items by object, so the order of these three removal steps does
            // not change the result; only the ordering step has to come last, because it rewrites
            // the positions of whatever survived.
            setNoteCreator(noteFilters.get(FilterListAdapter.TitlesList.NOTE_CREATOR), returnList);
            setAddingDate(noteFilters.get(FilterListAdapter.TitlesList.ADD_DATE), returnList, mNoteOriginalList);
            setColors(context, noteFilters.get(FilterListAdapter.TitlesList.COLORS), returnList, mNoteOriginalList);
            setAppearences(noteFilters.get(FilterListAdapter.TitlesList.APPEARANCE_ORDER), returnList);
            return returnList;
        }
        return null;
    }

    /**
     * Returns a new list of the items in list, or in the note snapshot when list is null, whose
     * TOC title or note text contains noteSearchString. Items with both fields null never match.
     * Matching is case-sensitive, and the input list is not changed.
     */
    public static ArrayList<BookTitleItem> getNoteListAfterSearch(ArrayList<BookTitleItem> list){
        ArrayList<BookTitleItem> myList = new ArrayList<>();
        ArrayList<BookTitleItem> searchedList = list == null? mNoteOriginalList : list;
            for(BookTitleItem item : searchedList) {
            if((item.tocItem != null && item.tocItem.title != null
                    && item.tocItem.title.contains(noteSearchString))
            || (item.noteText != null && item.noteText.contains(noteSearchString)))
                myList.add(item);
        }
        return myList;
    }

    /**
     * Stores the search text; it takes effect on the next getNoteListAfterSearch call.
     */
    public static void setNoteSearchString(String noteSearchString) {
        FiltersManager.noteSearchString = noteSearchString;
    }

    /**
     * Same rebuild as for notes, with the highlight creator rules; returns null until a highlight
     * filter has changed.
     */
    public static ArrayList<BookTitleItem> updateHighlightList(Context context) {
        KsLog.d(TAG, "updateHighlightList");
        if(FiltersManager.isHighlightNeedToUpdate) {
            ArrayList<BookTitleItem> returnList = new ArrayList<>();
            returnList.addAll(mHighlightOriginalList);
            setHighlightCreator(highlightFilters.get(FilterListAdapter.TitlesList.HIGHLIGHT_CREATOR), returnList);
            setAddingDate(highlightFilters.get(FilterListAdapter.TitlesList.ADD_DATE), returnList, mHighlightOriginalList);
            setColors(context, highlightFilters.get(FilterListAdapter.TitlesList.COLORS), returnList, mHighlightOriginalList);
            setAppearences(highlightFilters.get(FilterListAdapter.TitlesList.APPEARANCE_ORDER), returnList);
            return returnList;
        }
        return null;
    }

    /**
     * Highlights are matched on the TOC title and item.text instead of noteText.
     */
    public static ArrayList<BookTitleItem> getHighlightListAfterSearch(ArrayList<BookTitleItem> list){
        ArrayList<BookTitleItem> myList = new ArrayList<>();
        ArrayList<BookTitleItem> searchedList = list == null? mHighlightOriginalList : list;
        for(BookTitleItem item : searchedList) {
            if((item.tocItem != null && item.tocItem.title != null
                    && item.tocItem.title.contains(highlightSearchString))
                    || (item.text != null && item.text.contains(highlightSearchString)))
                myList.add(item);
        }
        return myList;
    }

    /**
     * Stores the search text used by getHighlightListAfterSearch.
     */
    public static void setHighlightSearchString(String highlightSearchString) {
        FiltersManager.highlightSearchString = highlightSearchString;
    }

    /**
     * Bookmarks go through type, date and then order, with no colour step; the result is null
     * until a bookmark filter has changed.
     */
    public static ArrayList<BookTitleItem> updateBookmarkList() {
        KsLog.d(TAG, "updateBookmarkList");
        if(FiltersManager.isBookmarkNeedToUpdate) {
            ArrayList<BookTitleItem> returnList = new ArrayList<>();
            returnList.addAll(mBookmarkOriginalList);
            setBookmarkType(bookmarkFilters.get(FilterListAdapter.TitlesList.BOOKMARK_TYPE), returnList);
            setAddingDate(bookmarkFilters.get(FilterListAdapter.TitlesList.ADD_DATE), returnList, mBookmarkOriginalList);
            setAppearences(bookmarkFilters.get(FilterListAdapter.TitlesList.APPEARANCE_ORDER), returnList);
            return returnList;
        }
        return null;
    }

    /**
     * Bookmarks are searched on the TOC title and item.text; bookmarkName is not searched.
     */
    public static ArrayList<BookTitleItem> getBookmarkListAfterSearch(ArrayList<BookTitleItem> list){
        ArrayList<BookTitleItem> myList = new ArrayList<>();
        ArrayList<BookTitleItem> searchedList = list == null? mBookmarkOriginalList : list;
        for(BookTitleItem item : searchedList) {
            if((item.tocItem != null && item.tocItem.title != null
                    && item.tocItem.title.contains(bookmarkSearchString))
                    || (item.text != null && item.text.contains(bookmarkSearchString)))
                myList.add(item);
        }
        return myList;
    }

    /**
     * Stores the search text used by getBookmarkListAfterSearch.
     */
    public static void setBookmarkSearchString(String bookmarkSearchString) {
        FiltersManager.bookmarkSearchString = bookmarkSearchString;
    }

    /**
     * Links go through creator, date and then order. The result is null until a links filter has
     * changed, and mLinksOriginalList has to be set.
     */
    public static ArrayList<UserDefinedLink> updateLinksList() {
        KsLog.d(TAG, "updateLinksList");
        if(isLinksNeedToUpdate) {
            ArrayList<UserDefinedLink> returnList = new ArrayList<>();
            returnList.addAll(mLinksOriginalList);
            setLinkCreator(linksFilters.get(FilterListAdapter.TitlesList.LINK_CREATOR), returnList);
            setAddingDateForLinks(linksFilters.get(FilterListAdapter.TitlesList.ADD_DATE), returnList, mLinksOriginalList);
            setAppearencesForLinks(linksFilters.get(FilterListAdapter.TitlesList.APPEARANCE_ORDER), returnList);
            return returnList;
        }
        return null;
    }

    /**
     * A link matches when its supplement, title or domain contains linksSearchString; null fields
     * are skipped.
     */
    public static ArrayList<UserDefinedLink> getLinksListAfterSearch(ArrayList<UserDefinedLink> list){
        ArrayList<UserDefinedLink> myList = new ArrayList<>();
        ArrayList<UserDefinedLink> searchedList = list == null? mLinksOriginalList : list;
        for(UserDefinedLink item : searchedList) {
            if((item.getSupplement() != null && item.getSupplement().contains(linksSearchString))
                    || (item.getTitle() != null && item.getTitle().contains(linksSearchString))
                    || (item.getDomain() != null && item.getDomain().contains(linksSearchString)))
                myList.add(item);
        }
        return myList;
    }

    /**
     * Stores the search text used by getLinksListAfterSearch.
     */
    public static void setLinksSearchString(String linksSearchString) {
        FiltersManager.linksSearchString = linksSearchString;
    }

    /**
     * Clears the snapshots, maps, flags and search strings so the next book starts fresh; the
     * layer enums are left for onBookOpen to reset. Until onBookOpen runs again, the reset methods
     * and the highlight and link counters find null maps.
     */
    public static void onBookClosed(){
        mNoteOriginalList = null;
        mHighlightOriginalList = null;
        mBookmarkOriginalList = null;
        mLinksOriginalList = null;
        noteFilters = null;
        highlightFilters = null;
        bookmarkFilters = null;
        linksFilters = null;
        isNoteNeedToUpdate = false;
        isHighlightNeedToUpdate = false;
        isBookmarkNeedToUpdate = false;
        isLinksNeedToUpdate = false;
        noteSearchString = "";
        highlightSearchString = "";
        bookmarkSearchString = "";
        linksSearchString = "";
        globalHighlightSearchString = "";
    }

    /*
    return the number of filters that a note list contains -
    1 select from note creator.
    1 select from add date.
    * select from colors.
    1 select from appearance order.
     */
    public static int getNumberOfNoteFilters(){
        // Counts non-default choices. Example: the owner creator, this week and colours A and B
        // give 1 + 1 + 2 = 4. A@B@ splits on the separator into two parts, because split drops
        // trailing empty strings. An empty colour choice splits into one empty part and counts as
        // 1. The result is 0 when noteFilters is null or empty.
        int numberOfNoteFilters = 0;
        if(noteFilters != null && noteFilters.size()>0) {
            if (!noteFilters.get(FilterListAdapter.TitlesList.NOTE_CREATOR).equals(LocalRes.getString("TXT_filter_all_notes")))
                numberOfNoteFilters++;
            if (!noteFilters.get(FilterListAdapter.TitlesList.ADD_DATE).equals(LocalRes.getString("TXT_filter_all_the_time")))
                numberOfNoteFilters++;
            String selectedColors = noteFilters.get(FilterListAdapter.TitlesList.COLORS);
            if (!selectedColors.equals(LocalRes.getString("TXT_filter_all_colors"))){
                // find the number of colors
                String[] numberOfColors = selectedColors.split(COLOR_SEPERATOR);
                numberOfNoteFilters+= numberOfColors.length;
            }
            if (!noteFilters.get(FilterListAdapter.TitlesList.APPEARANCE_ORDER).equals(LocalRes.getString("TXT_filter_running_order")))
                numberOfNoteFilters++;
        }
        return numberOfNoteFilters;
    }

    /**
     * Same count for highlights. It reads highlightFilters without a null check, so it expects a
     * map created by onBookOpen.
     */
    public static int getNumberOfHighlightFilters(){
        int numberOfNoteFilters = 0;
        if(highlightFilters.size()>0) {
            if (!highlightFilters.get(FilterListAdapter.TitlesList.HIGHLIGHT_CREATOR).equals(LocalRes.getString("TXT_filter_all_highlights")))
                numberOfNoteFilters++;
            if (!highlightFilters.get(FilterListAdapter.TitlesList.ADD_DATE).equals(LocalRes.getString("TXT_filter_all_the_time")))
                numberOfNoteFilters++;
            String selectedColors = highlightFilters.get(FilterListAdapter.TitlesList.COLORS);
            if (!selectedColors.equals(LocalRes.getString("TXT_filter_all_colors"))){
                // find the number of colors
                String[] numberOfColors = selectedColors.split(COLOR_SEPERATOR);
                numberOfNoteFilters+= numberOfColors.length;
            }
            if (!highlightFilters.get(FilterListAdapter.TitlesList.APPEARANCE_ORDER).equals(LocalRes.getString("TXT_filter_running_order")))
                numberOfNoteFilters++;
        }
        return numberOfNoteFilters;
    }

    /**
     * Bookmarks count at most 3: type, date and order, one each when not at the default.
     */
    public static int getNumberOfBookmarkFilters(){
        int numberOfNoteFilters = 0;
        if(bookmarkFilters != null &&bookmarkFilters.size()>0) {
            if (!bookmarkFilters.get(FilterListAdapter.TitlesList.BOOKMARK_TYPE).equals(LocalRes.getString("TXT_filter_all_bookmarks")))
                numberOfNoteFilters++;
            if (!bookmarkFilters.get(FilterListAdapter.TitlesList.ADD_DATE).equals(LocalRes.getString("TXT_filter_all_the_time")))
                numberOfNoteFilters++;
            if (!bookmarkFilters.get(FilterListAdapter.TitlesList.APPEARANCE_ORDER).equals(LocalRes.getString("TXT_filter_running_order")))
                numberOfNoteFilters++;
        }
        return numberOfNoteFilters;
    }

    /**
     * Links count at most 3. Like the highlight counter, it reads linksFilters without a null
     * check.
     */
    public static int getNumberOfLinksFilters(){
        int numberOfNoteFilters = 0;
        if(linksFilters.size()>0) {
            if (!linksFilters.get(FilterListAdapter.TitlesList.LINK_CREATOR).equals(LocalRes.getString("TXT_filter_all_links")))
                numberOfNoteFilters++;
            if (!linksFilters.get(FilterListAdapter.TitlesList.ADD_DATE).equals(LocalRes.getString("TXT_filter_all_the_time")))
                numberOfNoteFilters++;
            if (!linksFilters.get(FilterListAdapter.TitlesList.APPEARANCE_ORDER).equals(LocalRes.getString("TXT_filter_running_order")))
                numberOfNoteFilters++;
        }
        return numberOfNoteFilters;
    }

    /**
     * prepare the list items and return the constructed list for all filters
     * @param titleType 4 notes, 3 highlights, 2 bookmarks, 1 links
     * @return the filter items to show
     */
    public static ArrayList<FilterListAdapter.FilterItem> buildFilterList(int titleType){
        // Builds the rows of one filter screen in display order: each section has a header row
        // followed by its option rows, and each option is marked selected by comparing it with the
        // stored choice. Creator and date sections come from the switch, the colour section is
        // added for every type except 1 and 2, and the order section for all types. An unknown
        // type gets only the colour and order sections, with nothing selected.
        ArrayList<FilterListAdapter.FilterItem> listOfItems = new ArrayList<>();
        boolean isSelected;
        switch(titleType){
            case 4:
                // Header rows pass true as the second argument and no selection or colour;
                // selectAndDeselectListItem never selects them.
                listOfItems.add(new FilterListAdapter.FilterItem(LocalRes.getString("TXT_filter_creates_note"),true, false, false, null, FilterListAdapter.TitlesList.NOTE_CREATOR));
                isSelected =  isFilterSelected(titleType, LocalRes.getString("TXT_filter_all_notes"), FilterListAdapter.TitlesList.NOTE_CREATOR);
                listOfItems.add(new FilterListAdapter.FilterItem(LocalRes.getString("TXT_filter_all_notes"),false, isSelected, false, null, FilterListAdapter.TitlesList.NOTE_CREATOR));
                isSelected =  isFilterSelected(titleType, LocalRes.getString("TXT_filter_owner"), FilterListAdapter.TitlesList.NOTE_CREATOR);
                listOfItems.add(new FilterListAdapter.FilterItem(LocalRes.getString("TXT_filter_owner"), false, isSelected, false, null, FilterListAdapter.TitlesList.NOTE_CREATOR));
                isSelected =  isFilterSelected(titleType, LocalRes.getString("TXT_school"), FilterListAdapter.TitlesList.NOTE_CREATOR);
                listOfItems.add(new FilterListAdapter.FilterItem(LocalRes.getString("TXT_school"), false, isSelected, false, null, FilterListAdapter.TitlesList.NOTE_CREATOR));
                // The date section offers the same five periods for every list type, matching the
                // branches of setAddingDate.
                listOfItems.add(new FilterListAdapter.FilterItem(LocalRes.getString("TXT_filter_date_add"),true, false, false, null, FilterListAdapter.TitlesList.ADD_DATE));
                isSelected =  isFilterSelected(titleType, LocalRes.getString("TXT_filter_all_the_time"), FilterListAdapter.TitlesList.ADD_DATE);
                listOfItems.add(new FilterListAdapter.FilterItem(LocalRes.getString("TXT_filter_all_the_time"),false, isSelected, false, null, FilterListAdapter.TitlesList.ADD_DATE));
                isSelected =  isFilterSelected(titleType, LocalRes.getString("TXT_filter_today"), FilterListAdapter.TitlesList.ADD_DATE);
                listOfItems.add(new FilterListAdapter.FilterItem(LocalRes.getString("TXT_filter_today"),false, isSelected, false, null, FilterListAdapter.TitlesList.ADD_DATE));
                isSelected =  isFilterSelected(titleType, LocalRes.getString("TXT_filter_this_week"), FilterListAdapter.TitlesList.ADD_DATE);
                listOfItems.add(new FilterListAdapter.FilterItem(LocalRes.getString("TXT_filter_this_week"),false, isSelected, false, null, FilterListAdapter.TitlesList.ADD_DATE));
                isSelected =  isFilterSelected(titleType, LocalRes.getString("TXT_filter_this_month"), FilterListAdapter.TitlesList.ADD_DATE);
                listOfItems.add(new FilterListAdapter.FilterItem(LocalRes.getString("TXT_filter_this_month"),false, isSelected, false, null, FilterListAdapter.TitlesList.ADD_DATE));
                isSelected =  isFilterSelected(titleType, LocalRes.getString("TXT_filter_this_year"), FilterListAdapter.TitlesList.ADD_DATE);
                listOfItems.add(new FilterListAdapter.FilterItem(LocalRes.getString("TXT_filter_this_year"),false, isSelected, false, null, FilterListAdapter.TitlesList.ADD_DATE));
                break;
            case 3:
                listOfItems.add(new FilterListAdapter.FilterItem(LocalRes.getString("TXT_filter_creates_highlight"),true, false, false, null, FilterListAdapter.TitlesList.HIGHLIGHT_CREATOR));
                isSelected =  isFilterSelected(titleType, LocalRes.getString("TXT_filter_all_highlights"), FilterListAdapter.TitlesList.HIGHLIGHT_CREATOR);
                listOfItems.add(new FilterListAdapter.FilterItem(LocalRes.getString("TXT_filter_all_highlights"), false, isSelected, false, null, FilterListAdapter.TitlesList.HIGHLIGHT_CREATOR));
                isSelected =  isFilterSelected(titleType, LocalRes.getString("TXT_filter_owner"), FilterListAdapter.TitlesList.HIGHLIGHT_CREATOR);
                listOfItems.add(new FilterListAdapter.FilterItem(LocalRes.getString("TXT_filter_owner"), false, isSelected, false, null, FilterListAdapter.TitlesList.HIGHLIGHT_CREATOR));
                isSelected =  isFilterSelected(titleType, LocalRes.getString("TXT_school"), FilterListAdapter.TitlesList.HIGHLIGHT_CREATOR);
                listOfItems.add(new FilterListAdapter.FilterItem(LocalRes.getString("TXT_school"), false, isSelected, false, null, FilterListAdapter.TitlesList.HIGHLIGHT_CREATOR));
                listOfItems.add(new FilterListAdapter.FilterItem(LocalRes.getString("TXT_filter_date_add"),true, false, false, null, FilterListAdapter.TitlesList.ADD_DATE));
                isSelected =  isFilterSelected(titleType, LocalRes.getString("TXT_filter_all_the_time"), FilterListAdapter.TitlesList.ADD_DATE);
                listOfItems.add(new FilterListAdapter.FilterItem(LocalRes.getString("TXT_filter_all_the_time"),false, isSelected, false, null, FilterListAdapter.TitlesList.ADD_DATE));
                isSelected =  isFilterSelected(titleType, LocalRes.getString("TXT_filter_today"), FilterListAdapter.TitlesList.ADD_DATE);
                listOfItems.add(new FilterListAdapter.FilterItem(LocalRes.getString("TXT_filter_today"),false, isSelected, false, null, FilterListAdapter.TitlesList.ADD_DATE));
                isSelected =  isFilterSelected(titleType, LocalRes.getString("TXT_filter_this_week"), FilterListAdapter.TitlesList.ADD_DATE);
                listOfItems.add(new FilterListAdapter.FilterItem(LocalRes.getString("TXT_filter_this_week"),false, isSelected, false, null, FilterListAdapter.TitlesList.ADD_DATE));
                isSelected =  isFilterSelected(titleType, LocalRes.getString("TXT_filter_this_month"), FilterListAdapter.TitlesList.ADD_DATE);
                listOfItems.add(new FilterListAdapter.FilterItem(LocalRes.getString("TXT_filter_this_month"),false, isSelected, false, null, FilterListAdapter.TitlesList.ADD_DATE));
                isSelected =  isFilterSelected(titleType, LocalRes.getString("TXT_filter_this_year"), FilterListAdapter.TitlesList.ADD_DATE);
                listOfItems.add(new FilterListAdapter.FilterItem(LocalRes.getString("TXT_filter_this_year"),false, isSelected, false, null, FilterListAdapter.TitlesList.ADD_DATE));
                break;
            case 2:
                listOfItems.add(new FilterListAdapter.FilterItem(LocalRes.getString("TXT_filter_bookmark_type"),true, false, false, null, FilterListAdapter.TitlesList.BOOKMARK_TYPE));
                isSelected =  isFilterSelected(titleType, LocalRes.getString("TXT_filter_all_bookmarks"), FilterListAdapter.TitlesList.BOOKMARK_TYPE);
                listOfItems.add(new FilterListAdapter.FilterItem(LocalRes.getString("TXT_filter_all_bookmarks"),false, isSelected, false, null, FilterListAdapter.TitlesList.BOOKMARK_TYPE));
                isSelected =  isFilterSelected(titleType, LocalRes.getString("TXT_filter_bookmarks_with_comment"), FilterListAdapter.TitlesList.BOOKMARK_TYPE);
                listOfItems.add(new FilterListAdapter.FilterItem(LocalRes.getString("TXT_filter_bookmarks_with_comment"),false, isSelected, false, null, FilterListAdapter.TitlesList.BOOKMARK_TYPE));
                isSelected =  isFilterSelected(titleType, LocalRes.getString("TXT_filter_bookmarks_without_comment"), FilterListAdapter.TitlesList.BOOKMARK_TYPE);
                listOfItems.add(new FilterListAdapter.FilterItem(LocalRes.getString("TXT_filter_bookmarks_without_comment"),false, isSelected, false, null, FilterListAdapter.TitlesList.BOOKMARK_TYPE));
                listOfItems.add(new FilterListAdapter.FilterItem(LocalRes.getString("TXT_filter_date_add"),true, false, false, null, FilterListAdapter.TitlesList.ADD_DATE));
                isSelected =  isFilterSelected(titleType, LocalRes.getString("TXT_filter_all_the_time"), FilterListAdapter.TitlesList.ADD_DATE);
                listOfItems.add(new FilterListAdapter.FilterItem(LocalRes.getString("TXT_filter_all_the_time"),false, isSelected, false, null, FilterListAdapter.TitlesList.ADD_DATE));
                isSelected =  isFilterSelected(titleType, LocalRes.getString("TXT_filter_today"), FilterListAdapter.TitlesList.ADD_DATE);
                listOfItems.add(new FilterListAdapter.FilterItem(LocalRes.getString("TXT_filter_today"),false, isSelected, false, null, FilterListAdapter.TitlesList.ADD_DATE));
                isSelected =  isFilterSelected(titleType, LocalRes.getString("TXT_filter_this_week"), FilterListAdapter.TitlesList.ADD_DATE);
                listOfItems.add(new FilterListAdapter.FilterItem(LocalRes.getString("TXT_filter_this_week"),false, isSelected, false, null, FilterListAdapter.TitlesList.ADD_DATE));
                isSelected =  isFilterSelected(titleType, LocalRes.getString("TXT_filter_this_month"), FilterListAdapter.TitlesList.ADD_DATE);
                listOfItems.add(new FilterListAdapter.FilterItem(LocalRes.getString("TXT_filter_this_month"),false, isSelected, false, null, FilterListAdapter.TitlesList.ADD_DATE));
                isSelected =  isFilterSelected(titleType, LocalRes.getString("TXT_filter_this_year"), FilterListAdapter.TitlesList.ADD_DATE);
                listOfItems.add(new FilterListAdapter.FilterItem(LocalRes.getString("TXT_filter_this_year"),false, isSelected, false, null, FilterListAdapter.TitlesList.ADD_DATE));
                break;
            case 1:
                listOfItems.add(new FilterListAdapter.FilterItem(LocalRes.getString("TXT_filter_creates_link"),true, false, false, null, FilterListAdapter.TitlesList.LINK_CREATOR));
                isSelected =  isFilterSelected(titleType, LocalRes.getString("TXT_filter_all_links"), FilterListAdapter.TitlesList.LINK_CREATOR);
                listOfItems.add(new FilterListAdapter.FilterItem(LocalRes.getString("TXT_filter_all_links"),false, isSelected, false, null, FilterListAdapter.TitlesList.LINK_CREATOR));
                isSelected =  isFilterSelected(titleType, LocalRes.getString("TXT_filter_owner"), FilterListAdapter.TitlesList.LINK_CREATOR);
                listOfItems.add(new FilterListAdapter.FilterItem(LocalRes.getString("TXT_filter_owner"), false, isSelected, false, null, FilterListAdapter.TitlesList.LINK_CREATOR));
                isSelected =  isFilterSelected(titleType, LocalRes.getString("TXT_school"), FilterListAdapter.TitlesList.LINK_CREATOR);
                listOfItems.add(new FilterListAdapter.FilterItem(LocalRes.getString("TXT_school"), false, isSelected, false, null, FilterListAdapter.TitlesList.LINK_CREATOR));
                // Only links offer a publisher row, which setLinkCreator handles in its final
                // branch.
                isSelected =  isFilterSelected(titleType, LocalRes.getString("TXT_publisher"), FilterListAdapter.TitlesList.LINK_CREATOR);
                listOfItems.add(new FilterListAdapter.FilterItem(LocalRes.getString("TXT_publisher"), false, isSelected, false, null, FilterListAdapter.TitlesList.LINK_CREATOR));
                listOfItems.add(new FilterListAdapter.FilterItem(LocalRes.getString("TXT_filter_date_add"),true, false, false, null, FilterListAdapter.TitlesList.ADD_DATE));
                isSelected =  isFilterSelected(titleType, LocalRes.getString("TXT_filter_all_the_time"), FilterListAdapter.TitlesList.ADD_DATE);
                listOfItems.add(new FilterListAdapter.FilterItem(LocalRes.getString("TXT_filter_all_the_time"),false, isSelected, false, null, FilterListAdapter.TitlesList.ADD_DATE));
                isSelected =  isFilterSelected(titleType, LocalRes.getString("TXT_filter_today"), FilterListAdapter.TitlesList.ADD_DATE);
                listOfItems.add(new FilterListAdapter.FilterItem(LocalRes.getString("TXT_filter_today"),false, isSelected, false, null, FilterListAdapter.TitlesList.ADD_DATE));
                isSelected =  isFilterSelected(titleType, LocalRes.getString("TXT_filter_this_week"), FilterListAdapter.TitlesList.ADD_DATE);
                listOfItems.add(new FilterListAdapter.FilterItem(LocalRes.getString("TXT_filter_this_week"),false, isSelected, false, null, FilterListAdapter.TitlesList.ADD_DATE));
                isSelected =  isFilterSelected(titleType, LocalRes.getString("TXT_filter_this_month"), FilterListAdapter.TitlesList.ADD_DATE);
                listOfItems.add(new FilterListAdapter.FilterItem(LocalRes.getString("TXT_filter_this_month"),false, isSelected, false, null, FilterListAdapter.TitlesList.ADD_DATE));
                isSelected =  isFilterSelected(titleType, LocalRes.getString("TXT_filter_this_year"), FilterListAdapter.TitlesList.ADD_DATE);
                listOfItems.add(new FilterListAdapter.FilterItem(LocalRes.getString("TXT_filter_this_year"),false, isSelected, false, null, FilterListAdapter.TitlesList.ADD_DATE));
                break;
        }
        // Notes and highlights get colours; bookmarks (2) and links (1) do not.
        if(titleType != 1 && titleType != 2){
            listOfItems.add(new FilterListAdapter.FilterItem(LocalRes.getString("TXT_filter_color"), true, false, false, null, FilterListAdapter.TitlesList.COLORS));
            isSelected =  isFilterSelected(titleType, LocalRes.getString("TXT_filter_all_colors"), FilterListAdapter.TitlesList.COLORS);
            // The all-colours row carries ColorsType.All and its label; selectAndDeselectListItem
            // recognises it by the label.
            listOfItems.add(new FilterListAdapter.FilterItem(LocalRes.getString("TXT_filter_all_colors"), false, isSelected, true, FilterListAdapter.ColorsType.All, FilterListAdapter.TitlesList.COLORS));
            // Colour rows have an empty title and are identified by colorsType; each shows as
            // selected when the stored colour string contains the given colour name.
            isSelected =  isFilterSelected(titleType, "WHITE", FilterListAdapter.TitlesList.COLORS);
            listOfItems.add(new FilterListAdapter.FilterItem("", false, isSelected, true, FilterListAdapter.ColorsType.WHITE, FilterListAdapter.TitlesList.COLORS));
            isSelected =  isFilterSelected(titleType, "YELLOW", FilterListAdapter.TitlesList.COLORS);
            listOfItems.add(new FilterListAdapter.FilterItem("", false, isSelected, true, FilterListAdapter.ColorsType.YELLOW, FilterListAdapter.TitlesList.COLORS));
            isSelected =  isFilterSelected(titleType, "ORANGE", FilterListAdapter.TitlesList.COLORS);
            listOfItems.add(new FilterListAdapter.FilterItem("", false, isSelected, true, FilterListAdapter.ColorsType.ORANGE, FilterListAdapter.TitlesList.COLORS));
            isSelected =  isFilterSelected(titleType, "GREEN", FilterListAdapter.TitlesList.COLORS);
            listOfItems.add(new FilterListAdapter.FilterItem("", false, isSelected, true, FilterListAdapter.ColorsType.GREEN, FilterListAdapter.TitlesList.COLORS));
            isSelected =  isFilterSelected(titleType, "BLUE", FilterListAdapter.TitlesList.COLORS);
            listOfItems.add(new FilterListAdapter.FilterItem("", false, isSelected, true, FilterListAdapter.ColorsType.BLUE, FilterListAdapter.TitlesList.COLORS));
            isSelected =  isFilterSelected(titleType, "PURPLE", FilterListAdapter.TitlesList.COLORS);
            listOfItems.add(new FilterListAdapter.FilterItem("", false, isSelected, true, FilterListAdapter.ColorsType.PURPLE, FilterListAdapter.TitlesList.COLORS));
        }
        // Every list type ends with the order section, whose three choices match the branches of
        // setAppearences.
        listOfItems.add(new FilterListAdapter.FilterItem(LocalRes.getString("TXT_filter_order_of"),true, false, false, null, FilterListAdapter.TitlesList.APPEARANCE_ORDER));
        isSelected =  isFilterSelected(titleType, LocalRes.getString("TXT_filter_running_order"), FilterListAdapter.TitlesList.APPEARANCE_ORDER);
        listOfItems.add(new FilterListAdapter.FilterItem(LocalRes.getString("TXT_filter_running_order"),false, isSelected, false, null, FilterListAdapter.TitlesList.APPEARANCE_ORDER));
        isSelected =  isFilterSelected(titleType, LocalRes.getString("TXT_filter_newest_to_oldest"), FilterListAdapter.TitlesList.APPEARANCE_ORDER);
        listOfItems.add(new FilterListAdapter.FilterItem(LocalRes.getString("TXT_filter_newest_to_oldest"),false, isSelected, false, null, FilterListAdapter.TitlesList.APPEARANCE_ORDER));
        isSelected =  isFilterSelected(titleType, LocalRes.getString("TXT_filter_oldest_to_newst"), FilterListAdapter.TitlesList.APPEARANCE_ORDER);
        listOfItems.add(new FilterListAdapter.FilterItem(LocalRes.getString("TXT_filter_oldest_to_newst"),false, isSelected, false, null, FilterListAdapter.TitlesList.APPEARANCE_ORDER));
        return listOfItems;
    }


    /**
     * Tells whether chosenItem is the current choice in one section of one list. For COLORS it is
     * a substring test, so several colour rows can be selected at once; other sections use exact
     * equality. An unknown titleType leaves the string empty, so nothing is reported as selected.
     */
    private static boolean isFilterSelected(int titleType, String chosenItem, FilterListAdapter.TitlesList titlesList){
        String listToContint = "";
        switch(titleType){
            case 4:
                listToContint = noteFilters.get(titlesList);
                break;
            case 3:
                listToContint = highlightFilters.get(titlesList);
                break;
            case 2:
                listToContint = bookmarkFilters.get(titlesList);
                break;
            case 1:
                listToContint = linksFilters.get(titlesList);
                break;
        }
        // The colour branch assumes a non-null stored value, which the init and reset methods
        // always supply for notes and highlights.
        switch(titlesList){
            case COLORS:
                if(listToContint.contains(chosenItem))
                    return true;
                else return false;
            default:
                if(chosenItem != null && chosenItem.equals(listToContint))
                    return true;
                else return false;
        }
    }

    /**
     * get the selected item and deseleect other item in same list except for colors that might be several
     * @param selectedItem the item the user picked
     * @param filtersList all filter items
     */
    public static void selectAndDeselectListItem(FilterListAdapter.FilterItem selectedItem, ArrayList<FilterListAdapter.FilterItem> filtersList){
        // Updates row selection in place after a tap. Colour rows toggle: picking all colours
        // clears the single colours, picking a colour clears the all-colours row, and tapping a
        // selected colour turns it off only while more than one colour row is on. Other sections
        // are single choice: the section's selected rows are cleared, then the tapped row is
        // selected. Example: with WHITE and YELLOW on, tapping YELLOW turns it off; with only
        // YELLOW on, it stays on.
        int numberOfSelectedColors = 0;
        for(FilterListAdapter.FilterItem item : filtersList) {
            // Counts the state before this tap, because each row is counted before its own flag
            // can change in this pass.
            if (item.isColor && item.isSelected) {
                numberOfSelectedColors++;
            }
            // Header rows, and every row when a colour was tapped, skip the single-choice
            // clearing; in the colour case only the colour rows are adjusted against the
            // all-colours row.
            if(item.isTitle || selectedItem.isColor) {
                if (selectedItem.isColor && item.isColor) {
                    if (selectedItem.title.equals(LocalRes.getString("TXT_filter_all_colors")) && !item.title.equals(LocalRes.getString("TXT_filter_all_colors")))
                        item.isSelected = false;
                    else if (!selectedItem.title.equals(LocalRes.getString("TXT_filter_all_colors")) && item.title.equals(LocalRes.getString("TXT_filter_all_colors")))
                        item.isSelected = false;
                }
            }else if(selectedItem.titleType == item.titleType && item.isSelected)
                item.isSelected = false;
        }
        // A tap on a header leaves the selection of the rows unchanged apart from what the loop
        // did.
        if(!selectedItem.isTitle) {
            // select only for item in the list and not title
            if (!selectedItem.isColor)
                selectedItem.isSelected = true;
            else if (selectedItem.isSelected) {
                // Keeps at least one colour row selected, with the all-colours row counting as
                // one, so the colour section never shows nothing chosen.
                if (numberOfSelectedColors > 1)
                    selectedItem.isSelected = false;
            } else selectedItem.isSelected = true;
        }
    }

    /**
     * get all items that are not in the current chapter
     * @param searchList list
     * @return list with all items not from the current chapter.
     */
    public static ArrayList<GlobalListviewItem> getListThatIsNotInTheChapterForAllLayers(ArrayList<GlobalListviewItem> searchList){
        // Finds the chapter around the current page from TOCManager.tocList, which the loop treats
        // as sorted by ascending page. The first entry beyond the current page starts the next
        // chapter, and the last entry before it starts the current one. Example: entries at pages
        // 1, 10 and 25 with current page 12 give bounds 10 and 25, so items on pages below 10 or
        // from 25 on are returned.
        int currentPage = ReaderManager.getInstance().getCurrentPage();
        TocItem currentChapterBegin = null;
        TocItem nextChapterBegin = null;

        for (TocItem seek : TOCManager.tocList) {
            // An entry exactly at the current page is not beyond it, so it becomes the start of
            // the current chapter.
            if(currentPage < seek.page){
                nextChapterBegin = seek;
                break;
            }
            else  currentChapterBegin = seek;
        }

        ArrayList<GlobalListviewItem> listThatIsNotInTheChapter = new ArrayList<>();
        for (GlobalListviewItem item : searchList) {
            // Three cases. Inside a chapter, items before its start or from the next chapter on
            // are returned. Before the first entry, only items with a page at or after that
            // entry's page are returned. In the last chapter, only items before its start are
            // returned. With an empty tocList both bounds stay null and the result is empty.
            if (currentChapterBegin != null && nextChapterBegin != null) {
                // The start page is inside the chapter and the next chapter's start page is
                // outside it, so the range is half-open.
                if (item.pageNum < currentChapterBegin.page || item.pageNum >= nextChapterBegin.page)
                    listThatIsNotInTheChapter.add(item);
            } else if (nextChapterBegin != null) {
                if (item.pageNum >= nextChapterBegin.page)
                    listThatIsNotInTheChapter.add(item);
            } else if (currentChapterBegin != null && item.pageNum < currentChapterBegin.page)
                listThatIsNotInTheChapter.add(item);
        }
        return listThatIsNotInTheChapter;
    }

    /**
     * get all items that are not in the current page
     * @param searchList list
     * @return list with all items not from the current page.
     */
    public static ArrayList<GlobalListviewItem> getListThatIsNotInThePage(ArrayList<GlobalListviewItem> searchList){
        // Keeps every item whose pageNum differs from the reader's current page, in input order;
        // an empty input gives an empty list.
        int currentPage = ReaderManager.getInstance().getCurrentPage();
        ArrayList<GlobalListviewItem> listThatIsNotInTheChapter = new ArrayList<>();
        for (GlobalListviewItem item : searchList)
            if( item.pageNum != currentPage)
                listThatIsNotInTheChapter.add(item);
        return listThatIsNotInTheChapter;
    }
}
