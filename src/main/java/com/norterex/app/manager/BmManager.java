/*
 * Keeps an in-memory cache of the open book's bookmarks, keyed by page number, and bridges it to a
 * JavaScript-side local database. When a different book opens, onBookOpen empties the cache and
 * posts a GetBookmarksLocalDb request to the browser screen's handler; bookmarks that come back
 * are put in with addBookmark or manageBookmark. Page queries read the cache, and syncItemToDb and
 * updateItemInDb push single bookmarks back through the main web fragment. All members are static,
 * so the cache and the current book id are shared by every caller.
 */
package com.norterex.app.manager;

import android.os.Handler;

import com.norterex.app.common.NorterexApplication;
import com.norterex.app.js.params.AddBookElement;
import com.norterex.app.js.params.GetLocalDb;
import com.norterex.app.reader.BookTitleItem;
import com.norterex.app.reader.data.Bookmark;
import com.norterex.app.reader.data.Highlight;
import com.norterex.app.reader.data.MetaItem;
import com.norterex.app.ui.BrowserActivity;
import com.norterex.app.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

public class BmManager {
	
	/**
	 * Id of the book whose bookmark load is marked complete; onBookClosed resets it to "", so the
	 * next onBookOpen of any non-null id reloads.
	 */
	private static String sBookId = "";	
	private static Hashtable<Integer, Bookmark> mBmList = new Hashtable<Integer, Bookmark>();
	
	public synchronized static void setInitComlpetedForBook(String bookId) {
		sBookId = bookId;
	}
	
	public synchronized static boolean  isInitCompleteForBookId(String bookId) {
		return (sBookId != null)&&(sBookId.equals(bookId));
	}
	
	/**
	 * Only clears and reloads when the id differs from sBookId; it does not update sBookId itself,
	 * so reopening before setInitComlpetedForBook is called triggers another load.
	 */
	public static void onBookOpen(String bookId) {
		if ((bookId != null)&&(sBookId != null)&&(!sBookId.equals(bookId))) {
			// new book
			mBmList.clear();
			
			GetLocalDb params = new GetLocalDb(bookId, "init");
			String url = Utils.compileJsFunctionUrl("GetBookmarksLocalDb", params.toJsonString());
			
			Handler handler = NorterexApplication.getHandlerForClass(BrowserActivity.class.getName());
			if(handler != null) {
				// Message code 300 carries the JavaScript URL; if no handler is registered for the
				// browser screen, the cache is still cleared but nothing is requested.
				handler.sendMessage(handler.obtainMessage(300,url));
			}
		}
	}
	
	public static void onBookClosed() {
		mBmList.clear();
		setInitComlpetedForBook("");
	}
	
	/**
	 * The map holds one bookmark per page, so adding on a page that already has one replaces it.
	 * Removing returns the removed bookmark, or null when the page had none.
	 */
	public static Bookmark manageBookmark(int bookId, int pageNum, String bookmarkJSON, boolean isAdd) {
		if (isAdd) {
			Bookmark bm = new Bookmark();
			bm.mBookId = bookId;
			bm.mPageNum = pageNum;
			bm.mBookmarkText = bookmarkJSON;
			
			mBmList.put(pageNum, bm);
			return bm;
		} else {
			Bookmark bm = mBmList.get(pageNum);
			if (bm != null) {
				mBmList.remove(pageNum);
			}
			return bm;
		}
	}
	
	/**
	 * A bookmark that carries a delete date stays in the map but is reported as absent here.
	 */
	public static boolean pageHasBookmark(int pageIndex) {
		MetaItem bm = mBmList.get(pageIndex);
		
		return (bm != null) && (bm.mDeleteDate == null);
	}
	
	public static void syncItemToDb(Bookmark bm) {
		AddBookElement params = new AddBookElement("bookmarks", bm.toJsonString());
		String url = Utils.compileJsFunctionUrl("AddBookElement", params.toJsonString());
		
		Utils.loadUrlToMainWebFragment(url);
	}
	
	/**
	 * Same payload as syncItemToDb; only the JavaScript function called differs.
	 */
	public static void updateItemInDb(Bookmark bm) {
		AddBookElement params = new AddBookElement("bookmarks", bm.toJsonString());
		String url = Utils.compileJsFunctionUrl("UpdateBookElement", params.toJsonString());
		
		Utils.loadUrlToMainWebFragment(url);
	}
	
	public static void addBookmark(Bookmark bm) {
		mBmList.put(bm.mPageNum, bm);
	}

	public static boolean hasBookmarks() {
		return (!mBmList.isEmpty());
	}
	
	/**
	 * Returns a new list, so callers may change it without touching the cache. Hashtable gives no
	 * ordering, so the list is not sorted by page.
	 */
	public static ArrayList<Bookmark> getBookmarksAsList() {
		Bookmark [] bookmarks = new Bookmark[mBmList.size()];
		bookmarks = mBmList.values().toArray(bookmarks);
		ArrayList<Bookmark> bookmarksArray = new ArrayList<Bookmark>(Arrays.asList(bookmarks));
		
		return bookmarksArray;
	}
	
	/**
	 * Wraps each bookmark in a Highlight with mType 4 and mIsNote -1 so it can be sorted in with
	 * highlights by HlManager.addSortBookTitle.
	 */
	public static void addBookamrksToBookTitle() {
		if (hasBookmarks()) {
			ArrayList<Bookmark > bookmarks = getBookmarksAsList();
			for(Bookmark bm: bookmarks) {
				
				Highlight fakeHl = new Highlight();
				fakeHl.mIndex = (int) bm.mItemId;
				fakeHl.mBookId = bm.mBookId;
				fakeHl.mCreationDate = bm.mCreationDate;
				fakeHl.mPageNum = bm.mPageNum;
				fakeHl.mType = 4;
				fakeHl.mIsNote = -1;
				fakeHl.bookmarkName = fakeHl.mHighlightText = bm.mBookmarkText;
				HlManager.addSortBookTitle(fakeHl);
			}
		}
		
		
	}

	/**
	 * Returns "" when the page has no bookmark, its text is null, or its text is exactly "0.0".
	 */
	public static String getBookmarkText(int pageNum) {
		String ret = "";
		
		Bookmark bm = mBmList.get(pageNum);
		if ((bm != null) && (bm.mBookmarkText != null) && (!bm.mBookmarkText.equals("0.0"))) {
			ret = bm.mBookmarkText;
		}
		
		return ret;
	}
	
	/**
	 * Returns a list that consists of bookmarks only.
	 * @param blocks list of blocks - highlights/notes
	 */
	public static ArrayList<BookTitleItem> getBookmarkCustomList(ArrayList<BookTitleItem> blocks) {

		ArrayList<BookTitleItem> newList = new ArrayList<BookTitleItem>(); 
		
		if (blocks != null) {
			boolean bDeletedRange = false;
			for(int i = 0; i < blocks.size(); i++) {
				
				if (blocks.get(i).type == 5)
					bDeletedRange = true;
				
				// Only items with type 4 are copied, in their original order. This is the same
				// value addBookamrksToBookTitle gives as mType to the entries it builds from
				// bookmarks.
				if (blocks.get(i).type == 4) {
					if (bDeletedRange)
						bDeletedRange = false; // reset deleted range
					newList.add(blocks.get(i));
								
				} 
			}
		
		}
		
		return newList;
	}
}
