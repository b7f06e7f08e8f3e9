/*
 * Applies a JSON array of shared bookmark records to the local bookmark store through BmManager
 * and notifies the BookReader handler after each record. A record with a deletedTs is marked
 * deleted and written to the database. Any other record either updates an existing bookmark's text
 * or builds a new Bookmark that is synced to the database and added to the list. Each record runs
 * in its own try block, so a bad record is logged and skipped while the rest go on; a failure to
 * parse the whole array is caught by the outer block.
 */
package com.norterex.app.js.handlers;

import android.os.Handler;

import com.norterex.app.common.NorterexApplication;
import com.norterex.app.js.params.JsMethodParam;
import com.norterex.app.manager.BmManager;
import com.norterex.app.reader.BookReader;
import com.norterex.app.reader.data.Bookmark;
import com.norterex.app.utils.ConstantsBookReader;
import com.norterex.app.utils.KsLog;
import com.norterex.app.utils.TimeDateUtils;

public class UpdateSharedBookmarksInfoForBook extends RequestHandlerBase{
    /**
     * Gson fills these fields from JSON keys of the same names, so numeric ids must parse as the
     * declared int or long.
     */
    private static class UpdateSharedBookmarksInfoForBookParams extends JsMethodParam{
        private int pageNumber;
        private long ttime;
        private long bookmarkId;
        private int userId;
        private int bookId;
        private String creationDate;
        private String creationTime;
        private String bookmarkText;
        private String deletedTs;
    }

    @Override
    public void processRequest(){
        KsLog.d(TAG, "processRequest");
        try{
            UpdateSharedBookmarksInfoForBookParams[] paramsArr = sGson.fromJson(mParamsStr, UpdateSharedBookmarksInfoForBookParams[].class);
            if(paramsArr != null){
                int size = paramsArr.length;
                for(int i = 0; i < size; ++ i){
                    try{
                    // Bookmark was deleted - remove it
                    if(paramsArr[i].deletedTs != null){
                        // The bookmark is looked up by book and page, not by bookmarkId.
                        Bookmark bookmark = BmManager.manageBookmark(paramsArr[i].bookId, paramsArr[i].pageNumber,"", false);
                        if(bookmark != null) {
                            bookmark.prepareToDelete();
                            BmManager.updateItemInDb(bookmark);
                        }

                        Handler handler = NorterexApplication.getHandlerForClass(BookReader.class.getName());
                        if(handler != null){
                            // Sent for every deleted record, even when no local bookmark was
                            // found.
                            handler.sendEmptyMessage(ConstantsBookReader.MSG_BOOK_DELETE_BOOKMARKS);
                        }

                    }else{// No data to remove - add or update data
                        boolean exists = false;
                        // A linear scan by id over the current list; a record whose bookmarkId is
                        // absent falls through to creation.
                        for(Bookmark bookmark: BmManager.getBookmarksAsList()){
                            if(bookmark.mItemId == paramsArr[i].bookmarkId){
                                exists = true;
                                break;
                            }
                        }
                        if(exists){
                            // This lookup also goes by book and page. A null result throws on the
                            // next line, and the inner catch then logs and skips the record.
                            Bookmark bookmark = BmManager.manageBookmark(paramsArr[i].bookId, paramsArr[i].pageNumber, "", false);
                            bookmark.mBookmarkText = paramsArr[i].bookmarkText;
                            BmManager.updateItemInDb(bookmark);
                            BmManager.addBookmark(bookmark);
                        } else{ // we need to create new bookmark
                            Bookmark bookmark = new Bookmark();
                            bookmark.mItemId = paramsArr[i].bookmarkId;
                            bookmark.mBookId = paramsArr[i].bookId;
                            bookmark.mUserId = String.valueOf(paramsArr[i].userId);
                            // Only creationDate is converted; creationTime and ttime are not
                            // copied onto the bookmark.
                            bookmark.mCreationDate = TimeDateUtils.convertFromServerDateToDate(paramsArr[i].creationDate);
                            bookmark.mBookmarkText = paramsArr[i].bookmarkText;
                            bookmark.mPageNum = paramsArr[i].pageNumber;
                            bookmark.mDeleteDate = null;

                            BmManager.syncItemToDb(bookmark);
                            BmManager.addBookmark(bookmark);
                        }

                        Handler handler = NorterexApplication.getHandlerForClass(BookReader.class.getName());
                        if(handler != null){
                            KsLog.d(TAG, "MSG_BOOK_BOOKMARKS_INIT_COMPLETED: js handler. data ready");
                            // One message goes out per record, so an array of three new bookmarks
                            // sends it three times.
                            handler.sendEmptyMessage(ConstantsBookReader.MSG_BOOK_BOOKMARKS_INIT_COMPLETED);
                        }
                    }
                    }catch(Exception e){
                        KsLog.d(TAG, "processRequest: item " + i + " not processed: " + e);
                    }
                }
            }
        }catch(Exception e){
            KsLog.d(TAG, "processRequest: params not processed: " + e);
        }
    }
}
