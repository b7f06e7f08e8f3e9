package com.norterex.app.downloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.norterex.app.AppHarness;
import com.norterex.app.TestBooks;
import com.norterex.app.common.KsSharedPrefs;
import com.norterex.app.localization.LocalRes;
import com.norterex.app.manager.DRMManager;
import com.norterex.app.manager.ManagerBooks;
import com.norterex.app.ui.BrowserActivity;
import com.norterex.app.utils.Constants;
import com.norterex.app.utils.FileUtils;
import com.norterex.stubs.server.LocalServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

/** The web app's DownloadBook (plain and DRM), CancelDownloadBook, DeleteBook and DeleteAllBooks. */
@RunWith(RobolectricTestRunner.class)
public class BookDownloadTest {

    private static void download(BrowserActivity activity, String bookId, String url, String drmType) {
        AppHarness.send(activity, "DownloadBook", "{\"bookId\":\"" + bookId + "\",\"url\":\"" + url
                + "\",\"languageId\":\"2\",\"bookTitle\":\"Maps\",\"pageOffset\":\"[]\",\"matahBook\":0,\"drmType\":\""
                + drmType + "\"}");
    }

    /** The app's own shutdown of the download pool waits for the downloads; their answers are then loaded. */
    private static void waitForDownloads() {
        BookDownloader.getInstance().terminateAllDownloads();
        AppHarness.waitForBackgroundWork();
    }

    /**
     * The local path stored in the books table for bookId.
     */
    private static String bookUrl(BrowserActivity activity, String bookId) {
        return ManagerBooks.getInstance(activity).getBookURL(bookId);
    }

    @Test
    public void downloadBookStoresTheFileAndItsRowThenOpens() throws Exception {
        BrowserActivity activity = AppHarness.start();
        // A three-page book served at /test-41.pdf.
        File served = TestBooks.write(new File(LocalServers.booksFolder(), "test-41.pdf"), 3, "Maps", null);
        try {
            download(activity, "41", "/test-41.pdf", "0");
            waitForDownloads();
            // The last answer loaded is the 100 percent progress, so completion is reported after
            // any partial progress.
            assertTrue(AppHarness.lastUrl(activity).contains(
                    "'SetDownloadBookProgress','{\"bookId\":\"41\",\"progress\":\"100\"}'"));
            File local = new File(FileUtils.getBooksLocalFolder(activity), "test-41.pdf");
            // The local copy sits in the books folder under the served file name and matches it
            // byte for byte.
            assertArrayEquals(Files.readAllBytes(served.toPath()), Files.readAllBytes(local.toPath()));
            // The row holds the local path and the title from the request.
            assertEquals(local.getPath(), bookUrl(activity, "41"));
            assertEquals("Maps", ManagerBooks.getInstance(activity).getBookTitle("41"));

            AppHarness.send(activity, "OpenBook", "{\"bookId\":\"41\"}");
            // OpenBook finds the downloaded book and shows a reader.
            assertNotNull(AppHarness.reader(activity));
        } finally {
            served.delete();
        }
    }

    @Test
    public void downloadOfAMissingFileAnswersDownloadBookError() {
        BrowserActivity activity = AppHarness.start();
        download(activity, "42", "/no-such-book.pdf", "0");
        waitForDownloads();
        assertTrue(AppHarness.lastUrl(activity).contains("'DownloadBookError','{\"bookId\":\"42\",\"errorMessage\":\" - "
                + LocalRes.getString("ERR_download_book_failed_file_not_found") + "\"}'"));
        // A failed download leaves no row behind.
        assertEquals("", bookUrl(activity, "42"));
    }

    @Test
    public void browserBookWhileOfflineAnswersDownloadBookError() {
        BrowserActivity activity = AppHarness.start();
        // What NetworkStateReceiver stores when the web app's server cannot be reached.
        KsSharedPrefs.INSTANCE.putString("network_state", "offline", true);
        // With network_state set to offline, DownloadBook answers the error at once, so no
        // download has to be awaited.
        AppHarness.send(activity, "DownloadBook", "{\"bookId\":\"48\",\"url\":\"https://example.org/book\",\"matahBook\":2}");
        assertTrue(AppHarness.lastUrl(activity).contains("'DownloadBookError','{\"bookId\":\"48\",\"errorMessage\":\" - "
                + LocalRes.getString("ERR_download_book_failed_connection_lost") + "\"}'"));
    }

    /** Starts downloading served book test-<bookId>.pdf into a pipe, where it waits until the test opens the other end. */
    private static File startSlowDownload(BrowserActivity activity, String bookId) throws Exception {
        TestBooks.write(new File(LocalServers.booksFolder(), "test-" + bookId + ".pdf"), 1, "Slow", null);
        File local = new File(FileUtils.getBooksLocalFolder(activity), "test-" + bookId + ".pdf");
        local.getParentFile().mkdirs();
        // mkfifo turns the local file into a named pipe; the downloader's write blocks until the
        // test opens the other end, so the download keeps running. The check fails on a system
        // without mkfifo.
        assertEquals(0, new ProcessBuilder("mkfifo", local.getPath()).start().waitFor());
        download(activity, bookId, "/test-" + bookId + ".pdf", "0");
        long end = System.currentTimeMillis() + 10000;
        // Spins for up to ten seconds until BookDownloader names this book as the one it is
        // fetching, then returns either way.
        while (!bookId.equals(BookDownloader.getInstance().getBookId()) && System.currentTimeMillis() < end) {
            Thread.yield();
        }
        return local;
    }

    @Test
    public void cancelDownloadBookStopsTheDownloadItNames() throws Exception {
        BrowserActivity activity = AppHarness.start();
        try {
            File first = startSlowDownload(activity, "43");
            File second = startSlowDownload(activity, "49");
            // A request without parameters cancels nothing.
            AppHarness.send(activity, "CancelDownloadBook", "");
            // Cancels only 43; 49 stays blocked on its pipe.
            AppHarness.send(activity, "CancelDownloadBook", "{\"bookId\":\"43\"}");
            assertTrue(AppHarness.lastUrl(activity).contains(
                    "'DownloadBookCanceled','{\"bookId\":\"43\",\"errorMessage\":\"Download Book Cancelled\"}'"));
            // Opening both pipes lets the blocked writes go on; the pipes stay open while the pool
            // shuts down and close afterwards.
            try (RandomAccessFile pipe = new RandomAccessFile(first, "rw"); RandomAccessFile other = new RandomAccessFile(second, "rw")) {
                waitForDownloads();
            }
            // The cancelled book leaves no row, while the other download completes with its local
            // path.
            assertEquals("", bookUrl(activity, "43"));
            assertEquals(second.getPath(), bookUrl(activity, "49"));
        } finally {
            new File(LocalServers.booksFolder(), "test-43.pdf").delete();
            new File(LocalServers.booksFolder(), "test-49.pdf").delete();
        }
    }

    @Test
    public void deleteBookRemovesTheFileAndTheRow() throws Exception {
        BrowserActivity activity = AppHarness.start();
        // Written straight into the local folder and registered, with no download step.
        File file = TestBooks.write(new File(FileUtils.getBooksLocalFolder(activity), "test-44.pdf"), 1, "Old", null);
        AppHarness.addDownloadedBook(activity, "44", file);
        AppHarness.send(activity, "DeleteBook", "");
        assertTrue("a request without parameters deletes nothing", file.exists());
        AppHarness.send(activity, "DeleteBook", "{\"bookId\":\"44\"}");
        assertFalse(file.exists());
        assertEquals("", bookUrl(activity, "44"));
        assertTrue(AppHarness.lastUrl(activity).contains("'BookDeleted','{\"bookId\":\"44\"}'"));
    }

    @Test
    public void deleteAllBooksAtLogoutRemovesBooksAndTheUsersData() throws Exception {
        BrowserActivity activity = AppHarness.start();
        // GetToken stores a user token, so the check below shows that DeleteAllBooks clears it.
        AppHarness.send(activity, "GetToken", "{\"token\":\"token-45\",\"salt\":\"salt-45\"}");
        File first = TestBooks.write(new File(FileUtils.getBooksLocalFolder(activity), "test-45.pdf"), 1, "A", null);
        File second = TestBooks.write(new File(FileUtils.getBooksLocalFolder(activity), "test-46.pdf"), 1, "B", null);
        AppHarness.addDownloadedBook(activity, "45", first);
        AppHarness.addDownloadedBook(activity, "46", second);
        // Removes both files and rows, clears the token, sets the logged-out flag and answers
        // LocalDeletedBookList.
        AppHarness.send(activity, "DeleteAllBooks", "");
        assertFalse(first.exists() || second.exists());
        assertEquals("", bookUrl(activity, "45") + bookUrl(activity, "46"));
        assertEquals("", KsSharedPrefs.INSTANCE.getString("user_token"));
        assertTrue(KsSharedPrefs.sharedPreferencesForUIDirection.getBoolean("isloggedout", false));
        assertTrue(AppHarness.lastUrl(activity).contains("'LocalDeletedBookList'"));
    }

    @Test
    public void drmBookRefusedByTheLicenceServerLeavesNoFileNoLicence() throws Exception {
        BrowserActivity activity = AppHarness.start();
        AppHarness.send(activity, "GetToken", "{\"token\":\"token-47\",\"salt\":\"salt-47\"}");
        // Served at the given address, so only the licence step keeps it from being fetched.
        File served = TestBooks.write(new File(LocalServers.booksFolder(), "test-47.pdf"), 1, "Locked", null);
        try {
            download(activity, "47", Constants.getStudyMaterialBookUrl() + "/test-47.pdf", "2");
            waitForDownloads();
        } finally {
            served.delete();
        }
        assertTrue(AppHarness.lastUrl(activity).contains("'DownloadBookError','{\"bookId\":\"47\",\"errorMessage\":\" - "
                + LocalRes.getString("ERR_download_book_failed") + "\"}'"));
        assertEquals("", bookUrl(activity, "47"));
        // After the refusal, neither the file, the licence nor the persistent properties are kept
        // for the book.
        assertFalse(new File(FileUtils.getBooksLocalFolder(activity), "test-47.pdf").exists());
        DRMManager drm = DRMManager.getInstance(activity);
        assertNull(drm.getBookDrmLicense("47"));
        assertNull(drm.getBookPersistentProperties("47"));
    }
}
