/*
 * Drives the tablet layout's side lists over the book that ReaderTestBase.openBookWithAnnotations
 * loads: notes 5, 6 and 7 on pages 1, 3 and 4 (note 6 by user 88, note 5 yellow, the others
 * green), plain highlight 8 on page 2, bookmark 9 on page 5, links 21 and 22 on pages 2 and 6 (22
 * by user 88) and audio link 23 on page 3. Each test clicks a list button, then scope tabs, filter
 * rows or a row. It reads the result through rows() and ReaderManager's current page.
 * goToPageFromToc leaves the table of contents in the side panel, so a list button is clicked
 * again after it.
 */
package com.norterex.app.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norterex.android.app.R;
import com.norterex.app.manager.ReaderManager;
import com.norterex.app.reader.data.UserDefinedLink;
import com.norterex.app.ui.BrowserActivity;
import com.norterex.app.ui.NoteEditor;
import com.norterex.app.ui.adapters.AudioItemForListview;
import com.norterex.app.ui.adapters.FilterListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * The tablet reader's side lists (notes, highlights, bookmarks, links, audio, all layers) with the
 * book's annotations loaded through the bridge: rows under sticky chapter headers, the Book /
 * Chapter / Page tabs, the filter panel and a tap that goes to the row's page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw600dp")
public class TabletSideListsTest {

    private BrowserActivity mActivity;
    /**
     * The sticky-header list that shows notes, highlights, bookmarks, links, audio and all layers;
     * the table of contents and the filter panel use the other list, lsvSideListView.
     */
    private StickyListHeadersListView mList;

    @Before
    public void openBookWithAnnotations() throws Exception {
        // Every key but TXT_empty_data reads as itself, so texts built from them show the raw
        // keys, e.g. "no %@ in %@" becomes "no TXT_notes in TXT_layers_chapter_filter".
        mActivity = ReaderTestBase.openBookWithAnnotations("TXT_filter_owner", "TXT_filter_all_notes", "TXT_filter_all_highlights",
                "TXT_filter_all_links", "TXT_school", "TXT_filter_all_colors", "TXT_filter_all_the_time", "TXT_filter_running_order",
                "TXT_notes", "TXT_layers_chapter_filter");
        mList = mActivity.findViewById(R.id.slsvSideListViewWithTitles);
    }

    /** Each row of the side list as "page:sticky header". */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        StickyListHeadersAdapter adapter = mList.getAdapter();
        // Visibility is tested before the count, so a hidden list reads as no rows at all instead
        // of the rows its adapter still holds.
        for (int i = 0; mList.getVisibility() == View.VISIBLE && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Items come in four types, each with its own page field; an item of any other type
            // fails the last cast with a ClassCastException.
            int page = item instanceof BookTitleItem ? ((BookTitleItem) item).page
                    : item instanceof UserDefinedLink ? ((UserDefinedLink) item).getPageNum()
                    : item instanceof AudioItemForListview ? ((AudioItemForListview) item).pageNum
                    : ((GlobalListviewItem) item).pageNum;
            // A header view is built for position i; its text is the chapter or section heading
            // the row sits under, e.g. note 7 on page 4 reads "4:Section 4".
            TextView header = adapter.getHeaderView(i, null, mList).findViewById(R.id.text);
            rows.add(page + ":" + header.getText());
        }
        return rows;
    }

    private void tapRow(int position) {
        // The click goes to the ListView inside the sticky wrapper, where the item-click listener
        // fires; the position is passed as the row id too.
        mList.getWrappedList().performItemClick(null, position, position);
    }

    /** The test book's table of contents has one entry a page. */
    private void goToPageFromToc(int page) {
        // Index page - 1 picks that page's entry, e.g. page 4 is entry 3; the reader moves there
        // and the TOC stays shown.
        mActivity.findViewById(R.id.imbToc).performClick();
        ((ListView) mActivity.findViewById(R.id.lsvSideListView)).performItemClick(null, page - 1, page - 1);
    }

    @Test
    public void notesListUnderChapterHeadersFollowsScopeTabsAndGoesToTappedPage() {
        // Notes 5, 6 and 7 sit on pages 1, 3 and 4; plain highlight 8 carries no note and stays
        // out of this list.
        mActivity.findViewById(R.id.imbNotes).performClick();
        assertEquals("[1:Chapter 1, 3:Chapter 2, 4:Section 4]", rows().toString());

        // Row 1 is note 6 on page 3, so the reader moves to page 3.
        tapRow(1);
        assertEquals(3, ReaderManager.getInstance().getCurrentPage());

        // With the reader on page 3, the Chapter tab narrows the list to page 3's chapter, which
        // leaves only note 6.
        mActivity.findViewById(R.id.txvGlobalSlidingMenutxtChapter).performClick();
        assertEquals("[3:Chapter 2]", rows().toString());
        goToPageFromToc(4);
        mActivity.findViewById(R.id.imbNotes).performClick();
        mActivity.findViewById(R.id.txvGlobalSlidingMenutxtPage).performClick();
        assertEquals("[4:Section 4]", rows().toString());
        // Page 2's chapter holds no note, so the list reads empty and the empty-data text fills
        // its two %@ with the list's and the scope's names.
        goToPageFromToc(2);
        mActivity.findViewById(R.id.imbNotes).performClick();
        mActivity.findViewById(R.id.txvGlobalSlidingMenutxtChapter).performClick();
        assertEquals("[]", rows().toString());
        assertEquals("no TXT_notes in TXT_layers_chapter_filter", ((TextView) mActivity.findViewById(R.id.txvEmptyData)).getText().toString());
        // The Book tab brings back all three notes wherever the reader stands.
        mActivity.findViewById(R.id.txvGlobalSlidingMenutxtBook).performClick();
        assertEquals(3, rows().size());
    }

    @Test
    public void highlightsBookmarksLinksAudioAndAllLayersListsGoToTappedPage() {
        // The five list buttons are clicked in turn on the same panel; each entry of the arrays
        // below belongs to the button at the same index.
        int[] buttons = {R.id.imbHighlights, R.id.imbBookmarks, R.id.imbLinks, R.id.imbAudio, R.id.imbLayers};
        // Links leave out audio link 23, which the audio list shows alone; all layers merges the
        // eight rows of the other lists in page order.
        String[] expectedRows = {"[2:Section 2]", "[5:Chapter 3]", "[2:Section 2, 6:Section 6]", "[3:Chapter 2]",
                "[1:Chapter 1, 2:Section 2, 2:Section 2, 3:Chapter 2, 3:Chapter 2, 4:Section 4, 5:Chapter 3, 6:Section 6]"};
        // Row 1 of links is link 22 on page 6 and row 6 of all layers is bookmark 9, hence pages 6
        // and 5 below.
        int[] tappedRows = {0, 0, 1, 0, 6};
        int[] expectedPages = {2, 5, 6, 3, 5};
        for (int i = 0; i < buttons.length; i++) {
            mActivity.findViewById(buttons[i]).performClick();
            assertEquals(expectedRows[i], rows().toString());
            tapRow(tappedRows[i]);
            assertEquals(expectedPages[i], ReaderManager.getInstance().getCurrentPage());
        }
    }

    /** Opens the filter panel of the list shown, taps the rows with these titles (GREEN: the green colour), then Clear if asked, and goes back. */
    private void filterBy(boolean clear, String... titles) {
        mActivity.findViewById(R.id.imbFilter).performClick();
        ListView filters = mActivity.findViewById(R.id.lsvSideListView);
        for (int i = 0; i < filters.getAdapter().getCount(); i++) {
            FilterListAdapter.FilterItem item = (FilterListAdapter.FilterItem) filters.getAdapter().getItem(i);
            // Colour rows are matched by their colour type, the green one answering to "GREEN";
            // every other row by its title, here the raw dictionary key. Each match is tapped
            // once.
            if (Arrays.asList(titles).contains(item.colorsType == FilterListAdapter.ColorsType.GREEN ? "GREEN" : item.title)) {
                filters.performItemClick(null, i, i);
            }
        }
        if (clear) {
            mActivity.findViewById(R.id.txvCleanFilterSelections).performClick();
            assertTrue(((FilterListAdapter.FilterItem) filters.getAdapter().getItem(1)).isSelected); // "all notes" again
        }
        // Closing the panel puts the filtered list back, so callers read rows() straight after.
        mActivity.findViewById(R.id.imbCloseSlidingMenu).performClick();
    }

    @Test
    public void filterPanelNarrowsNotesByCreatorAndColourAndClearBringsThemBack() {
        mActivity.findViewById(R.id.imbNotes).performClick();
        // Owner and green together leave only note 7: note 5 is user 77's but yellow, note 6 green
        // but user 88's.
        filterBy(false, "TXT_filter_owner", "GREEN");
        assertEquals("[4:Section 4]", rows().toString());
        tapRow(0);
        assertEquals(4, ReaderManager.getInstance().getCurrentPage());

        mActivity.findViewById(R.id.imbNotes).performClick();
        // Clear, with no row tapped, brings all three notes back.
        filterBy(true);
        assertEquals(3, rows().size());
    }

    @Test
    public void filtersAfterScopeTabsWereUsedKeepTheScopeShown() {
        // The Page and then the Book tab are used first in the layers list, before any list is
        // filtered.
        mActivity.findViewById(R.id.imbLayers).performClick();
        mActivity.findViewById(R.id.txvGlobalSlidingMenutxtPage).performClick();
        mActivity.findViewById(R.id.txvGlobalSlidingMenutxtBook).performClick();
        mActivity.findViewById(R.id.imbNotes).performClick();
        filterBy(false, "TXT_filter_owner");
        // The owner filter keeps notes 5 and 7, both user 77's, and drops note 6.
        assertEquals("[1:Chapter 1, 4:Section 4]", rows().toString());

        mActivity.findViewById(R.id.imbBookmarks).performClick();
        mActivity.findViewById(R.id.txvGlobalSlidingMenutxtPage).performClick();
        mActivity.findViewById(R.id.imbHighlights).performClick();
        filterBy(false, "TXT_filter_owner");
        // In the highlights list only plain highlight 8, on page 2, passes the owner filter.
        assertEquals("[2:Section 2]", rows().toString());

        goToPageFromToc(2); // its only link is mine
        mActivity.findViewById(R.id.imbLinks).performClick();
        // TXT_school keeps link 22, the one by user 88 with sharing on.
        filterBy(false, "TXT_school");
        assertEquals("[6:Section 6]", rows().toString());
        // Page scope on page 2 leaves nothing: that page's only link, 21, is user 77's own and
        // fails the school filter.
        mActivity.findViewById(R.id.txvGlobalSlidingMenutxtPage).performClick();
        assertEquals("[]", rows().toString());
    }

    @Test
    public void filterChosenAfterReopeningTheListStartsFromAllItsRows() {
        mActivity.findViewById(R.id.imbLinks).performClick();
        filterBy(false, "TXT_school");
        // The panel is closed and the links list opened again, so the school filter must outlast
        // reopening.
        mActivity.findViewById(R.id.imbCloseSlidingMenu).performClick();
        mActivity.findViewById(R.id.imbLinks).performClick();
        assertEquals("[6:Section 6]", rows().toString());
        // Choosing all links afterwards must give both links again, not only the row the school
        // filter left.
        filterBy(false, "TXT_filter_all_links");
        assertEquals("[2:Section 2, 6:Section 6]", new TreeSet<>(rows()).toString()); // the panel's back step keeps the list's order
    }

    @Test
    public void allLayersKeepHighlightsAndBookmarksBesideTheFilteredNotes() {
        mActivity.findViewById(R.id.imbLayers).performClick();
        mActivity.findViewById(R.id.imbNotes).performClick();
        // The owner filter on notes drops note 6, by user 88.
        filterBy(false, "TXT_filter_owner");
        assertEquals("[1:Chapter 1, 4:Section 4]", rows().toString());

        mActivity.findViewById(R.id.imbLayers).performClick();
        // Back in all layers only note 6's row on page 3 is gone; audio link 23 keeps a page-3 row
        // and highlight 8, bookmark 9 and both links stay.
        assertEquals("[1:Chapter 1, 2:Section 2, 2:Section 2, 3:Chapter 2, 4:Section 4, 5:Chapter 3, 6:Section 6]", rows().toString());
    }

    @Test
    public void editOnMyNoteRowOpensItInTheNoteEditor() {
        mActivity.findViewById(R.id.imbNotes).performClick();
        // Row 0 is note 5, user 77's own on page 1; its edit button is taken from a freshly built
        // row view.
        mList.getAdapter().getView(0, null, mList).findViewById(R.id.imbEditNote).performClick();
        // Idling runs the posted work that starts the editor before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent editor = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(NoteEditor.class.getName(), editor.getComponent().getClassName());
        assertTrue(editor.getBooleanExtra("NoteEditor.isEdit", false));
        // The editor gets the note's highlight id, 5, as a long extra.
        assertEquals(5, editor.getLongExtra("NoteEditor.highlight_id", 0));
    }
}
