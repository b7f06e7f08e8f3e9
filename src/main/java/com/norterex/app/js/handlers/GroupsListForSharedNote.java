/*
 * Handles a request whose group list arrives wrapped as a string field. It picks the same tablet
 * or mobile receiver as GroupsForSharingNote and sends that receiver the parsed groups on message
 * 1001.
 */
package com.norterex.app.js.handlers;

import android.os.Handler;

import com.norterex.app.common.NorterexApplication;
import com.norterex.app.js.params.JsMethodParam;
import com.norterex.app.reader.BookReader;
import com.norterex.app.ui.NoteEditor;
import com.norterex.app.ui.mobileActivities.ShareGroupsActivity;
import com.norterex.app.utils.KsLog;

public class GroupsListForSharedNote extends RequestHandlerBase {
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
            GroupsListForSharedNoteParam groupsParams = sGson.fromJson(mParamsStr, GroupsListForSharedNoteParam.class);
            // groupsList holds the groups array as a JSON string. Like GroupsForSharingNote, it is
            // sent on message 1001 as a parsed array.
            handler.sendMessage(handler.obtainMessage(1001, sGson.fromJson(groupsParams.groupsList,
                    GroupsForSharingNote.GroupsListForSharedNoteParam[].class)));
        }
    }

    /**
     * Shares its simple name with the nested row type in GroupsForSharingNote. Inside this class
     * the plain name means this wrapper, so the row type has to be written qualified.
     */
    private static class GroupsListForSharedNoteParam extends JsMethodParam {
        @SuppressWarnings("unused")
        private String groupsList;
    }

}
