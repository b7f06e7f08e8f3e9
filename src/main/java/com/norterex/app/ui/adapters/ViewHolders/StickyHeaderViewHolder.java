/*
 * Caches the single header text view of a sticky list header, resolved through androidx.media's R
 * ids, and applies the given typeface to it.
 */
package com.norterex.app.ui.adapters.ViewHolders;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import androidx.media.R;

public class StickyHeaderViewHolder {

	public TextView text;
	public StickyHeaderViewHolder(View convertView, Typeface font) {
		text = convertView.findViewById(R.id.text);

		text.setTypeface(font);
	}

}
