/*
 * Lists a book's audio entries as three row kinds, title, subtitle and page, all drawn from one
 * layout. getView shows exactly one section of that layout per row, chosen by the item's type. The
 * inner holder caches the views and applies the typefaces the constructor loads, which it can read
 * because it is a non-static inner class.
 */
package com.norterex.app.ui.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norterex.android.app.R;
import com.norterex.app.localization.LocalRes;
import com.norterex.app.utils.FontUtils;
import com.norterex.app.utils.UiUtils;

import java.util.ArrayList;

public class AudioAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<AudioItemForListview> mArlAudioItemsAndTitles = new ArrayList<>();
    private Typeface tfOpenSansHebrew, tfOpenSansBold;
    /**
     * Localized page word fetched once and prefixed to every page row.
     */
    private String strPage = "";

	public AudioAdapter(Context context, ArrayList<AudioItemForListview>  arlTocTitles) {
        super();

		mContext = context;
		mArlAudioItemsAndTitles = arlTocTitles;

		tfOpenSansHebrew = FontUtils.getFont(mContext, FontUtils.FONT_OPEN_SANS);
        tfOpenSansBold = FontUtils.getFont(mContext, FontUtils.FONT_OPEN_SANS_BOLD);
        strPage = LocalRes.getString("TXT_page");
	}

	@Override
	public int getCount() {
		return mArlAudioItemsAndTitles.size();
	}

	@Override
	public Object getItem(int position) {
		return mArlAudioItemsAndTitles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AudioViewHolder holder;

		View v = convertView;
		// A single layout serves every row, so any recycled view is assumed to carry this
		// adapter's holder.
		if(v == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(UiUtils.getAudioItemForMobileLayout(), null);
			holder = new AudioViewHolder(v);
			v.setTag(holder);
		}
		else {
			holder = (AudioViewHolder)v.getTag();
		}

		// 3 = page number row, 1 = title row, anything else = subtitle row
		if (mArlAudioItemsAndTitles.get(position).type == 3){
            // Every branch sets all three visibilities because a recycled row may come from
            // another kind. For example, a type-3 item titled "14" shows only the details section,
            // reading "<TXT_page> 14".
            holder.txvTocTitle.setVisibility( View.GONE );
            holder.txvTocSubtitle.setVisibility( View.GONE );
            holder.lilDetails.setVisibility( View.VISIBLE );
            holder.txvPageNumber.setText(
                strPage + " " +
                mArlAudioItemsAndTitles.get( position ).title );
        } else if (mArlAudioItemsAndTitles.get(position).type == 1){
            holder.lilDetails.setVisibility( View.GONE );
            holder.txvTocSubtitle.setVisibility( View.GONE );
            holder.txvTocTitle.setVisibility( View.VISIBLE );
            holder.txvTocTitle.setText(mArlAudioItemsAndTitles.get( position ).title);
        }
        else {
            holder.lilDetails.setVisibility( View.GONE );
            holder.txvTocTitle.setVisibility( View.GONE );
            holder.txvTocSubtitle.setVisibility( View.VISIBLE );
            holder.txvTocSubtitle.setText(mArlAudioItemsAndTitles.get( position ).title);
        }
		return v;
	}

	/**
	 * Built only inside getView, after the constructor has loaded the typefaces it applies.
	 */
	private class AudioViewHolder {

		private LinearLayout lilDetails;
		private TextView txvTocTitle;
		private TextView txvTocSubtitle;
		private TextView txvPageNumber;

		private AudioViewHolder(View v){
			lilDetails = v.findViewById(R.id.lilDetails);
			txvTocTitle = v.findViewById(R.id.txvTocTitle);
			txvTocSubtitle = v.findViewById(R.id.txvTocSubtitle);
			txvPageNumber = v.findViewById( R.id.txvPageNumber);

			txvTocTitle.setTypeface(tfOpenSansBold);
            txvPageNumber.setTypeface(tfOpenSansHebrew);
            txvTocSubtitle.setTypeface(tfOpenSansHebrew);
		}
	}

}
