/*
 * Reads an object holding two group arrays, contactsGroupsList and studentsGroupsList, and sends
 * both in one list. The note editor gets the list as message 1000. When no note editor handler is
 * registered, the share-groups screen gets it as message 1 instead. toSharedNoteParams flattens
 * that same two-entry list into the row type that GroupsForSharingNote sends.
 */
package com.norterex.app.js.handlers;

import android.os.Handler;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norterex.app.common.NorterexApplication;
import com.norterex.app.ui.NoteEditor;
import com.norterex.app.ui.mobileActivities.ShareGroupsActivity;
import com.norterex.app.utils.KsLog;

import java.util.ArrayList;
import java.util.List;

public class GroupsList extends RequestHandlerBase {

    @Override
    public void processRequest() {
            KsLog.d(TAG, "processRequest");

            JsonParser parser = new JsonParser();
            // The parameters must be a JSON object or parse throws. A missing key gives a null
            // array, which Gson turns into a null entry in the list.
            JsonObject jobject = parser.parse(mParamsStr).getAsJsonObject();
            JsonArray contactsGroupsArray = jobject.getAsJsonArray("contactsGroupsList");
            JsonArray studentsGroupsArray = jobject.getAsJsonArray("studentsGroupsList");
            GroupData[] contactsGroups = sGson.fromJson(contactsGroupsArray, GroupData[].class);
            GroupData[] studentsGroups = sGson.fromJson(studentsGroupsArray, GroupData[].class);
            ArrayList<Object> data_list = new ArrayList<>();
            // Index 0 is always the contacts groups and index 1 the students groups, and
            // toSharedNoteParams walks them in that order.
            data_list.add(0, contactsGroups);
            data_list.add(1, studentsGroups);
            Handler handler = NorterexApplication.getHandlerForClass(NoteEditor.class.getName());
            if (handler != null) {
                handler.sendMessage(handler.obtainMessage(1000, data_list));
            } else {
                handler = NorterexApplication.getHandlerForClass(ShareGroupsActivity.class.getName());
                if (handler != null) {
                    handler.sendMessage(handler.obtainMessage(1, data_list));
                }
            }
    }

    /**
     * The list sent above as the rows GroupsForSharingNote sends with 1001: contacts groups, then
     * students groups, each with its id, name and type. A null entry gives no rows.
     */
    public static GroupsForSharingNote.GroupsListForSharedNoteParam[] toSharedNoteParams(List<?> dataList) {
        ArrayList<GroupsForSharingNote.GroupsListForSharedNoteParam> params = new ArrayList<>();
        for (Object groups : dataList) {
            // Each entry must be a GroupData array or null, or the cast fails. For example, two
            // contacts groups and one students group give three rows with the contacts first, and
            // shared is left at 0 on every row.
            for (GroupData group : groups == null ? new GroupData[0] : (GroupData[]) groups) {
                GroupsForSharingNote.GroupsListForSharedNoteParam param = new GroupsForSharingNote.GroupsListForSharedNoteParam();
                param.groupId = group.id;
                param.name = group.name;
                param.type = group.type;
                params.add(param);
            }
        }
        return params.toArray(new GroupsForSharingNote.GroupsListForSharedNoteParam[0]);
    }

    public static class GroupData {
        public String name;
        public int type;
        public int id;
        public String deleted_ts;
        public String subject_name;
        public String class_level_name;


        public GroupData() {
        }
    }
}
