/*
 * Models a link that a user attached to a position in a book, with its url, titles, image, domain,
 * media codes and author details, and serializes it to JSON. An instance is made either fresh,
 * with a time-based id, through the one-argument constructor, or fully populated from stored
 * values through the long constructor. Getters and setters then read or change single fields.
 * toJsonString merges these fields with the public favicon, group list and update date, and with
 * the book id held statically by BookReader.
 */
package com.norterex.app.reader.data;

import com.norterex.app.model.TocItem;
import com.norterex.app.reader.BookReader;

import org.json.JSONException;
import org.json.JSONObject;

public class UserDefinedLink extends MetaItem
{
    public TocItem tocItem;
    public String tocTitle;
    /**
     * Only toJsonString reads this, as page_icon; neither constructor sets it.
     */
    public String favicon;
    /**
     * Left empty, it lets toJsonString send mCreationDate as the date; any other value replaces
     * that date in the output.
     */
    public String creationDateForUpdate = "";
    /**
     * Sent unchanged under sharedLinksGroupList and empty by default.
     */
    public String sharedLinksGroupList = "";

    /**
     * The link id is the current time in milliseconds, so two links built in the same millisecond
     * get the same id. All other private fields stay null or 0.
     */
    public UserDefinedLink(String userId)
    {
        this.mUserId = userId;
        mLinkId = System.currentTimeMillis();
    }

    /**
     * Copies each argument into its field one to one, with no checks. tocItem, tocTitle, favicon
     * and the page title are not set here and keep their defaults.
     */
    public UserDefinedLink(String userId, long idLink, String idBook, int pageNum, String startPos, String endPos, int isShared, int isForPage, int mediaType, int mediaSource, String supp, String title, String url, String firstName, String lastName, String userType, String creationDate, String imageUrl, String image, String UserTypeID, String deletedTs, String publisher_name, String domain) {
        this.mUserId = userId;
        mLinkId = idLink;
        mBookId = idBook;
        mPageNum = pageNum;
        mLocationStart = startPos;
        mLocationEnd = endPos;
        mShared = isShared;
        mForPage = isForPage;
        mMediaType = mediaType;
        mMediaSource = mediaSource;
        mLinkSupplement = supp;
        mTitle = title;
        mUrl = url;
        mFirstName = firstName;
        mLastName = lastName;
        mUserType = userType;
        mCreationDate = creationDate;
        mImageUrl = imageUrl;
        mImage = image;
        mUserTypeID = UserTypeID;
        mDeletedTs = deletedTs;
        mPublisher_name = publisher_name;
        mDomain = domain;

    }

    public String getUserId() {return mUserId;}

    public long getLinkId() {return mLinkId;}

    public String getBookId() {return mBookId;}

    public int getPageNum() {return mPageNum;}

    public String getLocationStart() {
        return mLocationStart;
    }

    public String getLocationEnd() {
        return mLocationEnd;
    }

    public void setLocationStart(String pos) {
        mLocationStart = pos;
    }

    public void setLocationEnd(String pos) {
        mLocationEnd = pos;
    }

    /**
     * Returns the stored int flag as it is, not a boolean.
     */
    public int isShared() {
        return mShared;
    }

    /**
     * Like isShared, this returns the raw int stored by the constructor or setForPage.
     */
    public int isForPage() {
        return mForPage;
    }

    public void setShared(int isShared) {
        mShared = isShared;
    }

    public void setForPage(int isForPage) {
        mForPage = isForPage;
    }

    public void setMediaType(int media_type) {mMediaType = media_type;}

    public int getMediaType() {return mMediaType;}

    public void setMediaSource(int media_source) {mMediaSource = media_source;}

    public int getMediaSource() {return mMediaSource;}

    public String getSupplement() {return mLinkSupplement;}

    public void setSupplement(String supplement) {mLinkSupplement = supplement;}

    public String getTitle() {return mTitle;}

    public void setTitle(String title) {mTitle = title;}

    public String getURL() {return mUrl;}

    public void setURL(String url) {mUrl = url;}

    public String getFirstName() {return mFirstName;}

    public void setFirstName(String first_name) {mFirstName = first_name;}

    public String getLastName() {return mLastName;}

    public void setLastName(String last_name) {mLastName = last_name;}

    public String getUserType() {return mUserType;}

    public void setUserType(String user_type) {mUserType = user_type;}

    public String getCreationDate() {return mCreationDate;}

    public void setCreationDate(String creation_date) {mCreationDate = creation_date;}

    public String getImageUrl() {return mImageUrl;}

    public void setImageUrl(String image_url) {mImageUrl = image_url;}

    public String getImage() {return mImage;}

    public void setImage(String image) {mImage = image;}

    public String getmUserTypeID() {return mUserTypeID;}

    public void setmUserTypeID(String userTypeID) {mUserTypeID = userTypeID;}

    public String getDeletedTs() {return mDeletedTs;}

    public void setDeletedTs(String deletedTs) {mDeletedTs = deletedTs;}

    public String getPublisherName() {return mPublisher_name;}

    public void setPublisherName(String publisher_name) {mPublisher_name = publisher_name;}

    public String getDomain() {return mDomain;}

    public void setDomain(String Domain) {mDomain = Domain;}

    public String getPageTitle() {
        return mPageTitle;
    }

    public void setPageTitle(String pageTitle) {
        this.mPageTitle = pageTitle;
    }

    private String mUserId;

    private long mLinkId;

    private String mBookId;

    private int mPageNum;

    private String mLocationStart;

    private String mLocationEnd;

    private int mShared;

    private int mForPage;

    private String mUserTypeID;

    private int mMediaType;

    private int mMediaSource;

    private String mLinkSupplement;

    private String mPageTitle;

    private String mTitle;

    private String mUrl; // site link

    private String mFirstName;

    private String mLastName;

    private String mUserType;

    private String mCreationDate;

    private String mImageUrl;

    private String mImage;

    private String mDeletedTs;

    private String mPublisher_name;

    private String mDomain;

    public static final long NO_ID = -1;

    private static final String PROP_BOOK_ID = "book_id";
    private static final String PROP_TTIME = "ttime";
    private static final String PROP_LINK_ID = "link_id";
    private static final String PROP_PAGE_NUMBER = "page_number";
    private static final String PROP_START_POS = "start_pos";
    private static final String PROP_END_POS = "end_pos";
    private static final String PROP_SHARING = "sharing";
    private static final String PROP_FOR_PAGE = "for_page";
    private static final String PROP_MEDIA_TYPE = "media_type";
    private static final String PROP_MEDIA_SOURCE = "media_source";
    private static final String PROP_PAGE_TITLE = "page_title";
    private static final String PROP_SUPP = "supplement";
    private static final String PROP_USER_ID = "user_id";
    private static final String PROP_URL = "url";
    private static final String PROP_IMAGE = "image";
    private static final String PROP_DOMAIN = "domain";
    private static final String PROP_DELETED_TS = "deleted_ts";
    private static final String PROP_MEDIA_ID = "media_id";
    private static final String PROP_PAGE_ICON = "page_icon";
    private static final String PROP_DATE = "date";

    private static final String PROP_SHARED_LINK_GROUP_LIST= "sharedLinksGroupList";

    /**
     * Builds a new JSONObject from the fields on each call. Any field that is null, such as an
     * unset page title or favicon, is dropped from the output by JSONObject.put, not written as
     * JSON null.
     */
    public String toJsonString() {
        JSONObject jsonHyperlink = new JSONObject();

        // Example: with creationDateForUpdate at its default "", the stored creation date is sent;
        // after it is set to another date string, that string is sent instead.
        String date = creationDateForUpdate.equals("") ? mCreationDate : creationDateForUpdate;

        try {
            jsonHyperlink.put(PROP_MEDIA_TYPE, mMediaType);
            // The book id comes from BookReader.currentBookId, not from mBookId, so the value sent
            // follows whatever BookReader holds when this method runs.
            jsonHyperlink.put(PROP_BOOK_ID, BookReader.currentBookId);
            jsonHyperlink.put(PROP_PAGE_TITLE, mPageTitle);
            jsonHyperlink.put(PROP_LINK_ID, mLinkId);
            jsonHyperlink.put(PROP_URL, mUrl);
            jsonHyperlink.put(PROP_SUPP, mLinkSupplement);
            jsonHyperlink.put(PROP_USER_ID, mUserId);
            jsonHyperlink.put(PROP_END_POS, mLocationEnd);
            jsonHyperlink.put(PROP_IMAGE, mImage);
            jsonHyperlink.put(PROP_MEDIA_SOURCE, mMediaSource);
            jsonHyperlink.put(PROP_START_POS, mLocationStart);
            jsonHyperlink.put(PROP_FOR_PAGE, mForPage);
            jsonHyperlink.put(PROP_PAGE_ICON, favicon);
            jsonHyperlink.put(PROP_DOMAIN, mDomain);
            jsonHyperlink.put(PROP_DATE, date);
            jsonHyperlink.put(PROP_DELETED_TS, mDeletedTs);
            // media_id is always 0 and ttime is always -1, whatever the instance holds.
            jsonHyperlink.put(PROP_MEDIA_ID, 0);
            jsonHyperlink.put(PROP_PAGE_NUMBER, mPageNum);
            jsonHyperlink.put(PROP_SHARED_LINK_GROUP_LIST, sharedLinksGroupList);
            jsonHyperlink.put(PROP_TTIME, -1);
            jsonHyperlink.put(PROP_SHARING, mShared);
        } catch (JSONException e) {
            // Unlike a partial result, any JSONException makes the method return null, so callers
            // must check for null before using the text.
            return null;
        }

        return jsonHyperlink.toString();
    }
}
