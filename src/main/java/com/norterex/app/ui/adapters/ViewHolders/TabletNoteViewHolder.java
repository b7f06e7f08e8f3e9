/*
 * Caches the views of one note row in the tablet layout, found once in the inflated row. Compared
 * with NoteViewHolder it holds a page label in place of a table-of-contents name plus a
 * marked-text view, and that view alone takes markedTextFont while the other labels share font.
 */
package com.norterex.app.ui.adapters.ViewHolders;

import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.norterex.android.app.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class TabletNoteViewHolder
{

    public TabletNoteViewHolder(View convertView, Typeface font, Typeface markedTextFont)
    {

        txvNoteInPage = convertView.findViewById(R.id.txvNoteInPage);
        txvNoteTitle = convertView.findViewById(R.id.txvNoteTitle);
        txvNoteMarkedText = convertView.findViewById(R.id.txvNoteMarkedText);
        txvUserDetails = convertView.findViewById(R.id.txvUserDetails);
        txvDate = convertView.findViewById(R.id.txvDate);
        criProfileImage = convertView.findViewById(R.id.criProfileImage);
        imbEditNote = convertView.findViewById(R.id.imbEditNote);
        imvPrivateOrShare = convertView.findViewById(R.id.imvPrivateOrShare);
        txvPrivateOrShare = convertView.findViewById(R.id.txvPrivateOrShare);

        // Set fonts:
        txvNoteInPage.setTypeface(font);
        txvNoteTitle.setTypeface(font);
        // Only the marked-text view uses markedTextFont; passing the same Typeface for both
        // constructor arguments makes the whole row uniform.
        txvNoteMarkedText.setTypeface(markedTextFont);
        txvUserDetails.setTypeface(font);
        txvDate.setTypeface(font);
        txvPrivateOrShare.setTypeface(font);
    }

    public TextView txvNoteInPage;
    public TextView txvNoteTitle;
    public TextView txvNoteMarkedText;
    public TextView txvUserDetails;
    public TextView txvDate;
    public CircleImageView criProfileImage;
    public ImageButton imbEditNote;
    /**
     * Left at its default 0 by the constructor; it has to be assigned wherever the holder is bound
     * to a note.
     */
    public int id;
    public ImageView imvPrivateOrShare;
    public TextView txvPrivateOrShare;
}
