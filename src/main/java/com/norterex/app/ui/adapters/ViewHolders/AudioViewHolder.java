/*
 * Caches a list row's page-number and audio-title text views and sets the given typeface on both,
 * so binding the row needs no repeated view lookups.
 */
package com.norterex.app.ui.adapters.ViewHolders;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.norterex.android.app.R;

public class AudioViewHolder {

	public TextView txvPageNumber;
	public TextView txvAudioTitle;

	public AudioViewHolder(View convertView, Typeface font) {
		txvPageNumber = convertView.findViewById(R.id.txvPageNumber);
		txvAudioTitle = convertView.findViewById(R.id.txvAudioTitle);

		txvPageNumber.setTypeface(font);
		txvAudioTitle.setTypeface(font);
	}

}
