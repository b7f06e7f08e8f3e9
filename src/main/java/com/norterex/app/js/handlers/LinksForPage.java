/*
 * Loads links from a JSON array on a background task and adds each one to UdlManager. It then
 * marks links init complete for BookReader.currentBookId and posts the links-completed message to
 * the reader's handler. Unlike InitLinksInfoForBook, it leaves isGetAllTheLinksForBook unchanged
 * and does notify the reader.
 */
package com.norterex.app.js.handlers;

import android.os.AsyncTask;
import android.os.Handler;

import com.google.gson.reflect.TypeToken;
import com.norterex.app.common.NorterexApplication;
import com.norterex.app.js.params.UdlItem;
import com.norterex.app.manager.UdlManager;
import com.norterex.app.reader.BookReader;
import com.norterex.app.reader.data.UserDefinedLink;

import java.lang.reflect.Type;
import java.util.ArrayList;
import com.norterex.app.utils.ConstantsBookReader;

public class LinksForPage extends RequestHandlerBase {

    @Override
    public void processRequest() {
        (new InitLinksForPageAsyncTask()).execute(mParamsStr);
    }

    private static class InitLinksForPageAsyncTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {
            // Gathers each distinct page number once, in first-seen order; links on pages 3, 5 and
            // 3 give [3, 5].
            ArrayList<Integer> pagesLinks = new ArrayList<>();
            Type type = new TypeToken<ArrayList<UdlItem>>() { }.getType();
            // A malformed payload throws here before any link is added, so the completion flag and
            // the message are both skipped.
            ArrayList<UdlItem> plain = sGson.fromJson(params[0], type);

            ArrayList<UserDefinedLink> udlList = buildUdlList(plain);
            for (UserDefinedLink udl : udlList) {
                UdlManager.addLink(udl);
                if (!pagesLinks.contains(udl.getPageNum())) {
                    pagesLinks.add(udl.getPageNum());
                }
            }
            UdlManager.setInitComlpetedForBook(BookReader.currentBookId);
            Handler bookReaderHandler = NorterexApplication.getHandlerForClass(BookReader.class.getName());
            if (bookReaderHandler != null) {
                bookReaderHandler.sendEmptyMessage(ConstantsBookReader.MSG_BOOK_LINKS_INIT_COMPLETED);
            }
            return null;
        }

        private ArrayList<UserDefinedLink> buildUdlList(ArrayList<UdlItem> plain) {
            ArrayList<UserDefinedLink> udlList = new ArrayList<>();
            final int size = plain.size();
            for (int i = 0; i < size; i++) {
                udlList.add(plain.get(i).convertToUdl());
            }
            return udlList;
        }
    }
}
