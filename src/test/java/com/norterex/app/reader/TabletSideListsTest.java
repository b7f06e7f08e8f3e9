package com.norterex.app.reader;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norterex.android.app.R;
import com.norterex.app.manager.ReaderManager;
import com.norterex.app.reader.data.UserDefinedLink;
import com.norterex.app.ui.BrowserActivity;
import com.norterex.app.ui.adapters.AudioItemForListview;
import com.norterex.app.ui.adapters.FilterListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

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
    private StickyListHeadersListView mList;

    @Before
    public void openBookWithAnnotations() throws Exception {
        mActivity = ReaderTestBase.openBookWithAnnotations("TXT_filter_owner", "TXT_filter_all_notes",
                "TXT_filter_all_colors", "TXT_filter_all_the_time", "TXT_filter_running_order", "TXT_notes", "TXT_layers_chapter_filter");
        mList = mActivity.findViewById(R.id.slsvSideListViewWithTitles);
    }

    /** Each row of the side list as "page:sticky header". */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        StickyListHeadersAdapter adapter = mList.getAdapter();
        for (int i = 0; mList.getVisibility() == View.VISIBLE && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            int page = item instanceof BookTitleItem ? ((BookTitleItem) item).page
                    : item instanceof UserDefinedLink ? ((UserDefinedLink) item).getPageNum()
                    : item instanceof AudioItemForListview ? ((AudioItemForListview) item).pageNum
                    : ((GlobalListviewItem) item).pageNum;
            TextView header = adapter.getHeaderView(i, null, mList).findViewById(R.id.text);
            rows.add(page + ":" + header.getText());
        }
        return rows;
    }

    private void tapRow(int position) {
        mList.getWrappedList().performItemClick(null, position, position);
    }

    /** The test book's table of contents has one entry a page. */
    private void goToPageFromToc(int page) {
        mActivity.findViewById(R.id.imbToc).performClick();
        ((ListView) mActivity.findViewById(R.id.lsvSideListView)).performItemClick(null, page - 1, page - 1);
    }

    @Test
    public void notesListUnderChapterHeadersFollowsScopeTabsAndGoesToTappedPage() {
        mActivity.findViewById(R.id.imbNotes).performClick();
        assertEquals("[1:Chapter 1, 3:Chapter 2, 4:Section 4]", rows().toString());

        tapRow(1);
        assertEquals(3, ReaderManager.getInstance().getCurrentPage());

        mActivity.findViewById(R.id.txvGlobalSlidingMenutxtChapter).performClick();
        assertEquals("[3:Chapter 2]", rows().toString());
        goToPageFromToc(4);
        mActivity.findViewById(R.id.imbNotes).performClick();
        mActivity.findViewById(R.id.txvGlobalSlidingMenutxtPage).performClick();
        assertEquals("[4:Section 4]", rows().toString());
        goToPageFromToc(2);
        mActivity.findViewById(R.id.imbNotes).performClick();
        mActivity.findViewById(R.id.txvGlobalSlidingMenutxtChapter).performClick();
        assertEquals("[]", rows().toString());
        assertEquals("no TXT_notes in TXT_layers_chapter_filter", ((TextView) mActivity.findViewById(R.id.txvEmptyData)).getText().toString());
        mActivity.findViewById(R.id.txvGlobalSlidingMenutxtBook).performClick();
        assertEquals(3, rows().size());
    }

    @Test
    public void highlightsBookmarksLinksAudioAndAllLayersListsGoToTappedPage() {
        int[] buttons = {R.id.imbHighlights, R.id.imbBookmarks, R.id.imbLinks, R.id.imbAudio, R.id.imbLayers};
        String[] expectedRows = {"[2:Section 2]", "[5:Chapter 3]", "[2:Section 2, 6:Section 6]", "[3:Chapter 2]",
                "[1:Chapter 1, 2:Section 2, 2:Section 2, 3:Chapter 2, 3:Chapter 2, 4:Section 4, 5:Chapter 3, 6:Section 6]"};
        int[] tappedRows = {0, 0, 1, 0, 6};
        int[] expectedPages = {2, 5, 6, 3, 5};
        for (int i = 0; i < buttons.length; i++) {
            mActivity.findViewById(buttons[i]).performClick();
            assertEquals(expectedRows[i], rows().toString());
            tapRow(tappedRows[i]);
            assertEquals(expectedPages[i], ReaderManager.getInstance().getCurrentPage());
        }
    }

    @Test
    public void filterPanelNarrowsNotesByCreatorAndColour() {
        mActivity.findViewById(R.id.imbNotes).performClick();
        mActivity.findViewById(R.id.imbFilter).performClick();
        ListView filters = mActivity.findViewById(R.id.lsvSideListView);
        for (int i = 0; i < filters.getAdapter().getCount(); i++) {
            FilterListAdapter.FilterItem item = (FilterListAdapter.FilterItem) filters.getAdapter().getItem(i);
            if ("TXT_filter_owner".equals(item.title) || item.colorsType == FilterListAdapter.ColorsType.GREEN) {
                filters.performItemClick(null, i, i);
            }
        }
        mActivity.findViewById(R.id.imbCloseSlidingMenu).performClick();
        assertEquals("[4:Section 4]", rows().toString());
        tapRow(0);
        assertEquals(4, ReaderManager.getInstance().getCurrentPage());
    }
}
