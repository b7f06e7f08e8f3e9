/*
 * Loads a book's bookmarks from a JSON array on a background task. The task parses the rows,
 * builds Bookmark objects and adds each one to BmManager. It then marks bookmark init complete for
 * BookReader.currentBookId and notifies the reader's handler. The book id is read when the task
 * runs, not when the request arrives.
 */
package com.norterex.app.js.handlers;

import android.os.AsyncTask;
import android.os.Handler;

import com.google.gson.reflect.TypeToken;
import com.norterex.app.common.NorterexApplication;
import com.norterex.app.manager.BmManager;
import com.norterex.app.reader.BookReader;
import com.norterex.app.reader.data.Bookmark;
import com.norterex.app.utils.ConstantsBookReader;
import com.norterex.app.utils.KsLog;
import com.norterex.app.utils.TimeDateUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class InitBookmarksInfoForBook extends RequestHandlerBase {

    private static final String TAG = "InitBookmarksInfoForBook";

    @Override
    public void processRequest() {
        KsLog.d(TAG, "processRequest");
        (new InitBookmarksAsyncTask()).execute(mParamsStr);
    }

    private static class InitBookmarksAsyncTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {
            Type type = new TypeToken<ArrayList<Data>>() {
            }.getType();
            // A parse or number error here or in buildBmList leaves the task before any add, so no
            // bookmark is stored, init isn't marked complete and no message is sent.
            ArrayList<Data> plain = sGson.fromJson(params[0], type);
            ArrayList<Bookmark> bmList = buildBmList(plain);
            for (Bookmark bm : bmList) {
                BmManager.addBookmark(bm);
            }
            BmManager.setInitComlpetedForBook(BookReader.currentBookId);
            Handler bookReaderHandler = NorterexApplication.getHandlerForClass(BookReader.class.getName());
            if (bookReaderHandler != null) {
                bookReaderHandler.sendEmptyMessage(ConstantsBookReader.MSG_BOOK_BOOKMARKS_INIT_COMPLETED);
            }
            return null;
        }

        private ArrayList<Bookmark> buildBmList(ArrayList<Data> plain) {
            ArrayList<Bookmark> bookmarkList = new ArrayList<>();
            final int size = plain.size();
            for (int i = 0; i < size; i++) {
                final Data raw = plain.get(i);
                Bookmark bmItem = new Bookmark();
                // The ids and the page number arrive as strings and must be decimal integers for
                // these parses to succeed.
                bmItem.mItemId = Long.parseLong(raw.bookmarkId);
                bmItem.mBookId = Integer.parseInt(raw.bookId);
                bmItem.mUserId = raw.userId;
                // Date and time are joined with one space before parsing, so date D and time T
                // become "D T".
                bmItem.mCreationDate = TimeDateUtils.dateFromString(raw.creationDate + " " + raw.creationTime);
                bmItem.mPageNum = Integer.parseInt(raw.pageNumber);
                bmItem.mBookmarkText = raw.bookmarkText;
                bookmarkList.add(bmItem);
            }
            return bookmarkList;
        }

        @SuppressWarnings("unused")
        private static class Data {
            String bookId;
            String userId;
            String bookmarkText;
            String pageNumber;
            String creationDate;
            String creationTime;
            String bookmarkId;
        }

    }
}
