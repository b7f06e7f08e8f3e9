/*
 * Relays the web page's add-shared-bookmarks request to the book reader by posting
 * MSG_BOOK_ADD_SHARED_BOOKMARKS to the handler registered for BookReader.
 */
package com.norterex.app.js.handlers;

import android.os.Handler;

import com.norterex.app.common.NorterexApplication;
import com.norterex.app.reader.BookReader;
import com.norterex.app.utils.ConstantsBookReader;
import com.norterex.app.utils.KsLog;

public class AddSharedBookmarks extends RequestHandlerBase {

    @Override
    public void processRequest() {
        KsLog.d(TAG, "processRequest");
        Handler handler = NorterexApplication.getHandlerForClass(BookReader.class.getName());
        // The request is dropped silently when no handler is registered or the reader is not
        // visible, and the page gets no reply.
        if (handler == null || !BookReader.isBookReaderVisible())
            return;
        handler.sendMessage(handler.obtainMessage(ConstantsBookReader.MSG_BOOK_ADD_SHARED_BOOKMARKS));
    }

}
