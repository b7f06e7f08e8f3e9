/*
 * Runs the phone layout of the book reader on top of the shared BookReader base: it finds and
 * wires the toolbars, slide menu, bottom navigation, page seek bar, bookmark strip and audio
 * player, then opens the book through ReaderManager with any DRM password. View tags carry state
 * between handlers: top bar 0 while the bars are shown and 1 after they slide away, audio bar 0
 * while shown and 1 while hidden, and slide menu "open" or "close". Text-selection popups, note,
 * link and bookmark actions each start a separate activity or fragment and pass the data it needs
 * in Intent extras. initUi must run before any handler here, because every handler reads the views
 * it stores.
 */
package com.norterex.app.reader;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.devbrackets.android.exomedia.ui.widget.EMVideoView;
import com.norterex.android.app.R;
import com.norterex.app.common.NorterexApplication;
import com.norterex.app.common.KsSharedPrefs;
import com.norterex.app.downloader.RestAPIManager;
import com.norterex.app.localization.LocalRes;
import com.norterex.app.manager.BmManager;
import com.norterex.app.manager.DRMManager;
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
import com.norterex.app.ui.adapters.BookReaderSlideMenuAdapter;
import com.norterex.app.ui.mobileActivities.AddAndEditLinkActivity;
import com.norterex.app.ui.mobileActivities.AddBookmarkActivity;
import com.norterex.app.ui.mobileActivities.AddNoteActivity;
import com.norterex.app.ui.mobileActivities.BookReaderMobileViewPagerActivity;
import com.norterex.app.ui.mobileActivities.DisplayLinkActivity;
import com.norterex.app.ui.mobileActivities.DisplayNoteActivity;
import com.norterex.app.ui.mobileActivities.GoToPageActivity;
import com.norterex.app.ui.mobileFragments.SearchBookFragment;
import com.norterex.app.ui.mobileFragments.SettingsFragment;
import com.norterex.app.utils.Constants;
import com.norterex.app.utils.KsLog;
import com.norterex.app.utils.UiUtils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Also acts as the listener for the page seek bar, which initUi registers, so the three SeekBar
 * callbacks at the end of the class turn a drag into a page jump.
 */
public class BookReaderMobile extends BookReader implements
        SeekBar.OnSeekBarChangeListener {

    public static final String TAG = "BookReaderMobile";

    // -------------------------------------------------------------------------------------------
    // fields
    // -------------------------------------------------------------------------------------------

    private LinearLayout mLilSlideManu;
    /**
     * Bookmark icon inside the inflated action bar. It stays null when the chosen action-bar
     * layout has no such view, so every use checks for null first.
     */
    private ImageButton mImbBookmarkForMobile;
    /**
     * Container of the page seek bar. It is hidden while the slide menu is open and shown again
     * when the menu closes.
     */
    private LinearLayout mLilForTheSeekBarMobile;

    // -------------------------------------------------------------------------------------------

    @Override
    protected synchronized void hideToolbarsDelayed() {
        // Cancels the pending timer first, so only one hide is ever scheduled and each new call
        // restarts the 2500 ms delay. The method is synchronized so two callers cannot both
        // replace the timer at once.
        cancelToolbarAnimation();
        mBarsAnimationTimer = new Timer("Bars Anim Timer");
        mBarsAnimationTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the timer's own thread, so all view changes are posted to
                // mHandler rather than done here.
                mHandler.post(() -> {
                    // Tag 1 marks the bars as hidden. toggleBookMark and the bookmark-strip close
                    // button read it to choose where to place the bookmark button and the audio
                    // bar.
                    mTopBar.setTag(1);
                    // Nothing slides while the slide menu is open, so the bars stay in place under
                    // the menu. The tag is still set to 1 above, though.
                    if (mLilSlideManu.getTag().equals("close")) {
                        // Slides the top bar up so that only a strip as tall as the bookmark
                        // button stays on screen. For example, a 120 px bar with a 40 px button
                        // ends at y = -80.
                        ObjectAnimator anim = ObjectAnimator.ofFloat(
                                mTopBar, "y",
                                0, -mTopBar.getHeight() + mBookmarkButton.getHeight());
                        anim.setDuration(300);
                        anim.start();

                        // Moves the bottom bar to y = main layout height, which puts it just past
                        // the lower edge.
                        ObjectAnimator anim1 = ObjectAnimator.ofFloat(
                                mBottomBar, "y", mMain.getHeight());
                        anim1.setDuration(300);
                        anim1.start();

                        // The bookmark text strip is shown only when the page has a bookmark,
                        // display is enabled, and the user has not closed the strip with its close
                        // button.
                        if (!mIsCloseBookmarkButtonClicked && mIsNeedToDisplayBookmark
                                && BmManager.pageHasBookmark(ReaderManager.getInstance().getCurrentPage())) {
                            ObjectAnimator bookmarkAnim = ObjectAnimator.ofFloat(mLilBookmarkContent, "y",
                                    mMain.getHeight() - mLilBookmarkContent.getHeight());
                            bookmarkAnim.setDuration(300);
                            bookmarkAnim.start();

                            if ((Integer) mAudioBar.getTag() == 0) {
                                // With the bookmark strip shown, the visible audio bar is stacked
                                // right above it. For example, with a 1920 px main layout, a 150
                                // px audio bar and a 100 px strip, the audio bar's top goes to
                                // 1670.
                                ObjectAnimator anim2 = ObjectAnimator.ofFloat(
                                        mAudioBar, "y",
                                        mMain.getHeight() - mAudioBar.getHeight() - mLilBookmarkContent.getHeight());
                                anim2.setDuration(300);
                                anim2.start();
                            } else {
                                // Audio bar tag 1 means no audio is active, so the bar is pushed
                                // off the bottom edge.
                                ObjectAnimator anim2 = ObjectAnimator.ofFloat(
                                        mAudioBar, "y", mMain.getHeight());
                                anim2.setDuration(300);
                                anim2.start();
                            }
                        } else {
                            // Without a bookmark to show, the strip is pushed off screen and the
                            // audio bar, if active, sits flush with the bottom edge.
                            ObjectAnimator bookmarkAnim = ObjectAnimator.ofFloat(mLilBookmarkContent, "y",
                                    mMain.getHeight());
                            bookmarkAnim.setDuration(300);
                            bookmarkAnim.start();

                            if ((Integer) mAudioBar.getTag() == 0) {
                                ObjectAnimator anim2 = ObjectAnimator.ofFloat(
                                        mAudioBar, "y", mMain.getHeight() - mAudioBar.getHeight());
                                anim2.setDuration(300);
                                anim2.start();
                            } else {
                                ObjectAnimator anim2 = ObjectAnimator.ofFloat(
                                        mAudioBar, "y", mMain.getHeight());
                                anim2.setDuration(300);
                                anim2.start();
                            }
                        }

                        // Clears the timer field now that the hide has run, so later calls start
                        // from a clean state.
                        cancelToolbarAnimation();
                        if (ReaderManager.getInstance() != null) {
                            // While the bars are hidden, the small floating bookmark button takes
                            // over from the action-bar icon for pages that have a bookmark.
                            if (BmManager.pageHasBookmark(ReaderManager.getInstance().getCurrentPage())) {
                                mBookmarkButton.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });

            }
        }, 2500);
    }

    /**
     * Updates both bookmark indicators for the current page: the action-bar icon and the floating
     * button over the page.
     */
    @Override
    void toggleBookMark(boolean hasBookmark) {
        if (hasBookmark) {
            if (mImbBookmarkForMobile != null) {
                mImbBookmarkForMobile.setImageResource(R.drawable.icon_bookmark_small_red);
            }
            // The floating button gets its size from an integer resource, used for both width and
            // height, so it stays square.
            mBookmarkButton.setBackgroundResource(R.drawable.icon_bookmark_small_red);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mBookmarkButton.getLayoutParams();

            params.width = params.height = getResources().getInteger(R.integer.mobile_bookmark_size);
            mBookmarkButton.setLayoutParams(params);
            // While the bars are shown (tag 0) the action-bar icon already shows the bookmark, so
            // the floating button is hidden. It becomes visible only after hideToolbarsDelayed has
            // set the tag to 1.
            if ((Integer) mTopBar.getTag() == 0) {
                mBookmarkButton.setVisibility(View.INVISIBLE);
            } else {
                mBookmarkButton.setVisibility(View.VISIBLE);
            }
        } else {
            if (mImbBookmarkForMobile != null) {
                // Without a bookmark, the icon returns to its plain form, the floating button
                // loses its background and the bookmark text strip is hidden.
                mImbBookmarkForMobile.setImageResource(R.drawable.icon_bookmark_small);
                mBookmarkButton.setBackgroundResource(0);
                hideBookmarkLayout();
            }
        }
        if (mImbBookmarkForMobile != null) {
            mImbBookmarkForMobile.refreshDrawableState();
        }

    }

    /**
     * Restores the normal audio icon on the link that drawAudioIconGray marked when playback
     * started. The close button of the audio bar calls this method.
     */
    @Override
    void drawAudioIconBlue() {
        if (mUdlForDrawAudioIconToBlueAgain != null) {

            Bitmap audioBlueBM = UiUtils
                    .getIconByDrawableId(R.drawable.icon_audio_mobile);
            // In left-to-right books the icon bitmap is turned 180 degrees before it is drawn.
            // Right-to-left books use it as stored.
            if (!isRtl) {
                Matrix matrix = new Matrix();
                matrix.postRotate(180);
                audioBlueBM = Bitmap.createBitmap(audioBlueBM, 0, 0,
                        audioBlueBM.getWidth(), audioBlueBM.getHeight(), matrix, true);
            }
            UdlManager.drawPageLinkAndSetDrawable(
                    mUdlForDrawAudioIconToBlueAgain, audioBlueBM);

            // Clears the pending link so that a second call does nothing until another audio link
            // is played.
            mUdlForDrawAudioIconToBlueAgain = null;
        }
    }

    /**
     * Shows the copy, note, mark, speech and add-link popup for the current text selection at the
     * given point. mPopupDialogShown blocks a second popup while one is up.
     */
    @Override
    void createPopupDialog(int x, int y) {

        if (mPopupDialogShown) {
            return;
        }

        DlgInterface dlgInterface = new DlgInterface() {
            @Override
            public void handleCopyButton() {
                // Each button handler removes the selection overlay first, then runs its action on
                // mCurrentTextSelection.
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
                // The mark popup replaces this one, so the flag is set again to keep new selection
                // popups blocked while it is open.
                mPopupDialogShown = true;
            }

            @Override
            public void handleTtsButton() {
                removeOverlay();
                // The "speaking" popup is shown only when speak returns 0. For any other return
                // value, nothing appears after the overlay is removed.
                if (NorterexTextToSpeech.INSTANCE
                        .speak(mCurrentTextSelection.getSelectedText()) == 0) {
                    createTTSActivePopupDialog(mCurrentTextSelection);
                }

            }

            @Override
            public void handleAddLinkButton() {
                removeOverlay();
                AddLinkHandler(mCurrentTextSelection);

            }
        };

        PopupDlgManager pdm = new PopupDlgManager(getActivity(), dlgInterface);
        ViewGroup dialog = pdm.getRootView();
        // addDialogView places the popup's root view at the touch coordinates, and the flag is
        // then set so the early return above applies.
        addDialogView(dialog, x, y);
        mPopupDialogShown = true;
    }

    /**
     * Opens the note viewer for a tapped note icon. mIconClicked is set before the activity
     * starts, so further taps are ignored until it is cleared.
     */
    @Override
    void performNoteIconClick(AnnotationData anData) {
        if (mIconClicked || anData == null) {
            return;
        }
        long[] linkId;
        // The annotation's unique id can hold one or more annotation ids. If none can be extracted
        // the tap is ignored, and the flag is left unset.
        linkId = extractAnnotationIds(anData.getUniqueId());
        if (linkId == null) {
            return;
        }
        mIconClicked = true;
        Intent intent = new Intent(getActivity(), DisplayNoteActivity.class);
        Bundle bundle = new Bundle();
        buildAllBookTitleLists();
        intent.putExtra("NoteViewer.NoteId", linkId);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Handles a tap on a user-defined link icon. It collects the links on the tapped page whose
     * ids appear in the annotation, then plays an audio link directly or lists the matches in
     * DisplayLinkActivity.
     */
    @Override
    void performUserDefinedLinkClick(AnnotationData anData) {

        // if already clicked don't do anything.
        if (mIconClicked) {
            return;
        }

        long[] linkId;
        // A null anData throws inside this try, so it is logged and the method returns like the
        // other failed-extraction cases.
        try {
            String uniqueId = anData.getUniqueId();
            if (uniqueId == null) {
                KsLog.w(TAG, "Cannot extract LinkID from AnnotationData.. abort");
                return;
            }
            KsLog.d("uniqueId", uniqueId);

            linkId = extractAnnotationIds(uniqueId);
            if (linkId == null) {
                KsLog.w(TAG, "Cannot extract LinkID from AnnotationData.. abort");
                return;
            }
        } catch (Exception e) {
            KsLog.e(TAG, e.toString());
            return;
        }

        // Only the links of the annotation's own page are searched, and each is matched against
        // every extracted id.
        int pageToSearch = anData.getPage();
        ArrayList<UserDefinedLink> lpp = UdlManager
                .getLinksForPage(pageToSearch);
        ArrayList<UserDefinedLink> selectedLinks = new ArrayList<>();

        boolean containsAudioLink = false;
        UserDefinedLink audioLink = null;

        // search all links for page and match based on linkId.
        if (linkId.length > 0) {
            for (UserDefinedLink udl : lpp) {
                for (long aLinkId : linkId) {
                    if (udl.getLinkId() == aLinkId) {
                        selectedLinks.add(udl);
                        // media type 6 is an audio link
                        if (udl.getMediaType() == 6) {
                            containsAudioLink = true;
                            audioLink = udl;
                            // This break only leaves the loop over ids. The scan over the page's
                            // links goes on, so when there are several audio matches audioLink
                            // ends up as the last one.
                            break;
                        }

                    }
                }
            }
        }

        // Any audio match wins over the other selected links: the audio URL is the configured
        // audio base URL with the link's URL appended, the audio bar appears and the link's icon
        // is drawn gray until drawAudioIconBlue restores it.
        if (containsAudioLink) {
            // if the link contains audio then start playing it in our audio
            // bar
            emVideoView.setVideoURI(Uri.parse(Constants.getAudioUrl()
                    + audioLink.getURL()));
            displayAudioBar();
            drawAudioIconGray(audioLink);
        } else {
            // call Activity to show a list of the links
            UdlManager.setLinksPerLine(selectedLinks);
            // The matched links are handed over through UdlManager before the activity starts.
            // what_to_display = 1 asks DisplayLinkActivity for the link list.
            Intent intent = new Intent(getActivity(), DisplayLinkActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("what_to_display", 1);
            intent.putExtras(bundle);
            startActivity(intent);
        }

    }

    /**
     * Opens the note editor for the selection. The editor gets the book id, the selection itself
     * and the selection's center point in pixels.
     */
    @Override
    void createNote(boolean fromMenu, TextSelectionDetails details,
                    Highlight copyHighlight) {

        // If the fragment is no longer attached to an activity, nothing happens.
        if (getActivity() != null) {

            Intent intent = new Intent(getActivity(), AddNoteActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("what_to_display", 3);
            bundle.putString("book_id", currentBookId);
            RectF rect = details.getSelectionRect();
            // The center is truncated to whole pixels. For example, a selection rect (100, 200,
            // 300, 261) gives x = 200 and y = 230.
            int xPosition = (int) rect.centerX();
            int yPosition = (int) rect.centerY();
            intent.putExtra("NoteEditor.xPosition", xPosition);
            intent.putExtra("NoteEditor.yPosition", yPosition);
            intent.putExtra("text_selection_data", details);
            intent.putExtras(bundle);
            startActivity(intent);
        }


    }

    /**
     * Called after the link editor saves: the link is stored in UdlManager first and then drawn,
     * so the drawing step can find it.
     */
    @Override
    void addLinkAfterSaving() {
        UdlManager.addLink(mUserLinkBeingAdded);
        mIsRunning = true;
        UdlManager.drawPageLink(mUserLinkBeingAdded);
    }

    /**
     * Starts the link editor with the URL and the page, after tagging mUserLinkBeingAdded with the
     * table-of-contents item TOCManager returns.
     */
    @Override
    void openAddLink(String url, int currentPage) {
        Intent intent = new Intent(getActivity(), AddAndEditLinkActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("url_key", url);
        bundle.putInt("for_page", currentPage);
        intent.putExtras(bundle);
        TocItem tocItem = TOCManager.getTocItemByPageNumber();
        // When no table-of-contents entry is found, the link keeps its previous tocTitle and
        // tocItem.
        if (tocItem != null) {
            mUserLinkBeingAdded.tocTitle = tocItem.title;
            mUserLinkBeingAdded.tocItem = tocItem;
        }

        // The link is handed to UdlManager before the editor starts, so the editor can show it and
        // send it to the server.
        UdlManager.setUlForDisplayAndSendToTheServer(mUserLinkBeingAdded);
        startActivity(intent);
    }

    /**
     * Looks up and wires every reader view, then opens the book. The view tags set here are the
     * starting states that the animations and handlers elsewhere in the class depend on.
     */
    @Override
    void initUi(View rootView) {
        KsLog.i(TAG, "initUi()");
        mWindowManager = (WindowManager) getActivity().getSystemService(
                Context.WINDOW_SERVICE);
        mInputMethodManager = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        mTopBar = (RelativeLayout) rootView.findViewById(R.id.topBar);
        // Starting tags: top bar 0 means bars shown, audio bar 1 means no audio.
        // hideToolbarsDelayed and the close handlers check these values.
        mTopBar.setTag(0);
        mBottomBar = (LinearLayout) rootView.findViewById(R.id.bottomBar);
        mAudioBar = (LinearLayout) rootView.findViewById(R.id.lilPlayer);
        mAudioBar.setTag(1);
        mMain = (RelativeLayout) rootView.findViewById(R.id.mainLayout);
        mBookTitleView = (TextView) rootView.findViewById(R.id.BookTitle);
        mBookTitleView.setTypeface(tfOpenSansHebrew);
        mBookmarkButton = (Button) rootView.findViewById(R.id.BtnBookMark);

        RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams) mBookmarkButton.getLayoutParams();
        // The floating bookmark button goes on the left edge for right-to-left books and on the
        // right edge otherwise, with the same margin resource in both cases.
        if (isRtl) {
            params.leftMargin = (int) getResources().getDimension(R.dimen.pos_bookmark_margin);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        } else {
            params.rightMargin = (int) getResources().getDimension(R.dimen.pos_bookmark_margin);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        }
        mBookmarkButton.setLayoutParams(params);


        // The action bar's menu button reads mLilSlideManu only when clicked, so that view may be
        // looked up after this call.
        setupActionBar(rootView);
        mLilSlideManu = rootView.findViewById(R.id.lilSlideManu);
        mLilSlideManu.setTag("close");
        ListView lsvSlideMenu = (ListView) rootView
                .findViewById(R.id.lsvSlideMenu);
        // The labels and the icons are parallel lists: index i of one must match index i of the
        // other, and the click handler below relies on the same order.
        ArrayList<String> menuItemText = new ArrayList<>();
        menuItemText.add(LocalRes.getString("TXT_table_of_content"));
        menuItemText.add(LocalRes.getString("TXT_notes"));
        menuItemText.add(LocalRes.getString("TXT_highlights"));
        menuItemText.add(LocalRes.getString("TXT_bookmarks"));
        menuItemText.add(LocalRes.getString("TXT_links"));
        menuItemText.add(LocalRes.getString("TXT_audio"));
        menuItemText.add(LocalRes.getString("TXT_settings"));
        ArrayList<Integer> menuItemIconId = new ArrayList<>();
        menuItemIconId.add(R.drawable.list_ul__fontawesome);
        menuItemIconId.add(R.drawable.file_o__fontawesome);
        menuItemIconId.add(R.drawable.pencil__fontawesome);
        menuItemIconId.add(R.drawable.bookmark__fontawesome);
        menuItemIconId.add(R.drawable.link__fontawesome);
        menuItemIconId.add(R.drawable.volume_up__fontawesome);
        menuItemIconId.add(R.drawable.icon_settings_readermenu_blue);
        lsvSlideMenu.setAdapter(new BookReaderSlideMenuAdapter(getActivity(),
                menuItemText, menuItemIconId));
        lsvSlideMenu.setOnItemClickListener((parent, view, position, id) -> {
            // Any item closes the menu and refreshes the title lists before it opens its screen.
            closeSlideMenu();
            buildAllBookTitleLists();
            Bundle bundle = new Bundle();
            // Position 6 (settings) is added as a fragment in content_frame on the back stack.
            // executePendingTransactions runs the commit at once instead of later.
            if (position == 6) {

                SettingsFragment settingsFragment = new SettingsFragment();
                settingsFragment.setSettingsDialogParameters(getActivity(), currentTheme, this, mIsNeedToDisplayBookmark);

                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.add(R.id.content_frame, settingsFragment, "SettingsFragment");
                transaction.addToBackStack(null);
                transaction.commit();
                fragmentManager.executePendingTransactions();
            } else {

                // Positions 0 to 5 open the view pager with item_num = 5 - position, so the table
                // of contents (0) maps to 5 and audio (5) maps to 0.
                switch (position) {
                    case 0: // table of content
                        bundle.putInt("item_num", 5);
                        break;
                    case 1: // notes
                        bundle.putInt("item_num", 4);
                        break;
                    case 2: // high lights
                        bundle.putInt("item_num", 3);
                        break;
                    case 3: // book marks
                        bundle.putInt("item_num", 2);
                        break;
                    case 4: // links
                        bundle.putInt("item_num", 1);
                        break;
                    case 5: // audios
                        bundle.putInt("item_num", 0);
                        break;

                }
                Intent intent = new Intent(getActivity(),
                        BookReaderMobileViewPagerActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        mLilForTheSeekBarMobile = rootView.findViewById(R.id.lilForTheSeekBar);
        // Clicks on the seek-bar container are only logged.
        mLilForTheSeekBarMobile.setOnClickListener(v -> KsLog.d("mLilForTheSeekBarMobile", "clicked"));
        FrameLayout frlGeneralMenu = rootView.findViewById(R.id.frlGeneralMenu);
        FrameLayout frlSearch = rootView.findViewById(R.id.frlSearch);
        FrameLayout frlBackToBooks = (FrameLayout) rootView
                .findViewById(R.id.frlBackToBooks);
        FrameLayout frlGoToPage = rootView.findViewById(R.id.frlGoToPage);

        ImageButton imbGeneralMenu = rootView.findViewById(R.id.imbGenralMenu);
        ImageButton imbSearch = rootView.findViewById(R.id.imbSearch);
        ImageButton imbBackToBooks = rootView.findViewById(R.id.imbBackToBooks);
        ImageButton imbGoToPage = rootView.findViewById(R.id.imbGoToPage);

        TextView txvGeneralMenu = rootView.findViewById(R.id.txvGeneralMenu);
        TextView txvSearch = rootView.findViewById(R.id.txvSearch);
        TextView txvBackToBooks = rootView.findViewById(R.id.txvBackToBooks);
        TextView txvGoToPage = rootView.findViewById(R.id.txvGoToPage);
        // Must run before the labels are changed, because it scales down the size the text views
        // start with.
        setFontSize(txvGeneralMenu, txvSearch, txvBackToBooks, txvGoToPage);
        txvGeneralMenu.setText(LocalRes.getString("TXT_main"));
        txvSearch.setText(LocalRes.getString("TXT_search"));
        txvBackToBooks.setText(LocalRes.getString("TXT_books"));
        txvGoToPage.setText(LocalRes.getString("TXT_jump_to_page"));

        // The Hebrew-capable Open Sans face is used for left-to-right interfaces and fbOgen for
        // right-to-left ones.
        if (UiUtils.getUiDirection() == UiUtils.UiDirection.LTR) {
            txvGeneralMenu.setTypeface(tfOpenSansHebrew);
            txvSearch.setTypeface(tfOpenSansHebrew);
            txvBackToBooks.setTypeface(tfOpenSansHebrew);
            txvGoToPage.setTypeface(tfOpenSansHebrew);
        } else {
            txvGeneralMenu.setTypeface(fbOgen);
            txvSearch.setTypeface(fbOgen);
            txvBackToBooks.setTypeface(fbOgen);
            txvGoToPage.setTypeface(fbOgen);
        }
        // The frame, icon and label of each bottom-bar item all call the same method, so a tap
        // anywhere on the item behaves the same way.
        frlGeneralMenu.setOnClickListener(v -> setItemsColorInBottomBarMain(imbGeneralMenu, txvGeneralMenu, imbSearch,
                txvSearch, imbBackToBooks, txvBackToBooks));
        frlSearch.setOnClickListener(v -> setItemsColorInBottomBarSearch(imbGeneralMenu, txvGeneralMenu, imbSearch, txvSearch,
                imbBackToBooks, txvBackToBooks));
        frlBackToBooks.setOnClickListener(v -> setItemsColorInBottomBarBackToBooks(imbGeneralMenu, txvGeneralMenu, imbSearch,
                txvSearch, imbBackToBooks, txvBackToBooks));
        frlGoToPage.setOnClickListener(v -> setItemsColorInBottomBarGoToPage(imbGeneralMenu, txvGeneralMenu, imbSearch, txvSearch,
                imbBackToBooks, txvBackToBooks));
        imbGeneralMenu.setOnClickListener(v -> setItemsColorInBottomBarMain(imbGeneralMenu, txvGeneralMenu, imbSearch,
                txvSearch, imbBackToBooks, txvBackToBooks));
        imbSearch.setOnClickListener(v -> setItemsColorInBottomBarSearch(imbGeneralMenu, txvGeneralMenu, imbSearch, txvSearch,
                imbBackToBooks, txvBackToBooks));
        imbBackToBooks.setOnClickListener(v -> setItemsColorInBottomBarBackToBooks(imbGeneralMenu, txvGeneralMenu, imbSearch,
                txvSearch, imbBackToBooks, txvBackToBooks));
        imbGoToPage.setOnClickListener(v -> setItemsColorInBottomBarGoToPage(imbGeneralMenu, txvGeneralMenu, imbSearch, txvSearch,
                imbBackToBooks, txvBackToBooks));
        txvGeneralMenu.setOnClickListener(v -> setItemsColorInBottomBarMain(imbGeneralMenu, txvGeneralMenu, imbSearch,
                txvSearch, imbBackToBooks, txvBackToBooks));
        txvSearch.setOnClickListener(v -> setItemsColorInBottomBarSearch(imbGeneralMenu, txvGeneralMenu, imbSearch, txvSearch,
                imbBackToBooks, txvBackToBooks));
        txvBackToBooks.setOnClickListener(v -> setItemsColorInBottomBarBackToBooks(imbGeneralMenu, txvGeneralMenu, imbSearch,
                txvSearch, imbBackToBooks, txvBackToBooks));
        txvGoToPage.setOnClickListener(v -> setItemsColorInBottomBarGoToPage(imbGeneralMenu, txvGeneralMenu, imbSearch,
                txvSearch, imbBackToBooks, txvBackToBooks));
        mSeekBar = (SeekBar) rootView.findViewById(R.id.SeekBar);
        mSeekBar.setOnSeekBarChangeListener(this);
        // In right-to-left books the seek bar is turned 180 degrees, so dragging toward the left
        // moves forward through the pages.
        if(isRtl)
        {
        	mSeekBar.setRotation(180);
        }

        mPageNumberText = (TextView) rootView.findViewById(R.id.BookTextPageNum);

        mLilBookmarkContent = rootView.findViewById(R.id.lilBookmarkContent);
        mTxvBookmarkContent = (TextView) rootView.findViewById(R.id.txvBookmarkContent);
        ImageView imvCloseBookmarkContent = rootView.findViewById(R.id.imvCloseBookmarkLayout);
        // Closing the bookmark strip sets mIsCloseBookmarkButtonClicked, which stops
        // hideToolbarsDelayed from bringing the strip back. The active audio bar is then
        // repositioned to fill the freed space.
        imvCloseBookmarkContent.setOnClickListener(view -> {
            hideBookmarkLayout();
            mIsCloseBookmarkButtonClicked = true;
            // With the bars shown (tag 0), the audio bar sits right above the bottom bar. With the
            // bars hidden, it sits on the bottom edge. If no audio is active (tag 1), it is not
            // moved.
            if ((Integer) mTopBar.getTag() == 0) {
                if ((Integer) mAudioBar.getTag() == 0) {
                    ObjectAnimator anim2 = ObjectAnimator.ofFloat(
                            mAudioBar, "y",
                            mMain.getHeight() - mBottomBar.getHeight()
                                    - mAudioBar.getHeight());
                    anim2.setDuration(300);
                    anim2.start();
                }
            } else {

                if ((Integer) mAudioBar.getTag() == 0) {
                    ObjectAnimator anim2 = ObjectAnimator.ofFloat(
                            mAudioBar, "y",
                            mMain.getHeight() - mAudioBar.getHeight());
                    anim2.setDuration(300);
                    anim2.start();
                }
            }
        });

        RestAPIManager.LicenseDrmBook currentBook = DRMManager.getInstance(NorterexApplication.getAppContext())
                .getBookDrmLicense(currentBookId);
        String password = null;
        int licenseId = 0;
        // A password is passed only when the DRM license has a non-empty one. Without it, password
        // stays null and licenseId stays 0.
        if (currentBook != null && !TextUtils.isEmpty(currentBook.getPassword())) {
            password = currentBook.getPassword();
            KsLog.d(TAG, "life-cycle: book password is set");
            licenseId = Integer.parseInt(currentBook.getLicense_id());
        }
        KsLog.d(TAG, "life-cycle : initial page = " + initialPage);
        OpenBookParams openBookParams = new OpenBookParams(fileName, isRtl, password, initialPage,
                currentTheme, licenseId, currentPageNumberFromMainMenu);

        KsPdfViewCtrl mPdfViewCtrl = (KsPdfViewCtrl) rootView
                .findViewById(R.id.pdfviewctrl);

        // Opening the book is the last step, after all views and listeners are ready.
        ReaderManager.getInstance().openReader(mPdfViewCtrl, mHandler, openBookParams);

    }

    /**
     * Shows the delete dialog when the current page already has a bookmark and the add dialog when
     * it does not.
     */
    @Override
    void createBookmarkOrRemoveIt() {
        int pageNumber = ReaderManager.getInstance().getCurrentPage();
        if (!BmManager.pageHasBookmark(pageNumber)) {
            createBookmarkDialog(false).show();

        } else {

            createBookmarkDialog(true).show();
        }

    }

    // -------------------------------------------------------------------------------------------
    // Places where UI elements are initialized.
    // -------------------------------------------------------------------------------------------
    @Override
    void setAudioListeners(View rootView) {
        // The video view plays the audio of audio links. The fragment receives its prepared
        // callback.
        emVideoView = (EMVideoView) rootView
                .findViewById(R.id.video_view);

        emVideoView.setOnPreparedListener(this);
        ImageButton imbBack = rootView.findViewById(R.id.imbBack);
        imbBack.setOnClickListener(view -> {
        });
        mImbPauseAndPlay = (ImageButton) rootView.findViewById(R.id.imbPauseAndPlay);
        mImbPauseAndPlay.setTag(1);
        // Play button tag 0 means playing: a tap pauses, sets the tag to 1 and shows the play
        // icon. With tag 1, playAfterPause resumes playback.
        mImbPauseAndPlay.setOnClickListener(view -> {
            if ((Integer) mImbPauseAndPlay.getTag() == 0) {
                emVideoView.pause();
                mImbPauseAndPlay.setTag(1);
                mImbPauseAndPlay.setImageResource(R.drawable.audio_play);
            } else {
                playAfterPause();
            }
        });
        mTxvlength = (TextView) rootView.findViewById(R.id.txvlength);
        ImageView closeAudio = (ImageView) rootView
                .findViewById(R.id.imvCloseAudioLayout);
        // Closing the audio bar stops playback and restores the link's normal icon through
        // drawAudioIconBlue.
        closeAudio.setOnClickListener(view -> {
            hideAudioBar();
            emVideoView.stopPlayback();
            drawAudioIconBlue();
        });
        mSebLength = (SeekBar) rootView.findViewById(R.id.sebLength);
        mSebLength
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // The player seeks only when the finger lifts. The bar's progress is
                        // passed straight to seekTo, so the bar's scale must match the player's
                        // position units.
                        emVideoView.seekTo(seekBar.getProgress());
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar,
                                                  int progress, boolean fromUser) {

                    }
                });
    }

    // -------------------------------------------------------------------------------------------
    // UI helpers
    // -------------------------------------------------------------------------------------------

    private void buildAllBookTitleLists() {
        // The highlight title list is replaced with a copy of the book title list only when that
        // list is non-empty. Otherwise the previous highlight list is kept.
        buildBookTitleList();
        if (mBookTitleList != null && mBookTitleList.size() > 0) {
            bookTitleHighLightList = new ArrayList<>(
                    mBookTitleList);
        }
    }

    /**
     * Inflates the action-bar layout chosen by UiUtils into the actionBar container and wires the
     * controls it contains. Any of them may be absent, hence the null checks.
     */
    private void setupActionBar(View rootView) {
        RelativeLayout actionBarLayout = rootView.findViewById(R.id.actionBar);
        View actionBar = getActivity().getLayoutInflater().inflate(UiUtils.getActionBarLayout(), actionBarLayout, true);
        TextView devModeTextView = rootView.findViewById(R.id.dev_mode_txt);
        // The developer-mode label stays visible only in DEV mode.
        if (Constants.sMode != Constants.Mode.DEV) {
            devModeTextView.setVisibility(View.GONE);
        }
        ImageButton imageButton = actionBar.findViewById(androidx.appcompat.R.id.home);
        if (imageButton != null) {
            imageButton.setOnClickListener(view -> home());
        }
        ImageButton imvMenu = actionBar.findViewById(R.id.imbMainManu);
        if (imvMenu != null) {
            imvMenu.setOnClickListener(view -> {
                // The menu button toggles the slide menu, using its tag to tell whether it is
                // currently open.
                if (mLilSlideManu.getTag().equals("close")) {
                    openSlideMenu();
                } else {
                    closeSlideMenu();
                }
            });
        }


        mImbBookmarkForMobile = actionBar.findViewById(R.id.imbBookmarkForMobile);
        if (mImbBookmarkForMobile != null) {
            mImbBookmarkForMobile.setOnClickListener(view -> createBookmarkOrRemoveIt());
        }


    }


    /**
     * The animation runs in from the right in left-to-right interfaces and from the left
     * otherwise. The page seek bar is hidden while the menu is open.
     */
    private void openSlideMenu() {
        Animation inFromRight;
        if (UiUtils.getUiDirection() == UiUtils.UiDirection.LTR) {
            inFromRight = AnimationUtils.loadAnimation(getActivity(), R.anim.reader_slide_right_in);
        } else {
            inFromRight = AnimationUtils.loadAnimation(getActivity(), R.anim.reader_slide_left_in);
        }
        mLilSlideManu.setVisibility(View.VISIBLE);
        mLilSlideManu.startAnimation(inFromRight);
        mLilSlideManu.setTag("open");
        mLilForTheSeekBarMobile.setVisibility(View.GONE);
    }

    private void closeSlideMenu() {
        Animation inFromRight;
        if (UiUtils.getUiDirection() == UiUtils.UiDirection.LTR) {
            inFromRight = AnimationUtils.loadAnimation(getActivity(), R.anim.reader_slide_left_out);
        } else {
            inFromRight = AnimationUtils.loadAnimation(getActivity(), R.anim.reader_slide_right_out);
        }
        // The menu is set to GONE before its exit animation starts. The tag switches back to
        // "close", which lets hideToolbarsDelayed slide the bars again.
        mLilSlideManu.setVisibility(View.GONE);
        mLilSlideManu.startAnimation(inFromRight);
        mLilSlideManu.setTag("close");
        mLilForTheSeekBarMobile.setVisibility(View.VISIBLE);
    }

    /**
     * Builds, without showing it, the bottom-anchored dialog used for adding, deleting or editing
     * the current page's bookmark. isDeleteDialog selects the labels and what the main button
     * does.
     */
    private Dialog createBookmarkDialog(final boolean isDeleteDialog) {

        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.add_bookmark_dialog);
        final TextView txvDeleteOrAddBookmark = dialog.findViewById(R.id.txvDeleteOrAddBookmark);
        txvDeleteOrAddBookmark.setOnClickListener(v -> {
            // The page is read when the button is tapped, not when the dialog is built, so the
            // action always applies to the page on screen at that time.
            int pageNumber = ReaderManager.getInstance().getCurrentPage();


            if (!isDeleteDialog) {
                dialog.dismiss();
                // In add mode the icon is marked as bookmarked before the editor opens, and the
                // editor gets the book, user and page.
                toggleBookMark(true);
                Intent intent = new Intent(getActivity(),
                        AddBookmarkActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("what_to_display", 0);
                bundle.putString("book_id",
                        currentBookId);
                bundle.putString("user_id",
                        KsSharedPrefs.INSTANCE
                                .getString("my_id"));
                bundle.putInt("page_number", pageNumber);

                intent.putExtras(bundle);
                startActivity(intent);
            } else {
                toggleBookMark(false);
                // In delete mode the page's bookmark is looked up through manageBookmark, marked
                // with prepareToDelete and written back through updateItemInDb. No write happens
                // when no bookmark is returned.
                Bookmark bookmark = BmManager.manageBookmark(Integer.parseInt(currentBookId), pageNumber,
                        "", false);
                if (bookmark != null) {
                    bookmark.prepareToDelete();
                    BmManager.updateItemInDb(bookmark);
                }
                dialog.dismiss();
            }

        });

        final TextView txvCancel = dialog.findViewById(R.id.txvCancel);
        txvCancel.setText(LocalRes.getString("TXT_cance_add_link"));
        txvCancel.setOnClickListener(v -> dialog.dismiss());

        final TextView txvEditBookmark = dialog.findViewById(R.id.txvEditBookmark);
        txvEditBookmark.setText(LocalRes.getString("TXT_edit_bookmark"));
        txvEditBookmark.setOnClickListener(v -> {
            dialog.dismiss();
            int pageNumber = ReaderManager.getInstance().getCurrentPage();
            toggleBookMark(true);
            Intent intent = new Intent(getActivity(),
                    AddBookmarkActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("what_to_display", 0);
            bundle.putString("book_id",
                    currentBookId);
            bundle.putString("user_id",
                    KsSharedPrefs.INSTANCE
                            .getString("my_id"));
            bundle.putInt("page_number", pageNumber);
            // Editing sends the existing bookmark text with an edit flag, so the same
            // AddBookmarkActivity opens filled in.
            bundle.putString("bookmark_content", BmManager.getBookmarkText(pageNumber));
            bundle.putBoolean("bookmark_content_edit", true);
            intent.putExtras(bundle);
            startActivity(intent);
        });
        txvDeleteOrAddBookmark.setTypeface(tfOpenSansHebrew);
        txvCancel.setTypeface(tfOpenSansHebrew);
        txvEditBookmark.setTypeface(tfOpenSansHebrew);
        if (!isDeleteDialog) {
            // In add mode the edit option is made INVISIBLE rather than GONE, so it still takes up
            // its space in the layout.
            txvEditBookmark.setVisibility(View.INVISIBLE);
            txvDeleteOrAddBookmark.setText(LocalRes.getString("TXT_add_bookmark"));
        } else {
            (txvDeleteOrAddBookmark).setText(LocalRes.getString("TXT_delete_bookmark"));
        }

        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = null;
        if (window != null) {
            wlp = window.getAttributes();
        }

        if (wlp != null) {
            // Anchors the dialog to the bottom of the screen and gives it a transparent
            // background, so only the layout's own shapes show.
            wlp.gravity = Gravity.BOTTOM;
            window.setAttributes(wlp);
        }
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;


    }


    /**
     * Undoes a font scale above 1 stored in preferences by dividing the first label's pixel size
     * by it and giving that size to all four labels. For example, 42 px with a scale of 1.3
     * becomes about 32.3 px.
     */
    private void setFontSize(TextView txvGeneralMenu, TextView txvSearch, TextView txvBackToBooks, TextView txvGoToPage) {
        KsSharedPrefs sharedPrefs = KsSharedPrefs.INSTANCE;
        float fontScale = 1;
        try {
            // A missing or unparsable "font_scale" value leaves the scale at 1, and then no label
            // is resized.
            fontScale = Float.parseFloat(sharedPrefs.getString("font_scale"));
        } catch (NumberFormatException | NullPointerException ignored) {

        }
        if (fontScale > 1.0) {
            try {
                float size = txvGeneralMenu.getTextSize() / fontScale;
                txvGeneralMenu.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
                txvSearch.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
                txvBackToBooks.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
                txvGoToPage.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

            } catch (NumberFormatException ignored) {
                KsSharedPrefs prefs = KsSharedPrefs.INSTANCE;
                prefs.putString("font_scale", "1.0", true);
            }
        }

    }

    /**
     * Highlights the main-menu item in blue, turns search and books grey, and opens the navigation
     * drawer from the left in left-to-right interfaces or from the right otherwise.
     */
    @SuppressLint("RtlHardcoded")
    private void setItemsColorInBottomBarMain(ImageButton imbGenralMenu, TextView txvGenralMenu, ImageButton imbSearch,
                                              TextView txvSearch, ImageButton imbBackToBooks, TextView txvBackToBooks) {
        imbGenralMenu.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.icon_hamburger_mainmenu_blue));
        txvGenralMenu.setTextColor(ContextCompat.getColor(getActivity(), R.color.application_blue));
        imbSearch.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.icon_search_readermenu));
        txvSearch.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_color_grey));
        imbBackToBooks.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.icon_bookshelf_mainmenu));
        txvBackToBooks.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_color_grey));
        DrawerLayout drawerLayout = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
        if (UiUtils.getUiDirection() == UiUtils.UiDirection.LTR) {
            drawerLayout.openDrawer(Gravity.LEFT);
        } else {
            drawerLayout.openDrawer(Gravity.RIGHT);
        }
    }

    /**
     * Highlights search and adds the search fragment to content_frame on the back stack. The
     * transaction runs at once so the fragment is on screen when this returns.
     */
    private void setItemsColorInBottomBarSearch(ImageButton imbGenralMenu, TextView txvGenralMenu, ImageButton imbSearch,
                                                TextView txvSearch, ImageButton imbBackToBooks, TextView txvBackToBooks) {
        imbGenralMenu.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.icon_hamburger_mainmenu));
        txvGenralMenu.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_color_grey));
        imbSearch.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.icon_search_readermenu_blue));
        txvSearch.setTextColor(ContextCompat.getColor(getActivity(), R.color.application_blue));
        imbBackToBooks.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.icon_bookshelf_mainmenu));
        txvBackToBooks.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_color_grey));
        SearchBookFragment searchBookFragment = new SearchBookFragment();
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.content_frame, searchBookFragment, "SearchBookFragment");
        transaction.addToBackStack(null);
        transaction.commit();
        fragmentManager.executePendingTransactions();
    }

    /**
     * Highlights the books item and closes the reader: the fragment found under this class's TAG
     * is removed without a state check, then finish is called. When no such fragment exists,
     * nothing closes.
     */
    private void setItemsColorInBottomBarBackToBooks(ImageButton imbGenralMenu, TextView txvGenralMenu, ImageButton imbSearch,
                                                     TextView txvSearch, ImageButton imbBackToBooks, TextView txvBackToBooks) {
        imbGenralMenu.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.icon_hamburger_mainmenu));
        txvGenralMenu.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_color_grey));
        imbSearch.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.icon_search_readermenu));
        txvSearch.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_color_grey));
        imbBackToBooks.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.icon_bookshelf_mainmenu_blue));
        txvBackToBooks.setTextColor(ContextCompat.getColor(getActivity(), R.color.application_blue));
        try {
            FragmentManager fm = getFragmentManager();
            Fragment fragment = fm.findFragmentByTag(TAG);
            if (fragment != null) {
                fm.beginTransaction().remove(fragment).commitAllowingStateLoss();
                finish();
            }
        } catch (IllegalStateException ex) {
            finish();
        }

    }

    /**
     * Resets the three highlighted items to grey, then opens the page-jump screen. The go-to-page
     * item itself gets no highlight.
     */
    private void setItemsColorInBottomBarGoToPage(ImageButton imbGenralMenu, TextView txvGenralMenu, ImageButton imbSearch,
                                                  TextView txvSearch, ImageButton imbBackToBooks, TextView txvBackToBooks) {
        imbGenralMenu.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.icon_hamburger_mainmenu));
        txvGenralMenu.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_color_grey));
        imbSearch.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.icon_search_readermenu));
        txvSearch.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_color_grey));
        imbBackToBooks.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.icon_bookshelf_mainmenu));
        txvBackToBooks.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_color_grey));
        Intent intent = new Intent(getActivity(),
                GoToPageActivity.class);
        startActivity(intent);
    }


    /**
     * Updates the page label while the seek bar moves, showing the book's page label for the page
     * number. A progress of 0 leaves the label unchanged.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        KsLog.i(TAG, "onProgressChanged() - page :" + progress + " fromTouch: " + fromUser);
        if (mPageNumberText != null) {
            if (progress == 0) {
                return;
            }
            String pageLabel = ManagerBooks.convertPageNumberToPageLabel(progress);
            mPageNumberText.setText(pageLabel);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * The page jump happens only when the finger lifts, not on every progress change. A progress
     * of 0 becomes page 1, so the reader never asks for page 0.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int progress = seekBar.getProgress();
        KsLog.i(TAG, "onProgressChanged() onStopTrackingTouch page :" + progress);

        if (progress != 0) {
            ReaderManager.getInstance().goToPage(progress);
        } else {
            ReaderManager.getInstance().goToPage(1);

        }

    }

}
