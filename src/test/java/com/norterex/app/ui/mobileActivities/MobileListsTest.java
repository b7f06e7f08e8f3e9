/*
 * Robolectric tests of the phone reader's list screens, run on a book that ReaderTestBase opens
 * with annotations and the given text keys, which the screens show as-is. A tap on a
 * BrowserActivity slide-menu row starts BookReaderMobileViewPagerActivity on a matching tab, and
 * AppHarness.startNext builds the pager from the started intent. A filter is applied by opening
 * FiltersActivity, tapping rows by title, closing it and pausing and resuming the pager. The
 * checks are row counts, the filter caption, ReaderManager's current page after a tap, and the
 * JSON the link editor sends.
 */
package com.norterex.app.ui.mobileActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.norterex.android.app.R;
import com.norterex.app.AppHarness;
import com.norterex.app.common.KsSharedPrefs;
import com.norterex.app.manager.ReaderManager;
import com.norterex.app.manager.UdlManager;
import com.norterex.app.reader.ReaderTestBase;
import com.norterex.app.reader.data.UserDefinedLink;
import com.norterex.app.ui.BrowserActivity;
import com.norterex.app.ui.adapters.FilterListAdapter;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The phone reader's lists: its slide menu opens the pager of tabs (audio, links, bookmarks,
 * highlights, notes, table of contents) with the search box, the filter count and FiltersActivity;
 * a tap on a row goes to that row's page.
 */
@RunWith(RobolectricTestRunner.class)
public class MobileListsTest {

    private BrowserActivity mActivity;

    @Before
    public void openBookWithAnnotations() throws Exception {
        // These keys are passed so that the slide menu, tabs and filters show them as their
        // labels, which the title checks compare against.
        mActivity = ReaderTestBase.openBookWithAnnotations("TXT_filter_owner", "TXT_filter_all_notes", "TXT_school",
                "TXT_filter_all_links", "TXT_filter_all_the_time", "TXT_filter_running_order", "TXT_filter_all_colors",
                "TXT_filters", "TXT_notes", "TXT_table_of_content", "TXT_highlights", "TXT_bookmarks", "TXT_links", "TXT_audio");
    }

    /** Taps the reader's slide menu row and starts the tab pager that it asks for. */
    private ActivityController<BookReaderMobileViewPagerActivity> openFromSlideMenu(int row) {
        ((ListView) mActivity.findViewById(R.id.lsvSlideMenu)).performItemClick(null, row, row);
        // startNext builds the activity from the intent that the menu tap started, so the tap must
        // come first.
        return AppHarness.startNext(BookReaderMobileViewPagerActivity.class);
    }

    private static ListView shownTab(Activity pager) {
        ViewPager viewPager = pager.findViewById(R.id.vipExample);
        // instantiateItem at the current position returns the fragment the adapter holds for the
        // shown page; its root view contains the list.
        Fragment tab = (Fragment) viewPager.getAdapter().instantiateItem(viewPager, viewPager.getCurrentItem());
        return tab.getView().findViewById(R.id.globalLsv);
    }

    /** Opens FiltersActivity from the pager's filter control, taps the row with that title, and comes back. */
    private static void filterBy(ActivityController<BookReaderMobileViewPagerActivity> pager, String title) {
        pager.get().findViewById(R.id.lilFilterButtonAndTextView).performClick();
        FiltersActivity filters = AppHarness.startNext(FiltersActivity.class).get();
        ListView list = filters.findViewById(R.id.lsvFilters);
        // Every row with a matching title is tapped, so a title that appears twice would be
        // toggled twice.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(((FilterListAdapter.FilterItem) list.getAdapter().getItem(i)).title)) {
                list.performItemClick(null, i, i);
            }
        }
        filters.findViewById(R.id.imvClose).performClick();
        // Pausing and resuming the pager makes it re-read the filters chosen in FiltersActivity.
        pager.pause().resume();
    }

    @Test
    public void slideMenuOpensTheMatchingTab() {
        ListView menu = mActivity.findViewById(R.id.lsvSlideMenu);
        // The menu has 7 rows; the first 6 open tabs in the order of tabTitles, so row index
        // equals the tab being checked.
        assertEquals(7, menu.getAdapter().getCount());
        TextView notesRow = menu.getAdapter().getView(1, null, menu).findViewById(R.id.txvMenuItemText);
        assertEquals("TXT_notes", notesRow.getText().toString());
        String[] tabTitles = {"TXT_TABLE_OF_CONTENT", "TXT_NOTES", "TXT_HIGHLIGHTS", "TXT_BOOKMARKS", "TXT_LINKS", "TXT_AUDIO"};
        for (int row = 0; row < tabTitles.length; row++) {
            ViewPager viewPager = openFromSlideMenu(row).get().findViewById(R.id.vipExample);
            assertEquals(tabTitles[row], viewPager.getAdapter().getPageTitle(viewPager.getCurrentItem()));
        }
    }

    @Test
    public void notesTabFilterAndSearchThenTapGoesToTheShownRowsPageAndTheSearchEndsWithTheScreen() {
        ActivityController<BookReaderMobileViewPagerActivity> pager = openFromSlideMenu(1);
        // Unfiltered, the notes tab shows 3 notes; the owner filter leaves 2 and the caption
        // counts one active filter.
        assertEquals(3, shownTab(pager.get()).getCount());

        filterBy(pager, "TXT_filter_owner");
        assertEquals("( 1 TXT_filters )", ((TextView) pager.get().findViewById(R.id.txvFiltersToSet)).getText().toString());
        assertEquals(2, shownTab(pager.get()).getCount());

        ((EditText) pager.get().findViewById(R.id.edtSearch)).setText("third");
        shadowOf(Looper.getMainLooper()).idle();
        ListView notes = shownTab(pager.get());
        assertEquals(1, notes.getCount());
        notes.performItemClick(null, 0, 0);
        // The one remaining note is on page 4, and a tap both turns to that page and finishes the
        // pager.
        assertEquals(4, ReaderManager.getInstance().getCurrentPage());
        assertTrue(pager.get().isFinishing());

        assertEquals(2, shownTab(openFromSlideMenu(1).get()).getCount()); // the filter stays, the search is gone
    }

    @Test
    public void linksTabAfterFilterShowsEachLinksChapterAndGoesToItsPage() {
        ActivityController<BookReaderMobileViewPagerActivity> pager = openFromSlideMenu(4);
        // Unfiltered there are 2 links; the school filter leaves the one on page 6, whose row
        // shows its chapter, Section 6.
        assertEquals(2, shownTab(pager.get()).getCount());

        filterBy(pager, "TXT_school");
        ListView links = shownTab(pager.get());
        assertEquals(1, links.getCount());
        TextView chapter = links.getAdapter().getView(0, null, links).findViewById(R.id.txvPageTitle);
        assertEquals("Section 6", chapter.getText().toString());
        links.performItemClick(null, 0, 0);
        assertEquals(6, ReaderManager.getInstance().getCurrentPage());
    }

    @Test
    public void audioAndTableOfContentsTabsGoToTappedPage() {
        ListView audio = shownTab(openFromSlideMenu(5).get());
        assertEquals(2, audio.getCount()); // the chapter heading, then the audio link's page
        // Row 0 is the chapter heading, so row 1 is the audio link, on page 3.
        audio.performItemClick(null, 1, 1);
        assertEquals(3, ReaderManager.getInstance().getCurrentPage());

        ListView contents = shownTab(openFromSlideMenu(0).get());
        // Row 4 of the table of contents leads to page 5.
        contents.performItemClick(null, 4, 4);
        assertEquals(5, ReaderManager.getInstance().getCurrentPage());
    }

    /** Opens the phone link editor on a link, as the links tab's edit button does. */
    private AddAndEditLinkActivity editLink(long linkId, int page) {
        // These extras open the editor in edit mode on that link and page, the same way the links
        // tab's edit button does.
        Intent intent = new Intent(mActivity, AddAndEditLinkActivity.class).putExtra("NoteEditor.isEdit", true)
                .putExtra("link_id", linkId).putExtra("page_number", page);
        return Robolectric.buildActivity(AddAndEditLinkActivity.class, intent).setup().get();
    }

    @Test
    public void linkEditorKeepsTheLinksGroupsWhenNoGroupDataCameForIt() throws Exception {
        // an earlier editor got the group data of link 22, which group 12 shares
        KsSharedPrefs.INSTANCE.putString("my_type_id", "2", true);
        editLink(22, 6);
        // Group data for a link of another type, in which group 12 is shared.
        AppHarness.send(mActivity, "GroupsForSharingLink", "[{\"type\":1,\"name\":\"Class 12\",\"shared\":1,\"groupId\":12}]");
        // The type id is switched back to 1 before editing link 21, so the editor opened below
        // runs under type 1.
        KsSharedPrefs.INSTANCE.putString("my_type_id", "1", true);
        UserDefinedLink link = UdlManager.getLink(21, 2);
        link.setShared(1);
        // Link 21 is shared with group 7 and receives no group data of its own, so a save must
        // keep 7.
        link.sharedLinksGroupList = "7";
        editLink(21, 2).findViewById(R.id.txvSave).performClick();
        AppHarness.waitForBackgroundWork();
        String url = AppHarness.lastUrl(mActivity);
        String prefix = "sendToJs('UpdateBookElement','";
        // The JSON is taken from between the sendToJs prefix and the last closing quote and
        // parenthesis of the answer.
        JSONObject sent = new JSONObject(url.substring(url.indexOf(prefix) + prefix.length(), url.lastIndexOf("')")));
        // The saved list is still 7, not group 12 from the earlier editor's data.
        assertEquals("7", sent.getJSONObject("jsonStr").getString("sharedLinksGroupList"));
    }
}
