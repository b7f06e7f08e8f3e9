/*
 * Shows the same bookmark rows as the plain bookmark list, but groups them under sticky headers by
 * each bookmark's tocItem. getHeaderId decides the grouping from the tocItem id, and getHeaderView
 * shows that item's title; both read the same position of mRecordsList, which setRecordsList can
 * replace. Row views and header views each reuse their own holder stored in the view's tag.
 */
package com.norterex.app.ui.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.media.R;

import com.norterex.app.localization.LocalRes;
import com.norterex.app.reader.BookTitleItem;
import com.norterex.app.ui.adapters.ViewHolders.BookmarkViewHolder;
import com.norterex.app.ui.adapters.ViewHolders.StickyHeaderViewHolder;
import com.norterex.app.utils.FontUtils;
import com.norterex.app.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * List view adapter with sticky headers for bookmarks on mobile versions
 */
public class BookmarkListStickyHeaderAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    //Data
    private List<BookTitleItem> mRecordsList;
    private Context mContext;

    //Fonts
    private Typeface tfOpenSansHebrew;
    /**
     * Bold font, used only for headers; rows use the regular font.
     */
    private Typeface tfOpenSansBold;

    public BookmarkListStickyHeaderAdapter(Context context, ArrayList<BookTitleItem> recordsList){

        this.mRecordsList = recordsList;
        this.mContext = context;

        tfOpenSansHebrew = FontUtils.getFont(context, FontUtils.FONT_OPEN_SANS);
        tfOpenSansBold = FontUtils.getFont(mContext, FontUtils.FONT_OPEN_SANS_BOLD);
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

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BookmarkViewHolder holder;

        BookTitleItem bookTitle = mRecordsList.get(position);

        if(convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(UiUtils.getBookmarkItemForMobileLayout(), null);

            // The holder receives the regular font through its constructor.
            holder = new BookmarkViewHolder(convertView, tfOpenSansHebrew);
            convertView.setTag(holder);
        } else {
            holder = (BookmarkViewHolder) convertView.getTag();
        }

        // This view shows no TOC title here, because the title appears in the header instead; it
        // shows the localized bookmark label, the localized page label and the page value,
        // separated by spaces.
        holder.txvBookmarkTocName.setText(LocalRes.getString("TXT_bookmark") + " " + LocalRes.getString("TXT_layers_page_filter") + " " + bookTitle.page);

        // Same rule as the plain list: "0.0" is shown blank, and null is passed through.
        if(bookTitle.text != null && bookTitle.text.equals("0.0")) {
            holder.txvBookmarkTitle.setText("");
        } else {
            holder.txvBookmarkTitle.setText(bookTitle.text);
        }

        return convertView;
    }

    /**
     * Swaps the backing list without notifying observers; after notifyDataSetChanged, rows and
     * header ids are read from the new list.
     */
    public void setRecordsList(ArrayList<BookTitleItem> recordsList) {

        this.mRecordsList = recordsList;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        StickyHeaderViewHolder holder;

        if(convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(UiUtils.getStickyHeaderItem(), null);

            holder = new StickyHeaderViewHolder(convertView, tfOpenSansBold);
            // The header's text view is assigned here, after the holder is built.
            holder.text = (TextView) convertView.findViewById(R.id.text);

            convertView.setTag(holder);
        } else {
            holder = (StickyHeaderViewHolder) convertView.getTag();
        }

        // Empty by default for bookmarks without a tocItem, which also clears a reused header.
        String headerText = "";

        if(mRecordsList.get(position).tocItem != null) {
            headerText = mRecordsList.get(position).tocItem.title;
        }

        holder.text.setText(headerText);

        return convertView;
    }

    /**
     * Bookmarks that share a tocItem id fall under one header; all bookmarks without a tocItem
     * return 0 and share one group with blank header text.
     */
    @Override
    public long getHeaderId(int i) {

        if(mRecordsList.get(i).tocItem != null) {
            return mRecordsList.get(i).tocItem.id;
        }
        return 0;
    }
}
