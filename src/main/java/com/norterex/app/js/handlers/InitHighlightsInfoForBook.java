/*
 * Loads a book's highlights from a JSON array on a background task. Each HighlightItem converts
 * itself to a Highlight, and each Highlight is added to HlManager. After all of them are added,
 * the book is marked complete and the reader's handler gets the completion message with TRUE.
 */
package com.norterex.app.js.handlers;

import android.os.AsyncTask;
import android.os.Handler;

import com.google.gson.reflect.TypeToken;
import com.norterex.app.common.NorterexApplication;
import com.norterex.app.js.params.HighlightItem;
import com.norterex.app.manager.HlManager;
import com.norterex.app.reader.BookReader;
import com.norterex.app.reader.data.Highlight;

import java.lang.reflect.Type;
import java.util.ArrayList;
import com.norterex.app.utils.ConstantsBookReader;

public class InitHighlightsInfoForBook extends RequestHandlerBase {

    @Override
    public void processRequest() {
        (new InitHighlightsAsyncTask()).execute(mParamsStr);
    }

    private static class InitHighlightsAsyncTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {
            // Any failure stops processing. Highlights added before it stay, but the completion
            // flag is skipped and message 58 carries FALSE.
            try {
                Type type = new TypeToken<ArrayList<HighlightItem>>() {
                }.getType();
                // An empty array gives an empty list, so nothing is added but init still completes
                // with TRUE. A payload of null makes plain null, plain.size() throws, and the
                // catch sends FALSE.
                ArrayList<HighlightItem> plain = sGson.fromJson(params[0], type);
                ArrayList<Highlight> hlList = buildHlList(plain);
                for (Highlight hl : hlList) {
                    HlManager.addHighLight(hl);
                }
                // Uses whatever currentBookId holds when the task reaches this line.
                HlManager.setInitComlpetedForBook(BookReader.currentBookId);
                Handler bookReaderHandler = NorterexApplication.getHandlerForClass(BookReader.class.getName());
                if (bookReaderHandler != null) {
                    bookReaderHandler.sendMessage(bookReaderHandler.obtainMessage(ConstantsBookReader.MSG_BOOK_HIGHLIGHTS_INIT_COMPLETED, Boolean.TRUE));
                }
            } catch (Exception e) {
                // Malformed highlight data is reported to the reader as a failed init
                Handler bookReaderHandler = NorterexApplication.getHandlerForClass(BookReader.class.getName());
                if (bookReaderHandler != null) {
                    bookReaderHandler.sendMessage(bookReaderHandler.obtainMessage(ConstantsBookReader.MSG_BOOK_HIGHLIGHTS_INIT_COMPLETED, Boolean.FALSE));
                }
            }
            return null;
        }

        private ArrayList<Highlight> buildHlList(ArrayList<HighlightItem> plain) {
            ArrayList<Highlight> hlList = new ArrayList<>();
            final int size = plain.size();
            for (int i = 0; i < size; i++) {
                hlList.add(plain.get(i).convertToHighlight());
            }
            return hlList;
        }
    }
}
