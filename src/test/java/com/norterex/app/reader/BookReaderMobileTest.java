/*
 * Runs the reader tests on the default phone-size configuration, reusing the static helpers of
 * BookReaderTabletTest for opening books, touches, seeks, searching and selecting. Each test
 * starts the app through AppHarness, opens a freshly numbered 8-page book with open(), then clicks
 * the phone-only tiles and menus. It checks the result through ReaderManager's current page, the
 * page label, and which fragment or activity is showing. State that lives outside the test
 * instance carries over between tests, such as BookReaderTabletTest.bookId, the ReaderManager
 * singleton and BookReader's night theme.
 */
package com.norterex.app.reader;

import static com.norterex.app.reader.BookReaderTabletTest.idle;
import static com.norterex.app.reader.BookReaderTabletTest.open;
import static com.norterex.app.reader.BookReaderTabletTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.norterex.android.app.R;
import com.norterex.app.AppHarness;
import com.norterex.app.ui.BrowserActivity;
import com.norterex.app.ui.mobileActivities.BookReaderMobileViewPagerActivity;
import com.norterex.app.ui.mobileFragments.MobileTocFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The reader on a phone where its code differs from the tablet's: labels, menu, contents tab, search, settings, leaving. */
@RunWith(RobolectricTestRunner.class)
public class BookReaderMobileTest {

    @Test
    public void seekBarShowsPageLabelAndGoToPageJumps() throws Exception {
        BrowserActivity activity = AppHarness.start();
        BookReader reader = open(activity, BookReaderTabletTest.OFFSETS);
        // On this configuration the reader that AppHarness hands back is expected to be the phone
        // subclass.
        assertTrue(reader instanceof BookReaderMobile);
        View root = reader.getView();
        BookReaderTabletTest.touch(root.findViewById(R.id.pdfviewctrl), 500, 100, false);
        assertEquals(2, page());
        TextView label = root.findViewById(R.id.BookTextPageNum);
        // The phone label holds only the page label, without the "(2 / 8)" count the tablet adds.
        // Page 2 falls in the range from 0 with offset 2, so it reads 2 + 2 = "4".
        assertEquals("4", label.getText().toString());
        BookReaderTabletTest.seek((SeekBar) root.findViewById(R.id.SeekBar), 6);
        // Page 6 falls in the range from 5 with offset -4 and prefix "p", so it reads "p" + (6 -
        // 4) = "p2".
        assertEquals("p2", label.getText().toString());

        BookReaderTabletTest.goToLabel(root.findViewById(R.id.frlGoToPage), "3");
        // "3" is found first in the range from 0, on page 1 (1 + 2 = 3).
        assertEquals(1, page());
        assertEquals("3", label.getText().toString());
    }

    @Test
    public void contentsTabGoesToTheChapter() throws Exception {
        BrowserActivity activity = AppHarness.start();
        View root = open(activity, null).getView();
        root.findViewById(R.id.imbMainManu).performClick();
        ListView menu = root.findViewById(R.id.lsvSlideMenu);
        // Row 0 of the slide menu is expected to start BookReaderMobileViewPagerActivity instead
        // of opening a drawer.
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
        BookReaderMobileViewPagerActivity pager = AppHarness.startNext(BookReaderMobileViewPagerActivity.class).get();
        MobileTocFragment tocTab = null;
        // Keeps the last MobileTocFragment among the pager's fragments. If there is none, tocTab
        // stays null and the next line throws.
        for (androidx.fragment.app.Fragment fragment : pager.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MobileTocFragment) {
                tocTab = (MobileTocFragment) fragment;
            }
        }
        ListView toc = tocTab.getView().findViewById(R.id.globalLsv);
        assertEquals(8, toc.getAdapter().getCount());
        // Row 4 of the 8 rows is the one the tablet test shows as "Chapter 3", which leads to page
        // 5.
        toc.performItemClick(toc.getAdapter().getView(4, null, toc), 4, 4);
        idle();
        assertEquals(5, page());
        // Choosing a chapter also finishes the pager activity, returning to the reader.
        assertTrue(pager.isFinishing());
    }

    @Test
    public void searchScreenGoesToTheHit() throws Exception {
        BrowserActivity activity = AppHarness.start();
        View root = open(activity, null).getView();
        // The helper picks the phone search tile, because it chooses by
        // BrowserActivity.tabletMode.
        View search = BookReaderTabletTest.search(activity, root, "page 3");
        ListView results = search.findViewById(R.id.list);
        assertEquals(1, results.getAdapter().getCount());
        results.performItemClick(results.getChildAt(0), 0, 0);
        idle();
        assertEquals(3, page());
        // The seek bar follows the jump made from the search results.
        assertEquals(3, ((SeekBar) root.findViewById(R.id.SeekBar)).getProgress());
        assertFalse(BookReaderTabletTest.shown(activity, "SearchBookFragment"));
        // Back here leaves the book entirely, so AppHarness finds no reader afterwards.
        activity.onBackPressed();
        idle();
        assertNull(AppHarness.reader(activity));
    }

    @Test
    public void settingsFromTheMenuSwitchNightModeAndGoBack() throws Exception {
        BrowserActivity activity = AppHarness.start();
        View root = open(activity, null).getView();
        ListView menu = root.findViewById(R.id.lsvSlideMenu);
        // Row 6 of the slide menu is expected to add the fragment tagged "SettingsFragment".
        menu.performItemClick(menu.getAdapter().getView(6, null, menu), 6, 6);
        View settings = activity.getFragmentManager().findFragmentByTag("SettingsFragment").getView();
        // The theme is compared with its value before the click, because that value may be left
        // over from an earlier test.
        boolean night = BookReader.isNightTheme();
        settings.findViewById(R.id.switchTheme).performClick();
        assertEquals(!night, BookReader.isNightTheme());
        settings.findViewById(R.id.imvBack).performClick();
        assertFalse(BookReaderTabletTest.shown(activity, "SettingsFragment"));
        assertTrue(AppHarness.reader(activity).isVisible());
    }

    @Test
    public void selectionIsReadAloudUntilStopped() throws Exception {
        // Uses the same body as the tablet test, since speaking a selection goes through the same
        // popup on both.
        BookReaderTabletTest.readAloudUntilStopped();
    }

    @Test
    public void backToBooksLeavesTheBookAndMainMenuOpensTheAppMenu() throws Exception {
        BrowserActivity activity = AppHarness.start();
        View root = open(activity, null).getView();
        View webApp = AppHarness.webView(activity);
        // The web app's view stays hidden while a book is open.
        assertEquals(View.GONE, webApp.getVisibility());

        root.findViewById(R.id.frlGeneralMenu).performClick();
        // Settling lets the drawer finish opening before its state is read.
        AppHarness.settle(activity);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        assertTrue(drawer.isDrawerOpen(activity.findViewById(R.id.main_menu_list)));
        // Closes the app drawer again so that the next tile is clicked with the reader in front.
        drawer.closeDrawers();

        root.findViewById(R.id.frlBackToBooks).performClick();
        idle();
        assertNull(AppHarness.reader(activity));
        // Leaving through the back-to-books tile brings the web app's view back.
        assertEquals(View.VISIBLE, webApp.getVisibility());
    }
}
