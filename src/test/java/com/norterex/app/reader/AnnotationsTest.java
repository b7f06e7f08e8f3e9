/*
 * Drives the reader's selection popup, icons, dialogs and child activities through Robolectric,
 * and checks two outputs: the row sent to the web app, read back with sent, and the annotation
 * drawn on the page. Tests marked sw600dp get tablet screens such as NoteEditor,
 * BookMarkDialogActivity and dialog fragments. The rest get phone activities such as
 * AddNoteActivity, AddBookmarkActivity and DisplayNoteActivity. Child activities are taken with
 * startNext and torn down with destroy, and activity results are handed back by hand through
 * receiveResult. Deletions are checked as soft: an UpdateBookElement row with the same id and a
 * deleted_ts set. Background work or the main looper is drained before views or rows are read
 * where the flow needs it.
 */
package com.norterex.app.reader;

import static com.norterex.app.AppHarness.startNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.app.Fragment;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.devbrackets.android.exomedia.ui.widget.EMVideoView;
import com.norterex.android.app.R;
import com.norterex.app.AppHarness;
import com.norterex.app.common.KsSharedPrefs;
import com.norterex.app.manager.BmManager;
import com.norterex.app.ui.NoteEditor;
import com.norterex.app.ui.NoteViewer;
import com.norterex.app.ui.activities.BookMarkDialogActivity;
import com.norterex.app.ui.activities.InternalWebBrowserActivity;
import com.norterex.app.ui.mobileActivities.AddAndEditLinkActivity;
import com.norterex.app.ui.mobileActivities.AddBookmarkActivity;
import com.norterex.app.ui.mobileActivities.AddNoteActivity;
import com.norterex.app.ui.mobileActivities.DisplayLinkActivity;
import com.norterex.app.ui.mobileActivities.DisplayNoteActivity;
import com.norterex.app.ui.mobileActivities.ShareGroupsActivity;
import com.norterex.app.utils.Constants;
import com.norterex.app.utils.Utils;
import com.pdftron.pdf.Annot;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

/**
 * What a reader adds to a page through the reader's own controls: the selection popup, highlights,
 * notes, bookmarks, links and audio; what reaches the web app and what is drawn.
 */
@RunWith(RobolectricTestRunner.class)
public class AnnotationsTest extends ReaderTestBase {

    /**
     * Image address holding an encoded percent sign and a plus. The tablet link test expects it
     * back unchanged in each row.
     */
    private static final String PHOTO = "https://www.example.org/50%25off/sun+moon.png";
    /**
     * One group, id 7, not yet shared. The sharing tests expect the string 7 as the group list.
     */
    private static final String GROUPS = "[{\"type\":1,\"name\":\"Class 7\",\"shared\":0,\"groupId\":7}]";

    @Test
    @Config(qualifiers = "sw600dp")
    public void highlightInChosenColourGoesToWebAppAndIsDrawn() throws Exception {
        openBook();
        // The selection covers the start of page 1's text; its text is what the highlight row must
        // carry.
        select(90, 200);
        // mark_txt opens the colour choice, and color_btn_2 picks the second popup colour.
        click(R.id.mark_txt);
        click(R.id.color_btn_2);

        JSONObject row = sent("AddBookElement", "highlights");
        // The expected colour is read from the resource as an int, the same form used by the row
        // and by the annotation.
        int colour = Utils.getColorAsInt(mActivity, R.color.mark_popup_btn2_color);
        assertEquals("Page 1 of the test bo", row.getString("highlight_text"));
        assertEquals(colour, row.getInt("color"));
        // is_note 0 marks a plain highlight, as opposed to a note.
        assertEquals(0, row.getInt("is_note"));
        Annot drawn = annotationAt(95, LINE_Y);
        assertEquals(Annot.e_Highlight, drawn.getType());
        assertEquals(colour, drawn.getColor());
    }

    @Test
    public void copyPutsTheSelectionOnTheClipboard() throws Exception {
        openBook();
        select(90, 140);
        click(R.id.copy_txt);

        ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Only the start of the text is checked, since the copied span runs on past it.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().startsWith("Page 1 of"));
    }

    @Test
    public void tappedHighlightIsDeletedSoftlyAndRemovedFromThePageAlsoAfterAPageTurn() throws Exception {
        openBook();
        select(90, 200);
        click(R.id.mark_txt);
        click(R.id.color_btn_1);
        long id = sent("AddBookElement", "highlights").getLong("highlight_id");
        // Turning away and back makes the page draw again, so the delete acts on a highlight drawn
        // after a page turn, not just the one just made.
        mView.setCurrentPage(2);
        mView.setCurrentPage(1);
        AppHarness.waitForBackgroundWork();

        // Tapping inside the highlight brings up its delete button.
        tap(95, LINE_Y);
        click(R.id.delete_highlight_btn);

        JSONObject row = sent("UpdateBookElement", "highlights");
        assertEquals(id, row.getLong("highlight_id"));
        // A soft delete: the update carries a deleted_ts other than DEFAULT.
        assertFalse("DEFAULT".equals(row.getString("deleted_ts")));
        assertFalse(annotationAt(95, LINE_Y).isValid());
    }

    @Test
    public void deletingTheLowerOfTwoOverlappingHighlightsKeepsTheUpperOne() throws Exception {
        openBook();
        // The first highlight spans 150 to 250 and the second, made later, spans 90 to 160, so 150
        // to 160 holds both.
        select(150, 250);
        click(R.id.mark_txt);
        click(R.id.color_btn_3);
        select(90, 160);
        click(R.id.mark_txt);
        click(R.id.color_btn_4);

        // x 240 is only in the first highlight. Deleting it must leave the second one's colour at
        // 155, where the two overlapped.
        tap(240, LINE_Y);
        click(R.id.delete_highlight_btn);
        assertFalse(annotationAt(240, LINE_Y).isValid());
        assertEquals(Utils.getColorAsInt(mActivity, R.color.mark_popup_btn4_color), annotationAt(155, LINE_Y).getColor());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void noteAddedToALineJoinsItsIconSparingTheNeighbourAndDeletingOneKeepsTheOther() throws Exception {
        openBook();
        // Two existing notes: 901 on the selected line and 902 at y 718, on the next line.
        String note = "{\"pageNumber\":1,\"isNote\":1,\"note\":\"old\",\"endLocation\":\"{200,705}\",\"highlightId\":90";
        AppHarness.send(mActivity, "InitHighlightsInfoForBook", "[" + note + "1,\"startLocation\":\"{80,703.03}\"}," // the line's start as selected
                + note + "2,\"startLocation\":\"{80,718}\"}]");
        // The lower line's icon must be drawn before the new note is added.
        drawnAt(iconPoint(718));
        select(90, 200);
        click(R.id.note_txt);
        ActivityController<NoteEditor> adder = startNext(NoteEditor.class);
        // Sending with no text typed still adds a note.
        adder.get().findViewById(R.id.send_note_button).performClick();
        destroy(adder);
        long id = sent("AddBookElement", "highlights").getLong("highlight_id");
        // The new note joins 901 on the selected line, with the ids in order and each followed by
        // a comma. 902's icon keeps its id alone with no comma.
        assertEquals("901," + id + ",", annotationAt(iconPoint(LINE_Y)).getUniqueID().getAsPDFText());
        assertEquals("902", annotationAt(iconPoint(718)).getUniqueID().getAsPDFText());

        tapIcon(LINE_Y);
        ActivityController<NoteViewer> viewer = startNext(NoteViewer.class);
        long[] shown = viewer.get().getIntent().getLongArrayExtra("NoteViewer.NoteId"); // in no set order
        viewer.get().findViewById(R.id.note_description_data).performClick(); // the first one's edit
        destroy(viewer);
        // Deleting in the editor leaves only the other note, so the second shown id is expected
        // alone on the icon.
        startNext(NoteEditor.class).get().findViewById(R.id.notes_popup_delete_btn).performClick();
        assertEquals(shown[1] + ",", annotationAt(iconPoint(LINE_Y)).getUniqueID().getAsPDFText());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void noteOnSelectionOpensFromItsIconAndIsEditedKeepingItsIdWithNewTextAndColour() throws Exception {
        openBook();
        select(90, 200);
        click(R.id.note_txt);
        ActivityController<NoteEditor> adder = startNext(NoteEditor.class);
        ((EditText) adder.get().findViewById(R.id.notes_field)).setText("first thought");
        adder.get().findViewById(R.id.send_note_button).performClick();
        destroy(adder);
        JSONObject added = sent("AddBookElement", "highlights");
        // is_note 1 and the typed text mark the row as a note.
        assertEquals(1, added.getInt("is_note"));
        assertEquals("first thought", added.getString("note"));
        long id = added.getLong("highlight_id");

        tapIcon(LINE_Y);
        ActivityController<NoteViewer> viewer = startNext(NoteViewer.class);
        // The viewer is opened with the new note's id first.
        assertEquals(id, viewer.get().getIntent().getLongArrayExtra("NoteViewer.NoteId")[0]);
        // Clicking the note text leads to the editor.
        viewer.get().findViewById(R.id.note_description_data).performClick();
        destroy(viewer);
        // The editor is taken only after background work, and it must show the old text.
        AppHarness.waitForBackgroundWork();

        ActivityController<NoteEditor> editor = startNext(NoteEditor.class);
        EditText text = editor.get().findViewById(R.id.notes_field);
        assertEquals("first thought", text.getText().toString());
        text.setText("second thought");
        ((RadioButton) editor.get().findViewById(R.id.color_toggle_btn_3)).setChecked(true);
        editor.get().findViewById(R.id.send_note_button).performClick();
        destroy(editor);

        // Editing sends an update under the same id, not a new row.
        JSONObject row = sent("UpdateBookElement", "highlights");
        assertEquals(id, row.getLong("highlight_id"));
        assertEquals("second thought", row.getString("note"));
        assertEquals(Utils.getColorAsInt(mActivity, R.color.mark_popup_btn3_color), row.getInt("color"));
        // The note is still drawn as a highlight over its selection.
        assertEquals(Annot.e_Highlight, annotationAt(95, LINE_Y).getType());
    }

    @Test
    public void phoneNoteIsAddedThenDeletedFromItsIconList() throws Exception {
        openBook();
        select(90, 200);
        click(R.id.note_txt);
        // Without sw600dp the phone flow is used, with AddNoteActivity in place of NoteEditor.
        ActivityController<AddNoteActivity> adder = startNext(AddNoteActivity.class);
        ((EditText) adder.get().findViewById(R.id.edtNoteText)).setText("on the phone");
        adder.get().findViewById(R.id.txvSave).performClick();
        destroy(adder);
        long id = sent("AddBookElement", "highlights").getLong("highlight_id");

        tapIcon(LINE_Y);
        ActivityController<DisplayNoteActivity> list = startNext(DisplayNoteActivity.class);
        ListView notes = list.get().findViewById(R.id.listView);
        // Row 0 is built through the adapter so that its edit button can be clicked.
        notes.getAdapter().getView(0, null, notes).findViewById(R.id.imbEditNote).performClick();
        // The intent the list started for a result is kept, so the editor's result can be handed
        // back to the list.
        Intent edit = shadowOf(list.get()).peekNextStartedActivityForResult().intent;
        ActivityController<AddNoteActivity> editor = startNext(AddNoteActivity.class);
        editor.get().findViewById(R.id.imbDelete).performClick();

        JSONObject row = sent("UpdateBookElement", "highlights");
        assertEquals(id, row.getLong("highlight_id"));
        assertFalse("DEFAULT".equals(row.getString("deleted_ts")));
        // The editor reports the delete with result code 10.
        assertEquals(10, shadowOf(editor.get()).getResultCode());
        // Handing that result to the list finishes the list, and the note icon is gone.
        shadowOf(list.get()).receiveResult(edit, 10, null);
        assertTrue(list.get().isFinishing());
        assertFalse(annotationAt(iconPoint(LINE_Y)).isValid());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletNoteIsSharedWithTheGroupTheWebAppOffers() throws Exception {
        // User type 2 is the type the tablet link test calls a teacher. Both share tests set it
        // before opening the book.
        KsSharedPrefs.INSTANCE.putString("my_type_id", "2", true);
        openBook();
        select(90, 200);
        click(R.id.note_txt);
        ActivityController<NoteEditor> editor = startNext(NoteEditor.class);
        // Opening the editor asks the web app for groups, and the reply is sent afterwards.
        assertTrue(AppHarness.lastUrl(mActivity).contains("GetGroupsForSharingNote"));
        AppHarness.send(mActivity, "GroupsForSharingNote", GROUPS);
        ((EditText) editor.get().findViewById(R.id.notes_field)).setText("for class 7");
        editor.get().findViewById(R.id.notes_popup_share_btn).performClick();
        ViewGroup rows = editor.get().findViewById(R.id.groups_list_check);
        // The last row of the group list is taken as the one for group 7.
        rows.getChildAt(rows.getChildCount() - 1).performClick();
        editor.get().findViewById(R.id.send_note_button).performClick();
        destroy(editor);

        JSONObject row = sent("AddBookElement", "highlights");
        assertTrue(row.getBoolean("is_shared"));
        // Only the group id goes into sharedHighlightGroupList, as text.
        assertEquals("7", row.getString("sharedHighlightGroupList"));
    }

    @Test
    public void phoneNoteIsSharedWithTheGroupChosenInTheGroupList() throws Exception {
        KsSharedPrefs.INSTANCE.putString("my_type_id", "2", true);
        openBook();
        select(90, 200);
        click(R.id.note_txt);
        ActivityController<AddNoteActivity> adder = startNext(AddNoteActivity.class);
        ((EditText) adder.get().findViewById(R.id.edtNoteText)).setText("for class 7");
        adder.get().findViewById(R.id.imbOpenShareLayout).performClick();
        // The intent is kept so the group list's result can be handed back to the note activity.
        Intent share = shadowOf(adder.get()).peekNextStartedActivityForResult().intent;
        ActivityController<ShareGroupsActivity> groups = startNext(ShareGroupsActivity.class);
        // Two groups: 17 first, then 7 from GROUPS with its opening bracket cut off.
        AppHarness.send(mActivity, "GroupsForSharingNote", "[{\"type\":1,\"name\":\"Class 17\",\"shared\":0,\"groupId\":17},"
                + GROUPS.substring(1));
        ListView list = groups.get().findViewById(R.id.lsvGroups);
        // Each adapter row is built once here and its check box kept. Per the comment below,
        // indexes 2 and 3 are the rows for Class 17 and Class 7.
        CheckBox[] boxes = new CheckBox[list.getAdapter().getCount()];
        for (int i = 0; i < boxes.length; i++) {
            boxes[i] = list.getAdapter().getView(i, null, list).findViewById(R.id.chbItem);
        }
        // Class 17, then Class 7, then 17 dropped again: each id is told apart whole.
        boxes[2].setChecked(true);
        boxes[3].setChecked(true);
        boxes[2].setChecked(false);
        groups.get().findViewById(R.id.txvShare).performClick();
        // Hands the group list's result and its data to the note activity, as the platform would
        // after the list finishes.
        shadowOf(adder.get()).receiveResult(share, shadowOf(groups.get()).getResultCode(), shadowOf(groups.get()).getResultIntent());

        JSONObject row = sent("AddBookElement", "highlights");
        assertEquals("for class 7", row.getString("note"));
        assertTrue(row.getBoolean("is_shared"));
        // Only 7 is left: dropping 17 must not take 7 out with it, nor leave part of 17 behind.
        assertEquals("7", row.getString("sharedHighlightGroupList"));
    }

    @Test
    public void phoneBookmarkIsAddedRenamedAndDeleted() throws Exception {
        openBook();
        // The phone bookmark button opens a dialog. On a page with no bookmark, its add-or-delete
        // item adds one.
        mReader.getView().findViewById(R.id.imbBookmarkForMobile).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txvDeleteOrAddBookmark).performClick();
        ActivityController<AddBookmarkActivity> adder = startNext(AddBookmarkActivity.class);
        ((EditText) adder.get().findViewById(R.id.edtBookmarkInput)).setText("Start here");
        adder.get().findViewById(R.id.txvSave).performClick();
        destroy(adder);
        JSONObject added = sent("AddBookElement", "bookmarks");
        assertEquals("Start here", added.getString("bookmark_text"));
        assertEquals(1, added.getInt("page_number"));
        assertEquals("Start here", ((TextView) mReader.getView().findViewById(R.id.txvBookmarkContent)).getText().toString());

        mReader.getView().findViewById(R.id.imbBookmarkForMobile).performClick();
        // With a bookmark present, the dialog's edit item opens the same activity to rename it.
        ShadowDialog.getLatestDialog().findViewById(R.id.txvEditBookmark).performClick();
        ActivityController<AddBookmarkActivity> renamer = startNext(AddBookmarkActivity.class);
        ((EditText) renamer.get().findViewById(R.id.edtBookmarkInput)).setText("Renamed");
        renamer.get().findViewById(R.id.txvSave).performClick();
        destroy(renamer);
        JSONObject renamed = sent("UpdateBookElement", "bookmarks");
        // The rename keeps the id and sends the new text.
        assertEquals(added.getLong("bookmark_id"), renamed.getLong("bookmark_id"));
        assertEquals("Renamed", renamed.getString("bookmark_text"));

        mReader.getView().findViewById(R.id.imbBookmarkForMobile).performClick();
        // The same add-or-delete item now deletes, sending a soft-delete update.
        ShadowDialog.getLatestDialog().findViewById(R.id.txvDeleteOrAddBookmark).performClick();
        JSONObject deleted = sent("UpdateBookElement", "bookmarks");
        assertEquals(added.getLong("bookmark_id"), deleted.getLong("bookmark_id"));
        assertFalse("DEFAULT".equals(deleted.getString("deleted_ts")));
        assertFalse(BmManager.pageHasBookmark(1));
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletBookmarkSavedWithEnterKeepsTheIconOnAndCancelTurnsItOff() throws Exception {
        openBook();
        View bookmarkButton = mReader.getView().findViewById(R.id.BtnBookMark);
        // On tablets the bookmark button opens BookMarkDialogActivity.
        bookmarkButton.performClick();
        ActivityController<BookMarkDialogActivity> dialog = startNext(BookMarkDialogActivity.class);
        EditText name = dialog.get().findViewById(R.id.find_field_toc);
        name.setText("By enter");
        // Enter in the name field saves, just as the save button would.
        name.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        destroy(dialog);
        assertEquals("By enter", sent("AddBookElement", "bookmarks").getString("bookmark_text"));
        assertNotNull(bookmarkButton.getBackground());

        // Turns to page 2, which has no bookmark, and runs the queued main-thread work.
        mView.setCurrentPage(2);
        shadowOf(Looper.getMainLooper()).idle();
        bookmarkButton.performClick();
        // Pressing the button turns the background on at once, before the dialog is answered.
        assertNotNull(bookmarkButton.getBackground());
        ActivityController<BookMarkDialogActivity> cancelled = startNext(BookMarkDialogActivity.class);
        // Finishing the dialog without saving cancels: the background is cleared and page 2 gets
        // no bookmark.
        cancelled.get().finish();
        destroy(cancelled);
        assertNull(bookmarkButton.getBackground());
        assertFalse(BmManager.pageHasBookmark(2));
    }

    @Test
    public void webLinkAddedToSelectionIsPreviewedSavedAndListedAtItsIcon() throws Exception {
        openBook();
        select(90, 200);
        click(R.id.link_txt);
        // link_txt opens the in-app browser fragment, found by its tag.
        Fragment browser = mActivity.getFragmentManager().findFragmentByTag("InternalWebBrowserFragment");
        // the selected text is searched for, encoded
        assertEquals("http://www.google.com/search?hl=&q=Page%201%20of%20the%20test%20bo",
                shadowOf((WebView) browser.getView().findViewById(R.id.web_view)).getLastLoadedUrl());
        ((WebView) browser.getView().findViewById(R.id.web_view)).loadUrl("https://www.example.org/story+notes?part=1&page=2");
        // The add-link button, then the dialog's item for the marked text, take the page loaded
        // last as the link.
        browser.getView().findViewById(R.id.add_link_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txvAddLinkToTheMarkedText).performClick();
        AppHarness.waitForBackgroundWork();
        ActivityController<AddAndEditLinkActivity> editor = startNext(AddAndEditLinkActivity.class);
        AppHarness.waitForBackgroundWork();
        ((EditText) editor.get().findViewById(R.id.edtSupp)).setText("don't miss \"this\"");
        editor.get().findViewById(R.id.txvSave).performClick();
        destroy(editor);

        JSONObject row = sent("AddBookElement", "links");
        // The URL is kept with its plus and its query. The title is taken from the path, and the
        // domain is the host.
        assertEquals("https://www.example.org/story+notes?part=1&page=2", row.getString("url"));
        assertEquals("story+notes", row.getString("page_title"));
        assertEquals("www.example.org", row.getString("domain"));
        // Quotes in the supplement come back intact.
        assertEquals("don't miss \"this\"", row.getString("supplement"));
        assertEquals(1, row.getInt("page_number"));
        tapIcon(LINE_Y);
        ActivityController<DisplayLinkActivity> links = startNext(DisplayLinkActivity.class);
        // The icon on the line lists the one link.
        assertEquals(1, ((ListView) links.get().findViewById(R.id.listView)).getAdapter().getCount());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletLinkIsSavedFromTheDialogShownAtItsIconEditedAndDeleted() throws Exception {
        openBook();
        select(90, 200);
        click(R.id.link_txt);
        Fragment browser = mActivity.getFragmentManager().findFragmentByTag("InternalWebBrowserFragment");
        // an encoded "%" and a "+" in the address are kept as they are
        ((WebView) browser.getView().findViewById(R.id.web_view)).loadUrl(PHOTO);
        browser.getView().findViewById(R.id.add_link_btn).performClick();
        // On tablets the add-to-marked-text item sits in the browser view rather than in a dialog.
        browser.getView().findViewById(R.id.txvAddLinkToTheMarkedText).performClick();
        AppHarness.waitForBackgroundWork();
        View adder = dialogView("AddLinkDialogFragment");
        ((EditText) adder.findViewById(R.id.edtSupp)).setText("a picture");
        adder.findViewById(R.id.btnSave).performClick();
        AppHarness.waitForBackgroundWork();

        JSONObject row = sent("AddBookElement", "links");
        assertEquals(PHOTO, row.getString("url"));
        // The image address is sent with media_type 1.
        assertEquals(1, row.getInt("media_type"));
        assertEquals("a picture", row.getString("supplement"));
        tapIcon(LINE_Y);
        View display = dialogView("DisplayAndEditLinkDialogFragment");
        ((EditText) display.findViewById(R.id.edtSupp)).setText("a photo");
        display.findViewById(R.id.btnSave).performClick();
        JSONObject edited = sent("UpdateBookElement", "links");
        // Editing from the display dialog updates the same link id and keeps its URL.
        assertEquals(row.getLong("link_id"), edited.getLong("link_id"));
        assertEquals("a photo", edited.getString("supplement"));
        assertEquals(PHOTO, edited.getString("url"));
        // Advances the main looper by two seconds before the icon is tapped again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // a teacher shares it with Class 7, with quotes in its note
        KsSharedPrefs.INSTANCE.putString("my_type_id", "2", true);
        tapIcon(LINE_Y);
        View sharer = dialogView("DisplayAndEditLinkDialogFragment");
        // The groups reply arrives after the dialog is open.
        AppHarness.send(mActivity, "GroupsForSharingLink", GROUPS);
        ((EditText) sharer.findViewById(R.id.edtSupp)).setText("don't miss \"this\"");
        sharer.findViewById(R.id.btnShare).performClick();
        ListView groups = sharer.findViewById(R.id.lsvSharingGroup);
        shadowOf(Looper.getMainLooper()).idle();
        // The check box in list child 2 is the one expected to pick group 7.
        groups.getChildAt(2).findViewById(R.id.chbItem).performClick();
        sharer.findViewById(R.id.btnShareGroup).performClick();
        JSONObject shared = sent("UpdateBookElement", "links");
        assertEquals("don't miss \"this\"", shared.getString("supplement"));
        // The shared update keeps the quoted note and lists only group 7.
        assertEquals("7", shared.getString("sharedLinksGroupList"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        tapIcon(LINE_Y);
        dialogView("DisplayAndEditLinkDialogFragment").findViewById(R.id.btnDelete).performClick();
        AppHarness.waitForBackgroundWork();
        JSONObject deleted = sent("UpdateBookElement", "links");
        assertEquals(row.getLong("link_id"), deleted.getLong("link_id"));
        assertEquals(PHOTO, deleted.getString("url"));
        // optString returns the text null when deleted_ts is missing or null, so this needs the
        // field present with a value.
        assertFalse("null".equals(deleted.optString("deleted_ts", "null")));
        assertFalse(annotationAt(iconPoint(LINE_Y)).isValid());
    }

    @Test
    public void webLinkOfThePdfOpensTheInAppBrowser() throws Exception {
        // Before the book opens, pdfbox adds a URI link to its first page, with a rectangle
        // starting at (72, 650) that is 200 wide and 30 high.
        openBook(file -> {
            try (PDDocument pdf = PDDocument.load(file)) {
                PDAnnotationLink link = new PDAnnotationLink();
                link.setRectangle(new PDRectangle(72, 650, 200, 30));
                PDActionURI uri = new PDActionURI();
                uri.setURI("https://www.example.org/more");
                link.setAction(uri);
                pdf.getPage(0).getAnnotations().add(link);
                pdf.save(file);
            }
        });
        // (100, 665) lies inside that rectangle. The in-app browser receives the URI as the
        // LinkEditor.url extra.
        tap(100, 665);
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(InternalWebBrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals("https://www.example.org/more", browser.getStringExtra("LinkEditor.url"));
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void audioLinkPlaysInTheAudioBarWithPauseSeekAndClose() throws Exception {
        openBook();
        Uri audio = Uri.parse(Constants.getAudioUrl() + "sample-audio.wav");
        // Robolectric's media player is told the clip at this address lasts 4000 ms and needs no
        // preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mActivity, audio), new ShadowMediaPlayer.MediaInfo(4000, 0));
        // An audio link of mediaType 6 whose URL is a bare file name. The player is expected to
        // reach it at the address registered above.
        AppHarness.send(mActivity, "LinksForPage", "[{\"linkId\":77,\"userId\":\"5\",\"pageNumber\":1,\"mediaType\":6,"
                + "\"sharing\":2,\"startPos\":\"{80,705}\",\"endPos\":\"{120,705}\",\"url\":\"sample-audio.wav\"}]");

        tapScreen(drawnAt(new double[]{mView.getWidth() * 0.95 + 4, screen(0, 705)[1] + mView.getHeight() * 0.03 + 4}));
        EMVideoView player = mReader.getView().findViewById(R.id.video_view);
        // Tags hold the state: the bar's tag 0 means open and 1 closed, and the play button's tag
        // goes from 0 to 1 after a click.
        assertEquals(0, mReader.mAudioBar.getTag());
        assertEquals(0, mReader.mImbPauseAndPlay.getTag());
        // The seek bar's maximum is the clip length, 4000.
        assertEquals(4000, mReader.mSebLength.getMax());

        mReader.mImbPauseAndPlay.performClick();
        assertEquals(1, mReader.mImbPauseAndPlay.getTag());
        mReader.mSebLength.setProgress(2500);
        // setProgress alone does not seek, so the stop-tracking callback is called by hand, then
        // the looper is run.
        shadowOf(mReader.mSebLength).getOnSeekBarChangeListener().onStopTrackingTouch(mReader.mSebLength);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2500, player.getCurrentPosition());
        mReader.getView().findViewById(R.id.imvCloseAudioLayout).performClick();
        assertEquals(1, mReader.mAudioBar.getTag());
        // Closing the bar leaves the player with no media, so its duration reads 0.
        assertEquals(0, player.getDuration());
    }

    /** The view of the reader's dialog fragment shown under the tag. */
    View dialogView(String tag) {
        // Runs pending main-thread work, such as fragment transactions, before the fragment is
        // looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        return ((DialogFragment) mActivity.getFragmentManager().findFragmentByTag(tag)).getDialog()
                .getWindow().getDecorView();
    }
}
