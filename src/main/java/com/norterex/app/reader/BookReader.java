/*
 * Runs the e-book reader screen as a fragment whose subclasses supply toolbars, notes, links and
 * audio through abstract hooks. onCreateView reads the book from arguments or saved state,
 * restores DRM and page data, opens the highlight, link and bookmark managers and then calls
 * initUi. After that, native reader events arrive as messages on the static MyHandler, which
 * updates page widgets, draws annotations and opens popups or editors. Popups are floating windows
 * tracked in a single overlay field, and bar positions are animated from Integer view tags. The
 * page is persisted through the DRM manager on removal, stop and state save, and static book state
 * is cleared on destroy.
 */
package com.norterex.app.reader;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.ui.widget.EMVideoView;
import com.norterex.android.app.R;
import com.norterex.app.common.NorterexApplication;
import com.norterex.app.common.KsSharedPrefs;
import com.norterex.app.js.params.BookOpened;
import com.norterex.app.js.params.JsMethodParam;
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
import com.norterex.app.reader.data.Highlight;
import com.norterex.app.reader.data.TextSelectionDetails;
import com.norterex.app.reader.data.UserDefinedLink;
import com.norterex.app.reader.jni.NativeEreader;
import com.norterex.app.reader.popup.MarkDlgInterface;
import com.norterex.app.reader.popup.RemoveHighlightDlgInterface;
import com.norterex.app.reader.popup.TTSActiveDialogInterface;
import com.norterex.app.ui.BrowserActivity;
import com.norterex.app.ui.activities.InternalWebBrowserActivity;
import com.norterex.app.ui.fragments.InternalWebBrowserFragment;
import com.norterex.app.utils.ConstantsBookReader;
import com.norterex.app.utils.FontUtils;
import com.norterex.app.utils.KsLog;
import com.norterex.app.utils.KsTimerLogger;
import com.norterex.app.utils.TimeDateUtils;
import com.norterex.app.utils.TxtUtils;
import com.norterex.app.utils.UiUtils;
import com.norterex.app.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Base fragment that holds the majority of the book reader components. Subclasses supply the
 * layout specific parts (toolbars, notes, links and audio).
 */
public abstract class BookReader extends Fragment implements ISettingsWindowListener,
        OnPreparedListener {

    public static final String TAG = "BookReader";

    private final int DEFAULT_FONT_SIZE = 16;
    /**
     * Static, so other components can reach it. onCreateView replaces it with a new instance and
     * registers it under this class's name with NorterexApplication, which is how reader events
     * are posted here.
     */
    protected static MyHandler mHandler;
    public static int currentOrientationMode = Configuration.ORIENTATION_PORTRAIT;
    public static boolean currentOrientationModeLock = false;
    /**
     * Lock obtained from NativeEreader. mIsRunning is written under it in onResume, and it is
     * passed to TOCManager.buildTocList, so these steps share the native renderer's lock.
     */
    private final Object mRenderLock;

    /**
     * Static, so it outlives the fragment instance. onCreateView ends the reader when it is empty,
     * and clearStaticVariable resets it on destroy.
     */
    public static String currentBookId = null;

    /**
     * Pending page jump, where -1 means none. onResume jumps to it and resets it.
     */
    private static int sJumpPageOnResume = -1;
    private static String sJumpLocationOnResume = null;

    /**
     * 0 is day and 1 is night. switchTheme flips it, and isNightTheme tests for 1.
     */
    public static int currentTheme = 0;
    public static ArrayList<BookTitleItem> bookTitleBookMarkList;
    /**
     * Static copies of title lists. bookTitleHighLightList is refilled from mBookTitleList in
     * MSG_PAGE_HIGHLIGHTS_UPDATE, and both lists are nulled for a new book and on destroy.
     */
    public static ArrayList<BookTitleItem> bookTitleHighLightList;
    /**
     * Page count from the reader, set in finishStartReader. buildBookTitleList uses mTotalPages +
     * 1 as the end of the last chapter, and initStaticVar resets it to 0.
     */
    public static int mTotalPages;

    /**
     * Two-step pair for the remove-highlight dialog. createRemoveTextHighlightDialog sets the
     * first flag and clears the second, and removePopupDialog removes the overlay only on a call
     * made after the second flag was set.
     */
    private boolean mRemovePopupDialogShown = false;
    private boolean mRemovePopupDialogShownAndSingleReaderTapIsClicked = false;
    public static boolean isRtl = false;
    /**
     * Annotation from the last click message. deleteUserDefinedLink uses it to redraw a combined
     * link annotation and then clears it.
     */
    private AnnotationData mCurrentAnnotationData = null;
    /**
     * Set by MSG_PAGE_ANNOTATION_CLICKED so the next MSG_SINGLE_READER_TAP is swallowed instead of
     * toggling the toolbars.
     */
    private boolean mIsClickedOnAnnotaion = false;

    /**
     * Static running flag. It decides whether finishStartReader reports success and is exposed
     * through isBookReaderVisible.
     */
    protected static boolean mIsRunning = false;

    protected Typeface fbOgen;
    protected Typeface tfOpenSansHebrew;
    private String currentBookTitle = "";
    private DRMManager mDrmManager;

    /**
     * Values stored as view tags on the bars and the play button. The Integer casts in this class
     * need each tagged view to hold one of these before it is read. On the play button,
     * LAYOUT_IS_VISIBLE means audio is playing and the pause icon is shown.
     */
    protected final int LAYOUT_IS_VISIBLE = 0;
    protected final int LAYOUT_IS_INVISIBLE = 1;
    /**
     * Static, and set to true in onCreateView when the stored client_id equals one specific value.
     * It selects the tablet audio icon and skips the phone-only bookmark-button and
     * browser-handler steps.
     */
    public static boolean tabletMode = false;

    /**
     * when this boolean value is true it means the current page has a bookmark and the user clicked on
     * 'x' button to close it
     */
    protected boolean mIsCloseBookmarkButtonClicked = false;
    /**
     * this field is used only to determine if we need or not to display bookmark automatically when
     * opening the reader
     */
    protected boolean mIsNeedToDisplayBookmark = true;

    /**
     * Link whose audio icon is currently drawn gray. drawAudioIconGray replaces it, and
     * MSG_OPEN_PAGE calls drawAudioIconBlue while it is set.
     */
    protected UserDefinedLink mUdlForDrawAudioIconToBlueAgain = null;
    protected boolean mPopupDialogShown = false;
    /**
     * Guards createMarkPopupDialog so only one mark popup is added. removePopupDialog and
     * doOptionHighlight reset it.
     */
    private boolean mTextHighlightPopupDialogShown = false;

    /**
     * Selection from the last MSG_TEXT_SELECT_COMPLETED, used for copying and note editing. A
     * plain reader tap clears it.
     */
    protected TextSelectionDetails mCurrentTextSelection = null;
    /**
     * Link assembled by AddLinkHandler and kept while the link editor fragment is open.
     */
    protected UserDefinedLink mUserLinkBeingAdded;
    protected EMVideoView emVideoView;

    protected LinearLayout mAudioBar;
    protected TextView mBookTitleView;
    protected Button mBookmarkButton;
    protected LinearLayout mBottomBar;
    protected ImageButton mImbPauseAndPlay;
    protected InputMethodManager mInputMethodManager;
    protected LinearLayout mLilBookmarkContent;
    protected RelativeLayout mMain;
    private ViewGroup mOverlayView;
    protected TextView mPageNumberText;
    protected SeekBar mSebLength;
    protected SeekBar mSeekBar;
    protected RelativeLayout mTopBar;
    protected TextView mTxvBookmarkContent;
    protected TextView mTxvlength;
    protected WindowManager mWindowManager;
    protected DrawerLayout root;

    protected boolean mAddNoteForPage;
    /**
     * Font size recorded from MSG_SET_FONT and carried through instance state. It starts at
     * DEFAULT_FONT_SIZE.
     */
    public int currentFont = DEFAULT_FONT_SIZE;
    protected boolean mIconClicked = false;

    /**
     * Track length read in onPrepared. play starts the progress timer only when this value is
     * nonzero.
     */
    private int trackDuartion;

    // Timer used to handle hiding and showing of the top bar (title, etc..)
    protected Timer mBarsAnimationTimer;


    /**
     * Fires every 500 ms while audio plays to move the length bar. It is cancelled before each
     * restart in play, on every page change and in onDestroy.
     */
    private Timer timerToUpdateProgressBar;
    /**
     * Page to open at, where -1 means unknown. It is filled from saved state or from the persisted
     * CURRENT_PAGE property.
     */
    protected int initialPage = -1;
    /**
     * Mirrors currentBookUrl so the URL can be saved as CURRENT_FILENAME and read back as the URL
     * on restore.
     */
    protected String fileName = null;
    protected String currentBookUrl = null;
    protected String currentBookLanguage = "1";
    public ArrayList<BookTitleItem> mBookTitleList;
    /**
     * Page passed by the caller when the book is opened from the main menu; it is 0 otherwise.
     */
    protected int currentPageNumberFromMainMenu = 0;

    protected final String strToReplace = "%@";

    /**
     * Runs before onCreateView. If the static field still holds a handler from an earlier
     * instance, that handler is registered again under this class name until onCreateView replaces
     * it.
     */
    public BookReader() {
        mRenderLock = NativeEreader.getRenderLock();
        KsLog.d(TAG, "BookReader()");
        if (mHandler != null) {
            NorterexApplication.registerHandlerForClass(mHandler,BookReader.class.getName());
        }
    }

    /**
     * Sets up the reader in a fixed order: reader manager, layout, fonts, DRM state, handler, book
     * data, per-book managers, initUi, then text-to-speech and key listeners. If the book id or
     * URL ends up empty, it pops itself through finish and returns the bare view, so the managers
     * and initUi are never started.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        KsLog.i(TAG, "life-cycle - onCreateView ");

        ReaderManager.getInstance().init(getActivity());

        final View view = inflater.inflate(UiUtils.getReaderLayout(), container, false);
        fbOgen = FontUtils.getFont(getActivity(), FontUtils.FONT_FB_OGEN);
        tfOpenSansHebrew = FontUtils.getFont(getActivity(), FontUtils.FONT_OPEN_SANS);

        getScreenWidth(getActivity());

        // Rotation follows the sensor while the book is open. onDestroy and setUserVisibleHint
        // force portrait.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

        String clientId = KsSharedPrefs.INSTANCE.getString("client_id");
        if (!TextUtils.isEmpty(clientId) && "classoos-tablet".equalsIgnoreCase(clientId)) {
            tabletMode = true;
        }

        // DRM state is restored at this point because restoreBookInfo below reads the persisted
        // book properties through mDrmManager, and saveDataToDB writes through it.
        mDrmManager = DRMManager.getInstance(getActivity().getApplicationContext());
        mDrmManager.restoreBookLicenseMap();
        mDrmManager.restoreBooksIdsEncryptedByDeviceId();
        mDrmManager.restoreBookPersistentInfo();

        // A fresh handler for each view creation; registering it replaces whatever the constructor
        // registered.
        mHandler = new MyHandler();
        NorterexApplication.registerHandlerForClass(mHandler, BookReader.class.getName());
        // restoreSavedInstanceState fills the id, page, theme, font, file name and language. The
        // restored page is then written back through saveDataToDB, which stores -1 when the bundle
        // had no page.
        if (savedInstanceState != null) {
            // Activity was killed and restored by the OS
            restoreSavedInstanceState(savedInstanceState);
            saveDataToDB(initialPage);
        } else {
            // Fragment is created from scratch, read the book data from its arguments
            Bundle args = getArguments();
            // Null arguments leave the static currentBookId unchanged, so the empty checks below
            // decide whether the reader goes on.
            if (args != null) {
                KsLog.i(TAG,
                        "life-cycle: set data( bookID,bookURL ) from startActivity .OpenBook shelf etc'");
                currentBookId = args.getString("CURRENT_BOOK_SERVER_ID");
                currentBookUrl = args.getString("CURRENT_BOOK_URL");
                currentBookLanguage = args.getString("CURRENT_BOOK_LANGUAGE");
                currentBookTitle = args.getString("CURRENT_BOOK_TITLE");

                String pageOffset = args.getString("CURRENT_PAGE_OFFSET");
                ManagerBooks.convertStringOffsetToObject(pageOffset);
                // getBoolean defaults to false, so a missing key also leads to page 0.
                if (args.getBoolean("CURRENT_IS_CLICKED_FROM_MAIN_MENU")) {
                    currentPageNumberFromMainMenu = args.getInt("CURRENT_PAGE_NUMBER_FROM_MAIN_MENU");
                    KsLog.d("currentPage", "fromMainManu: " + currentPageNumberFromMainMenu);
                } else {
                    currentPageNumberFromMainMenu = 0;
                }

                // Static per-book state is reset only on a fresh open with arguments, because
                // static fields outlive this fragment.
                initStaticVar();
            }

            // Loads the persisted CURRENT_PAGE into initialPage and copies the URL into fileName.
            restoreBookInfo();
        }

        KsLog.e(TAG, "BookID : " + currentBookId);
        isRtl = TxtUtils.isRtl(currentBookLanguage);
        // Both checks call finish, which pops the back stack, and return early. The book managers,
        // initUi and text-to-speech are then skipped.
        if (TextUtils.isEmpty(currentBookId)) {
            KsLog.e(TAG,
                    "life-cycle : bookId was NOT restored to BookReader activity !! finish the activity ! ");
            finish();
            return view;
        }

        if (TextUtils.isEmpty(currentBookUrl)) {
            KsLog.e(TAG,
                    "life-cycle : book path was NOT restored to BookReader activity !! finish the activity !");
            finish();
            return view;
        }

        // The per-book managers open before initUi. onDestroy and home close them again.
        HlManager.onBookOpen(currentBookId);
        UdlManager.onBookOpen(currentBookId);
        BmManager.onBookOpen(currentBookId);
        FiltersManager.onBookOpen();

        initUi(view);

        try {
            SDcard.initSD();
        } catch (IOException ex) {
            KsLog.e(TAG, "Error accessing SD card : " + ex);
        }

        // Any pending jump is dropped here. setJumpPageOnResume therefore has to be called after
        // view creation for onResume to act on it.
        sJumpLocationOnResume = null;
        sJumpPageOnResume = -1;

        // Get Display Metrics

        DisplayMetrics displaymetrics = new DisplayMetrics();
        // mWindowManager is only read after initUi. A NullPointerException from it is caught and
        // printed so setup continues.
        try {
            mWindowManager.getDefaultDisplay().getMetrics(displaymetrics);

        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }

        // Speech uses the book's locale. The listener closes the overlay when an utterance ends or
        // fails.
        Locale bookLocale = TxtUtils.getBookLocale(currentBookLanguage);
        BookReaderTtsListener bookReaderTtsListener = new BookReaderTtsListener();
        NorterexTextToSpeech.INSTANCE.init(getActivity(), bookLocale);
        NorterexTextToSpeech.INSTANCE.registerProgresListener(bookReaderTtsListener);

        // Acts only on key-up, so one back press removes the fragment once. Returning false leaves
        // the event to other listeners.
        view.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                popMyInstance();
            }
            return false;
        });
        setAudioListeners(view);
        KsTimerLogger.addSplit("onCreateView");
        KsTimerLogger.dumpToLog();
        return view;

    }

    /**
     * Retaining the instance keeps this fragment object and its fields across activity recreation.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        KsLog.i(TAG, "life-cycle - onActivityCreated ");

        super.onActivityCreated(savedInstanceState);
        setRetainInstance(true);
    }

    /**
     * Marks the reader running and performs a pending page jump. On phones it sends message 390
     * with FALSE to the BrowserActivity handler, and onDestroy sends the same code with TRUE.
     */
    @Override
    public void onResume() {
        KsLog.i(TAG, "life-cycle - onResume");
        super.onResume();
        // Written while holding the render lock shared with NativeEreader.
        synchronized (mRenderLock) {
            mIsRunning = true;
        }
        mIconClicked = false;

        // Handle pending goto requests
        if (sJumpLocationOnResume != null) {
            sJumpLocationOnResume = null;
        }

        if (sJumpPageOnResume != -1) {
            gotoScreen(sJumpPageOnResume);
            sJumpPageOnResume = -1;
        }


        if (!tabletMode) {
            Handler browserHandler = NorterexApplication
                    .getHandlerForClass(BrowserActivity.class.getName());
            if (null != browserHandler) {
                Message msg = browserHandler.obtainMessage(390, Boolean.FALSE);
                browserHandler.sendMessage(msg);
            }
        }
    }

    /**
     * When the fragment is being removed, it saves the current page and unregisters the handler by
     * registering null. On every pause, audio that is playing (tag LAYOUT_IS_VISIBLE) is paused
     * and the button switches to the play icon.
     */
    @Override
    public void onPause() {
        super.onPause();
        KsLog.i(TAG, "life-cycle - onPause");

        // finish
        if (isRemoving()) {
            KsLog.i(TAG, "isFinishing");
            mIsRunning = false;

            if (null != ReaderManager.getInstance()) {
                saveDataToDB(ReaderManager.getInstance().getCurrentPage());
            }
            NorterexApplication.registerHandlerForClass(null, BookReader.class.getName());
        }

        if (mImbPauseAndPlay != null) {
            if (((Integer) mImbPauseAndPlay.getTag()).intValue() == LAYOUT_IS_VISIBLE) {
                emVideoView.pause();
                mImbPauseAndPlay.setTag(LAYOUT_IS_INVISIBLE);
                mImbPauseAndPlay.setImageResource(R.drawable.audio_play);
            }
        }

    }

    /**
     * mIsRunning drops on every stop, so a book open that completes afterwards reports failure in
     * finishStartReader. On removal the page is saved again and the reader closed.
     */
    @Override
    public void onStop() {
        super.onStop();
        KsLog.i(TAG, "life-cycle - onStop");
        mIsRunning = false;


        if (isRemoving()) {
            saveDataToDB(ReaderManager.getInstance().getCurrentPage());
            ReaderManager.getInstance().closeReader();
        }
    }

    /**
     * Tears down in order: overlay, reader close, per-book managers, speech, progress timer and
     * native destroy. It then signals the browser handler and restores portrait.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onDestroy() {
        KsLog.i(TAG, "life-cycle- onDestroy");

        super.onDestroy();
        removeOverlay();

        ReaderManager.getInstance().closeReader();
        mIsRunning = false;

        HlManager.onBookClosed();
        UdlManager.onBookClosed();
        BmManager.onBookClosed();
        TOCManager.onBookClosed();
        FiltersManager.onBookClosed();
        NorterexTextToSpeech.INSTANCE.shutdown();
        System.gc();

        if (timerToUpdateProgressBar != null) {
            timerToUpdateProgressBar.cancel();
            timerToUpdateProgressBar = null;
        }
        ReaderManager.getInstance().destroyReader();

        if (!tabletMode) {
            Handler browserHandler =
                    NorterexApplication.getHandlerForClass(BrowserActivity.class.getName());
            if (null != browserHandler) {
                Message msg = browserHandler.obtainMessage(390, Boolean.TRUE);
                browserHandler.sendMessage(msg);
            }
        }

        Activity activity = getActivity();
        if (activity != null) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Static book data is cleared last, after the page saves in onPause and onStop that need
        // currentBookId have run.
        clearStaticVariable();

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        KsLog.i(TAG, "life-cycle- onLowMemory");

    }

    /**
     * Saves the id, page, theme, font, file name and language, and also persists the page through
     * saveDataToDB.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        KsLog.i(TAG, "life-cycle - onSaveInstanceState");
        outState.putString("CURRENT_BOOK_ID", currentBookId);

        int currentPage = ReaderManager.getInstance().getCurrentPage();
        KsLog.d("currentPage", "onSaveInstanceState: " + currentPage);
        // Negative pages are left out, so restoreSavedInstanceState falls back to -1.
        if (currentPage >= 0) {
            // In case of restoring from instance state then the initial page
            // will be
            // the page that restored in the saved instance state
            outState.putInt("CURRENT_PAGE", currentPage);
        }
        // Store current theme
        outState.putInt("CURRENT_THEME", currentTheme);

        outState.putInt("CURRENT_FONT", currentFont);

        // The URL travels only as CURRENT_FILENAME. restoreSavedInstanceState assigns it to both
        // fileName and currentBookUrl.
        outState.putString("CURRENT_FILENAME", fileName);
        // Store current Book Language
        outState.putString("CURRENT_BOOK_LANGUAGE", currentBookLanguage);
        saveDataToDB(ReaderManager.getInstance().getCurrentPage());
    }

    /**
     * Toggles between 0 and 1: 0 becomes 1, and 1 or any other value becomes 0. The reader then
     * redraws with the chosen theme.
     */
    @Override
    public void switchTheme() {
        KsLog.i(TAG, "switchTheme()");
        if (currentTheme == 0) {
            currentTheme = 1;
        } else {
            currentTheme = 0;
        }

        ReaderManager.getInstance().switchDayNightTheme(currentTheme);
    }


    @Override
    public void orientationRequest() {
        KsLog.i(TAG, "orientationRequest()");

    }

    /**
     * Checked on a bookmarked page shows the bookmark bar with its text. Otherwise it hides the
     * bar and stores isChecked as the auto-display flag, so unchecking also stops
     * displayBookmarkContentAndAudioPerPage from showing it on later pages.
     */
    @Override
    public void displayBookmarkContent(boolean isChecked) {
        KsLog.i(TAG, "displayBookmarkContent : isChecked=" + isChecked);
        int currentPage = ReaderManager.getInstance().getCurrentPage();
        if (isChecked) {
            mIsNeedToDisplayBookmark = true;
        }
        if (isChecked && BmManager.pageHasBookmark(currentPage)) {
            displayBookmarkLayout();
            mTxvBookmarkContent.setText(BmManager.getBookmarkText(currentPage));
            mIsNeedToDisplayBookmark = true;
        } else {
            hideBookmarkLayout();
            mIsNeedToDisplayBookmark = isChecked;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        KsLog.i(TAG, "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
        ReaderManager.getInstance().onConfigurationChanged(newConfig);
    }

    /**
     * Forces portrait each time the fragment becomes visible.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        KsLog.i(TAG, "setUserVisibleHint : isVisibleToUser=" + isVisibleToUser);
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    /**
     * Clear all static variables
     */
    private void clearStaticVariable() {
        currentBookId = null;
        sJumpLocationOnResume = null;
        bookTitleBookMarkList = null;
        bookTitleHighLightList = null;
    }

    /**
     * Move the book to the requested screen (page)
     *
     * @param page page to jump into
     */
    private void gotoScreen(int page) {
        ReaderManager.getInstance().goToPage(page);
    }

    /**
     * get screen width
     */

    private static void getScreenWidth(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
    }

    /**
     * Finish the logic of starting the reader after asynchronous operation of native methods have
     * finished
     */
    private void finishStartReader() {
        // Both paths send BookOpened to the main web fragment: success when the reader is still
        // running, failure when it was stopped before the native open completed. Only success
        // sizes the seek bar, sets the title, schedules hiding the bars and builds the TOC under
        // the render lock.
        JsMethodParam bookOpenedParams;

        if (mIsRunning == false)
        {
            // Opening of the book was aborted and there is no need to handle
            // further logic
            KsLog.d(TAG, "finish start reader aborted");
            bookOpenedParams = new BookOpened(currentBookId, Boolean.toString(false), "");
        } else {
            KsLog.d(TAG, "finish starting the reader");
            bookOpenedParams = new BookOpened(currentBookId, Boolean.toString(true), "");
            // The native page count becomes both the seek bar maximum and the static mTotalPages
            // used for chapter ranges.
            mTotalPages = ReaderManager.getInstance().getPageCount();
            mSeekBar.setMax(mTotalPages);

            mBookTitleView.setText(currentBookTitle);

            hideToolbarsDelayed();

            // Build TOC items list
            TOCManager.buildTocList(mRenderLock);
        }

        String paramsStr = bookOpenedParams.toJsonString();
        // Send confirmation message back to main shelf activity
        Utils.loadUrlToMainWebFragment(Utils.compileJsFunctionUrl("BookOpened", paramsStr));

        // The page-icon x offset is 120 px from the left edge, or from the right edge for RTL
        // books: with a view width of 1080 it becomes 960.
        int startPointXOffset = 120;
        if (isRtl) {
            startPointXOffset = ReaderManager.getInstance().getViewWidth() - 120;
        }
        setPageIconStartEndPoint(startPointXOffset);
    }


    /**
     * Called by the player when the media is ready. It hides the player's own controls, sizes the
     * length bar to the track duration and starts playback with progress updates.
     */
    @Override
    public void onPrepared() {
        KsLog.i(TAG, "onPrepared()");
        emVideoView.getVideoControls().setVisibility(View.GONE);
        trackDuartion = emVideoView.getDuration();
        mSebLength.setMax(trackDuartion);
        play();
    }

    /**
     * Cancel the timer for bars animation
     */
    protected synchronized void cancelToolbarAnimation() {
        // Synchronized with showToolbars so the check, cancel and null steps on
        // mBarsAnimationTimer do not interleave. A null field is what showToolbars reads as no
        // pending hide.
        if (mBarsAnimationTimer != null) {
            mBarsAnimationTimer.cancel();
            mBarsAnimationTimer.purge();
            mBarsAnimationTimer = null;
        }
    }

    private void setPageIconStartEndPoint(int x) {
        // Convert the top left screen point to page coordinates
        double[] topLeft = ReaderManager.getInstance().convertScreenToPagePoint((double) x, 150.0);
        if (null != topLeft) {
            double xInAvalonAuthorCoordinates = topLeft[0];
            double yInAvalonAuthorCoordinates = topLeft[1];
        }
        // Convert the bottom right screen point to page coordinates
        double[] bottomRight = ReaderManager.getInstance().convertScreenToPagePoint(x + 30.0, 150.0);
        if (null != bottomRight) {
            double xInAvalonAuthorCoordinates = bottomRight[0];
            double yInAvalonAuthorCoordinates = bottomRight[1];
        }
    }

    /**
     * Closes the reader by popping the back stack. An IllegalStateException, as thrown after state
     * has been saved, is logged and ignored.
     */
    protected void finish() {
        KsLog.i(TAG, "finish()");
        try {
            FragmentManager fragmentManager = getFragmentManager();
            if (fragmentManager != null) {
                fragmentManager.popBackStack();
            }
        } catch (IllegalStateException exception) {
            KsLog.d(TAG, exception.getMessage());
        }
    }

    private void updateSeekBarWidget(int page) {
        mSeekBar.setProgress(page);
    }


    /**
     * Draw highlights and links in separate thread that handles drawing of annotation
     *
     * @param currentPage page to draw its annotations
     */
    private void drawPageHighlightsAndLinks(final int currentPage) {
        // Runs on a new thread that prepares its own Looper, posts one task, and quits that Looper
        // from inside the task so Looper.loop returns and the thread ends. The task draws
        // highlights and then links for the page and both neighbours, so page 5 covers 4, 5 and 6.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                final Handler myHandler = new Handler();
                myHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // draw current page, then the next and previous ones
                        HlManager.drawPageHighlights(currentPage);

                        HlManager.drawPageHighlights(currentPage + 1);
                        HlManager.drawPageHighlights(currentPage - 1);

                        UdlManager.drawPageLinks(currentPage);
                        UdlManager.drawPageLinks(currentPage + 1);
                        UdlManager.drawPageLinks(currentPage - 1);
                        myHandler.removeCallbacks(this);
                        Looper.myLooper().quit();
                    }
                });
                Looper.loop();
            }
        }).start();
    }


    /**
     * Display bookmark content if page has bookmark
     *
     * @param page page to search bookmark in
     */
    private void displayBookmarkContentAndAudioPerPage(int page) {
        KsLog.i(TAG, "displayBookmarkContentAndAudioPerPage : page=" + page);

        // Update the text and show the layout if the page is a bookmark
        if (mIsNeedToDisplayBookmark && BmManager.pageHasBookmark(page)) {
            displayBookmarkLayout();
            mTxvBookmarkContent.setText(BmManager.getBookmarkText(page));
        } else {
            hideBookmarkLayout();
        }

        // If the audio bar is marked as hidden - move it out of view
        if (mAudioBar != null) {
            if (((Integer) mAudioBar.getTag()).intValue() == LAYOUT_IS_INVISIBLE) {
                hideAudioBar();
            }
        }

        // Audio from the previous page is stopped and its progress timer cancelled on every call.
        emVideoView.stopPlayback();
        if (timerToUpdateProgressBar != null) {
            timerToUpdateProgressBar.cancel();
            timerToUpdateProgressBar = null;
        }
    }

    /**
     * Display the Bookmark Layout according if topbar is visible or not
     */
    private void displayBookmarkLayout() {
        // The target y depends on whether the top bar, and with it the bottom bar, is shown. With
        // a 1000 px main view, a 100 px bookmark bar and an 80 px bottom bar, the bookmark bar
        // goes to 820, and a visible 60 px audio bar stacks above it at 760. Without the bars
        // these become 900 and 840.
        mLilBookmarkContent.setTag(LAYOUT_IS_VISIBLE);
        if (mLilBookmarkContent.getVisibility() == View.INVISIBLE) {
            mLilBookmarkContent.setVisibility(View.VISIBLE);
        }

        // If the top bar is in view mode then the bookmark must be placed above that bar
        if (((Integer) mTopBar.getTag()).intValue() == LAYOUT_IS_VISIBLE) {
            ObjectAnimator animation = ObjectAnimator.ofFloat(mLilBookmarkContent, "y",
                    mMain.getHeight() - mLilBookmarkContent.getHeight() - mBottomBar.getHeight());
            animation.setDuration(300);
            animation.start();
            if (((Integer) mAudioBar.getTag()).intValue() == LAYOUT_IS_VISIBLE) {
                ObjectAnimator animationIcon = ObjectAnimator.ofFloat(mAudioBar, "y",
                        mMain.getHeight() - mBottomBar.getHeight() - mAudioBar.getHeight() - mLilBookmarkContent
                                .getHeight());
                animationIcon.setDuration(300);
                animationIcon.start();
            }
        } else {
            ObjectAnimator animation = ObjectAnimator.ofFloat(mLilBookmarkContent, "y",
                    mMain.getHeight() - mLilBookmarkContent.getHeight());
            animation.setDuration(300);
            animation.start();
            if (((Integer) mAudioBar.getTag()).intValue() == LAYOUT_IS_VISIBLE) {
                ObjectAnimator animationAudioBar = ObjectAnimator.ofFloat(mAudioBar, "y",
                        mMain.getHeight() - mAudioBar.getHeight() - mLilBookmarkContent.getHeight());
                animationAudioBar.setDuration(300);
                animationAudioBar.start();
            }
        }
    }

    /**
     * Hide the Bookmark Layout
     */
    protected void hideBookmarkLayout() {
        // Sliding to y equal to the main height puts the bar just below the visible area. The tag
        // records the hidden state for the other layout code.
        mLilBookmarkContent.setTag(LAYOUT_IS_INVISIBLE);
        ObjectAnimator animation =
                ObjectAnimator.ofFloat(mLilBookmarkContent, "y", mMain.getHeight());
        animation.setDuration(300);
        animation.start();

    }

    /**
     * Hide the audio bar
     */
    protected void hideAudioBar() {
        // Same slide-out as the bookmark bar. The tag is what
        // displayBookmarkContentAndAudioPerPage and the bar layout code read.
        mAudioBar.setTag(LAYOUT_IS_INVISIBLE);

        ObjectAnimator animation = ObjectAnimator.ofFloat(mAudioBar, "y", mMain.getHeight());
        animation.setDuration(300);
        animation.start();

    }

    /**
     * Text-selection popups are removed at once. The remove-highlight dialog survives the first
     * call after it was shown, which only sets mRemovePopupDialogShownAndSingleReaderTapIsClicked,
     * and is removed on the next call.
     */
    private void removePopupDialog() {
        if (mPopupDialogShown || mTextHighlightPopupDialogShown) {
            mTextHighlightPopupDialogShown = false;
            removeOverlay();
        }

        if (mRemovePopupDialogShown) {
            if (mRemovePopupDialogShownAndSingleReaderTapIsClicked) {
                removeOverlay();
            } else {
                mRemovePopupDialogShownAndSingleReaderTapIsClicked = true;
            }
        }
    }

    /**
     * Remove overlay dialog from screen
     */
    protected void removeOverlay() {
        // Hides the soft keyboard for the overlay window first, then detaches the window. Errors
        // from removeView, such as for a view no longer attached, are logged.
        if (null != mOverlayView) {
            mInputMethodManager.hideSoftInputFromWindow(mOverlayView.getWindowToken(), 0);

            try {
                mWindowManager.removeView(mOverlayView);
            } catch (Exception except) {
                KsLog.d(TAG, except.toString());
            }

            // Nulling the field makes later calls skip removal until addDialogView adds a new
            // overlay.
            mOverlayView = null;
        }


        if (mPopupDialogShown) {
            mPopupDialogShown = false;
        }
    }

    /**
     * change Font
     *
     * @param value the cureent font
     */
    private void changeFont(int value) {
        // Only records the size; it is carried through onSaveInstanceState.
        currentFont = value;

    }

    /**
     * Delete user defined link from all relevant managers
     *
     * @param userLink user link to delete
     */
    private void deleteUserDefinedLink(UserDefinedLink userLink) {
        // Ids of zero or below are ignored.
        if (userLink.getLinkId() <= 0) {
            return;
        }

        // Deletion uses the stored link found by id and page, not the message object. Nothing
        // happens if no stored link is found.
        UserDefinedLink savedLink =
                UdlManager.getLink(userLink.getLinkId(), userLink.getPageNum());

        if (null == savedLink) {
            return;
        }
        AnnotationData annotationData = new AnnotationData(savedLink);

        // Remove link annotation from the reader
        ReaderManager.getInstance().deleteAnnotation(annotationData);

        // Remove link from UdlManager
        UdlManager.removeLink(savedLink);

        // A clicked annotation may combine several links. The links that remain are redrawn as one
        // annotation.
        if (null != mCurrentAnnotationData) {
            checkAndDrawUpdatedLinkAnnotation(userLink.getLinkId());
        }

        mCurrentAnnotationData = null;
    }

    /**
     * Handle drawing of updated link annotation if there are several links displayed
     *
     * @param deletedLinkId deleted link ID
     */
    private void checkAndDrawUpdatedLinkAnnotation(long deletedLinkId) {
        // Only annotations holding several ids are redrawn. The builder keeps every id except the
        // deleted one, each followed by a comma, and the last kept id selects the link to draw.
        // For ids 4, 7, 9 with 7 deleted, this gives "4,9," and link 9. A single-id annotation is
        // left for the caller to clear.
        KsLog.i(TAG, "checkAndDrawUpdatedLinkAnnotation : currentLinkId=" + deletedLinkId);

        long[] ids = extractAnnotationIds(mCurrentAnnotationData.getUniqueId());
        if (null != ids && ids.length != 1) {
            long mainId = -1;
            // Create string that contains the IDs of the annotation to display
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < ids.length; i++) {
                if (ids[i] != deletedLinkId) {
                    builder.append(ids[i]);
                    builder.append(",");
                    mainId = ids[i];
                } else {
                    ids[i] = -1;
                }
            }
            String newId = builder.toString();
            // Get link for drawing using the main ID and page number
            UserDefinedLink mainLink = UdlManager.getLink(mainId, mCurrentAnnotationData.getPage());

            // Update the annotation data with updated IDs
            AnnotationData annotationData = new AnnotationData(mainLink);
            annotationData.setUniqueId(newId);
            ReaderManager.getInstance().drawAnnotation(annotationData);
            mCurrentAnnotationData = null;
        }
    }

    /**
     * Extract IDs from unique ID string
     *
     * @param uniqueId string that could be built as: "id" or "id1,id2,,, idX"
     * @return the IDs as long primitive array
     */
    protected long[] extractAnnotationIds(String uniqueId) {

        // Duplicates are removed through a HashSet, so the order follows the set rather than the
        // string: "3,5,3" yields the two ids 3 and 5. Empty or null input returns null. split
        // drops a trailing comma, but an empty middle part such as "1,,2" reaches Long.parseLong
        // and throws NumberFormatException.
        long ids[] = null;
        if (TextUtils.isEmpty(uniqueId)) {
            return ids;
        }
        List<String> idsAsStrings = Arrays.asList(uniqueId.split(","));
        HashSet<String> hs = new HashSet<>();
        // Remove duplicate IDs
        hs.addAll(idsAsStrings);
        List<String> finalIds = new ArrayList<>();
        finalIds.addAll(hs);
        String[] idsAsStringArray = finalIds.toArray(new String[finalIds.size()]);
        if (idsAsStringArray.length > 0) {
            ids = new long[idsAsStringArray.length];
            for (int i = 0; i < idsAsStringArray.length; i++) {
                ids[i] = Long.parseLong(idsAsStringArray[i]);
            }
        }

        return ids;
    }



    /**
     * Builds mBookTitleList as TOC rows, each followed by the highlight rows of its chapter,
     * walking both lists once. A highlight stays in the current chapter while its page is below
     * the next TOC page minus 1, and the last chapter runs to mTotalPages + 1. Chapters without
     * highlights are skipped. Example: TOC pages 1, 10 and 20 with 30 pages, and highlights on 3,
     * 12 and 25, give TOC1, 3, TOC10, 12, TOC20, 25.
     */
    protected void buildBookTitleList() {
        if (null == mBookTitleList) {
            mBookTitleList = new ArrayList<BookTitleItem>();
        } else {
            mBookTitleList.clear();
        }

        HlManager.createBookTitleListFromHighLightList(1);
        BmManager.addBookamrksToBookTitle();
        KsLog.i(TAG, "bookTitleFromHighLightList.size()=" + HlManager.bookTitleFromHighLightList.size());
        // With no highlight rows the list stays empty, even when a TOC exists.
        if (HlManager.bookTitleFromHighLightList.size() <= 0) {
            return;
        }
        ArrayList<TocItem> tocList = null;
        if (null != TOCManager.tocList) {
            tocList = TOCManager.tocList;
        }

        int tocIndex = 0;
        int bookTitleIndex = 0;
        int highLightIndex = 0;
        int tocListSize = 0;
        if (null != tocList) {
            tocListSize = tocList.size();
        }

        if (null != tocList && tocList.size() > 0) {
            // Each pass adds a TOC item followed by the highlights that belong to it
            while (tocIndex < tocListSize) {
                Highlight highLight =
                        HlManager.bookTitleFromHighLightList.get(highLightIndex);
                KsLog.i(TAG, "highLightIndex=" + highLightIndex + " HighLight.page=" + highLight.mPageNum);
                TocItem tocItem = tocList.get(tocIndex);
                int fromTOCpage = 0;
                int toTOCpage = 0;
                if (tocIndex + 1 < tocList.size()) {
                    TocItem tocItemNext = tocList.get(tocIndex + 1);
                    toTOCpage = tocItemNext.page - 1;
                } else {
                    // The last chapter ends past the final page, so every remaining highlight fits
                    // in it.
                    toTOCpage = mTotalPages + 1;
                }
                KsLog.i(TAG, "tocIndex=" + tocIndex + " fromTOCpage=" + fromTOCpage + " toTOCpage=" +
                        toTOCpage);
                // Advances to the chapter whose range holds this highlight, where a page-0
                // highlight never advances. If the TOC runs out, the chapter last reached is used.
                while ((highLight.mPageNum < fromTOCpage || highLight.mPageNum >= toTOCpage) &&
                        highLight.mPageNum != 0) {
                    tocIndex++;
                    if (tocIndex >= tocList.size()) {
                        break;
                    }

                    tocItem = tocList.get(tocIndex);
                    fromTOCpage = tocItem.page - 1;
                    if (tocIndex + 1 >= tocList.size()) {
                        toTOCpage = mTotalPages + 1;
                    } else {
                        TocItem tocItemNext = tocList.get(tocIndex + 1);
                        toTOCpage = tocItemNext.page - 1;

                    }

                    KsLog.i(TAG, "tocIndex=" + tocIndex + " fromTOCpage=" + fromTOCpage + " toTOCpage=" +
                            toTOCpage);
                }
                KsLog.i(TAG, "add TOC item bookTitleIndex=" + bookTitleIndex);
                BookTitleItem item = new BookTitleItem();
                copyTocFieldsToBookTitleList(tocItem, item);
                mBookTitleList.add(bookTitleIndex, item);
                bookTitleIndex++;

                // Appends highlights until one lies beyond this chapter. Reaching the end of the
                // highlight list returns from the whole build, so later chapters are not added.
                while (highLight.mPageNum < toTOCpage || highLight.mPageNum == 0) {
                    item = new BookTitleItem();
                    copyHighLightFieldsToBookTitleList(highLight, item, highLight.mType);
                    mBookTitleList.add(bookTitleIndex, item);
                    bookTitleIndex++;
                    KsLog.i(TAG, "add entry highLightIndex =" + highLightIndex + " bookTitleIndex=" +
                            bookTitleIndex);
                    highLightIndex++;
                    if (highLightIndex >= HlManager.bookTitleFromHighLightList.size()) {
                        return;
                    }

                    highLight = HlManager.bookTitleFromHighLightList.get(highLightIndex);
                }
                tocIndex++;
            }
        } else {
            // Without a TOC, every highlight row is appended in list order.
            bookTitleIndex = 0;
            for (Highlight highlight : HlManager.bookTitleFromHighLightList) {
                BookTitleItem item = new BookTitleItem();
                copyHighLightFieldsToBookTitleList(highlight, item, highlight.mType);
                mBookTitleList.add(bookTitleIndex, item);
                bookTitleIndex++;
            }
        }
    }

    /**
     * TOC rows carry only the page and the fixed type 5, while highlight rows get the type passed
     * by the caller.
     */
    protected void copyTocFieldsToBookTitleList(TocItem tocItem, BookTitleItem item) {
        item.page = tocItem.page;
        item.type = 5;
    }

    /**
     * Copies the highlight fields into the row. Note text and highlight text are copied only when
     * non-null; otherwise the row keeps its own value.
     */
    protected void copyHighLightFieldsToBookTitleList(Highlight highLight, BookTitleItem item,
                                                      int type) {
        item.itemId = highLight.mItemId;
        item.type = type;
        item.isNote = highLight.mIsNote;
        item.isShared = highLight.mIsShared;
        item.page = highLight.mPageNum;
        if(null!=highLight.mNoteText)
        item.noteText = highLight.mNoteText;
        if(null !=highLight.mHighlightText)
        item.text = highLight.mHighlightText;
        item.date = highLight.mCreationDate;
        item.startLoc = highLight.mStartLocation;
        item.highlightColor = highLight.mColor;
        item.bookmarkName = highLight.bookmarkName;
        item.firstName = highLight.firstName;
        item.lastName = highLight.lastName;
        item.userType = highLight.userType;
        item.imageUrl = highLight.imageUrl;
        item.userID = highLight.mUserId;

    }

    /**
     * Copy the current text selection to the clipboard
     */
    protected void doOptionCopyToClipboard( ) {
        // Copies the selection as plain text. A missing selection, empty text or missing clipboard
        // service copies nothing, and a NullPointerException, such as from a null activity, is
        // swallowed.
        if (mCurrentTextSelection == null) {
            KsLog.i(TAG, "No text to copy !!");
            return;
        }

        String selectedText = mCurrentTextSelection.getSelectedText();
        try {
            if (!TextUtils.isEmpty(selectedText)) {
                ClipboardManager clipboard =
                        (ClipboardManager) getActivity().getApplicationContext().getSystemService(
                                Context.CLIPBOARD_SERVICE);

                ClipData clip = ClipData.newPlainText("Copied Text", selectedText);
                if (null != clipboard) {
                    clipboard.setPrimaryClip(clip);
                }
            } else {
                KsLog.i(TAG, "No text to copy !!");
            }
        } catch (NullPointerException exeception) {
            String msg = exeception.getMessage();
        }
    }

    /**
     * Shows a popup whose button stops speech and closes the popup. Its x is 500 px left of the
     * selection centre, and addDialogView lifts y by 100: a centre at (700, 400) gives a window at
     * (200, 300).
     */
    protected void createTTSActivePopupDialog(TextSelectionDetails selectionDetails) {
        PopupDlgManager popup =
                new PopupDlgManager(getActivity(), new TTSActiveDialogInterface() {
                    @Override
                    public void stopTTSEngine() {
                        removeOverlay();
                        NorterexTextToSpeech.INSTANCE.stop();
                    }
                });

        RectF selectionRect = selectionDetails.getSelectionRect();
        // Calculate popup dialog position by tap position
        int x = (int) selectionRect.centerX() - 500;
        int y = (int) selectionRect.centerY();
        addDialogView(popup.getRootView(), x, y);
        mTextHighlightPopupDialogShown = true;
    }

    /**
     * Adds the view as a floating window at (xPos, yPos - 100) from the top-left, sized to its
     * content. FLAG_NOT_TOUCH_MODAL lets touches outside it reach the windows behind. The view is
     * kept in mOverlayView so removeOverlay can detach it, and an IllegalArgumentException from
     * addView is swallowed.
     */
    @SuppressLint("RtlHardcoded")
    protected void addDialogView(ViewGroup mainView, int xPos, int yPos) {
        try {
            mOverlayView = mainView;

            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.alpha = 1f;
            lp.format = PixelFormat.TRANSPARENT;
            lp.gravity = Gravity.LEFT | Gravity.TOP;
            lp.x = xPos;
            lp.y = yPos - 100;
            lp.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

            mOverlayView.setFocusableInTouchMode(true);

            // Back is consumed on both key-down and key-up. Only key-up clears the selection and
            // removes the overlay, so one press acts once.
            mOverlayView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            ReaderManager.getInstance().clearSelection();
                            removeOverlay();
                        }
                        return true;
                    }

                    return false;
                }
            });

            mWindowManager.addView(mOverlayView, lp);
        } catch (IllegalArgumentException ex) {
            String msg = ex.getMessage();
        }
    }

    /**
     * Prepares a new user-defined link for the selection and opens InternalWebBrowserFragment in
     * link-editor mode 11 with a default web search for the selected text. The link id is the
     * current time in milliseconds, shared by mUserLinkBeingAdded and the editor arguments.
     */
    protected void AddLinkHandler(TextSelectionDetails selectionDetails) {
        Bundle bundle = new Bundle();
        bundle.putInt("LinkEditor.mode", 11);

        // The language value of the default search URL is replaced with the user_language
        // preference.
        String defaultURL = "http://www.google.com/search?hl=en&q=".replace("en",
                KsSharedPrefs.INSTANCE.getString("user_language"));
        bundle.putString("LinkEditor.url", defaultURL);

        String text = "";
        String startPoint = "";
        String endPoint = "";
        int pageNum = 0;

        // If selectionDetails is null, the NullPointerException is caught and the empty strings
        // and page 0 remain.
        try {
            text = selectionDetails.getSelectedText();
            startPoint = selectionDetails.getPageStaringPoint();
            endPoint = selectionDetails.getPageEndPoint();
            pageNum = selectionDetails.getPageNum();

        } catch (NullPointerException exeception) {
            String msg = exeception.getMessage();
        }

        String creatorID = KsSharedPrefs.INSTANCE.getString("my_id");
        long linkID = System.currentTimeMillis();
        String bookID = currentBookId;
        String typeId = KsSharedPrefs.INSTANCE.getString("my_type_id");


        Date currentDate = new Date(System.currentTimeMillis());
        String date = TimeDateUtils.dateDateToString(currentDate);

        String firstName = KsSharedPrefs.INSTANCE.getString("my_first_name");
        String lastName = KsSharedPrefs.INSTANCE.getString("my_last_name");
        String userName = KsSharedPrefs.INSTANCE.getString("my_type");
        String imagePath = KsSharedPrefs.INSTANCE.getString("my_profile_img");

        // Built from the selection range and the user's identity fields in shared preferences. The
        // remaining constructor arguments are fixed zeros, 5 and empty strings.
        mUserLinkBeingAdded =
                new UserDefinedLink(creatorID, linkID, bookID, pageNum, startPoint, endPoint, 0, 0,
                        5, 0, "", "",
                        "", firstName, lastName, userName, date,
                        imagePath, "", typeId, null, "", "");


        bundle.putString("LinkEditor.searchTerm", text);
        bundle.putString("LinkEditor.bookId", bookID);
        bundle.putString("LinkEditor.userId", creatorID);
        bundle.putString("LinkEditor.linkId", String.valueOf(linkID));
        bundle.putString("LinkEditor.userType", "");
        bundle.putInt("LinkEditor.pageNumber", pageNum);
        bundle.putString("LinkEditor.startPosition", startPoint);
        bundle.putString("LinkEditor.endPosition", endPoint);

        Fragment internalWebBrowserFragment = new InternalWebBrowserFragment();
        internalWebBrowserFragment.setArguments(bundle);

        // The editor is added over content_frame with a back stack entry.
        // executePendingTransactions makes it present before returning, and closeFragment pops
        // this entry when removing it by tag.
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            FragmentTransaction localFragmentTransaction =
                    fragmentManager.beginTransaction().add(R.id.content_frame,
                            internalWebBrowserFragment, "InternalWebBrowserFragment");
            localFragmentTransaction.addToBackStack(null);
            localFragmentTransaction.commit();
            fragmentManager.executePendingTransactions();
        }
    }

    /**
     * Stores the highlight through HlManager, draws it on the reader, records its page with
     * setPageHighlightsDrawn, and re-enables the mark popup.
     */
    protected void doOptionHighlight(int color, TextSelectionDetails textSelection) {

        Highlight highlight = HlManager.addHighLightToTheBook(currentBookId, color, textSelection);
        AnnotationData annotationData = new AnnotationData(highlight);
        ReaderManager.getInstance().highlightSelectedText(annotationData);
        HlManager.setPageHighlightsDrawn(highlight.mPageNum);
        mTextHighlightPopupDialogShown = false;
    }

    /**
     * Opens only when no mark popup is shown and a selection exists. Each of the five buttons
     * applies its own color resource and then closes the overlay. The position is the tap point
     * minus resource padding, which stays 0 without an activity, and addDialogView then lifts it
     * another 100 px.
     */
    protected void createMarkPopupDialog(final TextSelectionDetails textSelection) {
        if (!mTextHighlightPopupDialogShown) {
            if (textSelection != null) {
                PopupDlgManager popup =
                        new PopupDlgManager(getActivity(), new MarkDlgInterface() {
                            @Override
                            public void handleButton_1() {
                                doOptionHighlight(Utils.getColorAsInt(getActivity(),R.color.mark_popup_btn1_color),
                                        textSelection);
                                removeOverlay();
                            }

                            @Override
                            public void handleButton_2() {
                                doOptionHighlight( Utils.getColorAsInt(getActivity(),R.color.mark_popup_btn2_color),
                                        textSelection);
                                removeOverlay();
                            }

                            @Override
                            public void handleButton_3() {
                                doOptionHighlight(Utils.getColorAsInt(getActivity(),R.color.mark_popup_btn3_color),
                                        textSelection);
                                removeOverlay();
                            }

                            @Override
                            public void handleButton_4() {
                                doOptionHighlight(Utils.getColorAsInt(getActivity(), R.color.mark_popup_btn4_color),
                                        textSelection);
                                removeOverlay();
                            }

                            @Override
                            public void handleButton_5() {
                                doOptionHighlight( Utils.getColorAsInt(getActivity(),R.color.mark_popup_btn5_color),
                                        textSelection);
                                removeOverlay();
                            }
                        });

                // Calculate popup dialog position
                int x, y, xPadding = 0, yPadding = 0;
                if (getActivity() != null) {
                    xPadding =
                            getActivity().getResources().getInteger(R.integer.mark_popup_pedding_x);
                    yPadding =
                            getActivity().getResources().getInteger(R.integer.mark_popup_pedding_y);
                }
                x = (int) textSelection.xTap - xPadding;
                y = (int) textSelection.yTap - yPadding;

                addDialogView(popup.getRootView(), x, y);
                mTextHighlightPopupDialogShown = true;
            }
        }
    }

    /**
     * Show the toolbars and setup the timers
     */
    protected synchronized void showToolbars() {
        // On phones, the bookmark button is hidden when the current page already has a bookmark.
        if(!tabletMode && null != ReaderManager.getInstance()) {
            if (BmManager.pageHasBookmark(ReaderManager.getInstance().getCurrentPage())) {
                mBookmarkButton.setVisibility(View.INVISIBLE);
            }
        }
        // A call while mBarsAnimationTimer is set cancels that timer and returns. The bars then
        // stay shown without animating again.
        if (mBarsAnimationTimer != null) {
            // The animation is in progress, cancel it instead of starting a new one
            cancelToolbarAnimation();
            return;
        }


        mTopBar.setTag(LAYOUT_IS_VISIBLE);

        // The top bar slides down to y 0, starting with only the bookmark button's height showing:
        // a 120 px bar with a 40 px button animates from -80.
        ObjectAnimator animationTopBar =
                ObjectAnimator.ofFloat(mTopBar, "y", -mTopBar.getHeight() + mBookmarkButton.getHeight(), 0);
        animationTopBar.setDuration(300);
        animationTopBar.start();

        ObjectAnimator animation =
                ObjectAnimator.ofFloat(mBottomBar, "y", mMain.getHeight() - mBottomBar.getHeight());
        animation.setDuration(300);
        animation.start();


        // The bookmark bar sits above the bottom bar unless the user closed it, turned display
        // off, or the page has no bookmark. A visible audio bar stacks on top of whichever bar is
        // highest.
        if (!(mIsCloseBookmarkButtonClicked) && mIsNeedToDisplayBookmark &&
                BmManager.pageHasBookmark(ReaderManager.getInstance().getCurrentPage())) {
            ObjectAnimator animation2 = ObjectAnimator.ofFloat(mLilBookmarkContent, "y",
                    mMain.getHeight() - mBottomBar.getHeight() - mLilBookmarkContent.getHeight());
            animation2.setDuration(300);
            animation2.start();
            if (((Integer) mAudioBar.getTag()).intValue() == LAYOUT_IS_VISIBLE) {
                ObjectAnimator animationIcon = ObjectAnimator.ofFloat(mAudioBar, "y",
                        mMain.getHeight() - mBottomBar.getHeight() - mLilBookmarkContent.getHeight() - mAudioBar
                                .getHeight());
                animationIcon.setDuration(300);
                animationIcon.start();
            }
        } else {
            if (((Integer) mAudioBar.getTag()).intValue() == LAYOUT_IS_VISIBLE) {
                ObjectAnimator animationIcon = ObjectAnimator.ofFloat(mAudioBar, "y",
                        mMain.getHeight() - mBottomBar.getHeight() - mAudioBar.getHeight());
                animationIcon.setDuration(300);
                animationIcon.start();
            }
        }
    }

    /**
     * Subclass hook, called at the end of onCreateView with the inflated view, to attach the audio
     * control listeners.
     */
    abstract void setAudioListeners(View view);

    /**
     * Shows the audio bar above the bookmark bar and the bottom bar when those are shown. With a
     * 1000 px main view, a 60 px audio bar, an 80 px bottom bar and a 100 px bookmark bar, it goes
     * to 760, 840, 860 or 940.
     */
    protected void displayAudioBar() {
        mAudioBar.setTag(LAYOUT_IS_VISIBLE);
        if (mAudioBar.getVisibility() == View.INVISIBLE) {
            mAudioBar.setVisibility(View.VISIBLE);
        }

        if (!(mIsCloseBookmarkButtonClicked) && mIsNeedToDisplayBookmark &&
                BmManager.pageHasBookmark(ReaderManager.getInstance().getCurrentPage())) {
            if (((Integer) mTopBar.getTag()).intValue() == LAYOUT_IS_VISIBLE) {
                ObjectAnimator animation = ObjectAnimator.ofFloat(mAudioBar, "y",
                        mMain.getHeight() - mAudioBar.getHeight() - mBottomBar.getHeight() - mLilBookmarkContent
                                .getHeight());
                animation.setDuration(300);
                animation.start();
            } else {
                ObjectAnimator animation = ObjectAnimator.ofFloat(mAudioBar, "y",
                        mMain.getHeight() - mAudioBar.getHeight() - mLilBookmarkContent.getHeight());
                animation.setDuration(300);
                animation.start();
            }
        } else {
            if (((Integer) mTopBar.getTag()).intValue() == LAYOUT_IS_VISIBLE) {
                ObjectAnimator animation = ObjectAnimator
                        .ofFloat(mAudioBar, "y", mMain.getHeight() - mAudioBar.getHeight() - mBottomBar.getHeight());
                animation.setDuration(300);
                animation.start();
            } else {
                ObjectAnimator animation =
                        ObjectAnimator.ofFloat(mAudioBar, "y", mMain.getHeight() - mAudioBar.getHeight());
                animation.setDuration(300);
                animation.start();
            }
        }
    }

    /**
     * Draws the link's audio icon with the tablet or mobile drawable, rotated 180 degrees for
     * left-to-right books. Afterwards drawAudioIconBlue runs while the field still names the
     * previous link, and only then is the field set to this link.
     */
    protected void drawAudioIconGray(UserDefinedLink link) {

        if (tabletMode) {
            Bitmap icon = UiUtils.getIconByDrawableId(R.drawable.icon_audio_play_tablet);
            if (!isRtl) {
                Matrix matrix = new Matrix();
                matrix.postRotate(180);
                // recreate the new altered bitmap
                icon = Bitmap.createBitmap(icon, 0, 0, icon.getWidth(), icon.getHeight(),
                        matrix, true);
            }
            UdlManager.drawPageLinkAndSetDrawable(link, icon);
        } else {
            Bitmap icon = UiUtils.getIconByDrawableId(R.drawable.icon_audio_play_mobile);
            if (!isRtl) {
                Matrix matrix = new Matrix();
                matrix.postRotate(180);
                // recreate the new altered bitmap
                icon = Bitmap.createBitmap(icon, 0, 0, icon.getWidth(), icon.getHeight(),
                        matrix, true);
            }
            UdlManager.drawPageLinkAndSetDrawable(link, icon);
        }

        if (mUdlForDrawAudioIconToBlueAgain != null) {
            drawAudioIconBlue();
        }
        mUdlForDrawAudioIconToBlueAgain = link;

    }

    abstract void drawAudioIconBlue();

    /**
     * Opens InternalWebBrowserActivity in mode 10 for a web-link annotation. The URL extra is set
     * only when the annotation has one.
     */
    private void openWebLink(AnnotationData annotationData) {
        KsLog.i(TAG, "openWebLink");

        Bundle bundle = new Bundle();
        bundle.putInt("LinkEditor.mode", 10);

        if (!TextUtils.isEmpty(annotationData.getWebUri())) {
            bundle.putString("LinkEditor.url", annotationData.getWebUri());
        }

        Intent internalWebBrowserActivity =
                new Intent(getActivity(), InternalWebBrowserActivity.class);
        internalWebBrowserActivity.putExtras(bundle);
        startActivity(internalWebBrowserActivity);
    }

    /**
     * pop-up  a 'remove text highlight' dialog window
     *
     * @param annotationData annotation data with clicked position and other fields
     */
    private void createRemoveTextHighlightDialog(AnnotationData annotationData) {
        // Calculate popup dialog position
        int x = (int) annotationData.getScreenXClicked();
        // The popup is 30 px above the tap, and addDialogView lifts it 100 px more: a tap at y 500
        // places the window at y 370.
        int y = (int) annotationData.getScreenYClicked() - 30;

        List<Highlight> listHighlights =
                HlManager.extractHighlightsList(annotationData.getUniqueId(),
                        annotationData.getPage());

        // Only the first highlight under the tapped annotation is offered. It is parked as
        // HlManager's current highlight so the dialog callback reads it back, and a cleared value
        // makes the callback only close.
        if (null != listHighlights && listHighlights.size() >= 1) {
            Highlight currentHighLight = listHighlights.get(0);
            HlManager.setCurrentHighlight(currentHighLight);

            PopupDlgManager removeHighlightDialog =
                    new PopupDlgManager(getActivity(), (RemoveHighlightDlgInterface) () -> {
                        // Closing the dialog no matter what
                        removeOverlay();
                        Highlight highlightToRemove = HlManager.getCurrentHighlight();
                        if (highlightToRemove == null) {
                            return;
                        }
                        removeHighlight(highlightToRemove);
                        HlManager.setCurrentHighlight(null);
                    });

            addDialogView(removeHighlightDialog.getRootView(), x, y);
            // Arms the two-step close in removePopupDialog.
            mRemovePopupDialogShown = true;
            mRemovePopupDialogShownAndSingleReaderTapIsClicked = false;
        } else {
            KsLog.w(TAG, "Cannot get single highlight to delete");
        }
    }

    /**
     * Deletes in order: it builds annotation data from the highlight, removes the highlight from
     * HlManager, marks it deleted and writes it to the database, then erases it from the reader.
     */
    private void removeHighlight(Highlight currentHighLight) {
        if (currentHighLight == null) {
            return;
        }

        // Create annotation data based on Highlight and mark annotation to be
        // removed from UI
        AnnotationData annotationData = new AnnotationData(currentHighLight);

        // Remove currentHighLight from list and mark as DELETED
        HlManager.removeHighLight(currentHighLight);

        // DB sync of change and update of HlManager
        currentHighLight.prepareToDelete();
        HlManager.updateItemInDb(currentHighLight);

        // Remove annotation from screen
        ReaderManager.getInstance().deleteAnnotation(annotationData);

    }

    abstract void performNoteIconClick(AnnotationData annotationData);

    /**
     * Perform required handling for tapping on user-defined link
     *
     * @param annotationData clicked annotation
     */
    abstract void performUserDefinedLinkClick(AnnotationData annotationData);

    /**
     * Open a single link and close the several links display; does nothing unless overridden
     *
     * @param userDefinedLink user defined link that was clicked
     */
    void openSingleLinkAndCloseSeveralLinks(UserDefinedLink userDefinedLink) {
    }

    /**
     * Same as openWebLink but takes the URL from a user-defined link. A null link opens nothing.
     */
    private void openWebBrowserAfterClickingOnLink(UserDefinedLink userDefinedLink) {
        if (null != userDefinedLink) {

            Bundle bundle = new Bundle();
            bundle.putInt("LinkEditor.mode", 10);

            if (!TextUtils.isEmpty(userDefinedLink.getURL())) {
                bundle.putString("LinkEditor.url", userDefinedLink.getURL());
            }

            Intent internalWebBrowserActivity =
                    new Intent(getActivity(), InternalWebBrowserActivity.class);
            internalWebBrowserActivity.putExtras(bundle);
            startActivity(internalWebBrowserActivity);
        }
    }

    /**
     * Click listener that passes bookmark taps to the subclass's createBookmarkOrRemoveIt.
     */
    protected class OnBookmarkClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            KsLog.d(TAG, "OnBookmarkClickListenerClass");
            createBookmarkOrRemoveIt();
        }
    }

    abstract void toggleBookMark(boolean isShownBookmark);

    abstract void createBookmarkOrRemoveIt();

    abstract void openAddLink(String url, int page);

    /**
     * Removes the fragment with the given tag if present. InternalWebBrowserFragment was added
     * with a back stack entry, so removing it also pops the stack immediately. Null names and
     * absent fragments are ignored.
     */
    protected void closeFragment(String fragmentName) {
        if (null != fragmentName) {
            FragmentTransaction localFragmentTransaction = getFragmentManager().beginTransaction();
            Fragment localFragment = getFragmentManager().findFragmentByTag(fragmentName);
            if (null != localFragment) {
                localFragmentTransaction.remove(localFragment).commit();
                if (fragmentName.equals("InternalWebBrowserFragment")) {
                    getFragmentManager().popBackStackImmediate();
                }
            }
        }
    }

    /**
     * Closes the drawer on the left for left-to-right UI and on the right otherwise.
     */
    @SuppressLint("RtlHardcoded")
    private void closeSlidingMenu() {
        if (UiUtils.UiDirection.LTR == UiUtils.getUiDirection()) {
            root.closeDrawer(Gravity.LEFT);
        } else {
            root.closeDrawer(Gravity.RIGHT);
        }
    }

    abstract void createPopupDialog(int xTap, int yTap);

    /**
     * Reverses onSaveInstanceState. A missing page defaults to -1 and a missing theme or font to
     * 0, and the URL is taken from CURRENT_FILENAME.
     */
    private void restoreSavedInstanceState(Bundle savedInstanceState) {
        currentBookId = savedInstanceState.getString("CURRENT_BOOK_ID");
        initialPage = savedInstanceState.getInt("CURRENT_PAGE", -1);
        currentTheme = savedInstanceState.getInt("CURRENT_THEME");
        currentFont = savedInstanceState.getInt("CURRENT_FONT");
        fileName = savedInstanceState.getString("CURRENT_FILENAME");
        currentBookUrl = fileName;
        currentBookLanguage = savedInstanceState.getString("CURRENT_BOOK_LANGUAGE");
    }

    /**
     * Persists the page as the book's CURRENT_PAGE property through the DRM manager. Nothing is
     * written without a book id or before mDrmManager is set.
     */
    private void saveDataToDB(int currentPage) {
        KsLog.i(TAG, "life-cycle : save page " + currentPage + " to shared pref DB");

        if (!TextUtils.isEmpty(currentBookId)) {
            if (null != mDrmManager) {
                mDrmManager.addPropertyToBookInfo(currentBookId,
                        "CURRENT_PAGE", String.valueOf(currentPage), true);
            }
        }
    }

    /**
     * Clears static per-book data left by a previous book: the TOC list, page count, title lists
     * and HlManager's title lists.
     */
    private void initStaticVar() {
        TOCManager.tocList = null;
        mTotalPages = 0;
        bookTitleBookMarkList = null;
        bookTitleHighLightList = null;
        HlManager.bookTitleFromHighLightList = null;
        HlManager.cleanBookTitle_Lists();
    }

    /**
     * Loads CURRENT_PAGE, which saveDataToDB writes, into initialPage. A missing or empty value
     * leaves initialPage unchanged, and a non-numeric value makes parseInt throw. fileName is set
     * whenever a book id exists.
     */
    private void restoreBookInfo() {
        if (!TextUtils.isEmpty(currentBookId)) {
            Properties properties = mDrmManager.getBookPersistentProperties(currentBookId);
            if (null != properties) {
                String currentPageStr = (String) properties.get("CURRENT_PAGE");
                KsLog.d("currentPage", "restoreBookInfo: " + currentPageStr);
                if (!TextUtils.isEmpty(currentPageStr)) {
                    initialPage = Integer.parseInt(currentPageStr);
                }
            }

            fileName = currentBookUrl;
        }
    }


    public static ArrayList<BookTitleItem> getBookTitle_HighLightList() {
        return bookTitleHighLightList;
    }

    /**
     * Closes the per-book managers before removing the fragment.
     */
    protected void home() {
        HlManager.onBookClosed();
        UdlManager.onBookClosed();
        BmManager.onBookClosed();
        popMyInstance();
    }

    abstract void createNote(boolean editMode, TextSelectionDetails textSelection, Highlight highlight);

    /**
     * Removes the fragment tagged BookReader without a back stack entry. It then sends message 420
     * with no payload to the BrowserActivity handler when one is registered.
     */
    private void popMyInstance() {
        KsLog.i(TAG, "popMyInstance()");
        FragmentManager fragmentManager = getFragmentManager();
        Fragment bookReader = fragmentManager.findFragmentByTag("BookReader");
        if (bookReader != null) {
            fragmentManager.beginTransaction().remove(bookReader).commit();
        }

        Handler browserHandler = NorterexApplication.getHandlerForClass(BrowserActivity.class.getName());
        if (null != browserHandler) {
            Message msg =
                    browserHandler.obtainMessage(420, null);
            browserHandler.sendMessage(msg);
        }

    }


    /**
     * Restarts playback. Any old progress timer is cancelled first, so only one runs at a time.
     * With a known duration, a new timer fires at once and then every 500 ms, posting to the UI
     * thread to set the length bar and time label. Ticks while the fragment has no activity are
     * skipped.
     */
    private void play() {
        if (timerToUpdateProgressBar != null) {
            timerToUpdateProgressBar.cancel();
            timerToUpdateProgressBar = null;
        }
        emVideoView.start();
        mImbPauseAndPlay.setTag(LAYOUT_IS_VISIBLE);
        mImbPauseAndPlay.setImageResource(R.drawable.audio_pause);

        if (trackDuartion != 0) {
            timerToUpdateProgressBar = new Timer();
            timerToUpdateProgressBar.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {

                    KsLog.d("playTesting", "line 3120, " + this.toString());
                    if (null != getActivity()) {
                        getActivity().runOnUiThread(() -> {
                            mSebLength.setProgress(emVideoView.getCurrentPosition());
                            mTxvlength.setText(Utils.getTrackTimeInMinutes(emVideoView.getCurrentPosition()));
                        });
                    }
                }
            }, 0, 500);
        }
    }

    /**
     * Resumes playback and shows the pause icon without creating a new progress timer.
     */
    protected void playAfterPause() {
        emVideoView.start();
        mImbPauseAndPlay.setTag(LAYOUT_IS_VISIBLE);
        mImbPauseAndPlay.setImageResource(R.drawable.audio_pause);
    }

    /**
     * Created on the main thread in onCreateView, so every case runs there and may touch views.
     * Other code reaches it through the class-name registration in NorterexApplication.
     */
    protected class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ConstantsBookReader.MSG_FINISH_ACTIVITY: {
                    KsLog.d(TAG, "MyHandlerClass : MSG_FINISH_ACTIVITY");
                    // popBackStack(null, 0) pops only the top entry.
                    getFragmentManager().popBackStack(null, 0);
                    break;
                }
                case ConstantsBookReader.MSG_READER_STARTED: {
                    KsLog.d(TAG, "MyHandlerClass : MSG_READER_STARTED");
                    finishStartReader();
                    break;
                }
                case ConstantsBookReader.MSG_READER_FAILED: {
                    KsLog.d(TAG, "MyHandlerClass : MSG_READER_FAILED");
                    // Display no network dialog in case of not enough book
                    // license
                    Activity activity = getActivity();
                    if (activity != null) {
                        UiUtils.createDialog(activity, R.string.no_network_dialog_title,
                                R.string.book_open_failed_no_valid_license, true);
                    }
                    finish();
                    break;
                }
                case ConstantsBookReader.MSG_OPEN_PAGE: {
                    KsLog.d(TAG, "MyHandlerClass : MSG_OPEN_PAGE");
                    // Pages at or below 0 skip all drawing, but the bookmark-close flag and the
                    // popups are still reset.
                    int pageNum = msg.arg1;
                    mAudioBar.setTag(LAYOUT_IS_INVISIBLE);
                    if (pageNum > 0) {
                        // The per-page link fetch runs only when no links are cached for the page.
                        // The book-wide fetch runs until UdlManager reports that all links are
                        // loaded.
                        if (null == UdlManager.getLinksForPage(pageNum)) {
                            UdlManager.getLinksForPage(currentBookId, pageNum);
                        }
                        if (!UdlManager.isGetAllTheLinksForBook) {
                            UdlManager.getLinksForBook(currentBookId, pageNum);
                        }
                        updateSeekBarWidget(pageNum);
                        drawPageHighlightsAndLinks(pageNum);
                        if (BmManager.pageHasBookmark(pageNum)) {
                            toggleBookMark(true);
                        } else {
                            toggleBookMark(false);
                        }

                        displayBookmarkContentAndAudioPerPage(pageNum);
                        if (mUdlForDrawAudioIconToBlueAgain != null) {
                            drawAudioIconBlue();
                        }
                    }
                    // Reset the flag mIsCloseBookmarkButtonClicked when user
                    // open new page to allow book mark layout to be displayed for the new page
                    mIsCloseBookmarkButtonClicked = false;
                    removePopupDialog();
                    break;
                }
                case ConstantsBookReader.MSG_SET_FONT: {
                    KsLog.d(TAG, "MyHandlerClass : MSG_SET_FONT");
                    int font = msg.arg1;
                    changeFont(font);
                    break;
                }
                case ConstantsBookReader.MSG_PAGE_HIGHLIGHTS_UPDATE: {
                    KsLog.d(TAG, "MyHandlerClass : MSG_PAGE_HIGHLIGHTS_UPDATE");
                    int arg1 = msg.arg1;
                    // arg1 1 only draws the highlight. 2 also rebuilds the title list and stores a
                    // copy in the static bookTitleHighLightList, because the next build clears
                    // mBookTitleList in place.
                    switch (arg1) {
                        case 1:
                            Highlight highlight = (Highlight) msg.obj;
                            HlManager.drawPageHighlight(highlight);
                            break;
                        case 2:
                            HlManager.drawPageHighlight((Highlight) msg.obj);
                            buildBookTitleList();
                            if (null != mBookTitleList && mBookTitleList.size() > 0) {
                                bookTitleHighLightList = new ArrayList<BookTitleItem>(mBookTitleList);
                            }
                            break;
                        default:
                            break;
                    }

                    break;
                }
                case ConstantsBookReader.MSG_BOOK_HIGHLIGHTS_INIT_COMPLETED: {
                    KsLog.d(TAG, "MyHandlerClass : MSG_BOOK_HIGHLIGHTS_INIT_COMPLETED");
                    // Same looper-thread pattern as drawPageHighlightsAndLinks, but for highlights
                    // only, and it reads the current page when the task runs.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Looper.prepare();
                            final Handler myHandler = new Handler();
                            myHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // draw current page, then the next and previous ones
                                    HlManager.drawPageHighlights(ReaderManager.getInstance()
                                            .getCurrentPage());

                                    HlManager.drawPageHighlights(ReaderManager.getInstance()
                                            .getCurrentPage() + 1);
                                    HlManager.drawPageHighlights(ReaderManager.getInstance()
                                            .getCurrentPage() - 1);
                                    myHandler.removeCallbacks(this);
                                    Looper.myLooper().quit();
                                }
                            });
                            Looper.loop();
                        }
                    }).start();
                    break;
                }

                case ConstantsBookReader.MSG_BOOK_BOOKMARKS_INIT_COMPLETED: {
                    KsLog.d(TAG, "MyHandlerClass : MSG_BOOK_BOOKMARKS_INIT_COMPLETED");
                    // Completion for another book is ignored. Otherwise the bookmark button is
                    // switched on when the current page has a bookmark (never off here), and the
                    // bookmark and audio bars are refreshed.
                    if (BmManager.isInitCompleteForBookId(currentBookId)) {
                        int currentPage = ReaderManager.getInstance().getCurrentPage();

                        if (BmManager.pageHasBookmark(currentPage)) {
                            toggleBookMark(true);
                        }
                        displayBookmarkContentAndAudioPerPage(currentPage);
                    }
                    break;
                }

                case ConstantsBookReader.MSG_BOOK_ADD_SHARED_BOOKMARKS: {
                    KsLog.d(TAG, "MyHandlerClass : MSG_BOOK_ADD_SHARED_BOOKMARKS");
                    break;
                }

                case ConstantsBookReader.MSG_BOOK_LINKS_INIT_COMPLETED: {
                    KsLog.d(TAG, "MyHandlerClass : MSG_BOOK_LINKS_INIT_COMPLETED");
                    // Same looper-thread pattern, drawing links for the current page and its
                    // neighbours once all links are loaded.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Looper.prepare();
                            final Handler myHandler = new Handler();
                            myHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // draw current page, then the next and previous ones
                                    UdlManager.drawPageLinks(ReaderManager.getInstance()
                                            .getCurrentPage());
                                    UdlManager.drawPageLinks(ReaderManager.getInstance()
                                            .getCurrentPage() + 1);
                                    UdlManager.drawPageLinks(ReaderManager.getInstance()
                                            .getCurrentPage() - 1);
                                    myHandler.removeCallbacks(this);
                                    Looper.myLooper().quit();
                                }
                            });
                            Looper.loop();
                        }
                    }).start();

                    break;
                }
                case ConstantsBookReader.MSG_PAGE_LINKS_UPDATE: {
                    KsLog.d(TAG, "MyHandlerClass : MSG_PAGE_LINKS_UPDATE");
                    UserDefinedLink tmpLink = (UserDefinedLink) msg.obj;
                    if (null != tmpLink) {
                        UdlManager.drawPageLink(tmpLink);
                    }
                    break;
                }

                case ConstantsBookReader.MSG_PAGE_LINKS_DELETE: {
                    KsLog.d(TAG, "MyHandlerClass : MSG_PAGE_LINKS_DELETE");
                    UserDefinedLink tmpLink = (UserDefinedLink) msg.obj;
                    // Deletion goes through deleteUserDefinedLink, which looks up the stored link
                    // by id and page.
                    if (null != tmpLink) {
                        deleteUserDefinedLink(tmpLink);
                    }
                    break;
                }

                case ConstantsBookReader.MSG_BOOK_DELETE_BOOKMARKS: {
                    KsLog.d(TAG, "MyHandlerClass : MSG_BOOK_DELETE_BOOKMARKS");
                    // Update the bookmark button state
                    toggleBookMark(BmManager.pageHasBookmark(ReaderManager.getInstance().getCurrentPage()));
                    break;
                }

                case ConstantsBookReader.MSG_DRAW_ANNOTION: {
                    KsLog.d(TAG, "MyHandlerClass : MSG_DRAW_ANNOTION");

                    AnnotationData annotation = (AnnotationData) msg.obj;
                    ReaderManager.getInstance().drawAnnotation(annotation);

                    break;
                }

                case ConstantsBookReader.MSG_SINGLE_READER_TAP: {
                    KsLog.d(TAG, "MyHandlerClass : MSG_SINGLE_READER_TAP");

                    // A tap that follows an annotation click is consumed here and the flag reset,
                    // so the click does not also toggle the toolbars.
                    if (mIsClickedOnAnnotaion) {
                        // Before all reset the flag back
                        mIsClickedOnAnnotaion = false;
                        return;
                    }
                    // Shows the bars and schedules hiding them, closes popups, and drops the
                    // current selection.
                    showToolbars();
                    hideToolbarsDelayed();
                    removePopupDialog();
                    if (null != mCurrentTextSelection) {
                        mCurrentTextSelection = null;
                    }

                    break;
                }
                case ConstantsBookReader.MSG_TRIGGER_PDF_VIEW_UPDATE: {
                    KsLog.d(TAG, "MyHandlerClass : MSG_TRIGGER_PDF_VIEW_UPDATE");
                    ReaderManager.getInstance().triggerPdfViewUpdate();
                    break;
                }
                case ConstantsBookReader.MSG_PAGE_ANNOTATION_CLICKED: {
                    KsLog.d(TAG, "MyHandlerClass : MSG_PAGE_ANNOTATION_CLICKED");
                    // Setting the flag first turns the following reader tap into a no-op. Notes
                    // and user links go to subclass handlers, web links open the browser, and
                    // other types are only recorded.
                    mIsClickedOnAnnotaion = true;

                    AnnotationData annotationData = (AnnotationData) msg.obj;
                    mCurrentAnnotationData = annotationData;
                    if (mCurrentAnnotationData.getType() == AnnotationData.AnnotationType.NOTE) {
                        performNoteIconClick(annotationData);
                    } else if (mCurrentAnnotationData.getType() == AnnotationData.AnnotationType.LINK) {
                        performUserDefinedLinkClick(annotationData);
                    } else if (mCurrentAnnotationData.getType() == AnnotationData.AnnotationType.WEB_LINK) {
                        openWebLink(annotationData);
                    }

                    break;
                }

                case ConstantsBookReader.MSG_TEXT_HIGHLIGHT_ANNOTATION_CLICKED: {
                    KsLog.d(TAG, "MyHandlerClass : MSG_TEXT_HIGHLIGHT_ANNOTATION_CLICKED");

                    AnnotationData annotationData = (AnnotationData) msg.obj;
                    mCurrentAnnotationData = annotationData;
                    // Any existing overlay is closed before the remove dialog is created, so only
                    // one overlay window exists.
                    removeOverlay();

                    // Create remove dialog anyway
                    createRemoveTextHighlightDialog(annotationData);

                    break;
                }

                case ConstantsBookReader.MSG_TEXT_EDIT_NOTE: {
                    KsLog.d(TAG, "MyHandlerClass : MSG_TEXT_EDIT_NOTE");
                    Highlight highlight = (Highlight) msg.obj;
                    // Edit mode passes the last completed selection, which is null after a plain
                    // tap.
                    createNote(true, mCurrentTextSelection, highlight);
                    break;
                }

                case ConstantsBookReader.MSG_TEXT_SELECT_CANCELLED: {
                    KsLog.d(TAG, "MyHandlerClass : MSG_TEXT_SELECT_CANCELLED");
                    removePopupDialog();

                    break;
                }
                case ConstantsBookReader.MSG_DELETE_SELECTION_HIDE: {
                    KsLog.d(TAG, "MyHandlerClass : MSG_DELETE_SELECTION_HIDE");
                    removePopupDialog();

                    break;
                }

                case ConstantsBookReader.MSG_TEXT_SELECT_STARTED: {
                    KsLog.d(TAG, "MyHandlerClass : MSG_TEXT_SELECT_STARTED");
                    removePopupDialog();

                    break;
                }

                case ConstantsBookReader.MSG_TEXT_SELECT_COMPLETED: {
                    KsLog.d(TAG, "MyHandlerClass : MSG_TEXT_SELECT_COMPLETED");
                    // The previous overlay is removed first. The subclass then places the new
                    // popup at the selection's top-left corner.
                    removeOverlay();
                    TextSelectionDetails textSelection = (TextSelectionDetails) msg.obj;
                    if (textSelection != null) {
                        mCurrentTextSelection = textSelection;
                        RectF textSelectionRect = textSelection.getSelectionRect();
                        int x = (int) textSelectionRect.left;
                        int y = (int) textSelectionRect.top;
                        createPopupDialog(x, y);
                    }
                    break;
                }

                case ConstantsBookReader.MSG_CLOSE_SLIDE_MENU: {
                    KsLog.d(TAG, "MyHandlerClass : MSG_CLOSE_SLIDE_MENU");
                    closeSlidingMenu();
                    break;
                }
                case ConstantsBookReader.CLOSE_LINK_DISPLAY_DIALOG_FRAGMENT: {
                    KsLog.d(TAG, "MyHandlerClass : CLOSE_LINK_DISPLAY_DIALOG_FRAGMENT");
                    closeFragment("DisplayAndEditLinkDialogFragment");
                    break;
                }

                // Code 409 and the mobile constant share this path. A missing for_page reads as 0.
                case 409:
                case ConstantsBookReader.OPEN_ADD_LINK_PAGE_FROM_WEB_BROWSER_MOBILE: {
                    KsLog.d(TAG, "MyHandlerClass : OPEN_ADD_LINK_PAGE_FROM_WEB_BROWSER");
                    Bundle bundle = msg.getData();
                    String url = bundle.getString("url_key");
                    int page = bundle.getInt("for_page");
                    openAddLink(url, page);
                    break;
                }

                // Mobile and tablet saves both finish through the subclass's addLinkAfterSaving.
                case ConstantsBookReader.ADD_LINK_AFTER_SAVE_FROM_MOBILE:
                case ConstantsBookReader.ADD_LINK_AFTER_SAVE_FROM_TABLET: {
                    KsLog.d(TAG, "MyHandlerClass : ADD_LINK_AFTER_SAVE_FROM_MOBILE");
                    addLinkAfterSaving();
                    break;
                }

                case ConstantsBookReader.MSG_DISPLAY_AUDIO_BUTTON: {
                    break;
                }

                // Code 403 turns the bookmark button off.
                case 403: {
                    toggleBookMark(false);
                    break;
                }

                case ConstantsBookReader.OPEN_WEB_BROWSER_AFTER_LINK_CLICKING: {
                    KsLog.d(TAG, "MyHandlerClass : OPEN_WEB_BROWSER_AFTER_LINK_CLICKING");
                    UserDefinedLink userDefinedLink = (UserDefinedLink) msg.obj;
                    openWebBrowserAfterClickingOnLink(userDefinedLink);
                    break;
                }

                case ConstantsBookReader.OPEN_SINGLE_LINK_TABLET: {
                    KsLog.d(TAG, "MyHandlerClass : OPEN_SINGLE_LINK_TABLET");
                    UserDefinedLink userDefinedLink = (UserDefinedLink) msg.obj;
                    openSingleLinkAndCloseSeveralLinks(userDefinedLink);
                    break;
                }
                default: {
                    KsLog.d(TAG, "Unsupported message ID");
                    break;
                }
            }
        }
    }

    /**
     * Closes the overlay when an utterance fails or ends. onError removes it directly, while
     * onDone posts the removal through mHandler so it runs on the handler's thread.
     */
    public class BookReaderTtsListener implements OnTtsEventListener {

        @Override
        public void onStart(String utteranceId) {
        }

        @Override
        public void onError(String utteranceId) {
            removeOverlay();
        }

        @Override
        public void onDone(String utteranceId) {
            mHandler.post(BookReader.this::removeOverlay);
        }
    }

    /**
     * Reports the running flag, which onResume sets and which onStop, onDestroy and a removing
     * onPause clear. setBookVisible sets it from outside.
     */
    public static boolean isBookReaderVisible() {
        return mIsRunning;
    }

    public static void setBookVisible() {
        mIsRunning = true;
    }

    public static boolean isNightTheme() {
        return currentTheme == 1;
    }

    public static void setJumpLocationOnResume(String location) {
        KsLog.i(TAG, "setJumpLocationOnResume : loc=" + location);
        sJumpLocationOnResume = location;
    }

    /**
     * Stores a page for onResume to open with gotoScreen and then reset. onCreateView discards any
     * value stored before it runs.
     */
    public static void setJumpPageOnResume(int page) {
        KsLog.i(TAG, "setJumpPageOnResume : page=" + page);
        sJumpPageOnResume = page;
    }

    abstract void addLinkAfterSaving();

    abstract void hideToolbarsDelayed();

    /**
     * Subclass hook called from onCreateView after the managers open. The view fields and
     * mWindowManager are first read after this call, so the subclass provides them here.
     */
    abstract void initUi(View root);



}
