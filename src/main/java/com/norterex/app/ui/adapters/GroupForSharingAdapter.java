package com.norterex.app.ui.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
     * Fixed row positions: row 0 is the private choice, row 1 is all my students, and group rows
     * start at 2. ADDING_GROUP and ALL_MY_STUDENT_POSITION are also compared against an item's
     * type in setCustomOnClick.
     */
    private static final int PRIVATE_POSITION = 0;
    private static final int ALL_MY_STUDENT_POSITION = 1;
    private static final int ADDING_GROUP = 2;

    // Comma-separated ids of the groups selected for sharing
    private String groupsToShare = "";
    private Context mContext;
    private ArrayList<GroupsForSharingLink.GroupsForSharingLinkParam> mParams;
    /**
     * Holders in creation order, read back by adapter position, so index 0 must be the private
     * row's holder and rows must be created in list order.
     */
    private ArrayList<SharingGroupViewHolder> mListOfViewHolders;
    private Typeface mTfOpenSansHebrew;
    /**
     * Holds group rows only, shifted by ADDING_GROUP from adapter positions: element 0 belongs to
     * adapter position 2.
     */
    private GroupsForSharingLink.GroupsForSharingLinkParam mGroupsForSharingLinkParam[] = null;
    private boolean isAdapterDipslayAtFirstTime = true;

    public GroupForSharingAdapter(Context activity, ArrayList<GroupsForSharingLink.GroupsForSharingLinkParam> objects, Typeface typeface,
                                  GroupsForSharingLink.GroupsForSharingLinkParam mGroupsForSharingLinkParam[]) {
        super(activity, 0, objects);
        mContext = activity;
        mParams = objects;
        this.mListOfViewHolders = new ArrayList<>();
        mTfOpenSansHebrew = typeface;
        this.mGroupsForSharingLinkParam = mGroupsForSharingLinkParam;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SharingGroupViewHolder itemView;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(UiUtils.getSharingGroupItem(), parent, false);
            itemView = new SharingGroupViewHolder();
            itemView.chbItem = (CheckBox) convertView.findViewById(R.id.chbItem);
            itemView.txvCheckBoxText = (TextView) convertView.findViewById(R.id.txvCheckBoxText);
            itemView.txvCheckBoxText.setTypeface(mTfOpenSansHebrew);
            // Only the first row ever inflated at position 0 starts checked, so the private choice
            // is the default selection.
            if (isAdapterDipslayAtFirstTime && position == 0) {
                isAdapterDipslayAtFirstTime = false;
                itemView.chbItem.setChecked(true);
                itemView.txvCheckBoxText.setTextColor(ContextCompat.getColor(this.mContext, R.color.application_blue));
            }
            convertView.setTag(itemView);

            itemView.chbItem.setOnClickListener(v -> {
                CheckBox checkBox = (CheckBox) v;
                // The tag holds the item bound to this row; getView sets it at its end.
                GroupsForSharingLink.GroupsForSharingLinkParam item = (GroupsForSharingLink.GroupsForSharingLinkParam) checkBox.getTag();
                item.setSelected(checkBox.isChecked());
                setCustomOnClick(checkBox.isChecked(), position);
            });
            mListOfViewHolders.add(itemView);
        } else {
            itemView = (SharingGroupViewHolder) convertView.getTag();
        }
        GroupsForSharingLink.GroupsForSharingLinkParam item = mParams.get(position);
        itemView.txvCheckBoxText.setText(item.getName());
        // A row already shared is shown checked, unchecks the private row and adds its id without
        // a click. This needs the private row's holder to already exist at index 0.
        if (item.shared == 1) {
            itemView.chbItem.setChecked(true);
            itemView.txvCheckBoxText.setTextColor(ContextCompat.getColor(this.mContext, R.color.application_blue));
            mListOfViewHolders.get(PRIVATE_POSITION).chbItem.setChecked(false);
            mListOfViewHolders.get(PRIVATE_POSITION).txvCheckBoxText.setTextColor(ContextCompat.getColor(this.mContext, R.color.text_color_grey));
            // Ids are joined with commas and no leading comma: ids 5 then 12 give "5,12".
            if (groupsToShare.equals(""))
                groupsToShare = String.valueOf(getItem(position).groupId);
            else {
                String addingGroup = String.valueOf(getItem(position).groupId);
                if (!isSelectedGroup(addingGroup)) {
                    groupsToShare = groupsToShare.concat("," + addingGroup);
                }
            }
        }
        itemView.chbItem.setTag(item);
        return convertView;
    }

    /**
     * Returns the comma-separated group ids, or an empty string when only the private row is
     * chosen.
     */
    public String getUserLinkFromTheAdapter() {
        return groupsToShare;
    }

    /**
     * Keeps the private row exclusive with every other row and keeps groupsToShare matching the
     * checked rows.
     */
    private void setCustomOnClick(boolean isChecked, int position) {
        if (isChecked) {
            switch (position) {
                case PRIVATE_POSITION:
                    // Checking private unchecks every other created row and empties the list.
                    int iterationPosition = 1;
                    while (mListOfViewHolders.size() > iterationPosition) {
                        mListOfViewHolders.get(iterationPosition).chbItem.setChecked(false);
                        mListOfViewHolders.get(iterationPosition).txvCheckBoxText.setTextColor(ContextCompat.getColor(this.mContext, R.color.text_color_grey));
                        iterationPosition++;
                    }
                    groupsToShare = "";
                    break;
                case ALL_MY_STUDENT_POSITION:
                    mListOfViewHolders.get(PRIVATE_POSITION).chbItem.setChecked(false);
                    mListOfViewHolders.get(PRIVATE_POSITION).txvCheckBoxText.setTextColor(ContextCompat.getColor(this.mContext, R.color.text_color_grey));

                    // Walks the group rows. The array index is the position minus ADDING_GROUP, so
                    // position 3 reads element 1. Rows whose type is 1 or 2 are checked and their
                    // ids added.
                    int adapterPosition = ADDING_GROUP;
                    while (mListOfViewHolders.size() > adapterPosition) {
                        try {
                            if (mGroupsForSharingLinkParam[adapterPosition - ADDING_GROUP].type == ALL_MY_STUDENT_POSITION || mGroupsForSharingLinkParam[adapterPosition - ADDING_GROUP].type == ADDING_GROUP) {
                                mListOfViewHolders.get(adapterPosition).chbItem.setChecked(true);
                                mListOfViewHolders.get(adapterPosition).txvCheckBoxText.setTextColor(ContextCompat.getColor(this.mContext, R.color.application_blue));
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
                            // An index past the array or a null entry only logs, and the loop
                            // moves on to the next row.
                            KsLog.d("Exception", e.toString());
                        }
                        adapterPosition++;
                    }

                    break;
                default:
                    mListOfViewHolders.get(PRIVATE_POSITION).chbItem.setChecked(false);
                    mListOfViewHolders.get(PRIVATE_POSITION).txvCheckBoxText.setTextColor(ContextCompat.getColor(this.mContext, R.color.text_color_grey));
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
            mListOfViewHolders.get(position).txvCheckBoxText.setTextColor(ContextCompat.getColor(this.mContext, R.color.application_blue));
        } else {
            // Unchecking a single group row also unchecks all my students, since not every group
            // is selected any more.
            if (position != PRIVATE_POSITION && position != ALL_MY_STUDENT_POSITION) {
                mListOfViewHolders.get(ALL_MY_STUDENT_POSITION).chbItem.setChecked(false);
                mListOfViewHolders.get(ALL_MY_STUDENT_POSITION).txvCheckBoxText.setTextColor(ContextCompat.getColor(this.mContext, R.color.text_color_grey));
            }
            // Removal keeps the commas valid. From "5,12,7", removing 12 gives "5,7". Removing 5
            // gives "12,7". A lone id is removed alone, leaving "".
            ArrayList<String> ids = new ArrayList<>(Arrays.asList(groupsToShare.split(",")));
            ids.remove(String.valueOf(getItem(position).groupId));
            groupsToShare = TextUtils.join(",", ids);
            mListOfViewHolders.get(position).txvCheckBoxText.setTextColor(ContextCompat.getColor(this.mContext, R.color.text_color_grey));
        }
    }

    private boolean isSelectedGroup(String groupId) {
        return Arrays.asList(groupsToShare.split(",")).contains(groupId);
    }

    class SharingGroupViewHolder {

        public int id;
        TextView txvCheckBoxText;
        CheckBox chbItem;
    }

    /**
     * Row data for one group. The constructor leaves groupId at 0. shared == 1 marks a group that
     * is already shared.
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
