/*
 * Carries a text selection across Android component boundaries as a Parcel: the selected text,
 * page number, selection rectangle, start and end points, and the tap coordinates. writeToParcel
 * and the Parcel constructor must handle the fields in the same order. The platform rebuilds
 * instances through CREATOR.
 */
package com.norterex.app.reader.data;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

public class TextSelectionDetails implements Parcelable {

    private String selectedText = null;
    private int pageNum = 0;
    private RectF selectionRect;
    private String pageStaringPoint;
    private String pageEndPoint;

    public float xTap;
    public float yTap;
    
    /**
     * Only the tap point is set here. The text and both points stay null, the page stays 0 and the
     * rectangle stays null until the setters run.
     */
    public TextSelectionDetails(float xTap, float yTap) {
        super();
        this.xTap = xTap;
        this.yTap = yTap;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, and both must change
     * together. The tap coordinates are not in the parcel, so a rebuilt copy has xTap and yTap at
     * 0.
     */
    public TextSelectionDetails(Parcel parcel) {
        selectedText = parcel.readString();
        pageNum = parcel.readInt();
        pageStaringPoint = parcel.readString();
        pageEndPoint = parcel.readString();

        selectionRect = parcel.readParcelable(RectF.class.getClassLoader());
    }

    public String getSelectedText() {
        return selectedText;
    }

    public void setSelectedText(String selectedText) {
        this.selectedText = selectedText;
    }

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public RectF getSelectionRect() {
        return selectionRect;
    }

    public void setSelectionRect(RectF selectionRect) {
        this.selectionRect = selectionRect;
    }

    public String getPageStaringPoint() {
        return pageStaringPoint;
    }

    public void setPageStaringPoint(String pageStaringPoint) {
        this.pageStaringPoint = pageStaringPoint;
    }

    public String getPageEndPoint() {
        return pageEndPoint;
    }

    public void setPageEndPoint(String pageEndPoint) {
        this.pageEndPoint = pageEndPoint;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(selectedText);
        dest.writeInt(pageNum);
        dest.writeString(pageStaringPoint);
        dest.writeString(pageEndPoint);

        // The rectangle is written last and may be null; readParcelable on the other side needs
        // RectF's class loader to restore it.
        dest.writeParcelable(selectionRect, flags);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    /**
     * Parcelable requires this static field; the platform calls createFromParcel, which goes
     * through the Parcel constructor.
     */
    public static Parcelable.Creator<TextSelectionDetails> CREATOR = new Parcelable.Creator<TextSelectionDetails>() {

        public TextSelectionDetails createFromParcel(Parcel source) {

            return new TextSelectionDetails(source);
        }

        public TextSelectionDetails[] newArray(int size) {

            return new TextSelectionDetails[size];
        }
    };

}
