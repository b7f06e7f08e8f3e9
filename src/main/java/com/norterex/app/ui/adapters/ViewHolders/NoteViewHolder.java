/*
 * Caches the views of one note row, found once in the inflated row, and applies one typeface to
 * each of its text labels; image and button views keep their layout styling.
 */
package com.norterex.app.ui.adapters.ViewHolders;

import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.norterex.android.app.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class NoteViewHolder {

	public TextView txvNoteTocName;
	public TextView txvNoteTitle;
	public TextView txvUserDetails;
	public TextView txvDate;
	public CircleImageView criProfileImage;
	public ImageButton imbEditNote;
	/**
	 * Not set by the constructor, so it stays 0 until code holding the holder assigns it.
	 */
	public int id;
	public ImageView imvPrivateOrShare;
	public TextView txvPrivateOrShare;

	/**
	 * convertView must contain every id looked up below; a missing one leaves its field null, and
	 * for the text views the setTypeface calls then throw a NullPointerException.
	 */
	public NoteViewHolder(View convertView, Typeface font) {

		txvNoteTocName = convertView.findViewById(R.id.txvNoteTocName);
		txvNoteTitle = convertView.findViewById(R.id.txvNoteTitle);
		txvUserDetails = convertView.findViewById(R.id.txvUserDetails);
		txvDate = convertView.findViewById(R.id.txvDate);
		criProfileImage = convertView.findViewById(R.id.criProfileImage);
		imbEditNote = convertView.findViewById(R.id.imbEditNote);
		imvPrivateOrShare = convertView.findViewById(R.id.imvPrivateOrShare);
		txvPrivateOrShare = convertView.findViewById(R.id.txvPrivateOrShare);
		
		// Set fonts:
		txvNoteTocName.setTypeface(font);
		txvNoteTitle.setTypeface(font);
		txvUserDetails.setTypeface(font);
		txvDate.setTypeface(font);
		txvPrivateOrShare.setTypeface(font);
	}

}
