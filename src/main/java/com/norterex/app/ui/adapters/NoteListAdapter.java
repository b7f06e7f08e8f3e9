package com.norterex.app.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.norterex.android.app.R;
import com.norterex.app.common.KsSharedPrefs;
import com.norterex.app.localization.LocalRes;
import com.norterex.app.manager.HlManager;
import com.norterex.app.model.TocItem;
import com.norterex.app.reader.BookTitleItem;
import com.norterex.app.reader.data.Highlight;
import com.norterex.app.ui.mobileActivities.AddNoteActivity;
import com.norterex.app.utils.Constants;
import com.norterex.app.utils.FontUtils;
import com.norterex.app.utils.TimeDateUtils;
import com.norterex.app.utils.UiUtils;
import com.norterex.app.utils.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Binds one row per note: TOC title, note text, author line, date, shared or private marker, and
 * an edit button that depends on ownership.
 */
public class NoteListAdapter extends BaseAdapter {

	private Context mContext;
	private Activity mActivity;

	private List<BookTitleItem> mRecordsList;

	private Typeface tfOpenSansHebrew;

	/**
	 * The activity is used for Glide loads and for starting the editor for a result. The context
	 * is used for inflating and for resources.
	 */
	public NoteListAdapter(Activity activity, Context context,
			ArrayList<BookTitleItem> recordsList) {
		super();
		mRecordsList = recordsList;
		mContext = context;

		tfOpenSansHebrew = FontUtils.getFont(mContext, FontUtils.FONT_OPEN_SANS);

		mActivity = activity;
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
	public View getView(final int position, View convertView, ViewGroup parent) {

		final BookTitleItem item = mRecordsList.get(position);

		NoteViewHolder holder;
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(UiUtils.getNoteItem(), null);
			holder = new NoteViewHolder(convertView);
			convertView.setTag(holder);
			
			// Scaling runs only when a row is inflated, so a recycled row is not adjusted twice. A
			// missing or unparsable value keeps the scale at 1.
			float fontScale = 1;
			try {
				fontScale = Float.parseFloat(KsSharedPrefs.INSTANCE
						.getString("font_scale"));
			} catch (NumberFormatException e) {
			} catch (NullPointerException e1) {
			}

			if (fontScale > 1) { // when 1 we have the default size
				UiUtils.setFontSize(holder.txvUserDetails, fontScale);
				UiUtils.setFontSize(holder.txvDate, fontScale);
			}
			
		} else {
			holder = (NoteViewHolder) convertView.getTag();
		}

		// highlightColor is a resolved color int. It is matched against the five palette colors to
		// get back a resource id. Shared notes and unmatched colors fall back to white.
		int color = R.color.white_color;
		if(!item.isShared){
			if (item.highlightColor == Utils.getColorAsInt(
					mContext, R.color.mark_popup_btn1_color)) {
				color = R.color.mark_popup_btn1_color;
			} else if (item.highlightColor == Utils.getColorAsInt(
					mContext, R.color.mark_popup_btn2_color)) {
				color = R.color.mark_popup_btn2_color;
			} else if (item.highlightColor == Utils.getColorAsInt(
					mContext, R.color.mark_popup_btn3_color)) {
				color = R.color.mark_popup_btn3_color;
			} else if (item.highlightColor == Utils.getColorAsInt(
					mContext, R.color.mark_popup_btn4_color)) {
				color = R.color.mark_popup_btn4_color;
			} else if (item.highlightColor == Utils.getColorAsInt(
					mContext, R.color.mark_popup_btn5_color)) {
				color = R.color.mark_popup_btn5_color;
			} else {
				color = R.color.white_color;
			}
		} else{
			color = R.color.white_color;
		}
		
		if (color != 0) {
			convertView.setBackgroundColor(
					ContextCompat.getColor(mContext, color));
		}

		// get tocItem from book to get the title
		TocItem tocItem = item.tocItem;
		if (tocItem != null) {
			holder.txvNoteTocName.setText(tocItem.title);
		} else {
			holder.txvNoteTocName.setText("");
		}

		holder.txvNoteTitle.setText(Utils
				.checkForEmptySupplement(item.noteText));

		// The string "null" is treated as missing. For example, first "A", last null and type
		// "null" give "A  (  )".
		String firstName = item.firstName;
		if (firstName == null || firstName.equals("null")) {
			firstName = "";
		}
		String lastName = item.lastName;
		if (lastName == null || lastName.equals("null")) {
			lastName = "";
		}

		String userType = item.userType;
		if (userType == null || userType.equals("null")) {
			userType = "";
		}

		String userDetails = firstName + " " + lastName + " ( "
				+ userType + " )";
		holder.txvUserDetails.setText(userDetails);

		setProfileImage(holder.criProfileImage, item.imageUrl);

		// The date is converted to the server string format and parsed back before being formatted
		// with letters for display.
		Date date = TimeDateUtils.convertFromServerDateToDate(TimeDateUtils
				.dateDateToString(item.date));
		holder.txvDate.setText(TimeDateUtils.lettersDateToString(date));

		if (item.isShared) {
			holder.imvPrivateOrShare.setImageResource(R.drawable.icon_share_on_notes);
			holder.txvPrivateOrShare.setText(LocalRes.getString("TXT_shared"));
		} else {
			holder.imvPrivateOrShare.setImageResource(R.drawable.icon_private_on_notes);
			holder.txvPrivateOrShare.setText(LocalRes
					.getString("TXT_private"));
		}

		// a recycled row may have the edit button hidden from a previous note
		holder.imbEditNote.setVisibility(View.VISIBLE);
		// Editing is allowed when the highlight is private or belongs to the current user id. If
		// no highlight is found for the id and page, the button is hidden.
		Highlight highlight = HlManager.getHighlightById(item.itemId,item.page);
		if (highlight != null) {
			boolean isAllow = false;
			if (!highlight.mIsShared) {
				isAllow = true;
			} else {
				if (highlight.mUserId
						.equals(KsSharedPrefs.INSTANCE.getString("my_id"))) {
					isAllow = true;
				}
			}

			if (!isAllow) {
				holder.imbEditNote.setVisibility(View.GONE);
			}
		} else {
			holder.imbEditNote.setVisibility(View.GONE);
		}

		// A new listener is set on every bind so it captures this row's item, replacing the one
		// left on a recycled row.
		holder.imbEditNote.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent editNoteIntent = new Intent(mContext,
						AddNoteActivity.class);
				Bundle bundle = new Bundle();
				bundle.putBoolean("NoteEditor.isEdit", true);
				bundle.putLong("note_id", item.itemId);
				bundle.putInt("page_number", item.page);
				editNoteIntent.putExtras(bundle);
				// Request code 2 and the extra keys must match what the calling activity and
				// AddNoteActivity read.
				mActivity.startActivityForResult(editNoteIntent, Constants.EDIT_NOTE_REQUEST_CODE);

			}
		});

		return convertView;
	}

	class NoteViewHolder {
		public TextView txvNoteTocName;
		public TextView txvNoteTitle;
		public TextView txvUserDetails;
		public TextView txvDate;
		public CircleImageView criProfileImage;
		public ImageButton imbEditNote;
		public ImageView imvPrivateOrShare;
		public TextView txvPrivateOrShare;

		public int id;

		/**
		 * The typeface is applied once, when the row is created. Recycled rows keep it.
		 */
		public NoteViewHolder(View view) {
			txvNoteTocName = view.findViewById(R.id.txvNoteTocName);
			txvNoteTitle = view.findViewById(R.id.txvNoteTitle);
			txvUserDetails = view.findViewById(R.id.txvUserDetails);
			txvDate = view.findViewById(R.id.txvDate);
			criProfileImage = (CircleImageView) view
					.findViewById(R.id.criProfileImage);
			imbEditNote = view.findViewById(R.id.imbEditNote);
			imvPrivateOrShare = (ImageView) view
					.findViewById(R.id.imvPrivateOrShare);
			txvPrivateOrShare = (TextView) view
					.findViewById(R.id.txvPrivateOrShare);

			txvNoteTocName.setTypeface(tfOpenSansHebrew);
			txvNoteTitle.setTypeface(tfOpenSansHebrew);
			txvUserDetails.setTypeface(tfOpenSansHebrew);
			txvDate.setTypeface(tfOpenSansHebrew);
			txvPrivateOrShare.setTypeface(tfOpenSansHebrew);
		}
	}

	/**
	 * Only swaps the list reference. Rows change once the adapter is told its data changed.
	 */
	public void setRecordsList(ArrayList<BookTitleItem> recordsList) {
		this.mRecordsList = recordsList;
	}

	private void setProfileImage(CircleImageView criProfileImage,
			String imagePath) {

		if (imagePath != null) {
			// The "myapp:/" prefix is stripped so the rest can be used as a local file path. A
			// null path clears the image view.
			imagePath = imagePath.replace("myapp:/", "");
			File imgFile = new File(imagePath);

			if (imgFile.exists()) {
				Glide.with(mActivity).load(imgFile.getAbsolutePath())
						.into(criProfileImage);
				criProfileImage.setVisibility(View.VISIBLE);
			} else {
				Glide.with(mActivity).clear(criProfileImage);
				if (imagePath != null ) {
					// Defaults are chosen by substring of the path, checked in this order with the
					// first match winning. Anything unmatched gets the female student image.
					if (imagePath.contains(mContext
							.getString(R.string.male_img_teacher))) {
						criProfileImage
								.setImageResource(R.drawable.default_m_teacher);
					} else if (imagePath.contains(mContext
							.getString(R.string.female_img_teacher))) {
						criProfileImage
								.setImageResource(R.drawable.default_f_teacher);
					} else if (imagePath.contains(mContext
							.getString(R.string.male_img))) {
						criProfileImage
								.setImageResource(R.drawable.default_m_student);
					} else {
						criProfileImage
								.setImageResource(R.drawable.default_f_student);
					}
				}

			}
		} else {
			Glide.with(mActivity).clear(criProfileImage);
			criProfileImage.setImageDrawable(null);
		}

	}

}
