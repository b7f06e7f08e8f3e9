/*
 * Shows a small dialog-style activity, placed above a touch point, where the user writes a note
 * for a text selection or edits an existing highlight's note, picks a color and, when allowed,
 * chooses the groups the note is shared with. onCreate reads the intent, initData loads the note's
 * state into mostly static fields, and initUi wires the views. For a user whose type id is "2" and
 * who wrote the note, a JavaScript request for the group list is sent, and MsgHandler builds
 * checkbox rows once the rows arrive. Checkbox clicks keep mGroups, a comma-separated list of
 * group ids, up to date. Nothing is saved until onDestroy, which adds or updates the note unless
 * cancel or delete set mIsClickOnCancel.
 */
package com.norterex.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.norterex.android.app.R;
import com.norterex.app.common.NorterexApplication;
import com.norterex.app.common.KsSharedPrefs;
import com.norterex.app.js.handlers.GroupsForSharingNote;
import com.norterex.app.js.handlers.GroupsList;
import com.norterex.app.js.params.SharedNoteGroupsList;
import com.norterex.app.localization.LocalRes;
import com.norterex.app.manager.HlManager;
import com.norterex.app.manager.ReaderManager;
import com.norterex.app.reader.data.AnnotationData;
import com.norterex.app.reader.data.Highlight;
import com.norterex.app.reader.data.TextSelectionDetails;
import com.norterex.app.utils.KsLog;
import com.norterex.app.utils.UiUtils;
import com.norterex.app.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class NoteEditor extends WebViewBasedActivity{

    /**
     * Row indices in mGroupsCheckBoxes: 0 is the private row, 1 is "all my students", and rows
     * from 2 on are the groups received with MSG_SHARED_LIST_RECEIVED or MSG_GROUPS_LIST_RECEIVED.
     */
    private final static int CB_PRIVATE = 0;
    private final static int CB_ALL_MY_STUDENTS = 1;

    /**
     * Intent extra keys. X and Y give the screen point the dialog is placed against; the page
     * number and highlight id are read only in edit mode.
     */
    public static final String INTENT_DATA_X = "NoteEditor.xPosition";
    public static final String INTENT_DATA_Y = "NoteEditor.yPosition";
    public static final String INTENT_DATA_IS_EDIT_MODE = "NoteEditor.isEdit";
    public static final String INTENT_DATA_HIGHLIGHT_ID = "NoteEditor.highlight_id";
    public static final String INTENT_DATA_PAGE_NUMBER = "NoteEditor.page_number";
    public static final String INTENT_DATA_BOOK_ID = "NoteEditor.bookid";
    public static final String INTENT_DATA_IS_FOR_PAGE = "NoteEditor.isForPage";
    /**
     * Codes handled by MsgHandler: MSG_GROUPS_LIST_RECEIVED carries a List that is converted
     * first, and MSG_SHARED_LIST_RECEIVED carries a GroupsListForSharedNoteParam array.
     */
    public static final int MSG_GROUPS_LIST_RECEIVED = 1000;

    public static final int MSG_SHARED_LIST_RECEIVED = 1001;

    private TextView mNoteType;
    /**
     * Starts with a "null" placeholder, so the id for checkbox row i is at index i-1 and the
     * all-my-students row maps to "null", which composeGroupsString skips.
     */
    private ArrayList<String> mGroupListIds;
    private ArrayList<String> mGroupListNames;
    /**
     * One row per entry of mGroupListNames, in the same order; built by populateGroupList.
     */
    private CheckedTextView [] mGroupsCheckBoxes;
    private GroupsForSharingNote.GroupsListForSharedNoteParam mGroupsListForSharedNoteParam [];
    private ImageButton mShareButton;
    private LinearLayout mGroupCheck;
    /**
     * Set by cancel and delete so that onDestroy skips saving the note.
     */
    private boolean mIsClickOnCancel = false;
    private RelativeLayout mGroupList;
    /**
     * Static state for the note being edited, read again in onDestroy; being static it is shared
     * by every instance, and resetStaticVars clears color, page flag, text and groups on each
     * create.
     */
    public static int mPageNum;
    public static int mColor;
    public static int mForPage;
    /**
     * Comma-separated ids of the checked groups, for example "12,40"; an empty string means the
     * note is not shared.
     */
    public static String mGroups;
    public static long highlightID;
    public static String currentBookId;
    public static String mNoteText;

    /**
     * Registered in onCreate under the activity's local class name so group-list messages reach
     * it.
     */
    private MsgHandler mHandler = new MsgHandler();

    private boolean mIsSharedNote;

    /**
     * Compared with the stored "my_id" to decide whether the share controls appear.
     */
    private String mNoteAuthorId;

    private boolean mIsEditMode;

    private long mNoteId;

    /**
     * Looked up only in edit mode; when it is null and a text selection exists, onDestroy adds a
     * new note instead of editing.
     */
    private Highlight mCurrentHighlight;

    /**
     * Taken from the "text_selection_data" extra; may be null, in which case onDestroy can only
     * edit.
     */
    public static TextSelectionDetails mTextSelectionDetails;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();

        // Android requires window features to be requested before setContentView, which is called
        // a few lines below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        final WindowManager.LayoutParams params = getWindow().getAttributes();

        // set position of dialog
        params.x = intent.getIntExtra(INTENT_DATA_X, 0);
        int y = intent.getIntExtra(INTENT_DATA_Y, 0);
        // Lifts the window by the dialog height so it sits above the touch point; for example y
        // 800 with a 200px dimension places the top at 600.
        params.y = y - (int)getResources().getDimension(R.dimen.note_edit_dialog_height);
        mTextSelectionDetails = intent.getParcelableExtra("text_selection_data");
        params.gravity = Gravity.TOP;
        getWindow().setAttributes(params);
        setContentView(UiUtils.getNoteEditorLayout());

        NorterexApplication.registerHandlerForClass(mHandler, getLocalClassName());
        mIsEditMode = getIntent().getBooleanExtra(INTENT_DATA_IS_EDIT_MODE, false);
        mIsClickOnCancel = false;
        currentBookId = intent.getStringExtra(INTENT_DATA_BOOK_ID);
        // Only an edit has a highlight to load; a new note leaves mCurrentHighlight null.
        if(mIsEditMode){
            mPageNum = intent.getIntExtra(INTENT_DATA_PAGE_NUMBER, 0);
            highlightID = intent.getLongExtra(INTENT_DATA_HIGHLIGHT_ID, 0);
            mCurrentHighlight = HlManager.getHighlightById(highlightID, mPageNum);
        }
        initData();
        initUi();
    }

    private void initData() {
        // Runs first so values left in the static fields by an earlier editor do not leak into
        // this note.
        resetStaticVars();
        mGroupListIds = new ArrayList<String>();
        // Placeholder aligning ids with the rows; names get two fixed entries, private and
        // all-my-students, while ids get one.
        mGroupListIds.add("null");
        mForPage = getIntent().getIntExtra(INTENT_DATA_IS_FOR_PAGE, 0);
        mGroupListNames = new ArrayList<String>();
        mGroupListNames.add(LocalRes.getString("TXT_private_note"));
        mGroupListNames.add(LocalRes.getString("TXT_all_my_students"));
        if(mIsEditMode){
            // Reads HlManager's current highlight, not the one looked up by id in onCreate.
            Highlight currentHighlight = HlManager.getCurrentHighlight();
            if(currentHighlight!=null){
                mNoteText = currentHighlight.mNoteText;
                mNoteText = Utils.checkForEmptySupplement(mNoteText);
                mColor = currentHighlight.mColor;
                mGroups = currentHighlight.mSharedGroupList;
                mNoteAuthorId = currentHighlight.mUserId;
                mNoteId = currentHighlight.mItemId;
                mIsSharedNote = currentHighlight.mIsShared;
                // The highlight's own page flag replaces the one read from the intent.
                mForPage = currentHighlight.mForPage;
            }
        }else{
            // A new note is authored by the current user, which lets the share controls show for
            // them.
            mNoteAuthorId = KsSharedPrefs.INSTANCE.getString("my_id");
        }
    }

    private void initUi() {
        mNoteType = findViewById(R.id.notes_type);

        // Set type onCreate
        if(mIsSharedNote){
            mNoteType.setText(LocalRes.getString("TXT_public_note"));
        }else{
            mNoteType.setText(LocalRes.getString("TXT_private_note"));
        }

        final EditText notesField = findViewById(R.id.notes_field);
        if(mIsEditMode){
            // Text is set before the watcher is attached, so afterTextChanged does not run here
            // while mShareButton is still unassigned; the cursor goes to the end.
            notesField.setText(mNoteText);
            notesField.setSelection(mNoteText.length());
        }

        notesField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mGroupList is assigned further down, but this runs only on a later click;
                // tapping the text closes an open group panel.
                if(mGroupList.getVisibility()==View.VISIBLE){
                    mGroupList.setVisibility(View.GONE);
                }
            }
        });
        notesField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the static text current for onDestroy; sharing is enabled only while the
                // note has text.
                mNoteText = s.toString();
                if(!TextUtils.isEmpty(mNoteText)){
                    mShareButton.setEnabled(true);
                }else{
                    mShareButton.setEnabled(false);
                }
            }
        });
        final Button cancelBtn = findViewById(R.id.notes_popup_cancel_btn);
        cancelBtn.setText(LocalRes.getString("TXT_cancel"));
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing still runs onDestroy, so the flag is what prevents saving.
                mIsClickOnCancel = true;
                finish();
            }
        });
        ImageButton deleteBtn = findViewById(R.id.notes_popup_delete_btn);
        if(mIsEditMode){
            deleteBtn.setVisibility(View.VISIBLE);
            deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The note is deleted here, and the flag keeps onDestroy from adding or
                    // updating it again.
                    HlManager.deleteNote(mCurrentHighlight);
                    mIsClickOnCancel = true;
                    finish();
                }
            });

        }else{

            deleteBtn.setVisibility(View.GONE);
        }

        mShareButton = findViewById(R.id.notes_popup_share_btn);
        KsSharedPrefs prefs = KsSharedPrefs.INSTANCE;
        // Share controls appear only when the stored type id is "2" and the note's author is the
        // current user.
        if("2".equals(prefs.getString("my_type_id"))
                && mNoteAuthorId.equals(prefs.getString("my_id"))){
            requestGroupsList();
            mShareButton.setVisibility(View.VISIBLE);
            // A new note starts empty, so sharing stays disabled until the watcher sees text.
            mShareButton.setEnabled(mIsEditMode);
            mShareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(mGroupList.getVisibility()==View.VISIBLE){
                        mGroupList.setVisibility(View.GONE);
                    }else{
                        mGroupList.setVisibility(View.VISIBLE);
                        // bringToFront raises the panel above its siblings in the parent's drawing
                        // order so it is not hidden.
                        mGroupList.bringToFront();
                    }
                }
            });
        }else{
            mShareButton.setVisibility(View.GONE);

        }

        mGroupList = findViewById(R.id.groups_list);

        RadioGroup radioGroup = findViewById(R.id.toggleGroup);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Color 0 means no color; the other buttons map to resource colors converted to
                // ints.
                if( checkedId == R.id.color_toggle_btn_0){
                    mColor = 0;
                }else if( checkedId == R.id.color_toggle_btn_1){
                    mColor = Utils.getColorAsInt(NoteEditor.this, R.color.mark_popup_btn1_color);
                }
                else if( checkedId == R.id.color_toggle_btn_2){
                    mColor = Utils.getColorAsInt(NoteEditor.this, R.color.mark_popup_btn2_color);
                }
                else if( checkedId == R.id.color_toggle_btn_3){
                    mColor = Utils.getColorAsInt(NoteEditor.this, R.color.mark_popup_btn3_color);
                }
                else if( checkedId == R.id.color_toggle_btn_4){
                    mColor = Utils.getColorAsInt(NoteEditor.this, R.color.mark_popup_btn4_color);
                }
                else if( checkedId == R.id.color_toggle_btn_5){
                    mColor = Utils.getColorAsInt(NoteEditor.this, R.color.mark_popup_btn5_color);
                }
            }
        });

        // Preselects the button whose color equals mColor; 0 or an unmatched value leaves none
        // checked, and check() fires the listener, which sets mColor to the same value.
        if( mColor == Utils.getColorAsInt(NoteEditor.this, R.color.mark_popup_btn1_color))
            radioGroup.check(R.id.color_toggle_btn_1);
        else if( mColor == Utils.getColorAsInt(NoteEditor.this, R.color.mark_popup_btn2_color))
            radioGroup.check(R.id.color_toggle_btn_2);
        else if( mColor == Utils.getColorAsInt(NoteEditor.this, R.color.mark_popup_btn3_color))
            radioGroup.check(R.id.color_toggle_btn_3);
        else if( mColor == Utils.getColorAsInt(NoteEditor.this, R.color.mark_popup_btn4_color))
            radioGroup.check(R.id.color_toggle_btn_4);
        else if( mColor == Utils.getColorAsInt(NoteEditor.this, R.color.mark_popup_btn5_color))
            radioGroup.check(R.id.color_toggle_btn_5);

        mGroupCheck = findViewById(R.id.groups_list_check);


        Button sendButton = findViewById(R.id.send_note_button);
        sendButton.setText(LocalRes.getString("TXT_share"));
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only closes the dialog; the note is saved by onDestroy.
                finish();
            }
        });

        TextView notesPopupTitle = findViewById(R.id.notes_popup_title);
        notesPopupTitle.setText(LocalRes.getString("TXT_add_and_share_note"));
        TextView chooseColorLabel = findViewById(R.id.choose_color_label);
        chooseColorLabel.setText(LocalRes.getString("TXT_choose_color"));
        TextView groupListCaption = findViewById(R.id.groups_list_caption);
        groupListCaption.setText(LocalRes.getString("TXT_share_groups"));
        TextView toggleBtnLabel = findViewById(R.id.color_toggle_btn_0);
        toggleBtnLabel.setText(LocalRes.getString("TXT_no_color"));
    }

    private void resetStaticVars() {
        mColor = 0;
        mForPage = 0;
        mNoteText = "";
        mGroups = "";
    }

    private void populateGroupList() {
        // Sized to all names, including the two fixed rows, before the loop fills it in order.
        mGroupsCheckBoxes = new CheckedTextView[mGroupListNames.size()];
        CheckBoxCheckedHandler checkBoxCheckedHandler = new CheckBoxCheckedHandler();
        int i = 0;
        for (String groupName : mGroupListNames) {

            // create the layout params that define how the check box row
            // will be displayed
            CheckedTextView tv = new CheckedTextView(this);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            tv.setLayoutParams(params);
            tv.setMaxLines(1);
            tv.setEllipsize(TextUtils.TruncateAt.START);
            tv.setGravity(Gravity.CENTER_VERTICAL);
            tv.setPadding(0, 10, 0, 10);
            tv.setCompoundDrawablePadding(5);
            tv.setTextColor(ContextCompat.getColor(this, R.color.notes_text_color_default));
            tv.setText("  " + groupName );
            tv.setCheckMarkDrawable(R.drawable.note_edit_checkbox);
            tv.setOnClickListener(checkBoxCheckedHandler);
            mGroupCheck.addView(tv);
            mGroupsCheckBoxes[i++] = tv;
            // A 1px divider follows each row unless its name equals the last name, so the list
            // ends without one.
            if(!groupName.equals(mGroupListNames.get(mGroupListNames.size()-1))){
                View delimiter = new View(this);
                params = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        1);
                delimiter.setLayoutParams(params);
                delimiter.setBackgroundColor(ContextCompat.getColor(this, R.color.notes_delimiter_color));
                mGroupCheck.addView(delimiter);
            }
        }
    }



    private void requestGroupsList() {
        // A shared note is looked up by its note id, any other by the author id.
        String id = mIsSharedNote ? String.valueOf(mNoteId) : String.valueOf(mNoteAuthorId);
        String params = new SharedNoteGroupsList(id).toJsonString();
        // Only starts the request; the rows are used when a message with one of the MSG_ codes
        // reaches MsgHandler.
        Utils.loadUrlToMainWebFragment(Utils.compileJsFunctionUrl("GetGroupsForSharingNote", params));
    }



    private void initCheckBoxes() {
        // Stays true until a shared group is found, in which case the private row is left
        // unchecked.
        boolean isChecked = true;
        for(int i = 0; i < mGroupsListForSharedNoteParam.length;i++){
            if(mGroupListIds.contains(String.valueOf(mGroupsListForSharedNoteParam[i].groupId))
                    && mGroupsListForSharedNoteParam[i].shared == 1){
                // Ids include the placeholder at 0, so the row is one further; with ids
                // ["null","12","40"] and group 40 shared, pos is 2 and row 3 is checked.
                int pos = mGroupListIds.indexOf(String.valueOf(mGroupsListForSharedNoteParam[i].groupId));
                mGroupsCheckBoxes[pos+1].setChecked(true);
                isChecked = false;
            }
        }
        if(isChecked){
            mGroupsCheckBoxes[0].setChecked(true);
        }

    }

    private String composeGroupsString(){
        StringBuilder groupList = new StringBuilder();
        // Starts at 1 to skip the private row; row i uses id i-1, so the all-my-students row reads
        // "null" and is skipped. With rows 1 and 3 checked and ids ["null","12","40"] the result
        // is "40".
        for(int i = 1; i < mGroupsCheckBoxes.length;i++){
            if(mGroupsCheckBoxes[i].isChecked()){
                String id = mGroupListIds.get(i-1);
                if(id == null || id.equals("") || id.equals("null"))
                    continue;
                groupList.append(id).append(",");
            }
        }
        // Drops the trailing comma; with nothing checked the result is empty.
        if(groupList.length() > 0)
            groupList.deleteCharAt(groupList.length()-1);
        return groupList.toString();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Normalises a null group list to an empty string before saving.
        if(mGroups!=null && !mGroups.equals("")){
            setNote(mGroups);
        }else{
            setNote("");
        }
    }

    private void setNote(String sharedGroupList) {
        if(!mIsClickOnCancel){
            // A new note needs both a selection and no loaded highlight; otherwise editNote is
            // used, which does nothing without a highlight.
            if(mTextSelectionDetails!=null){
                if(mCurrentHighlight == null){
                    HlManager.addNote(currentBookId, mTextSelectionDetails.getPageStaringPoint(), mTextSelectionDetails.getPageEndPoint(), mNoteText,
                            mColor, sharedGroupList, mForPage, mTextSelectionDetails, mTextSelectionDetails.getPageNum(), false);
                }else{
                    editNote(sharedGroupList);
                }
            }else{
                editNote(sharedGroupList);
            }

        }
    }

    private void editNote(String sharedGroupList){
        if(mCurrentHighlight!=null){
            mCurrentHighlight.mColor = mColor;
            mCurrentHighlight.mNoteText = mNoteText;
            AnnotationData data = new AnnotationData(mCurrentHighlight);
            // The annotation built from the highlight is removed from the reader before the
            // sharing fields change and the highlight is redrawn.
            ReaderManager.getInstance().deleteAnnotation(data);

            // A non-empty group list marks the note shared; an empty one makes it private with an
            // empty list.
            if(sharedGroupList!=null && !sharedGroupList.equals("")){
                mCurrentHighlight.mIsShared = true;
                mCurrentHighlight.mSharedGroupList = sharedGroupList;
            }else{
                mCurrentHighlight.mIsShared = false;
                mCurrentHighlight.mSharedGroupList = "";
            }

            // The updated highlight goes to HlManager, then the database, then is drawn on the
            // page.
            HlManager.updateHighlight(mCurrentHighlight);
            HlManager.updateItemInDb(mCurrentHighlight);
            HlManager.drawPageHighlight(mCurrentHighlight);
        }
    }

    private class CheckBoxCheckedHandler implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            CheckedTextView pressedCheckBox = (CheckedTextView)v;
            // Toggled first so isChecked below reflects the state after this click.
            pressedCheckBox.toggle();
            boolean checked = pressedCheckBox.isChecked();
            final int checkedId = findCheckedId(pressedCheckBox);
            if(checked){
                if(checkedId == CB_PRIVATE){
                    // Making a shared note private asks for confirmation first; until then the
                    // other rows stay as they were.
                    if(mIsSharedNote){
                        final WarningDialog dialog = new WarningDialog(NoteEditor.this);
                        dialog.setMessage(R.string.notes_make_private_warning);
                        dialog.setNegativeButton(LocalRes.getString("TXT_cancel"), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Cancel undoes the private check and reapplies the groups the
                                // note is shared with.
                                mGroupsCheckBoxes[CB_PRIVATE].setChecked(false);
                                initCheckBoxes();
                                dialog.dismiss();
                            }
                        });
                        dialog.setPositiveButton(R.string.notes_delete_ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                setPrivateChecked();
                                mNoteType.setText(LocalRes.getString("TXT_private_note"));
                                // The outer onClick already recolored and recomposed before this
                                // answer, so both repeat here for the new state.
                                setTextColor();
                                mGroups = composeGroupsString();
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }else{
                        setPrivateChecked();
                    }
                }else if(checkedId == CB_ALL_MY_STUDENTS){
                    mGroupsCheckBoxes[CB_PRIVATE].setChecked(false);
                    // Group rows start at index 2, so row i reads param i-2; only params of type 1
                    // or 2 are checked.
                    for(int i = (CB_ALL_MY_STUDENTS+1); i < mGroupsCheckBoxes.length;i++){
                        if(mGroupsListForSharedNoteParam!=null){
                            try{
                                int pos = i-(CB_ALL_MY_STUDENTS+1);
                                if(mGroupsListForSharedNoteParam[pos].type == 1 ||
                                        mGroupsListForSharedNoteParam[pos].type == 2){
                                    mGroupsCheckBoxes[i].setChecked(true);
                                }
                            }catch (IndexOutOfBoundsException e){
                                KsLog.d("IndexOutOfBoundsException", e.toString());
                            }

                        }
                    }
                }else{
                    // Picking a single group clears both fixed rows.
                    mGroupsCheckBoxes[CB_PRIVATE].setChecked(false);
                    mGroupsCheckBoxes[CB_ALL_MY_STUDENTS].setChecked(false);
                }

                if(checkedId == CB_PRIVATE){
                    // On a shared note the label changes only once the warning is confirmed.
                    if(!mIsSharedNote)
                        mNoteType.setText(LocalRes.getString("TXT_private_note"));
                }else{
                    mNoteType.setText(LocalRes.getString("TXT_public_note"));
                }


            }else{
                // Unchecking any row, including a group, clears the all-my-students row.
                mGroupsCheckBoxes[CB_ALL_MY_STUDENTS].setChecked(false);
            }
            setTextColor();
            // Recomputed after every click so onDestroy always saves the current selection.
            mGroups = composeGroupsString();
            KsLog.d("sharedLinksGroupList", mGroups);
        }

        private void setPrivateChecked(){
            mGroupsCheckBoxes[CB_PRIVATE].setChecked(true);
            for(int i = (CB_PRIVATE+1); i < mGroupsCheckBoxes.length;i++){
                mGroupsCheckBoxes[i].setChecked(false);
            }
        }

        private int findCheckedId(CheckedTextView pressedCheckBox) {
            int i = 0;
            for(CheckedTextView checkedTextView:mGroupsCheckBoxes){
                if(checkedTextView == pressedCheckBox)
                    return i;
                i++;
            }
            // Returns the array length when the view is not a row, which matches neither fixed
            // row.
            return i;
        }

        private void setTextColor() {
            for(CheckedTextView checkedTextView:mGroupsCheckBoxes){
                if(checkedTextView.isChecked()){
                    checkedTextView.setTextColor(ContextCompat.getColor(NoteEditor.this, R.color.notes_text_color_selected));
                }else{
                    checkedTextView.setTextColor(ContextCompat.getColor(NoteEditor.this, R.color.notes_text_color_default));
                }
            }
        }
    }

    private class MsgHandler extends Handler{
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what){
                // No break: after conversion, control falls into the next case, which handles both
                // codes alike.
                case MSG_GROUPS_LIST_RECEIVED:
                    // GroupsList's lists give the same rows as GroupsForSharingNote's array.
                    msg.obj = GroupsList.toSharedNoteParams((List<?>) msg.obj);
                case MSG_SHARED_LIST_RECEIVED:
                    mGroupsListForSharedNoteParam = (GroupsForSharingNote.GroupsListForSharedNoteParam[])msg.obj;
                    // Appending after the fixed entries keeps ids one index behind names.
                    for(GroupsForSharingNote.GroupsListForSharedNoteParam param:mGroupsListForSharedNoteParam){
                        mGroupListIds.add(String.valueOf(param.groupId));
                        mGroupListNames.add(param.name);
                    }
                    // Rows must exist before initCheckBoxes checks them, and composeGroupsString
                    // reads those checks.
                    populateGroupList();
                    initCheckBoxes();
                    mGroups = composeGroupsString();

            }


        }
    }
}
