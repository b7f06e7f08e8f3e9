/*
 * Creates a bookmark and a highlight through BmManager and HlManager as user 77 and collects the
 * javascript: urls the app posts to BrowserActivity's handler. It pulls out the rows sent with
 * AddBookElement, then closes the book and feeds those rows back, renamed to the web app's field
 * names, through the InitBookmarksInfoForBook and InitHighlightsInfoForBook handlers. The
 * assertions check that ids, user, text holding double quotes, colour, creation time to the second
 * and the highlight's coordinates survive the trip.
 */
package com.norterex.app.reader.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.norterex.app.common.KsSharedPrefs;
import com.norterex.app.common.NorterexApplication;
import com.norterex.app.js.handlers.HandlersStore;
import com.norterex.app.js.handlers.JSRequestHandler;
import com.norterex.app.manager.BmManager;
import com.norterex.app.manager.HlManager;
import com.norterex.app.ui.BrowserActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * A bookmark and a highlight made in the reader go to the web app's bookmarks and highlights
 * tables, and come back unchanged through the handlers that load them when the book opens again.
 */
@RunWith(RobolectricTestRunner.class)
public class BookmarkHighlightSyncTest {

    /**
     * Every message object posted to the handler registered for BrowserActivity, in posting order;
     * addedRow searches it.
     */
    private final List<String> mWebViewUrls = new ArrayList<>();

    @Test
    public void bookmarkAndHighlightSurviveRoundTripThroughWebApp() throws Exception {
        // The stored user id is what the new items carry as user_id, and it comes back below as
        // "77" on both.
        KsSharedPrefs.INSTANCE.putString("my_id", "77", true);
        // Registered under BrowserActivity's class name, so the messages the app addresses to that
        // activity land here; each obj is kept as a url string.
        NorterexApplication.registerHandlerForClass(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                mWebViewUrls.add((String) msg.obj);
            }
        }, BrowserActivity.class.getName());
        // AsyncTask work runs inline on the calling thread, so the sync calls below have posted
        // their urls on return; only the main looper still needs idling.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        Bookmark bookmark = BmManager.manageBookmark(12, 5, "Chapter two", true);
        // Syncing posts the bookmark to the web app as an AddBookElement request for the bookmarks
        // table.
        BmManager.syncItemToDb(bookmark);
        TextSelectionDetails selection = new TextSelectionDetails(10f, 20f);
        // The double quotes test escaping in both the JSON and the single-quoted javascript
        // literal that carries it.
        selection.setSelectedText("a \"quoted\" line");
        selection.setPageNum(5);
        // Points are "{x, y}" strings; 640.25 and 300.0 come back below as the annotation's start
        // Y and end X.
        selection.setPageStaringPoint("{72.5, 640.25}");
        selection.setPageEndPoint("{300.0, 652.5}");
        Highlight highlight = HlManager.addHighLightToTheBook("12", 0xFFEE00, selection);
        // Delivers the posted messages to the collecting handler, filling mWebViewUrls.
        ShadowLooper.idleMainLooper();

        JSONObject bookmarkRow = addedRow("bookmarks");
        JSONObject highlightRow = addedRow("highlights");

        // The book is closed and opened again: the caches are empty until the web app answers.
        BmManager.onBookClosed();
        HlManager.onBookClosed();
        // Once the book is closed the cache is empty, so any bookmark found later came from the
        // answer below.
        assertTrue(BmManager.getBookmarksAsList().isEmpty());

        // The bookmark item repeats the snake_case row under the web app's camelCase names, with
        // ids and page number as strings.
        JSONObject bookmarkItem = new JSONObject()
                .put("bookmarkId", String.valueOf(bookmarkRow.getLong("bookmark_id")))
                .put("bookId", String.valueOf(bookmarkRow.getInt("book_id")))
                .put("userId", bookmarkRow.getString("user_id"))
                .put("bookmarkText", bookmarkRow.getString("bookmark_text"))
                .put("pageNumber", String.valueOf(bookmarkRow.getInt("page_number")))
                .put("creationDate", bookmarkRow.getString("creation_date"))
                .put("creationTime", bookmarkRow.getString("creation_time"));
        // The highlight item uses numbers for ids, user, colour, flags and page, and turns the
        // row's is_shared boolean into 1 or 0.
        JSONObject highlightItem = new JSONObject()
                .put("highlightId", highlightRow.getLong("highlight_id"))
                .put("bookId", highlightRow.getInt("book_id"))
                .put("userId", Integer.parseInt(highlightRow.getString("user_id")))
                .put("startLocation", highlightRow.getString("start_location"))
                .put("endLocation", highlightRow.getString("end_location"))
                .put("highlightText", highlightRow.getString("highlight_text"))
                .put("color", highlightRow.getInt("color"))
                .put("isNote", highlightRow.getInt("is_note"))
                .put("pageNumber", highlightRow.getInt("page_number"))
                .put("isShared", highlightRow.getBoolean("is_shared") ? 1 : 0)
                .put("creationDate", highlightRow.getString("creation_date"))
                .put("creationTime", highlightRow.getString("creation_time"));
        // A new highlight's deleted_ts goes out as the text DEFAULT.
        assertEquals("DEFAULT", highlightRow.getString("deleted_ts"));
        answer("InitBookmarksInfoForBook", new JSONArray().put(bookmarkItem));
        answer("InitHighlightsInfoForBook", new JSONArray().put(highlightItem));

        assertTrue(BmManager.pageHasBookmark(5));
        Bookmark loadedBookmark = BmManager.getBookmarksAsList().get(0);
        assertEquals(bookmark.mItemId, loadedBookmark.mItemId);
        assertEquals(12, loadedBookmark.mBookId);
        assertEquals("77", loadedBookmark.mUserId);
        assertEquals("Chapter two", loadedBookmark.mBookmarkText);
        // Compared in whole seconds, so milliseconds lost on the way through the row do not fail
        // the check.
        assertEquals(bookmark.mCreationDate.getTime() / 1000, loadedBookmark.mCreationDate.getTime() / 1000);

        // Found by the id given at creation together with its page, 5.
        Highlight loadedHighlight = HlManager.getHighlightById(highlight.mItemId, 5);
        assertNotNull(loadedHighlight);
        assertEquals("77", loadedHighlight.mUserId);
        assertEquals("a \"quoted\" line", loadedHighlight.mHighlightText);
        assertEquals(0xFFEE00, loadedHighlight.mColor);
        // AnnotationData reads the stored "{x, y}" strings back into numbers.
        AnnotationData annotation = new AnnotationData(loadedHighlight);
        assertEquals(AnnotationData.AnnotationType.TEXT_HIGHLIGHTS, annotation.getType());
        assertEquals(640.25, annotation.getStartY(), 1e-6);
        assertEquals(300.0, annotation.getEndX(), 1e-6);
    }

    /** The row the app asked the web app to add to the table, from its AddBookElement call. */
    private JSONObject addedRow(String table) throws Exception {
        // Scans in posting order and returns the first AddBookElement row for the table; other
        // commands are skipped.
        for (String url : mWebViewUrls) {
            String prefix = "sendToJs('AddBookElement','";
            int start = url.indexOf(prefix);
            if (start >= 0) {
                // url.length() - 2 drops the closing "')"; the literal is unescaped before JSON
                // parsing, e.g. {\"a\":1} becomes {"a":1}.
                JSONObject params = new JSONObject(jsStringValue(url.substring(start + prefix.length(), url.length() - 2)));
                if (table.equals(params.getString("tableName"))) {
                    return params.getJSONObject("jsonStr");
                }
            }
        }
        throw new AssertionError("no AddBookElement for " + table + " in " + mWebViewUrls);
    }

    /** The text the web page gets from a single-quoted string literal of the javascript: url. */
    private static String jsStringValue(String literal) {
        StringBuilder value = new StringBuilder();
        for (int i = 0; i < literal.length(); i++) {
            char c = literal.charAt(i);
            // A backslash and the character after it become that character, with n, t and r mapped
            // to newline, tab and carriage return, so \\ gives \ and \' gives '; a backslash at
            // the very end is kept.
            if (c == '\\' && i + 1 < literal.length()) {
                c = literal.charAt(++i);
                c = c == 'n' ? '\n' : c == 't' ? '\t' : c == 'r' ? '\r' : c;
            }
            value.append(c);
        }
        return value.toString();
    }

    private static void answer(String command, JSONArray items) {
        JSRequestHandler handler = HandlersStore.INSTANCE.getJSHandler(command);
        // The items go in as the third parameter, a JSON array string; the first two are null.
        handler.setParams(null, null, items.toString());
        // The assertions follow with no idling, so the loaded bookmark and highlight must be in
        // the managers when this returns.
        handler.processRequest();
    }
}
