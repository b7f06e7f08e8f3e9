/*
 * Applies a JSON list of shared highlights to HlManager and keeps the reader's drawn annotations
 * in step. Each item is converted to a Highlight and matched by id and page against known
 * highlights. A known highlight is updated, or, if the item carries a delete date, it is marked
 * deleted, saved, undrawn and removed. An unknown highlight that is not deleted is added. The
 * outcome goes as an event code to the BookReader handler, but only while the reader is visible.
 */
package com.norterex.app.js.handlers;

import android.os.Handler;
import android.os.Message;

import com.google.gson.reflect.TypeToken;
import com.norterex.app.common.NorterexApplication;
import com.norterex.app.js.params.HighlightItem;
import com.norterex.app.manager.HlManager;
import com.norterex.app.manager.ReaderManager;
import com.norterex.app.reader.BookReader;
import com.norterex.app.reader.data.AnnotationData;
import com.norterex.app.reader.data.Highlight;
import com.norterex.app.utils.ConstantsBookReader;
import com.norterex.app.utils.KsLog;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class UpdateSharedHighlightsInfoForBook extends RequestHandlerBase {

    @Override
    public void processRequest() {
        KsLog.d(TAG, "processRequest");

        Type listType = new TypeToken<ArrayList<HighlightItem>>() {
        }.getType();
        ArrayList<HighlightItem> itemsList = null;
        // A parse failure is logged and treated like an empty list, which ends the call.
        try {
            itemsList = sGson.fromJson(mParamsStr, listType);
        } catch (Exception e) {
            KsLog.e(TAG, e.toString());
        }
        if (itemsList == null || itemsList.size() == 0) {
            return;
        }
        // each known highlight or new non-deleted highlight is handled
        for (HighlightItem item : itemsList) {
            // Event codes are 1 added, 2 updated and 3 deleted. A deleted item that was never
            // known stays at -1, and no message is sent for it.
            int eventType = -1;
            Highlight itemToUpdate = item.convertToHighlight();
            Highlight highlight = HlManager.getHighlightById(itemToUpdate.mItemId, itemToUpdate.mPageNum);
            // existing highlight: update or delete it
            if(highlight != null){
                if(itemToUpdate.mDeleteDate == null) {
                    // The stored share groups are copied onto the incoming item, replacing
                    // whatever it held.
                    itemToUpdate.mSharedGroupList = highlight.mSharedGroupList;
                    // the old drawing goes; event 2 draws the updated highlight
                    ReaderManager.getInstance().deleteAnnotation(new AnnotationData(highlight));
                    HlManager.updateHighlight(itemToUpdate);
                    eventType = 2;
                } else{
                    Highlight highlightItem = HlManager.getHighlightById(itemToUpdate.mItemId, itemToUpdate.mPageNum);
                    AnnotationData annotationData = new AnnotationData(highlightItem);

                    // The annotation data is captured first. The highlight is then marked deleted
                    // and saved before it is undrawn and dropped from the list.
                    highlightItem.prepareToDelete();
                    HlManager.updateItemInDb(highlightItem);
                    ReaderManager.getInstance().deleteAnnotation(annotationData);
                    HlManager.removeHighLight(highlightItem);
                    eventType = 3;
                }
            }
            // new highlight from another user
            if (highlight == null && itemToUpdate.mDeleteDate == null) {
                HlManager.addHighLight(itemToUpdate);
                eventType = 1;
            }

            if( eventType != -1 ){
                Handler handler = NorterexApplication.getHandlerForClass(BookReader.class.getName());
                if(handler != null && BookReader.isBookReaderVisible()){
                    // arg1 carries the event code and obj carries the incoming item, deletions
                    // included.
                    Message msg = handler.obtainMessage(ConstantsBookReader.MSG_PAGE_HIGHLIGHTS_UPDATE,
                                                        eventType, 0, itemToUpdate);
                    handler.sendMessage(msg);
                }
            }
        }

    }
}
