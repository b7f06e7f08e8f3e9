/*
 * Robolectric tests that drive BrowserActivity through AppHarness. Each test starts the activity,
 * feeds it web-app requests with AppHarness.send, and checks the views, the shared preferences,
 * files on disk or the string that AppHarness.lastUrl returns. The start test compares the stored
 * index.html with the copy in LocalServers' web-app folder. A second start in that same test
 * depends on the files the first start left behind. The notification test builds its own
 * controller, so it starts LocalServers itself, and the destroy test ends the activity through
 * AppHarness.controller.
 */
package com.norterex.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.norterex.android.app.R;
import com.norterex.app.AppHarness;
import com.norterex.app.common.KsSharedPrefs;
import com.norterex.app.common.NorterexApplication;
import com.norterex.app.downloader.BookDownloader;
import com.norterex.app.manager.ManagerBooks;
import com.norterex.app.notifications.GcmIntentService;
import com.norterex.app.ui.fragments.ClassoosWebViewFragment;
import com.norterex.app.utils.Constants;
import com.norterex.app.utils.FileUtils;
import com.norterex.stubs.server.LocalServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.TimeZone;

/** BrowserActivity: the app's start, the splash, and the web app's requests that the activity serves. */
@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {

    /**
     * The expected answer once a notification reaches the web app: a Navigate call whose JSON
     * action is Constants.MESSAGES_INBOX, in the same AppHarness.answer form that lastUrl is
     * compared against.
     */
    private static final String TO_INBOX = AppHarness.answer("Navigate", "{\"action\":\"" + Constants.MESSAGES_INBOX + "\"}");

    @Test
    public void startLoadsTheRemoteWebAppThenItsLocalCopy() throws Exception {
        BrowserActivity activity = AppHarness.start();

        // The manifest's application started and set up its preferences; the screen registered its handler
        // and the network receiver.
        NorterexApplication app = (NorterexApplication) RuntimeEnvironment.getApplication();
        // The application singleton must be the instance that Robolectric built from the manifest,
        // not a separate one.
        assertSame(app, NorterexApplication.getAppContext());
        // Default qualifiers give a phone screen, so tablet mode is off and the client id stays
        // the mobile one.
        assertFalse(BrowserActivity.tabletMode);
        assertEquals("classoos-mobile", KsSharedPrefs.INSTANCE.getString("client_id"));
        // The handler is registered under the activity's class name; destroyEndsTheDownloads
        // checks that the same lookup returns null after destroy.
        assertNotNull(NorterexApplication.getHandlerForClass(BrowserActivity.class.getName()));
        // At least one receiver must answer the connectivity broadcast for network changes to
        // reach the activity.
        assertFalse(shadowOf(app).getReceiversForIntent(new Intent("android.net.conn.CONNECTIVITY_CHANGE")).isEmpty());

        // Nothing was cached: the web app fragment starts on the remote web app; once DownloadManifestFiles
        // has stored the files the local copy is loaded.
        ClassoosWebViewFragment webApp = (ClassoosWebViewFragment)
                activity.getFragmentManager().findFragmentByTag(ClassoosWebViewFragment.TAG);
        // The fragment's URL argument keeps the first choice (the remote main screen), while
        // lastUrl shows what was loaded after the download finished.
        assertEquals(Constants.getMainScreenUrl(), webApp.getArguments().getString(ClassoosWebViewFragment.URL_KEY));
        String local = Constants.getLocalIndexHtml(activity);
        assertEquals(local, AppHarness.lastUrl(activity));
        // Whole-file comparison, so any change made while storing the web app fails here.
        assertEquals(new String(Files.readAllBytes(new File(LocalServers.webAppFolder(), "index.html").toPath())),
                new String(Files.readAllBytes(new File(local.substring("file://".length())).toPath())));

        // The next start opens the local copy at once (the manifest is unchanged, nothing is reloaded).
        BrowserActivity second = AppHarness.start();
        // Both the last load and the fragment argument must already be local, which shows that the
        // remote page was skipped on this start.
        assertEquals(local, AppHarness.lastUrl(second));
        assertEquals(local, ((ClassoosWebViewFragment) second.getFragmentManager()
                .findFragmentByTag(ClassoosWebViewFragment.TAG)).getArguments().getString(ClassoosWebViewFragment.URL_KEY));
    }

    /**
     * The sw600dp qualifier gives a smallest width of 600dp, the tablet case; the phone id is
     * stored first so the test proves that the start replaces it.
     */
    @Test
    @Config(qualifiers = "sw600dp")
    public void startOnATabletRewritesAPhoneClientId() {
        KsSharedPrefs.INSTANCE.putString("client_id", "classoos-mobile", true);
        AppHarness.start();
        assertTrue(BrowserActivity.tabletMode);
        assertEquals("classoos-tablet", KsSharedPrefs.INSTANCE.getString("client_id"));
    }

    @Test
    public void splashShowsTheLoadingStagesAndProgress() {
        BrowserActivity activity = AppHarness.start();
        View splash = activity.findViewById(R.id.splash);
        TextView caption = (TextView) activity.findViewById(R.id.caption);
        View bar = activity.findViewById(R.id.progressBar);

        // Stage 0 keeps the progress bar hidden until a percent arrives.
        AppHarness.send(activity, "ShowLoadingAppScreen", "{\"stage\":0}");
        assertEquals(View.INVISIBLE, bar.getVisibility());
        // The percent arrives as a string, and 0.025 is shown as 25%, a factor of one thousand
        // rather than one hundred.
        AppHarness.send(activity, "ShowProgressBarView", "{\"percent\":\"0.025\"}");
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("25%", caption.getText().toString());
        // Stage 4 sets the caption to 100% with no percent sent.
        AppHarness.send(activity, "ShowLoadingAppScreen", "{\"stage\":4}");
        assertEquals("100%", caption.getText().toString());

        // Hiding uses GONE, not INVISIBLE, so the splash also gives up its layout space.
        AppHarness.send(activity, "HideSplash", "");
        assertEquals(View.GONE, splash.getVisibility());
        AppHarness.send(activity, "ShowSplash", "");
        assertEquals(View.VISIBLE, splash.getVisibility());
    }

    @Test
    public void getRegionAnswersTheRegionOfTheTimeZone() {
        BrowserActivity activity = AppHarness.start();
        // The default zone is JVM-wide, so it is saved here and restored in finally; otherwise
        // later tests would run in the changed zone.
        TimeZone zone = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("Europe/London"));
            AppHarness.send(activity, "GetRegion", "");
            // London maps to the code UK, not GB.
            assertTrue(AppHarness.lastUrl(activity).endsWith("'RegionCode','{\"region_code\":\"UK\"}')"));
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Jerusalem"));
            // Both request names are answered under the same 'RegionCode' name.
            AppHarness.send(activity, "GetRegionCode", "");
            assertTrue(AppHarness.lastUrl(activity).endsWith("'RegionCode','{\"region_code\":\"IL\"}')"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void downloadImageStoresTheImageOrReportsTheError() throws Exception {
        BrowserActivity activity = AppHarness.start();
        AppHarness.send(activity, "DownloadImage", "{\"imageUrl\":\"https://app.eduplatform.example/images/sample-image.png\","
                + "\"imageId\":7,\"imageCategory\":\"books\"}");
        // Category books and id 7 give the file name book_7.png, which keeps the extension of the
        // source address.
        File image = new File(FileUtils.getImagesLocalFolder(activity), "book_7.png");
        // The local URL is myapp:/ followed by the file's path, which itself starts with a slash.
        assertTrue(AppHarness.lastUrl(activity).endsWith("'DownloadImageDone','{\"imageId\":7,\"imageCategory\":\"books\","
                + "\"imageLocalUrl\":\"myapp:/" + image.getPath() + "\"}')"));
        // Equal lengths stand for an intact copy of the served image.
        assertEquals(new File(LocalServers.imagesFolder(), "sample-image.png").length(), image.length());

        // The local server has no file by this name, so the download fails with an error answer.
        AppHarness.send(activity, "DownloadImage", "{\"imageUrl\":\"https://app.eduplatform.example/images/missing.png\","
                + "\"imageId\":8,\"imageCategory\":\"books\"}");
        assertTrue(AppHarness.lastUrl(activity).contains("'DownloadImageError','{\"imageId\":8,"));

        // No server answers (closed port): an error too, not a download without a file.
        AppHarness.send(activity, "DownloadImage", "{\"imageUrl\":\"https://app.eduplatform.example:9/images/sample-image.png\","
                + "\"imageId\":9,\"imageCategory\":\"books\"}");
        assertTrue(AppHarness.lastUrl(activity).contains("'DownloadImageError','{\"imageId\":9,"));

        // An address without a file extension gives a file without one.
        File plain = new File(LocalServers.imagesFolder(), "sample-image");
        Files.copy(new File(LocalServers.imagesFolder(), "sample-image.png").toPath(), plain.toPath());
        try {
            AppHarness.send(activity, "DownloadImage", "{\"imageUrl\":\"https://app.eduplatform.example/images/sample-image\","
                    + "\"imageId\":10,\"imageCategory\":\"books\"}");
            assertTrue(AppHarness.lastUrl(activity).contains("'DownloadImageDone','{\"imageId\":10,"));
            // Id 10 with no extension in the address gives the file book_10.
            assertEquals(plain.length(), new File(FileUtils.getImagesLocalFolder(activity), "book_10").length());
        } finally {
            plain.delete();
        }
    }

    @Test
    public void updateBookShelfRewritesTheBookRow() {
        BrowserActivity activity = AppHarness.start();
        // The book row must exist before the update, or there is nothing to rewrite.
        AppHarness.addDownloadedBook(activity, "31", new File(activity.getFilesDir(), "History.pdf"));
        // Id and language are sent as JSON numbers but read back as the strings "31" and "1".
        AppHarness.send(activity, "UpdateBookShelf", "{\"id\":31,\"language_id\":1,\"title\":\"World History\",\"page_offset\":\"2\"}");
        ManagerBooks books = ManagerBooks.getInstance(activity);
        assertEquals("World History", books.getBookTitle("31"));
        assertEquals("1", books.getBookLanguage("31"));
        assertEquals("2", books.getBookOffset("31"));
    }

    @Test
    public void notificationBringsTheWebAppToTheMessages() {
        // The activity is built here without AppHarness.start, so the local servers are started
        // directly.
        LocalServers.start();
        ActivityController<BrowserActivity> controller = Robolectric.buildActivity(BrowserActivity.class, notification()).setup();
        // Background work is waited for so the web app's loads finish before the held navigation
        // is checked.
        AppHarness.waitForBackgroundWork();
        BrowserActivity activity = controller.get();
        // Held until the web app has landed.
        assertFalse(AppHarness.lastUrl(activity).contains("Navigate"));
        AppHarness.send(activity, "HideSplash", "");
        // HideSplash marks the web app as landed and releases the held Navigate answer.
        assertEquals(TO_INBOX, AppHarness.lastUrl(activity));

        // A push while the app is shown asks the web app to sync.
        NorterexApplication.getHandlerForClass(BrowserActivity.class.getName()).sendEmptyMessage(160);
        // The handler only posts the message, so the main looper is idled before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppHarness.lastUrl(activity).endsWith("'SyncNow')"));

        // newIntent reaches the running activity; the web app has already landed, so navigation
        // happens without a new HideSplash.
        controller.newIntent(notification());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(TO_INBOX, AppHarness.lastUrl(activity));
    }

    /** The intent of a notification that MyFirebaseMessagingService shows while the app is in the background. */
    private static Intent notification() {
        // Built fresh for each use, so the first start and the later newIntent carry identical
        // extras; the originator extra names the messaging service class.
        return new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class)
                .putExtra(GcmIntentService.INTENT_EXTRA_MESSAGE_TYPE, 3)
                .putExtra(GcmIntentService.INTENT_EXTRA_MESSAGE_ID, "77")
                .putExtra(Constants.INTENT_ORIGINATOR, GcmIntentService.class.getCanonicalName());
    }

    @Test
    public void destroyEndsTheDownloads() throws Exception {
        BrowserActivity activity = AppHarness.start();
        AppHarness.send(activity, "DownloadBook", "{\"bookId\":\"41\",\"url\":\"https://cnt.eduplatform.example/sample-book.pdf\","
                + "\"languageId\":\"2\",\"bookTitle\":\"Sample\",\"pageOffset\":\"0\",\"matahBook\":0,\"drmType\":\"0\"}");
        // The private downloader field is read by reflection; it is non-null while a book download
        // is running.
        Field downloader = BookDownloader.class.getDeclaredField("mDownloader");
        downloader.setAccessible(true);
        assertNotNull(downloader.get(BookDownloader.getInstance()));

        // The full pause, stop and destroy sequence must both clear the downloader and unregister
        // the handler.
        AppHarness.controller.pause().stop().destroy();
        assertNull(downloader.get(BookDownloader.getInstance()));
        assertNull(NorterexApplication.getHandlerForClass(BrowserActivity.class.getName()));
    }
}
