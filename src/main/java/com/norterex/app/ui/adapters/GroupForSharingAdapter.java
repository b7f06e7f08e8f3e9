/*
 * Shows the groups a book can be shared with as a checkbox list and keeps the chosen group ids as
 * one comma-separated string, which getUserLinkFromTheAdapter returns. Row 0 is private, row 1 is
 * all my students, and rows from 2 on are groups. The constructor seeds the selection from groups
 * already shared, and getView draws each row from that selection and the two row flags. A checkbox
 * click runs setCustomOnClick, which updates the string and, through setRowChecked, the flags and
 * any row views on screen. Rows scrolled off screen pick up the new state the next time getView
 * binds them.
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
import com.norterex.app.js.handlers.GroupsForSharingLink;
import com.norterex.app.js.params.JsMethodParam;
import com.norterex.app.utils.KsLog;
import com.norterex.app.utils.UiUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Adapter To the group list in the share book
 */


public class GroupForSharingAdapter extends ArrayAdapter<GroupsForSharingLink.GroupsForSharingLinkParam> {

    /**
     * Fixed adapter positions of the private and all my students rows. ADDING_GROUP is the first
     * group row, and in setCustomOnClick it is also the offset from a row to its entry in
     * mGroupsForSharingLinkParam and one of the accepted type values.
     */
    private static final int PRIVATE_POSITION = 0;
    private static final int ALL_MY_STUDENT_POSITION = 1;
    private static final int ADDING_GROUP = 2;

    // Comma-separated ids of the groups selected for sharing
    private String groupsToShare = "";
    private Context mContext;
    private ArrayList<GroupsForSharingLink.GroupsForSharingLinkParam> mParams;
    // The list that shows the rows; a row on screen is found among its children.
    private AdapterView<?> mList;
    private Typeface mTfOpenSansHebrew;
    /**
     * Per-group entries read only by the all my students case. Row n uses entry n - 2, and the
     * entry's type decides whether that row gets selected.
     */
    private GroupsForSharingLink.GroupsForSharingLinkParam mGroupsForSharingLinkParam[] = null;
    // The checks of the private and all my students rows. Private starts checked unless a group
    // is already shared.
    private boolean mPrivateChecked;
    private boolean mAllChecked = false;

    public GroupForSharingAdapter(Context activity, ArrayList<GroupsForSharingLink.GroupsForSharingLinkParam> objects, Typeface typeface,
                                  GroupsForSharingLink.GroupsForSharingLinkParam mGroupsForSharingLinkParam[]) {
        super(activity, 0, objects);
        mContext = activity;
        mParams = objects;
        mTfOpenSansHebrew = typeface;
        this.mGroupsForSharingLinkParam = mGroupsForSharingLinkParam;
        // Groups already shared start selected. Ids 5 then 12 give "5,12".
        for (GroupsForSharingLink.GroupsForSharingLinkParam group : objects) {
            String groupId = String.valueOf(group.groupId);
            // isSelectedGroup keeps an id that appears twice among the shared groups from being
            // added twice.
            if (group.shared == 1 && !isSelectedGroup(groupId))
                groupsToShare = groupsToShare.equals("") ? groupId : groupsToShare.concat("," + groupId);
        }
        mPrivateChecked = groupsToShare.equals("");
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SharingGroupViewHolder itemView;
        // A new row view gets its holder and click listener once, and recycled views reuse both.
        // So the listener must read its item from the checkbox tag rather than from the position
        // captured here.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(UiUtils.getSharingGroupItem(), parent, false);
            itemView = new SharingGroupViewHolder();
            itemView.chbItem = (CheckBox) convertView.findViewById(R.id.chbItem);
            itemView.txvCheckBoxText = (TextView) convertView.findViewById(R.id.txvCheckBoxText);
            itemView.txvCheckBoxText.setTypeface(mTfOpenSansHebrew);
            convertView.setTag(itemView);

            itemView.chbItem.setOnClickListener(v -> {
                CheckBox checkBox = (CheckBox) v;
                GroupsForSharingLink.GroupsForSharingLinkParam item = (GroupsForSharingLink.GroupsForSharingLinkParam) checkBox.getTag();
                // The item's selected flag is set, but rows are drawn from groupsToShare and the
                // two row flags, not from this flag.
                item.setSelected(checkBox.isChecked());
                // The item's position now: the list may have reused this view for another row.
                setCustomOnClick(checkBox.isChecked(), getPosition(item));
            });
        } else {
            itemView = (SharingGroupViewHolder) convertView.getTag();
        }
        // Kept for setRowChecked, which finds on-screen rows through it. Any click comes from a
        // row this method has bound, so mList is set before setCustomOnClick runs.
        mList = (AdapterView<?>) parent;
        GroupsForSharingLink.GroupsForSharingLinkParam item = mParams.get(position);
        itemView.txvCheckBoxText.setText(item.getName());
        // The row shows the selection: the private and all my students rows their checks, a group
        // row whether its id is selected.
        boolean checked = position == PRIVATE_POSITION ? mPrivateChecked
                : position == ALL_MY_STUDENT_POSITION ? mAllChecked : isSelectedGroup(String.valueOf(item.groupId));
        itemView.chbItem.setChecked(checked);
        itemView.txvCheckBoxText.setTextColor(ContextCompat.getColor(this.mContext, checked ? R.color.application_blue : R.color.text_color_grey));
        // The tag is refreshed on each bind so a recycled checkbox reports the item it now shows.
        itemView.chbItem.setTag(item);
        return convertView;
    }

    /**
     * Returns the selected group ids joined by commas, for example "5,12". It returns an empty
     * string when private is checked or nothing is selected.
     */
    public String getUserLinkFromTheAdapter() {
        return groupsToShare;
    }

    /**
     * Applies a check change at an adapter position. A check adds ids and turns private off,
     * unless private itself was checked; an uncheck removes the row's id. Example: with "5"
     * selected, checking a group row with id 12 gives "5,12" and private stays off.
     */
    private void setCustomOnClick(boolean isChecked, int position) {
        if (isChecked) {
            switch (position) {
                case PRIVATE_POSITION:
                    // Checking private unchecks every other row and empties the list.
                    int iterationPosition = 1;
                    while (getCount() > iterationPosition) {
                        setRowChecked(iterationPosition, false);
                        iterationPosition++;
                    }
                    groupsToShare = "";
                    break;
                case ALL_MY_STUDENT_POSITION:
                    setRowChecked(PRIVATE_POSITION, false);

                    // Walks rows 2 to getCount() - 1 and checks those whose entry type is 1 or 2,
                    // adding each id once. With 5 rows, rows 2, 3 and 4 read entries 0, 1 and 2.
                    // Any exception in a row, such as an entry index past the array's end, is
                    // logged and the walk goes on with the next row.
                    int adapterPosition = ADDING_GROUP;
                    while (getCount() > adapterPosition) {
                        try {
                            if (mGroupsForSharingLinkParam[adapterPosition - ADDING_GROUP].type == ALL_MY_STUDENT_POSITION || mGroupsForSharingLinkParam[adapterPosition - ADDING_GROUP].type == ADDING_GROUP) {
                                setRowChecked(adapterPosition, true);
                                if (groupsToShare.equals(""))
                                    groupsToShare = String.valueOf(getItem(adapterPosition).groupId);
                                else {
                                    String addingGroup = String.valueOf(getItem(adapterPosition).groupId);
                                    if (!isSelectedGroup(addingGroup)) {
                                        groupsToShare = groupsToShare.concat("," + addingGroup);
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
                    // A single group row: private goes off, and the id is appended unless it is
                    // already listed.
                    setRowChecked(PRIVATE_POSITION, false);
                    if (groupsToShare.equals(""))
                        groupsToShare = String.valueOf(getItem(position).groupId);
                    else {
                        String addingGroup = String.valueOf(getItem(position).groupId);
                        if (!isSelectedGroup(addingGroup)) {
                            groupsToShare = groupsToShare.concat("," + addingGroup);
                        }
                    }
                    break;
            }
            // Runs after the switch so the clicked row ends checked in every case. For private and
            // all my students this is where their flags are set to true.
            setRowChecked(position, true);
        } else {
            // Unchecking a group row also clears the all my students check. Unchecking private or
            // all my students leaves the other rows' checks as they are.
            if (position != PRIVATE_POSITION && position != ALL_MY_STUDENT_POSITION) {
                setRowChecked(ALL_MY_STUDENT_POSITION, false);
            }
            // Removal keeps the commas valid. From "5,12,7", removing 12 gives "5,7". Removing 5
            // gives "12,7". A lone id is removed alone, leaving "".
            ArrayList<String> ids = new ArrayList<>(Arrays.asList(groupsToShare.split(",")));
            // List.remove(Object) drops only the first match. Splitting an empty string yields one
            // empty entry, so the join gives an empty string again.
            ids.remove(String.valueOf(getItem(position).groupId));
            groupsToShare = TextUtils.join(",", ids);
            setRowChecked(position, false);
        }
    }

    /**
     * Sets a row's check: the check of the private or all my students row, and the row's views
     * while it is on screen. A group row's id is kept in groupsToShare by the caller.
     */
    private void setRowChecked(int position, boolean checked) {
        if (position == PRIVATE_POSITION)
            mPrivateChecked = checked;
        else if (position == ALL_MY_STUDENT_POSITION)
            mAllChecked = checked;
        // Child index is the adapter position minus the first visible position: with row 3 first
        // on screen, position 5 is child 2. A row off screen gives no child, and getView redraws
        // it later from the saved state.
        View row = mList.getChildAt(position - mList.getFirstVisiblePosition());
        if (row != null) {
            SharingGroupViewHolder holder = (SharingGroupViewHolder) row.getTag();
            holder.chbItem.setChecked(checked);
            holder.txvCheckBoxText.setTextColor(ContextCompat.getColor(this.mContext, checked ? R.color.application_blue : R.color.text_color_grey));
        }
    }

    /**
     * Matches whole ids between commas, so "1" is not found in "12,15". On an empty string it
     * finds no id.
     */
    private boolean isSelectedGroup(String groupId) {
        return Arrays.asList(groupsToShare.split(",")).contains(groupId);
    }

    class SharingGroupViewHolder {

        public int id;
        TextView txvCheckBoxText;
        CheckBox chbItem;
    }

    /**
     * Group entry holding a type, name, shared value and selected flag. The constructor leaves
     * groupId at 0 until it is assigned.
     */
    public static class GroupsForSharingLinkParam extends JsMethodParam {
        public int groupId;
        public boolean selected = false;
        public int type;
        public String name;
        public int shared;

        public GroupsForSharingLinkParam(int type, String name, int shared, boolean selected) {
            this.type = type;
            this.name = name;
            this.shared = shared;
            this.selected = selected;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getShared() {
            return shared;
        }

        public void setShared(int shared) {
            this.shared = shared;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }

}
