package com.norterex.app.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.norterex.android.app.R;
import com.norterex.app.AppHarness;
import com.norterex.app.TestBooks;
import com.norterex.app.manager.FiltersManager;
import com.norterex.app.manager.HlManager;
import com.norterex.app.reader.nativereader.KsPdfViewCtrl;
import com.norterex.app.ui.BrowserActivity;
import com.norterex.app.utils.Utils;
import com.pdftron.pdf.Annot;

import org.apache.commons.text.StringEscapeUtils;
import org.json.JSONObject;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

/** The reader's controls as a user drives them, and the web app's side of the bridge, for the reader's tests. */
public abstract class ReaderTestBase {

    /** Page 1's line "Page 1 of the test book, chapter 1" runs from x 72 on baseline 700. */
    protected static final double LINE_Y = 705;

    private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

    private static int sBookId = 100;

    protected interface BookChange {
        void apply(File book) throws IOException;
    }

    protected BrowserActivity mActivity;
    protected BookReader mReader;
    protected KsPdfViewCtrl mView;

    /**
     * Opens a new book (a new id each time: the managers keep a book's items while its id stays)
     * and answers the reader's requests for its bookmarks and highlights, as the web app does.
     */
    protected void openBook() throws IOException {
        openBook(file -> { });
    }

    /** The same, with the book's file changed by the test before it is opened. */
    protected void openBook(BookChange change) throws IOException {
        HlManager.onBookClosed(); // as after the previous test's book: no page counts as drawn
        mActivity = AppHarness.start();
        String bookId = String.valueOf(++sBookId);
        File book = TestBooks.write(new File(mActivity.getExternalFilesDir(null), "books/" + bookId + ".pdf"), 4, "Notes", null);
        change.apply(book);
        mReader = AppHarness.openBook(mActivity, bookId, book);
        mView = mReader.getView().findViewById(R.id.pdfviewctrl);
        AppHarness.send(mActivity, "InitBookmarksInfoForBook", "[]");
        AppHarness.send(mActivity, "InitHighlightsInfoForBook", "[]");
    }

    /** Long-presses page 1's line at page x from, drags to page x to and lifts. */
    protected void select(double fromX, double toX) {
        double[] from = screen(fromX, LINE_Y);
        double[] to = screen(toX, LINE_Y);
        long t = SystemClock.uptimeMillis();
        touch(t, MotionEvent.ACTION_DOWN, from);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(t, MotionEvent.ACTION_MOVE, to);
        touch(t, MotionEvent.ACTION_UP, to);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void tap(double x, double y) {
        tapScreen(screen(x, y));
    }

    /** Taps the note or link icon that the reader puts at the start of the line whose page y is given. */
    protected void tapIcon(double y) throws Exception {
        tapScreen(drawnAt(iconPoint(y)));
    }

    protected double[] iconPoint(double y) {
        return new double[]{mView.getWidth() * 0.015 + 4, screen(0, y)[1] + mView.getHeight() * 0.03 + 4};
    }

    /** The screen point, once an annotation is drawn there (the reader draws on threads of its own). */
    protected double[] drawnAt(double[] point) throws Exception {
        for (int i = 0; i < 100 && !mView.getAnnotationAt((int) point[0], (int) point[1]).isValid(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return point;
    }

    protected void tapScreen(double[] point) {
        long t = SystemClock.uptimeMillis();
        touch(t, MotionEvent.ACTION_DOWN, point);
        touch(t, MotionEvent.ACTION_UP, point);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void touch(long downTime, int action, double[] point) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, (float) point[0], (float) point[1], 0);
        mView.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Clicks the button in the popup that the reader shows over the page. */
    protected void click(int buttonId) {
        View button = null;
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(mActivity.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            button = button != null ? button : window.findViewById(buttonId);
        }
        assertNotNull("no popup button " + mActivity.getResources().getResourceEntryName(buttonId), button);
        button.performClick();
        AppHarness.waitForBackgroundWork();
    }

    /** The screen point of a point on the page shown. */
    protected double[] screen(double x, double y) {
        return mView.convPagePtToScreenPt(x, y, mView.getCurrentPage());
    }

    protected Annot annotationAt(double x, double y) throws Exception {
        return annotationAt(screen(x, y));
    }

    /** The annotation at the screen point, once the reader's work has ended. */
    protected Annot annotationAt(double[] point) throws Exception {
        AppHarness.waitForBackgroundWork();
        return mView.getAnnotationAt((int) point[0], (int) point[1]);
    }

    /** Lets a finished activity go as the system does. */
    protected static void destroy(ActivityController<?> controller) {
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        AppHarness.waitForBackgroundWork();
    }

    /** The row of table that the last answer to the web app carries in command. */
    protected JSONObject sent(String command, String table) throws Exception {
        AppHarness.waitForBackgroundWork();
        String url = AppHarness.lastUrl(mActivity);
        String prefix = "sendToJs('" + command + "','";
        assertTrue(url, url.contains(prefix));
        // read as the page's script reads it: no single quote ends the argument early
        String argument = url.substring(url.indexOf(prefix) + prefix.length(), url.lastIndexOf("')"));
        assertFalse(argument, argument.replace("\\\\", "").replace("\\'", "").contains("'"));
        JSONObject params = new JSONObject(StringEscapeUtils.unescapeEcmaScript(argument));
        assertEquals(table, params.getString("tableName"));
        return params.getJSONObject("jsonStr");
    }

    /**
     * Starts the app for user 77 (user type 1) with the dictionary keys, opens the 6-page book 11 and loads its
     * notes 5 to 7, highlight 8, bookmark 9 and links 21 to 23 (23 an audio link) as the web app does.
     */
    public static BrowserActivity openBookWithAnnotations(String... dictionaryKeys) throws IOException {
        FiltersManager.onBookClosed(); // as after the previous test's book
        BrowserActivity activity = AppHarness.start();
        AppHarness.send(activity, "LocaleAndDictionary", dictionary(dictionaryKeys));
        AppHarness.send(activity, "UserDetails", "{\"userId\":\"77\",\"userTypeId\":\"1\"}");
        File book = TestBooks.write(new File(activity.getExternalFilesDir(null), "books/lists.pdf"), 6, "Lists", null);
        AppHarness.openBook(activity, "11", book);
        int yellow = Utils.getColorAsInt(activity, R.color.mark_popup_btn1_color);
        int green = Utils.getColorAsInt(activity, R.color.mark_popup_btn3_color);
        AppHarness.send(activity, "InitHighlightsInfoForBook", "[" + highlight(5, 1, 77, TODAY, yellow, "first note")
                + "," + highlight(6, 3, 88, "2020-01-01", green, "second note") + "," + highlight(7, 4, 77, TODAY, green, "third note")
                + "," + highlight(8, 2, 77, TODAY, yellow, null) + "]");
        AppHarness.send(activity, "InitBookmarksInfoForBook", "[{\"bookmarkId\":\"9\",\"bookId\":\"11\",\"userId\":\"77\","
                + "\"bookmarkText\":\"bm five\",\"pageNumber\":\"5\",\"creationDate\":\"" + TODAY + "\",\"creationTime\":\"09:00:00\"}]");
        AppHarness.send(activity, "InitLinksInfoForBook", "[" + link(21, 2, "77", 5) + "," + link(22, 6, "88", 5) + "," + link(23, 3, "77", 6) + "]");
        return activity;
    }

    /** A JSON dictionary in which each key reads as itself. */
    private static String dictionary(String... keys) {
        StringBuilder json = new StringBuilder("{\"lang\":\"en\",\"direction\":\"ltr\",\"dictionary\":{\"TXT_empty_data\":\"no %@ in %@\"");
        for (String key : keys) {
            json.append(",\"").append(key).append("\":\"").append(key).append('"');
        }
        return json.append("}}").toString();
    }

    /** An item of InitHighlightsInfoForBook; a null note makes it a plain highlight. */
    private static String highlight(int id, int page, int user, String date, int color, String note) {
        return "{\"bookId\":11,\"highlightId\":" + id + ",\"startLocation\":\"{72, " + (700 - 40 * id) + "}\",\"endLocation\":\"{200, 710}\","
                + "\"creationDate\":\"" + date + "\",\"creationTime\":\"10:0" + (id % 10) + ":00\",\"highlightText\":\"marked " + id + "\","
                + "\"note\":" + (note == null ? "null" : "\"" + note + "\"") + ",\"isNote\":" + (note == null ? 0 : 1)
                + ",\"color\":" + color + ",\"pageNumber\":" + page + ",\"userId\":" + user + "}";
    }

    /** An item of InitLinksInfoForBook; media type 6 is an audio link. */
    public static String link(int id, int page, String user, int mediaType) {
        return "{\"userId\":\"" + user + "\",\"linkId\":" + id + ",\"bookId\":\"11\",\"pageNumber\":" + page + ",\"mediaType\":" + mediaType
                + ",\"startPos\":\"{72, 600}\",\"endPos\":\"{200, 610}\",\"forPage\":0,\"sharing\":" + (user.equals("77") ? 0 : 1)
                + ",\"creationDate\":\"" + TODAY + "\",\"linkTitle\":\"Link " + id + "\",\"url\":\"https://example.org/" + id + "\"}";
    }
}
