/*
 * Keeps one book's highlights and notes in static memory, keyed by page number, and mirrors each
 * change to the web layer as JavaScript function URLs. onBookOpen asks the web layer to load
 * highlights for a new book. addHighLight and removeHighLight keep the page map current, and every
 * change drops BookReader's cached title lists. drawPageHighlights sends a page's annotations to
 * ReaderManager once per page until onBookClosed clears the drawn flags. Items whose start points
 * are at most 0.5 apart vertically share one combined note icon. The helpers near the end build
 * the filtered lists that the title panels show.
 */
package com.norterex.app.manager;

import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.norterex.app.common.NorterexApplication;
import com.norterex.app.common.KsSharedPrefs;
import com.norterex.app.js.params.AddBookElement;
import com.norterex.app.js.params.GetLocalDb;
import com.norterex.app.reader.BookReader;
import com.norterex.app.reader.BookTitleItem;
import com.norterex.app.reader.data.AnnotationData;
import com.norterex.app.reader.data.Highlight;
import com.norterex.app.reader.data.TextSelectionDetails;
import com.norterex.app.ui.BrowserActivity;
import com.norterex.app.utils.KsLog;
import com.norterex.app.utils.UiUtils;
import com.norterex.app.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.text.StringEscapeUtils;

public class HlManager {
    private static final String TAG = "HlManager";

    public enum State {
        NONE, START_SELECTING, TEXT_SELECTED, SELECTION_EDIT_START, SELECTION_EDIT_END, HIGHLIGHT_SELECTED
    }

    private static State state = State.NONE;

    /**
     * Stays null until createBookTitleListFromHighLightList runs; after that it is kept sorted by
     * page through addSortBookTitle.
     */
    public static ArrayList<Highlight> bookTitleFromHighLightList = null;

    //Members
    private static Highlight mCurrentHighlight;
    /**
     * Changes only in setInitComlpetedForBook. Its initial empty value differs from any real id,
     * so the first onBookOpen always requests a load.
     */
    private static String mBookId = "";

    /**
     * Maps a page number to that page's highlights; a page with none has no entry at all.
     */
    private static Hashtable<Integer, ArrayList<Highlight>> highLightsList = new Hashtable<>();
    /**
     * Marks pages whose annotations have already been sent to ReaderManager, so scrolling back to
     * a page does not draw it twice.
     */
    private static Hashtable<Integer, Boolean> pageHighlightsDrawnMap = new Hashtable<>();

    /**
     * Opening the book already recorded as loaded keeps the cached map. Any other book clears it
     * and posts message 300 to BrowserActivity's handler, carrying a GetHighlightsLocalDb call
     * with action "init". If that handler is missing, no load is requested.
     */
    public static void onBookOpen(String bookId) {
        if (mBookId != null && !mBookId.equals(bookId)) {
            highLightsList.clear();
            String action = "init";
            String url = Utils.compileJsFunctionUrl("GetHighlightsLocalDb", new GetLocalDb(bookId, action).toJsonString());
            Handler webViewHandler = NorterexApplication.getHandlerForClass(BrowserActivity.class.getName());
            if (null != webViewHandler) {
                Message message = webViewHandler.obtainMessage(300, url);
                webViewHandler.sendMessage(message);
            }
        }
    }

    /**
     * Highlights stay in memory so the same book reopens without a reload, but every page must be
     * redrawn.
     */
    public static void onBookClosed() {
        setState(State.NONE);
        pageHighlightsDrawnMap.clear();
    }

    /** Marks the page's highlights drawn, as after a highlight is drawn live on its page. */
    public static void setPageHighlightsDrawn(int pageNum) {
        pageHighlightsDrawnMap.put(pageNum, true);
    }

    /**
     * Synchronized on the class, the same lock drawPageHighlights takes.
     */
    public static synchronized void setInitComlpetedForBook(String bookId) {
        mBookId = bookId;
    }

    private static ArrayList<Highlight> getHighlightsOnPage(int pageNum) {
        return highLightsList.get(pageNum);
    }

    /**
     * Negative ids are rejected. Otherwise the page's list is searched linearly by mItemId, and
     * the first match is returned.
     */
    public static Highlight getHighlightById(long highlightId, int pageNum) {
        if (highlightId < 0 || highlightId == -1) {
            return null;
        }
        ArrayList<Highlight> items = highLightsList.get(pageNum);
        if (null != items) {
            for (int i = 0; i < items.size(); ++i) {
                Highlight tmpHighlight = highLightsList.get(pageNum).get(i);
                if (tmpHighlight.mItemId == highlightId) {
                    return tmpHighlight;
                }
            }
        }
        return null;
    }

    private static void setState(State state) {
        HlManager.state = state;
    }

    public static Highlight getCurrentHighlight() {
        return mCurrentHighlight;
    }

    public static void setCurrentHighlight(Highlight currentHighlight) {
        mCurrentHighlight = currentHighlight;
    }


    /**
     * Removal uses Highlight's equals through List.remove, so the caller must pass an object equal
     * to the stored one.
     */
    public static void removeHighLight(Highlight highlight) {
        if (highLightsList.containsKey(highlight.mPageNum)) {
            highLightsList.get(highlight.mPageNum).remove(highlight);
            cleanBookTitle_Lists();
        }

        if (state == State.HIGHLIGHT_SELECTED) {
            setState(State.NONE);
        }
    }

    /**
     * Duplicates are skipped by equals. A page's list is stored only when the page had none, so
     * existing lists are changed in place.
     */
    public static void addHighLight(Highlight highlight) {
        ArrayList<Highlight> pageHightlights;

        boolean isNewList = false;
        if (highLightsList.containsKey(highlight.mPageNum)) {
            pageHightlights = highLightsList.get(highlight.mPageNum);
        } else {
            pageHightlights = new ArrayList<>();
            isNewList = true;
        }

        if (!pageHightlights.contains(highlight)) {
            pageHightlights.add(highlight);
        }

        if (isNewList) {
            highLightsList.put(highlight.mPageNum, pageHightlights);
        }

        cleanBookTitle_Lists();

        if (state == State.TEXT_SELECTED) {
            setState(State.NONE);
        }
    }

    /**
     * Replaces the item with the same mItemId and moves it to the end of its page list. The break
     * is needed because the loop bound is fixed and the list was just changed. An id that is not
     * on the page changes nothing, and nothing is added.
     */
    public static void updateHighlight(Highlight highlight) {
        if (highLightsList.containsKey(highlight.mPageNum)) {
            ArrayList<Highlight> tempHighLightList = highLightsList.get(highlight.mPageNum);
            int size = tempHighLightList.size();
            for (int i = 0; i < size; ++i) {
                Highlight ht = tempHighLightList.get(i);
                if (ht.mItemId == highlight.mItemId) {
                    tempHighLightList.remove(ht);
                    tempHighLightList.add(highlight);
                    break;
                }
            }
        }
    }

    /**
     * A note's icon holds the ids of all the notes on its line, as drawPageHighlights groups them.
     */
    public static void drawPageHighlight(Highlight highlight) {
        // notes includes the highlight itself when it is already stored, as addNote ensures. For
        // example, notes 7 and 9 on one line give the icon the id "7,9," and one bitmap for both.
        // A plain highlight, or a lone note, is drawn from its own data.
        AnnotationData annotationData = new AnnotationData(highlight);
        List<Highlight> notes = getLineNotes(highlight);
        if (highlight.mIsNote == 1 && notes.size() > 1) {
            annotationData.setUniqueId(buildAnnotationUniqueId(notes));
            annotationData.setDrawable(UiUtils.getBitmap(null, notes));
        }
        ReaderManager.getInstance().drawAnnotation(annotationData);
    }

    /**
     * The notes on the highlight's page whose start points are on its line by drawPageHighlights'
     * rule: the same y, or exactly 0.5 above or below it.
     */
    private static List<Highlight> getLineNotes(Highlight highlight) {
        // A highlight with no parsable start point, or a page with no entries, yields an empty
        // list. Because 0.5 is exact in binary, a y of 120.0 matches 119.5, 120.0 and 120.5 but
        // not 121.0.
        List<Highlight> notes = new ArrayList<>();
        PointF point = Utils.extractPoint(highlight.mStartLocation);
        List<Highlight> pageHighlights = getHighlightsOnPage(highlight.mPageNum);
        if (point != null && pageHighlights != null) {
            double y = point.y;
            for (Highlight other : pageHighlights) {
                PointF otherPoint = Utils.extractPoint(other.mStartLocation);
                if (other.mIsNote == 1 && otherPoint != null
                        && (otherPoint.y == y || otherPoint.y == y + 0.5 || otherPoint.y == y - 0.5)) {
                    notes.add(other);
                }
            }
        }
        return notes;
    }

    /**
     * A highlight joins an existing group whose key equals its y, y+0.5 or y−0.5. Otherwise it
     * starts a group keyed by its own y, so closeness is measured against each group's first
     * member. For example, y values 100, 100.5 and 101 give the groups {100, 100.5} and {101}.
     */
    public static synchronized void drawPageHighlights(int pageNum) {
        Boolean isPageHighlightsDrawn = pageHighlightsDrawnMap.get(pageNum);
        if (isPageHighlightsDrawn != null && isPageHighlightsDrawn) {
            return;
        }

        List<Highlight> pageHighlights = getHighlightsOnPage(pageNum);
        if (pageHighlights == null) {
            return;
        }

        // highlights grouped by the vertical position of their start point
        Map<Double, List<Highlight>> map = new HashMap<>();

        for (Highlight highlight : pageHighlights) {
            PointF point = Utils.extractPoint(highlight.mStartLocation);
            if (point == null) {
                continue;
            }

            Double key = (double) (point.y);
            Set<Double> keySet = map.keySet();
            if (map.containsKey(key) || keySet.contains(key + 0.5) || keySet.contains(key - 0.5)) {
                // Picks the key in the same order as the test: an exact match first, then +0.5,
                // then −0.5.
                List<Highlight> list = map.get(map.containsKey(key) ? key : keySet.contains(key + 0.5) ? key + 0.5 : key - 0.5);
                if (list != null) {
                    list.add(highlight);
                }

            } else {
                List<Highlight> list = new ArrayList<>();
                list.add(highlight);
                map.put(key, list);
            }
        }

        for (List<Highlight> highlights : map.values()) {
            if (highlights != null) {
                if (highlights.size() == 1) {
                    AnnotationData annotationData = new AnnotationData(highlights.get(0));
                    ReaderManager.getInstance().drawAnnotation(annotationData);

                } else if (highlights.size() > 1) {
                    AnnotationData annotationData = new AnnotationData(highlights.get(0));
                    annotationData.setIsNote(1);
                    String annotationId = buildAnnotationUniqueId(highlights);
                    if (!TextUtils.isEmpty(annotationId)) {
                        annotationData.setUniqueId(annotationId);
                    }

                    annotationData.setDrawable(UiUtils.getBitmap(null, highlights));

                    ReaderManager.getInstance().drawAnnotation(annotationData);
                }
            }
            // The flag is set inside the loop over groups, so a page whose list yields no groups
            // is not marked and is scanned again on the next call.
            pageHighlightsDrawnMap.put(pageNum, true);
        }
    }

    //orders highlights by ascending page number
    private final static Comparator<Highlight> highLightsListComparator
            = new Comparator<Highlight>() {

        @Override
        public int compare(Highlight lhs, Highlight rhs) {
            int lhsPageNum = lhs.mPageNum;
            int rhsPageNum = rhs.mPageNum;
            if (lhsPageNum == rhsPageNum) {
                return 0;
            } else if (lhsPageNum < rhsPageNum) {
                return -1;
            } else {
                return 1;
            }
        }
    };

    /**
     * createBookTitleListFromHighLightList must have created the list first, or this throws.
     * Collections.sort is stable, so items on the same page keep their insertion order.
     */
    public static void addSortBookTitle(Highlight hl) {
        bookTitleFromHighLightList.add(hl);

        Collections.sort(bookTitleFromHighLightList, highLightsListComparator);
    }

    /**
     * Dropping BookReader's cached lists after every change in the store keeps the title panels
     * from showing stale entries.
     */
    public static void cleanBookTitle_Lists() {
        cleanBookTitle_BookMarkList();
        cleanBookTitle_HighLightList();
    }

    /**
     * Keeps items whose mType equals hlType, plus every item of type 4. Hashtable values come in
     * no fixed order, so the page order comes only from addSortBookTitle's sorting.
     */
    public static void createBookTitleListFromHighLightList(int hlType) {

        KsLog.i(TAG, "createBookTitleListFromHighLightList");
        if (HlManager.bookTitleFromHighLightList == null) {
            HlManager.bookTitleFromHighLightList = new ArrayList<Highlight>();
        } else {
            HlManager.bookTitleFromHighLightList.clear();
        }

        ArrayList<ArrayList<Highlight>> tempList = new ArrayList<ArrayList<Highlight>>(highLightsList.values());
        for (int i = 0; i < tempList.size(); ++i) {
            ArrayList<Highlight> page = tempList.get(i);
            for (int j = 0; j < page.size(); ++j) {
                Highlight hl = page.get(j);
                int type = hl.mType;
                if (type == hlType || type == 4) {
                    KsLog.i(TAG, "add entry page=" + hl.mPageNum);
                    addSortBookTitle(hl);
                }
            }
        }
    }

    /**
     * The texts are escaped in Java style before serialization, so quotes, backslashes and line
     * breaks survive being passed in a JavaScript call; a line break, for example, becomes a
     * backslash and n. The raw texts are restored afterwards, so the item in memory is never left
     * escaped. Note text is escaped only when the item is a note.
     */
    public static void syncItemToDb(Highlight mItem) {
        String origText = mItem.mHighlightText;
        String noteText = mItem.mNoteText;
        mItem.mHighlightText = StringEscapeUtils.escapeJava(origText);
        if (mItem.mIsNote == 1) {
            mItem.mNoteText = StringEscapeUtils.escapeJava(noteText);
        }

        AddBookElement params = new AddBookElement("highlights", mItem.toJsonString());
        Utils.loadUrlToMainWebFragment(Utils.compileJsFunctionUrl("AddBookElement", params.toJsonString()));

        //return back the original text
        mItem.mHighlightText = origText;
        if (mItem.mIsNote == 1) {
            mItem.mNoteText = noteText;
        }
    }

    /**
     * Same escaping and restoring as syncItemToDb, but the serialized item goes to
     * UpdateBookElement, which deleteNote also uses.
     */
    public static void updateItemInDb(Highlight mItem) {
        String origText = mItem.mHighlightText;
        String noteText = mItem.mNoteText;
        mItem.mHighlightText = StringEscapeUtils.escapeJava(origText);
        if (mItem.mIsNote == 1) {
            mItem.mNoteText = StringEscapeUtils.escapeJava(noteText);
        }

        AddBookElement params = new AddBookElement("highlights", mItem.toJsonString());
        KsLog.d("AddNote", params.toJsonString());

        Utils.loadUrlToMainWebFragment(Utils.compileJsFunctionUrl("UpdateBookElement", params.toJsonString()));

        //return back the original text
        mItem.mHighlightText = origText;
        if (mItem.mIsNote == 1) {
            mItem.mNoteText = noteText;
        }
    }

    /**
     * An empty or null list, or the literal text "null", marks the note unshared and stores the
     * literal "null" as its group list.
     */
    public static void makeShared(Highlight note, String groupList) {
        note.mIsShared = !TextUtils.isEmpty(groupList) && !"null".equals(groupList);
        note.mSharedGroupList = (!note.mIsShared) ? "null" : groupList;
    }

    private static void cleanBookTitle_BookMarkList() {
        if (BookReader.bookTitleBookMarkList != null) {
            BookReader.bookTitleBookMarkList.clear();
            BookReader.bookTitleBookMarkList = null;
        }
    }

    private static void cleanBookTitle_HighLightList() {
        if (BookReader.bookTitleHighLightList != null) {
            BookReader.bookTitleHighLightList.clear();
            BookReader.bookTitleHighLightList = null;
        }
    }

    /**
     * buildAnnotationUniqueId ends ids with a comma, and split drops trailing empty strings, so
     * "7,9," gives the ids 7 and 9. An empty or non-numeric part in the middle makes Long.valueOf
     * throw. Ids not found on the page are skipped.
     */
    public static List<Highlight> extractHighlightsList(String listString, int pageNum) {
        if (listString == null) {
            return null;
        }

        List<Highlight> highlightList = new ArrayList<>();
        String[] idsArray = listString.split(",");
        for (String idString : idsArray) {
            Highlight highlight = getHighlightById(Long.valueOf(idString), pageNum);
            if (highlight != null) {
                highlightList.add(highlight);
            }
        }

        return highlightList;
    }

    /**
     * Each id is followed by a comma, so two items 7 and 9 give "7,9,", and an empty list gives an
     * empty string.
     */
    private static String buildAnnotationUniqueId(List<Highlight> highlights) {
        if (highlights == null) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        for (Highlight highlight : highlights) {
            sb.append(highlight.mItemId);
            sb.append(",");
        }

        return sb.toString();
    }

    /**
     * bookId must be numeric, or parseInt throws. The highlight is sent to the database, then
     * stored in memory, but it is not drawn here.
     */
    public static Highlight addHighLightToTheBook(String bookId, int color, TextSelectionDetails textSelectionDetails) {
        if (textSelectionDetails == null) {
            KsLog.w(TAG, "Cannot add highlight to DB..TextSelectionDetails is null");
            return null;
        }

        Highlight highlight = new Highlight();
        String highLightText = textSelectionDetails.getSelectedText();
        highlight.mBookId = Integer.parseInt(bookId);
        highlight.mHighlightText = highLightText;
        highlight.mNoteText = null;
        highlight.mStartLocation = textSelectionDetails.getPageStaringPoint();
        highlight.mEndLocation = textSelectionDetails.getPageEndPoint();
        highlight.mIsNote = 0;
        highlight.mColor = color;
        highlight.mPageNum = textSelectionDetails.getPageNum();
        syncItemToDb(highlight);
        addHighLight(highlight);
        return highlight;
    }

    /**
     * Collects every note and sets its type to 3, changing the caller's items in place. Null input
     * gives an empty list.
     */
    public static ArrayList<BookTitleItem> getNoteCustomList(
            ArrayList<BookTitleItem> bookTitleHighLightList) {
        ArrayList<BookTitleItem> noteList = new ArrayList<BookTitleItem>();

        if (bookTitleHighLightList != null) {
            boolean onlyCustom = false;
            for (int i = 0; i < bookTitleHighLightList.size(); ++i) {
                if (bookTitleHighLightList.get(i).type == 5) {
                    onlyCustom = true;
                }
                if (bookTitleHighLightList.get(i).isNote == 1) {
                    if (onlyCustom)
                        onlyCustom = false;
                    bookTitleHighLightList.get(i).type = 3;
                    noteList.add(bookTitleHighLightList.get(i));
                }
            }
        }

        return noteList;
    }

    /**
     * Only items that are not notes and have type 1 are kept, in input order.
     */
    public static ArrayList<BookTitleItem> getHighlightCustomList(
            ArrayList<BookTitleItem> bookTitleHighLightList) {
        ArrayList<BookTitleItem> highlightList = new ArrayList<BookTitleItem>();

        if (bookTitleHighLightList != null) {
            boolean onlyCustom = false;
            for (int i = 0; i < bookTitleHighLightList.size(); ++i) {
                if (bookTitleHighLightList.get(i).type == 5) {
                    onlyCustom = true;
                }
                if (bookTitleHighLightList.get(i).isNote == 0 && bookTitleHighLightList.get(i).type == 1) {
                    if (onlyCustom)
                        onlyCustom = false;
                    highlightList.add(bookTitleHighLightList.get(i));
                }
            }
        }

        return highlightList;
    }

    /**
     * The result follows the order of ids. Each id takes the first matching note of type 1 or 3,
     * so an id that is not found adds nothing and a repeated id adds the same item twice.
     */
    public static ArrayList<BookTitleItem> setCustomListForNotes(ArrayList<BookTitleItem> bookTitleHighLightList, long[] ids) {
        ArrayList<BookTitleItem> noteList = new ArrayList<BookTitleItem>();
        for (long id : ids) {
            for (int j = 0; j < bookTitleHighLightList.size(); ++j) {
                if (bookTitleHighLightList.get(j).isNote == 1
                        && (bookTitleHighLightList.get(j).type == 1 || bookTitleHighLightList.get(j).type == 3)
                        && bookTitleHighLightList.get(j).itemId == id) {
                    noteList.add(bookTitleHighLightList.get(j));

                    break;
                }
            }
        }

        return noteList;
    }

    /**
     * Selected text is recorded only for forPage 0 with a selection, and an absent text becomes an
     * empty string; otherwise it stays null. The page comes from the selection when one is given,
     * and otherwise from pageNum. Author details come from shared preferences.
     */
    public static void addNote(String bookId, String pageStartLocation, String pageEndLocation, String replaceNewNote,
                               int color, String selectedPeople, int forPage/*for page\forbook*/,
                               TextSelectionDetails selectionDetails, int pageNum, boolean openBook) {

        Highlight highlight = new Highlight();
        highlight.mNoteText = replaceNewNote;
        highlight.mBookId = Integer.parseInt(bookId);

        String selectedText = null;
        if ((forPage == 0) && selectionDetails != null) {
            selectedText = selectionDetails.getSelectedText();
            if (selectedText == null) {
                selectedText = "";
            }
        }
        highlight.mHighlightText = selectedText;
        highlight.mStartLocation = pageStartLocation;
        highlight.mEndLocation = pageEndLocation;
        highlight.mType = 1;
        highlight.mIsNote = 1;
        highlight.mColor = color;
        highlight.mForPage = forPage;
        if (selectionDetails != null) {
            highlight.mPageNum = selectionDetails.getPageNum();
        } else {
            highlight.mPageNum = pageNum;
        }

        highlight.firstName = KsSharedPrefs.INSTANCE.getString("my_first_name");
        highlight.lastName = KsSharedPrefs.INSTANCE.getString("my_last_name");
        highlight.userType = KsSharedPrefs.INSTANCE.getString("my_type");
        highlight.imageUrl = KsSharedPrefs.INSTANCE.getString("my_profile_img");


        makeShared(highlight, selectedPeople);
        // The note must be in memory before drawPageHighlight, which finds the other notes on its
        // line in the page map.
        addHighLight(highlight);

        syncItemToDb(highlight);

        if (openBook) {
            BookReader.setBookVisible();
        }

        drawPageHighlight(highlight);
    }

    public static void deleteNote(Highlight highlight) {
        if (null == highlight) {
            return;
        }

        // Built before prepareToDelete runs; its startY also places the rebuilt icon below.
        AnnotationData annotationData = new AnnotationData(highlight);

        highlight.prepareToDelete();

        //delete in db
        updateItemInDb(highlight);

        //remove from WebView
        ReaderManager.getInstance().deleteAnnotation(annotationData);

        //remove from HightlightList
        HlManager.removeHighLight(highlight);

        // the line's other notes get back their icon alone: their highlights stay drawn
        List<Highlight> notes = getLineNotes(highlight);
        // For example, with notes 7 and 9 on one line, deleting 9 redraws the icon with the id
        // "7,". When no note remains on the line, nothing is redrawn.
        if (!notes.isEmpty()) {
            AnnotationData icon = new AnnotationData();
            icon.setIsNote(1);
            icon.setPage(highlight.mPageNum);
            icon.setStartY(annotationData.getStartY());
            icon.setUniqueId(buildAnnotationUniqueId(notes));
            icon.setDrawable(UiUtils.getBitmap(null, notes));
            ReaderManager.getInstance().drawAnnotation(icon);
        }
    }
}
