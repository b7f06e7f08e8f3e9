/*
 * Opens books through the bridge's OpenBook command and checks the reader that results, using PDF
 * files that TestBooks writes into the activity's external files. book writes a five-page PDF
 * named after its title. assertOpened then requires a reader, a successful BookOpened answer for
 * that id, the title on screen and a seek bar whose maximum is the page count. Other tests cover a
 * few cases: reopening at the last page or at a page the payload gives, a deleted file, a DRM book
 * without a licence, and how the licence expiry and the enter date are stored encrypted.
 */
package com.norterex.app.js.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.SeekBar;
import android.widget.TextView;

import com.norterex.android.app.R;
import com.norterex.app.AppHarness;
import com.norterex.app.TestBooks;
import com.norterex.app.common.KsSharedPrefs;
import com.norterex.app.manager.DRMManager;
import com.norterex.app.manager.ExpirationDateManager;
import com.norterex.app.manager.ReaderManager;
import com.norterex.app.reader.BookReader;
import com.norterex.app.reader.BookReaderTablet;
import com.norterex.app.ui.BrowserActivity;
import com.norterex.app.utils.TimeDateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Date;

/** The web app's OpenBook: the licence check, then the reader (phone or tablet) at the right page. */
@RunWith(RobolectricTestRunner.class)
public class OpenBookTest {

    private static File book(BrowserActivity activity, String title) throws Exception {
        // The 5 is the page count that assertOpened expects as the seek bar's maximum.
        return TestBooks.write(new File(activity.getExternalFilesDir(null), "books/" + title + ".pdf"), 5, title, null);
    }

    private static void assertOpened(BrowserActivity activity, BookReader reader, String bookId, String title) {
        assertNotNull(reader);
        // Checked as a prefix of the answer, since the BookOpened JSON goes on after success.
        assertTrue(AppHarness.lastUrl(activity), AppHarness.lastUrl(activity)
                .contains("'BookOpened','{\"bookId\":\"" + bookId + "\",\"success\":\"true\""));
        assertEquals(title, ((TextView) reader.getView().findViewById(R.id.BookTitle)).getText().toString());
        assertEquals(5, ((SeekBar) reader.getView().findViewById(R.id.SeekBar)).getMax());
    }

    @Test
    public void openBookShowsTheReaderOnThePhone() throws Exception {
        BrowserActivity activity = AppHarness.start();
        BookReader reader = AppHarness.openBook(activity, "31", book(activity, "History"));
        assertOpened(activity, reader, "31", "History");
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void openBookShowsTheTabletReader() throws Exception {
        BrowserActivity activity = AppHarness.start();
        BookReader reader = AppHarness.openBook(activity, "32", book(activity, "Atlas"));
        assertTrue(reader instanceof BookReaderTablet);
        assertOpened(activity, reader, "32", "Atlas");
    }

    @Test
    public void reopenedBookReturnsToTheLastPageUnlessTheMenuGivesOne() throws Exception {
        BrowserActivity activity = AppHarness.start();
        AppHarness.openBook(activity, "33", book(activity, "Poems"));
        ReaderManager.getInstance().goToPage(4);
        // Popping the back stack closes the reader, and no reader may remain before the book is
        // reopened.
        activity.getFragmentManager().popBackStack();
        assertNull(AppHarness.reader(activity));

        AppHarness.send(activity, "OpenBook", "{\"bookId\":\"33\"}");
        assertNotNull(AppHarness.reader(activity));
        // Without pageNumber the reopened book returns to page 4, where it was left.
        assertEquals(4, ReaderManager.getInstance().getCurrentPage());
        activity.getFragmentManager().popBackStack();

        AppHarness.send(activity, "OpenBook", "{\"bookId\":\"33\",\"pageNumber\":2}");
        // A pageNumber in the payload wins over the remembered page.
        assertEquals(2, ReaderManager.getInstance().getCurrentPage());
    }

    @Test
    public void missingFileOpensNothing() throws Exception {
        BrowserActivity activity = AppHarness.start();
        File file = book(activity, "Gone");
        // The book is recorded as downloaded and then its file is deleted. OpenBook must neither
        // show a reader nor send any BookOpened answer.
        AppHarness.addDownloadedBook(activity, "34", file);
        assertTrue(file.delete());
        AppHarness.send(activity, "OpenBook", "{\"bookId\":\"34\"}");
        assertNull(AppHarness.reader(activity));
        assertFalse(AppHarness.lastUrl(activity).contains("BookOpened"));
    }

    @Test
    public void drmBookWithoutLicenceIsRefused() throws Exception {
        BrowserActivity activity = AppHarness.start();
        AppHarness.addDownloadedBook(activity, "35", book(activity, "Locked"));
        // What a finished DRM download records; the licence server stand-in issued no licence.
        DRMManager.getInstance(activity).addPropertyToBookInfo("35", DRMManager.BOOK_TYPE, DRMManager.DRM_TYPE, true);
        AppHarness.send(activity, "OpenBook", "{\"bookId\":\"35\"}");
        assertNull(AppHarness.reader(activity));
        assertTrue(AppHarness.lastUrl(activity).contains(
                "'BookOpened','{\"bookId\":\"35\",\"success\":\"false\",\"errorMessage\":\"ERR_download_book_failed\"}'"));
    }

    @Test
    public void licenceExpiryIsKeptEncryptedBesideTheEnterDateItIsCheckedAgainst() {
        BrowserActivity activity = AppHarness.start();
        // A token and salt are sent before the licence update.
        AppHarness.send(activity, "GetToken", "{\"token\":\"token-36\",\"salt\":\"salt-36\"}");
        AppHarness.send(activity, "UpdateLicenseOfDownloadedBook", "{\"bookId\":\"36\",\"expiration_date\":\"2000-01-01\"}");
        String stored = ExpirationDateManager.getExpirationDateByBookId("36");
        // The stored expiry must differ from the plain date yet decrypt back to it.
        assertNotEquals("2000-01-01", stored);
        assertEquals("2000-01-01", ExpirationDateManager.decrypt(stored));
        // The enter date is today's date in TimeDateUtils' format, also stored encrypted.
        assertEquals(TimeDateUtils.dateDateToString(new Date()),
                ExpirationDateManager.decrypt(KsSharedPrefs.INSTANCE.getString("user_enter_date")));
    }
}
