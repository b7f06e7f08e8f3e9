/*
 * Starts the app and then acts as a message hub for it. onCreate picks tablet or mobile mode,
 * builds the side menu, attaches the web view fragment with a local or remote web app URL, and
 * starts the manifest download. From then on MsgHandler, registered in NorterexApplication under
 * this class name, receives a what code plus an obj payload from other components and runs each on
 * the main thread. A notification that arrives before the web app reports readiness waits in
 * mIsNotificationPending until a loading stage or a splash hide calls onWebAppReady. The book
 * reader sits on the fragment back stack, which back presses pop before a second press within two
 * seconds exits.
 */
package com.norterex.app.ui;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;

import com.bumptech.glide.Glide;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.Task;
import com.norterex.android.app.R;
import com.norterex.app.common.KsSharedPrefs;
import com.norterex.app.common.NorterexActivity;
import com.norterex.app.common.NorterexApplication;
import com.norterex.app.downloader.BookDownloader;
import com.norterex.app.downloader.DownloadManifestFiles;
import com.norterex.app.downloader.ResourceDownloader;
import com.norterex.app.js.handlers.DownloadImage;
import com.norterex.app.js.handlers.ShowUpdateAppVersionPopup.ShowUpdateAppVersionPopupParams;
import com.norterex.app.js.handlers.UpdateBookShelf;
import com.norterex.app.js.handlers.UpdateMenu.UpdateMenuParams;
import com.norterex.app.js.params.NavigateWebApp;
import com.norterex.app.js.params.RegionCodeItem;
import com.norterex.app.localization.LocalRes;
import com.norterex.app.manager.ExpirationDateManager;
import com.norterex.app.manager.GoogleSSOManager;
import com.norterex.app.manager.ManagerDB;
import com.norterex.app.model.TableBooks;
import com.norterex.app.notifications.GcmIntentService;
import com.norterex.app.reader.BookReader;
import com.norterex.app.reader.BookReaderMobile;
import com.norterex.app.reader.BookReaderTablet;
import com.norterex.app.ui.activities.InternalWebBrowserActivity;
import com.norterex.app.ui.adapters.MainMenuAdapter;
import com.norterex.app.ui.fragments.ClassoosWebViewFragment;
import com.norterex.app.ui.listviewItems.ClassoosListItem;
import com.norterex.app.utils.Constants;
import com.norterex.app.utils.ConstantsJSFunctions;
import com.norterex.app.utils.ConstantsPrefs;
import com.norterex.app.utils.KsLog;
import com.norterex.app.utils.UiUtils;
import com.norterex.app.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The launcher screen. It hosts the web app in a ClassoosWebViewFragment, the native side menu in
 * a DrawerLayout, the splash screen, and opens the book reader on top of the web app. Every other
 * part of the app talks to it through the handler registered under this class name.
 */
public class BrowserActivity extends NorterexActivity {

    private static final String TAG = "BrowserActivity";

    /**
     * Set in onCreate from the isTablet resource. openBook and closeBook both read it to choose
     * the reader class and its tag, so it must not change between opening and closing a book.
     */
    public static boolean tabletMode = false;

    /**
     * Codes matched by the switch in MsgHandler; senders must post these exact values. Some codes
     * share a branch (open menu and reader general menu, dictionary and direction change), and an
     * unknown code is only logged.
     */
    private static final int MSG_LOADING_STAGE = 100;
    private static final int MSG_HIDE_SPLASH = 102;
    private static final int MSG_SHOW_SPLASH = 103;
    private static final int MSG_DOWNLOAD_IMAGE = 150;
    private static final int MSG_SYNC_NOW = 160;
    private static final int MSG_LOADING_PROGRESS = 170;
    private static final int MSG_OPEN_MENU = 200;
    private static final int MSG_LOAD_URL = 300;
    private static final int MSG_LOGIN_SCREEN_SHOWN = 310;
    private static final int MSG_OPEN_LINK = 320;
    private static final int MSG_OPEN_BOOK = 330;
    private static final int MSG_USER_DETAILS = 340;
    private static final int MSG_MENU_MESSAGES_COUNTERS = 350;
    private static final int MSG_MENU_ASSIGNMENTS_COUNTERS = 360;
    private static final int MSG_MENU_BOOKS_COUNTERS = 370;
    private static final int MSG_MOBILE_READER_VISIBILITY = 390;
    private static final int MSG_DICTIONARY_CHANGED = 400;
    private static final int MSG_DIRECTION_CHANGED = 410;
    private static final int MSG_CLOSE_BOOK = 420;
    private static final int MSG_SHOW_UPDATE_APP = 430;
    private static final int MSG_FORCE_UPDATE_APP = 440;
    private static final int MSG_UPDATE_BOOK_SHELF = 450;
    private static final int MSG_GOOGLE_SSO_LOGIN = 460;
    private static final int MSG_GOOGLE_SSO_FAILED = 470;
    private static final int MSG_NEW_TOKEN = 480;
    private static final int MSG_REGION_CODE = 490;
    private static final int MSG_READER_GENERAL_MENU = 500;
    private static final int MSG_READER_WAITING_FOR_DOWNLOAD = 501;
    private static final int MSG_READER_BOOKSHELF = 502;
    private static final int MSG_APP_MANIFEST_DONE = 510;

    /**
     * The request code onActivityResult compares against to route the result of startGoogleSignIn.
     */
    private static final int RC_GOOGLE_SIGN_IN = 9001;
    /**
     * In milliseconds. Presses at 0 and 1500 exit the activity; presses at 0 and 2500 only show
     * the hint again and restart the window.
     */
    private static final long EXIT_PRESS_INTERVAL = 2000;

    /**
     * Created in the constructor so it already exists when onCreate registers it.
     */
    private MsgHandler mHandler;
    private DrawerLayout mDrawerLayout;
    private ExpandableListView mMenuList;
    private View mMenuHeader;
    private MainMenuAdapter mMenuAdapter;
    /**
     * Both items have a null web app action and are recognised by identity in
     * onMainMenuItemClicked, so they are reassigned on every rebuild of the menu.
     */
    private ClassoosListItem mSchoolSiteItem;
    private ClassoosListItem mLogoutItem;
    private SplashScreen mSplashScreen;
    private ClassoosWebViewFragment mWebViewFragment;
    private DownloadManifestFiles mManifestFiles;

    /**
     * The two flags pair up so that whichever comes second, the notification or web app readiness,
     * triggers showPendingNotification.
     */
    private boolean mIsWebAppReady = false;
    private boolean mIsNotificationPending = false;
    /**
     * Starts at 0, so the first back press is always more than the interval after it and only
     * shows the hint.
     */
    private long mLastBackPressTime = 0;

    public BrowserActivity() {
        mHandler = new MsgHandler();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Title removal through requestWindowFeature has to come before setContentView, which is
        // why it stays above the layout call.
        super.onCreate(savedInstanceState);
        KsLog.i(TAG, "life-cycle : onCreate");
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // tabletMode is set here, before the handler is registered, so no message can open a book
        // with the default value.
        initDeviceType();
        setContentView(UiUtils.getBrowserActivity());

        // Messages are delivered on the main looper, the thread running onCreate, so anything
        // posted now is handled only after onCreate returns and the fields below are set.
        NorterexApplication.registerHandlerForClass(mHandler, BrowserActivity.class.getName());
        // The network receiver is registered once per application.
        if (mApp != null && mApp.networkStateReceiver == null) {
            // Only taken when the network receiver is still missing, which also keeps a recreated
            // activity from booting the application again.
            mApp.applicationBootCompleted();
        }

        mDrawerLayout = findViewById(R.id.drawer_layout);
        mMenuList = findViewById(R.id.main_menu_list);
        mSplashScreen = findViewById(R.id.splash);
        // Returning false lets the list also expand or collapse the group; closeMenu is true only
        // for a group without children, so the drawer stays open to show the expanded children.
        mMenuList.setOnGroupClickListener((parent, v, groupPosition, id) -> {
            // A group with children expands as well as navigating, so the menu stays open.
            onMainMenuItemClicked((ClassoosListItem) mMenuAdapter.getGroup(groupPosition),
                    mMenuAdapter.getChildrenCount(groupPosition) == 0);
            return false;
        });
        // Returning true consumes the click; a child always navigates and closes the drawer.
        mMenuList.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> {
            onMainMenuItemClicked((ClassoosListItem) mMenuAdapter.getChild(groupPosition, childPosition), true);
            return true;
        });
        // Needs mMenuList above, because it sets its layout params and header.
        initMainMenu();

        // Must exist before getWebAppUrl, which asks it whether the web app files are already
        // stored.
        mManifestFiles = new DownloadManifestFiles(this);
        FragmentManager fragmentManager = getFragmentManager();
        // After a recreation the FragmentManager restores the fragment under its tag, so it is
        // reused instead of adding a second web view.
        mWebViewFragment = (ClassoosWebViewFragment) fragmentManager.findFragmentByTag(ClassoosWebViewFragment.TAG);
        if (mWebViewFragment == null) {
            Bundle args = new Bundle();
            args.putString(ClassoosWebViewFragment.URL_KEY, getWebAppUrl());
            mWebViewFragment = new ClassoosWebViewFragment();
            mWebViewFragment.setArguments(args);
            fragmentManager.beginTransaction()
                    .add(R.id.content_frame, mWebViewFragment, ClassoosWebViewFragment.TAG).commit();
        }
        setMainWebViewFragment(mWebViewFragment);
        // Runs after the URL was chosen, so the first load uses whatever files were present at
        // launch.
        mManifestFiles.execute();

        // A launch from a notification is handled here; later notifications to a running activity
        // come through onNewIntent.
        handleNotificationIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this newer intent, for example after a recreation.
        setIntent(intent);
        handleNotificationIntent(intent);
    }

    @Override
    public void onBackPressed() {
        // The order matters: an open drawer is closed first, then an open reader is popped, and
        // only then does the double press exit.
        if (mDrawerLayout.isDrawerOpen(mMenuList)) {
            mDrawerLayout.closeDrawer(mMenuList);
            return;
        }
        // The reader and the internal browser are added with a back stack entry.
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
            return;
        }
        long now = System.currentTimeMillis();
        if (now - mLastBackPressTime < EXIT_PRESS_INTERVAL) {
            super.onBackPressed();
        } else {
            mLastBackPressTime = now;
            Toast.makeText(this, LocalRes.getString(LocalRes.TXT_to_exit_press_again), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_GOOGLE_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            // A failed task or a missing account both end in the error dialog, which also signs
            // out.
            if (task.isSuccessful() && task.getResult() != null) {
                GoogleSSOManager.handleSignInResult(task.getResult());
            } else {
                showGoogleSSOError("");
            }
        }
    }

    @Override
    protected void onDestroy() {
        KsLog.i(TAG, "life-cycle : onDestroy");
        // Stops book downloads before the activity goes away.
        BookDownloader.getInstance().terminateAllDownloads();
        // Clears the registry entry only while it still holds this handler, so a handler
        // registered by another instance since then is left in place.
        if (NorterexApplication.getHandlerForClass(BrowserActivity.class.getName()) == mHandler) {
            NorterexApplication.registerHandlerForClass(null, BrowserActivity.class.getName());
        }
        super.onDestroy();
    }

    /**
     * The device type comes from R.bool.isTablet; the stored client_id is rewritten to name it.
     */
    private void initDeviceType() {
        tabletMode = getResources().getBoolean(R.bool.isTablet);
        Utils.identifyAndSaveDeviceType(this);
    }

    /**
     * The local copy of the web app once DownloadManifestFiles has stored it, else the remote one.
     */
    private String getWebAppUrl() {
        // Also called when MSG_APP_MANIFEST_DONE reports new files, to reload the web app from the
        // new location.
        if (mManifestFiles.isAppManifestAlreadyDownloaded()) {
            return Constants.getLocalIndexHtml(this);
        }
        return Constants.getMainScreenUrl();
    }

    private void handleNotificationIntent(Intent intent) {
        // Only intents whose originator extra names GcmIntentService count; an ordinary launch
        // returns here.
        if (intent == null || !GcmIntentService.class.getCanonicalName()
                .equals(intent.getStringExtra(Constants.INTENT_ORIGINATOR))) {
            return;
        }
        KsLog.d(TAG, "notification : type=" + intent.getIntExtra(GcmIntentService.INTENT_EXTRA_MESSAGE_TYPE, 0)
                + " id=" + intent.getStringExtra(GcmIntentService.INTENT_EXTRA_MESSAGE_ID));
        // Handled once, also when the activity is recreated with the same intent.
        intent.removeExtra(Constants.INTENT_ORIGINATOR);
        // The flag is set first, so if the web app is not ready yet, onWebAppReady shows the
        // notification later.
        mIsNotificationPending = true;
        if (mIsWebAppReady) {
            showPendingNotification();
        }
    }

    /**
     * Can run many times, on each last loading stage and each hidden splash; the pending flag is
     * what keeps a notification from being shown twice.
     */
    private void onWebAppReady() {
        mIsWebAppReady = true;
        if (mIsNotificationPending) {
            showPendingNotification();
        }
    }

    private void showPendingNotification() {
        // Cleared before loading, so repeated ready signals do nothing. The web app is synced
        // first and then sent to the inbox.
        mIsNotificationPending = false;
        loadUrlInMainWebView(Utils.compileJsFunctionUrl(ConstantsJSFunctions.SYNC_NOW, null));
        navigateWebApp(Constants.MESSAGES_INBOX);
    }

    private void navigateWebApp(String action) {
        // The action is wrapped as JSON in NavigateWebApp and passed to the web app's navigate
        // function through a compiled JavaScript URL.
        loadUrlInMainWebView(Utils.compileJsFunctionUrl(ConstantsJSFunctions.MENU_WEBAPP_NAVIGATE,
                new NavigateWebApp(action).toJsonString()));
    }

    /**
     * Builds the side menu for the current UI direction and dictionary. The counters already
     * received are kept.
     */
    private void initMainMenu() {
        DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) mMenuList.getLayoutParams();
        // The drawer slides in from the side matching the reading direction; a direction change
        // rebuilds the menu to move it.
        params.gravity = UiUtils.isLTR() ? Gravity.LEFT : Gravity.RIGHT;
        mMenuList.setLayoutParams(params);

        // The old header is removed before a new one is added, so a rebuild never leaves two
        // headers in the list.
        if (mMenuHeader != null) {
            mMenuList.removeHeaderView(mMenuHeader);
        }
        mMenuHeader = getLayoutInflater().inflate(UiUtils.getListHeaderLayout(), mMenuList, false);
        // Added as not selectable, so taps on the user details do nothing.
        mMenuList.addHeaderView(mMenuHeader, null, false);

        List<ClassoosListItem> groups = new ArrayList<>();
        HashMap<ClassoosListItem, List<ClassoosListItem>> children = new HashMap<>();
        groups.add(new ClassoosListItem(R.drawable.icon_hamburger_mainmenu, R.drawable.icon_hamburger_mainmenu_blue,
                LocalRes.getString(LocalRes.TXT_main_screen), Constants.ACTIVITY_FEED));
        groups.add(new ClassoosListItem(R.drawable.icon_bookshelf_mainmenu, R.drawable.icon_bookshelf_mainmenu_blue,
                LocalRes.getString(LocalRes.TXT_bookshelf), Constants.BOOK_SHELF));
        groups.add(new ClassoosListItem(R.drawable.icon_bookshelf_mainmenu, R.drawable.icon_bookshelf_mainmenu_blue,
                LocalRes.getString(LocalRes.TXT_booksDownload), Constants.BOOK_DOWNLOAD));
        ClassoosListItem inbox = new ClassoosListItem(R.drawable.icon_note, R.drawable.icon_note,
                LocalRes.getString(LocalRes.TXT_allInboxMessages), Constants.MESSAGES_INBOX);
        groups.add(inbox);
        // All four children use the inbox action, so any of them opens the inbox.
        children.put(inbox, Arrays.asList(
                new ClassoosListItem(ClassoosListItem.NO_ICON, ClassoosListItem.NO_ICON,
                        LocalRes.getString(LocalRes.TXT_staffMessages), Constants.MESSAGES_INBOX),
                new ClassoosListItem(ClassoosListItem.NO_ICON, ClassoosListItem.NO_ICON,
                        LocalRes.getString(LocalRes.TXT_studentsMessages), Constants.MESSAGES_INBOX),
                new ClassoosListItem(ClassoosListItem.NO_ICON, ClassoosListItem.NO_ICON,
                        LocalRes.getString(LocalRes.TXT_homeworkMessages), Constants.MESSAGES_INBOX),
                new ClassoosListItem(ClassoosListItem.NO_ICON, ClassoosListItem.NO_ICON,
                        LocalRes.getString(LocalRes.TXT_systemMessages), Constants.MESSAGES_INBOX)));
        groups.add(new ClassoosListItem(R.drawable.icon_assignment_mobile, R.drawable.icon_assignment_mobile,
                LocalRes.getString(LocalRes.TXT_new_assignments), Constants.ASSIGNMENTS_NEW));
        groups.add(new ClassoosListItem(R.drawable.icon_assignment_mobile, R.drawable.icon_assignment_mobile,
                LocalRes.getString(LocalRes.TXT_feedback_assignments), Constants.ASSIGNMENTS_FEEDBACK));
        groups.add(ClassoosListItem.SEPERATOR);
        // No web app action: the click handler matches this item and the logout item by identity
        // instead.
        mSchoolSiteItem = new ClassoosListItem(R.drawable.icon_link, R.drawable.icon_link,
                LocalRes.getString(LocalRes.TXT_school_site), null);
        groups.add(mSchoolSiteItem);
        mLogoutItem = new ClassoosListItem(R.drawable.icon_close_blue, R.drawable.icon_close_blue,
                LocalRes.getString(LocalRes.TXT_logout), null);
        groups.add(mLogoutItem);

        MainMenuAdapter oldAdapter = mMenuAdapter;
        mMenuAdapter = new MainMenuAdapter(this, groups, children);
        // On the first call there is no old adapter and the counters start empty.
        if (oldAdapter != null) {
            mMenuAdapter.setUpdateMenuParamsForMessages(oldAdapter.getUpdateMenuParamsForMessages());
            mMenuAdapter.setUpdateMenuParamsForAssignment(oldAdapter.getUpdateMenuParamsForAssignment());
            mMenuAdapter.setUpdateMenuParamsForDownloadBook(oldAdapter.getUpdateMenuParamsForDownloadBook());
        }
        mMenuList.setAdapter(mMenuAdapter);
        // Needs the header inflated above.
        refreshMenuHeader();
    }

    private void refreshMenuHeader() {
        KsSharedPrefs prefs = KsSharedPrefs.INSTANCE;
        TextView txvUserName = mMenuHeader.findViewById(R.id.txvUserDetails);
        // First and last name joined with a space.
        txvUserName.setText(prefs.getString(ConstantsPrefs.MY_FIRST_NAME) + " "
                + prefs.getString(ConstantsPrefs.MY_LAST_NAME));

        ImageView imvAvatar = mMenuHeader.findViewById(R.id.profile_image);
        // The profile image is a local file fetched through DownloadImage ("myapp:/<path>").
        File imgFile = new File(prefs.getString(ConstantsPrefs.MY_PROFILE_IMG)
                .replace(Constants.STR_PATH_TO_REMOVE, ""));
        // A missing file, or a path that names none, falls back to the default user image.
        if (imgFile.isFile()) {
            Glide.with(this).load(imgFile.getAbsolutePath()).into(imvAvatar);
        } else {
            imvAvatar.setImageResource(R.drawable.default_user);
        }
    }

    private void onMainMenuItemClicked(ClassoosListItem item, boolean closeMenu) {
        // The identity checks come first because both items have a null action; any other item
        // with no action only closes the drawer.
        if (item == mSchoolSiteItem) {
            Intent intent = new Intent(this, InternalWebBrowserActivity.class);
            intent.putExtra("LinkEditor.mode", 10);
            intent.putExtra(InternalWebBrowserActivity.INTENT_DATA_URL,
                    KsSharedPrefs.INSTANCE.getString(ConstantsPrefs.MY_SCHOOL_WEBSITE));
            startActivity(intent);
        } else if (item == mLogoutItem) {
            loadUrlInMainWebView(Utils.compileJsFunctionUrl(ConstantsJSFunctions.Logout, null));
        } else if (item.getmWebappAction() != null) {
            navigateWebApp(item.getmWebappAction());
            // Marks the item by name as the selected one, and the adapter is refreshed to redraw
            // the highlight.
            UiUtils.setManuItemSelected(item.getItemName());
            mMenuAdapter.notifyDataSetChanged();
        }
        if (closeMenu) {
            mDrawerLayout.closeDrawer(mMenuList);
        }
    }

    private void openMainMenu() {
        mDrawerLayout.openDrawer(mMenuList);
    }

    private void openBook(Intent intent) {
        // The same tag serves as fragment tag and back stack name, so closeBook can find and pop
        // exactly this entry.
        BookReader bookReader = tabletMode ? new BookReaderTablet() : new BookReaderMobile();
        String tag = tabletMode ? BookReaderTablet.TAG : BookReaderMobile.TAG;
        // The extras of the open book intent become the reader's arguments.
        bookReader.setArguments(intent.getExtras());
        // commit throws IllegalStateException once the activity state is saved; the book is then
        // not opened and only a log line remains.
        try {
            getFragmentManager().beginTransaction()
                    .add(R.id.content_frame, bookReader, tag)
                    .addToBackStack(tag)
                    .commit();
        } catch (IllegalStateException ex) {
            KsLog.e(TAG, "openBook : " + ex.getMessage());
        }
    }

    private void closeBook() {
        String tag = tabletMode ? BookReaderTablet.TAG : BookReaderMobile.TAG;
        FragmentManager fragmentManager = getFragmentManager();
        Fragment bookReader = fragmentManager.findFragmentByTag(tag);
        // With no reader open there is nothing to pop, and the call does nothing.
        if (bookReader != null) {
            try {
                // Pops the reader with whatever was added above it.
                fragmentManager.popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            } catch (IllegalStateException ex) {
                KsLog.e(TAG, "closeBook : " + ex.getMessage());
            }
        }
    }

    private void updateBookShelf(UpdateBookShelf.UpdateBookShelfData data) {
        // Only title, language and page offset change; the language id is stored as text.
        ContentValues values = new ContentValues();
        values.put(TableBooks.BOOK_TITLE_COL, data.title);
        values.put(TableBooks.BOOK_LANG_COL, String.valueOf(data.language_id));
        values.put(TableBooks.PAGE_OFFSET_COL, data.page_offset);
        // Updates the row whose server id equals data.id; with no matching row nothing changes.
        ManagerDB.updateDataInDbTable(this, values, TableBooks.BOOK_SERVER_ID_COL + "=?",
                new String[]{String.valueOf(data.id)});
    }

    private void showUpdateAppVersionDialog(final ShowUpdateAppVersionPopupParams params,
                                            final Constants.VersionUpdate type) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(params.title);
        builder.setMessage(params.description);
        // An optional update can be dismissed; a forced one can't be cancelled and has no later
        // button.
        builder.setCancelable(type == Constants.VersionUpdate.SHOW_UPDATE);
        builder.setPositiveButton(LocalRes.getString(LocalRes.TXT_update_app_version), (dialog, which) -> {
            try {
                // A missing link or a device that can't open it is only logged, and a forced
                // update still finishes.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(params.url)));
            } catch (ActivityNotFoundException | NullPointerException ex) {
                KsLog.e(TAG, "update app : " + ex);
            }
            // This version may not be used any more.
            if (type == Constants.VersionUpdate.FORCE_UPDATE) {
                finish();
            }
        });
        if (type == Constants.VersionUpdate.SHOW_UPDATE) {
            builder.setNegativeButton(LocalRes.getString(LocalRes.TXT_update_app_version_later),
                    (dialog, which) -> dialog.dismiss());
        }
        builder.create().show();
    }

    private GoogleSignInOptions getGoogleSignInOptions() {
        // Shared by sign-in and sign-out clients; the ID token request makes the account carry a
        // token for GoogleSSOManager.
        return new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(GoogleSSOManager.OAUTH_CLIENT_ID)
                .build();
    }

    private void startGoogleSignIn() {
        Intent signInIntent = GoogleSignIn.getClient(this, getGoogleSignInOptions()).getSignInIntent();
        // The result returns through onActivityResult under RC_GOOGLE_SIGN_IN.
        startActivityForResult(signInIntent, RC_GOOGLE_SIGN_IN);
    }

    private void googleSignOut() {
        // The sign-out task is not awaited; the stored and static flags are cleared at once.
        GoogleSignIn.getClient(this, getGoogleSignInOptions()).signOut();
        KsSharedPrefs.INSTANCE.putBoolean(ConstantsPrefs.IS_GOOGLE_SSO_LOGIN, false, true);
        GoogleSSOManager.isSignedInWithGoogleSSO = false;
    }

    private void showGoogleSSOError(String error) {
        // The error code is appended to the prefix to form the text key; a code with no text falls
        // back to the general error.
        String message = LocalRes.getString(LocalRes.ERR_GOOGLE_SSO + error);
        if (TextUtils.isEmpty(message)) {
            message = LocalRes.getString(LocalRes.Error_GeneralError);
        }
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss())
                .create().show();
        // A failed sign-in also signs out, so the SSO flags don't stay set.
        googleSignOut();
    }

    private class MsgHandler extends Handler {

        MsgHandler() {
            // Messages come from the JS bridge thread, AsyncTasks and services.
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages can still arrive after the activity starts closing; they are dropped
            // because views and dialogs would no longer be valid.
            if (isFinishing() || isDestroyed()) {
                return;
            }
            switch (msg.what) {
                // arg1 carries the stage number.
                case MSG_LOADING_STAGE:
                    // True on the last stage: the web app landed on its home screen.
                    if (mSplashScreen.setLoadingStage(msg.arg1)) {
                        onWebAppReady();
                    }
                    break;
                case MSG_HIDE_SPLASH:
                    mSplashScreen.setVisibility(View.GONE);
                    onWebAppReady();
                    break;
                case MSG_SHOW_SPLASH:
                    mSplashScreen.setVisibility(View.VISIBLE);
                    break;
                case MSG_DOWNLOAD_IMAGE:
                    // A new ResourceDownloader per message, since an AsyncTask can run only once.
                    new ResourceDownloader(BrowserActivity.this).execute((DownloadImage.DownloadImageParam) msg.obj);
                    break;
                case MSG_SYNC_NOW:
                    loadUrlInMainWebView(Utils.compileJsFunctionUrl(ConstantsJSFunctions.SYNC_NOW, null));
                    break;
                case MSG_LOADING_PROGRESS:
                    // obj is the increment as an Integer.
                    mSplashScreen.incrementLoadingStage((Integer) msg.obj);
                    break;
                case MSG_OPEN_MENU:
                case MSG_READER_GENERAL_MENU:
                    openMainMenu();
                    break;
                case MSG_LOAD_URL:
                    loadUrlInMainWebView((String) msg.obj);
                    break;
                case MSG_LOGIN_SCREEN_SHOWN:
                    // Showing the login screen ends a Google session, then the drawer is closed
                    // and locked so the menu can't open while logged out.
                    if (GoogleSSOManager.isSignedInWithGoogleSSO) {
                        googleSignOut();
                    }
                    mDrawerLayout.closeDrawer(mMenuList);
                    mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    break;
                case MSG_OPEN_LINK: {
                    Intent intent = new Intent(BrowserActivity.this, InternalWebBrowserActivity.class);
                    intent.putExtras((Bundle) msg.obj);
                    startActivity(intent);
                    break;
                }
                case MSG_OPEN_BOOK:
                    openBook((Intent) msg.obj);
                    break;
                case MSG_USER_DETAILS:
                    // A String payload is the school website, later opened by the school site menu
                    // item.
                    if (msg.obj instanceof String) {
                        KsSharedPrefs.INSTANCE.putString(ConstantsPrefs.MY_SCHOOL_WEBSITE, (String) msg.obj, true);
                    }
                    // Unlocks the drawer that the login screen locked, and shows the new name and
                    // image.
                    mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    refreshMenuHeader();
                    mMenuAdapter.notifyDataSetChanged();
                    break;
                case MSG_MENU_MESSAGES_COUNTERS:
                    // Each counter message replaces its own part of the adapter's counters, which
                    // initMainMenu carries over on rebuilds.
                    mMenuAdapter.setUpdateMenuParamsForMessages((UpdateMenuParams) msg.obj);
                    mMenuAdapter.notifyDataSetChanged();
                    break;
                case MSG_MENU_ASSIGNMENTS_COUNTERS:
                    mMenuAdapter.setUpdateMenuParamsForAssignment((UpdateMenuParams) msg.obj);
                    mMenuAdapter.notifyDataSetChanged();
                    break;
                case MSG_MENU_BOOKS_COUNTERS:
                    mMenuAdapter.setUpdateMenuParamsForDownloadBook((UpdateMenuParams) msg.obj);
                    mMenuAdapter.notifyDataSetChanged();
                    break;
                case MSG_MOBILE_READER_VISIBILITY: {
                    // Mobile reader: the web app under it is hidden while the reader is shown.
                    View webView = mWebViewFragment.getView();
                    if (webView != null) {
                        // Only Boolean.TRUE shows the web view; any other payload, null included,
                        // hides it.
                        webView.setVisibility(Boolean.TRUE.equals(msg.obj) ? View.VISIBLE : View.GONE);
                    }
                    break;
                }
                case MSG_DICTIONARY_CHANGED:
                case MSG_DIRECTION_CHANGED:
                    // The whole menu is rebuilt so texts and drawer side follow the new dictionary
                    // or direction.
                    initMainMenu();
                    break;
                case MSG_CLOSE_BOOK:
                    closeBook();
                    break;
                case MSG_SHOW_UPDATE_APP:
                    // A message without parameters shows no dialog.
                    if (msg.obj != null) {
                        showUpdateAppVersionDialog((ShowUpdateAppVersionPopupParams) msg.obj,
                                Constants.VersionUpdate.SHOW_UPDATE);
                    }
                    break;
                case MSG_FORCE_UPDATE_APP:
                    if (msg.obj != null) {
                        showUpdateAppVersionDialog((ShowUpdateAppVersionPopupParams) msg.obj,
                                Constants.VersionUpdate.FORCE_UPDATE);
                    }
                    break;
                case MSG_UPDATE_BOOK_SHELF:
                    updateBookShelf((UpdateBookShelf.UpdateBookShelfData) msg.obj);
                    break;
                case MSG_GOOGLE_SSO_LOGIN:
                    // The result arrives in onActivityResult.
                    startGoogleSignIn();
                    break;
                case MSG_GOOGLE_SSO_FAILED:
                    showGoogleSSOError((String) msg.obj);
                    break;
                case MSG_NEW_TOKEN:
                    // Derives the key of the book expiry check from the new token and salt.
                    ExpirationDateManager.Init(BrowserActivity.this);
                    break;
                case MSG_REGION_CODE:
                    // The device region code is sent to the web app as JSON.
                    loadUrlInMainWebView(Utils.compileJsFunctionUrl(ConstantsJSFunctions.REGION_CODE,
                            new RegionCodeItem(Utils.getDeviceRegionCode()).toJsonString()));
                    break;
                case MSG_READER_WAITING_FOR_DOWNLOAD:
                    // Sent by the reader to move the web app to the download screen or the
                    // bookshelf.
                    navigateWebApp(Constants.BOOK_DOWNLOAD);
                    break;
                case MSG_READER_BOOKSHELF:
                    navigateWebApp(Constants.BOOK_SHELF);
                    break;
                case MSG_APP_MANIFEST_DONE:
                    // True when updated files were downloaded, or the check failed.
                    if (Boolean.TRUE.equals(msg.obj)) {
                        // Reloading goes through getWebAppUrl, which now finds the stored files.
                        loadUrlInMainWebView(getWebAppUrl());
                    }
                    break;
                default:
                    KsLog.e(TAG, "Invalid message type: " + msg.what);
            }
        }
    }
}
