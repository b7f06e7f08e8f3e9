/*
 * Drives the open book through bridge commands that stand in for the web app, and checks what each
 * shared item leaves on the page, in the managers and in views. Each test opens a book through the
 * base class, sends a command carrying a JSON array, then asserts on drawn annotations, on rows
 * the reader sends back, or on view state. Resending an item with a deletedTs field is how an
 * owner's deletion is played. The tests then expect an UpdateBookElement row whose deleted_ts is
 * not DEFAULT, no drawing left, and a null manager lookup. The note and bookmark tests use the
 * sw600dp qualifier, so the tablet layout is in play.
 */
package com.norterex.app.manager;

import static com.norterex.app.AppHarness.startNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norterex.android.app.R;
import com.norterex.app.AppHarness;
import com.norterex.app.common.KsSharedPrefs;
import com.norterex.app.reader.ReaderTestBase;
import com.norterex.app.ui.NoteViewer;
import com.pdftron.pdf.Annot;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Items that others share reach the open book through the web app's bridge commands and are drawn
 * on the page; the rules they rest on: ownership, one bookmark a page, one icon a line, soft delete.
 */
@RunWith(RobolectricTestRunner.class)
public class SharedItemsTest extends ReaderTestBase {

    /**
     * JSON fragment that tests splice in before an item's closing brace, so the same item arrives
     * again carrying a deletion time.
     */
    private static final String DELETED = "\"deletedTs\":\"2026-01-02 10:00:00\"";

    @Test
    public void sharedHighlightIsDrawnAndRemovedSoftlyWhenItsOwnerDeletesIt() throws Exception {
        openBook();
        // Left without its closing brace so the same fields can be sent once closed as is and once
        // with DELETED appended.
        String item = "{\"highlightId\":501,\"userId\":9,\"pageNumber\":1,\"color\":255,\"isShared\":1,"
                + "\"startLocation\":\"{80,705}\",\"endLocation\":\"{200,705}\",\"highlightText\":\"of the test\"";
        // First send: one live highlight on page 1 running from x 80 to 200 on the test line, so x
        // 95 falls inside it.
        AppHarness.send(mActivity, "UpdateSharedHighlightsInfoForBook", "[" + item + "}]");
        assertEquals(Annot.e_Highlight, annotationAt(95, LINE_Y).getType());

        // Same id 501 resent with a deletion time, which plays the owner deleting it.
        AppHarness.send(mActivity, "UpdateSharedHighlightsInfoForBook", "[" + item + "," + DELETED + "}]");
        // The deletion must reach the web app as an update of the existing row, not as a removal.
        JSONObject row = sent("UpdateBookElement", "highlights");
        assertEquals(501, row.getLong("highlight_id"));
        // The check is only that deleted_ts holds something other than the DEFAULT placeholder.
        assertFalse("DEFAULT".equals(row.getString("deleted_ts")));
        assertFalse(annotationAt(95, LINE_Y).isValid());
        // After the soft delete the manager no longer returns the highlight under id 501.
        assertNull(HlManager.getHighlightById(501, 1));
    }

    @Test
    public void sharedUpdateWithTwoHighlightsDrawsBothAndALaterColourChange() throws Exception {
        openBook();
        // Common prefix for both items, left open after highlightId so each item appends its own
        // id, colour and start point.
        String item = "{\"userId\":9,\"pageNumber\":1,\"isShared\":1,\"endLocation\":\"{250,705}\",\"highlightId\":";
        // Item 511 spans x 80 to 250 and item 512 spans x 240 to 250, so they overlap from 240 to
        // 250 on the same line.
        AppHarness.send(mActivity, "UpdateSharedHighlightsInfoForBook", "[" + item + "511,\"color\":255,\"startLocation\":\"{80,705}\"},"
                + item + "512,\"color\":255,\"startLocation\":\"{240,705}\"}]");
        // Each drawn annotation carries its highlight id as its unique id. x 95 is only inside
        // 511, and at x 245 the one found is 512.
        assertEquals("511", annotationAt(95, LINE_Y).getUniqueID().getAsPDFText());
        assertEquals("512", annotationAt(245, LINE_Y).getUniqueID().getAsPDFText());

        // Only 512 is resent, with a new colour. 511 is left out of this array, yet the count
        // below still expects two, so items missing from an update are not removed.
        AppHarness.send(mActivity, "UpdateSharedHighlightsInfoForBook", "[" + item + "512,\"color\":65280,\"startLocation\":\"{240,705}\"}]");
        assertEquals(65280, annotationAt(245, LINE_Y).getColor());
        // screen gives the point's coordinates in the view, which getAnnotationListAt takes as
        // ints.
        double[] at = screen(245, LINE_Y);
        // Exactly two annotations at the overlap: the colour change replaced 512 in place rather
        // than adding a third.
        assertEquals(2, mView.getAnnotationListAt((int) at[0], (int) at[1], (int) at[0], (int) at[1]).size());
    }

    @Test
    public void newSharedLinksAreFetchedDrawnAndRemoved() throws Exception {
        openBook();
        // The notice carries no data. The reader is expected to answer by asking the web app for
        // links with an update request.
        AppHarness.send(mActivity, "NewSharedLinksInfoAvailable", "{}");
        assertTrue(AppHarness.lastUrl(mActivity).contains("GetLinksLocalDb"));
        assertTrue(AppHarness.lastUrl(mActivity).contains("update"));
        // Left open for DELETED to be spliced in. Here userId is a string, unlike in the highlight
        // items.
        String link = "{\"linkId\":601,\"userId\":\"9\",\"pageNumber\":1,\"mediaType\":5,\"sharing\":1,"
                + "\"startPos\":\"{80,705}\",\"endPos\":\"{200,705}\",\"url\":\"https://www.example.org/a\"";
        // The second link is a copy with id 602 moved to the line at y 650, so there are two link
        // icons on different lines.
        AppHarness.send(mActivity, "UpdateSharedLinksInfoForBook", "[" + link + "}," + link.replace("601", "602").replace("705", "650") + "}]");
        assertEquals("link", annotationAt(drawnAt(iconPoint(650))).getContents());
        Annot icon = annotationAt(drawnAt(iconPoint(LINE_Y)));
        assertEquals("link", icon.getContents());

        // Only 601 is resent as deleted. Its icon on the test line goes away, while 602 is not
        // touched.
        AppHarness.send(mActivity, "UpdateSharedLinksInfoForBook", "[" + link + "," + DELETED + "}]");
        assertFalse(annotationAt(iconPoint(LINE_Y)).isValid());
        // UdlManager no longer returns link 601 after the deletion.
        assertNull(UdlManager.getLink(601, 1));
    }

    @Test
    public void linksOfTheWholeBookAreDrawnWhenTheirPageIsTurnedTo() throws Exception {
        openBook();
        // A link on page 2 only, sent while page 1 is shown.
        AppHarness.send(mActivity, "InitLinksInfoForBook", "[{\"linkId\":651,\"userId\":\"9\",\"pageNumber\":2,"
                + "\"mediaType\":5,\"startPos\":\"{80,705}\",\"endPos\":\"{200,705}\",\"url\":\"https://www.example.org/b\"}]");
        // Nothing is drawn yet at the icon point of the page being shown.
        assertFalse(annotationAt(iconPoint(LINE_Y)).isValid());

        // Turning to page 2 draws the link that was stored for it.
        mView.setCurrentPage(2);
        assertEquals("link", annotationAt(drawnAt(iconPoint(LINE_Y))).getContents());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void notesOnOneLineShareOneIconAndSomeoneElsesNoteShowsItsOwnerAndStaysReadOnly() throws Exception {
        // Sets the reader's own user id to 5, so note 701 counts as the reader's own, and 702 and
        // 703 as other people's.
        KsSharedPrefs.INSTANCE.putString("my_id", "5", true);
        openBook();
        AppHarness.send(mActivity, "NewSharedNotesInfoAvailable", "{}");
        assertTrue(AppHarness.lastUrl(mActivity).contains("GetHighlightsLocalDb"));
        // All three notes use this line. 702 starts half a unit lower, at 705.5, and is still
        // expected under the same icon.
        String line = "\"pageNumber\":1,\"isNote\":1,\"startLocation\":\"{80,705}\",\"endLocation\":\"{200,705}\"";
        AppHarness.send(mActivity, "InitHighlightsInfoForBook", "[{\"highlightId\":701,\"userId\":5,\"note\":\"mine\"," + line
                + "},{\"highlightId\":702,\"userId\":9,\"isShared\":1,\"note\":\"theirs\"," + line.replace("705", "705.5")
                + "},{\"highlightId\":703,\"userId\":12,\"isShared\":1,\"note\":\"another's\"," + line + "}]");

        Annot icon = annotationAt(drawnAt(iconPoint(LINE_Y)));
        assertEquals("note", icon.getContents());
        // One note icon holds all three ids in the order sent, each followed by a comma.
        assertEquals("701,702,703,", icon.getUniqueID().getAsPDFText());
        tapIcon(LINE_Y);
        ActivityController<NoteViewer> viewer = startNext(NoteViewer.class);
        // The counter shows that the viewer pages through the three notes of the icon, starting at
        // the first.
        assertEquals("1 / 3", ((TextView) viewer.get().findViewById(R.id.notes_container_counter)).getText().toString());
        // Another person's note in the viewer makes the reader ask the web app for its owner's
        // data.
        assertTrue(AppHarness.lastUrl(mActivity).contains("GetSharedNoteOwnerData"));
        // The reply's first and last names are shown joined by a space on the other person's note
        // page.
        AppHarness.send(mActivity, "SharedNoteOwnerData", "{\"firstName\":\"Dana\",\"lastName\":\"Levi\",\"photo\":null}");
        // The pager container's first child holds one page per note, so index 1 is note 702.
        ViewGroup pager = (ViewGroup) ((ViewGroup) viewer.get().findViewById(R.id.horizontal_pager_container)).getChildAt(0);
        View theirs = pager.getChildAt(1);
        assertEquals("theirs", ((TextView) theirs.findViewById(R.id.note_description_data)).getText().toString());
        assertEquals("Dana Levi", ((TextView) theirs.findViewById(R.id.note_description_author)).getText().toString());

        // Clicking another person's note text leaves the viewer open, so it stays read-only.
        // Clicking the reader's own note at index 0 finishes the viewer.
        theirs.findViewById(R.id.note_description_data).performClick();
        assertFalse(viewer.get().isFinishing());
        pager.getChildAt(0).findViewById(R.id.note_description_data).performClick();
        assertTrue(viewer.get().isFinishing());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void sharedBookmarksKeepOneAPageAndOnlyTheShownPagesDeletionClearsTheIcon() throws Exception {
        openBook();
        // Uses the id of the book the reader has open, so the items match it.
        String bookId = "\"bookId\":" + com.norterex.app.reader.BookReader.currentBookId;
        // Two bookmarks by the same user on page 1: 801, then 802.
        AppHarness.send(mActivity, "UpdateSharedBookmarksInfoForBook", "[{\"bookmarkId\":801," + bookId
                + ",\"userId\":9,\"pageNumber\":1,\"creationDate\":\"2026-01-02\",\"bookmarkText\":\"First\"},{\"bookmarkId\":802,"
                + bookId + ",\"userId\":9,\"pageNumber\":1,\"creationDate\":\"2026-01-02\",\"bookmarkText\":\"Second\"}]");
        // Only one bookmark is kept for the page, and the text shown is Second, so the later item
        // wins.
        assertEquals(1, BmManager.getBookmarksAsList().size());
        assertEquals("Second", ((TextView) mReader.getView().findViewById(R.id.txvBookmarkContent)).getText().toString());
        // The kept bookmark 802 is also sent to the web app as a new row.
        assertEquals(802, sent("AddBookElement", "bookmarks").getLong("bookmark_id"));
        View bookmarkButton = mReader.getView().findViewById(R.id.BtnBookMark);
        // A background on the tablet bookmark button marks the shown page as bookmarked.
        assertNotNull(bookmarkButton.getBackground());
        // Bookmark 803 on page 3 is added and deleted in the same array. Page 3 is not shown, so
        // the button for page 1 keeps its background.
        AppHarness.send(mActivity, "UpdateSharedBookmarksInfoForBook", "[{\"bookmarkId\":803," + bookId + ",\"userId\":9,\"pageNumber\":3,"
                + "\"creationDate\":\"2026-01-02\"},{\"bookmarkId\":803," + bookId + ",\"pageNumber\":3," + DELETED + "}]");
        assertNotNull(bookmarkButton.getBackground());

        // Deleting 802, the shown page's bookmark, sends a soft-delete row, clears the page's flag
        // and removes the button's background.
        AppHarness.send(mActivity, "UpdateSharedBookmarksInfoForBook", "[{\"bookmarkId\":802," + bookId
                + ",\"pageNumber\":1," + DELETED + "}]");
        JSONObject row = sent("UpdateBookElement", "bookmarks");
        assertEquals(802, row.getLong("bookmark_id"));
        assertFalse("DEFAULT".equals(row.getString("deleted_ts")));
        assertFalse(BmManager.pageHasBookmark(1));
        assertNull(bookmarkButton.getBackground());
    }
}
