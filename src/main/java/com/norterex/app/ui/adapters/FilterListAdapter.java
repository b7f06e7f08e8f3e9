/*
 * Drives a filter picker list whose rows are bold section titles, coloured squares or plain text
 * options with a check mark. Each FilterItem's flags pick the row form in getView: isTitle is
 * checked first, then isColor together with an empty title, and otherwise plain text; isSelected
 * affects only rows that are not titles. ColorsType and TitlesList label items with a fixed int
 * value each, and the two fonts passed in are shared by every row. setFilterList swaps the list
 * without notifying observers.
 */
package com.norterex.app.ui.adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norterex.android.app.R;
import com.norterex.app.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * List view adapter for filters in some activities
 */
public class FilterListAdapter extends BaseAdapter {

    private final Activity context;
    private List<FilterItem> filterList;

    /**
     * Plain data for one row; the flags are read only in getView, and colorsType matters only when
     * isColor is set and the title is empty.
     */
    public static class FilterItem {

        public String title = null;
        public boolean isTitle;
        public boolean isSelected;
        public boolean isColor;

        public ColorsType colorsType;
        public TitlesList titleType;

        public FilterItem(String title, boolean isTitle, boolean isSelected, boolean isColor, ColorsType colorsType, TitlesList titleType) {

            this.title = title;
            this.isTitle = isTitle;
            this.isSelected = isSelected;
            this.isColor = isColor;
            this.colorsType = colorsType;
            this.titleType = titleType;
        }
    }

    /**
     * Inner class, so its constructor can apply tfOpenSans as the starting font; getView later
     * switches the font for each row.
     */
    private class FilterViewHolder {
        private ImageView imvSelected;
        private TextView txvTitle;
        private View viewRect;

        private FilterViewHolder(View root) {
            imvSelected = root.findViewById(R.id.imvSelected);
            txvTitle = root.findViewById(R.id.txvTitle);
            viewRect = root.findViewById(R.id.viewRect);

            txvTitle.setTypeface(tfOpenSans);
        }
    }

    /**
     * All maps to 0 and the colours map to 1 through 6; in getView, All draws no colour.
     */
    public enum ColorsType {

        All(0),
        WHITE(1),
        YELLOW(2),
        ORANGE(3),
        GREEN(4),
        BLUE(5),
        PURPLE(6);

        int value;

        ColorsType(int value) {

            this.value = value;
        }
    };

    /**
     * Each constant carries an int from 0 to 6 in declaration order; the adapter itself never
     * reads titleType.
     */
    public enum TitlesList {
        NOTE_CREATOR(0),
        ADD_DATE(1),
        COLORS(2),
        APPEARANCE_ORDER(3),
        HIGHLIGHT_CREATOR(4),
        BOOKMARK_TYPE(5),
        LINK_CREATOR(6);


        int value;

        TitlesList(int value) {

            this.value = value;
        }
    };

    //Data
    private FilterItem record;
    private Typeface tfOpenSansBold;
    private Typeface tfOpenSans;


    public FilterListAdapter(Activity context, ArrayList<FilterItem> filterList, Typeface tfOpenSansBold, Typeface tfOpenSans) {

        this.context =context;
        this.filterList = filterList;
        this.tfOpenSansBold = tfOpenSansBold;
        this.tfOpenSans = tfOpenSans;
    }

    @Override
    public int getCount() {

        return filterList.size();
    }

    @Override
    public Object getItem(int position) {

        return filterList.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The current item is kept in a field rather than a local variable, and each getView call
        // overwrites it.
        record = filterList.get(position);
        FilterViewHolder holder;

        if(convertView == null){

            LayoutInflater inflater = context.getLayoutInflater();
            convertView = inflater.inflate(UiUtils.getFilterItem(), null);

            holder = new FilterViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (FilterViewHolder) convertView.getTag();
        }

        // A null item leaves the view as it was inflated or last bound.
        if(record != null) {

            holder.txvTitle.setText(record.title);

            // Title rows show only bold text; the check mark and colour square are hidden with
            // GONE, so they take no space.
            if(record.isTitle){
                holder.txvTitle.setTypeface(tfOpenSansBold);
                holder.txvTitle.setVisibility(View.VISIBLE);

                holder.imvSelected.setVisibility(View.GONE);
                holder.viewRect.setVisibility(View.GONE);

            } else {
                // A row becomes a colour swatch only when isColor is set and the title is exactly
                // empty; title must be non-null here because equals is called on it, and a colour
                // item with any text goes to the plain branch.
                if(record.isColor && record.title.equals("")) {

                    holder.txvTitle.setVisibility(View.GONE);
                    holder.viewRect.setVisibility(View.VISIBLE);

                    // The square's drawable is chosen from colorsType; All and any unmatched value
                    // leave the background unchanged.
                    switch (record.colorsType) {
                        case WHITE:
                            holder.viewRect.setBackgroundResource(R.drawable.square_view_white);
                            break;
                        case YELLOW:
                            holder.viewRect.setBackgroundResource(R.drawable.square_view_yellow);
                            break;
                        case ORANGE:
                            holder.viewRect.setBackgroundResource(R.drawable.square_view_orange);
                            break;
                        case GREEN:
                            holder.viewRect.setBackgroundResource(R.drawable.square_view_green);
                            break;
                        case BLUE:
                            holder.viewRect.setBackgroundResource(R.drawable.square_view_blue);
                            break;
                        case PURPLE:
                            holder.viewRect.setBackgroundResource(R.drawable.square_view_purple);
                            break;
                        default:
                        case All: {
                            break;
                        }
                    }

                } else {
                    // The font is reset to regular because a reused view may have been a bold
                    // title row.
                    holder.txvTitle.setTypeface(tfOpenSans);
                    holder.txvTitle.setVisibility(View.VISIBLE);

                    holder.viewRect.setVisibility(View.GONE);
                }

                // INVISIBLE rather than GONE keeps the check mark's space, so the row layout does
                // not shift when the selection changes.
                if(!record.isSelected){
                    holder.imvSelected.setVisibility(View.INVISIBLE);
                }else{
                    holder.imvSelected.setVisibility(View.VISIBLE);
                }
            }
        }

        return convertView;
    }

    /**
     * Replaces the list without notifying observers; callers call notifyDataSetChanged to redraw.
     */
    public void setFilterList(List<FilterItem> filterList) {
        this.filterList = filterList;
    }
}
