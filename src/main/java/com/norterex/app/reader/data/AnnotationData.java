package com.norterex.app.reader.data;

import android.graphics.Bitmap;
import android.graphics.PointF;

import com.norterex.app.utils.Utils;

/**
 * One annotation as the reader draws it on a page: a note icon, a link icon, a text highlight, or
 * a web link of the PDF. Points are in page coordinates, except the screen point where the
 * annotation was clicked. The unique id is the item id, or "id1,id2," for items grouped on one
 * line.
 */
public class AnnotationData {

    public enum AnnotationType {
        NOTE,
        LINK,
        TEXT_HIGHLIGHTS,
        WEB_LINK
    }

    private AnnotationType mType;
    private String mUniqueId;
    private int mPage;
    private double mStartX;
    private double mStartY;
    private double mEndX;
    private double mEndY;
    private double mScreenXClicked;
    private double mScreenYClicked;
    private String mWebUri;
    private Bitmap mDrawable;
    private int mColor;
    private int mForPage;
    private int mShard;
    private String mStartLoc;

    public AnnotationData() {
    }

    /**
     * A note when the highlight is a note, otherwise a text highlight drawn in its color.
     */
    public AnnotationData(Highlight highlight) {
        setIsNote(highlight.mIsNote);
        mUniqueId = String.valueOf(highlight.mItemId);
        mPage = highlight.mPageNum;
        mColor = highlight.mColor;
        mForPage = highlight.mForPage;
        mShard = highlight.mIsShared ? 1 : 0;
        setLocations(highlight.mStartLocation, highlight.mEndLocation);
    }

    /**
     * A link icon; its sharing value decides the page margin the icon goes to.
     */
    public AnnotationData(UserDefinedLink link) {
        mType = AnnotationType.LINK;
        mUniqueId = String.valueOf(link.getLinkId());
        mPage = link.getPageNum();
        mForPage = link.isForPage();
        mShard = link.isShared();
        setLocations(link.getLocationStart(), link.getLocationEnd());
    }

    public AnnotationData(AnnotationData other) {
        mType = other.mType;
        mUniqueId = other.mUniqueId;
        mPage = other.mPage;
        mStartX = other.mStartX;
        mStartY = other.mStartY;
        mEndX = other.mEndX;
        mEndY = other.mEndY;
        mScreenXClicked = other.mScreenXClicked;
        mScreenYClicked = other.mScreenYClicked;
        mWebUri = other.mWebUri;
        mDrawable = other.mDrawable;
        mColor = other.mColor;
        mForPage = other.mForPage;
        mShard = other.mShard;
        mStartLoc = other.mStartLoc;
    }

    private void setLocations(String startLocation, String endLocation) {
        mStartLoc = startLocation;
        PointF start = Utils.extractPoint(startLocation);
        if (start != null) {
            mStartX = start.x;
            mStartY = start.y;
        }
        PointF end = Utils.extractPoint(endLocation);
        if (end != null) {
            mEndX = end.x;
            mEndY = end.y;
        }
    }

    public AnnotationType getType() {
        return mType;
    }

    public void setType(AnnotationType type) {
        mType = type;
    }

    public String getUniqueId() {
        return mUniqueId;
    }

    public void setUniqueId(String uniqueId) {
        mUniqueId = uniqueId;
    }

    public int getPage() {
        return mPage;
    }

    public void setPage(int page) {
        mPage = page;
    }

    public double getStartX() {
        return mStartX;
    }

    public void setStartX(double startX) {
        mStartX = startX;
    }

    public double getStartY() {
        return mStartY;
    }

    public void setStartY(double startY) {
        mStartY = startY;
    }

    public double getEndX() {
        return mEndX;
    }

    public void setEndX(double endX) {
        mEndX = endX;
    }

    public double getEndY() {
        return mEndY;
    }

    public void setEndY(double endY) {
        mEndY = endY;
    }

    public double getScreenXClicked() {
        return mScreenXClicked;
    }

    public void setScreenXClicked(double screenXClicked) {
        mScreenXClicked = screenXClicked;
    }

    public double getScreenYClicked() {
        return mScreenYClicked;
    }

    public void setScreenYClicked(double screenYClicked) {
        mScreenYClicked = screenYClicked;
    }

    public String getWebUri() {
        return mWebUri;
    }

    public void setWebUri(String webUri) {
        mWebUri = webUri;
    }

    public Bitmap getDrawable() {
        return mDrawable;
    }

    public void setDrawable(Bitmap drawable) {
        mDrawable = drawable;
    }

    /**
     * 1 makes the annotation a note marker; any other value a text highlight.
     */
    public void setIsNote(int isNote) {
        mType = isNote == 1 ? AnnotationType.NOTE : AnnotationType.TEXT_HIGHLIGHTS;
    }

    public int getColor() {
        return mColor;
    }

    public int getForPage() {
        return mForPage;
    }

    public int getShard() {
        return mShard;
    }

    public String getStartLoc() {
        return mStartLoc;
    }
}
