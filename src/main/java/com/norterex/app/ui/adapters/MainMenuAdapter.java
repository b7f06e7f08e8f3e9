package com.norterex.app.ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.norterex.android.app.R;
import com.norterex.app.common.KsSharedPrefs;
import com.norterex.app.js.handlers.UpdateMenu.UpdateMenuParams;
import com.norterex.app.localization.LocalRes;
import com.norterex.app.ui.listviewItems.ClassoosListItem;
import com.norterex.app.utils.FontUtils;
import com.norterex.app.utils.KsLog;
import com.norterex.app.utils.UiUtils;

import java.util.HashMap;
import java.util.List;

/**
 * Adapter for ClassOos listView.
 * 
 */
public class MainMenuAdapter extends BaseExpandableListAdapter {

	private Context _context;
	private List<ClassoosListItem> _listDataHeader; // header titles
	/**
	 * Children are keyed by their header item. A header with no entry reports zero children, but
	 * getChild still expects the entry to exist.
	 */
	private HashMap<ClassoosListItem, List<ClassoosListItem>> _listDataChild;
	
	/**
	 * Counter sources for the badges, null until the matching setter is called. While one is null,
	 * the badges that read it are left untouched.
	 */
	private UpdateMenuParams mUpdateMenuParamsMessages;
	private UpdateMenuParams mUpdateMenuParamsAssignment;
	private UpdateMenuParams mUpdateMenuParamsDownloadBook;
	
	private Typeface fbOgen;
	private Typeface tfOpenSansHebrew;

	public MainMenuAdapter(Context context,
			List<ClassoosListItem> listDataHeader,
			HashMap<ClassoosListItem, List<ClassoosListItem>> listChildData) {
		this._context = context;
		this._listDataHeader = listDataHeader;
		this._listDataChild = listChildData;
		this.fbOgen = FontUtils.getFont(context, FontUtils.FONT_FB_OGEN);
		this.tfOpenSansHebrew = FontUtils.getFont(context, FontUtils.FONT_OPEN_SANS);
		
		mUpdateMenuParamsMessages = null;
		mUpdateMenuParamsAssignment = null;
		mUpdateMenuParamsDownloadBook = null;
	}

	/**
	 * Ids are plain positions, which is why hasStableIds returns false.
	 */
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public Object getChild(int groupPosition, int childPosititon) {
		return this._listDataChild.get(this._listDataHeader.get(groupPosition))
				.get(childPosititon);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		final ClassoosListItem item = (ClassoosListItem) getChild(
				groupPosition, childPosition);

		ChildItemViewHolder holder;

		// Font scaling and typeface are applied only when a row is inflated. A recycled row
		// already has them, and scaling it again would shrink the text a second time.
		if (convertView == null) {
			holder = new ChildItemViewHolder();

			LayoutInflater infalInflater = (LayoutInflater) this._context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(
					UiUtils.getMainManuChildItemLayout(), null);

			holder.txvItemName = (TextView) convertView
					.findViewById(R.id.child_name);
				
			holder.txvNum = (TextView) convertView
					.findViewById(R.id.txvNum);
			setFontSize( holder.txvItemName,  holder.txvNum);
			
			if (UiUtils.getUiDirection() == UiUtils.UiDirection.LTR) {
				holder.txvItemName.setTypeface(tfOpenSansHebrew);
			} else {
				holder.txvItemName.setTypeface(fbOgen);
			}

			holder.id = item.getItemID();
			convertView.setTag(holder);
		} else {
			holder = (ChildItemViewHolder) convertView.getTag();
		}
		if (item != null && !TextUtils.isEmpty(item.getItemName())) {
			holder.txvItemName.setText(item.getItemName());
			
			// The badge chosen depends on the row name. Any name other than staff, students or
			// homework shows the system counter.
			setMessagesInCells(item, holder.txvNum);
		}

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {

		ClassoosListItem item = this._listDataHeader.get(groupPosition);
		if (this._listDataChild.containsKey(item))
			return this._listDataChild.get(item).size();
		else
			return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return this._listDataHeader.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return this._listDataHeader.size();
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		KsLog.d("getGroupView", "getGroupView");
		final ClassoosListItem groupItem = (ClassoosListItem) getGroup(groupPosition);

		GroupItemViewHolder holder;
		// A recycled row is reused only if it was built for the same item id; otherwise a new row
		// is inflated. This stops the GONE visibility set on spacer or hidden school-site rows
		// from leaking into other items.
		if (convertView != null
				&& ((holder = (GroupItemViewHolder) convertView.getTag()).id == groupItem
						.getItemID())) {
			holder = (GroupItemViewHolder) convertView.getTag();
		} else {
			holder = new GroupItemViewHolder();
			LayoutInflater infalInflater = (LayoutInflater) this._context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(
					UiUtils.getMainManuItemLayout(), null);

			holder.imvIcon = (ImageView) convertView
					.findViewById(R.id.item_icon);
			holder.imvArrow = (ImageView) convertView
					.findViewById(R.id.imvArrow);
			holder.txvItemName = (TextView) convertView
					.findViewById(R.id.item_name);
			holder.txvNum = (TextView) convertView
					.findViewById(R.id.txvNum);

			KsLog.d("setFontSize", "getGroupView");
			
			setFontSize( holder.txvItemName,  holder.txvNum);
			
			if (UiUtils.getUiDirection() == UiUtils.UiDirection.LTR) {
				holder.txvItemName.setTypeface(tfOpenSansHebrew);
			} else {
				holder.txvItemName.setTypeface(fbOgen);
			}
			holder.id = groupItem.getItemID();
			convertView.setTag(holder);
		}

		// -1 means the item has no icon, and whatever drawable the view already holds is kept.
		if (groupItem.getIconId() != -1)
			holder.imvIcon.setImageDrawable(ContextCompat.getDrawable(
					_context, groupItem.getIconId()));

		if (!TextUtils.isEmpty(groupItem.getItemName())&& !groupItem.getItemName().equals(LocalRes.getString("TXT_school_site"))) {
			holder.txvItemName.setText(groupItem.getItemName());
			
			if (groupItem.getItemName().equals(LocalRes.getString("TXT_allInboxMessages"))) 
			{
				// Counters arrive as strings and must parse as an int, or parseInt throws. Zero
				// hides the badge; any other value is shown as is, so "3" shows 3.
				if(mUpdateMenuParamsMessages != null &&  mUpdateMenuParamsMessages.inbox_counters != null&& mUpdateMenuParamsMessages.inbox_counters.all  != null)
				{
					int value = Integer.parseInt(mUpdateMenuParamsMessages.inbox_counters.all);
					if (value != 0) {
						holder.txvNum.setText(String.valueOf(value));
						holder.txvNum.setVisibility(View.VISIBLE);
					} else 
						holder.txvNum.setVisibility(View.GONE);
				}
			} 
			
			if (groupItem.getItemName().equals(LocalRes.getString("TXT_new_assignments"))) 
			{
				// New and feedback assignment badges both read from the same assignment params.
				if(mUpdateMenuParamsAssignment != null &&  mUpdateMenuParamsAssignment.assignments_counters != null&& mUpdateMenuParamsAssignment.assignments_counters.neww  != null)
				{
					int value = Integer.parseInt(mUpdateMenuParamsAssignment.assignments_counters.neww);
					if (value != 0) {
						holder.txvNum.setText(String.valueOf(value));
						holder.txvNum.setVisibility(View.VISIBLE);
					} else 
						holder.txvNum.setVisibility(View.GONE);
				}
			} 
			
			if (groupItem.getItemName().equals(LocalRes.getString("TXT_booksDownload"))) 
			{
				if(mUpdateMenuParamsDownloadBook != null &&  mUpdateMenuParamsDownloadBook.books_counters != null&& mUpdateMenuParamsDownloadBook.books_counters.waiting  != null)
				{
					int value = Integer.parseInt(mUpdateMenuParamsDownloadBook.books_counters.waiting);
					if (value != 0) {
						holder.txvNum.setText(String.valueOf(value));
						holder.txvNum.setVisibility(View.VISIBLE);
					} else 
						holder.txvNum.setVisibility(View.GONE);
				}
			} 
			
			
			if (groupItem.getItemName().equals(LocalRes.getString("TXT_feedback_assignments"))) 
			{
				if(mUpdateMenuParamsAssignment != null &&  mUpdateMenuParamsAssignment.assignments_counters != null&& mUpdateMenuParamsAssignment.assignments_counters.feedback  != null)
				{
					int value = Integer.parseInt(mUpdateMenuParamsAssignment.assignments_counters.feedback);
					if (value != 0) {
						holder.txvNum.setText(String.valueOf(value));
						holder.txvNum.setVisibility(View.VISIBLE);
					} else 
						holder.txvNum.setVisibility(View.GONE);
				}
			} 
			
			
			

			holder.txvItemName.setTextColor(ContextCompat.getColor(
					_context, R.color.dkgray_color));
			convertView.setBackgroundColor(Color.WHITE);
		} 
	// school site item is shown only when a website is set
		else  if (groupItem.getItemName().equals(LocalRes.getString("TXT_school_site"))) {
			String website = KsSharedPrefs.INSTANCE.getString("my_school_website");

			// The literal string "null" counts as no website, the same as an empty string.
			if(!website.equals("") && !website.equals("null") )
			{
				holder.txvItemName.setText(groupItem.getItemName());
				
				holder.txvItemName.setTextColor(ContextCompat.getColor(
						_context, R.color.dkgray_color));
				holder.imvIcon.setVisibility(View.VISIBLE);
				holder.txvItemName.setVisibility(View.VISIBLE);
				holder.imvArrow.setVisibility(View.VISIBLE);
				convertView.setBackgroundColor(Color.WHITE);
				convertView.setVisibility(View.VISIBLE);

			}else
			{
				// Color 0 is fully transparent. Together with GONE and a zero minimum height, this
				// collapses the row.
				convertView.setBackgroundColor(0);
				holder.imvIcon.setVisibility(View.GONE);
				holder.txvItemName.setVisibility(View.GONE);
				holder.imvArrow.setVisibility(View.GONE);
				holder.txvNum.setVisibility(View.GONE);
				convertView.setVisibility(View.GONE);
				convertView.setMinimumHeight(0);
			}
		} else // invalid item - used for spaces
		{
			convertView.setBackgroundColor(0);
			holder.imvIcon.setVisibility(View.GONE);
			holder.txvItemName.setVisibility(View.GONE);
			holder.imvArrow.setVisibility(View.GONE);
			holder.txvNum.setVisibility(View.GONE);
		}

		// This runs after every branch above, so the selected-item background, white text and
		// white icon override what those branches set.
		String itemName = groupItem.getItemName();
		if (!TextUtils.isEmpty(itemName)
				&& itemName.equals(UiUtils.getManuItemSelected())) {

			convertView
					.setBackgroundColor(ContextCompat.getColor(_context,
							R.color.mark_popup_btn0_none_txt_color));

			holder.txvItemName.setTextColor(ContextCompat.getColor(_context,
					R.color.white_color));

			holder.imvIcon.setImageDrawable(ContextCompat.getDrawable(_context
					, groupItem.getWhiteIconId()));

		}

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private class GroupItemViewHolder {
		private ImageView imvIcon;
		private TextView txvItemName;
		public TextView txvNum;
		public ImageView imvArrow;

		public int id;
	}

	private class ChildItemViewHolder {
		private TextView txvItemName;
		public TextView txvNum;

		public int id;
	}

	
	  //updateMenuParamsForMessages 
	  public void setUpdateMenuParamsForMessages(UpdateMenuParams updateMenuParams) 
	  { 
		  // Only stores the params. New counts appear when the list next binds its rows.
		  this.mUpdateMenuParamsMessages = updateMenuParams; 
	  } 
	  //get updateMenuParams 
	  public UpdateMenuParams getUpdateMenuParamsForMessages() { 
		  return this.mUpdateMenuParamsMessages; 
	  }
	  
	  //updateMenuParamsForAssignment 
	  public void setUpdateMenuParamsForAssignment(UpdateMenuParams updateMenuParams) 
	  { 
		  this.mUpdateMenuParamsAssignment = updateMenuParams; 
	  } 
	  //get updateMenuParams 
	  public UpdateMenuParams getUpdateMenuParamsForAssignment() { 
		  return this.mUpdateMenuParamsAssignment; 
	  }
	  
	//updateMenuParamsForDownloadBook 
	  public void setUpdateMenuParamsForDownloadBook(UpdateMenuParams updateMenuParams) 
	  { 
		  this.mUpdateMenuParamsDownloadBook = updateMenuParams; 
	  } 
	  //get updateMenuParams 
	  public UpdateMenuParams getUpdateMenuParamsForDownloadBook() { 
		  return this.mUpdateMenuParamsDownloadBook; 
	  }
	 
	/**
	 * Each counter field must be a numeric string, or parseInt throws. A value of 0 hides the
	 * badge. The row's previous badge state is kept when the messages params or their inbox
	 * counters are null.
	 */
	private void setMessagesInCells(ClassoosListItem item, TextView txvNum)
	{
		if (item.getItemName().equals(LocalRes.getString("TXT_staffMessages")))
        {
            if (mUpdateMenuParamsMessages != null && mUpdateMenuParamsMessages.inbox_counters != null)
            {
                int value = Integer.parseInt(mUpdateMenuParamsMessages.inbox_counters.staff);
                KsLog.d("setMessagesInCells", String.valueOf(value));
                if (value != 0) {
                	 txvNum.setText(String.valueOf(value));
                	 txvNum.setVisibility(View.VISIBLE);
                } else {
                	txvNum.setVisibility(View.GONE);
                }
            }
        } else if (item.getItemName().equals(LocalRes.getString("TXT_studentsMessages")))
        {
            if (mUpdateMenuParamsMessages != null && mUpdateMenuParamsMessages.inbox_counters != null)
            {
                int value = Integer.parseInt(mUpdateMenuParamsMessages.inbox_counters.students);
                if (value != 0) {
                	txvNum.setText(String.valueOf(value));
                	txvNum.setVisibility(View.VISIBLE);
                } else {
                	txvNum.setVisibility(View.GONE);
                }
            }
        } else if (item.getItemName().equals(LocalRes.getString("TXT_homeworkMessages")))
        {
            if (mUpdateMenuParamsMessages != null && mUpdateMenuParamsMessages.inbox_counters != null)
            {
                int value = Integer.parseInt(mUpdateMenuParamsMessages.inbox_counters.homework);
                if (value != 0) {
                	txvNum.setText(String.valueOf(value));
                	txvNum.setVisibility(View.VISIBLE);
                } else {
                	txvNum.setVisibility(View.GONE);
                }
            }
        } else {
            if (mUpdateMenuParamsMessages != null && mUpdateMenuParamsMessages.inbox_counters != null)
            {
                int value = Integer.parseInt(mUpdateMenuParamsMessages.inbox_counters.system);
                if (value != 0) {
                	txvNum.setText(String.valueOf(value));
                	txvNum.setVisibility(View.VISIBLE);
                } else {
                	txvNum.setVisibility(View.GONE);
                }
            }
        }
	}
	
	/**
	 * Divides both text sizes by the stored scale; for example, a 30px label with scale 1.5
	 * becomes 20px. A missing or unparsable value leaves the scale at 1, and a scale of 1 or below
	 * changes nothing.
	 */
	private void setFontSize(TextView txvItemName,TextView txvNum) {
		float fontScale = 1;
		try {
			fontScale = Float
					.parseFloat(KsSharedPrefs.INSTANCE.getString("font_scale"));
		} catch (NumberFormatException e) {
		} catch (NullPointerException e1) {
		}

		if (fontScale > 1) { // when 1 we have the default size
			try {
				float fontSize = txvItemName.getTextSize() / fontScale;
				
				KsLog.d("setFontSize", "fontSize : " + fontSize);
				KsLog.d("setFontSize", "textView1Size : " + txvItemName.getTextSize());
				
				txvItemName
						.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
				
				KsLog.d("setFontSize", "textView2Size : " + txvNum.getTextSize());
				txvNum.setTextSize(
						TypedValue.COMPLEX_UNIT_PX,
						txvNum.getTextSize() / fontScale);
			} catch (NumberFormatException ex) {
				KsSharedPrefs.INSTANCE.putString("font_scale", "1.0", true);
			}
		}
	}
}
