/*
 * Feeds a sticky-header list of audio entries: each row shows a localized label followed by the
 * entry's page number, and rows are grouped under a header showing the title of the entry's
 * tocItem. The list passed to the constructor is kept as the backing data for the count, item,
 * header text and header id lookups, so position i refers to the same entry in every method. Row
 * views and header views are both reused through a holder stored in the view's tag.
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
import com.norterex.app.ui.adapters.ViewHolders.AudioViewHolder;
import com.norterex.app.ui.adapters.ViewHolders.StickyHeaderViewHolder;
import com.norterex.app.utils.FontUtils;
import com.norterex.app.utils.UiUtils;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * List view adapter with sticky headers for audio items on mobile versions
 */
public class AudioListStickyHeaderAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    /**
     * Context used to get the layout inflater service in both view methods.
     */
    private Context mContext;
    /**
     * Backing list; the constructor replaces this initial empty list with the caller's list.
     */
    private ArrayList<AudioItemForListview> mArlAudioItemsAndTitles = new ArrayList<AudioItemForListview>();

    //Fonts
    private Typeface tfOpenSansHebrew;
    private Typeface tfOpenSansBold;


    public AudioListStickyHeaderAdapter(Context context, ArrayList<AudioItemForListview> arlAudioItemsAndTitles) {
        this.mContext = context;
        this.mArlAudioItemsAndTitles = arlAudioItemsAndTitles;
        // Both fonts are loaded once here and passed to each new holder, so views do not reload
        // fonts while scrolling.
        tfOpenSansHebrew = FontUtils.getFont(mContext, FontUtils.FONT_OPEN_SANS);
        tfOpenSansBold = FontUtils.getFont(mContext, FontUtils.FONT_OPEN_SANS_BOLD);
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        StickyHeaderViewHolder holder;

        // A null convertView means there is no view to reuse, so a new one is inflated and its
        // holder attached with setTag; otherwise the holder saved earlier is read back with
        // getTag.
        if(convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(UiUtils.getStickyHeaderItem(), null);
            holder = new StickyHeaderViewHolder(convertView, tfOpenSansBold);
            holder.text = (TextView) convertView.findViewById(R.id.text);
            convertView.setTag(holder);
        } else {
            holder = (StickyHeaderViewHolder) convertView.getTag();
        }

        // Stays empty when the entry has no tocItem, so a reused header never keeps an old title.
        String headerText = "";

        if(mArlAudioItemsAndTitles.get(position).tocItem != null) {
            headerText = mArlAudioItemsAndTitles.get(position).tocItem.title;
        }

        holder.text.setText(headerText);

        return convertView;
    }

    /**
     * Entries with equal ids are grouped under one header; every entry without a tocItem gets id 0
     * and falls into a single group with blank header text.
     */
    @Override
    public long getHeaderId(int i) {

        if(mArlAudioItemsAndTitles.get(i).tocItem != null) {
            return mArlAudioItemsAndTitles.get(i).tocItem.id;
        }
        return 0;
    }

    @Override
    public int getCount() {
        return mArlAudioItemsAndTitles.size();
    }

    @Override
    public Object getItem(int i) {
        return mArlAudioItemsAndTitles.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        AudioViewHolder holder;

        if(view == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(UiUtils.getAudioItemForMobileLayout(), null);

            holder = new AudioViewHolder(view, tfOpenSansHebrew);

            view.setTag(holder);
        } else {
            holder = (AudioViewHolder) view.getTag();
        }

        // The text is the localized audio label, a space, the localized page label, a space, then
        // pageNum, so page 12 ends the text with " 12".
        holder.txvPageNumber.setText(LocalRes.getString("TXT_audio") + " " + LocalRes.getString("TXT_layers_page_filter") + " " + mArlAudioItemsAndTitles.get(i).pageNum);

        return view;
    }
}
