/*
 * Shows a note editor that either creates a new note from the TextSelectionDetails passed in the
 * intent or edits an existing Highlight looked up by note id and page. Five color buttons and a
 * no-color button set mColor and the preview background, and setAllColorButtonsToTheBasic keeps
 * only the chosen button in its selected image. Save calls HlManager.addNote or editNote, which
 * rewrites the Highlight, deletes the reader's annotation for it, and re-adds, stores and redraws
 * it. The share button opens ShareGroupsActivity, whose result saves through the same two paths
 * with the returned groups. mColor and mTextSelectionDetails are static, so their values outlive
 * each instance.
 */
package com.norterex.app.ui.mobileActivities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.norterex.android.app.R;
import com.norterex.app.common.KsSharedPrefs;
import com.norterex.app.localization.LocalRes;
import com.norterex.app.manager.HlManager;
import com.norterex.app.manager.ReaderManager;
import com.norterex.app.reader.BookReader;
import com.norterex.app.reader.data.AnnotationData;
import com.norterex.app.reader.data.Highlight;
import com.norterex.app.reader.data.TextSelectionDetails;
import com.norterex.app.utils.Constants;
import com.norterex.app.utils.FontUtils;
import com.norterex.app.utils.UiUtils;
import com.norterex.app.utils.Utils;

public class AddNoteActivity extends Activity {
    /**
     * Holds the chosen color as an int, with -1 for none; being static, it keeps the previous
     * instance's value when edit mode finds no note.
     */
    public static int mColor = R.color.white_color;
    private String bookId = "";
    private int pageNumber = 0;
    private String mNoteText = "";
    /**
     * Stays 0 in add mode; it is sent as the "note_id" extra to the share screen.
     */
    private long mNoteId = 0;
    private EditText mEdtNoteText;
    private FrameLayout mFrlForColorBackground;
    private boolean mIsEditMode;
    /**
     * Set only in add mode from the "text_selection_data" parcelable, and read by both add-mode
     * save paths.
     */
    public static TextSelectionDetails mTextSelectionDetails;
    /**
     * Null in add mode or when the lookup by id and page finds nothing.
     */
    private Highlight currentNote;

    // color button
    private ImageButton mImbYellow;
    private ImageButton mImbOrange;
    private ImageButton mImbGreen;
    private ImageButton mImbBlue;
    private ImageButton mImbPink;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(UiUtils.getAddNoteAndSharing());

        Typeface fbOgen = FontUtils.getFont(this, FontUtils.FONT_FB_OGEN);
        Typeface openSans = FontUtils.getFont(this, FontUtils.FONT_OPEN_SANS);

        final Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            // Without extras, mIsEditMode stays false and the add path runs with nothing loaded.
            mIsEditMode = bundle.getBoolean("NoteEditor.isEdit", false);

            if (mIsEditMode) {
                // Load the note being edited and its text, color and id
                pageNumber = bundle.getInt("page_number", 0);
                currentNote = HlManager.getHighlightById(bundle.getLong("note_id", 0), pageNumber);
                if (currentNote != null) {
                    mNoteText = currentNote.mNoteText;
                    mColor = currentNote.mColor;
                    mNoteId = currentNote.mItemId;
                }
            } else {

                bookId = bundle.getString("book_id", "");
                pageNumber = bundle.getInt("page_number", 0);
                bookId = bundle.getString("book_id", "");
                mTextSelectionDetails = bundle.getParcelable("text_selection_data");
            }
        }

        TextView txvTitle = findViewById(R.id.txvTitle);
        txvTitle.setText(LocalRes.getString("TXT_note"));
        if (UiUtils.getUiDirection() == UiUtils.UiDirection.LTR) {
            txvTitle.setTypeface(openSans);
        } else {
            txvTitle.setTypeface(fbOgen);
        }

        TextView txvSave = findViewById(R.id.txvSave);
        txvSave.setOnClickListener(view -> {
            if (mIsEditMode) {
                // Edit mode passes the note's existing mSharedGroupList to editNote as its groups.
                editNote(currentNote, currentNote != null ? currentNote.mSharedGroupList : null);
            } else {

                HlManager.addNote(bookId,
                        mTextSelectionDetails.getPageStaringPoint(),
                        mTextSelectionDetails.getPageEndPoint(),
                        mEdtNoteText.getText().toString(), mColor, "", pageNumber, mTextSelectionDetails, mTextSelectionDetails.getPageNum(), true);
            }
            setResult(RESULT_OK);
            // This call replaces RESULT_OK, so the caller receives Constants.CLOSE_ACTIVITY.
            setResult(Constants.CLOSE_ACTIVITY);
            finish();
        });
        txvSave.setTypeface(openSans);
        txvSave.setText(LocalRes.getString("TXT_save_button"));

        mEdtNoteText = findViewById(R.id.edtNoteText);
        // In add mode the text field starts empty.
        if (mIsEditMode) {
            // When isEdit is true
            // Get and display the note text
            mEdtNoteText.setText(Utils.checkForEmptySupplement(mNoteText));
        }
        mEdtNoteText.setTypeface(openSans);
        final ImageView imvClose = findViewById(R.id.imvClose);
        imvClose.setOnClickListener(view -> finish());

        mFrlForColorBackground = findViewById(R.id.frlForColorBackground);

        if (mIsEditMode) {
            // The stored int is used directly as the background color; setColorIfExist at the end
            // sets it again when it matches a palette color.
            mFrlForColorBackground.setBackgroundColor(mColor);
        }
        ImageButton imbDelete = findViewById(R.id.imbDelete);
        // The button is disabled in add mode, where currentNote is null.
        imbDelete.setOnClickListener(view -> {
            HlManager.deleteNote(currentNote);
            setResult(Constants.CLOSE_ACTIVITY);
            finish();
        });

        if (mIsEditMode) {
            try {
                // Deletion is allowed unless the note is shared and its mUserId differs from the
                // "my_id" preference. When not allowed, setEnabled is never called, so the button
                // keeps its layout state. A NullPointerException, as from a null currentNote or
                // mUserId, is swallowed with the same result.
                boolean authorized = currentNote.mIsShared && !currentNote.mUserId.equals(KsSharedPrefs.INSTANCE.getString("my_id")) ? false : true;
                if (authorized) imbDelete.setEnabled(true);
            } catch (NullPointerException npe) {
            }
        } else {
            imbDelete.setEnabled(false);
        }

        ImageButton imbTransparentColor = findViewById(R.id.imbCircleWithout);
        imbTransparentColor.setOnClickListener(view -> {
            // A background of 0 is fully transparent, and passing null resets all five buttons to
            // their unselected images.
            mFrlForColorBackground.setBackgroundColor(0);
            mColor = -1;
            setAllColorButtonsToTheBasic(null);
        });

        mImbYellow = findViewById(R.id.imbCircleYellew);
        mImbYellow.setOnClickListener(view -> {
            mFrlForColorBackground.setBackgroundColor(ContextCompat.getColor(AddNoteActivity.this, R.color.mark_popup_btn1_color));
            // mColor comes from Utils.getColorAsInt while the preview uses ContextCompat.getColor;
            // setColorIfExist compares against getColorAsInt values to restore the selection in
            // edit mode.
            mColor = Utils.getColorAsInt(AddNoteActivity.this, R.color.mark_popup_btn1_color);
            mImbYellow.setImageResource(R.drawable.rectangle_yellow_copy);
            setAllColorButtonsToTheBasic(mImbYellow);
        });

        mImbOrange = findViewById(R.id.imbCircleOrange);
        mImbOrange.setOnClickListener(view -> {
            mFrlForColorBackground.setBackgroundColor(ContextCompat.getColor(AddNoteActivity.this, R.color.mark_popup_btn2_color));
            mColor = Utils.getColorAsInt(AddNoteActivity.this, R.color.mark_popup_btn2_color);
            mImbOrange.setImageResource(R.drawable.rectangle_orange_copy);
            setAllColorButtonsToTheBasic(mImbOrange);
        });

        mImbGreen = findViewById(R.id.imbCircleGreen);
        mImbGreen.setOnClickListener(view -> {
            mFrlForColorBackground.setBackgroundColor(ContextCompat.getColor(AddNoteActivity.this, R.color.mark_popup_btn3_color));
            mColor = Utils.getColorAsInt(AddNoteActivity.this, R.color.mark_popup_btn3_color);
            mImbGreen.setImageResource(R.drawable.rectangle_green_copy);
            setAllColorButtonsToTheBasic(mImbGreen);
        });

        mImbBlue = findViewById(R.id.imbCircleBlue);
        mImbBlue.setOnClickListener(view -> {
            mFrlForColorBackground.setBackgroundColor(ContextCompat.getColor(AddNoteActivity.this, R.color.mark_popup_btn4_color));
            mColor = Utils.getColorAsInt(AddNoteActivity.this, R.color.mark_popup_btn4_color);
            mImbBlue.setImageResource(R.drawable.rectangle_turkiz_copy);
            setAllColorButtonsToTheBasic(mImbBlue);
        });

        mImbPink = findViewById(R.id.imbCirclePurpple);
        mImbPink.setOnClickListener(view -> {
            mFrlForColorBackground.setBackgroundColor(ContextCompat.getColor(AddNoteActivity.this, R.color.mark_popup_btn5_color));
            mColor = Utils.getColorAsInt(AddNoteActivity.this, R.color.mark_popup_btn5_color);
            mImbPink.setImageResource(R.drawable.rectangle_pink_copy);
            setAllColorButtonsToTheBasic(mImbPink);
        });

        ImageButton imbOpenShareLayout = findViewById(R.id.imbOpenShareLayout);

        // Sharing is enabled only when the "my_type_id" preference equals "2"; a null value also
        // disables it.
        if (!"2".equals(KsSharedPrefs.INSTANCE.getString("my_type_id"))) {
            imbOpenShareLayout.setEnabled(false);
        }

        imbOpenShareLayout.setOnClickListener(view -> {
            final Intent in = new Intent(AddNoteActivity.this, ShareGroupsActivity.class);
            in.putExtra("note_id", String.valueOf(mNoteId));
            startActivityForResult(in, Constants.SET_GROUPS_REQUEST_CODE);
        });

        if (mIsEditMode) {
            setColorIfExist(mColor);
        } else {
            // Add mode always starts with no color, overriding any value left in the static field.
            mFrlForColorBackground.setBackgroundColor(0);
            mColor = -1;
            setAllColorButtonsToTheBasic(null);
        }

    }

    /**
     * A null note leaves everything unchanged. Otherwise the object takes the edited text and
     * color first, so the AnnotationData, the shared state, the re-added highlight, the database
     * row and the redraw all use the new values.
     */
    private void editNote(Highlight currentNote2, String groups) {
        if (currentNote2 != null) {
            currentNote2.mNoteText = mEdtNoteText.getText().toString();
            currentNote2.mColor = mColor;

            AnnotationData nAnnotation = new AnnotationData(currentNote2);
            // The reader's annotation is deleted using the already-updated highlight before
            // HlManager re-adds it and draws it again.
            ReaderManager.getInstance().deleteAnnotation(nAnnotation);
            /*
            Update the DB of the mark if the mark is shared or not */
            HlManager.makeShared(currentNote2, groups);
            HlManager.addHighLight(currentNote2);
            HlManager.updateItemInDb(currentNote2);

            BookReader.setBookVisible();
            HlManager.drawPageHighlight(currentNote2);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On RESULT_OK from the share screen the note is saved with the returned "groups" and the
        // editor finishes without setting a result. Any other result leaves the editor open.
        if (requestCode == Constants.SET_GROUPS_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // Get selected Groups that sharing for
                String groups = data.getStringExtra("groups");
                if (mIsEditMode) {
                    editNote(currentNote, groups);
                } else {
                    HlManager.addNote(bookId,
                            mTextSelectionDetails.getPageStaringPoint(),
                            mTextSelectionDetails.getPageEndPoint(),
                            mEdtNoteText.getText().toString(), mColor, groups, pageNumber, mTextSelectionDetails, mTextSelectionDetails.getPageNum(), true);
                }
                finish();
            }
        }
    }

    /**
     * Every button except imbColor gets its unselected image, so the chosen button keeps the
     * selected image its listener just set.
     */
    private void setAllColorButtonsToTheBasic(ImageButton imbColor) {
        if (imbColor != mImbYellow) {
            mImbYellow.setImageResource(R.drawable.rectangle_yellow);
        }
        if (imbColor != mImbOrange) {
            mImbOrange.setImageResource(R.drawable.rectangle_orange);
        }
        if (imbColor != mImbGreen) {
            mImbGreen.setImageResource(R.drawable.rectangle_green);
        }
        if (imbColor != mImbBlue) {
            mImbBlue.setImageResource(R.drawable.rectangle_turkiz);
        }
        if (imbColor != mImbPink) {
            mImbPink.setImageResource(R.drawable.rectangle_pink);
        }
    }

    /**
     * Each palette color is checked in turn. A color matching none, such as -1, leaves the
     * background set earlier and every button in its layout image.
     */
    private void setColorIfExist(int color) {
        if (color == Utils.getColorAsInt(AddNoteActivity.this, R.color.mark_popup_btn1_color)) {
            mFrlForColorBackground.setBackgroundColor(ContextCompat.getColor(AddNoteActivity.this, R.color.mark_popup_btn1_color));
            mImbYellow.setImageResource(R.drawable.rectangle_yellow_copy);
        } else if (color == Utils.getColorAsInt(AddNoteActivity.this, R.color.mark_popup_btn2_color)) {
            mFrlForColorBackground.setBackgroundColor(ContextCompat.getColor(AddNoteActivity.this, R.color.mark_popup_btn2_color));
            mImbOrange.setImageResource(R.drawable.rectangle_orange_copy);
        } else if (color == Utils.getColorAsInt(AddNoteActivity.this, R.color.mark_popup_btn3_color)) {
            mFrlForColorBackground.setBackgroundColor(ContextCompat.getColor(AddNoteActivity.this, R.color.mark_popup_btn3_color));
            mImbGreen.setImageResource(R.drawable.rectangle_green_copy);
        } else if (color == Utils.getColorAsInt(AddNoteActivity.this, R.color.mark_popup_btn4_color)) {
            mFrlForColorBackground.setBackgroundColor(ContextCompat.getColor(AddNoteActivity.this, R.color.mark_popup_btn4_color));
            mImbBlue.setImageResource(R.drawable.rectangle_turkiz_copy);
        } else if (color == Utils.getColorAsInt(AddNoteActivity.this, R.color.mark_popup_btn5_color)) {
            mFrlForColorBackground.setBackgroundColor(ContextCompat.getColor(AddNoteActivity.this, R.color.mark_popup_btn5_color));
            mImbPink.setImageResource(R.drawable.rectangle_pink_copy);
        }
    }

}
