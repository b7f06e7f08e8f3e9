/*
 * Exercises the book reader on a tablet-sized screen (smallest width 600dp) once a book is open,
 * and holds static helpers that BookReaderMobileTest also uses. open() writes an 8-page PDF
 * through TestBooks and registers it as downloaded. It then sends the web app's UpdateBookShelf
 * and OpenBook messages through AppHarness and returns the reader that results. The tests then
 * simulate touches, seek-bar moves, clicks and handler messages, running the main looper after
 * each step so posted work lands before the assertions. Pages are 1-based and equal the seek bar's
 * progress. The static bookId rises with every open(), so each test gets a book without a saved
 * position, and tests that reopen a book reuse the current bookId without calling open() again.
 */
package com.norterex.app.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.norterex.android.app.R;
import com.norterex.app.AppHarness;
import com.norterex.app.TestBooks;
import com.norterex.app.common.NorterexApplication;
import com.norterex.app.manager.BmManager;
import com.norterex.app.manager.ManagerBooks;
import com.norterex.app.manager.ReaderManager;
import com.norterex.app.reader.data.TextSelectionDetails;
import com.norterex.app.reader.nativereader.KsPdfViewCtrl;
import com.norterex.app.ui.BrowserActivity;
import com.norterex.app.ui.mobileActivities.GoToPageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.Locale;

/** The reader on a tablet once a book is open: pages, contents, search, settings, speech, leaving. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw600dp")
public class BookReaderTabletTest {

    /** Pages before 5 are labelled two more than their number, pages from 5 on "p1", "p2", ... */
    static final String OFFSETS = "[{\"from\":0,\"offset\":2,\"prefix\":\"\"},{\"from\":5,\"offset\":-4,\"prefix\":\"p\"}]";

    /** The id of the book that open() opened last; each test opens a book of its own (the reading position is kept per id). */
    static int bookId = 700;

    /** Opens an 8-page book (a chapter every two pages) with the page offsets, as the web app does. */
    static BookReader open(BrowserActivity activity, String offsets) throws Exception {
        // The id is incremented before use, so bookId names the book just opened and tests can
        // reopen it or register data for bookId + 1.
        bookId++;
        File file = TestBooks.write(new File(activity.getExternalFilesDir(null), "books/" + bookId + ".pdf"), 8, "Test book", null);
        AppHarness.addDownloadedBook(activity, String.valueOf(bookId), file);
        // page_offset is a JSON string holding the offsets JSON with its quotes escaped, or JSON
        // null. For example, "[]" is sent as "page_offset":"[]".
        AppHarness.send(activity, "UpdateBookShelf", "{\"id\":" + bookId + ",\"language_id\":2,\"title\":\"Test book\",\"page_offset\":"
                + (offsets == null ? "null" : "\"" + offsets.replace("\"", "\\\"") + "\"") + "}");
        AppHarness.send(activity, "OpenBook", "{\"bookId\":\"" + bookId + "\"}");
        // After OpenBook, this is the reader the activity holds. Tests expect null here once a
        // book has been left.
        return AppHarness.reader(activity);
    }

    static int page() {
        // Reads the ReaderManager singleton, so the value reflects whichever reader last changed
        // the page.
        return ReaderManager.getInstance().getCurrentPage();
    }

    static void idle() {
        // Runs the tasks already queued on the paused main looper. Without it, posted page and
        // view updates would not be visible to the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger from fromX to toX across the page; with tap, a single tap at fromX instead. */
    static void touch(View view, float fromX, float toX, boolean tap) {
        // All three events share the down time t; the move comes at t + 20 ms and the up at t + 40
        // ms, always at y 300.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        if (!tap) {
            // The move goes halfway between the two points: from 500 to 100 it passes x 300.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
        }
        // A tap lifts where it went down, so no movement is reported.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, tap ? fromX : toX, 300, 0));
        // Advances the looper clock by 500 ms so that tasks posted with delays after the gesture
        // also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Moves the seek bar thumb to progress and lets go. */
    static void seek(SeekBar seekBar, int progress) {
        seekBar.setProgress(progress);
        // setProgress alone does not report a release; the reader acts on the listener's stop
        // call, which is invoked here as letting go would.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        idle();
    }

    /** Types the label into GoToPageActivity, started by the reader's go-to-page tile, and returns to the reader. */
    static void goToLabel(View tile, String label) {
        tile.performClick();
        // The tile is expected to have started GoToPageActivity; startNext brings it up so its
        // views can be used.
        GoToPageActivity goTo = AppHarness.startNext(GoToPageActivity.class).get();
        ((EditText) goTo.findViewById(R.id.edtGoTo)).setText(label);
        goTo.findViewById(R.id.btnGo).performClick();
        assertTrue(goTo.isFinishing());
        // Takes the app's activity through pause and resume, as happens when the go-to activity
        // finishes and the reader comes back.
        AppHarness.controller.pause().resume();
        idle();
    }

    /** The selection made by the annotations' TextSelect tool reaches the reader as message 103. */
    static void select(String text) {
        TextSelectionDetails selection = new TextSelectionDetails(200, 300);
        selection.setSelectedText(text);
        selection.setPageNum(page());
        selection.setSelectionRect(new RectF(100, 280, 400, 300));
        // The reader's handler is looked up under BookReader's class name, and message 103 carries
        // the selection as its object.
        Handler reader = NorterexApplication.getHandlerForClass(BookReader.class.getName());
        reader.sendMessage(reader.obtainMessage(103, selection));
        idle();
    }

    /** The topmost view in the activity's window manager: the reader's popup, or the window when there is none. */
    static View popup(BrowserActivity activity) {
        // The shadow window manager lists the views added to it in order, so the last one is the
        // topmost.
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(activity.getSystemService(WindowManager.class))).getViews();
        return views.get(views.size() - 1);
    }

    @Test
    public void pagesTurnAndJumpByPageLabelAndTapShowsBars() throws Exception {
        BrowserActivity activity = AppHarness.start();
        View root = open(activity, OFFSETS).getView();
        SeekBar seekBar = root.findViewById(R.id.SeekBar);
        TextView label = root.findViewById(R.id.BookTextPageNum);
        // The bar's maximum equals the book's 8 pages.
        assertEquals(8, seekBar.getMax());

        // A 400-pixel swipe from right to left turns one page, from 1 to 2.
        touch(root.findViewById(R.id.pdfviewctrl), 500, 100, false);
        assertEquals(2, page());
        assertEquals(2, seekBar.getProgress());
        // the web app's direction is right to left by default: the number reads first on the right
        assertEquals("(2 / 8)  4", label.getText().toString());

        seek(seekBar, 6);
        assertEquals(6, page());
        // Page 6 is in the range from 5, so it is labelled "p" + (6 - 4) = "p2".
        assertEquals("p2  (6 / 8)", label.getText().toString());

        // a label is looked for in each range's own pages; the first range that holds it wins
        goToLabel(root.findViewById(R.id.frlGoToPage), "3");
        // Page 1 carries "3" in the first range (1 + 2), and the search stops there.
        assertEquals(1, page());

        // the bars hide on a timer thread of the reader's own, 2.5 s after the last touch
        View topBar = root.findViewById(R.id.topBar);
        // The loop waits up to 200 times 50 ms (about 10 s) of real time for the hiding to set tag
        // 1. Each pass idles the looper so anything the timer thread posted is run.
        for (int i = 0; i < 200 && !Integer.valueOf(1).equals(topBar.getTag()); i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(1, topBar.getTag());
        touch(root.findViewById(R.id.pdfviewctrl), 300, 300, true);
        // A tap shows the bars again, setting the tag back to 0.
        assertEquals(0, topBar.getTag());

        // an empty list of offsets labels the pages by number
        root = open(AppHarness.start(), "[]").getView();
        // With no ranges, page 1 of 8 is labelled plainly as "1".
        assertEquals("(1 / 8)  1", ((TextView) root.findViewById(R.id.BookTextPageNum)).getText().toString());
    }

    @Test
    public void lastPageIsRestoredWhenTheBookOpensAgain() throws Exception {
        BrowserActivity activity = AppHarness.start();
        View root = open(activity, null).getView();
        seek((SeekBar) root.findViewById(R.id.SeekBar), 5);
        // Back is sent as a key down followed by a key up through the activity, as the hardware
        // key would arrive.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertNull(AppHarness.reader(activity));

        // Sends OpenBook for the same id without calling open(), which would move on to a new id.
        AppHarness.send(activity, "OpenBook", "{\"bookId\":\"" + bookId + "\"}");
        BookReader reader = AppHarness.reader(activity);
        // The position saved for this id is restored: page 5, with the seek bar at 5.
        assertEquals(5, page());
        assertEquals(5, ((SeekBar) reader.getView().findViewById(R.id.SeekBar)).getProgress());
    }

    @Test
    public void contentsDrawerGoesToTheChapter() throws Exception {
        BrowserActivity activity = AppHarness.start();
        View root = open(activity, null).getView();
        root.findViewById(R.id.imbToc).performClick();
        idle();
        DrawerLayout drawer = root.findViewById(R.id.root);
        ListView toc = root.findViewById(R.id.lsvSideListView);
        // Child 1 of the reader's DrawerLayout is the side panel that holds the contents list.
        View side = drawer.getChildAt(1);
        // Settling lets the drawer's animation finish before isDrawerOpen is checked.
        AppHarness.settle(activity);
        assertTrue(drawer.isDrawerOpen(side));
        // The contents list has 8 rows for the 8-page book; row 4 is labelled "Chapter 3" and
        // leads to page 5.
        assertEquals(8, toc.getAdapter().getCount());
        View row = toc.getAdapter().getView(4, null, toc);
        assertEquals("Chapter 3", ((TextView) row.findViewById(R.id.text_toc)).getText().toString());
        toc.performItemClick(row, 4, 4);
        AppHarness.settle(activity);
        assertEquals(5, page());
        // Choosing a chapter also closes the drawer.
        assertFalse(drawer.isDrawerOpen(side));
    }

    @Test
    public void searchListsHitsUnderChaptersAndGoesToTheHit() throws Exception {
        BrowserActivity activity = AppHarness.start();
        View root = open(activity, null).getView();
        View search = search(activity, root, "page 5");
        ListView results = search.findViewById(R.id.list);
        // Searching "page 5" yields one hit, shown under its chapter, "Chapter 3".
        assertEquals(1, results.getAdapter().getCount());
        View row = results.getChildAt(0);
        assertEquals("Chapter 3", ((TextView) row.findViewById(R.id.search_text_toc_ltr)).getText().toString());
        Spanned text = (Spanned) ((TextView) row.findViewById(R.id.search_txt_ltr)).getText();
        // Takes the first background span of the row's text; a row with no highlight would make
        // this index throw.
        BackgroundColorSpan mark = text.getSpans(0, text.length(), BackgroundColorSpan.class)[0];
        // The highlighted part reads "Page 5" although "page 5" was typed, so the match ignores
        // case.
        assertEquals("Page 5", text.subSequence(text.getSpanStart(mark), text.getSpanEnd(mark)).toString());

        results.performItemClick(row, 0, 0);
        idle();
        assertEquals(5, page());
        // Going to the hit also selects it: the view's selection begins on page 5.
        assertEquals(5, ((KsPdfViewCtrl) root.findViewById(R.id.pdfviewctrl)).getSelectionBeginPage());
        // the page change still reaches the reader after the search
        assertEquals(5, ((SeekBar) root.findViewById(R.id.SeekBar)).getProgress());
        assertFalse(shown(activity, "SearchBookFragment"));
    }

    @Test
    public void searchWithNoHitEndsWithAnEmptyList() throws Exception {
        BrowserActivity activity = AppHarness.start();
        View search = search(activity, open(activity, null).getView(), "zebra");
        assertEquals(0, ((ListView) search.findViewById(R.id.list)).getAdapter().getCount());
        // A search with no hit still hides its progress indicator at the end.
        assertEquals(View.GONE, search.findViewById(R.id.progress).getVisibility());
    }

    /** Whether the fragment with the tag is on screen. */
    static boolean shown(Activity activity, String tag) {
        Fragment fragment = activity.getFragmentManager().findFragmentByTag(tag);
        // Gives false both for a tag never used and for a fragment that was removed.
        return fragment != null && fragment.isAdded();
    }

    /** Opens the search from the bottom bar and searches for the text; returns the search screen. */
    static View search(BrowserActivity activity, View root, String text) {
        // The tile is chosen by BrowserActivity.tabletMode, so the same helper works in both test
        // classes.
        root.findViewById(BrowserActivity.tabletMode ? R.id.frlSearchInTheBook : R.id.frlSearch).performClick();
        idle();
        View search = activity.getFragmentManager().findFragmentByTag("SearchBookFragment").getView();
        EditText field = search.findViewById(R.id.find_field_search);
        field.setText(text);
        // Only the key-down of Enter is sent; the search is expected to start from it.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // Waits for the search's background work before the caller reads the results list.
        AppHarness.waitForBackgroundWork();
        return search;
    }

    @Test
    public void settingsSwitchNightModeLockBookmarkStripBrightnessAndSpeechSpeed() throws Exception {
        BrowserActivity activity = AppHarness.start();
        View root = open(activity, null).getView();
        // A bookmark with the note "Read again" is put on the current page; later the strip must
        // show it.
        BmManager.manageBookmark(bookId, page(), "Read again", true);
        root.findViewById(R.id.imbSettings).performClick();
        idle();
        View settings = activity.getFragmentManager().findFragmentByTag("SettingsFragment").getView();
        // The static lock flag may be left over from another test, so it is cleared before the
        // lock switch is clicked.
        BookReader.currentOrientationModeLock = false;

        // The theme is compared with its value before the click, because static state may be left
        // over from an earlier test.
        boolean night = BookReader.isNightTheme();
        settings.findViewById(R.id.switchTheme).performClick();
        assertEquals(!night, BookReader.isNightTheme());
        settings.findViewById(R.id.switchLockScreen).performClick();
        // Turning the lock on with the flag cleared fixes the activity to portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        View strip = root.findViewById(R.id.lilBookmarkContent);
        settings.findViewById(R.id.switchHighlights).performClick();
        // The strip's tag reads 1 after the first click of the switch and 0 after the second.
        assertEquals(1, strip.getTag());
        settings.findViewById(R.id.switchHighlights).performClick();
        assertEquals(0, strip.getTag());
        assertEquals("Read again", ((TextView) root.findViewById(R.id.txvBookmarkContent)).getText().toString());

        SeekBar brightness = settings.findViewById(R.id.brightness_settings_seek);
        // Progress 5 is reported as a user change and then released, just as a drag would report
        // it.
        shadowOf(brightness).getOnSeekBarChangeListener().onProgressChanged(brightness, 5, true);
        shadowOf(brightness).getOnSeekBarChangeListener().onStopTrackingTouch(brightness);
        // a thumb near the left end is kept at the lowest brightness allowed, 20 of 255
        assertEquals(20 / 255f, activity.getWindow().getAttributes().screenBrightness, 0.0001);
        // The clamped 20 goes both to the window, as the fraction 20 / 255 (about 0.078), and to
        // the system brightness setting.
        assertEquals(20, Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        SeekBar speed = settings.findViewById(R.id.tts_speed_settings_seek);
        shadowOf(speed).getOnSeekBarChangeListener().onProgressChanged(speed, 100, true);
        shadowOf(speed).getOnSeekBarChangeListener().onStopTrackingTouch(speed);
        // the right end of the bar speaks twice as fast (the engine keeps the rate in percent)
        Bundle params = ReflectionHelpers.getField(ShadowTextToSpeech.getLastTextToSpeechInstance(), "mParams");
        assertEquals(200, params.getInt(TextToSpeech.Engine.KEY_PARAM_RATE));

        // Settings tapped again: one panel, in a drawer that stays open.
        root.findViewById(R.id.imbSettings).performClick();
        idle();
        AppHarness.settle(activity);
        DrawerLayout drawer = root.findViewById(R.id.root);
        assertTrue(drawer.isDrawerOpen(drawer.getChildAt(1)));
        // The settings container holds exactly one child, so tapping Settings again does not add a
        // second panel.
        assertEquals(1, ((ViewGroup) root.findViewById(R.id.frlSettings)).getChildCount());
    }

    @Test
    public void selectionIsReadAloudUntilStopped() throws Exception {
        readAloudUntilStopped();
    }

    /** Speaks a selection from the popup of a newly opened book, then stops it from the speaking popup. */
    static void readAloudUntilStopped() throws Exception {
        // Makes the shadow engine report British English as available for speech.
        ShadowTextToSpeech.addLanguageAvailability(Locale.UK);
        BrowserActivity activity = AppHarness.start();
        open(activity, null);
        // The engine instance is the one created while the book opened.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // the engine has started
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        select("Page 1 of the test book");
        // Clicking tts_txt in the selection popup speaks the selected text; the speaking popup
        // then offers tts_stop_btn.
        popup(activity).findViewById(R.id.tts_txt).performClick();
        assertEquals("Page 1 of the test book", shadowOf(tts).getLastSpokenText());
        popup(activity).findViewById(R.id.tts_stop_btn).performClick();
        assertTrue(shadowOf(tts).isStopped());
        // After stopping, no popup is left, so the topmost view is the window's own decor view.
        assertTrue(popup(activity) == activity.getWindow().getDecorView());
    }

    @Test
    public void bookshelfAndDownloadsTilesLeaveTheBook() throws Exception {
        BrowserActivity activity = AppHarness.start();
        View root = open(activity, null).getView();
        root.findViewById(R.id.frlBackToBookshelf).performClick();
        idle();
        assertNull(AppHarness.reader(activity));
        // The web app is told to navigate to the bookshelf, a call that AppHarness.lastUrl
        // records.
        assertTrue(AppHarness.lastUrl(activity).contains("'Navigate','{\"action\":\"bookshelf\"}'"));

        AppHarness.send(activity, "OpenBook", "{\"bookId\":\"" + bookId + "\"}");
        // The book is reopened first, because the first tile already closed the reader.
        AppHarness.reader(activity).getView().findViewById(R.id.frlItemsForDownload).performClick();
        idle();
        assertNull(AppHarness.reader(activity));
        assertTrue(AppHarness.lastUrl(activity).contains("'Navigate','{\"action\":\"booksDownload\"}'"));
    }

    @Test
    public void mainMenuTileOpensTheAppMenu() throws Exception {
        BrowserActivity activity = AppHarness.start();
        View root = open(activity, null).getView();
        root.findViewById(R.id.frlGeneralMenu).performClick();
        AppHarness.settle(activity);
        // The main-menu tile closes the reader and opens the app's own drawer instead.
        assertNull(AppHarness.reader(activity));
        DrawerLayout menu = activity.findViewById(R.id.drawer_layout);
        assertTrue(menu.isDrawerOpen(activity.findViewById(R.id.main_menu_list)));
    }

    @Test
    public void advancedButtonOpensTheBookPageInTheBrowser() throws Exception {
        BrowserActivity activity = AppHarness.start();
        // The link is registered for bookId + 1, the id that the next open() will use.
        ManagerBooks.addAdvancedMatachBook(String.valueOf(bookId + 1), "https://kotar.example/book/7");
        View root = open(activity, null).getView();
        // Page 4 is chosen before the click, because the page is carried in the started intent's
        // URL.
        seek((SeekBar) root.findViewById(R.id.SeekBar), 4);
        View kotar = root.findViewById(R.id.imbKotar);
        assertEquals(View.VISIBLE, kotar.getVisibility());
        kotar.performClick();
        // Takes the next intent the activity asked to start, which the click is expected to have
        // produced.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://kotar.example/book/7#4.0.0.default", intent.getStringExtra("LinkEditor.url"));
        assertEquals(10, intent.getIntExtra("LinkEditor.mode", 0));
    }
}
