package com.norterex.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.webkit.WebView;

import com.norterex.app.manager.ManagerDB;
import com.norterex.app.reader.BookReader;
import com.norterex.app.reader.BookReaderMobile;
import com.norterex.app.reader.BookReaderTablet;
import com.norterex.app.ui.BrowserActivity;
import com.norterex.app.ui.fragments.ClassoosWebViewFragment;
import com.norterex.stubs.server.LocalServers;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

/** Test helper: starts the app the way the launcher does and plays the web app's side of the JS bridge. */
public final class AppHarness {

    private static final long BACKGROUND_WORK_TIMEOUT_MS = 60000;

    /** The controller of the activity that start() launched, to pause, resume or rotate it. */
    public static ActivityController<BrowserActivity> controller;

    private AppHarness() {
    }

    /** Starts the server stand-in, then BrowserActivity from the manifest's launcher intent. */
    public static BrowserActivity start() {
        // The reader only ever sets this flag (a device is a tablet or not for the whole process): each start is a new one.
        BookReader.tabletMode = false;
        LocalServers.start();
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        controller = Robolectric.buildActivity(BrowserActivity.class, launcher).setup();
        BrowserActivity activity = controller.get();
        waitForBackgroundWork();
        return activity;
    }

    /** The main web view that hosts the web app. */
    public static WebView webView(BrowserActivity activity) {
        ClassoosWebViewFragment fragment = (ClassoosWebViewFragment)
                activity.getFragmentManager().findFragmentByTag(ClassoosWebViewFragment.TAG);
        return (WebView) fragment.getView();
    }

    /** The web app calls window.cpjs.sendData(command, json); the app's answers are handled before this returns. */
    public static void send(BrowserActivity activity, String command, String json) {
        Object bridge = shadowOf(webView(activity)).getJavascriptInterface("cpjs");
        try {
            Method sendData = bridge.getClass().getMethod("sendData", String.class, String.class);
            sendData.setAccessible(true);
            sendData.invoke(bridge, command, json);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        waitForBackgroundWork();
    }

    /** The last URL (usually a javascript: answer) that the app loaded into the main web view. */
    public static String lastUrl(BrowserActivity activity) {
        return shadowOf(webView(activity)).getLastLoadedUrl();
    }

    /** The javascript: URL that answers the web app with function(json); json null for a call without one. */
    public static String answer(String function, String json) {
        return "javascript:window.angular.element($('body')).scope().NativeInterface.sendToJs('" + function + "'"
                + (json == null ? "" : ",'" + json + "'") + ")";
    }

    /** The activity the app started last, created and shown from its intent. */
    public static <T extends Activity> ActivityController<T> startNext(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Lets drawer slides run to their end: they move on each drawing of the window. */
    public static void settle(Activity activity) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    /** Runs the main looper until the AsyncTasks started so far have finished and their results are handled. */
    public static void waitForBackgroundWork() {
        ThreadPoolExecutor executor = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + BACKGROUND_WORK_TIMEOUT_MS;
        long settled = -1;
        int checks = 0;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            long count = executor.getTaskCount();
            // A task on its way to a new worker thread is not counted yet, so the count must hold a while.
            if (count == executor.getCompletedTaskCount()) {
                checks = count == settled ? checks + 1 : 0;
                settled = count;
                if (checks >= 3) {
                    return;
                }
            } else {
                settled = -1;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        throw new AssertionError("background work still running after " + BACKGROUND_WORK_TIMEOUT_MS + " ms");
    }

    /**
     * Records file as the downloaded plain book bookId (the books table row BookDownloader writes; title = the
     * file name without ".pdf", language "2"), then opens it as the web app does: OpenBook {bookId}.
     * Returns the reader once its document has loaded, or null when no reader was shown.
     */
    public static BookReader openBook(BrowserActivity activity, String bookId, File file) {
        addDownloadedBook(activity, bookId, file);
        send(activity, "OpenBook", "{\"bookId\":\"" + bookId + "\"}");
        return reader(activity);
    }

    /** The books table row that a finished download of a plain book leaves. */
    public static void addDownloadedBook(Context context, String bookId, File file) {
        ContentValues values = new ContentValues();
        values.put("server_book_id", bookId);
        values.put("book_url", file.getAbsolutePath());
        values.put("book_lang", "2");
        values.put("book_title", file.getName().replaceFirst("\\.pdf$", ""));
        try {
            ManagerDB.insertDataToDbTable(context, 1, values);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The reader fragment that BrowserActivity shows (phone or tablet), or null. */
    public static BookReader reader(BrowserActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        String tag = BrowserActivity.tabletMode ? BookReaderTablet.TAG : BookReaderMobile.TAG;
        return (BookReader) activity.getFragmentManager().findFragmentByTag(tag);
    }
}
