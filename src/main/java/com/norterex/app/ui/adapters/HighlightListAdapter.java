/*
 * Lists a book's highlights, one row per BookTitleItem, showing its table of contents title and
 * its highlighted text. A row that is not shared and whose highlight color equals one of five
 * popup colors gets that color as its background. Every other row gets back the background the
 * layout had when it was inflated. The list is swapped through setRecordsList, and getCount,
 * getItem and getView read whichever list is current.
 */
package com.norterex.app.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.norterex.android.app.R;
import com.norterex.app.reader.BookTitleItem;
import com.norterex.app.utils.FontUtils;
import com.norterex.app.utils.UiUtils;
import com.norterex.app.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class HighlightListAdapter extends BaseAdapter {


    private List<BookTitleItem> mRecordsList;

    private Context mContext;
    private Activity mActivity;
    private Typeface tfOpenSansHebrew;


    public HighlightListAdapter(Context ctx, Activity activity, ArrayList<BookTitleItem> recordsList) {
        mRecordsList = recordsList;
        mContext = ctx;
        mActivity = activity;
        // One font is loaded here, and the holder applies it to both text views of each row.
        tfOpenSansHebrew = FontUtils.getFont(mContext, FontUtils.FONT_OPEN_SANS);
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
        // The id follows the position, not the record, so it changes when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        HighlightViewHolder holder;
        BookTitleItem record = mRecordsList.get(position);

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so the layout root's own layout parameters are not applied.
            convertView = inflater.inflate(UiUtils.getHighlightsItemForMobileLayout(), null);
            holder = new HighlightViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (HighlightViewHolder) convertView.getTag();
        }
        // 0 means no match, since resource ids are never 0. The record's color int is compared
        // with each resolved popup color, so a record holding the resolved value of btn3 maps to
        // mark_popup_btn3_color. Shared records skip the comparison.
        int textColor = 0;

        if (!record.isShared) {
            if (record.highlightColor == Utils.getColorAsInt(mActivity, R.color.mark_popup_btn1_color)) {
                textColor = R.color.mark_popup_btn1_color;
            } else if (record.highlightColor == Utils.getColorAsInt(mActivity, R.color.mark_popup_btn2_color)) {
                textColor = R.color.mark_popup_btn2_color;
            } else if (record.highlightColor == Utils.getColorAsInt(mActivity, R.color.mark_popup_btn3_color)) {
                textColor = R.color.mark_popup_btn3_color;
            } else if (record.highlightColor == Utils.getColorAsInt(mActivity, R.color.mark_popup_btn4_color)) {
                textColor = R.color.mark_popup_btn4_color;
            } else if (record.highlightColor == Utils.getColorAsInt(mActivity, R.color.mark_popup_btn5_color)) {
                textColor = R.color.mark_popup_btn5_color;
            }
        }


        if (textColor != 0) {
            convertView.setBackgroundColor(ContextCompat.getColor(mContext, textColor));
        } else {
            // A recycled view may still carry another record's color, so the saved default
            // background is restored.
            convertView.setBackground(holder.defaultBackground);
        }
        // With no table of contents item, the toc name text is cleared.
        if (record.tocItem != null)
            holder.txvHighlightTocName.setText(record.tocItem.title);
        else
            holder.txvHighlightTocName.setText("");
        holder.txvHighlightTitle.setText(record.text);
        return convertView;
    }

    /**
     * Replaces the list without calling notifyDataSetChanged. The rows show the new records only
     * once that is called.
     */
    public void setRecordsList(ArrayList<BookTitleItem> list) {
        mRecordsList = list;
    }

    private class HighlightViewHolder {

        private TextView txvHighlightTocName;
        private TextView txvHighlightTitle;
        private Drawable defaultBackground;

        private HighlightViewHolder(View view) {
            // Saved when the view is first made, before any record color is applied, since holders
            // are created only on inflation.
            this.defaultBackground = view.getBackground();
            this.txvHighlightTocName = view.findViewById(R.id.txvHighlightTocName);
            this.txvHighlightTitle = view.findViewById(R.id.txvHighlightTitle);
            this.txvHighlightTocName.setTypeface(tfOpenSansHebrew);
            this.txvHighlightTitle.setTypeface(tfOpenSansHebrew);
        }
    }
}
