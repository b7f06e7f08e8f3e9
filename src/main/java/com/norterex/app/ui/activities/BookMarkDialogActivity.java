/*
 * Shows a small centered dialog where the user names a bookmark for one page of a book, saves it
 * and tells the reader screen. onCreate reads the book id, user id, page number and an edit flag
 * from the intent extras, then initUi wires the name field and the save button. Both the Enter key
 * and the button set isSaveButtonClicked and run prepareAndClose, which updates or inserts the
 * bookmark in SQL and in the memory tree, finishes, and posts MSG_BOOK_BOOKMARKS_INIT_COMPLETED to
 * the handler registered for BookReader. If the activity is destroyed without a save, onDestroy
 * posts message 403 to that handler instead.
 */
package com.norterex.app.ui.activities;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norterex.android.app.R;
import com.norterex.app.common.NorterexActivity;
import com.norterex.app.common.NorterexApplication;
import com.norterex.app.localization.LocalRes;
import com.norterex.app.manager.BmManager;
import com.norterex.app.reader.BookReader;
import com.norterex.app.reader.data.Bookmark;
import com.norterex.app.utils.ConstantsBookReader;
import com.norterex.app.utils.KsLog;
import com.norterex.app.utils.TimeDateUtils;
import com.norterex.app.utils.UiUtils;

import java.util.Date;

public class BookMarkDialogActivity extends NorterexActivity {

    private static final String TAG = "BookMarkDialog";

    /**
     * Kept as the string from the extras and parsed to an int only inside prepareAndClose.
     */
    private String bookId = "";
    private String userId = "";
    private int pageNumber = 0;
    private EditText mBookmarkNameField;

    /**
     * Chooses in prepareAndClose between rewriting the bookmark of this page and inserting a new
     * one.
     */
    private boolean isBookmarkEditMode = false;
    /**
     * Set before prepareAndClose runs, so onDestroy can tell a save apart from a dismissal.
     */
    private boolean isSaveButtonClicked = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, so this order is required.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        // Keeps the soft keyboard closed when the dialog first appears.
        params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN;
        getWindow().setAttributes(params);

        setContentView(UiUtils.getBookmarkAddLayout());

        // set UI-Related values
        Bundle extras = getIntent().getExtras();
        // Missing extras fall back to empty ids, page 0 and add mode.
        bookId = extras.getString("book_id", "");
        userId = extras.getString("user_id", "");
        pageNumber = extras.getInt("page_number", 0);
        isBookmarkEditMode = extras.getBoolean("bookmark_content_edit", false);
        initUi();
    }

    private void initUi() {
        TextView txvSuccess = findViewById(R.id.bookmark_popup_success);
        txvSuccess.setText(LocalRes.getString("TXT_bookmark_added"));
        txvSuccess.setVisibility(View.VISIBLE);
        TextView txvFail = findViewById(R.id.bookmark_popup_fail);
        txvFail.setVisibility(View.GONE);

        mBookmarkNameField = findViewById(R.id.find_field_toc);
        mBookmarkNameField.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down half of Enter saves, so one press saves once; returning true
                // consumes it so no newline reaches the field.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    isSaveButtonClicked = true;
                    prepareAndClose();
                    return true;
                }
                return false;
            }
        });
        mBookmarkNameField.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        Button btnSave = findViewById(R.id.bookmark_popup_msg_title_btn);
        btnSave.setText(LocalRes.getString("TXT_save"));
        btnSave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isSaveButtonClicked = true;
                prepareAndClose();
            }
        });

        // Aligns the typed name with the reader's text direction.
        if (BookReader.isRtl) {
            mBookmarkNameField.setGravity(Gravity.RIGHT);
        } else {
            mBookmarkNameField.setGravity(Gravity.LEFT);
        }

        BookReader.isNightTheme();
        TextView title = findViewById(R.id.bookmark_popup_msg_title_txt);
        title.setText(LocalRes.getString("TXT_bookmark_name"));
    }

    private void prepareAndClose() {
        // hide soft keyboard
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(mBookmarkNameField.getWindowToken(), 0);


        if (isBookmarkEditMode) {
            // Edits the Bookmark that manageBookmark returns for this book and page: its text is
            // replaced, then it is written to SQL and re-added to the memory tree.
            Bookmark updatedBookmark = BmManager.manageBookmark(Integer.parseInt(bookId), pageNumber, "", false);

            updatedBookmark.mBookmarkText = mBookmarkNameField.getText().toString();
            BmManager.updateItemInDb(updatedBookmark); // bookmark sql
            BmManager.addBookmark(updatedBookmark); // bookmark memory tree
        } else {
            // insert new bookmark to tree & sql
            Bookmark bookmark = new Bookmark();
            // The current time in milliseconds serves as the new item id.
            bookmark.mItemId = System.currentTimeMillis();
            // A non-numeric book id is stored as 0 instead of throwing.
            try {
                bookmark.mBookId = Integer.parseInt(bookId);
            } catch (NumberFormatException e) {
                bookmark.mBookId = 0;
            }
            bookmark.mUserId = userId;
            Date now = new Date();
            // The current time is formatted to the app's date and time strings and parsed back
            // before it is stored.
            String creationDate = TimeDateUtils.dateDateToString(now) + " " + TimeDateUtils.timeDateToString(now);
            bookmark.mCreationDate = TimeDateUtils.dateFromString(creationDate);
            bookmark.mPageNum = pageNumber;
            bookmark.mBookmarkText = mBookmarkNameField.getText().toString();


            BmManager.syncItemToDb(bookmark); // we are adding to sql
            BmManager.addBookmark(bookmark); // we are adding to list of bookmarks
        }

        // finish only schedules the close, so the notification below is still sent from this call.
        finish();

        // The handler is found by BookReader's class name; when none is registered, no message
        // goes out.
        Handler handler = NorterexApplication.getHandlerForClass(BookReader.class.getName());
        if (handler != null) {
            KsLog.d(TAG, "MSG_BOOK_BOOKMARKS_INIT_COMPLETED: js handler. data ready");
            handler.sendEmptyMessage(ConstantsBookReader.MSG_BOOK_BOOKMARKS_INIT_COMPLETED);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Only a close without saving sends 403, since a save has already sent the completion
        // message.
        if (!isSaveButtonClicked) {
            Handler handler = NorterexApplication.getHandlerForClass(BookReader.class.getName());
            if (handler != null) {
                handler.sendEmptyMessage(403);
            }
        }
    }
}
