/*
 * Tablet reading screen built on BookReader. It opens the book in the PDF view control, slides the
 * top, bottom, bookmark and audio bars, and hosts a side drawer. The drawer's flipper shows a TOC
 * list, sticky-header lists of notes, highlights, bookmarks, links, audio or all layers merged, or
 * a settings or search panel. Each list button on the action bar stores a list kind as the side
 * list view's tag, opens the drawer and fills the sticky list; the book, chapter and page tabs
 * re-read that tag and rebuild the list for the whole book, the current TOC chapter or the current
 * page. FiltersManager holds state shared across these steps: the recorded lists, the
 * need-to-update flags and the per-kind scope fields read when leaving the filter panel. Taps on
 * selected text, note icons and link icons open popups, note activities, link dialogs or the audio
 * player bar, and the page seek bar updates a page label while dragging and jumps to the page on
 * release.
 */
package com.norterex.app.reader;

import android.animation.ObjectAnimator;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.devbrackets.android.exomedia.ui.widget.EMVideoView;
import com.norterex.android.app.R;
import com.norterex.app.common.NorterexApplication;
import com.norterex.app.common.KsSharedPrefs;
import com.norterex.app.downloader.RestAPIManager;
import com.norterex.app.localization.LocalRes;
import com.norterex.app.manager.AllLayersManager;
import com.norterex.app.manager.BmManager;
import com.norterex.app.manager.DRMManager;
import com.norterex.app.manager.FiltersManager;
import com.norterex.app.manager.HlManager;
import com.norterex.app.manager.ManagerBooks;
import com.norterex.app.manager.PopupDlgManager;
import com.norterex.app.manager.ReaderManager;
import com.norterex.app.manager.TOCManager;
import com.norterex.app.manager.UdlManager;
import com.norterex.app.model.TocItem;
import com.norterex.app.reader.data.AnnotationData;
import com.norterex.app.reader.data.Bookmark;
import com.norterex.app.reader.data.Highlight;
import com.norterex.app.reader.data.TextSelectionDetails;
import com.norterex.app.reader.data.UserDefinedLink;
import com.norterex.app.reader.nativereader.KsPdfViewCtrl;
import com.norterex.app.reader.nativereader.OpenBookParams;
import com.norterex.app.reader.popup.DlgInterface;
import com.norterex.app.ui.BrowserActivity;
import com.norterex.app.ui.NoteEditor;
import com.norterex.app.ui.NoteViewer;
import com.norterex.app.ui.activities.BookMarkDialogActivity;
import com.norterex.app.ui.activities.InternalWebBrowserActivity;
import com.norterex.app.ui.adapters.AllLayersStickyHeaderAdapter;
import com.norterex.app.ui.adapters.AudioItemForListview;
import com.norterex.app.ui.adapters.AudioListStickyHeaderAdapter;
import com.norterex.app.ui.adapters.BookmarkListStickyHeaderAdapter;
import com.norterex.app.ui.adapters.FilterListAdapter;
import com.norterex.app.ui.adapters.HighlightListStickyHeaderAdapter;
import com.norterex.app.ui.adapters.LinkListStickyHeaderAdapter;
import com.norterex.app.ui.adapters.NoteListStickyHeaderAdapter;
import com.norterex.app.ui.adapters.TOCAdapter;
import com.norterex.app.ui.mobileActivities.GoToPageActivity;
import com.norterex.app.ui.mobileFragments.SearchBookFragment;
import com.norterex.app.ui.mobileFragments.SettingsFragment;
import com.norterex.app.ui.tabletFragments.AddLinkDialogFragment;
import com.norterex.app.ui.tabletFragments.DisplayAndEditLinkDialogFragment;
import com.norterex.app.utils.Constants;
import com.norterex.app.utils.ConstantsBookReader;
import com.norterex.app.utils.KsLog;
import com.norterex.app.utils.UiUtils;
import com.norterex.app.utils.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Tablet variant of BookReader. It registers itself as the page seek bar's listener in initUi, so
 * the three SeekBar callbacks at the end of the class drive the page label and page jumps. Most
 * drawer widgets are found once in setupActionBar and then passed from method to method as
 * parameters rather than kept in fields.
 */
public class BookReaderTablet extends BookReader implements SeekBar.OnSeekBarChangeListener {
    public static final String TAG = "BookReaderTablet";

    private final int viewFlipperStickyListHeaderChild = 0; // view flipper child index for sticky headers list view
    private final int viewFlipperListViewChild = 1; // view flipper child index for list view
    private final int viewFlipperSettingsChild = 2; // View Flipper child index for Settings Fragment

    /**
     * True while the side drawer is open. The DrawerLayout listener in initUi sets and clears it,
     * and the delayed toolbar hide checks it so the bars stay where they are while the drawer is
     * showing.
     */
    private boolean isTabletSlidingOpen=false;

    public BookReaderTablet() {

    }

    /**
     * Hides the toolbars 2500 ms after the call. The TimerTask runs on the timer's own thread, so
     * it only posts a Runnable to mHandler, and the view animations happen inside that Runnable.
     * Each call runs cancelToolbarAnimation, creates a new named Timer and schedules one task on
     * it.
     */
    @Override
    protected synchronized void hideToolbarsDelayed() {
        cancelToolbarAnimation();
        // The field is replaced on every call, so the cancelToolbarAnimation call just above is
        // the last point where the earlier timer can still be reached through mBarsAnimationTimer.
        mBarsAnimationTimer = new Timer("Bars Anim Timer");
        mBarsAnimationTimer.schedule(new TimerTask() {
            @Override
            public void run() {

                // The drawer flag is read when the Runnable runs, not when the timer was
                // scheduled, so opening the drawer during the 2.5-second wait keeps the bars on
                // screen.
                mHandler.post(() -> {
                    if(!isTabletSlidingOpen) {
                        // Tag 1 marks the top bar as hidden. initUi sets tag 0 for shown, and the
                        // close button of the bookmark strip reads this tag to decide where to
                        // place the audio bar.
                        mTopBar.setTag(1);
                        // animate top bar up and out of view
                        RelativeLayout relView = mTopBar;
                        // The end y leaves a strip as tall as the bookmark button on screen: a 120
                        // px top bar with a 40 px button ends at y = -80, so its lowest 40 px stay
                        // visible. The start value 0 makes the bar jump to y 0 first if it was
                        // somewhere else.
                        ObjectAnimator mover = ObjectAnimator.ofFloat(relView, "y", 0, -relView.getHeight() + mBookmarkButton.getHeight());
                        mover.setDuration(300);
                        mover.start();

                        // With only an end value, the animator starts from the bottom bar's
                        // current y and moves it to mMain's height, which is just below the
                        // visible area of mMain.
                        mover = ObjectAnimator.ofFloat(mBottomBar, "y", mMain.getHeight());
                        mover.setDuration(300);
                        mover.start();

                        //when pageNum is with Bookmark, the Mark icon is  displayed
                        if (!mIsCloseBookmarkButtonClicked && mIsNeedToDisplayBookmark && BmManager.pageHasBookmark(ReaderManager.getInstance().getCurrentPage())) {
                            // Reached only when the user has not closed the bookmark strip,
                            // mIsNeedToDisplayBookmark is set and the current page has a bookmark.
                            // The strip is then slid up so its bottom lines up with mMain's bottom
                            // edge.
                            mover = ObjectAnimator.ofFloat(mLilBookmarkContent, "y", mMain.getHeight() - mLilBookmarkContent.getHeight());
                            mover.setDuration(300);
                            mover.start();

                            // Audio bar tag 0 means the player is showing, and initUi starts it at
                            // 1. A showing player is stacked right above the bookmark strip,
                            // otherwise it goes below the bottom edge. Example: main 800, player
                            // 60, strip 40 gives y = 700.
                            if ((Integer) mAudioBar.getTag() == 0) {
                                mover = ObjectAnimator.ofFloat(mAudioBar, "y", mMain.getHeight() - mAudioBar.getHeight() - mLilBookmarkContent.getHeight());
                                mover.setDuration(300);
                                mover.start();
                            } else {
                                mover = ObjectAnimator.ofFloat(mAudioBar, "y", mMain.getHeight());
                                mover.setDuration(300);
                                mover.start();
                            }

                        } else {
                            // animate bookmark content down and out of view
                            mover = ObjectAnimator.ofFloat(mLilBookmarkContent, "y", mMain.getHeight());
                            // With no bookmark strip, the strip is moved below the bottom edge and
                            // a showing player sits on the bottom edge itself: 800 - 60 = 740 in
                            // the same example.
                            mover.setDuration(300);
                            mover.start();

                            if ((Integer) mAudioBar.getTag() == 0) {
                                mover = ObjectAnimator.ofFloat(mAudioBar, "y", mMain.getHeight() - mAudioBar.getHeight());
                                mover.setDuration(300);
                                mover.start();
                            } else {
                                mover = ObjectAnimator.ofFloat(mAudioBar, "y", mMain.getHeight());
                                mover.setDuration(300);
                                mover.start();
                            }
                        }
                        // Runs inside the posted Runnable after the moves have started. When the
                        // drawer is open the whole branch is skipped, and this call is not made
                        // either.
                        cancelToolbarAnimation();
                    }
                });

            }
        }, 2500);
    }

    /**
     * Displays filled or outlined bookmark.
     * This part of the code is designed especially for Tablet
     *
     * @param aLevel whether the page has a bookmark.
     */
    @Override
    void toggleBookMark(boolean aLevel) {
        if (aLevel){
            mBookmarkButton.setBackgroundResource(R.drawable.bookmark);
        }else{
            // Background resource 0 removes the filled bookmark image. Only this path calls
            // hideBookmarkLayout; setting a bookmark does not show the strip from here.
            mBookmarkButton.setBackgroundResource(0);
            hideBookmarkLayout();
        }
        mBookmarkButton.refreshDrawableState();
    }

    /**
     * Draws the audio icon of the last played audio link in blue again.
     */
    @Override
    void drawAudioIconBlue() {
        // mUdlForDrawAudioIconToBlueAgain holds the link whose icon is to be drawn normally again;
        // when it is null there is nothing to redraw and the call does nothing.
        if (mUdlForDrawAudioIconToBlueAgain != null) {
            Bitmap audioIcon = UiUtils.getIconByDrawableId(R.drawable.icon_audio_tablet);
            // The icon is rotated 180 degrees for left-to-right books, which turns it upside down
            // and mirrors it; right-to-left books use the resource bitmap unchanged.
            if (!isRtl) {
                Matrix matrix = new Matrix();
                matrix.postRotate(180);
                // createBitmap with the rotation matrix and filtering on returns a new bitmap of
                // the same width and height, and that bitmap replaces the local reference.
                audioIcon = Bitmap.createBitmap(audioIcon, 0, 0, audioIcon.getWidth(), audioIcon.getHeight(), matrix, true);
            }
            UdlManager.drawPageLinkAndSetDrawable(mUdlForDrawAudioIconToBlueAgain, audioIcon);
            // Clearing the field makes any further call a no-op until another link is stored in
            // it.
            mUdlForDrawAudioIconToBlueAgain = null;
        }
    }

    /**
     * Shows the popup for the selected text.
     * @param x selected text popup x position
     * @param y selected text popup y position
     */
    @Override
    void createPopupDialog(int x, int y) {
        // mPopupDialogShown stops popups from stacking: while it is true a new text selection
        // opens nothing. The flag is raised after the popup view has been added below.
        if (mPopupDialogShown == true){
            return;
        }

        // Each of the five button handlers first calls removeOverlay and then acts on
        // mCurrentTextSelection, read when the button is pressed, not when the popup was built.
        PopupDlgManager mgr = new PopupDlgManager(getActivity(), new DlgInterface() {
            @Override
            public void handleCopyButton() {

                removeOverlay();
                doOptionCopyToClipboard();
            }

            @Override
            public void handleNoteButton() {
                removeOverlay();
                createNote(false, mCurrentTextSelection, null);
            }

            @Override
            public void handleMarkButton() {
                removeOverlay();
                createMarkPopupDialog(mCurrentTextSelection);
                // The mark popup takes this popup's place, so the flag is set to true again after
                // removeOverlay; the copy, note, TTS and add-link handlers do not touch it.
                mPopupDialogShown = true;
            }

            @Override
            public void handleTtsButton() {
                removeOverlay();
                // The TTS-active popup opens only when speak returns TextToSpeech.SUCCESS; on any
                // other result the selection popup is removed and nothing replaces it.
                if (NorterexTextToSpeech.INSTANCE.speak(mCurrentTextSelection.getSelectedText()) == TextToSpeech.SUCCESS) {
                    createTTSActivePopupDialog(mCurrentTextSelection);
                }
            }

            @Override
            public void handleAddLinkButton() {
                removeOverlay();
                AddLinkHandler(mCurrentTextSelection);
            }
        });

        // The popup's root view is placed at the requested x and y through addDialogView, and the
        // flag is raised only after that call returns.
        ViewGroup dialog = mgr.getRootView();
        addDialogView(dialog, x, y);//selected text popUp

        mPopupDialogShown = true;
    }

    /**
     * Opens the note viewer for the clicked note icon.
     *
     * @param anno - all information upon select text (anno from user clicked)
     */
    @Override
    void performNoteIconClick(AnnotationData anno) {
        // mIconClicked blocks a second note viewer while one is open. It is set only once the
        // annotation and its ids are valid, so a null annotation or ids that cannot be read leave
        // it false.
        if (mIconClicked == false) {
            if (anno == null) {
                return;
            }
            String uniqueID = anno.getUniqueId();

            // extractAnnotationIds turns the annotation's unique id into note ids. The whole array
            // goes to NoteViewer, so one icon can stand for several notes.
            long annotIds[] = extractAnnotationIds(uniqueID);
            if (annotIds == null) {
                return;
            }
            mIconClicked = true;
            // NoteViewer receives the ids, the tapped screen point and the page under the keys
            // below; the keys here and the ones NoteViewer reads must stay the same.
            Intent intent = new Intent(getActivity(), NoteViewer.class);
            intent.putExtra("NoteViewer.NoteId", annotIds);
            intent.putExtra("NoteViewer.xPosition", anno.getScreenXClicked());
            intent.putExtra("NoteViewer.yPosition", anno.getScreenYClicked());
            intent.putExtra("NoteViewer.PageNumber", anno.getPage());
            startActivity(intent);
        }
    }

    /**
     *When to click on the link ,for Tablet version will displays Views for this link - can be more than 1
     *
     * @param anno -information of the link
     */
    @Override
    void performUserDefinedLinkClick(AnnotationData anno) {
        // Shares the mIconClicked guard with the note icon path: a link tap is ignored while that
        // flag is set, and this method never sets it.
        if (mIconClicked){
            return;
        }

        // Id extraction sits in a catch-all: any exception is logged and the tap is dropped, as
        // are a null unique id and a null id array.
        long[] links;
        try {
            String uniqueID = anno.getUniqueId(); // get the ids that stored in annotation
            if (uniqueID == null) {
                KsLog.w(TAG, "Cannot extract LinkID from AnnotationData.. abort");
                return;
            }

            KsLog.d("uniqueId", uniqueID);

            links = extractAnnotationIds(uniqueID);
            if (links == null) {
                KsLog.w(TAG, "Cannot extract LinkID from AnnotationData.. abort");
                return;
            }

        } catch (Exception e) {
            KsLog.e(TAG, e.toString());
            return;
        }

        // The candidate links are those UdlManager holds for the annotation's page; tapped ids
        // that match no link on that page are skipped without a message.
        ArrayList<UserDefinedLink> lks = UdlManager.getLinksForPage(anno.getPage());


        ArrayList<UserDefinedLink> currentLinksToDisplayAfterClick = new ArrayList<UserDefinedLink>();
        UserDefinedLink audioLink = null;
        boolean isAudioLink = false;

        // Every page link is compared with every tapped id. Example ids {11, 12}, page links 11 of
        // type 2 and 12 of type 6: both are collected and 12 becomes the audio link. A repeated
        // non-audio id such as {11, 11} adds link 11 twice.
        if (links.length > 0) {
            int linksLength = links.length;
            for (UserDefinedLink l : lks) {
                for (int i = 0; i < linksLength; i++) {
                    if (l.getLinkId() == links[i]) {
                        // add links that were clicked
                        currentLinksToDisplayAfterClick.add(l);
                        // Media type 6 is the value this class treats as audio: such links are
                        // played in the player bar here, listed by getAudioList and left out of
                        // the links lists. If several audio links match, the last one checked is
                        // kept.
                        if (l.getMediaType() == 6) {
                            isAudioLink = true;
                            audioLink = l;
                            // The break ends only the id loop for this link; the outer loop goes
                            // on, so later page links can still be collected.
                            break; // stop checking the ids for this audio link
                        }
                    }
                }
            }
        }

        // Audio wins: when any audio link matched, only it is played and the other collected links
        // are not shown. With no match at all, displayLink receives an empty list.
        if (isAudioLink) {

            // The stream address is Constants.getAudioUrl() with the link's URL appended directly,
            // with no separator added.
            emVideoView.setVideoURI(Uri.parse(Constants.getAudioUrl() + audioLink.getURL())); // set the wanted DataSource (url)
            displayAudioBar();
            drawAudioIconGray(audioLink); // mark icon as gray by audioLink.URL
        } else {
            // display Links
            displayLink(currentLinksToDisplayAfterClick);
        }
    }

    /**
     * Starts NoteEditor for a result, with the request code chosen by isEdit. With a selection the
     * editor gets the selection's center as its position, the selection itself, the book id and
     * isForPage 0. Without one it gets isEdit and a page and highlight id, taken from the
     * highlight when given and 0 and 0 otherwise.
     */
    @Override
    void createNote(boolean isEdit, TextSelectionDetails tsd, Highlight h) {
        Intent createNoteIntent = new Intent(getActivity(), NoteEditor.class);
        if (tsd != null) {
            RectF rect = tsd.getSelectionRect();
            // Casting the float center to int truncates it: a selection from (100, 200) to (301,
            // 261) has its center at (200.5, 230.5) and sends 200 and 230.
            int xPosition = (int) rect.centerX();
            int yPosition = (int) rect.centerY();
            createNoteIntent.putExtra("NoteEditor.xPosition", xPosition);
            createNoteIntent.putExtra("NoteEditor.yPosition", yPosition);

            createNoteIntent.putExtra("text_selection_data", tsd);
            createNoteIntent.putExtra("NoteEditor.isEdit", isEdit);
            // isForPage and the book id are sent only on the selection path; the page_number and
            // highlight_id pair is sent on both paths when a highlight is given.
            createNoteIntent.putExtra("NoteEditor.isForPage", 0);
            createNoteIntent.putExtra("NoteEditor.bookid", currentBookId);
            if (h != null) { // extra options in case you are creating and note while o a highlight (and open draw view of the opened highlight)
                createNoteIntent.putExtra("NoteEditor.page_number", h.mPageNum);
                createNoteIntent.putExtra("NoteEditor.highlight_id", h.mItemId);
            }
        } else {
            createNoteIntent.putExtra("NoteEditor.isEdit", isEdit);
            if (h != null) { //when clicked on the writing icon , add note
                createNoteIntent.putExtra("NoteEditor.page_number", h.mPageNum);
                createNoteIntent.putExtra("NoteEditor.highlight_id", h.mItemId);
            } else {
                // extra parameters for the note - one for the page , the second for no highlight
                createNoteIntent.putExtra("NoteEditor.page_number", 0);
                createNoteIntent.putExtra("NoteEditor.highlight_id", 0);
            }
        }

        // The two request codes are what tells the result of an edit apart from the result of an
        // add.
        startActivityForResult(createNoteIntent, isEdit ? ConstantsBookReader.REQUEST_ACTIVITY_EDIT_NOTE : ConstantsBookReader.REQUEST_ACTIVITY_ADD_NOTE);
    }

    /**
     * Close All Views For Add Link && load UserLinkforAdding
     */
    @Override
    void addLinkAfterSaving() {
        // Both panels of the add-link flow are closed by tag first; the AddLinkDialogFragment tag
        // is the one openAddLink shows the dialog under.
        closeFragment(AddLinkDialogFragment.class.getSimpleName());
        closeFragment("InternalWebBrowserFragment");

        // The link is stored in UdlManager before it is drawn on the page; both calls use the same
        // mUserLinkBeingAdded object that openAddLink filled and passed to the dialog.
        UdlManager.addLink(mUserLinkBeingAdded);
        BookReader.mIsRunning = true; // prepare the flag for redraw
        UdlManager.drawPageLink(mUserLinkBeingAdded);
    }

    /**
     * Shows AddLinkDialogFragment for a URL and a page. mUserLinkBeingAdded must already exist: it
     * receives the TOC title and item when there is one, is handed to the dialog, and
     * addLinkAfterSaving later stores and draws that same object.
     */
    @Override
    void openAddLink(String link, int page) {
        Bundle args = new Bundle();
        args.putString("url_key", link);
        args.putInt("for_page", page);

        // The page is passed to the dialog only as the for_page argument; it is not used for the
        // TOC lookup below.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        DialogFragment newFragment = AddLinkDialogFragment.newInstance();
        newFragment.setArguments(args);

        // if page contains TOC item, set the TOC details to the user defined link
        TocItem item = TOCManager.getTocItemByPageNumber();
        // getTocItemByPageNumber takes no arguments here, so the page it looks up is chosen inside
        // TOCManager. When it returns null the link keeps whatever TOC data it already had.
        if (item != null) {
            mUserLinkBeingAdded.tocTitle = item.title;
            mUserLinkBeingAdded.tocItem = item;
        }

        ((AddLinkDialogFragment) newFragment).setUserDefinedLink(mUserLinkBeingAdded);

        // The fragment tag is the class's simple name, the same tag addLinkAfterSaving passes to
        // closeFragment.
        newFragment.show(ft, AddLinkDialogFragment.class.getSimpleName());
    }

    /**
     * Binds the tablet layout and opens the book. View fields are found first, then the drawer,
     * action bar, bottom bar, seek bar and bookmark strip are wired, and the reader is opened last
     * with the DRM password, license id and start page.
     */
    @Override
    void initUi(View view) {
        KsLog.i(TAG, "initUi()");

        mWindowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        mInputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        mTopBar = (RelativeLayout) view.findViewById(R.id.topBar);
        mTopBar.setTag(0);// 0 - top bar is shown

        mBottomBar = (LinearLayout) view.findViewById(R.id.bottomBar);
        mAudioBar = (LinearLayout) view.findViewById(R.id.lilPlayer);
        // Tag 1 starts the player bar as hidden; hideToolbarsDelayed and the bookmark strip's
        // close button put the bar on screen only while this tag is 0.
        mAudioBar.setTag(1);
        mMain = (RelativeLayout) view.findViewById(R.id.mainLayout);
        mBookTitleView = (TextView) view.findViewById(R.id.BookTitle);
        mBookTitleView.setTypeface(tfOpenSansHebrew);

        mBookmarkButton = (Button) view.findViewById(R.id.BtnBookMark);

        // The bookmark button is pinned to the left edge with a left margin in RTL and to the
        // right edge with a right margin otherwise, both using pos_bookmark_margin.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mBookmarkButton.getLayoutParams();
        if (isRtl) {
            lp.leftMargin = (int) this.getResources().getDimension(R.dimen.pos_bookmark_margin);
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        } else {
            lp.rightMargin = (int) this.getResources().getDimension(R.dimen.pos_bookmark_margin);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        }
        mBookmarkButton.setLayoutParams(lp);

        // The drawer is set up only when the root view is a DrawerLayout. Otherwise root is not
        // assigned here, and openSlidingMenu and closeSlidingMenu skip their drawer calls while it
        // is null.
        if (view.findViewById(R.id.root) instanceof DrawerLayout) {
            root = (DrawerLayout) view.findViewById(R.id.root);
            // Scrim color 0 is fully transparent, so the page behind the open drawer is not
            // dimmed.
            root.setScrimColor(0);
            root.addDrawerListener(new DrawerLayout.DrawerListener() {
                @Override
                public void onDrawerSlide(View drawerView, float slideOffset) {
                }


                @Override
                public void onDrawerOpened(View drawerView) {
                    // While the drawer is open, the Runnable posted by hideToolbarsDelayed leaves
                    // the bars where they are.
                    isTabletSlidingOpen=true;
                }


                @Override
                public void onDrawerClosed(View drawerView) {
                    // Closing the drawer clears the flag and starts a new delayed hide, so the
                    // bars slide away 2.5 seconds after the drawer closes.
                    isTabletSlidingOpen=false;
                    hideToolbarsDelayed();
                }


                @Override
                public void onDrawerStateChanged(int newState) {
                }
            });
            // LOCK_MODE_LOCKED_CLOSED stops the user from swiping the drawer open; the openDrawer
            // calls in openSlidingMenu still open it from code, and those calls are how this class
            // opens it.
            root.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            // Elevation 0 removes the drawer's shadow.
            root.setDrawerElevation(0);

        }


        //listen to bookmark button click
        mBookmarkButton.setOnClickListener(new OnBookmarkClickListener());

        setupActionBar(view);

        setupBottomBar(view);

        // This class listens to the page seek bar. In RTL the bar is rotated 180 degrees, so page
        // 1 sits on the right and progress grows to the left.
        mSeekBar = (SeekBar) view.findViewById(R.id.SeekBar);
        mSeekBar.setOnSeekBarChangeListener(this);
        if (isRtl) {
            mSeekBar.setRotation(180);
        }
        mPageNumberText = (TextView) view.findViewById(R.id.BookTextPageNum);
        mLilBookmarkContent = (LinearLayout) view.findViewById(R.id.lilBookmarkContent);
        mTxvBookmarkContent = (TextView) view.findViewById(R.id.txvBookmarkContent);
        ImageView imv = view.findViewById(R.id.imvCloseBookmarkLayout);
        // Closing the bookmark strip also sets mIsCloseBookmarkButtonClicked, which stops
        // hideToolbarsDelayed from bringing the strip back, and moves a showing player bar down
        // into the space the strip left.
        imv.setOnClickListener(v -> {
            hideBookmarkLayout();
            mIsCloseBookmarkButtonClicked = true;
            // Top bar tag 0 means the toolbars are shown, so the player sits above the bottom bar:
            // main 800, bottom bar 100 and player 60 give y = 640. With the toolbars hidden the
            // player sits on the bottom edge at 740.
            if ((Integer) mTopBar.getTag() == 0) {
                if ((Integer) mAudioBar.getTag() == 0) {
                    ObjectAnimator mover = ObjectAnimator.ofFloat(mAudioBar, "y", mMain.getHeight() - mBottomBar.getHeight() - mAudioBar.getHeight());//mover the audio Bar to appointed y
                    mover.setDuration(300);
                    mover.start();

                }
            } else {
                if ((Integer) mAudioBar.getTag() == 0) {
                    ObjectAnimator mover = ObjectAnimator.ofFloat(mAudioBar, "y", mMain.getHeight() - mAudioBar.getHeight());
                    mover.setDuration(300);
                    mover.start();
                }
            }
        });

        // The book's DRM license supplies the password and license id. With no license or an empty
        // password, the book opens with a null password and license id 0.
        RestAPIManager.LicenseDrmBook licenseDrmBook = DRMManager.getInstance(NorterexApplication.getAppContext()).getBookDrmLicense(currentBookId);
        String bookPwd = null;
        int licenseId = 0;
        if (licenseDrmBook != null && !TextUtils.isEmpty(licenseDrmBook.getPassword())) {
            bookPwd = licenseDrmBook.getPassword();
            KsLog.d(TAG, "life-cycle: book password is set");
            // The license id string is parsed as a decimal int; a non-numeric id throws
            // NumberFormatException out of initUi.
            licenseId = Integer.parseInt(licenseDrmBook.getLicense_id());
        }

        KsLog.d(TAG, "life-cycle : initial page = " + initialPage);
        OpenBookParams params = new OpenBookParams(
                fileName,
                isRtl,
                bookPwd,
                initialPage,
                currentTheme,
                licenseId, currentPageNumberFromMainMenu);
        //open the book in the pdf view
        KsPdfViewCtrl pdfViewer = view.findViewById(R.id.pdfviewctrl);
        // mHandler is handed to the reader here; the same handler runs the toolbar Runnables and
        // is the queue the settings and search handlers clear MSG_CLOSE_SLIDE_MENU from.
        ReaderManager.getInstance().openReader(pdfViewer, mHandler, params);
    }



    /**
     * This part of the code is designed especially for Tablet
     * Creates a bookmark in RealTime or remove if already exists in db - for tablet
     */
    @Override
    void createBookmarkOrRemoveIt() {
        // Toggles the bookmark of the page showing now. A new bookmark is not saved here: the icon
        // is filled at once and BookMarkDialogActivity is started with display mode 0, the book
        // id, the user id from prefs and the page.
        int CurPageNum = ReaderManager.getInstance().getCurrentPage();
        if (!BmManager.pageHasBookmark(CurPageNum)) {
            toggleBookMark(true);
            Intent i = new Intent(getActivity(), BookMarkDialogActivity.class);
            Bundle b = new Bundle();
            b.putInt("what_to_display", 0);
            b.putString("book_id", BookReader.currentBookId);
            b.putString("user_id", KsSharedPrefs.INSTANCE.getString("my_id"));
            b.putInt("page_number", CurPageNum);
            i.putExtras(b);
            startActivity(i);
        }
        else {
            // Clearing the icon first also hides the bookmark strip through toggleBookMark(false),
            // before the database is touched.
            toggleBookMark(false);
            // The bookmark is fetched from BmManager for this book and page, with an empty string
            // and false, then marked for deletion and written back. currentBookId must be a
            // decimal string because it is parsed to int; a null result skips the delete.
            Bookmark bookmark = BmManager.manageBookmark(Integer.parseInt(BookReader.currentBookId), CurPageNum, "", false);
            if (bookmark != null) {
                bookmark.prepareToDelete();
                BmManager.updateItemInDb(bookmark);
            }
        }
    }

    /**
     * Wires the player bar. emVideoView reports readiness to this object, the play/pause button
     * keeps its state in its tag (0 playing, 1 paused, starting at 1), and the two seek bars act
     * only when the finger is lifted.
     */
    @Override
    void setAudioListeners(View v) { //player

        emVideoView = (EMVideoView) v.findViewById(R.id.video_view);
        emVideoView.setOnPreparedListener(this);

        ImageButton imbBack = v.findViewById(R.id.imbBack);
        // The back button gets an empty click listener, so tapping it does nothing.
        imbBack.setOnClickListener(view -> {
        });

        mImbPauseAndPlay = (ImageButton) v.findViewById(R.id.imbPauseAndPlay);
        mImbPauseAndPlay.setTag(1);
        mImbPauseAndPlay.setOnClickListener(view -> {
            // if playing, pause and show the play icon, else play again
            if ((Integer) mImbPauseAndPlay.getTag() == 0) {
                // Tag 0 means playing: the tap pauses playback, sets the tag to 1 and shows the
                // play icon. Any other tag resumes through playAfterPause.
                emVideoView.pause(); // pause the video
                mImbPauseAndPlay.setTag(1);
                mImbPauseAndPlay.setImageResource(R.drawable.audio_play);
            } else {
                playAfterPause();
            }
        });
        mTxvlength = (TextView) v.findViewById(R.id.txvlength);

        ImageView imv = v.findViewById(R.id.imvCloseAudioLayout);
        // Closing the player hides the bar, stops playback and redraws the last played link's icon
        // through drawAudioIconBlue, in that order.
        imv.setOnClickListener(view -> {
            hideAudioBar();
            emVideoView.stopPlayback();
            drawAudioIconBlue();
        });
        mSebLength = (SeekBar) v.findViewById(R.id.sebLength);
        // Dragging the position bar does not seek; onStopTrackingTouch seeks once, to the final
        // progress value.
        mSebLength.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                emVideoView.seekTo(seekBar.getProgress());
            }
        });

        SeekBar sebVol = v.findViewById(R.id.sebVol);
        sebVol.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Volume is progress divided by 100 as a float: a progress of 40 gives 0.4, so a
                // bar with max 100 covers the range 0.0 to 1.0.
                emVideoView.setVolume(seekBar.getProgress() / 100f);
            }
        });
    }

    /**
     * Shows one link through the same dialog path as a tap on several links, by wrapping it in a
     * one-element list.
     */
    @Override
    void openSingleLinkAndCloseSeveralLinks(UserDefinedLink l) {
        ArrayList<UserDefinedLink> lks = new ArrayList<UserDefinedLink>();
        lks.add(l);
        displayLink(lks);

    }

    private void setAddNoteForPage() {
        KsLog.i(TAG, "setAddNoteForPage()");
        mAddNoteForPage = false;
    }

    /**
     * Open display link Fragment for Tablet
     * Displays the relevant view when opening the link !
     * @param l user links
     */

    private void displayLink(ArrayList<UserDefinedLink> l) {
        // The links reach DisplayAndEditLinkDialogFragment through UdlManager, not through
        // arguments, so they are stored there before show is called.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        DialogFragment newFragment = DisplayAndEditLinkDialogFragment.newInstance();

        UdlManager.setCurrentLinksToDisplayAfterClick(l);

        // show commits the transaction with the class's simple name as the fragment tag.
        newFragment.show(ft, DisplayAndEditLinkDialogFragment.class.getSimpleName());

    }

    /**
     * Inflates the action bar and wires the drawer controls. The drawer views found here are
     * captured by the button listeners and passed as parameters to the handle...ActionBar methods,
     * so each panel works on the same flipper, lists, title, filter button and scope tabs.
     */
    private void setupActionBar(View v) {

        RelativeLayout actionBar = v.findViewById(R.id.actionBar);
        // With attachToRoot true, inflate returns the actionBar parent itself, so the button
        // lookups below search the whole action bar.
        View action_bar_menu = getActivity().getLayoutInflater().inflate(UiUtils.getActionBarLayout(), actionBar, true);

        ImageButton imbToc = action_bar_menu.findViewById(R.id.imbToc);//Table of content
        ImageButton imbLinks = action_bar_menu.findViewById(R.id.imbLinks);
        ImageButton imbBookmarks = action_bar_menu.findViewById(R.id.imbBookmarks); // bookmark

        ImageButton imbHighlights = action_bar_menu.findViewById(R.id.imbHighlights);//Highlights
        ImageButton imbNotes = action_bar_menu.findViewById(R.id.imbNotes); // Note - writing
        ImageButton imbAudio = action_bar_menu.findViewById(R.id.imbAudio);
        ImageButton imbVideos = action_bar_menu.findViewById(R.id.imbVideos);
        ImageButton imbSettings = action_bar_menu.findViewById(R.id.imbSettings);
        ImageButton imbBackToMenu = action_bar_menu.findViewById(R.id.imbBackToMenu);
        ImageButton imbLayers = action_bar_menu.findViewById(R.id.imbLayers);
        ImageButton imbIdea = action_bar_menu.findViewById(R.id.imbIdea);

        // The close, filter and clear controls, the title, the flipper and the scope tabs are
        // looked up in the fragment view v, not in the inflated action bar.
        ImageButton imbClose = v.findViewById(R.id.imbCloseSlidingMenu);
        ImageButton imbFilter = v.findViewById(R.id.imbFilter);
        TextView txvClean = v.findViewById(R.id.txvCleanFilterSelections);
        final TextView txvSlideListTitle = v.findViewById(R.id.txvSlideListTitle);
        final ViewFlipper viewFlipper = v.findViewById(R.id.vifSlidingMenuFlipper);
        TextView txvEmptyData = v.findViewById(R.id.txvEmptyData);


        final TextView txvGlobalSlidingMenutxtBook = v.findViewById(R.id.txvGlobalSlidingMenutxtBook);
        final TextView txvGlobalSlidingMenutxtChapter = v.findViewById(R.id.txvGlobalSlidingMenutxtChapter);
        final TextView txvGlobalSlidingMenutxtPage = v.findViewById(R.id.txvGlobalSlidingMenutxtPage);


        txvGlobalSlidingMenutxtBook.setText(LocalRes.getString("TXT_layers_book_filter"));
        txvGlobalSlidingMenutxtChapter.setText(LocalRes.getString("TXT_layers_chapter_filter"));
        txvGlobalSlidingMenutxtPage.setText(LocalRes.getString("TXT_layers_page_filter"));

        final ListView lsvSideListView = v.findViewById(R.id.lsvSideListView);
        final StickyListHeadersListView slsvSideListViewWithTitles = v.findViewById(R.id.slsvSideListViewWithTitles);

        final FrameLayout frlBookChapterPage = v.findViewById(R.id.frlBookChapterPage);

        // The font scale pref is stored as a string. A missing value (NullPointerException from
        // parseFloat) or a value that is not a number keeps 1, and only values above 1 enlarge the
        // labels: "1.3" enlarges, "0.8" is ignored.
        float fontScale = 1;
        try {
            fontScale = Float.parseFloat(KsSharedPrefs.INSTANCE.getString("font_scale"));
        } catch (NumberFormatException ex) {
            //ignore
        } catch (NullPointerException ex) {
            //ignore
        }
        if (fontScale > 1) {
            UiUtils.setFontSize(txvGlobalSlidingMenutxtBook, fontScale);
            UiUtils.setFontSize(txvGlobalSlidingMenutxtChapter, fontScale);
            UiUtils.setFontSize(txvGlobalSlidingMenutxtPage, fontScale);
            UiUtils.setFontSize(txvSlideListTitle, fontScale);
            UiUtils.setFontSize(txvClean, fontScale);
        }


        // A tab counts as selected when its text is white, so tapping the selected tab does
        // nothing. Selecting one gives it white text and a shaped background, gives the other two
        // blue text with no background, and rebuilds the current list for that scope.
        txvGlobalSlidingMenutxtBook.setOnClickListener(view -> {
            if (txvGlobalSlidingMenutxtBook.getCurrentTextColor() != Utils.getColorAsInt(getActivity(), R.color.white_color)) {
                if (UiUtils.isRTL()) {
                    // The book tab is at the start edge, so its shaped side flips with direction:
                    // right-side shape in RTL, left-side in LTR. The page tab uses the opposite
                    // shapes.
                    txvGlobalSlidingMenutxtBook.setBackgroundResource(R.drawable.rectangle_shape_right_side);
                } else {
                    txvGlobalSlidingMenutxtBook.setBackgroundResource(R.drawable.rectangle_shape_left_side);

                }
                txvGlobalSlidingMenutxtBook.setTextColor(ContextCompat.getColor(getActivity(), R.color.white_color));
                txvGlobalSlidingMenutxtChapter.setTextColor(ContextCompat.getColor(getActivity(), R.color.application_blue));
                txvGlobalSlidingMenutxtChapter.setBackgroundColor(0);
                txvGlobalSlidingMenutxtPage.setTextColor(ContextCompat.getColor(getActivity(), R.color.application_blue));
                txvGlobalSlidingMenutxtPage.setBackgroundResource(0);
                // The list kind comes from the side list view's tag, set by whichever panel was
                // opened last.
                refreshSlidingListToBook(lsvSideListView, slsvSideListViewWithTitles, txvEmptyData);


            }
        });


        txvGlobalSlidingMenutxtChapter.setOnClickListener(view -> {
            if (txvGlobalSlidingMenutxtChapter.getCurrentTextColor() != Utils.getColorAsInt(getActivity(), R.color.white_color)) {
                txvGlobalSlidingMenutxtChapter.setTextColor(ContextCompat.getColor(getActivity(), R.color.white_color));
                txvGlobalSlidingMenutxtChapter.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.application_blue));
                txvGlobalSlidingMenutxtBook.setTextColor(ContextCompat.getColor(getActivity(), R.color.application_blue));
                txvGlobalSlidingMenutxtBook.setBackgroundResource(0);
                txvGlobalSlidingMenutxtPage.setTextColor(ContextCompat.getColor(getActivity(), R.color.application_blue));
                txvGlobalSlidingMenutxtPage.setBackgroundResource(0);
                refreshSlidingListToChapter(lsvSideListView, slsvSideListViewWithTitles, txvEmptyData);
            }
        });

        txvGlobalSlidingMenutxtPage.setOnClickListener(view -> {
            if (txvGlobalSlidingMenutxtPage.getCurrentTextColor() != Utils.getColorAsInt(getActivity(), R.color.white_color)) {
                if (UiUtils.isRTL()) {
                    txvGlobalSlidingMenutxtPage.setBackgroundResource(R.drawable.rectangle_shape_left_side);
                } else {
                    txvGlobalSlidingMenutxtPage.setBackgroundResource(R.drawable.rectangle_shape_right_side);

                }
                txvGlobalSlidingMenutxtPage.setTextColor(ContextCompat.getColor(getActivity(), R.color.white_color));
                txvGlobalSlidingMenutxtBook.setTextColor(ContextCompat.getColor(getActivity(), R.color.application_blue));
                txvGlobalSlidingMenutxtBook.setBackgroundResource(0);
                txvGlobalSlidingMenutxtChapter.setTextColor(ContextCompat.getColor(getActivity(), R.color.application_blue));
                txvGlobalSlidingMenutxtChapter.setBackgroundColor(0);
                refreshSlidingListToPage(lsvSideListView, slsvSideListViewWithTitles, txvEmptyData);

            }
        });


        imbClose.setOnClickListener(view -> closeSlidingMenu());

        // The TOC button neither calls showToolbars nor sets the scope tabs, and openSlidingMenu
        // hides the scope tab bar for the TOC panel.
        imbToc.setOnClickListener(view -> handleTOCActionBar(viewFlipper, txvSlideListTitle, imbFilter,
                frlBookChapterPage, lsvSideListView, txvClean));


        imbLayers.setOnClickListener(view -> {
            showToolbars();
            // Each list button first brings the toolbars back, then marks the tab of the scope
            // saved in settings, so the drawer opens on that scope rather than on the tab tapped
            // last.
            setTheCurrentFilter(txvGlobalSlidingMenutxtBook, txvGlobalSlidingMenutxtChapter,
                    txvGlobalSlidingMenutxtPage);

            handleAllLayersActionBar(viewFlipper, txvSlideListTitle, imbFilter,
                    frlBookChapterPage, lsvSideListView, txvClean, slsvSideListViewWithTitles,
                    txvEmptyData);
        });


        imbNotes.setOnClickListener(view -> {
            showToolbars();
            setTheCurrentFilter(txvGlobalSlidingMenutxtBook, txvGlobalSlidingMenutxtChapter,
                    txvGlobalSlidingMenutxtPage);

            handleNoteActionBar(viewFlipper, txvSlideListTitle, imbFilter,
                    frlBookChapterPage, lsvSideListView, imbClose, txvClean, slsvSideListViewWithTitles, txvEmptyData);
        });


        imbHighlights.setOnClickListener(view -> {
            showToolbars();
            setTheCurrentFilter(txvGlobalSlidingMenutxtBook, txvGlobalSlidingMenutxtChapter,
                    txvGlobalSlidingMenutxtPage);
            handleHighlightsActionBar(viewFlipper, txvSlideListTitle, imbFilter,
                    frlBookChapterPage, lsvSideListView, imbClose, txvClean, slsvSideListViewWithTitles, txvEmptyData);
        });


        imbBookmarks.setOnClickListener(view -> {
            showToolbars();
            setTheCurrentFilter(txvGlobalSlidingMenutxtBook, txvGlobalSlidingMenutxtChapter,
                    txvGlobalSlidingMenutxtPage);
            handleBookmarksActionBar(viewFlipper, txvSlideListTitle, imbFilter,
                    frlBookChapterPage, lsvSideListView, imbClose, txvClean, slsvSideListViewWithTitles, txvEmptyData);
        });


        imbLinks.setOnClickListener(view -> {
            showToolbars();
            setTheCurrentFilter(txvGlobalSlidingMenutxtBook, txvGlobalSlidingMenutxtChapter,
                    txvGlobalSlidingMenutxtPage);
            handleLinksActionBar(viewFlipper, txvSlideListTitle, imbFilter,
                    frlBookChapterPage, lsvSideListView, imbClose, txvClean, slsvSideListViewWithTitles, txvEmptyData);
        });

        imbAudio.setOnClickListener(view -> {
            showToolbars();
            setTheCurrentFilter(txvGlobalSlidingMenutxtBook, txvGlobalSlidingMenutxtChapter,
                    txvGlobalSlidingMenutxtPage);
            handleAudioActionBar(viewFlipper, txvSlideListTitle, imbFilter,
                    frlBookChapterPage, lsvSideListView, slsvSideListViewWithTitles, txvEmptyData);
        });


        imbVideos.setOnClickListener(view -> {
            showToolbars();
            setTheCurrentFilter(txvGlobalSlidingMenutxtBook, txvGlobalSlidingMenutxtChapter,
                    txvGlobalSlidingMenutxtPage);
            handleVideoActionBar(viewFlipper, txvSlideListTitle, imbFilter,
                    frlBookChapterPage, lsvSideListView, slsvSideListViewWithTitles, txvEmptyData);
        });


        imbIdea.setOnClickListener(view -> {
            showToolbars();
            setTheCurrentFilter(txvGlobalSlidingMenutxtBook, txvGlobalSlidingMenutxtChapter,
                    txvGlobalSlidingMenutxtPage);
            handleIdeaActionBar(viewFlipper, txvSlideListTitle, imbFilter,
                    frlBookChapterPage, lsvSideListView, slsvSideListViewWithTitles, txvEmptyData);
        });

        // The extra web button is wired and made visible only when ManagerBooks has an
        // advanced-match URL for this book; otherwise it keeps the layout's visibility and gets no
        // listener.
        String advancedMatchURL = ManagerBooks.getAdvancedMatachBookURL(BookReader.currentBookId);

        if(advancedMatchURL!=null){
            ImageButton imbKotar=(ImageButton) actionBar.findViewById(R.id.imbKotar);
            imbKotar.setOnClickListener(view -> {
                // The suffix is the current page followed by ".0.0.default": page 37 gives
                // "#37.0.0.default". The browser activity is started in mode 10 with the base URL
                // plus this suffix.
                String modifiedURL = "#"+ReaderManager.getInstance().getCurrentPage()+".0.0.default";
                Bundle args = new Bundle();

                args.putInt("LinkEditor.mode", 10);
                args.putString("LinkEditor.url", advancedMatchURL + modifiedURL);//the link

                Intent intent = new Intent(getActivity(), InternalWebBrowserActivity.class);//Advanced Match
                intent.putExtras(args);
                startActivity(intent);
            });

            imbKotar.setVisibility(View.VISIBLE);

        }




        // Settings and search share the flipper's settings child and the frlSettings container, so
        // opening one replaces the other's fragment.
        imbSettings.setOnClickListener(view -> {

            showToolbars();
            openSlidingMenu(viewFlipper, txvSlideListTitle, imbFilter,
                    frlBookChapterPage, Constants.SETTINGS_TYPE);
            // A new SettingsFragment replaces whatever is in frlSettings on every click, the same
            // container the search fragment uses.
            SettingsFragment settingsFragment = new SettingsFragment();
            settingsFragment.setSettingsDialogParameters(getActivity(), currentTheme, BookReaderTablet.this, mIsNeedToDisplayBookmark);
            FragmentTransaction fTransaction = getFragmentManager().beginTransaction()
                    .replace(R.id.frlSettings, settingsFragment, "SettingsFragment");
            // commit is asynchronous; executePendingTransactions makes the replace run now, so
            // removeMessages runs after it and not before. commit throws IllegalStateException
            // once the state has been saved; that case is only logged and the drawer stays open
            // without a new panel.
            try {
                fTransaction.commit();
                // The replaced panel's onDestroyView asks (503) to close the drawer this click opened.
                getFragmentManager().executePendingTransactions();
                mHandler.removeMessages(ConstantsBookReader.MSG_CLOSE_SLIDE_MENU);
            } catch (IllegalStateException ex) {
                KsLog.d("openBookReader", ex.getMessage());
            }
        });

        // popBackStack with a null name and flags 0 pops only the top back stack entry,
        // asynchronously.
        imbBackToMenu.setOnClickListener(view -> getFragmentManager().popBackStack(null, 0));

        // The drawer title's font depends on the UI direction, while the scope tabs and clear
        // label use tfOpenSansHebrew in both directions.
        if (UiUtils.getUiDirection() == UiUtils.UiDirection.LTR) {
            txvSlideListTitle.setTypeface(tfOpenSansHebrew);
        } else {
            txvSlideListTitle.setTypeface(fbOgen);
        }
        txvGlobalSlidingMenutxtBook.setTypeface(tfOpenSansHebrew);
        txvGlobalSlidingMenutxtChapter.setTypeface(tfOpenSansHebrew);
        txvGlobalSlidingMenutxtPage.setTypeface(tfOpenSansHebrew);
        txvClean.setTypeface(tfOpenSansHebrew);



    }

    /**
     * Rebuilds the sticky list for the whole book, by the kind stored in listView's tag: 0 audio,
     * 1 links, 2 bookmarks, 3 highlights, 4 notes, 6 all layers, 7 videos, 8 ideas. Each case sets
     * an adapter or shows the empty text and hides the list; tag 5, the TOC, matches no case, so
     * only the clear and show steps run.
     */
    private void refreshSlidingListToBook(ListView listView, StickyListHeadersListView slvList, TextView listState) {

        // The tag is unboxed straight to int, so the side list must already carry an Integer tag
        // from one of the handle...ActionBar methods.
        int listTag = (Integer) listView.getTag();
        // The state text is cleared and the list shown up front; the empty branches below undo
        // both.
        listState.setText("");
        slvList.setVisibility(View.VISIBLE);
        switch (listTag) {

            case 1://links
                // Links are rebuilt from every page's list in UdlManager, skipping media type 6,
                // which belongs to the audio list. They come in the Hashtable's iteration order,
                // not in page order.
                ArrayList<UserDefinedLink> lks = new ArrayList<>();
                Collection<ArrayList<UserDefinedLink>> linksList = UdlManager.getAllBookLinks().values();
                for (ArrayList<UserDefinedLink> links : linksList) {
                    for (UserDefinedLink link : links) {
                        if (link.getMediaType() != 6) {
                            lks.add(link);
                        }
                    }

                }
                // The list built above is recorded unfiltered. When a filter has been changed,
                // the filtered list from FiltersManager replaces it.
                FiltersManager.setRecordListLinks(lks);
                if (FiltersManager.isLinksNeedToUpdate) {
                    lks = FiltersManager.updateLinksList();
                }
                if (lks != null && lks.size() > 0) {
                    LinkListStickyHeaderAdapter adapter = new LinkListStickyHeaderAdapter(getActivity(), getActivity(), lks);
                    slvList.setAdapter(adapter);

                } else {

                    // TXT_empty_data has two %@ slots, filled in order by the two replaceFirst
                    // calls: first the kind of item, then the scope.
                    listState.setText(LocalRes.getString("TXT_empty_data").replaceFirst("%@", LocalRes.getString("TXT_links"))
                            .replaceFirst("%@", LocalRes.getString("TXT_layers_book_filter")));
                    slvList.setVisibility(View.GONE);
                }
                break;
            case 2://bookmarks


                // The bookmarks get their TOC titles before they are recorded, so the recorded
                // list already carries chapter titles.
                ArrayList<BookTitleItem> bm = BmManager.getBookmarkCustomList(BookReader.getBookTitle_HighLightList());
                if (bm != null && bm.size() > 0) {
                    TOCManager.setTOCInsideTheList(bm, TOCManager.tocList);

                    FiltersManager.setRecordListBookmarks(bm);
                    /*Check need to update BookmarkList WhenClick OnFilter in the prev view*/
                    if (FiltersManager.isBookmarkNeedToUpdate) {
                        bm = FiltersManager.updateBookmarkList();
                    }
                    // A filter can empty a non-empty list, so the size is checked again after
                    // updateBookmarkList.
                    if (bm != null && bm.size() > 0) {
                        BookmarkListStickyHeaderAdapter adapter = new BookmarkListStickyHeaderAdapter(getActivity(), bm);
                        slvList.setAdapter(adapter);


                    } else {

                        listState.setText(LocalRes.getString("TXT_empty_data").replaceFirst("%@", LocalRes.getString("TXT_bookmarks"))
                                .replaceFirst("%@", LocalRes.getString("TXT_layers_book_filter")));
                        slvList.setVisibility(View.GONE);
                    }
                } else {
                    listState.setText(LocalRes.getString("TXT_empty_data").replaceFirst("%@", LocalRes.getString("TXT_bookmarks"))
                            .replaceFirst("%@", LocalRes.getString("TXT_layers_book_filter")));
                    slvList.setVisibility(View.GONE);
                }


                break;
            case 3://highlights
                // The highlight scope is stored as BOOK_LAYER; setFiltersOnTheSlidingMenu reads it
                // when leaving the filter panel to decide whether to cut the filtered highlights
                // to a chapter or a page.
                ArrayList<BookTitleItem> highLights = HlManager.getHighlightCustomList(BookReader.getBookTitle_HighLightList());
                FiltersManager.enumIndexBookLayerPrivateOfHighlight = Constants.IndexBookLayer.BOOK_LAYER;
                if (highLights != null && highLights.size() > 0) {
                    TOCManager.setTOCInsideTheList(highLights, TOCManager.tocList);
                    /*Check need to update HighlightList WhenClick OnFilter in the prev view*/
                    if (FiltersManager.isHighlightNeedToUpdate) {
                        highLights = FiltersManager.updateHighlightList(getActivity());
                    }
                    if (highLights != null && highLights.size() > 0) {
                        // Unlike links and bookmarks, highlights are recorded after the filter
                        // step, so when a filter is pending the recorded list is the filtered one.
                        FiltersManager.setRecordListHighlights(highLights);
                        HighlightListStickyHeaderAdapter adapter = new HighlightListStickyHeaderAdapter(getActivity(), getActivity(), highLights);
                        slvList.setAdapter(adapter);


                    } else {

                        listState.setText(LocalRes.getString("TXT_empty_data").replaceFirst("%@", LocalRes.getString("TXT_highlights"))
                                .replaceFirst("%@", LocalRes.getString("TXT_layers_book_filter")));
                        slvList.setVisibility(View.GONE);
                    }
                } else {
                    listState.setText(LocalRes.getString("TXT_empty_data").replaceFirst("%@", LocalRes.getString("TXT_highlights"))
                            .replaceFirst("%@", LocalRes.getString("TXT_layers_book_filter")));
                    slvList.setVisibility(View.GONE);
                }
                break;
            case 4://notes

                ArrayList<BookTitleItem> notes = HlManager.getNoteCustomList(BookReader.getBookTitle_HighLightList());
                // Notes work like highlights: the notes scope is stored as BOOK_LAYER for the
                // filter panel's return path, and the list is recorded after filtering.
                FiltersManager.enumIndexBookLayerPrivateOfNote = Constants.IndexBookLayer.BOOK_LAYER;
                if (notes != null && notes.size() > 0) {
                    TOCManager.setTOCInsideTheList(notes, TOCManager.tocList);

                    /*Check need to update NoteList WhenClick OnFilter in the prev view*/
                    if (FiltersManager.isNoteNeedToUpdate) {
                        notes = FiltersManager.updateNoteListAfterFilter(getActivity());
                    }
                    if (notes != null && notes.size() > 0) {
                        FiltersManager.setRecordListNote(notes);
                        NoteListStickyHeaderAdapter adapter = new NoteListStickyHeaderAdapter(getActivity(), getActivity(), notes);
                        slvList.setAdapter(adapter);


                    } else {


                        listState.setText(LocalRes.getString("TXT_empty_data").replaceFirst("%@", LocalRes.getString("TXT_notes"))
                                .replaceFirst("%@", LocalRes.getString("TXT_layers_book_filter")));
                        slvList.setVisibility(View.GONE);
                    }
                } else {
                    listState.setText(LocalRes.getString("TXT_empty_data").replaceFirst("%@", LocalRes.getString("TXT_notes"))
                            .replaceFirst("%@", LocalRes.getString("TXT_layers_book_filter")));
                    slvList.setVisibility(View.GONE);
                }

                break;
            case 0://audio
                // Audio rows come from getAudioList, already in page order, and no filter is
                // applied to them.
                ArrayList<AudioItemForListview> audios = getAudioList();
                if (audios != null && audios.size() > 0) {
                    slvList.setAdapter(new AudioListStickyHeaderAdapter(getActivity(), audios));
                } else {
                    listState.setText(LocalRes.getString("TXT_empty_data").replaceFirst("%@", LocalRes.getString("TXT_audio_indexes"))
                            .replaceFirst("%@", LocalRes.getString("TXT_layers_book_filter")));
                    slvList.setVisibility(View.GONE);
                }

                break;
            case 6://all layers
                // The all-layers case writes the notes scope field; it has no scope field of its
                // own.
                FiltersManager.enumIndexBookLayerPrivateOfNote = Constants.IndexBookLayer.BOOK_LAYER;
                ArrayList<GlobalListviewItem> list = AllLayersManager.globalListForAllTheLayers;
                if (list != null && list.size() > 0) {
                    // The adapter gets its own copy of the stored list; the chapter and page
                    // versions cut their copy, leaving AllLayersManager's list whole.
                    ArrayList<GlobalListviewItem> listClone = new ArrayList<>(AllLayersManager.globalListForAllTheLayers);
                    slvList.setAdapter(new AllLayersStickyHeaderAdapter(getActivity(), getActivity(), listClone));
                } else {
                    listState.setText(LocalRes.getString("TXT_empty_data").replaceFirst("%@", LocalRes.getString("TXT_all_layers"))
                            .replaceFirst("%@", LocalRes.getString("TXT_layers_book_filter")));
                    slvList.setVisibility(View.GONE);
                }
                break;
            // Videos and ideas have no data source here, so these cases show the empty text in
            // every call.
            case 7://videos
                listState.setText(LocalRes.getString("TXT_empty_data").replaceFirst("%@", LocalRes.getString("TXT_videos"))
                        .replaceFirst("%@", LocalRes.getString("TXT_layers_book_filter")));
                slvList.setVisibility(View.GONE);
                break;
            case 8://ideas
                listState.setText(LocalRes.getString("TXT_empty_data").replaceFirst("%@", LocalRes.getString("TXT_answers"))
                        .replaceFirst("%@", LocalRes.getString("TXT_layers_book_filter")));
                slvList.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Builds the list of the book's audio links, sorted by page.
     */
    private ArrayList<AudioItemForListview> getAudioList() {
        // Walks UdlManager's links in ascending page order and keeps media type 6; within a page
        // the links keep their stored order. Each row is built with the constant 3, the page
        // number as text and as int, the TOC item for that page and the link's start location.
        ArrayList<AudioItemForListview> a = new ArrayList<>();
        ArrayList<UserDefinedLink> linkToUseForAudio;
        ArrayList<TocItem> tocList = TOCManager.tocList;
        TocItem titem;
        Hashtable<Integer, ArrayList<UserDefinedLink>> bookLinks = UdlManager.getAllBookLinks();//integer==pageNum


        Set<Integer> keys = bookLinks.keySet();
        List<Integer> keysList = new ArrayList<>(keys);

        // Hashtable keys come out in no defined order, so they are sorted first; this sort is what
        // makes the audio list page-ordered.
        Collections.sort(keysList);

        for (Integer pageNum : keysList) {
            UserDefinedLink l;
            linkToUseForAudio = bookLinks.get(pageNum);
            for (int j = 0; j < linkToUseForAudio.size(); j++) {
                l = linkToUseForAudio.get(j);
                if (l.getMediaType() == 6) {
                    titem = TOCManager.getTocItemByPageNumber(tocList, pageNum);
                    // The TOC item is looked up by the map key, while the row's page fields come
                    // from the link itself.
                    a.add(new AudioItemForListview(3, String.valueOf(l.getPageNum()), l.getPageNum(), titem, l.getLocationStart()));

                }
            }
        }
        return a;
    }

    /**
     * Rebuilds the sticky list for the current chapter, whose bounds are TOC entries: the last
     * entry at or before the current page and the first entry after it. tocList must be in
     * ascending page order for these bounds to be right. Kinds, tags and scope fields follow the
     * book version, with CHAPTER_LAYER stored as the scope.
     */
    private void refreshSlidingListToChapter(ListView listView, StickyListHeadersListView slvList, TextView listState) {
        int listTag = (Integer) listView.getTag();
        int curPage = ReaderManager.getInstance().getCurrentPage();
        TocItem tocItemNextChapter = null;
        TocItem tocItemPreviousChapter = null;
        ArrayList<TocItem> tocList = TOCManager.tocList;
        // The return comes before the state text is cleared, so a null TOC leaves the panel
        // showing its previous list and text.
        if (tocList == null) {
            return;
        }
        // Example TOC pages 1, 10, 25: page 12 gives previous 10 and next 25; page 30 gives
        // previous 25 and no next; with the first entry at 5 and page 3, previous stays null and
        // next is 5.
        for (TocItem item : tocList) {
            // Entries at or before the page keep moving previous forward; the first entry after
            // the page becomes next and ends the loop.
            if (curPage >= item.page) {
                tocItemPreviousChapter = item;
                continue;
            }

            if (curPage < item.page) {
                tocItemNextChapter = item;

                break;
            }
        }

        listState.setText("");
        slvList.setVisibility(View.VISIBLE);
        switch (listTag) {

            case 1://links
                ArrayList<UserDefinedLink> lks = new ArrayList<>();
                Collection<ArrayList<UserDefinedLink>> linksList = UdlManager.getAllBookLinks().values();
                for (ArrayList<UserDefinedLink> links : linksList) {
                    for (UserDefinedLink link : links) {
                        if (link.getMediaType() != 6) {
                            lks.add(link);
                        }
                    }

                }

                // The loop only collects the links to drop, and removeAll takes them out
                // afterwards, so lks is not changed while it is being iterated.
                ArrayList<UserDefinedLink> listThatIsNotInTheChapterLinks = new ArrayList<>();
                for (UserDefinedLink record : lks) {
                    // Chapter rule for links. With both bounds, a link is kept only if
                    // previous.page <= page < next.page. With only a next chapter (current page
                    // before the first TOC entry), links at or after next.page are dropped. With
                    // only a previous chapter (last chapter),
                    // only links before it are dropped. With an empty TOC nothing is dropped.
                    if (tocItemPreviousChapter != null && tocItemNextChapter != null) {
                        if (record.getPageNum() >= tocItemPreviousChapter.page && record.getPageNum() < tocItemNextChapter.page) {
                            continue;
                        } else {
                            listThatIsNotInTheChapterLinks.add(record);
                        }
                    } else if (tocItemNextChapter != null) {
                        if (record.getPageNum() >= tocItemNextChapter.page) {
                            listThatIsNotInTheChapterLinks.add(record);
                        }
                    } else if (tocItemPreviousChapter != null) {
                        if (record.getPageNum() < tocItemPreviousChapter.page) {
                            listThatIsNotInTheChapterLinks.add(record);
                        }
                    }
                }


                // The chapter-limited list is recorded unfiltered, so a pending filter then
                // narrows that list.
                if (listThatIsNotInTheChapterLinks != null && listThatIsNotInTheChapterLinks.size() > 0) {
                    // removeAll compares with equals, so a link that is equal to a dropped one is
                    // removed with it.
                    lks.removeAll(listThatIsNotInTheChapterLinks);
                }
                FiltersManager.setRecordListLinks(lks);
                if (FiltersManager.isLinksNeedToUpdate) {
                    lks = FiltersManager.updateLinksList();
                }
                if (lks != null && lks.size() > 0) {
                    LinkListStickyHeaderAdapter adapter = new LinkListStickyHeaderAdapter(getActivity(), getActivity(), lks);
                    slvList.setAdapter(adapter);
                } else {
                    listState.setText(LocalRes.getString("TXT_empty_data").replaceFirst("%@", LocalRes.getString("TXT_links"))
                            .replaceFirst("%@", LocalRes.getString("TXT_layers_chapter_filter")));
                    slvList.setVisibility(View.GONE);
                }
                break;
            case 2://bookmarks
                // Bookmarks are cut by getListThatIsNotInTheChapter, which works out the same
                // chapter bounds again from the current page.
                ArrayList<BookTitleItem> bm = BmManager.getBookmarkCustomList(BookReader.getBookTitle_HighLightList());

                if (bm != null && bm.size() > 0) {
                    // As for links, the chapter-limited bookmarks are recorded unfiltered and a
                    // pending filter narrows them. For highlights and notes a pending filter is
                    // applied first and the chapter cut after it.
                    ArrayList<BookTitleItem> listThatIsNotInTheChapterBookmarks = getListThatIsNotInTheChapter(bm);
                    if (bm != null && bm.size() > 0 && listThatIsNotInTheChapterBookmarks != null) {
                        bm.removeAll(listThatIsNotInTheChapterBookmarks);
                    }
                    TOCManager.setTOCInsideTheList(bm, tocList);
                    FiltersManager.setRecordListBookmarks(bm);
                    /*Check need to update BookmarkList WhenClick OnFilter in the prev view*/
                    if (FiltersManager.isBookmarkNeedToUpdate) {
                        bm = FiltersManager.updateBookmarkList();
                    }
                    if (bm != null && bm.size() > 0) {
                        BookmarkListStickyHeaderAdapter adapter = new BookmarkListStickyHeaderAdapter(getActivity(), bm);
                        slvList.setAdapter(adapter);

                    } else {
                        listState.setText(LocalRes.getString("TXT_empty_data").replaceFirst("%@", LocalRes.getString("TXT_bookmarks"))
                                .replaceFirst("%@", LocalRes.getString("TXT_layers_chapter_filter")));
                        slvList.setVisibility(View.GONE);
                    }
                } else {
                    listState.setText(LocalRes.getString("TXT_empty_data").replaceFirst("%@", LocalRes.getString("TXT_bookmarks"))
                            .replaceFirst("%@", LocalRes.getString("TXT_layers_chapter_filter")));
                    slvList.setVisibility(View.GONE);
                }


                break;
            case 3://highlights
                // The highlight scope becomes CHAPTER_LAYER, so leaving the filter panel also cuts
                // the filtered highlights to the chapter.
                FiltersManager.enumIndexBookLayerPrivateOfHighlight = Constants.IndexBookLayer.CHAPTER_LAYER;
                ArrayList<BookTitleItem> highLights = HlManager.getHighlightCustomList(BookReader.getBookTitle_HighLightList());
                if (highLights != null && highLights.size() > 0) {
                    /*Check need to update HighlightList WhenClick OnFilter in the prev view*/
                    if (FiltersManager.isHighlightNeedToUpdate) {
                        highLights = FiltersManager.updateHighlightList(getActivity());
                    }
                    // The chapter cut runs on the list the filter returned; that cut list then
                    // gets TOC titles and is recorded.
                    ArrayList<BookTitleItem> listThatIsNotInTheChapterHighlights = getListThatIsNotInTheChapter(highLights);
                    if (highLights != null && highLights.size() > 0 && listThatIsNotInTheChapterHighlights != null) {
                        highLights.removeAll(listThatIsNotInTheChapterHighlights);
                    }
                    TOCManager.setTOCInsideTheList(highLights, tocList);
                    FiltersManager.setRecordListHighlights(highLights);
                    if (highLights != null && highLights.size() > 0) {
                        HighlightListStickyHeaderAdapter adapter = new HighlightListStickyHeaderAdapter(getActivity(), getActivity(), highLights);
                        slvList.setAdapter(adapter);
                    } else {
                        listState.setText(LocalRes.getString("TXT_empty_data").replaceFirst("%@", LocalRes.getString("TXT_highlights"))
                                .replaceFirst("%@", LocalRes.getString("TXT_layers_chapter_filter")));
                        slvList.setVisibility(View.GONE);
                    }
                } else {
                    listState.setText(LocalRes.getString("TXT_empty_data").replaceFirst("%@", LocalRes.getString("TXT_highlights"))
                            .replaceFirst("%@", LocalRes.getString("TXT_layers_chapter_filter")));
                    slvList.setVisibility(View.GONE);
                }
                break;
            case 4://notes
                // Notes follow the highlight order: scope set to CHAPTER_LAYER, pending filter,
                // chapter cut, TOC titles, record.
                FiltersManager.enumIndexBookLayerPrivateOfNote = Constants.IndexBookLayer.CHAPTER_LAYER;
                ArrayList<BookTitleItem> notes = HlManager.getNoteCustomList(BookReader.getBookTitle_HighLightList());
                if (notes != null && notes.size() > 0) {
                    /*Check need to update NoteList WhenClick OnFilter in the prev view*/
                    if (FiltersManager.isNoteNeedToUpdate) {
                        notes = FiltersManager.updateNoteListAfterFilter(getActivity());
                    }
                    ArrayList<BookTitleItem> listThatIsNotInTheChapterNotes = getListThatIsNotInTheChapter(notes);
                    if (notes != null && notes.size() > 0 && listThatIsNotInTheChapterNotes != null) {
                        notes.removeAll(listThatIsNotInTheChapterNotes);
                    }
                    TOCManager.setTOCInsideTheList(notes, tocList);
                    FiltersManager.setRecordListNote(notes);
                    if (notes != null && notes.size() > 0) {
                        NoteListStickyHeaderAdapter adapter = new NoteListStickyHeaderAdapter(getActivity(), getActivity(), notes);
                        slvList.setAdapter(adapter);
                    } else {
                        listState.setText(LocalRes.getString("TXT_empty_data").replaceFirst("%@", LocalRes.getString("TXT_notes"))
                                .replaceFirst("%@", LocalRes.getString("TXT_layers_chapter_filter")));
                        slvList.setVisibility(View.GONE);
                    }
                } else {
                    listState.setText(LocalRes.getString("TXT_empty_data").replaceFirst("%@", LocalRes.getString("TXT_notes"))
                            .replaceFirst("%@", LocalRes.getString("TXT_layers_chapter_filter")));
                    slvList.setVisibility(View.GONE);
                }

                break;
            case 0://audio
                ArrayList<AudioItemForListview> audios = getAudioList();
                ArrayList<AudioItemForListview> listThatIsNotInTheChapterAudios = new ArrayList<>();
                // The same chapter bounds as the links case, applied to audio rows by pageNum.
                // With only a next chapter the row on next.page itself is dropped.
                for (AudioItemForListview record : audios) {
                    if (tocItemPreviousChapter != null && tocItemNextChapter != null) {
                        if (record.pageNum >= tocItemPreviousChapter.page && record.pageNum < tocItemNextChapter.page) {
                            continue;
                        } else {
                            listThatIsNotInTheChapterAudios.add(record);
                        }
                    } else if (tocItemNextChapter != null) {
                        if (record.pageNum >= tocItemNextChapter.page) {
                            listThatIsNotInTheChapterAudios.add(record);
                        }
                    } else if (tocItemPreviousChapter != null) {
                        if (record.pageNum < tocItemPreviousChapter.page) {
                            listThatIsNotInTheChapterAudios.add(record);
                        }
                    }

                }
                if (listThatIsNotInTheChapterAudios != null && listThatIsNotInTheChapterAudios.size() > 0) {
                    audios.removeAll(listThatIsNotInTheChapterAudios);
                }
                if (audios != null && audios.size() > 0) {
                    slvList.setAdapter(new AudioListStickyHeaderAdapter(getActivity(), audios));
                } else {
                    listState.setText(LocalRes.getString("TXT_empty_data").replaceFirst("%@", LocalRes.getString("TXT_audio_indexes"))
                            .replaceFirst("%@", LocalRes.getString("TXT_layers_chapter_filter")));
                    slvList.setVisibility(View.GONE);
                }

                break;
            case 6://all layers
                // As in the book version, the all-layers case stores its scope in the notes field.
                FiltersManager.enumIndexBookLayerPrivateOfNote = Constants.IndexBookLayer.CHAPTER_LAYER;
                ArrayList<GlobalListviewItem> listAllLayer = AllLayersManager.globalListForAllTheLayers;
                if (listAllLayer != null && listAllLayer.size() > 0) {
                    ArrayList<GlobalListviewItem> list = new ArrayList<>(AllLayersManager.globalListForAllTheLayers);
                    // The chapter cut for all-layers rows comes from FiltersManager, since these
                    // rows are GlobalListviewItem and getListThatIsNotInTheChapter takes
                    // BookTitleItem.
                    list.removeAll(FiltersManager.getListThatIsNotInTheChapterForAllLayers(list));
                    if (list.size() > 0) {
                        slvList.setAdapter(new AllLayersStickyHeaderAdapter(getActivity(), getActivity(), list));
                    } else {
                        listState.setText(LocalRes.getString("TXT_empty_data").replaceFirst("%@", LocalRes.getString("TXT_all_layers"))
                                .replaceFirst("%@", LocalRes.getString("TXT_layers_chapter_filter")));
                        slvList.setVisibility(View.GONE);
                    }
                } else {
                    listState.setText(LocalRes.getString("TXT_empty_data").replaceFirst("%@", LocalRes.getString("TXT_all_layers"))
                            .replaceFirst("%@", LocalRes.getString("TXT_layers_chapter_filter")));
                    slvList.setVisibility(View.GONE);
                }
                break;
            case 7://videos
                listState.setText(LocalRes.getString("TXT_empty_data").replaceFirst("%@", LocalRes.getString("TXT_videos"))
                        .replaceFirst("%@", LocalRes.getString("TXT_layers_chapter_filter")));
                slvList.setVisibility(View.GONE);
                break;
            case 8://ideas
                listState.setText(LocalRes.getString("TXT_empty_data").replaceFirst("%@", LocalRes.getString("TXT_answers"))
                        .replaceFirst("%@", LocalRes.getString("TXT_layers_chapter_filter")));
                slvList.setVisibility(View.GONE);
                break;
        }

    }

    /**
     * Rebuilds the sticky list for the current page only: an item stays when its page equals the
     * page showing now. Example current page 7: a link on page 7 stays, one on page 8 is dropped.
     * Kinds and tags are those of the chapter version, with PAGE_LAYER stored as the scope.
     */
    private void refreshSlidingListToPage(ListView listView, StickyListHeadersListView slvList, TextView listState) {
        int listTag = (Integer) listView.getTag();

        ArrayList<TocItem> tocList = TOCManager.tocList;
        final int curPage = ReaderManager.getInstance().getCurrentPage();

        listState.setText("");
        slvList.setVisibility(View.VISIBLE);
        switch (listTag) {

            case 1://links
                ArrayList<UserDefinedLink> lks = new ArrayList<>();
                ArrayList<UserDefinedLink> listThatIsNotOnThePageLinks = new ArrayList<>();
                Collection<ArrayList<UserDefinedLink>> linksList = UdlManager.getAllBookLinks().values();
                for (ArrayList<UserDefinedLink> links : linksList) {
                    for (UserDefinedLink link : links) {
                        if (link.getMediaType() != 6) {
                            lks.add(link);
                        }
                    }

                }
                // Non-audio links on other pages are collected first and removed after the loop,
                // so lks is not changed while being iterated.
                for (UserDefinedLink record : lks) {
                    if (record.getPageNum() != curPage) {
                        listThatIsNotOnThePageLinks.add(record);
                    }
                }
                // As in the chapter case, a pending link filter narrows the page-limited list.
                lks.removeAll(listThatIsNotOnThePageLinks);
                FiltersManager.setRecordListLinks(lks);
                if (FiltersManager.isLinksNeedToUpdate) {
                    lks = FiltersManager.updateLinksList();
                }
                if (lks != null && lks.size() > 0) {
                    LinkListStickyHeaderAdapter adapter = new LinkListStickyHeaderAdapter(getActivity(), getActivity(), lks);
                    slvList.setAdapter(adapter);
                } else {
                    listState.setText(LocalRes.getString("TXT_empty_data").replaceFirst("%@", LocalRes.getString("TXT_links"))
                            .replaceFirst("%@", LocalRes.getString("TXT_layers_page_filter")));
                    slvList.setVisibility(View.GONE);
                }
                break;
            case 2://bookmarks
                ArrayList<BookTitleItem> bm = BmManager.getBookmarkCustomList(BookReader.getBookTitle_HighLightList());

                if (bm != null && bm.size() > 0) {
                    // getListThatIsNotInThePage returns an empty list, not null, when every
                    // bookmark is on this page, so removeAll then removes nothing.
                    ArrayList<BookTitleItem> listThatIsNotInThePageBookmarks = getListThatIsNotInThePage(bm);
                    if (bm != null) {
                        bm.removeAll(listThatIsNotInThePageBookmarks);
                    }
                    TOCManager.setTOCInsideTheList(bm, tocList);
                    FiltersManager.setRecordListBookmarks(bm);
                    /*Check need to update BookmarkList WhenClick OnFilter in the prev view*/
                    if (FiltersManager.isBookmarkNeedToUpdate) {
                        bm = FiltersManager.updateBookmarkList();
                    }
                    if (bm != null && bm.size() > 0) {
                        BookmarkListStickyHeaderAdapter adapter = new BookmarkListStickyHeaderAdapter(getActivity(), bm);
                        slvList.setAdapter(adapter);
                    } else {
                        listState.setText(LocalRes.getString("TXT_empty_data").replaceFirst("%@", LocalRes.getString("TXT_bookmarks"))
                                .replaceFirst("%@", LocalRes.getString("TXT_layers_page_filter")));
                        slvList.setVisibility(View.GONE);
                    }
                } else {
                    listState.setText(LocalRes.getString("TXT_empty_data").replaceFirst("%@", LocalRes.getString("TXT_bookmarks"))
                            .replaceFirst("%@", LocalRes.getString("TXT_layers_page_filter")));
                    slvList.setVisibility(View.GONE);
                }


                break;
            case 3://highlights
                // Stored as PAGE_LAYER, so leaving the filter panel also cuts the filtered
                // highlights to this page.
                FiltersManager.enumIndexBookLayerPrivateOfHighlight = Constants.IndexBookLayer.PAGE_LAYER;
                ArrayList<BookTitleItem> highLights = HlManager.getHighlightCustomList(BookReader.getBookTitle_HighLightList());

                if (highLights != null && highLights.size() > 0) {
                    /*Check need to update HighLightList WhenClick OnFilter in the prev view*/
                    if (FiltersManager.isHighlightNeedToUpdate) {
                        highLights = FiltersManager.updateHighlightList(getActivity());
                    }
                    ArrayList<BookTitleItem> listThatIsNotInThePageHighlights = getListThatIsNotInThePage(highLights);
                    if (highLights != null) {
                        highLights.removeAll(listThatIsNotInThePageHighlights);
                    }
                    TOCManager.setTOCInsideTheList(highLights, tocList);
                    FiltersManager.setRecordListHighlights(highLights);
                    if (highLights != null && highLights.size() > 0) {
                        HighlightListStickyHeaderAdapter adapter = new HighlightListStickyHeaderAdapter(getActivity(), getActivity(), highLights);
                        slvList.setAdapter(adapter);
                    } else {
                        listState.setText(LocalRes.getString("TXT_empty_data").replaceFirst("%@", LocalRes.getString("TXT_highlights"))
                                .replaceFirst("%@", LocalRes.getString("TXT_layers_page_filter")));
                        slvList.setVisibility(View.GONE);
                    }

                } else {
                    listState.setText(LocalRes.getString("TXT_empty_data").replaceFirst("%@", LocalRes.getString("TXT_highlights"))
                            .replaceFirst("%@", LocalRes.getString("TXT_layers_page_filter")));
                    slvList.setVisibility(View.GONE);
                }
                break;
            case 4://notes
                FiltersManager.enumIndexBookLayerPrivateOfNote = Constants.IndexBookLayer.PAGE_LAYER;
                ArrayList<BookTitleItem> notes = HlManager.getNoteCustomList(BookReader.getBookTitle_HighLightList());
                if (notes != null && notes.size() > 0) {
                    /*Check need to update Notes List WhenClick OnFilter in the prev view*/
                    if (FiltersManager.isNoteNeedToUpdate) {
                        notes = FiltersManager.updateNoteListAfterFilter(getActivity());
                    }
                    ArrayList<BookTitleItem> listThatIsNotInThePageNotes = getListThatIsNotInThePage(notes);
                    if (notes != null) {
                        notes.removeAll(listThatIsNotInThePageNotes);
                    }
                    TOCManager.setTOCInsideTheList(notes, tocList);
                    FiltersManager.setRecordListNote(notes);
                    if (notes != null && notes.size() > 0) {
                        NoteListStickyHeaderAdapter adapter = new NoteListStickyHeaderAdapter(getActivity(), getActivity(), notes);
                        slvList.setAdapter(adapter);
                    } else {
                        listState.setText(LocalRes.getString("TXT_empty_data").replaceFirst("%@", LocalRes.getString("TXT_notes"))
                                .replaceFirst("%@", LocalRes.getString("TXT_layers_page_filter")));
                        slvList.setVisibility(View.GONE);
                    }
                } else {
                    listState.setText(LocalRes.getString("TXT_empty_data").replaceFirst("%@", LocalRes.getString("TXT_notes"))
                            .replaceFirst("%@", LocalRes.getString("TXT_layers_page_filter")));
                    slvList.setVisibility(View.GONE);
                }

                break;
            case 0://audio
                // getAudioList builds a new list on every call, so removing rows from it here
                // changes no stored list.
                ArrayList<AudioItemForListview> audios = getAudioList();
                ArrayList<AudioItemForListview> listThatIsNotInThePageAudios = new ArrayList<>();
                for (AudioItemForListview record : audios) {
                    if (record.pageNum != curPage) {
                        listThatIsNotInThePageAudios.add(record);
                    }
                }
                audios.removeAll(listThatIsNotInThePageAudios);

                if (audios != null && audios.size() > 0) {
                    slvList.setAdapter(new AudioListStickyHeaderAdapter(getActivity(), audios));
                } else {
                    listState.setText(LocalRes.getString("TXT_empty_data").replaceFirst("%@", LocalRes.getString("TXT_audio_indexes"))
                            .replaceFirst("%@", LocalRes.getString("TXT_layers_page_filter")));
                    slvList.setVisibility(View.GONE);
                }

                break;
            case 6://all layers
                FiltersManager.enumIndexBookLayerPrivateOfNote = Constants.IndexBookLayer.PAGE_LAYER;
                ArrayList<GlobalListviewItem> listAllLayer = AllLayersManager.globalListForAllTheLayers;
                if (listAllLayer != null && listAllLayer.size() > 0) {
                    ArrayList<GlobalListviewItem> list = new ArrayList<>(AllLayersManager.globalListForAllTheLayers);
                    // The all-layers page cut comes from FiltersManager, and the scope was again
                    // stored in the notes field just above.
                    list.removeAll(FiltersManager.getListThatIsNotInThePage(list));
                    if (list.size() > 0) {
                        slvList.setAdapter(new AllLayersStickyHeaderAdapter(getActivity(), getActivity(), list));
                    } else {
                        listState.setText(LocalRes.getString("TXT_empty_data").replaceFirst("%@", LocalRes.getString("TXT_all_layers"))
                                .replaceFirst("%@", LocalRes.getString("TXT_layers_page_filter")));
                        slvList.setVisibility(View.GONE);
                    }
                } else {
                    listState.setText(LocalRes.getString("TXT_empty_data").replaceFirst("%@", LocalRes.getString("TXT_all_layers"))
                            .replaceFirst("%@", LocalRes.getString("TXT_layers_page_filter")));
                    slvList.setVisibility(View.GONE);
                }
                break;
            case 7://videos
                listState.setText(LocalRes.getString("TXT_empty_data").replaceFirst("%@", LocalRes.getString("TXT_videos"))
                        .replaceFirst("%@", LocalRes.getString("TXT_layers_page_filter")));
                slvList.setVisibility(View.GONE);
                break;
            case 8://ideas
                listState.setText(LocalRes.getString("TXT_empty_data").replaceFirst("%@", LocalRes.getString("TXT_answers"))
                        .replaceFirst("%@", LocalRes.getString("TXT_layers_page_filter")));
                slvList.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Returns the items outside the current chapter, for callers to pass to removeAll. The bounds
     * are found from TOCManager.tocList as in refreshSlidingListToChapter, and a null listItems
     * gives an empty result.
     */
    private ArrayList<BookTitleItem> getListThatIsNotInTheChapter(ArrayList<BookTitleItem> listItems) {
        int curPage = ReaderManager.getInstance().getCurrentPage();
        TocItem tocItemNextChapter = null;
        TocItem tocItemPreviousChapter = null;
        ArrayList<TocItem> tocList = TOCManager.tocList;
        for (TocItem item : tocList) {
            if (curPage >= item.page) {
                tocItemPreviousChapter = item;
                continue;
            }

            if (curPage < item.page) {
                tocItemNextChapter = item;

                break;
            }
        }
        // Items to drop are collected into a new list; listItems itself is not changed here.
        ArrayList<BookTitleItem> listThatIsNotInTheChapterItems = new ArrayList<>();
        if (listItems != null) {
            for (BookTitleItem record : listItems) {
                // Example with TOC pages 1, 10, 25 and current page 12: items on pages 10 to 24
                // are kept and all others are returned for removal. When the current page is
                // before the first TOC entry (say TOC starts at 5 and the page is 3), items with
                // page < 5 are kept.
                if (tocItemPreviousChapter != null && tocItemNextChapter != null) {
                    if (record.page >= tocItemPreviousChapter.page && record.page < tocItemNextChapter.page) {
                        continue;
                    } else {
                        listThatIsNotInTheChapterItems.add(record);
                    }
                } else if (tocItemNextChapter != null) {
                    if (record.page >= tocItemNextChapter.page) {
                        listThatIsNotInTheChapterItems.add(record);
                    }
                } else if (tocItemPreviousChapter != null) {
                    if (record.page < tocItemPreviousChapter.page) {
                        listThatIsNotInTheChapterItems.add(record);
                    }
                }
            }
        }

        return listThatIsNotInTheChapterItems;

    }

    /**
     * Returns the items whose page differs from the current page, for callers to pass to
     * removeAll; a null list gives an empty result.
     */
    private ArrayList<BookTitleItem> getListThatIsNotInThePage(ArrayList<BookTitleItem> listItems) {
        final int curPage = ReaderManager.getInstance().getCurrentPage();

        ArrayList<BookTitleItem> listThatIsNotInThePageItems = new ArrayList<>();
        if (listItems != null) {
            for (BookTitleItem record : listItems) {
                if (record.page != curPage) {
                    listThatIsNotInThePageItems.add(record);
                }
            }
        }
        return listThatIsNotInThePageItems;

    }

    /**
     * The drawer edge must match the one openSlidingMenu uses: left in an LTR UI, right otherwise.
     * Without a DrawerLayout root nothing happens.
     */
    private void closeSlidingMenu() {
        if (root != null) {
            if (UiUtils.getUiDirection() == UiUtils.UiDirection.LTR) {
                root.closeDrawer(Gravity.LEFT);
            } else {
                root.closeDrawer(Gravity.RIGHT);
            }
        }
    }

    /**
     * Opens the TOC panel: tag 5 goes on the side list, the flipper's plain list shows TOCAdapter
     * over TOCManager.tocList with the current page, and a row tap jumps to that entry's page and
     * closes the drawer.
     */
    private void handleTOCActionBar(final ViewFlipper viewFlipper, final TextView txvSlideListTitle,
                                    final ImageButton imbFilter, final FrameLayout frlBookChapterPage,
                                    final ListView lsvSideListView, final TextView txvClean) {

        lsvSideListView.setTag(5);
        txvClean.setVisibility(View.GONE);
        openSlidingMenu(viewFlipper, txvSlideListTitle, imbFilter, frlBookChapterPage, Constants.TOC_TYPE);
        lsvSideListView.setAdapter(new TOCAdapter(getActivity(), TOCManager.tocList, ReaderManager.getInstance().getCurrentPage()));
        lsvSideListView.setOnItemClickListener((parent, view1, position, id) -> {
            // The row position indexes TOCManager.tocList directly, so the adapter must show that
            // list's entries one per row and in the same order.
            TocItem item = TOCManager.tocList.get(position);
            if (item != null) {
                ReaderManager.getInstance().goToPage(item.page);
                closeSlidingMenu();
            }
        });
    }

    /**
     * Opens the drawer on the UI's start edge and sets it up for one panel type. List types use
     * the sticky list child (0) with the filter button and scope bar shown; the TOC uses the plain
     * list child (1) with both hidden; settings and search use the settings child (2) with both
     * hidden. A type the switch does not list opens the drawer and changes nothing else.
     */
    private void openSlidingMenu(ViewFlipper viewFlipper, TextView txvSlideListTitle,
                                 ImageButton imbFilter, FrameLayout frlBookChapterPage, int nSlideListTag) {
        if (root != null) {
            if (UiUtils.getUiDirection() == UiUtils.UiDirection.LTR) {
                root.openDrawer(Gravity.LEFT);
            } else {
                root.openDrawer(Gravity.RIGHT);
            }
        }
        switch (nSlideListTag) {
            case Constants.TOC_TYPE://table of content
                viewFlipper.setDisplayedChild(viewFlipperListViewChild);
                txvSlideListTitle.setText(LocalRes.getString("TXT_table_of_content"));
                imbFilter.setVisibility(View.GONE);
                frlBookChapterPage.setVisibility(View.GONE);
                break;
            case Constants.AUDIO_TYPE://audio
                viewFlipper.setDisplayedChild(viewFlipperStickyListHeaderChild);
                txvSlideListTitle.setText(LocalRes.getString("TXT_audio"));
                imbFilter.setVisibility(View.VISIBLE);
                frlBookChapterPage.setVisibility(View.VISIBLE);
                break;
            case Constants.HIGHLIGHT_TYPE://highlights
                viewFlipper.setDisplayedChild(viewFlipperStickyListHeaderChild);
                txvSlideListTitle.setText(LocalRes.getString("TXT_filter_all_highlights"));
                imbFilter.setVisibility(View.VISIBLE);
                frlBookChapterPage.setVisibility(View.VISIBLE);
                break;
            case Constants.NOTE_TYPE://notes
                viewFlipper.setDisplayedChild(viewFlipperStickyListHeaderChild);
                txvSlideListTitle.setText(LocalRes.getString("TXT_filter_all_notes"));
                imbFilter.setVisibility(View.VISIBLE);
                frlBookChapterPage.setVisibility(View.VISIBLE);
                break;
            case Constants.BOOKMARK_TYPE://bookmarks
                viewFlipper.setDisplayedChild(viewFlipperStickyListHeaderChild);
                txvSlideListTitle.setText(LocalRes.getString("TXT_bookmarks"));
                imbFilter.setVisibility(View.VISIBLE);
                frlBookChapterPage.setVisibility(View.VISIBLE);
                break;
            case Constants.LINKS_TYPE://links
                viewFlipper.setDisplayedChild(viewFlipperStickyListHeaderChild);
                txvSlideListTitle.setText(LocalRes.getString("TXT_links"));
                imbFilter.setVisibility(View.VISIBLE);
                frlBookChapterPage.setVisibility(View.VISIBLE);
                break;
            case Constants.LAYERS_TYPE://all layers
                viewFlipper.setDisplayedChild(viewFlipperStickyListHeaderChild);
                txvSlideListTitle.setText(LocalRes.getString("TXT_link_book_layer_title"));
                imbFilter.setVisibility(View.VISIBLE);
                frlBookChapterPage.setVisibility(View.VISIBLE);
                break;
            case Constants.VIDEO_TYPE://videos
                viewFlipper.setDisplayedChild(viewFlipperStickyListHeaderChild);
                txvSlideListTitle.setText(LocalRes.getString("TXT_videos"));
                imbFilter.setVisibility(View.VISIBLE);
                frlBookChapterPage.setVisibility(View.VISIBLE);
                break;
            case Constants.IDEA_TYPE://ideas
                viewFlipper.setDisplayedChild(viewFlipperStickyListHeaderChild);
                txvSlideListTitle.setText(LocalRes.getString("TXT_answers"));
                imbFilter.setVisibility(View.VISIBLE);
                frlBookChapterPage.setVisibility(View.VISIBLE);
                break;
            case Constants.SETTINGS_TYPE://settings
                viewFlipper.setDisplayedChild(viewFlipperSettingsChild);
                txvSlideListTitle.setText(LocalRes.getString("TXT_settings_of_reader"));
                imbFilter.setVisibility(View.GONE);
                frlBookChapterPage.setVisibility(View.GONE);
                break;
            case Constants.SEARCH_TYPE://search
                viewFlipper.setDisplayedChild(viewFlipperSettingsChild);
                txvSlideListTitle.setText(LocalRes.getString("TXT_search"));
                imbFilter.setVisibility(View.GONE);
                frlBookChapterPage.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Marks on the three tabs the scope saved in FiltersManager.enumIndexBookLayerFromSettings,
     * with the same styling as the tab click handlers in setupActionBar. Any value other than
     * BOOK_LAYER or CHAPTER_LAYER is shown as the page scope.
     */
    private void setTheCurrentFilter(TextView txvGlobalSlidingMenutxtBook, TextView txvGlobalSlidingMenutxtChapter,
                                     TextView txvGlobalSlidingMenutxtPage) {
        if (FiltersManager.enumIndexBookLayerFromSettings == Constants.IndexBookLayer.BOOK_LAYER) {

            if (UiUtils.isRTL()) {
                txvGlobalSlidingMenutxtBook.setBackgroundResource(R.drawable.rectangle_shape_right_side);
            } else {
                txvGlobalSlidingMenutxtBook.setBackgroundResource(R.drawable.rectangle_shape_left_side);

            }
            txvGlobalSlidingMenutxtBook.setTextColor(ContextCompat.getColor(getActivity(), R.color.white_color));
            txvGlobalSlidingMenutxtChapter.setTextColor(ContextCompat.getColor(getActivity(), R.color.application_blue));
            txvGlobalSlidingMenutxtChapter.setBackgroundColor(0);
            txvGlobalSlidingMenutxtPage.setTextColor(ContextCompat.getColor(getActivity(), R.color.application_blue));
            txvGlobalSlidingMenutxtPage.setBackgroundResource(0);
        } else if (FiltersManager.enumIndexBookLayerFromSettings == Constants.IndexBookLayer.CHAPTER_LAYER) {
            txvGlobalSlidingMenutxtChapter.setTextColor(ContextCompat.getColor(getActivity(), R.color.white_color));
            txvGlobalSlidingMenutxtChapter.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.application_blue));
            txvGlobalSlidingMenutxtBook.setTextColor(ContextCompat.getColor(getActivity(), R.color.application_blue));
            txvGlobalSlidingMenutxtBook.setBackgroundResource(0);
            txvGlobalSlidingMenutxtPage.setTextColor(ContextCompat.getColor(getActivity(), R.color.application_blue));
            txvGlobalSlidingMenutxtPage.setBackgroundResource(0);
        } else {
            if (UiUtils.isRTL()) {
                txvGlobalSlidingMenutxtPage.setBackgroundResource(R.drawable.rectangle_shape_left_side);
            } else {
                txvGlobalSlidingMenutxtPage.setBackgroundResource(R.drawable.rectangle_shape_right_side);

            }
            txvGlobalSlidingMenutxtPage.setTextColor(ContextCompat.getColor(getActivity(), R.color.white_color));
            txvGlobalSlidingMenutxtBook.setTextColor(ContextCompat.getColor(getActivity(), R.color.application_blue));
            txvGlobalSlidingMenutxtBook.setBackgroundResource(0);
            txvGlobalSlidingMenutxtChapter.setTextColor(ContextCompat.getColor(getActivity(), R.color.application_blue));
            txvGlobalSlidingMenutxtChapter.setBackgroundColor(0);
        }
    }

    /**
     * Builds the all-layers list: notes (filtered when a note filter is pending), highlights and
     * bookmarks with TOC titles, then non-audio links and audio rows, each wrapped as
     * GlobalListviewItem and sorted by page. The result is stored in AllLayersManager before the
     * chapter or page refresh, which reads it from there.
     */
    private void handleAllLayersActionBar(final ViewFlipper viewFlipper, final TextView txvSlideListTitle,
                                          final ImageButton imbFilter, final FrameLayout frlBookChapterPage,
                                          final ListView lsvSideListView, final TextView txvClean,
                                          final StickyListHeadersListView slvSideListViewWithTitles,
                                          final TextView txvState) {
        // Both lists get tag 6; the scope refreshes read the tag from the plain list view.
        lsvSideListView.setTag(6);
        slvSideListViewWithTitles.setTag(6);
        slvSideListViewWithTitles.setVisibility(View.VISIBLE);
        txvClean.setVisibility(View.GONE);
        // buildAllBookTitleLists refreshes BookReader.bookTitleHighLightList before the HlManager
        // and BmManager calls below read BookReader.getBookTitle_HighLightList().
        buildAllBookTitleLists();//build the list
        openSlidingMenu(viewFlipper, txvSlideListTitle, imbFilter, frlBookChapterPage, Constants.LAYERS_TYPE);

        // The notes snapshot is taken once a book, before any note filter exists, so its items are
        // the unfiltered ones below and get their TOC titles with the rest of the list.
        ArrayList<BookTitleItem> globalList = HlManager.getNoteCustomList(BookReader.getBookTitle_HighLightList());
        // The notes are recorded only when there are some, so an empty result leaves whatever
        // notes were recorded before.
        if (globalList.size() > 0) {
            FiltersManager.setRecordListNote(globalList);
        }

        /*Check need to update NoteList WhenClick OnFilter in the prev view*/
        if (FiltersManager.isNoteNeedToUpdate) {
            globalList = FiltersManager.updateNoteListAfterFilter(getActivity());
        }
        // Highlights, bookmarks, links and audio are added after the note filter step, so note
        // filters do not narrow them.
        globalList.addAll(HlManager.getHighlightCustomList(BookReader.getBookTitle_HighLightList()));
        // Highlights and bookmarks are appended to the same list object that holds the notes.
        globalList.addAll(BmManager.getBookmarkCustomList(BookReader.getBookTitle_HighLightList()));
        ArrayList<TocItem> tocList = TOCManager.tocList;
        // TOC titles are set on the combined list once highlights and bookmarks have been
        // appended.
        TOCManager.setTOCInsideTheList(globalList, tocList);
        txvState.setText("");

        // Sorting by page gives one page-ordered list.
        ArrayList<GlobalListviewItem> transferGlobalList = changeBookTitleItemToGlobalItem(globalList);
        // Links get their TOC titles through the link-specific TOCManager call, since they are not
        // BookTitleItem.
        ArrayList<UserDefinedLink> l = getLinks();
        TOCManager.setTOCInsideTheLinkList(l, tocList);
        transferGlobalList.addAll(changeUserDefinedLinkToGlobalItem(l));
        transferGlobalList.addAll(changeAudioItemToGlobalItem(getAudioList()));
        Utils.sortByPageNumber(transferGlobalList);

        // Stored before the scope refresh below, because the chapter and page refreshes build
        // their all-layers lists from AllLayersManager.globalListForAllTheLayers.
        AllLayersManager.globalListForAllTheLayers = transferGlobalList;
        if (transferGlobalList.size() > 0) {
            lsvSideListView.setVisibility(View.GONE);
            slvSideListViewWithTitles.setAdapter(new AllLayersStickyHeaderAdapter(getActivity(), getActivity(), transferGlobalList));
        } else {
            txvState.setText(LocalRes.getString("TXT_empty_data").replaceFirst("%@", LocalRes.getString("TXT_all_layers"))
                    .replaceFirst("%@", LocalRes.getString("TXT_book")));
            slvSideListViewWithTitles.setVisibility(View.GONE);
        }


        // With a chapter or page scope saved in settings, the list just built is replaced by a
        // narrowed one; the book scope keeps it as it is.
        if (FiltersManager.enumIndexBookLayerFromSettings == Constants.IndexBookLayer.CHAPTER_LAYER) {
            refreshSlidingListToChapter(lsvSideListView, slvSideListViewWithTitles, txvState);
        } else if (FiltersManager.enumIndexBookLayerFromSettings == Constants.IndexBookLayer.PAGE_LAYER) {
            refreshSlidingListToPage(lsvSideListView, slvSideListViewWithTitles, txvState);
        }

        slvSideListViewWithTitles.setOnItemClickListener((adapterView, view, i, l1) -> {
            // Only GlobalListviewItem rows open a page; a tap on anything else the adapter returns
            // is ignored.
            if (adapterView.getItemAtPosition(i) instanceof GlobalListviewItem) {
                GlobalListviewItem record = (GlobalListviewItem) adapterView.getItemAtPosition(i);
                if (record != null) {
                    ReaderManager.getInstance().goToPage(record.pageNum);
                    closeSlidingMenu();
                }
            }
        });
    }

    /**
     * Opens the notes panel with tag 4 and fills it with the book's notes: TOC titles first, then
     * any pending note filter, then the record. The filter button is wired to the filter panel for
     * notes with this adapter, and the scope saved in settings may then narrow the list.
     */
    private void handleNoteActionBar(final ViewFlipper viewFlipper, final TextView txvSlideListTitle,
                                     final ImageButton imbFilter, final FrameLayout frlBookChapterPage,
                                     final ListView lsvSideListView, final ImageButton imbClose,
                                     final TextView txvClean, final StickyListHeadersListView slvSideListViewWithTitles,
                                     final TextView txvState) {
        // Any exception while building the panel is caught and dropped, leaving the panel as far
        // as it got.
        try {
            lsvSideListView.setTag(4);
            slvSideListViewWithTitles.setTag(4);
            slvSideListViewWithTitles.setVisibility(View.VISIBLE);
            txvClean.setVisibility(View.GONE);
            buildAllBookTitleLists();//build the list

            openSlidingMenu(viewFlipper, txvSlideListTitle, imbFilter, frlBookChapterPage, Constants.NOTE_TYPE);
            // The notes are read after buildAllBookTitleLists and openSlidingMenu, so they come
            // from the freshly rebuilt title list.
            ArrayList<BookTitleItem> notes = HlManager.getNoteCustomList(BookReader.getBookTitle_HighLightList());
            txvState.setText("");
            slvSideListViewWithTitles.setVisibility(View.VISIBLE);
            if (notes != null && notes.size() > 0) {
                //set TOC
                ArrayList<TocItem> tocList = TOCManager.tocList;
                TOCManager.setTOCInsideTheList(notes, tocList);

                /*Check need to update NoteList WhenClick OnFilter in the prev view*/
                if (FiltersManager.isNoteNeedToUpdate) {
                    notes = FiltersManager.updateNoteListAfterFilter(getActivity());
                }
                if (notes != null && notes.size() > 0) {
                    FiltersManager.setRecordListNote(notes);
                    lsvSideListView.setVisibility(View.GONE);
                    NoteListStickyHeaderAdapter adapter = new NoteListStickyHeaderAdapter(getActivity(), getActivity(), notes);
                    slvSideListViewWithTitles.setAdapter(adapter);


                    // The filter button hides itself and opens the filter panel; the back handler
                    // there shows it again. The adapter captured here is the one the back handler
                    // refills with the filtered notes.
                    imbFilter.setOnClickListener(view -> {
                        view.setVisibility(View.GONE);
                        setFiltersOnTheSlidingMenu(viewFlipper, txvSlideListTitle, lsvSideListView, adapter, imbClose,
                                frlBookChapterPage, 4, txvClean, imbFilter, slvSideListViewWithTitles);
                    });

                } else {
                    txvState.setText(LocalRes.getString("TXT_empty_data").replaceFirst("%@", LocalRes.getString("TXT_notes"))
                            .replaceFirst("%@", LocalRes.getString("TXT_book")));
                    slvSideListViewWithTitles.setVisibility(View.GONE);
                }


                // The scope refresh runs after the book-wide adapter is set, so for a chapter or
                // page scope a new adapter replaces it on screen, while the filter button keeps
                // the book-wide adapter.
                if (FiltersManager.enumIndexBookLayerFromSettings == Constants.IndexBookLayer.CHAPTER_LAYER) {
                    refreshSlidingListToChapter(lsvSideListView, slvSideListViewWithTitles, txvState);
                } else if (FiltersManager.enumIndexBookLayerFromSettings == Constants.IndexBookLayer.PAGE_LAYER) {
                    refreshSlidingListToPage(lsvSideListView, slvSideListViewWithTitles, txvState);
                }

                // Rows are cast to BookTitleItem; the tapped note's page is opened and the drawer
                // closed.
                slvSideListViewWithTitles.setOnItemClickListener((adapterView, view, i, l) -> {
                    BookTitleItem record = (BookTitleItem) adapterView.getItemAtPosition(i);
                    if (record != null) {
                        ReaderManager.getInstance().goToPage(record.page);
                        closeSlidingMenu();
                    }
                });

            } else {
                txvState.setText(LocalRes.getString("TXT_empty_data").replaceFirst("%@", LocalRes.getString("TXT_notes"))
                        .replaceFirst("%@", LocalRes.getString("TXT_book")));
                slvSideListViewWithTitles.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            ex.getMessage();
        }


    }

    /**
     * Opens the highlights panel with tag 3, built like the notes panel: TOC titles, pending
     * highlight filter, record, filter button wired with this adapter, then the settings scope
     * refresh and a row tap that opens the item's page.
     */
    private void handleHighlightsActionBar(final ViewFlipper viewFlipper, final TextView txvSlideListTitle,
                                           final ImageButton imbFilter, final FrameLayout frlBookChapterPage,
                                           final ListView lsvSideListView, final ImageButton imbClose,
                                           final TextView txvClean, final StickyListHeadersListView slvSideListViewWithTitles,
                                           final TextView txvState) {
        try {
            lsvSideListView.setTag(3);
            slvSideListViewWithTitles.setTag(3);
            slvSideListViewWithTitles.setVisibility(View.VISIBLE);
            txvClean.setVisibility(View.GONE);
            buildAllBookTitleLists();//build the list

            openSlidingMenu(viewFlipper, txvSlideListTitle, imbFilter, frlBookChapterPage, Constants.HIGHLIGHT_TYPE);
            ArrayList<BookTitleItem> highLights = HlManager.getHighlightCustomList(BookReader.getBookTitle_HighLightList());
            txvState.setText("");
            if (highLights != null && highLights.size() > 0) {
                TOCManager.setTOCInsideTheList(highLights, TOCManager.tocList);
                /*Check need to update HighlightList WhenClick OnFilter in the prev view*/
                if (FiltersManager.isHighlightNeedToUpdate) {
                    highLights = FiltersManager.updateHighlightList(getActivity());
                }
                if (highLights != null && highLights.size() > 0) {
                    FiltersManager.setRecordListHighlights(highLights);
                    HighlightListStickyHeaderAdapter adapter = new HighlightListStickyHeaderAdapter(getActivity(), getActivity(), highLights);
                    slvSideListViewWithTitles.setAdapter(adapter);

                    // Opens the filter panel for kind 3 with this adapter; the back handler
                    // refills it and puts it back on the sticky list.
                    imbFilter.setOnClickListener(view -> {
                        view.setVisibility(View.GONE);
                        setFiltersOnTheSlidingMenu(viewFlipper, txvSlideListTitle, lsvSideListView, adapter, imbClose,
                                frlBookChapterPage, 3, txvClean, imbFilter, slvSideListViewWithTitles);
                    });


                } else {
                    txvState.setText(LocalRes.getString("TXT_empty_data").replaceFirst("%@", LocalRes.getString("TXT_highlights"))
                            .replaceFirst("%@", LocalRes.getString("TXT_book")));
                    slvSideListViewWithTitles.setVisibility(View.GONE);
                }


                if (FiltersManager.enumIndexBookLayerFromSettings == Constants.IndexBookLayer.CHAPTER_LAYER) {
                    refreshSlidingListToChapter(lsvSideListView, slvSideListViewWithTitles, txvState);
                } else if (FiltersManager.enumIndexBookLayerFromSettings == Constants.IndexBookLayer.PAGE_LAYER) {
                    refreshSlidingListToPage(lsvSideListView, slvSideListViewWithTitles, txvState);
                }

                slvSideListViewWithTitles.setOnItemClickListener((adapterView, view, i, l) -> {
                    BookTitleItem record = (BookTitleItem) adapterView.getItemAtPosition(i);
                    if (record != null) {
                        ReaderManager.getInstance().goToPage(record.page);
                        closeSlidingMenu();
                    }
                });


            } else {
                txvState.setText(LocalRes.getString("TXT_empty_data").replaceFirst("%@", LocalRes.getString("TXT_highlights"))
                        .replaceFirst("%@", LocalRes.getString("TXT_book")));
                slvSideListViewWithTitles.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            // As in the notes panel, any exception is caught and dropped.
            ex.getMessage();
        }


    }

    /**
     * Opens the bookmarks panel with tag 2. It differs from notes and highlights in two ways: the
     * unfiltered list is recorded before a pending bookmark filter runs, and the settings scope
     * refresh runs even when the book has no bookmarks.
     */
    private void handleBookmarksActionBar(final ViewFlipper viewFlipper, final TextView txvSlideListTitle,
                                          final ImageButton imbFilter, final FrameLayout frlBookChapterPage,
                                          final ListView lsvSideListView, final ImageButton imbClose,
                                          final TextView txvClean, final StickyListHeadersListView slvSideListViewWithTitles,
                                          final TextView txvState) {
        try {
            lsvSideListView.setTag(2);
            slvSideListViewWithTitles.setTag(2);
            slvSideListViewWithTitles.setVisibility(View.VISIBLE);
            txvClean.setVisibility(View.GONE);
            buildAllBookTitleLists();//build the list
            openSlidingMenu(viewFlipper, txvSlideListTitle, imbFilter, frlBookChapterPage, Constants.BOOKMARK_TYPE);
            ArrayList<BookTitleItem> bookmarks = BmManager.getBookmarkCustomList(BookReader.getBookTitle_HighLightList());
            txvState.setText("");
            if (bookmarks != null && bookmarks.size() > 0) {
                TOCManager.setTOCInsideTheList(bookmarks, TOCManager.tocList);
                FiltersManager.setRecordListBookmarks(bookmarks);
                /*Check need to update BookmarkList WhenClick OnFilter in the prev view*/
                if (FiltersManager.isBookmarkNeedToUpdate) {
                    bookmarks = FiltersManager.updateBookmarkList();
                }
                if (bookmarks != null && bookmarks.size() > 0) {
                    BookmarkListStickyHeaderAdapter adapter = new BookmarkListStickyHeaderAdapter(getActivity(), bookmarks);
                    slvSideListViewWithTitles.setAdapter(adapter);

                    imbFilter.setOnClickListener(view -> {
                        view.setVisibility(View.GONE);
                        setFiltersOnTheSlidingMenu(viewFlipper, txvSlideListTitle, lsvSideListView, adapter, imbClose,
                                frlBookChapterPage, 2, txvClean, imbFilter, slvSideListViewWithTitles);
                    });


                } else {
                    txvState.setText(LocalRes.getString("TXT_empty_data").replaceFirst("%@", LocalRes.getString("TXT_bookmarks"))
                            .replaceFirst("%@", LocalRes.getString("TXT_book")));
                    slvSideListViewWithTitles.setVisibility(View.GONE);
                }


                slvSideListViewWithTitles.setOnItemClickListener((adapterView, view, i, l) -> {
                    BookTitleItem record = (BookTitleItem) adapterView.getItemAtPosition(i);
                    if (record != null) {
                        ReaderManager.getInstance().goToPage(record.page);
                        closeSlidingMenu();
                    }
                });

            } else {
                txvState.setText(LocalRes.getString("TXT_empty_data").replaceFirst("%@", LocalRes.getString("TXT_bookmarks"))
                        .replaceFirst("%@", LocalRes.getString("TXT_book")));
                slvSideListViewWithTitles.setVisibility(View.GONE);
            }


            if (FiltersManager.enumIndexBookLayerFromSettings == Constants.IndexBookLayer.CHAPTER_LAYER) {
                refreshSlidingListToChapter(lsvSideListView, slvSideListViewWithTitles, txvState);
            } else if (FiltersManager.enumIndexBookLayerFromSettings == Constants.IndexBookLayer.PAGE_LAYER) {
                refreshSlidingListToPage(lsvSideListView, slvSideListViewWithTitles, txvState);
            }

        } catch (Exception ex) {
            ex.getMessage();
        }


    }

    /**
     * Opens the links panel, setting tag 1 on the plain list only; the scope refreshes read the
     * list kind from that list. Non-audio links are recorded unfiltered, replaced by the filtered
     * list when a link filter is pending, and a row tap opens the link's page.
     */
    private void handleLinksActionBar(final ViewFlipper viewFlipper, final TextView txvSlideListTitle,
                                      final ImageButton imbFilter, final FrameLayout frlBookChapterPage,
                                      final ListView lsvSideListView, final ImageButton imbClose,
                                      final TextView txvClean, final StickyListHeadersListView slvSideListViewWithTitles,
                                      final TextView txvState) {
        try {

            lsvSideListView.setTag(1);
            txvClean.setVisibility(View.GONE);
            slvSideListViewWithTitles.setVisibility(View.VISIBLE);
            buildAllBookTitleLists();//build the list

            openSlidingMenu(viewFlipper, txvSlideListTitle, imbFilter, frlBookChapterPage, Constants.LINKS_TYPE);
            // getLinks returns a new list of non-audio links, in the order the Hashtable yields
            // pages.
            ArrayList<UserDefinedLink> lks = getLinks();
            txvState.setText("");
            if (lks != null && lks.size() > 0) {
                FiltersManager.setRecordListLinks(lks);
                /*Check need to update Links List WhenClick OnFilter in the prev view*/
                if (FiltersManager.isLinksNeedToUpdate) {
                    lks = FiltersManager.updateLinksList();
                }
                if (lks != null && lks.size() > 0) {
                    LinkListStickyHeaderAdapter adapter = new LinkListStickyHeaderAdapter(getActivity(), getActivity(), lks);
                    slvSideListViewWithTitles.setAdapter(adapter);


                    // Opens the filter panel for kind 1 with this links adapter, which the back
                    // handler refills through setAllBookLinks.
                    imbFilter.setOnClickListener(view -> {
                        view.setVisibility(View.GONE);
                        setFiltersOnTheSlidingMenu(viewFlipper, txvSlideListTitle, lsvSideListView, adapter, imbClose,
                                frlBookChapterPage, 1, txvClean, imbFilter, slvSideListViewWithTitles);
                    });

                } else {
                    txvState.setText(LocalRes.getString("TXT_empty_data").replaceFirst("%@", LocalRes.getString("TXT_links"))
                            .replaceFirst("%@", LocalRes.getString("TXT_book")));
                    slvSideListViewWithTitles.setVisibility(View.GONE);
                }


                // Rows are UserDefinedLink here, not BookTitleItem as in the other panels, so the
                // page comes from getPageNum.
                slvSideListViewWithTitles.setOnItemClickListener((adapterView, view, i, l) -> {
                    UserDefinedLink link = (UserDefinedLink) adapterView.getItemAtPosition(i);
                    if (link != null) {
                        ReaderManager.getInstance().goToPage(link.getPageNum());
                        closeSlidingMenu();
                    }
                });
            } else {
                txvState.setText(LocalRes.getString("TXT_empty_data").replaceFirst("%@", LocalRes.getString("TXT_links"))
                        .replaceFirst("%@", LocalRes.getString("TXT_book")));
                slvSideListViewWithTitles.setVisibility(View.GONE);
            }


            if (FiltersManager.enumIndexBookLayerFromSettings == Constants.IndexBookLayer.CHAPTER_LAYER) {
                refreshSlidingListToChapter(lsvSideListView, slvSideListViewWithTitles, txvState);
            } else if (FiltersManager.enumIndexBookLayerFromSettings == Constants.IndexBookLayer.PAGE_LAYER) {
                refreshSlidingListToPage(lsvSideListView, slvSideListViewWithTitles, txvState);
            }

        } catch (Exception ex) {
            ex.getMessage();
        }


    }

    /**
     * Opens the audio panel with tag 0. There is no filter button wiring and no title list
     * rebuild; setAudioList fills the list and sets its tap listener, and the settings scope may
     * then narrow it through the case-0 branches.
     */
    private void handleAudioActionBar(final ViewFlipper viewFlipper, final TextView txvSlideListTitle,
                                      final ImageButton imbFilter, final FrameLayout frlBookChapterPage,
                                      final ListView lsvSideListView,
                                      final StickyListHeadersListView slvSideListViewWithTitles,
                                      final TextView txvState) {

        lsvSideListView.setTag(0);
        slvSideListViewWithTitles.setVisibility(View.VISIBLE);
        openSlidingMenu(viewFlipper, txvSlideListTitle, imbFilter, frlBookChapterPage, Constants.AUDIO_TYPE);
        // The tap listener set in setAudioList stays on the sticky list when the scope refresh
        // puts in a new adapter, so narrowed rows still open their pages.
        setAudioList(slvSideListViewWithTitles, txvState);

        if (FiltersManager.enumIndexBookLayerFromSettings == Constants.IndexBookLayer.CHAPTER_LAYER) {
            refreshSlidingListToChapter(lsvSideListView, slvSideListViewWithTitles, txvState);
        } else if (FiltersManager.enumIndexBookLayerFromSettings == Constants.IndexBookLayer.PAGE_LAYER) {
            refreshSlidingListToPage(lsvSideListView, slvSideListViewWithTitles, txvState);
        }
    }

    /**
     * Videos panel, tag 7: nothing is listed, so the empty text for the book scope is shown and
     * the sticky list hidden.
     */
    private void handleVideoActionBar(final ViewFlipper viewFlipper, final TextView txvSlideListTitle, final ImageButton imbFilter, final FrameLayout frlBookChapterPage, final ListView lsvSideListView, final StickyListHeadersListView slvSideListViewWithTitles, final TextView txvState) {

        lsvSideListView.setTag(7);
        openSlidingMenu(viewFlipper, txvSlideListTitle, imbFilter, frlBookChapterPage, Constants.VIDEO_TYPE);
        txvState.setText(LocalRes.getString("TXT_empty_data").replaceFirst("%@", LocalRes.getString("TXT_videos"))
                .replaceFirst("%@", LocalRes.getString("TXT_book")));
        slvSideListViewWithTitles.setVisibility(View.GONE);

    }

    /**
     * Ideas panel, tag 8, shown like the videos panel with the answers label.
     */
    private void handleIdeaActionBar(final ViewFlipper viewFlipper, final TextView txvSlideListTitle,
                                     final ImageButton imbFilter, final FrameLayout frlBookChapterPage,
                                     final ListView lsvSideListView, final StickyListHeadersListView slvSideListViewWithTitles, final TextView txvState) {

        lsvSideListView.setTag(8);
        openSlidingMenu(viewFlipper, txvSlideListTitle, imbFilter, frlBookChapterPage, Constants.IDEA_TYPE);
        txvState.setText(LocalRes.getString("TXT_empty_data").replaceFirst("%@", LocalRes.getString("TXT_answers"))
                .replaceFirst("%@", LocalRes.getString("TXT_book")));
        slvSideListViewWithTitles.setVisibility(View.GONE);

    }

    /**
     * Rebuilds mBookTitleList and copies it into BookReader.bookTitleHighLightList as a new
     * ArrayList. A null or empty rebuild leaves the previous copy in place.
     */
    private void buildAllBookTitleLists() {
        buildBookTitleList();
        if (mBookTitleList != null && mBookTitleList.size() > 0) {
            BookReader.bookTitleHighLightList = new ArrayList<>(mBookTitleList);
        }
    }

    /**
     * Wraps each BookTitleItem in a GlobalListviewItem, keeping the order, for the all-layers
     * list.
     */
    private ArrayList<GlobalListviewItem> changeBookTitleItemToGlobalItem(ArrayList<BookTitleItem> globalList) {

        ArrayList<GlobalListviewItem> transferGlobalList = new ArrayList<>();
        for (BookTitleItem item : globalList) {
            transferGlobalList.add(new GlobalListviewItem(item));
        }
        return transferGlobalList;
    }

    /**
     * Flattens UdlManager's per-page link lists into one new list without media type 6; the three
     * refresh methods do the same inline.
     */
    private ArrayList<UserDefinedLink> getLinks() {
        Collection<ArrayList<UserDefinedLink>> linksList = UdlManager.getAllBookLinks().values();

        ArrayList<UserDefinedLink> lks = new ArrayList<>();
        for (ArrayList<UserDefinedLink> links : linksList) {
            for (UserDefinedLink link : links) {
                if (link.getMediaType() != 6) {
                    lks.add(link);
                }
            }

        }
        return lks;
    }

    /**
     * Wraps each link in a GlobalListviewItem, keeping the order.
     */
    private ArrayList<GlobalListviewItem> changeUserDefinedLinkToGlobalItem(ArrayList<UserDefinedLink> lks) {
        ArrayList<GlobalListviewItem> transferGlobalList = new ArrayList<>();
        for (UserDefinedLink item : lks) {
            transferGlobalList.add(new GlobalListviewItem(item));
        }
        return transferGlobalList;
    }

    /**
     * Wraps each audio row in a GlobalListviewItem, keeping the order.
     */
    private ArrayList<GlobalListviewItem> changeAudioItemToGlobalItem(ArrayList<AudioItemForListview> audios) {

        ArrayList<GlobalListviewItem> transferGlobalList = new ArrayList<>();
        for (AudioItemForListview item : audios) {
            transferGlobalList.add(new GlobalListviewItem(item));
        }
        return transferGlobalList;
    }

    /**
     * Turns the drawer into a filter panel for one list kind. The plain list shows
     * FilterListAdapter over FiltersManager.buildFilterList(listTag), the close button becomes a
     * back button and the title changes to the filter label. Back puts the sticky list back with
     * the filtered records in adapter; tapping the button again once it shows the close icon shuts
     * the drawer.
     */
    private void setFiltersOnTheSlidingMenu(final ViewFlipper viewFlipper, final TextView txvSlideListTitle,
                                            final ListView lsvListView, BaseAdapter adapter, final ImageButton imbClose,
                                            final FrameLayout frlBookChapterPage, final int listTag,
                                            final TextView txvClean, final ImageButton imbFilter,
                                            final StickyListHeadersListView slvSideListViewWithTitles) {
        // The flipper's plain list child (1) is reused for the filter rows; its Integer tag is
        // left alone, so the scope refreshes still see the list kind.
        viewFlipper.setDisplayedChild(viewFlipperListViewChild);
        imbClose.setImageResource(R.drawable.icon_back_blue);

        // The back icon is rotated 180 degrees in LTR so it points the other way.
        if (UiUtils.isLTR()) {
            imbClose.setRotation(180);
        }
        // The current title is saved so the back handler can restore it.
        final String temp = txvSlideListTitle.getText().toString();

        txvSlideListTitle.setText(LocalRes.getString("TXT_filter_by"));
        ArrayList<FilterListAdapter.FilterItem> filters = FiltersManager.buildFilterList(listTag);

        final ArrayList<FilterListAdapter.FilterItem> finalFilters = filters;
        // fbOgen is passed for both typeface arguments of the adapter.
        final FilterListAdapter filterListAdapter = new FilterListAdapter(getActivity(), filters, fbOgen, fbOgen);
        lsvListView.setAdapter(filterListAdapter);
        final int finalListTag = listTag;
        // finalFilters is the same list object the adapter shows, so the clear handler below
        // refills it in place rather than replacing it.
        lsvListView.setOnItemClickListener((arg0, arg1, position, arg3) -> {
            FilterListAdapter.FilterItem selectedItem = finalFilters.get(position);
            // Title rows never react. Other rows react when not yet selected, or when they are
            // color rows even if selected, so a selected color can be tapped again while a
            // selected plain item cannot.
            if ((selectedItem.isTitle == false && selectedItem.isSelected == false) ||
                    (selectedItem.isTitle == false && selectedItem.isColor == true)) {
                FiltersManager.selectAndDeselectListItem(selectedItem, finalFilters);
                filterListAdapter.notifyDataSetChanged();
                // After the selection changes, the filter rows are redrawn and FiltersManager
                // updates its recorded list for this kind; the records list itself is rebuilt only
                // when the user goes back.
                FiltersManager.updateRecordList(selectedItem, finalListTag);
            }
        });

        final BaseAdapter finaladapter = adapter;
        // The scope tab bar is hidden while filtering; the back handler shows it again.
        frlBookChapterPage.setVisibility(View.GONE);
        // One handler serves as back and close. It first shows the tab bar and filter button again
        // and hides the clear label, then decides which of the two it is by the button's current
        // drawable.
        imbClose.setOnClickListener(v -> {

            frlBookChapterPage.setVisibility(View.VISIBLE);
            imbFilter.setVisibility(View.VISIBLE);
            txvClean.setVisibility(View.GONE);
            boolean isClose = false;

            Drawable drawable = imbClose.getDrawable();
            try {
                // The icon is recognised by comparing ConstantState with a freshly loaded
                // icon_close_blue; a null drawable or state throws NullPointerException, which
                // leaves isClose false, so the tap acts as back.
                isClose = drawable.getConstantState().equals(
                        ResourcesCompat.getDrawable(getResources(), R.drawable.icon_close_blue, getResources().newTheme()).getConstantState());
            } catch (NullPointerException ignored) {

            }

            if (isClose) {
                closeSlidingMenu();
            } else {


                // Back path: the sticky list child, the close icon and the saved title come back,
                // then the kind's filtered records are put back. Kinds other than 1 to 4 get the
                // view restored and no list change.
                viewFlipper.setDisplayedChild(viewFlipperStickyListHeaderChild);
                imbClose.setImageResource(R.drawable.icon_close_blue);
                txvSlideListTitle.setText(temp);
                switch (listTag) {

                    case 1://links
                        ArrayList<UserDefinedLink> lks = FiltersManager.updateLinksList();
                        if (lks != null) {
                            ((LinkListStickyHeaderAdapter) finaladapter).setAllBookLinks(lks);
                            ((LinkListStickyHeaderAdapter) finaladapter).notifyDataSetChanged();
                            lsvListView.setAdapter(((LinkListStickyHeaderAdapter) finaladapter));
                        } else {
                            lsvListView.setAdapter(finaladapter);
                        }
                        break;
                    case 2://bookmarks
                        ArrayList<BookTitleItem> bm = FiltersManager.updateBookmarkList();
                        if (bm != null) {
                            ((BookmarkListStickyHeaderAdapter) finaladapter).setRecordsList(bm);
                            ((BookmarkListStickyHeaderAdapter) finaladapter).notifyDataSetChanged();
                            lsvListView.setAdapter(((BookmarkListStickyHeaderAdapter) finaladapter));
                        } else {
                            lsvListView.setAdapter(finaladapter);
                        }

                        break;
                    case 3://highlights
                        ArrayList<BookTitleItem> highlights = FiltersManager.updateHighlightList(getActivity());
                        // The filtered highlights are cut to the scope stored by the last
                        // highlight refresh: chapter and page scopes cut, BOOK_LAYER keeps the
                        // whole filtered list.
                        if (FiltersManager.enumIndexBookLayerPrivateOfHighlight == Constants.IndexBookLayer.CHAPTER_LAYER) {
                            ArrayList<BookTitleItem> listThatIsNotInTheChapterHighlights = getListThatIsNotInTheChapter(highlights);
                            if (highlights != null) {
                                highlights.removeAll(listThatIsNotInTheChapterHighlights);
                            }
                        } else if (FiltersManager.enumIndexBookLayerPrivateOfHighlight == Constants.IndexBookLayer.PAGE_LAYER) {
                            ArrayList<BookTitleItem> listThatIsNotInThePageHighlights = getListThatIsNotInThePage(highlights);
                            if (highlights != null) {
                                highlights.removeAll(listThatIsNotInThePageHighlights);
                            }
                        }
                        if (highlights != null) {
                            ((HighlightListStickyHeaderAdapter) finaladapter).setRecordsList(highlights);
                            ((HighlightListStickyHeaderAdapter) finaladapter).notifyDataSetChanged();
                            slvSideListViewWithTitles.setAdapter(((HighlightListStickyHeaderAdapter) finaladapter));
                        }
                        break;
                    case 4://notes
                        final ArrayList<BookTitleItem> notes = FiltersManager.updateNoteListAfterFilter(getActivity());
                        // Notes get the same cut from the notes scope field, which the all-layers
                        // refreshes also write.
                        if (FiltersManager.enumIndexBookLayerPrivateOfNote == Constants.IndexBookLayer.CHAPTER_LAYER) {
                            ArrayList<BookTitleItem> listThatIsNotInTheChapterNotes = getListThatIsNotInTheChapter(notes);
                            if (notes != null) {
                                notes.removeAll(listThatIsNotInTheChapterNotes);
                            }
                        } else if (FiltersManager.enumIndexBookLayerPrivateOfNote == Constants.IndexBookLayer.PAGE_LAYER) {
                            ArrayList<BookTitleItem> listThatIsNotInThePageNotes = getListThatIsNotInThePage(notes);
                            if (notes != null) {
                                notes.removeAll(listThatIsNotInThePageNotes);
                            }
                        }
                        if (notes != null) {
                            ((NoteListStickyHeaderAdapter) finaladapter).setRecordsList(notes);
                            ((NoteListStickyHeaderAdapter) finaladapter).notifyDataSetChanged();
                            slvSideListViewWithTitles.setAdapter(((NoteListStickyHeaderAdapter) finaladapter));
                        }
                        break;

                    default:
                        break;

                }
            }
        });

        // The clear label is shown while the filter choices are open; the back handler hides it
        // again. Clear puts the list's filters back to their defaults and shows them, as on the
        // phone's filter screen.
        txvClean.setVisibility(View.VISIBLE);
        txvClean.setText(LocalRes.getString("TXT_clear"));
        txvClean.setOnClickListener(view -> {
            FiltersManager.resetFilters(listTag);
            // The filter rows are rebuilt into the list the adapter and the click listener both
            // hold, so notifyDataSetChanged is enough to show them; the records list is rebuilt
            // only on back.
            finalFilters.clear();
            finalFilters.addAll(FiltersManager.buildFilterList(listTag));
            filterListAdapter.notifyDataSetChanged();
        });

    }

    /**
     * Fills the sticky list with the book's audio rows in page order and sets a tap listener that
     * opens the row's page and closes the drawer; with no audio the book-scope empty text is shown
     * and the list hidden.
     */
    private void setAudioList(final StickyListHeadersListView slvSideListViewWithTitles, final TextView txvState) {
        ArrayList<AudioItemForListview> audios = getAudioList();
        if (audios != null && audios.size() > 0) {
            slvSideListViewWithTitles.setAdapter(new AudioListStickyHeaderAdapter(getActivity(), audios));

            slvSideListViewWithTitles.setOnItemClickListener((arg0, arg1, position, arg3) -> {
                AudioItemForListview record = (AudioItemForListview) arg0.getItemAtPosition(position);
                if (record != null) {
                    ReaderManager.getInstance().goToPage(record.pageNum);
                    closeSlidingMenu();
                }
            });

        } else {
            txvState.setText(LocalRes.getString("TXT_empty_data").replaceFirst("%@", LocalRes.getString("TXT_audio_indexes"))
                    .replaceFirst("%@", LocalRes.getString("TXT_book")));
            slvSideListViewWithTitles.setVisibility(View.GONE);
        }
    }

    /**
     * Wires the five bottom-bar actions: bookshelf, items waiting for download, go to page, search
     * and main menu. Each is bound on its frame, icon and label, so a tap on any part of an action
     * does the same thing.
     */
    private void setupBottomBar(View v) {

        FrameLayout frlBackToBookshelf = v.findViewById(R.id.frlBackToBookshelf);
        ImageButton imbBackToBookshelf = v.findViewById(R.id.imbBackToBookshelf);
        TextView txvBackToBookshelf = v.findViewById(R.id.txvBackToBookshelf);
        txvBackToBookshelf.setText(LocalRes.getString("TXT_bookshelf"));
        txvBackToBookshelf.setTypeface(fbOgen);
        frlBackToBookshelf.setOnClickListener(view -> setClickEventForBookshelf());
        imbBackToBookshelf.setOnClickListener(view -> setClickEventForBookshelf());
        txvBackToBookshelf.setOnClickListener(view -> setClickEventForBookshelf());

        FrameLayout frlItemsForDownload = v.findViewById(R.id.frlItemsForDownload);
        ImageButton imbItemsForDownload = v.findViewById(R.id.imbItemsForDownload);
        TextView txvtItemsForDownload = v.findViewById(R.id.txvItemsForDownload);
        txvtItemsForDownload.setText(LocalRes.getString("TXT_booksWaiting"));
        txvtItemsForDownload.setTypeface(fbOgen);
        frlItemsForDownload.setOnClickListener(view -> setClickEventForWaitingForDownload());
        imbItemsForDownload.setOnClickListener(view -> setClickEventForWaitingForDownload());
        txvtItemsForDownload.setOnClickListener(view -> setClickEventForWaitingForDownload());

        FrameLayout frlGoToPage = v.findViewById(R.id.frlGoToPage);
        ImageButton imbGoToPage = v.findViewById(R.id.imbGoToPage);
        TextView txvGoToPage = v.findViewById(R.id.txvGoToPage);
        txvGoToPage.setText(LocalRes.getString("TXT_jump_to_page"));
        txvGoToPage.setTypeface(fbOgen);
        // Go to page starts GoToPageActivity with no extras.
        frlGoToPage.setOnClickListener(view -> startActivity(new Intent(getActivity(), GoToPageActivity.class)));
        imbGoToPage.setOnClickListener(view -> startActivity(new Intent(getActivity(), GoToPageActivity.class)));
        txvGoToPage.setOnClickListener(view -> startActivity(new Intent(getActivity(), GoToPageActivity.class)));

        FrameLayout frlSearchInTheBook = v.findViewById(R.id.frlSearchInTheBook);
        ImageButton imbSearch = v.findViewById(R.id.imbSearchInTheBook);
        TextView txvSearch = v.findViewById(R.id.txvSearchInTheBook);
        txvSearch.setText(LocalRes.getString("TXT_search_in_book"));
        txvSearch.setTypeface(fbOgen);
        frlSearchInTheBook.setOnClickListener(view -> setClickEventForSearch(v));
        imbSearch.setOnClickListener(view -> setClickEventForSearch(v));
        txvSearch.setOnClickListener(view -> setClickEventForSearch(v));

        FrameLayout frlGeneralMenu = v.findViewById(R.id.frlGeneralMenu);
        ImageButton imbGenralMenu = v.findViewById(R.id.imbGenralMenu);
        TextView txvGenralMenu = v.findViewById(R.id.txvGeneralMenu);
        txvGenralMenu.setText(LocalRes.getString("TXT_main"));
        txvGenralMenu.setTypeface(fbOgen);
        frlGeneralMenu.setOnClickListener(view -> setClickEventForGeneralMenu());
        imbGenralMenu.setOnClickListener(view -> setClickEventForGeneralMenu());
        txvGenralMenu.setOnClickListener(view -> setClickEventForGeneralMenu());

        // Same parsing as in setupActionBar: a missing or non-numeric pref keeps 1, and only
        // values above 1 enlarge the labels.
        float fontScale = 1;
        try {
            fontScale = Float.parseFloat(KsSharedPrefs.INSTANCE.getString("font_scale"));
        } catch (NumberFormatException ex) {
            //ignore
        } catch (NullPointerException ex) {
            //ignore
        }

        if (fontScale > 1) {
            UiUtils.setFontSize(txvBackToBookshelf, fontScale);
            UiUtils.setFontSize(txvtItemsForDownload, fontScale);
            UiUtils.setFontSize(txvGoToPage, fontScale);
            UiUtils.setFontSize(txvSearch, fontScale);
            UiUtils.setFontSize(txvGenralMenu, fontScale);
        }

    }

    /**
     * Goes back through the Handler registered for BrowserActivity: home() runs and message 502 is
     * sent. With no handler registered nothing happens, home() included.
     */
    private void setClickEventForBookshelf() {
        Handler handler = NorterexApplication.getHandlerForClass(BrowserActivity.class.getName());
        if (handler != null) {
            home();
            handler.sendMessage(handler.obtainMessage(502, null));

        }
    }


    /**
     * Same pattern as the bookshelf action, with message 501.
     */
    private void setClickEventForWaitingForDownload() {
        Handler handler = NorterexApplication.getHandlerForClass(BrowserActivity.class.getName());
        if (handler != null) {
            home();
            handler.sendMessage(handler.obtainMessage(501, null));
        }

    }

    /**
     * Opens the search panel. The drawer views are found again in v by id, since setupBottomBar
     * does not receive the ones captured in setupActionBar.
     */
    private void setClickEventForSearch(View v) {
        showToolbars();
        ViewFlipper viewFlipper = v.findViewById(R.id.vifSlidingMenuFlipper);
        TextView txvSlideListTitle = v.findViewById(R.id.txvSlideListTitle);
        ImageButton imbFilter = v.findViewById(R.id.imbFilter);
        FrameLayout frlBookChapterPage = v.findViewById(R.id.frlBookChapterPage);
        // Search uses the same flipper child and frlSettings container as settings. A new
        // SearchBookFragment replaces the container's content on every tap.
        openSlidingMenu(viewFlipper, txvSlideListTitle, imbFilter, frlBookChapterPage, Constants.SEARCH_TYPE);
        SearchBookFragment searchBook = new SearchBookFragment();
        FragmentTransaction fTransaction = getFragmentManager().beginTransaction()
                .replace(R.id.frlSettings, searchBook, "SearchBookFragment");
        try {
            fTransaction.commit();
            // As for settings, the replaced panel's close request (503) is dropped.
            getFragmentManager().executePendingTransactions();
            mHandler.removeMessages(ConstantsBookReader.MSG_CLOSE_SLIDE_MENU);
        } catch (IllegalStateException ex) {
            KsLog.d("openBookReader", ex.getMessage());
        }
    }

    /**
     * Same pattern as the bookshelf action, with message 500.
     */
    private void setClickEventForGeneralMenu() {
        Handler handler = NorterexApplication.getHandlerForClass(BrowserActivity.class.getName());
        if (handler != null) {
            home();
            handler.sendMessage(handler.obtainMessage(500, null));

        }
    }

    /**
     * Updates the page label while the seek bar moves; it does not change the page. Progress 0 is
     * ignored and the label stays as it was.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        KsLog.i(TAG, "onProgressChanged() - page :" + progress + " fromTouch: " + fromUser);
        if (this.mPageNumberText != null) {
            if (progress == 0) {
                return;
            }

            // The label may differ from the page number. A label made only of digits comes first
            // in LTR: progress 12, label "10" and 300 pages give "10  (12 / 300)", and "(12 / 300)
            // 10" in RTL. Other labels swap sides: "xii" gives "(12 / 300)  xii" in LTR and "xii
            // (12 / 300)" in RTL.
            String pageLabel = ManagerBooks.convertPageNumberToPageLabel(progress);

            String pageNumberString = Integer.toString(progress);
            String text;
            if (TextUtils.isDigitsOnly(pageLabel)) {

                if (UiUtils.isLTR()) {
                    text = pageLabel + "  (" + pageNumberString + " / " + (mTotalPages) + ')';
                } else {
                    text = "(" + pageNumberString + " / " + (mTotalPages) + ')' + "  " + pageLabel;
                }

            } else {

                if (UiUtils.isLTR()) {
                    // '(' is a char, but the next operand is a String, so + joins text; if
                    // pageNumberString were an int, the first + would add numbers instead.
                    text = '(' + pageNumberString + " / " + (mTotalPages) + ')' + "  " + pageLabel;
                } else {
                    text = pageLabel + "  (" + pageNumberString + " / " + (mTotalPages) + ')';
                }

            }

            mPageNumberText.setText(text);
        }
    }

    /**
     * Nothing happens when a drag starts; the label is updated in onProgressChanged.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * The page jump happens once, when the finger is lifted, to the final progress. Progress 0
     * maps to page 1.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int pageNum = seekBar.getProgress();
        KsLog.i(TAG, "onProgressChanged() onStopTrackingTouch page :" + pageNum);
        if (pageNum != 0) {
            ReaderManager.getInstance().goToPage(pageNum);
        } else {
            ReaderManager.getInstance().goToPage(1);
        }
    }
}
