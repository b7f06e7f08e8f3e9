/*
 * Shows one or more notes of the current book page in a small dialog-style activity placed near a
 * touched point. onCreate reads the note ids, page number and y position from the intent. It then
 * positions and lays out the window for the reading direction and builds a horizontal pager with
 * one screen per note found on that page. mScreenHighlights and the pager's children are filled
 * together, so a screen index is also an index into that list. For shared notes the owner's name
 * and avatar are requested through the web layer, and the reply comes back as a message to
 * MsgHandler, which fills whichever author views were last targeted. Tapping an editable note
 * hands it to the book reader's handler for editing and closes this activity.
 */
package com.norterex.app.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norterex.android.app.R;
import com.norterex.app.common.NorterexActivity;
import com.norterex.app.common.NorterexApplication;
import com.norterex.app.common.KsSharedPrefs;
import com.norterex.app.js.params.SharedNoteOwnerData;
import com.norterex.app.manager.HlManager;
import com.norterex.app.reader.BookReader;
import com.norterex.app.reader.data.Highlight;
import com.norterex.app.utils.ConstantsBookReader;
import com.norterex.app.utils.KsLog;
import com.norterex.app.utils.TimeDateUtils;
import com.norterex.app.utils.UiUtils;
import com.norterex.app.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NoteViewer extends NorterexActivity {

    public static final String INTENT_DATA_NOTE_ID = "NoteViewer.NoteId";
    public static final String INTENT_DATA_X = "NoteViewer.xPosition";
    public static final String INTENT_DATA_Y = "NoteViewer.yPosition";
    public static final String INTENT_DATA_PAGE_NUMBER = "NoteViewer.PageNumber";
    public static final String MSG_DATA_NAME = "NoteViewer.msg.name";
    public static final String MSG_DATA_AVATAR = "NoteViewer.msg.avatar";
    /**
     * Message code the owner-data reply must carry; its obj is read as a Bundle holding
     * MSG_DATA_NAME and MSG_DATA_AVATAR strings.
     */
    public static final int MSG_NOTE_AUTHOR_DATA_RECEIVED = 1000;
    private static final String TAG = "NoteViewer";
    /**
     * Static, so shared by every instance and readable from other classes; each built note and
     * each screen switch overwrite them, so they end up describing the last note built or the note
     * on screen.
     */
    public static boolean sIsShared;
    public static String sAuthorId;
    private int mCurrentPageNumber;
    private long mNoteId[];
    /**
     * One entry per pager screen, in the same order the screens were added.
     */
    private final List<Highlight> mScreenHighlights = new ArrayList<>();
    private FrameLayout mFrlCounterAndIcon;
    private TextView mNoteContainerCounter;
    private View mNoteContainerDelim;
    private HorizontalPager mRealViewSwitcher;
    /**
     * Keeps the counter, colour icon, static shared-note fields and author views in step with the
     * screen the user swipes to.
     */
    private final HorizontalPager.OnScreenSwitchListener onScreenSwitchListener = new HorizontalPager.OnScreenSwitchListener() {

        @Override
        public void onScreenSwitched(int screen) {
            // The pager index is zero-based and the counter is one-based: screen 0 of three
            // screens shows "1 / 3". The total is the number of screens the pager holds.
            Highlight screenHl = mScreenHighlights.get(screen);
            mNoteContainerCounter.setText((screen+1) + " / " + mScreenHighlights.size());
            // The screen index is used as an index into the highlights the pager was built from.
            mImvNoteImage.setImageResource(UiUtils.getDrawableIdForHighlight(NoteViewer.this, screenHl));

            // sIsShared and sAuthorId are static. They are set here to the displayed note's values.
            sIsShared = screenHl.mIsShared;
            sAuthorId = screenHl.mUserId;
            if (sIsShared) {
                // The owner's reply fills the displayed note's views.
                View screenView = mRealViewSwitcher.getChildAt(screen);
                mNoteAuthor = screenView.findViewById(R.id.note_description_author);
                mNoteAuthorAvatar = screenView.findViewById(R.id.note_description_avatar);
                // The request goes to the web layer as a call to GetSharedNoteOwnerData with the
                // owner id as JSON; the answer arrives later through MsgHandler, not as a return
                // value.
                Utils.loadUrlToMainWebFragment(Utils.compileJsFunctionUrl("GetSharedNoteOwnerData",
                        new SharedNoteOwnerData(sAuthorId).toJsonString()));
            }

            Log.d("HorizontalPager", "switched to screen: " + screen);
        }
    };
    private MsgHandler mHandler;
    /**
     * Targets for the owner reply; null until a shared note is built, then repointed at each
     * switch to a shared note.
     */
    private TextView mNoteAuthor;
    private ImageView mNoteAuthorAvatar;
    private ImageView mImvNoteImage;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity, so
     * replies are handled on that thread.
     */
    public NoteViewer() {
        mHandler = new MsgHandler();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Must come before setContentView, which the framework requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Resources res = getResources();

        Intent intent = getIntent();
        // Each id is looked up on the current page in initHorizontalPager; ids not found there
        // produce no screen.
        mNoteId = intent.getLongArrayExtra(INTENT_DATA_NOTE_ID);

        double yPos = intent.getDoubleExtra(INTENT_DATA_Y, 0);
        // The y extra is reduced by a resource-defined deviation before it is used for
        // positioning.
        yPos -= res.getInteger(R.integer.note_y_deviation);
        KsLog.d("yPos", yPos + " ");

        mCurrentPageNumber = intent.getIntExtra(INTENT_DATA_PAGE_NUMBER,0);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.TOP;
        // Horizontal offset, measured from the left or right edge depending on the gravity chosen
        // below.
        lp.x = (int)res.getDimension(R.dimen.note_viewer_offset);

        if (BookReader.isRtl)
            lp.gravity |= Gravity.RIGHT;
        else
            lp.gravity |= Gravity.LEFT;

        // Shift the dialog up from the touched position
        lp.y = Double.valueOf(yPos).intValue() - 15;
        // If the shifted position is still below the top, the dialog is raised by half its height
        // so it centres on that point; for example 285 with a height of 200 gives 185. Zero or
        // negative values are left as they are.
        if (lp.y > 0) {
            int h = (int)res.getDimension(R.dimen.note_viewer_height);
            lp.y -= (h / 2);
        }

        int noteLayoutId;
        if (BookReader.isRtl)
            noteLayoutId = R.layout.note_description_dialog_rtl;
        else
            noteLayoutId = R.layout.note_description_dialog_ltr;

        // Attributes are applied before the content is set, and both depend on the reading
        // direction.
        getWindow().setAttributes(lp);
        setContentView(noteLayoutId);

        // register handler, for notifying about data
        NorterexApplication.registerHandlerForClass(mHandler, getLocalClassName());

        mFrlCounterAndIcon = findViewById(R.id.frlCounterAndIcon);
        mNoteContainerCounter = findViewById(R.id.notes_container_counter);
        mNoteContainerDelim = findViewById(R.id.notes_container_delim);
        mImvNoteImage = findViewById(R.id.imvNoteImage);

        // Must run before the visibility check below, since it is what fills mScreenHighlights.
        initHorizontalPager();

        // The counter, delimiter and colour icon appear only when the pager holds several notes.
        // They start at the first note, matching the pager's initial screen.
        if (mScreenHighlights.size() > 1) {
            mFrlCounterAndIcon.setVisibility(View.VISIBLE);
            mNoteContainerDelim.setVisibility(View.VISIBLE);
            mNoteContainerCounter.setText(1 + " / " + mScreenHighlights.size());
            mImvNoteImage.setImageResource(UiUtils.getDrawableIdForHighlight(this, mScreenHighlights.get(0)));
        }
        else {
            mFrlCounterAndIcon.setVisibility(View.GONE);
            mNoteContainerDelim.setVisibility(View.GONE);
        }

        RelativeLayout rlContainer = findViewById(R.id.horizontal_pager_container);
        // The pager is created in code, so it only appears once it is added to the layout's
        // container.
        rlContainer.addView(mRealViewSwitcher);
    }

    private void initHorizontalPager() {

        mRealViewSwitcher = new HorizontalPager(getApplicationContext());

        View note = null;
        Highlight highlight = null;

        // Screens and list entries are added in the same step, so the screen index used by the
        // switch listener matches the list; with no matching ids the pager stays empty and the
        // counter is hidden.
        for (int i=0; i<mNoteId.length; i++) {

            highlight = HlManager.getHighlightById(mNoteId[i], mCurrentPageNumber);
            if (highlight != null) {

                boolean isRtl = BookReader.isRtl;
                int noteLayoutId = isRtl ? R.layout.note_description_dialog_content_rtl
                        : R.layout.note_description_dialog_content_ltr;
                // Inflated without a parent, so the pager becomes its parent when the view is
                // added.
                View noteLayout = getLayoutInflater().inflate(noteLayoutId, null);

                note = initNote(highlight, noteLayout);
                mRealViewSwitcher.addView(note);
                mScreenHighlights.add(highlight);
            }
        }

        // Set after all screens exist; the first screen's counter and icon are set by onCreate,
        // not by this listener.
        mRealViewSwitcher.setOnScreenSwitchListener(onScreenSwitchListener);
    }

    /**
     * Fills one note screen from its highlight and returns the same view. It also overwrites the
     * static shared flag and author id, so after the loop they describe the last note built.
     */
    private View initNote(Highlight highlight, View noteView) {

        final Highlight hl = highlight;
        /* only own or non-shared notes can be selected */
        boolean clickable = true;
        // A shared note is editable only when its user id equals the stored own id, so a note
        // shared by another user gets no click handler.
        if(highlight.mIsShared){
            String id = KsSharedPrefs.INSTANCE.getString("my_id");
            if(!highlight.mUserId.equals(id)) clickable = false;
        }
        /* got isShared and itemId */
        NoteViewer.sIsShared = highlight.mIsShared;
        final long itemId = highlight.mItemId;
        NoteViewer.sAuthorId = highlight.mUserId;

        /* get controls */
        TextView title = noteView.findViewById(R.id.note_description_data);
        String description = hl.mNoteText;
        // A note text of exactly "0.0" is shown as empty; null is passed to setText unchanged.
        if(description != null && description.equals("0.0"))
            description = "";
        title.setText(description);

        if(clickable){
            title.setOnClickListener(v -> {
                // The highlight is looked up again by item id at click time, rather than reusing
                // the object captured when the screen was built.
                Highlight h = HlManager.getHighlightById(itemId, mCurrentPageNumber);
                HlManager.setCurrentHighlight(h);
                Handler handler = NorterexApplication.getHandlerForClass(BookReader.class.getName());
                Message msg;
                // Without a registered reader handler no edit message is sent, but the viewer
                // still closes.
                if (handler != null) {
                    msg = handler.obtainMessage(ConstantsBookReader.MSG_TEXT_EDIT_NOTE);
                    msg.obj = h;
                    handler.sendMessage(msg);
                }
                finish();
            });
        }

        /* if current note is shared fill additional data */
        if (highlight.mIsShared) {

            TextView authorView = noteView.findViewById(R.id.note_description_author);
            // Starts with the stored own id as text; the owner name from the reply replaces it
            // only in the view mNoteAuthor points to at that time.
            authorView.setText(KsSharedPrefs.INSTANCE.getString("my_id"));

            TextView dateView = noteView.findViewById(R.id.note_description_date);
            dateView.setText(TimeDateUtils.noteDateToString(highlight.mCreationDate));

            // A reply doesn't say whose data it holds, so one owner is asked at a time: the first
            // shared note's here, then the shown note's at each screen switch.
            if (mNoteAuthor == null) {
                mNoteAuthorAvatar = noteView.findViewById(R.id.note_description_avatar);
                mNoteAuthor = authorView;

                /* query the note owner's data */
                Utils.loadUrlToMainWebFragment(Utils.compileJsFunctionUrl("GetSharedNoteOwnerData",
                        new SharedNoteOwnerData(sAuthorId).toJsonString()));
            }
        } else {
            /* hide information about shared note */
            View shareDetailsView = noteView.findViewById(R.id.note_description_share_details);
            shareDetailsView.setVisibility(View.GONE);
        }
        return noteView;
    }
    
    /**
     * Sets the author avatar from a reply path. The "myapp:/" prefix is removed wherever it
     * appears and the rest is treated as a file path. An existing file is loaded with Glide;
     * otherwise a bundled default image is picked. A null path leaves the avatar as it is.
     */
    private void setProfileImage(String avatarUri) {

        if(avatarUri != null){

            avatarUri = avatarUri.replace("myapp:/", "");
            File image = new File(avatarUri);

            if(image.exists()) {
                /* image exists locally, load it */
                try {

                    Glide.with(this)
                            .load(image.getAbsolutePath())
                            .into(mNoteAuthorAvatar);

                } catch (OutOfMemoryError e){
                    // Running out of memory while starting the load is only logged; the avatar
                    // keeps its previous image.
                    KsLog.d(TAG, e.getMessage());
                }
            } else {
                /* show appropriate default avatar */
                if(avatarUri.equals("images/defaults/default_null_teacher.png") ||
                        avatarUri.equals("images/defaults/default_null_student.png")) {

                    mNoteAuthorAvatar.setImageResource(R.drawable.default_user);
                } else {
                    // Checked in this order and the first contained string wins; a path matching
                    // none of them gets the female student image.
                    if (avatarUri.contains(getString(R.string.male_img_teacher))) {
                        mNoteAuthorAvatar.setImageResource(R.drawable.default_m_teacher);
                    } else if (avatarUri.contains(getString(R.string.female_img_teacher))) {
                        mNoteAuthorAvatar.setImageResource(R.drawable.default_f_teacher);
                    } else if (avatarUri.contains(getString(R.string.male_img))) {
                        mNoteAuthorAvatar.setImageResource(R.drawable.default_m_student);
                    } else {
                        mNoteAuthorAvatar.setImageResource(R.drawable.default_f_student);

                    }
                }
            }
        }
    }

    /**
     * Receives the owner-data reply posted to the handler registered in onCreate; other message
     * codes are ignored.
     */
    private class MsgHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_NOTE_AUTHOR_DATA_RECEIVED) {

                Bundle response = (Bundle) msg.obj;
                String author = response.getString(MSG_DATA_NAME);

                // If no shared note was built, there are no target views and the reply is dropped.
                if (mNoteAuthor != null) {

                    mNoteAuthor.setText(author);
                    // Any exception while reading or applying the avatar hides the avatar view
                    // instead of escaping the handler.
                    try {

                        String avatar = response.getString(MSG_DATA_AVATAR);
                        setProfileImage(avatar);

                    } catch (Exception e) {

                        KsLog.d(TAG, "Parsing avatar image failed: " + e.toString());
                        if(mNoteAuthorAvatar != null){
                            mNoteAuthorAvatar.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    }
}
