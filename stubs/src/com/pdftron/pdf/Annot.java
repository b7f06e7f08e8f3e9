// Stand-in for PDFTron's pdf.Annot (the PDF engine is not available): an annotation held in memory by its page.
package com.pdftron.pdf;

import android.graphics.Bitmap;

import com.pdftron.sdf.Obj;

public class Annot {

    /** An icon (note or link) placed by the app. */
    public static final int e_Text = 0;
    /** A web link of the PDF itself. */
    public static final int e_Link = 1;
    /** A text highlight. */
    public static final int e_Highlight = 8;

    private final int mType;
    private final Rect mRect;
    private volatile String mContents = "";
    private volatile String mUniqueId;
    private volatile int mColor;
    private volatile double[] mQuads;
    private volatile Bitmap mAppearance;
    private volatile String mUri;
    volatile Page mPage;

    /** The invalid annotation that a hit-test returns when nothing is hit. */
    Annot() {
        mType = -1;
        mRect = null;
    }

    public Annot(int type, Rect rect) {
        mType = type;
        mRect = rect;
    }

    public boolean isValid() {
        return mType >= 0;
    }

    public int getType() {
        return mType;
    }

    public String getContents() {
        return mContents;
    }

    public void setContents(String contents) {
        mContents = contents == null ? "" : contents;
    }

    /** The unique id, or null when none was set. */
    public Obj getUniqueID() {
        return mUniqueId == null ? null : new Obj(mUniqueId);
    }

    public void setUniqueID(String uniqueId) {
        mUniqueId = uniqueId;
    }

    public Page getPage() {
        return mPage;
    }

    public Rect getRect() {
        return mRect;
    }

    public int getColor() {
        return mColor;
    }

    public void setColor(int argb) {
        mColor = argb;
    }

    /** Highlight quads, 8 numbers each, in page coordinates; null for icons. */
    public double[] getQuads() {
        return mQuads;
    }

    public void setQuads(double[] quads) {
        mQuads = quads;
    }

    public Bitmap getAppearance() {
        return mAppearance;
    }

    public void setAppearance(Bitmap appearance) {
        mAppearance = appearance;
    }

    /** The target of a web link ({@link #e_Link}). */
    public String getURI() {
        return mUri;
    }

    void setURI(String uri) {
        mUri = uri;
    }
}
