/*
 * Shows the groups a note can be shared with as checkboxes and keeps the selected group ids as a
 * comma-separated string, read through getSelectedGrups. Row 0 is private, row 1 is all my
 * students, and group rows start at 2. The constructor adds the id of each group whose shared
 * value is 1, and getView draws every row from that string and the two row flags. A checkbox
 * change runs setCustomOnClick with the position the row was bound to, which updates the string
 * and, through setRowChecked, the flags and the row views on screen; each change is logged.
 */
package com.norterex.app.ui.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.norterex.android.app.R;
import com.norterex.app.js.handlers.GroupsForSharingNote;
import com.norterex.app.utils.KsLog;
import com.norterex.app.utils.UiUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Adapter to handle shared note list
 */


public class GroupForSharingNoteAdapter extends ArrayAdapter<GroupsForSharingNote.GroupsListForSharedNoteParam> {

    private static final int PRIVATE_POSITION = 0;
    private static final int ALL_MY_STUDENT_POSITION = 1;
    private static final int ADDING_GROUP = 2;
    private Context mContext;

    /**
     * Per-group entries for the all my students case. Row n reads entry n - 2, and the entry's
     * type decides whether the row is selected.
     */
    private GroupsForSharingNote.GroupsListForSharedNoteParam[] mGroupsListForSharedNoteParam;
    // The list that shows the rows; a row on screen is found among its children.
    private AdapterView<?> mList;
    private Typeface mTfOpenSansHebrew;
    // The checks of the private and all my students rows. Private starts checked unless a group
    // is already shared.
    private boolean mPrivateChecked;
    private boolean mAllChecked = false;
    // Comma-separated ids of the groups selected for sharing
    private String selectedGroups = "";

    public GroupForSharingNoteAdapter(Context activity, Typeface typeface, ArrayList<GroupsForSharingNote.GroupsListForSharedNoteParam> objects, GroupsForSharingNote.GroupsListForSharedNoteParam[] mGroupsListForSharedNoteParam) {
        super(activity, 0, objects);
        mContext = activity;
        mTfOpenSansHebrew = typeface;
        this.mGroupsListForSharedNoteParam = mGroupsListForSharedNoteParam;
        // Ids are appended in list order with no duplicate check, so shared groups 3 then 8 give
        // "3,8".
        for (GroupsForSharingNote.GroupsListForSharedNoteParam g : objects) {
            if (g.shared == 1) {
                if (selectedGroups.equals(""))
                    selectedGroups = String.valueOf(g.groupId);
                else
                    selectedGroups += "," + String.valueOf(g.groupId);
            }
        }
        mPrivateChecked = selectedGroups.equals("");
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final GroupsForSharingNote.GroupsListForSharedNoteParam item = getItem(position);
        View rowView = convertView;
        final SharingGroupViewHolder holder;
        if (convertView == null) {
            holder = new SharingGroupViewHolder();

            LayoutInflater inflater = (LayoutInflater) LayoutInflater.from(getContext());
            rowView = inflater.inflate(UiUtils.getSharingGroupItem(), parent, false);
            holder.chbItem = (CheckBox) rowView.findViewById(R.id.chbItem);
            holder.txvCheckBoxText = (TextView) rowView.findViewById(R.id.txvCheckBoxText);
            holder.txvCheckBoxText.setTypeface(mTfOpenSansHebrew);
            rowView.setTag(holder);

        } else {
            holder = (SharingGroupViewHolder) convertView.getTag();
        }


        mList = (AdapterView<?>) parent;
        // The old listener is removed before setChecked, so binding a recycled row does not run
        // setCustomOnClick for the position it showed before.
        holder.chbItem.setOnCheckedChangeListener(null);
        holder.txvCheckBoxText.setText(item.name);
        // The row shows the selection: the private and all my students rows their checks, a group
        // row whether its id is selected. The constructor selects the rows already shared.
        boolean selected = position == PRIVATE_POSITION ? mPrivateChecked
                : position == ALL_MY_STUDENT_POSITION ? mAllChecked : isSelectedGroup(String.valueOf(item.groupId));
        holder.chbItem.setChecked(selected);
        holder.txvCheckBoxText.setTextColor(ContextCompat.getColor(this.mContext, selected ? R.color.application_blue : R.color.text_color_grey));

        // A new listener is set on every bind and captures this row's position. It fires on any
        // change of the check, whether from a tap or from setChecked in code.
        holder.chbItem.setOnCheckedChangeListener((buttonView, isChecked) -> setCustomOnClick(isChecked, position));

        return rowView;
    }

    /**
     * Checking private clears every other row and the string. Checking all my students selects the
     * rows whose entry type is 1 or 2, and checking a group appends its id once. Any check turns
     * private off unless private itself was checked. An uncheck removes the row's id.
     */
    private void setCustomOnClick(boolean isChecked, int position) {
        if (isChecked) {
            switch (position) {
                case PRIVATE_POSITION:
                    // Unchecks rows 1 to getCount() - 1. For a row on screen this fires its
                    // listener, which runs the uncheck branch for that row's position before the
                    // string is emptied below.
                    int sizeList = 1;
                    while (getCount() > sizeList) {
                        setRowChecked(sizeList, false);
                        sizeList++;
                    }
                    selectedGroups = "";
                    break;
                case ALL_MY_STUDENT_POSITION:
                    setRowChecked(PRIVATE_POSITION, false);

                    int adapterPosition = ADDING_GROUP;
                    // Rows 2 and up map to entries 0 and up. An exception in one row is logged and
                    // the walk continues with the next.
                    while (getCount() > adapterPosition) {
                        try {
                            if (mGroupsListForSharedNoteParam[adapterPosition - ADDING_GROUP].type == ALL_MY_STUDENT_POSITION || mGroupsListForSharedNoteParam[adapterPosition - ADDING_GROUP].type == ADDING_GROUP) {
                                setRowChecked(adapterPosition, true);
                                if (selectedGroups.equals("")) {
                                    selectedGroups = String.valueOf(getItem(adapterPosition).groupId);
                                } else {
                                    String addingGroup = String.valueOf(getItem(adapterPosition).groupId);
                                    if (!isSelectedGroup(addingGroup)) {
                                        selectedGroups += "," + addingGroup;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            KsLog.d("Exception", e.toString());
                        }
                        adapterPosition++;
                    }
                    break;
                default:
                    setRowChecked(PRIVATE_POSITION, false);
                    if (selectedGroups.equals("")) {
                        selectedGroups = String.valueOf(getItem(position).groupId);
                    } else {
                        String addingGroup = String.valueOf(getItem(position).groupId);
                        if (!isSelectedGroup(addingGroup)) {
                            selectedGroups += "," + addingGroup;
                        }
                    }

                    break;

            }
            // Sets the clicked row's flag or view to checked after the switch, whichever case ran.
            setRowChecked(position, true);

        } else {
            // Unchecking a group row also clears the all my students check; the other two rows
            // leave the rest unchanged.
            if (position != PRIVATE_POSITION && position != ALL_MY_STUDENT_POSITION) {
                setRowChecked(ALL_MY_STUDENT_POSITION, false);
            }
            // Keeps commas valid. Removing 8 from "3,8" gives "3". Removing 3 gives "8". A single
            // id without commas leaves "".
            ArrayList<String> ids = new ArrayList<>(Arrays.asList(selectedGroups.split(",")));
            ids.remove(String.valueOf(getItem(position).groupId));
            selectedGroups = TextUtils.join(",", ids);
            setRowChecked(position, false);
        }
        // Logs the resulting id string after every change, checked or unchecked.
        KsLog.d("sharedLinksGroupList", selectedGroups);
    }

    /**
     * Sets a row's check: the check of the private or all my students row, and the row's views
     * while it is on screen. A group row's id is kept in selectedGroups by the caller.
     */
    private void setRowChecked(int position, boolean checked) {
        if (position == PRIVATE_POSITION)
            mPrivateChecked = checked;
        else if (position == ALL_MY_STUDENT_POSITION)
            mAllChecked = checked;
        // When the row is on screen and its check changes, setChecked below also fires the
        // listener set in getView, so setCustomOnClick runs again for that row. With the row off
        // screen only the flags change, and getView redraws it later.
        View row = mList.getChildAt(position - mList.getFirstVisiblePosition());
        if (row != null) {
            SharingGroupViewHolder holder = (SharingGroupViewHolder) row.getTag();
            holder.chbItem.setChecked(checked);
            holder.txvCheckBoxText.setTextColor(ContextCompat.getColor(this.mContext, checked ? R.color.application_blue : R.color.text_color_grey));
        }
    }

    /**
     * Returns the selected ids joined by commas, or an empty string when private is checked.
     */
    public String getSelectedGrups() {
        return selectedGroups;
    }

    /**
     * Whole-id match between commas, so "3" is not found in "13,30".
     */
    private boolean isSelectedGroup(String groupId) {
        return Arrays.asList(selectedGroups.split(",")).contains(groupId);
    }

    class SharingGroupViewHolder {
        TextView txvCheckBoxText;
        CheckBox chbItem;
    }

}
