/*
 * Applies a JSON list of shared user-defined links to UdlManager and the reader. Each item is
 * converted and matched by link id and page. An unknown link that is not deleted is added, a known
 * live link is updated, and a known deleted link is undrawn and removed. Only the added links are
 * then posted, one message each, to the BookReader handler while the reader is visible.
 */
package com.norterex.app.js.handlers;

import android.os.Handler;
import android.os.Message;

import com.google.gson.reflect.TypeToken;
import com.norterex.app.common.NorterexApplication;
import com.norterex.app.js.params.UdlItem;
import com.norterex.app.manager.ReaderManager;
import com.norterex.app.manager.UdlManager;
import com.norterex.app.reader.BookReader;
import com.norterex.app.reader.data.AnnotationData;
import com.norterex.app.reader.data.UserDefinedLink;
import com.norterex.app.utils.ConstantsBookReader;
import com.norterex.app.utils.KsLog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class UpdateSharedLinksInfoForBook extends RequestHandlerBase {

    @Override
    public void processRequest() {
        KsLog.d(TAG, "processRequest");
        Type listType = new TypeToken<ArrayList<UdlItem>>() {
        }.getType();

        ArrayList<UdlItem> itemsList = sGson.fromJson(mParamsStr, listType);
        boolean isNeedsUpdate = false;
        List<UserDefinedLink> addedLinks = new ArrayList<>();

        for (UdlItem itm : itemsList) {
            UserDefinedLink lc = itm.convertToUdl();
            UserDefinedLink oldItem = UdlManager.getLink(lc.getLinkId(), lc.getPageNum());
            if (oldItem == null) {
                // A deletedTs of null or the literal text "null" both mean the link is live.
                if ((lc.getDeletedTs() == null) || (lc.getDeletedTs().equals("null") == true)) {
                    UdlManager.addLink(lc);
                    isNeedsUpdate = true;
                    addedLinks.add(lc);
                }
                continue;
            }
            if ((lc.getDeletedTs() == null) || (lc.getDeletedTs().equals("null") == true)) {
                // An update sets no flag and sends no message.
                UdlManager.updateLink(lc);
                continue;
            }
            //need to delete
            UserDefinedLink itemToDelete = UdlManager.getLink(oldItem.getLinkId(), oldItem.getPageNum());
            if (itemToDelete == null) {
                // Returning here skips the remaining items and the message step.
                return;
            }
            AnnotationData annotationData = new AnnotationData(itemToDelete);
            ReaderManager.getInstance().deleteAnnotation(annotationData);
            UdlManager.removeLink(itemToDelete);
            isNeedsUpdate = true;
        }

        if (isNeedsUpdate) {
            Handler handler = NorterexApplication.getHandlerForClass(BookReader.class.getName());
            if (handler != null && BookReader.isBookReaderVisible()) {
                // Deletions set the flag but post nothing, so when no links were added this loop
                // sends no message.
                for (UserDefinedLink link : addedLinks) {
                    Message msg = handler.obtainMessage(ConstantsBookReader.MSG_PAGE_LINKS_UPDATE, link);
                    handler.sendMessage(msg);
                }
            }
        }

    }
}
