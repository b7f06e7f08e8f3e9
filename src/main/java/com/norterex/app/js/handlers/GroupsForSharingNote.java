/*
 * Forwards a JSON array of groups as message 1001, to the note editor in tablet mode or to the
 * share-groups screen otherwise. The choice reads BookReader.tabletMode at call time. The
 * parameters are parsed only after a handler is found, so when there is no receiver the JSON is
 * never read.
 */
package com.norterex.app.js.handlers;

import android.os.Handler;

import com.norterex.app.common.NorterexApplication;
import com.norterex.app.js.params.JsMethodParam;
import com.norterex.app.reader.BookReader;
import com.norterex.app.ui.NoteEditor;
import com.norterex.app.ui.mobileActivities.ShareGroupsActivity;
import com.norterex.app.utils.KsLog;

import java.util.ArrayList;

public class GroupsForSharingNote extends RequestHandlerBase {
    @Override
    public void processRequest() {
        KsLog.d(TAG, "processRequest");
        Handler handler = null;
        if (BookReader.tabletMode) {
            handler = NorterexApplication.getHandlerForClass(NoteEditor.class.getName());
        } else {
            handler = NorterexApplication.getHandlerForClass(ShareGroupsActivity.class.getName());
        }
        if (handler != null) {
            GroupsListForSharedNoteParam[] groupsList = sGson.fromJson (mParamsStr, GroupsListForSharedNoteParam[].class);
            handler.sendMessage(handler.obtainMessage(1001, groupsList));
        }
    }

    /**
     * Turns each group's numeric id into its decimal string and keeps the input order; ids 7 and
     * 12 give "7" and "12".
     */
    private ArrayList<String> createArrOfStringsIDs (GroupsListForSharedNoteParam [] p_groupList) {
        ArrayList<String> returnedList = new ArrayList<>();
        for (GroupsListForSharedNoteParam data : p_groupList) {
            returnedList.add(String.valueOf(data.groupId));
        }
        return returnedList;
    }

    public static class GroupsListForSharedNoteParam extends JsMethodParam {
        public int type;
        public String name;
        public int shared;
        public int groupId;
    }

}
