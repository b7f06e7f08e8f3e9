/*
 * Exercises FiltersManager's shared filter state the way the reader's lists use it: a record list
 * is handed in, a filter row is chosen, and the filtered list is read back. openBook gives the
 * localisation store identity strings so that row titles equal their keys, stores user id 77 and
 * resets the filters by closing, then opening the book. choose rebuilds the rows for a list type
 * and finds a non-title row by its title or colour. It then selects that row among the rows and
 * updates the records, in that order.
 */
package com.norterex.app.manager;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;

import com.google.gson.Gson;
import com.norterex.android.app.R;
import com.norterex.app.common.KsSharedPrefs;
import com.norterex.app.js.params.UdlItem;
import com.norterex.app.localization.LocalRes;
import com.norterex.app.model.TocItem;
import com.norterex.app.reader.BookTitleItem;
import com.norterex.app.reader.ReaderTestBase;
import com.norterex.app.reader.data.UserDefinedLink;
import com.norterex.app.ui.adapters.FilterListAdapter;
import com.norterex.app.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The filter rules of the reader's lists (creator, date, colours, order, bookmark type, search), used
 * as the lists and FiltersActivity use FiltersManager: a snapshot of the list, a tapped filter row,
 * then the filtered list.
 */
@RunWith(RobolectricTestRunner.class)
public class FiltersManagerTest {

    /**
     * List types passed to buildFilterList and updateRecordList.
     */
    private static final int LINKS = 1, BOOKMARKS = 2, NOTES = 4;

    @Before
    public void openBook() {
        Map<String, String> dictionary = new HashMap<>();
        for (String key : Arrays.asList("TXT_filter_all_notes", "TXT_filter_owner", "TXT_school", "TXT_publisher",
                "TXT_filter_all_links", "TXT_filter_all_bookmarks", "TXT_filter_bookmarks_with_comment",
                "TXT_filter_bookmarks_without_comment", "TXT_filter_all_the_time", "TXT_filter_today", "TXT_filter_this_week",
                "TXT_filter_this_month", "TXT_filter_this_year", "TXT_filter_all_colors", "TXT_filter_running_order",
                "TXT_filter_newest_to_oldest", "TXT_filter_oldest_to_newst")) {
            // Each key maps to itself, so the rows' titles are the keys that choose looks for.
            dictionary.put(key, key);
        }
        LocalRes.initStringStore(dictionary);
        KsSharedPrefs.INSTANCE.putString("my_id", "77", true);
        // Closing before opening clears filters left in the shared state, both at each test's
        // start and when a test calls openBook again midway.
        FiltersManager.onBookClosed();
        FiltersManager.onBookOpen();
    }

    private static BookTitleItem item(int page, String user, Date date, int color, String text) {
        BookTitleItem item = new BookTitleItem();
        item.page = page;
        item.userID = user;
        item.date = date;
        item.highlightColor = color;
        item.noteText = text;
        // The text fills both the note and the bookmark name, so one helper serves notes and
        // bookmarks.
        item.bookmarkName = text;
        return item;
    }

    private static Date date(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // The month is zero-based as in Calendar, so date(2024, 5, 1) is 1 June 2024 at noon.
        // Milliseconds are kept from getInstance.
        calendar.set(year, month, day, 12, 0, 0);
        return calendar.getTime();
    }

    private static int color(int colorId) {
        // Resolves the colour as the app does, so an item's colour matches a colour row.
        return Utils.getColorAsInt(RuntimeEnvironment.getApplication(), colorId);
    }

    /** Taps the filter row with that title (or colour), as FiltersActivity does. */
    private static void choose(int listType, Object titleOrColour) {
        ArrayList<FilterListAdapter.FilterItem> rows = FiltersManager.buildFilterList(listType);
        for (FilterListAdapter.FilterItem row : rows) {
            // Colour rows match by identity of the ColorsType constant, and a title string never
            // equals an enum constant, so one argument serves both kinds.
            if (!row.isTitle && (titleOrColour.equals(row.title) || titleOrColour == row.colorsType)) {
                FiltersManager.selectAndDeselectListItem(row, rows);
                FiltersManager.updateRecordList(row, listType);
                return;
            }
        }
        throw new AssertionError("no filter row " + titleOrColour);
    }

    private static List<Integer> notePages() {
        List<Integer> pages = new ArrayList<>();
        // Pages of the filtered notes, in the order FiltersManager returns them.
        for (BookTitleItem item : FiltersManager.updateNoteListAfterFilter(RuntimeEnvironment.getApplication())) {
            pages.add(item.page);
        }
        return pages;
    }

    @Test
    public void creatorKeepsOwnItemsOrOthersItemsForTeachersOnly() {
        Date now = new Date();
        FiltersManager.setRecordListNote(new ArrayList<>(Arrays.asList(item(1, "77", now, 0, "a"), item(2, "88", now, 0, "b"))));
        choose(NOTES, "TXT_filter_owner");
        // TXT_filter_owner keeps only the items of user 77, the stored my_id.
        assertEquals(Arrays.asList(1), notePages());
        KsSharedPrefs.INSTANCE.putString("my_type_id", "1", true);
        choose(NOTES, "TXT_school");
        // With user type id 1, TXT_school shows no other user's items.
        assertEquals(Arrays.asList(), notePages());
        KsSharedPrefs.INSTANCE.putString("my_type_id", "2", true);
        // Only the stored type changes, without choosing again, and item 2 of user 88 now shows,
        // so the type is read when the list is filtered.
        assertEquals(Arrays.asList(2), notePages());

        Gson gson = new Gson();
        ArrayList<UserDefinedLink> links = new ArrayList<>();
        for (String json : new String[]{ReaderTestBase.link(21, 2, "77", 5), ReaderTestBase.link(22, 3, "88", 5),
                ReaderTestBase.link(23, 4, "88", 5).replace("\"sharing\":1", "\"sharing\":3")}) {
            links.add(gson.fromJson(json, UdlItem.class).convertToUdl());
        }
        FiltersManager.setRecordListLinks(links);
        choose(LINKS, "TXT_school");
        assertEquals(22, FiltersManager.updateLinksList().get(0).getLinkId());
        choose(LINKS, "TXT_publisher");
        assertEquals(23, FiltersManager.updateLinksList().get(0).getLinkId());
        assertEquals(1, FiltersManager.updateLinksList().size());
    }

    @Test
    public void dateKeepsTodayOrTheSchoolYearFromSeptember() {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis()); // the framework's clock reads the real date too
        Calendar now = Calendar.getInstance();
        // The school year starts in September. In March 2025 it is 2024; in October 2025 it is
        // 2025.
        int schoolYear = now.get(Calendar.MONTH) >= Calendar.SEPTEMBER ? now.get(Calendar.YEAR) : now.get(Calendar.YEAR) - 1;
        FiltersManager.setRecordListNote(new ArrayList<>(Arrays.asList(item(1, "77", now.getTime(), 0, "a"),
                item(2, "77", date(schoolYear, Calendar.SEPTEMBER, 1), 0, "b"),
                item(3, "77", date(schoolYear, Calendar.AUGUST, 31), 0, "c"), item(4, "77", date(schoolYear - 2, 0, 10), 0, "d"))));
        choose(NOTES, "TXT_filter_today");
        assertEquals(Arrays.asList(1), notePages());
        choose(NOTES, "TXT_filter_this_year");
        // This year keeps today and 1 September but not 31 August. The date rows replace each
        // other, so only one note filter counts.
        assertEquals(Arrays.asList(1, 2), notePages());
        assertEquals(1, FiltersManager.getNumberOfNoteFilters());
    }

    @Test
    public void coloursAreChosenTogetherAndEachCountsAsAFilter() {
        Date now = new Date();
        FiltersManager.setRecordListNote(new ArrayList<>(Arrays.asList(item(1, "77", now, color(R.color.mark_popup_btn1_color), "y"),
                item(2, "77", now, color(R.color.mark_popup_btn3_color), "g"), item(3, "77", now, color(R.color.mark_popup_btn4_color), "b"))));
        // Yellow and green are chosen together, each counting as a filter.
        choose(NOTES, FilterListAdapter.ColorsType.YELLOW);
        choose(NOTES, FilterListAdapter.ColorsType.GREEN);
        assertEquals(Arrays.asList(1, 2), notePages());
        assertEquals(2, FiltersManager.getNumberOfNoteFilters());
        // Choosing yellow again deselects it, leaving only green.
        choose(NOTES, FilterListAdapter.ColorsType.YELLOW);
        assertEquals(Arrays.asList(2), notePages());
        choose(NOTES, "TXT_filter_all_colors");
        // All colours clears every colour choice, and the count drops to 0.
        assertEquals(Arrays.asList(1, 2, 3), notePages());
        assertEquals(0, FiltersManager.getNumberOfNoteFilters());
    }

    @Test
    public void orderSortsByCreationDate() {
        FiltersManager.setRecordListNote(new ArrayList<>(Arrays.asList(item(1, "77", date(2024, 5, 1), 0, "a"),
                item(2, "77", date(2022, 5, 1), 0, "b"), item(3, "77", date(2025, 5, 1), 0, "c"))));
        choose(NOTES, "TXT_filter_newest_to_oldest");
        // Newest first: 2025 (page 3), 2024 (page 1), 2022 (page 2); oldest first reverses it.
        assertEquals(Arrays.asList(3, 1, 2), notePages());
        choose(NOTES, "TXT_filter_oldest_to_newst");
        assertEquals(Arrays.asList(2, 1, 3), notePages());

        // Items of the same date each keep a place.
        openBook();
        Date same = date(2024, 5, 1);
        FiltersManager.setRecordListNote(new ArrayList<>(Arrays.asList(item(1, "77", same, 0, "a"), item(2, "77", same, 0, "b"))));
        choose(NOTES, "TXT_filter_newest_to_oldest");
        // Equal dates keep their input order.
        assertEquals(Arrays.asList(1, 2), notePages());
    }

    @Test
    public void bookmarkTypeAndSearchNarrowTheBookmarks() {
        Date now = new Date();
        BookTitleItem named = item(1, "77", now, 0, "Intro words");
        named.tocItem = new TocItem();
        named.tocItem.title = "Chapter One";
        ArrayList<BookTitleItem> bookmarks = new ArrayList<>(Arrays.asList(named, item(2, "77", now, 0, "0.0"), item(3, "77", now, 0, "")));
        FiltersManager.setRecordListBookmarks(bookmarks);
        choose(BOOKMARKS, "TXT_filter_bookmarks_without_comment");
        // Bookmarks named "0.0" and "" both count as without comment, giving 2.
        assertEquals(2, FiltersManager.updateBookmarkList().size());
        choose(BOOKMARKS, "TXT_filter_bookmarks_with_comment");
        assertEquals(Arrays.asList(named), FiltersManager.updateBookmarkList());

        FiltersManager.setBookmarkSearchString("One");
        // The search finds "One" in the TOC title "Chapter One". It is case-sensitive: "one"
        // matches no bookmark.
        assertEquals(Arrays.asList(named), FiltersManager.getBookmarkListAfterSearch(bookmarks));
        FiltersManager.setBookmarkSearchString("one");
        assertEquals(0, FiltersManager.getBookmarkListAfterSearch(bookmarks).size());
    }
}
