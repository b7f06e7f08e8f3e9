/*
 * Backs a sticky-header list of highlights, where each row shows one highlight's text and page and
 * sits under a header for its table-of-contents item. Rows are grouped by getHeaderId, which
 * returns the TOC item's id, and getHeaderView labels each group with that item's title. In
 * getView, the row background is chosen by matching the stored highlight colour against five popup
 * colours. The list can be swapped through setRecordsList.
 */
package com.norterex.app.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.norterex.android.app.R;
import com.norterex.app.localization.LocalRes;
import com.norterex.app.reader.BookTitleItem;
import com.norterex.app.ui.adapters.ViewHolders.HighlightViewHolder;
import com.norterex.app.ui.adapters.ViewHolders.StickyHeaderViewHolder;
import com.norterex.app.utils.FontUtils;
import com.norterex.app.utils.UiUtils;
import com.norterex.app.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class HighlightListStickyHeaderAdapter extends BaseAdapter implements StickyListHeadersAdapter {
    private Context mContext;
    private List<BookTitleItem> mRecordsList;
    /**
     * The three typefaces are loaded once in the constructor and handed to each new view holder,
     * so rows do not look up fonts again.
     */
    private Typeface tfOpenSansHebrew ;
    private Typeface tfOpenSansBold ;
    private Typeface tfOpenSansHebrewItalic ;
    private Activity mActivity;

    /**
     * Keeps the caller's list object itself, so later changes the caller makes to it show up in
     * getCount and getView.
     */
    public HighlightListStickyHeaderAdapter( Activity activity ,Context context, ArrayList<BookTitleItem> recordsList) {
        this.mRecordsList = recordsList;
        this.mContext = context;
        this.tfOpenSansHebrew =  FontUtils.getFont(mContext, FontUtils.FONT_OPEN_SANS);
        this.tfOpenSansBold =  FontUtils.getFont(mContext, FontUtils.FONT_OPEN_SANS_BOLD);
        this.tfOpenSansHebrewItalic = FontUtils.getFont(mContext, FontUtils.FONT_OPEN_SANS_HEBREW_ITALIC);
        mActivity = activity;
    }

    @Override
    public int getCount() {
        return mRecordsList.size();
    }

    @Override
    public Object getItem(int position) {
        return mRecordsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not follow a highlight when the list is
        // reordered or replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BookTitleItem bookTitleItemObj = mRecordsList.get(position);
        HighlightViewHolder highlightViewHolder ;
        // A fresh row is inflated only when the list offers no recycled view; the holder is kept
        // as the view's tag so a recycled row reuses its looked-up children.
        if (convertView == null) {

            LayoutInflater mInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(UiUtils.getHighlightsItemForMobileLayout(), null);

            highlightViewHolder = new HighlightViewHolder( convertView , tfOpenSansHebrew, tfOpenSansHebrewItalic);
            convertView.setTag(highlightViewHolder);
        } else {
            highlightViewHolder = (HighlightViewHolder) convertView.getTag();
        }

            // Shared highlights keep the default background
            int resourceId = 0;
            // Each comparison resolves the colour resource against the activity at bind time, so a
            // highlight whose stored int matches none of them, for example after a theme change,
            // gets no background.
            if (!bookTitleItemObj.isShared) {
                // The stored color must exactly equal one of the five popup colors as resolved
                // now. Any other value leaves resourceId at 0, so the row background is cleared.
                if (bookTitleItemObj.highlightColor == Utils.getColorAsInt(mActivity, R.color.mark_popup_btn1_color)) {
                    resourceId = R.color.mark_popup_btn1_color;
                } else if (bookTitleItemObj.highlightColor == Utils.getColorAsInt(mActivity, R.color.mark_popup_btn2_color)) {
                    resourceId = R.color.mark_popup_btn2_color;
                } else if (bookTitleItemObj.highlightColor == Utils.getColorAsInt(mActivity, R.color.mark_popup_btn3_color)) {
                    resourceId = R.color.mark_popup_btn3_color;
                } else if (bookTitleItemObj.highlightColor == Utils.getColorAsInt(mActivity, R.color.mark_popup_btn4_color)) {
                    resourceId = R.color.mark_popup_btn4_color;
                } else if (bookTitleItemObj.highlightColor == Utils.getColorAsInt(mActivity, R.color.mark_popup_btn5_color)) {
                    resourceId = R.color.mark_popup_btn5_color;
                }
            }
            // The background is set or cleared on every bind, because a recycled row would
            // otherwise keep the colour of the highlight it last showed.
            if (resourceId != 0) {
                convertView.setBackgroundColor((ContextCompat.getColor(mContext , resourceId)));
            } else {
                convertView.setBackgroundResource(0);
            }
        // The label is two localized strings and the page number, joined by single spaces; page 12
        // yields the first string, a space, the second string, a space and "12".
        highlightViewHolder.txvHighlightTocName.setText(LocalRes.getString("TXT_add_highlight")+" "+ LocalRes.getString("TXT_layers_page_filter"  ) +" "+ bookTitleItemObj.page);
        highlightViewHolder.txvHighlightTitle.setText(bookTitleItemObj.text);
        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        StickyHeaderViewHolder stickyHeaderViewHolder;
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The header's text view is looked up once, when the header is first inflated, and
            // stored in the holder; recycled headers reuse it.
            convertView = mInflater.inflate(UiUtils.getStickyHeaderItem(), null);
            stickyHeaderViewHolder = new StickyHeaderViewHolder(convertView, tfOpenSansBold);
            stickyHeaderViewHolder.text = (TextView) convertView.findViewById(androidx.media.R.id.text);
            convertView.setTag(stickyHeaderViewHolder);
        } else {
            stickyHeaderViewHolder = (StickyHeaderViewHolder) convertView.getTag();
        }

        String headerText = "";
        // A highlight without a TOC item gets an empty header label.
        if (mRecordsList.get(position).tocItem != null) {
            headerText = mRecordsList.get(position).tocItem.title;
        }
        stickyHeaderViewHolder.text.setText(headerText);
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // Highlights without a TOC item all return 0, so consecutive ones fall into a single group
        // whose header text is empty.
        if (mRecordsList.get(position).tocItem != null) {
            return mRecordsList.get(position).tocItem.id;
        } else {
            return 0;
        }
    }


    /**
     * Only the reference is replaced; the caller still has to notify the list that the data
     * changed before new rows appear.
     */
    public void setRecordsList(ArrayList<BookTitleItem> bookTitleItemList) {
        this.mRecordsList = bookTitleItemList;
    }
}
