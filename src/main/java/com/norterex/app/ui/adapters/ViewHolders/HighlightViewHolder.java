/*
 * Caches a highlight row's table-of-contents name and title text views, found once in the inflated
 * row; the name gets the regular typeface and the title the separate marked-text typeface, so the
 * two render differently.
 */
package com.norterex.app.ui.adapters.ViewHolders;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.norterex.android.app.R;

public class HighlightViewHolder
{

    public HighlightViewHolder(View convertView, Typeface font, Typeface markedTextFont)
    {
        txvHighlightTocName = convertView.findViewById(R.id.txvHighlightTocName);
        txvHighlightTitle = convertView.findViewById(R.id.txvHighlightTitle);
        txvHighlightTocName.setTypeface(font);
        txvHighlightTitle.setTypeface(markedTextFont);
    }

    public TextView txvHighlightTocName;
    public TextView txvHighlightTitle;
}
