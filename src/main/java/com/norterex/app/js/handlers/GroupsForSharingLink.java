/*
 * Parses the request into an array of group rows and passes it as message 1 to a single handler
 * chosen by class names stored in preferences. Three keys are tried in order: the sharing source,
 * then the edit source, then the mobile edit source. The first key that qualifies decides the
 * receiver, and the later keys are not used. Nothing is sent when the chosen handler isn't
 * registered.
 */
package com.norterex.app.js.handlers;

import android.os.Handler;

import com.google.gson.JsonSyntaxException;
import com.norterex.app.common.NorterexApplication;
import com.norterex.app.common.KsSharedPrefs;
import com.norterex.app.js.params.JsMethodParam;
import com.norterex.app.utils.KsLog;

public class GroupsForSharingLink extends RequestHandlerBase {
    @Override
    public void processRequest() {
            GroupsForSharingLinkParam [] groupsForSharing = null;
        try {
           // On malformed JSON the exception is only logged, so groupsForSharing stays null and
           // the handler receives null as the message object.
           groupsForSharing = sGson.fromJson (mParamsStr, GroupsForSharingLinkParam[].class);
        } catch (JsonSyntaxException e) {
            KsLog.d ("Gil", "processRequest");
        }

        String source = KsSharedPrefs.INSTANCE.getString("my_class_for_sharing");
        String editSource = KsSharedPrefs.INSTANCE.getString ("my_class_for_edit_sharing");
        String editSourceMobile = KsSharedPrefs.INSTANCE.getString ("my_class_for_edit_sharing_mobile");
        if (source != null && ! source.equals ("")) {
            Handler handler = NorterexApplication.getHandlerForClass(source);
            if (handler != null) {
                handler.sendMessage(handler.obtainMessage(1, groupsForSharing));
            }
        } else if (editSource != null && ! editSource.equals ("")) {
            // The lookup key is the stored name with the preference key appended, so only a
            // handler registered under that combined name is found.
            Handler handler = NorterexApplication.getHandlerForClass(editSource + "my_class_for_edit_sharing");
            if (handler != null) {
                handler.sendMessage(handler.obtainMessage(1, groupsForSharing));
            }
        }
        else if (editSourceMobile != null){
            Handler handler = NorterexApplication.getHandlerForClass(editSourceMobile);
            if (handler != null) {
                handler.sendMessage(handler.obtainMessage(1, groupsForSharing));
            }
        }

    }

    public static class GroupsForSharingLinkParam extends JsMethodParam {
        public int type;
        public String name;
        public int shared;
        public int groupId;
        /**
         * Starts false. The no-argument constructor lets Gson run this initializer, so rows whose
         * JSON has no selected field read as unselected until setSelected changes them.
         */
        boolean selected = false;

        public GroupsForSharingLinkParam() {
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
