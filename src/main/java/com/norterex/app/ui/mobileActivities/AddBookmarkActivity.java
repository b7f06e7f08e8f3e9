/*
 * Shows a small screen for naming a bookmark on a book page, taking the book id, user id, page
 * number, existing text and an edit flag from the launching intent's extras. Saving either
 * rewrites the text of the bookmark BmManager already holds for that book and page, or builds a
 * new one stamped with the current time. Either way it stores the bookmark through BmManager,
 * finishes, and posts MSG_BOOK_BOOKMARKS_INIT_COMPLETED to the handler registered for BookReader.
 * Leaving add mode without saving sends message 403 to that handler instead, from the close button
 * or from onDestroy, and the three boolean flags record which path already ran.
 */
package com.norterex.app.ui.mobileActivities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norterex.android.app.R;
import com.norterex.app.common.NorterexApplication;
import com.norterex.app.localization.LocalRes;
import com.norterex.app.manager.BmManager;
import com.norterex.app.reader.BookReader;
import com.norterex.app.reader.data.Bookmark;
import com.norterex.app.utils.ConstantsBookReader;
import com.norterex.app.utils.FontUtils;
import com.norterex.app.utils.KsLog;
import com.norterex.app.utils.TimeDateUtils;
import com.norterex.app.utils.UiUtils;

import java.util.Date;

public class AddBookmarkActivity extends Activity {

    private String bookId = "";
    private String userId = "";
    private int pageNumber = 0;

    private boolean isBookmarkEditMode = false;
    private boolean isSaveButtonClicked = false;
    private boolean isDismissalSent = false;

    private EditText mBookmarkNameField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        KsLog.d("AddBookmarkActivity", "AddBookmarkActivity");
        super.onCreate(savedInstanceState);
        setContentView(UiUtils.getInternalBlueBar());
        initUI();

    }

    private void initUI() {
        Bundle bundle = getIntent().getExtras();

        Typeface openSans = FontUtils.getFont(this, FontUtils.FONT_OPEN_SANS);
        Typeface fbOgen = FontUtils.getFont(this, FontUtils.FONT_FB_OGEN);

        TextView txvTitle = findViewById(R.id.txvTitle);
        if (UiUtils.getUiDirection() == UiUtils.UiDirection.LTR) {
            txvTitle.setTypeface(openSans);
        } else {
            txvTitle.setTypeface(fbOgen);
        }
        txvTitle.setText(LocalRes.getString("TXT_bookmark"));

        final TextView txvSave = findViewById(R.id.txvSave);
        txvSave.setTypeface(openSans);
        txvSave.setText(LocalRes.getString("TXT_save"));

        bookId = bundle.getString("book_id", "");
        userId = bundle.getString("user_id", "");
        pageNumber = bundle.getInt("page_number", 0);

        // The listener reads mBookmarkNameField and isBookmarkEditMode only at click time, so it
        // sees the values assigned further down in initUI.
        txvSave.setOnClickListener(view -> {
            isSaveButtonClicked = true;
            if (isBookmarkEditMode) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mBookmarkNameField.getWindowToken(), 0);
                // Edit mode works on the bookmark BmManager.manageBookmark returns for this book
                // and page, replaces only its text, and stores it with updateItemInDb where add
                // mode uses syncItemToDb.
                Bookmark bookmark = BmManager.manageBookmark(Integer.parseInt(bookId), pageNumber, "", false);
                bookmark.mBookmarkText = mBookmarkNameField.getText().toString();

                BmManager.updateItemInDb(bookmark);
                BmManager.addBookmark(bookmark);
                finish();
                // finish() only schedules teardown, so the reader is still notified after it; when
                // no handler is registered for BookReader, nothing is notified.
                Handler handler = NorterexApplication.getHandlerForClass(BookReader.class.getName());
                if (handler != null) {
                    handler.sendEmptyMessage(ConstantsBookReader.MSG_BOOK_BOOKMARKS_INIT_COMPLETED);
                }

            } else {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mBookmarkNameField.getWindowToken(), 0);
                Bookmark bookmark = new Bookmark();
                // The current time in milliseconds becomes the new bookmark's item id.
                bookmark.mItemId = System.currentTimeMillis();

                try {
                    // A book id that is not a number is stored as 0 rather than stopping the save.
                    bookmark.mBookId = Integer.parseInt(bookId);
                } catch (NumberFormatException e) {
                    bookmark.mBookId = 0;
                }

                bookmark.mUserId = userId;
                Date todayDate = new Date();
                // The current moment is formatted to date and time strings and parsed back from
                // "date time", so the stored date keeps only what those formats carry.
                bookmark.mCreationDate = TimeDateUtils.dateFromString(TimeDateUtils.dateDateToString(todayDate)
                        + " " + TimeDateUtils.timeDateToString(todayDate));
                bookmark.mPageNum = pageNumber;
                bookmark.mBookmarkText = mBookmarkNameField.getText().toString();

                BmManager.syncItemToDb(bookmark);
                BmManager.addBookmark(bookmark);
                finish();
                Handler handler = NorterexApplication.getHandlerForClass(BookReader.class.getName());
                if (handler != null) {
                    handler.sendEmptyMessage(ConstantsBookReader.MSG_BOOK_BOOKMARKS_INIT_COMPLETED);
                }
            }
        });

        mBookmarkNameField = findViewById(R.id.edtBookmarkInput);
        String bookmarkContent = bundle.getString("bookmark_content", "");
        mBookmarkNameField.setText(bookmarkContent);
        // A missing flag defaults to false, which selects add mode for the save and close
        // handlers.
        isBookmarkEditMode = bundle.getBoolean("bookmark_content_edit", false);

        final ImageView imvClose = findViewById(R.id.imvClose);
        imvClose.setOnClickListener(view -> {
            finish();
            // Only add mode reports the dismissal; closing in edit mode notifies the reader of
            // nothing.
            if (!isBookmarkEditMode) {
                isDismissalSent = true;
                Handler handler = NorterexApplication.getHandlerForClass(BookReader.class.getName());
                if (handler != null) {
                    handler.sendEmptyMessage(403);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // In add mode, closing through imvClose also reaches here; the reader already got 403 from
        // the close handler then, so it is not sent again.
        if (!isSaveButtonClicked && !isBookmarkEditMode && !isDismissalSent) {
            // This path covers back navigation or any other teardown in add mode that neither
            // saved nor went through the close button.
            Handler handler = NorterexApplication.getHandlerForClass(BookReader.class.getName());
            if (handler != null) {
                handler.sendEmptyMessage(403);
            }
        }
    }
}
