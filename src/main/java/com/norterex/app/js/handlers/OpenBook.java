/*
 * Opens a book requested from JavaScript. A book for which ManagerBooks returns a Matach URL is
 * shown in the internal web browser instead. Otherwise verifyBookTypeAndPassword gates the
 * request: a license failure is reported back through the BookOpened JavaScript call, and an
 * expired book is dropped without a message. For an openable book, the stored path, title,
 * language and offset are packed into an INTENT_START intent, which is posted as message 330 to
 * the BrowserActivity handler, and event "3000" is logged.
 */
package com.norterex.app.js.handlers;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.norterex.app.common.NorterexActivity;
import com.norterex.app.common.NorterexApplication;
import com.norterex.app.common.KsSharedPrefs;
import com.norterex.app.downloader.RestAPIManager;
import com.norterex.app.js.params.BookOpened;
import com.norterex.app.js.params.JsMethodParam;
import com.norterex.app.manager.BmManager;
import com.norterex.app.manager.DRMManager;
import com.norterex.app.manager.ExpirationDateManager;
import com.norterex.app.manager.HlManager;
import com.norterex.app.manager.ManagerBooks;
import com.norterex.app.manager.UdlManager;
import com.norterex.app.ui.BrowserActivity;
import com.norterex.app.ui.activities.InternalWebBrowserActivity;
import com.norterex.app.utils.EventLogger;
import com.norterex.app.utils.KsLog;
import com.norterex.app.utils.TimeDateUtils;
import com.norterex.app.utils.Utils;

import java.io.File;
import java.util.Date;
import java.util.Properties;

/**
 * Opens book request handler.
 */
public class OpenBook extends RequestHandlerBase {
	/**
	 * Return codes of verifyBookTypeAndPassword; 0 means the book may be opened.
	 */
	private final int BOOK_LICENCE_ERROR = 1;
	// expiration date of the book is before the user's enter date
	private final int BOOK_DATE_IS_EXPIRED = 3;
		
	private static class OpenBookParam extends JsMethodParam {
		String bookId;
		int pageNumber;
		String isMatach;
	}
	
	@Override
	public void processRequest() {
		// Also keeps the substring check and the Gson parse below from running on an empty
		// payload.
		if(TextUtils.isEmpty(mParamsStr)) {
			return;
		}
				
		boolean isClickFromMainMenu = false;
		
		// Detected by a substring test on the raw JSON, not by the parsed value:
		// {"bookId":"7","pageNumber":12} sets this flag and passes page 12, while a payload
		// without the key passes page 0.
		if(null != mParamsStr && mParamsStr.contains("pageNumber"))
			isClickFromMainMenu = true;
		
		OpenBookParam params = sGson.fromJson(mParamsStr, OpenBookParam.class);
		
		String matachBookURL = ManagerBooks.getMatachBookURL(params.bookId);
		if (matachBookURL != null)
		{
			Bundle bundle = new Bundle();
			bundle.putInt("LinkEditor.mode", 10);
			bundle.putString("LinkEditor.url",
					 matachBookURL);
			Intent newActivityIntent = new Intent(mHostingActivity, InternalWebBrowserActivity.class);
			newActivityIntent.putExtras(bundle);
			mHostingActivity.startActivity(newActivityIntent);
			
			return;
		}
		
		int isVerificationOk = verifyBookTypeAndPassword(params.bookId);
		if(isVerificationOk == BOOK_LICENCE_ERROR) {
			String url = Utils.compileJsFunctionUrl("BookOpened",
					new BookOpened(params.bookId, Boolean.toString(false), "ERR_download_book_failed").toJsonString());
			((NorterexActivity)mHostingActivity).loadUrlInMainWebView(url);
			return;
		}
		
		if (isVerificationOk == BOOK_DATE_IS_EXPIRED)
			return;
		
		// Resets the init-completed marker of HlManager, BmManager and UdlManager to an empty book
		// id before a new book is started; this runs even if the book later turns out to have no
		// path.
		HlManager.setInitComlpetedForBook("");
		BmManager.setInitComlpetedForBook("");
		UdlManager.setInitComlpetedForBook("");
		
		ManagerBooks manager = ManagerBooks.getInstance(mHostingActivity.getApplicationContext());
		String bookURL = manager.getBookURL(params.bookId);
		String bookName = manager.getBookTitle(params.bookId);
		String bookOffset = manager.getBookOffset(params.bookId);
		
		// Normalizes a missing title, including the literal string "null", to empty.
		if(bookName == null || bookName.equals("null"))
			bookName = "";
		
		if(TextUtils.isEmpty(bookURL)) {
			KsLog.d(TAG, "File name not found. Book ID: " + mParamsStr);
			return;
		}

		File bookFile = new File(bookURL);
		// Only an existing regular file proceeds; a directory or a missing path is just logged.
		if(bookFile.exists() && bookFile.isFile()) {

			Intent intent = new Intent();
			intent.putExtra("CURRENT_BOOK_SERVER_ID", params.bookId);			
			intent.putExtra("CURRENT_BOOK_URL", bookURL);
			intent.putExtra("CURRENT_BOOK_LANGUAGE",manager.getBookLanguage(params.bookId));
			intent.putExtra("CURRENT_BOOK_TITLE", bookName);
			intent.putExtra("CURRENT_PAGE_OFFSET", bookOffset);
			intent.putExtra("CURRENT_IS_CLICKED_FROM_MAIN_MENU", isClickFromMainMenu);
			intent.setAction("INTENT_START");
			if(isClickFromMainMenu)
				intent.putExtra("CURRENT_PAGE_NUMBER_FROM_MAIN_MENU", params.pageNumber);
			else
				intent.putExtra("CURRENT_PAGE_NUMBER_FROM_MAIN_MENU", 0);			
			
			Handler uiHandler = NorterexApplication.getHandlerForClass(BrowserActivity.class.getName());
			if(uiHandler != null) {
				uiHandler.sendMessage(
						uiHandler.obtainMessage(330, intent));
			}
			// Logged even when no BrowserActivity handler is registered.
			EventLogger.logEvent((NorterexActivity)mHostingActivity, "3000", "book id:"+params.bookId, params.bookId);
		} else {
			KsLog.d(TAG, bookURL + " is not refering to a valid file");
		}
	}
	
	
	/**
	 * This method verifies the book type, its DRM password and its expiration date
	 * 
	 * @param bookID
	 * @return 0 if the book may be opened, BOOK_LICENCE_ERROR or BOOK_DATE_IS_EXPIRED otherwise
	 */
	private int verifyBookTypeAndPassword(String bookID) {
		
		// Only books whose book_type property is "2" are checked; they need a DRM license with a
		// non-empty password and an expiration date not before the decrypted user enter date.
		// Books without properties or with another type return 0, and any exception during the
		// checks also yields 0, so the book is treated as openable.
		try {
			DRMManager drmManager = DRMManager.getInstance(NorterexApplication.getAppContext());
			
			// Check book type
			Properties bookInfo = drmManager.getBookPersistentProperties(bookID);
			if(bookInfo != null) {
				String bookType = (String)bookInfo.get("book_type");
				if(!TextUtils.isEmpty(bookType) && bookType.equalsIgnoreCase("2")) {
					RestAPIManager.LicenseDrmBook bookDrmInfo = DRMManager.getInstance(NorterexApplication.getAppContext())
							.getBookDrmLicense(bookID);
				
					if(bookDrmInfo == null || TextUtils.isEmpty(bookDrmInfo.getPassword())) {
						KsLog.e(TAG, "life-cycle: trying to open a DRM book=" + bookID + " which doesn't have a password");
						return BOOK_LICENCE_ERROR;
					}
					
					Date todayDate = TimeDateUtils.getDateFromStringForBookExpression(ExpirationDateManager.decrypt(KsSharedPrefs.INSTANCE.getString("user_enter_date"))); 
					String expiredDateStr = ExpirationDateManager.decrypt(ExpirationDateManager.getExpirationDateByBookId(bookID));
					if (expiredDateStr != null){
						Date expiredDate =  TimeDateUtils.getDateFromStringForBookExpression(expiredDateStr); 
						// Equal dates do not count as expired, since before is strict.
						if (expiredDate != null && expiredDate.before(todayDate))
							return BOOK_DATE_IS_EXPIRED;
					}
				}
			}
		} catch (Exception e) {
			return 0;
		}
		
		return 0;
	}
}
