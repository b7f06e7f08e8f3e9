package com.norterex.app.manager;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Handler;
import android.text.TextUtils;

import com.norterex.app.common.NorterexApplication;
import com.norterex.app.js.params.AddBookElement;
import com.norterex.app.js.params.GetLinksForPageItem;
import com.norterex.app.reader.BookReader;
import com.norterex.app.reader.data.AnnotationData;
import com.norterex.app.reader.data.UserDefinedLink;
import com.norterex.app.ui.BrowserActivity;
import com.norterex.app.utils.ConstantsBookReader;
import com.norterex.app.utils.KsLog;
import com.norterex.app.utils.TimeDateUtils;
import com.norterex.app.utils.Utils;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.text.StringEscapeUtils;

/**
 * All state is static, so the manager holds the links of one book at a time. onBookOpen and
 * onBookClosed each reset a different part of it.
 */
public class UdlManager {

    private static final String TAG = "UdlManager";
    private static UserDefinedLink mUserDefindLinkForDisplayAndSendToTheServer;

    //-----------------------------------------------------------------------------------
    //----------------------------Private Member Variables-------------------------------
    //-----------------------------------------------------------------------------------

    // Manages UserDefinedLinks by hashing them
    // in sUdlList the Key to each value is the pageNum of the respective page it is displayed on
    // in sUdlList the Value is a list of UserDefinedLink objects
    private static Hashtable<Integer, ArrayList<UserDefinedLink>> sUdlList = new Hashtable<>();

    // the List of all link Ids in sUdlList
    private static ArrayList<Long> arlLinksIDsManager = new ArrayList<>();

    // the bookId of the book
    private static String sBookId = "";

    // This is to manage which page links were all drawn
    // in this way a page will not load its links twice
    private static Hashtable<Integer, Boolean> pageLinksDrawnMap = new Hashtable<>();

    // is only used for choosing between the available UserDefinedLinks contained between the Pen Marker start and end of line
    private static ArrayList<UserDefinedLink> linksPerLine = new ArrayList<>();

    // user for displaying a list of the UserDefinedLinks based the on position clicked on the Screen
    private static ArrayList<UserDefinedLink> arlCurrentLinksToDisplayAfterClick = new ArrayList<>();

    // Marks if this Book has Audio Links
    public static boolean isHaveAudioLinks = false;

    // Marks if we Already Received the User Defined Links For this Book
    public static boolean isGetAllTheLinksForBook = false;


    // sets the bookId of this UdlManager
    public static synchronized void setInitComlpetedForBook(String bookId) {
        // Only this method changes sBookId. onBookOpen compares against it but never updates it,
        // so without this call every onBookOpen with a different id clears the stored links.
        sBookId = bookId;
    }

    /**
     * Must be called with the bookId of the current Book anytime we open a New Book
     * If it matches the bookId of the current Value stored in sBookId (meaning we Re-Open This Book)
     * the stored links are kept; in any case the audio links flag is reset
     *
     * @param bookId - the Newly opened book Id
     */
    public static void onBookOpen(String bookId) {
        try {
            // A null bookId, or the same id as sBookId, keeps the stored links and ids. The catch
            // covers a null sBookId.
            if (bookId != null && !sBookId.equals(bookId)) {
                sUdlList.clear();
                arlLinksIDsManager.clear();
            }
        } catch (NullPointerException e) {
            e.getMessage();
        }
        // The audio flag is reset even when the links are kept, so the next addLink of an audio
        // link sends the notice again.
        isHaveAudioLinks = false;
    }

    /**
     * Calls the java script to request for the links for this bookId and pageNum
     *
     * @param bookId  - the bookId of the book for the desired UserDefined
     * @param pageNum - the pageNum from where to get the UserDefinedLinks
     */
    public static void getLinksForPage(String bookId, int pageNum) {
        try {
            String url;
            GetLinksForPageItem item = new GetLinksForPageItem(bookId, pageNum);
            url = Utils.compileJsFunctionUrl("GetLinksForPage", item.toJsonString());
            // The request goes as message 300 carrying the JS url. If no handler is registered for
            // BrowserActivity, the request is dropped with no error.
            Handler h = NorterexApplication.getHandlerForClass(BrowserActivity.class.getName());
            if (h != null) {
                h.sendMessage(h.obtainMessage(300, url));
            }
        } catch (NullPointerException e) {
            e.getMessage();
        }
    }

    /**
     * Calls the java script to request for ALL the links for this bookId
     * as we want all the links for this book, not per page
     *
     * @param bookId  - the bookId of the book for the desired UserDefined
     * @param pageNum - the pageNum passed along in the request item
     */
    public static void getLinksForBook(String bookId, int pageNum) {
        try {
            String url;
            GetLinksForPageItem item = new GetLinksForPageItem(bookId, pageNum);
            url = Utils.compileJsFunctionUrl("GetAllLinksFromLocalDb", item.toJsonString());
            Handler h = NorterexApplication.getHandlerForClass(BrowserActivity.class.getName());
            if (h != null) {
                h.sendMessage(h.obtainMessage(300, url));
            }
        } catch (NullPointerException e) {
            e.getMessage();
        }
    }

    /**
     * Clears only the per-open state. The stored links and their ids stay until onBookOpen is
     * called with a different book id.
     */
    public static void onBookClosed() {
        pageLinksDrawnMap.clear();
        arlCurrentLinksToDisplayAfterClick.clear();
        isHaveAudioLinks = false;
        isGetAllTheLinksForBook = false;
    }

    /**
     * Removes a UserDefinedLink Object from the library
     *
     * @param link the UserDefinedLink object to be removed from the UserDefinedLinks library
     */
    public static void removeLink(UserDefinedLink link) {
        if (sUdlList.containsKey(link.getPageNum()))
            sUdlList.get(link.getPageNum()).remove(link);
        arlLinksIDsManager.remove(Long.valueOf(link.getLinkId()));

    }

    /**
     * Adds a UserDefinedLink Object to the UdlList, unless its id is already known
     *
     * @param link the UserDefinedLink Object to be added to the UserDefidnedLinks Library
     */
    public static void addLink(UserDefinedLink link) {
        // The flag limits message 402 to at most one send, until onBookOpen or onBookClosed resets
        // it.
        if (!isHaveAudioLinks && link != null && link.getMediaType() == 6) {
            isHaveAudioLinks = true;
            Handler h = NorterexApplication.getHandlerForClass(BookReader.class.getName());
            if (h != null) {
                h.sendEmptyMessage(ConstantsBookReader.MSG_DISPLAY_AUDIO_BUTTON);
            }
        }

        ArrayList<UserDefinedLink> list = null;
        long linkId = link.getLinkId();

        // Note: the "UserDefinedLink" must not already
        // exist in the UserDefinedLink library as indicated by the "arlLinksIDsManager" which contains all its id
        if (!arlLinksIDsManager.contains(linkId)) {
            arlLinksIDsManager.add(linkId);

            //at this point we know that the "UserDefinedLink" did not Exists in the "sUdlList" library
            if (sUdlList.containsKey(link.getPageNum())) {
                list = sUdlList.get(link.getPageNum());
                list.add(link);
            } else {
                //the pagenumber is not in the sLinksList so we need to create a new list
                list = new ArrayList<>();
                list.add(link);
            }

            // Putting an existing list back is harmless because it is the same object.
            sUdlList.put(link.getPageNum(), list);
        }
    }

    /**
     * Replaces the stored UserDefinedLink that has the same linkId
     *
     * @param link the UserDefinedLink Oject to be updated
     */
    public static void updateLink(UserDefinedLink link) {

        // Lookup uses the page number of the new link. If no stored link has the same id, nothing
        // is added. A replaced link moves to the end of its page list.
        if (sUdlList.containsKey(link.getPageNum())) {
            ArrayList<UserDefinedLink> list = sUdlList.get(link.getPageNum());
            for (int i = 0; i < list.size(); i++) {
                UserDefinedLink udln = list.get(i);
                if (udln.getLinkId() == link.getLinkId()) {
                    list.remove(udln);
                    list.add(link);
                    break;
                }
            }
        }
    }

    /**
     * Sends the link to the JavaScript side as a book element under command, "AddBookElement" or
     * "UpdateBookElement". Its url, title and supplement are Java-escaped only to build the call,
     * so that quotes and line breaks don't end the string early (a supplement with a newline and "
     * is sent as \n and \"), and then restored, so the object keeps its plain text.
     */
    public static void sendLinkJS(String command, UserDefinedLink userDefinedLink) {
        String pageUrl = userDefinedLink.getURL();
        String pageTitle = userDefinedLink.getPageTitle();
        String supplement = userDefinedLink.getSupplement();
        userDefinedLink.setURL(StringEscapeUtils.escapeJava(pageUrl));
        userDefinedLink.setPageTitle(StringEscapeUtils.escapeJava(pageTitle));
        userDefinedLink.setSupplement(StringEscapeUtils.escapeJava(supplement));

        AddBookElement addBookElement = new AddBookElement("links", userDefinedLink.toJsonString());
        Utils.loadUrlToMainWebFragment(Utils.compileJsFunctionUrl(command, addBookElement.toJsonString()));
        userDefinedLink.setURL(pageUrl);
        userDefinedLink.setPageTitle(pageTitle);
        userDefinedLink.setSupplement(supplement);
    }

    /**
     * Marks the UserDefinedLink as deleted and sends the update to the JavaScript side
     *
     * @param userDefinedLink the UserDefinedLink Oject to be updated
     */
    public static UserDefinedLink deleteLinkJS(UserDefinedLink userDefinedLink) {
        // stamp the deletion time
        userDefinedLink.setDeletedTs(TimeDateUtils.dateToString(new Date()));

        // Mutates the given object and returns that same object.
        String pageUrl = userDefinedLink.getURL();
        String pageTitle = userDefinedLink.getPageTitle();
        String supplement = userDefinedLink.getSupplement();

        // The values are Java-escaped so that quotes and backslashes in them don't
        // end the string early once embedded in the JS call url.
        userDefinedLink.setURL(StringEscapeUtils.escapeJava(pageUrl));
        userDefinedLink.setPageTitle(StringEscapeUtils.escapeJava(pageTitle));
        userDefinedLink.setSupplement(StringEscapeUtils.escapeJava(supplement));

        AddBookElement addBookElement = new AddBookElement("links", userDefinedLink.toJsonString());
        Utils.loadUrlToMainWebFragment(Utils.compileJsFunctionUrl("UpdateBookElement", addBookElement.toJsonString()));
        return userDefinedLink;
    }

    /**
     * Must be called with the pageNum of the desired page links to be retrieved
     *
     * @param pageNum the desired page number from which to return the list of UserDefinedLinks
     * @return ArrayList<UserDefinedLink> a list of UserDefinedLinks for the given pageNum
     */
    public static ArrayList<UserDefinedLink> getLinksForPage(int pageNum) {
        // Returns the stored list itself, or null for a page with no links, so changes made by
        // callers change the manager's data.
        return sUdlList.get(pageNum);
    }

    /**
     * Draws a single UserDefinedLink annotation
     *
     * @param userDefinedLink the current UserDefinedLink object
     */
    public static void drawPageLink(UserDefinedLink userDefinedLink) {
        AnnotationData annotation = new AnnotationData(userDefinedLink);
        ReaderManager rm = ReaderManager.getInstance();
        rm.drawAnnotation(annotation);
    }

    /**
     * @param userDefinedLink the current UserDefinedLink object
     * @param drawable        the drawable object to be displayed onto the screen
     */
    public static void drawPageLinkAndSetDrawable(UserDefinedLink userDefinedLink, Bitmap drawable) {
        AnnotationData annotation = new AnnotationData(userDefinedLink);
        annotation.setDrawable(drawable);
        ReaderManager rm = ReaderManager.getInstance();
        rm.drawAnnotation(annotation);
    }

    /**
     * Draws the links and button icons for this page onto the WebView Screen,
     * one annotation per line of links
     *
     * @param pageNum the desired page from where to draw the link for
     */
    public synchronized static void drawPageLinks(int pageNum) {
        TimeDateUtils.setStartTime();

        Boolean isAllUdlDrawn = pageLinksDrawnMap.get(pageNum);
        if (isAllUdlDrawn != null && isAllUdlDrawn) {
            //if all the links were already drawn on this page we dont do anything now
            //the only way that the UD Links will be redrawn is if 'pageLinksDrawnMap'.clear() is called before 'drawPageLinks' is called again
            KsLog.i(TAG, "All Page " + pageNum + " UserDefinedLinks was already drawn");
            return;
        }

        //we get here if the links were not drawn yet in this Page Session

        List<UserDefinedLink> userDefinedLinks = UdlManager.getLinksForPage(pageNum);
        if (userDefinedLinks == null) {
            KsLog.i(TAG, "No page UserDefinedLinks avaialable for " + pageNum);
            return;
        }

        // groups the links by the y coordinate of their start point
        Map<Double, List<UserDefinedLink>> map = new HashMap<>();
        try {
            for (UserDefinedLink userDefinedLink : userDefinedLinks) {
                String locationStart = userDefinedLink.getLocationStart();

                PointF point = Utils.extractPoint(locationStart);

                if (point != null) {

                    Double yCord = (double) point.y;
                    Set<Double> keys = map.keySet();
                    Double yCordWithOffset = yCord + 0.5;
                    Double yCordWithNegativeOffset = yCord - 0.5;

                    if (!map.containsKey(yCord) && !keys.contains(yCordWithOffset) && !keys.contains(yCordWithNegativeOffset)) {
                        List<UserDefinedLink> udls = new ArrayList<>();
                        udls.add(userDefinedLink);
                        map.put(yCord, udls);
                    } else {
                        // join the list of the line within 0.5 of this y coordinate
                        Double lineKey = map.containsKey(yCord) ? yCord
                                : (keys.contains(yCordWithOffset) ? yCordWithOffset : yCordWithNegativeOffset);
                        // lineKey is never null here, since the else branch runs only when one of
                        // the three keys exists.
                        map.get(lineKey).add(userDefinedLink);
                    }
                }
            }
        } catch (ConcurrentModificationException e) {
            // If the page list changes during the loop, the loop stops and the lines grouped so
            // far are still drawn.
            e.getMessage();
        }

        // HashMap order, so lines are drawn in no fixed order.
        for (List<UserDefinedLink> udl : map.values()) {
            if (udl != null) {
                if (udl.size() == 1) {
                    AnnotationData annotation = new AnnotationData(udl.get(0));
                    ReaderManager rm = ReaderManager.getInstance();
                    rm.drawAnnotation(annotation);
                } else if (udl.size() > 1) {
                    // A line with several links is drawn as one annotation built from its first
                    // link. The unique id lists all of the line's link ids.
                    AnnotationData annotation = new AnnotationData(udl.get(0));
                    String annotationUniqueId = buildAnnotationUniqueId(udl);
                    if (!TextUtils.isEmpty(annotationUniqueId)) {
                        annotation.setUniqueId(annotationUniqueId);
                    }
                    ReaderManager rm = ReaderManager.getInstance();
                    rm.drawAnnotation(annotation);
                }
            }
            // Set inside the loop, so a page with no positioned links is not marked and is tried
            // again on the next call.
            pageLinksDrawnMap.put(pageNum, true);
        }
    }

    /**
     * Example: ids 12 and 40 give "12,40,", with a trailing comma. An empty list gives "", which
     * drawPageLinks ignores.
     */
    public static String buildAnnotationUniqueId(List<UserDefinedLink> userDefinedLinks) {
        if (userDefinedLinks == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (UserDefinedLink link : userDefinedLinks) {
            sb.append(link.getLinkId());
            sb.append(",");
        }

        return sb.toString();
    }

    /**
     * Gets the UserDefinedLink object from the list stored for the given page number
     *
     * @param linkId the id of the wanted link
     * @param pageNum the page number key of the stored list
     * @return the matching UserDefinedLink object, or null
     */
    public static UserDefinedLink getLink(long linkId, int pageNum) {
        UserDefinedLink link;
        // A linkId or pageNum of zero or below returns null without a lookup.
        if (linkId > 0 && pageNum > 0) {
            if (sUdlList.containsKey(pageNum)) {
                List<UserDefinedLink> list = sUdlList.get(pageNum);
                for (int i = 0; i < list.size(); i++) {
                    link = (UserDefinedLink) list.get(i);
                    if (link.getLinkId() != linkId) {
                        continue;
                    } else {
                        return link;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Returns the all book user defined links hash table
     *
     * @return Hashtable<Integer, ArrayList < UserDefinedLink>>
     */
    public static Hashtable<Integer, ArrayList<UserDefinedLink>> getAllBookLinks() {
        // Returns the live table, not a copy.
        return sUdlList;
    }

    /**
     * Sets the list of links that will be displayed if the the user clicks inside the range of the pen marker start and end at the Screen
     *
     * @param linksPerLine the links of the line
     */
    public static void setLinksPerLine(ArrayList<UserDefinedLink> linksPerLine) {
        // Stores the given list reference, so later changes by the caller are visible here.
        UdlManager.linksPerLine = linksPerLine;
    }

    /**
     * @return ArrayList<UserDefinedLink> a list of links that will be displayed if the the user clicks inside the range of the pen marker start and end at the Screen
     */
    public static ArrayList<UserDefinedLink> getLinksPerLine() {
        return linksPerLine;
    }

    public static UserDefinedLink getUlForDisplayAndSendToTheServer() {
        return mUserDefindLinkForDisplayAndSendToTheServer;
    }

    public static void setUlForDisplayAndSendToTheServer(UserDefinedLink userDefinedLink) {
        mUserDefindLinkForDisplayAndSendToTheServer = userDefinedLink;
    }

    /**
     * Sets the Current UserDefinedLinks Object from the Current Page that will Be used upon User Click on an Annotation object at the Screen
     *
     * @param arlCurrentLinksToDisplayAfterClick the list of UserDefinedLinks from the current page that will be displayed upon User Click on an Annotation object at the Screen
     */
    public static void setCurrentLinksToDisplayAfterClick(ArrayList<UserDefinedLink> arlCurrentLinksToDisplayAfterClick) {
        // Stores the given list reference. onBookClosed clears the list it then holds, which may
        // be the caller's list.
        UdlManager.arlCurrentLinksToDisplayAfterClick = arlCurrentLinksToDisplayAfterClick;
    }

    /**
     * @return ArrayList<UserDefinedLink> the list of UserDefinedLinks from the current page that will be displayed upon User Click on an Annotation object at the Screen
     */
    public static ArrayList<UserDefinedLink> getCurrentLinksToDisplayAfterClick() {
        return arlCurrentLinksToDisplayAfterClick;
    }

}
