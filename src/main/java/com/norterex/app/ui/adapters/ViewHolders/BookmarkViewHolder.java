/*
 * Holds a bookmark row's table-of-contents name and title text views, found once in the inflated
 * row, and gives both the supplied typeface so every bookmark row renders alike.
 */
package com.norterex.app.ui.adapters.ViewHolders;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.norterex.android.app.R;

public class BookmarkViewHolder {

	public TextView txvBookmarkTocName;
	public TextView txvBookmarkTitle;

	public BookmarkViewHolder(View convertView, Typeface font) {

		txvBookmarkTocName = convertView.findViewById(R.id.txvBookmarkTocName);
		txvBookmarkTitle = convertView.findViewById(R.id.txvBookmarkTitle);

		txvBookmarkTocName.setTypeface(font);
		txvBookmarkTitle.setTypeface(font);
		
	}

}
