/*
 * Shows bookmarks as rows with a table-of-contents title, the bookmark text and a localized page
 * label. Rows come from a list of BookTitleItem held by the adapter; setRecordsList swaps that
 * list. Each row view is reused through a holder stored in its tag, and every field is rewritten
 * on each bind so reused rows do not show old values.
 */
package com.norterex.app.ui.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norterex.android.app.R;
import com.norterex.app.localization.LocalRes;
import com.norterex.app.reader.BookTitleItem;
import com.norterex.app.utils.FontUtils;
import com.norterex.app.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * List view adapter for bookmarks on mobile versions
 */
public class BookmarkListAdapter extends BaseAdapter {

    //Data
    private List<BookTitleItem> mRecordsList;
    private Context mContext;

    //Fonts
    private Typeface tfOpenSansHebrew;

    public BookmarkListAdapter(Context context, ArrayList<BookTitleItem> recordsList){

        this.mRecordsList = recordsList;
        this.mContext = context;

        tfOpenSansHebrew = FontUtils.getFont(context, FontUtils.FONT_OPEN_SANS);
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

    /**
     * Replaces the backing list without calling notifyDataSetChanged, so the caller has to notify
     * for the list to redraw.
     */
    public void setRecordsList(ArrayList<BookTitleItem> recordsList) {

        this.mRecordsList = recordsList;
    }

    /**
     * Inner class, so it can apply the adapter's font to all three text views when a row is first
     * inflated.
     */
    class BookmarkViewHolder {
        public TextView txvBookmarkTocName;
        public TextView txvBookmarkTitle;
        public TextView txvPageNumber;

        public BookmarkViewHolder(View root) {
            txvBookmarkTocName = root.findViewById(R.id.txvBookmarkTocName);
            txvBookmarkTitle = root.findViewById(R.id.txvBookmarkTitle);
            txvPageNumber = root.findViewById(R.id.txvPageNumber);

            txvBookmarkTocName.setTypeface(tfOpenSansHebrew);
            txvBookmarkTitle.setTypeface(tfOpenSansHebrew);
            txvPageNumber.setTypeface(tfOpenSansHebrew);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BookmarkViewHolder holder;

        // Read before inflating; an index outside the list throws here.
        BookTitleItem bookTitle = mRecordsList.get(position);

        if(convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(UiUtils.getBookmarkItemForMobileLayout(), null);

            holder = new BookmarkViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (BookmarkViewHolder) convertView.getTag();
        }

        // The TOC name is blank when the bookmark has no tocItem, which also clears text left in a
        // reused row.
        if(bookTitle.tocItem != null) {
            holder.txvBookmarkTocName.setText(bookTitle.tocItem.title);
        } else {
            holder.txvBookmarkTocName.setText("");
        }

        // A text of exactly "0.0" is shown as blank; a null text is passed to setText unchanged.
        if(bookTitle.text != null && bookTitle.text.equals("0.0")) {
            holder.txvBookmarkTitle.setText("");
        } else {
            holder.txvBookmarkTitle.setText(bookTitle.text);
        }

        // The page label is the localized note-page string, a space, then the page value, for
        // example the label followed by " 5".
        holder.txvPageNumber.setText(LocalRes.getString("TXT_note_page") + " " + bookTitle.page);
        return convertView;
    }
}
