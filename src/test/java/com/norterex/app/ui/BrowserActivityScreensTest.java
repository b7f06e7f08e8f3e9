/*
 * Starts BrowserActivity through AppHarness and drives it as the web app does, sending bridge
 * commands such as LocaleAndDictionary, UserDetails, UpdateMenu, OpenMenu, OpenLink, the update
 * popups and Google sign-in. It then checks views, dialogs, toasts, started intents, preferences
 * and the last url answered to the page. DICTIONARY gives the menu, toast and dialogs readable
 * texts, and dictionary() also sets the layout direction. Each test starts its own activity.
 */
package com.norterex.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.norterex.android.app.R;
import com.norterex.app.AppHarness;
import com.norterex.app.TestBooks;
import com.norterex.app.common.KsSharedPrefs;
import com.norterex.app.common.NorterexApplication;
import com.norterex.app.ui.activities.InternalWebBrowserActivity;
import com.norterex.app.ui.listviewItems.ClassoosListItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** BrowserActivity: the side menu, links, update popups, Google sign-in and Back. */
@RunWith(RobolectricTestRunner.class)
public class BrowserActivityScreensTest {

    /**
     * Maps the keys that the menu, toast and dialogs read to short texts that the assertions
     * compare against, e.g. TXT_main_screen is menu group 0, "Home".
     */
    private static final String DICTIONARY = "{\"TXT_main_screen\":\"Home\",\"TXT_booksDownload\":\"Downloads\","
            + "\"TXT_allInboxMessages\":\"Inbox\",\"TXT_school_site\":\"School\",\"TXT_logout\":\"Log out\","
            + "\"TXT_to_exit_press_again\":\"Press again\",\"Error_GeneralError\":\"Failed\","
            + "\"ERR_GOOGLE_SSO_expired\":\"Session expired\",\"TXT_update_app_version\":\"Update\","
            + "\"TXT_update_app_version_later\":\"Later\"}";

    /**
     * Sends the dictionary with a language and a direction; "ltr" puts the drawer on the left,
     * "rtl" on the right.
     */
    private static void dictionary(BrowserActivity activity, String lang, String direction) {
        AppHarness.send(activity, "LocaleAndDictionary",
                "{\"lang\":\"" + lang + "\",\"direction\":\"" + direction + "\",\"dictionary\":" + DICTIONARY + "}");
    }

    /**
     * The handler BrowserActivity registered with the application, used to post a message straight
     * to the activity.
     */
    private static Handler handler() {
        return NorterexApplication.getHandlerForClass(BrowserActivity.class.getName());
    }


    @Test
    public void menuShowsTheUserCountersAndDirection() {
        BrowserActivity activity = AppHarness.start();
        ExpandableListView menu = (ExpandableListView) activity.findViewById(R.id.main_menu_list);
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);

        dictionary(activity, "en", "ltr");
        // Group 0 of the menu's adapter is the Home item.
        assertEquals("Home", itemName(menu, 0));
        assertEquals(Gravity.LEFT, ((DrawerLayout.LayoutParams) menu.getLayoutParams()).gravity);
        // Switching to right-to-left moves the same menu view's gravity to the right.
        dictionary(activity, "he", "rtl");
        assertEquals(Gravity.RIGHT, ((DrawerLayout.LayoutParams) menu.getLayoutParams()).gravity);

        AppHarness.send(activity, "UserDetails", "{\"first_name\":\"Dana\",\"last_name\":\"Levi\",\"userId\":\"5\"}");
        // The header shows first and last name joined by a space.
        assertEquals("Dana Levi", ((TextView) activity.findViewById(R.id.txvUserDetails)).getText().toString());
        AppHarness.send(activity, "UpdateMenu", "{\"inbox_counters\":{\"all\":\"3\"}}");
        // Group 3 is Inbox; its badge shows the "all" counter sent by UpdateMenu.
        TextView badge = (TextView) menu.getExpandableListAdapter().getGroupView(3, false, null, menu).findViewById(R.id.txvNum);
        assertEquals("Inbox", itemName(menu, 3));
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("3", badge.getText().toString());

        AppHarness.send(activity, "OpenMenu", "");
        // Settling lets the drawer finish opening before it is checked.
        AppHarness.settle(activity);
        assertTrue(drawer.isDrawerOpen(menu));
    }

    @Test
    public void menuItemsNavigateTheWebApp() {
        BrowserActivity activity = AppHarness.start();
        ExpandableListView menu = (ExpandableListView) activity.findViewById(R.id.main_menu_list);
        dictionary(activity, "en", "ltr");
        AppHarness.send(activity, "OpenMenu", "");
        AppHarness.settle(activity);
        assertTrue(((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(menu));

        // The header is the list's first row.
        menu.performItemClick(null, 1 + 2, 0);
        AppHarness.settle(activity);
        // Position 3 is group 2, Downloads: the activity answers the page with Navigate and action
        // booksDownload, and closes the drawer.
        assertEquals(AppHarness.answer("Navigate", "{\"action\":\"booksDownload\"}"), AppHarness.lastUrl(activity));
        assertFalse(((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(menu));

        // The school site item takes its url from this profile update.
        AppHarness.send(activity, "UpdateUserProfile", "{\"first_name\":\"Dana\",\"schools_website_url\":\"https://school.example/\"}");
        // Counted after the update; the school site is the second-to-last group and Log out the
        // last, each offset by 1 for the header row.
        int groups = menu.getExpandableListAdapter().getGroupCount();
        menu.performItemClick(null, 1 + groups - 2, 0);
        // The site opens in the in-app browser rather than in the web app.
        Intent site = shadowOf(activity).getNextStartedActivity();
        assertEquals(InternalWebBrowserActivity.class.getName(), site.getComponent().getClassName());
        assertEquals("https://school.example/", site.getStringExtra(InternalWebBrowserActivity.INTENT_DATA_URL));

        menu.performItemClick(null, 1 + groups - 1, 0);
        // Log out starts no activity; it goes to the page as a call ending in 'Logout', delivered
        // once the looper idles.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppHarness.lastUrl(activity).endsWith("'Logout')"));
    }

    private static String itemName(ExpandableListView menu, int group) {
        return ((ClassoosListItem) menu.getExpandableListAdapter().getGroup(group)).getItemName();
    }

    @Test
    public void backClosesTheMenuThenTheReaderThenAsksBeforeExit() throws Exception {
        BrowserActivity activity = AppHarness.start();
        dictionary(activity, "en", "ltr");
        File book = TestBooks.write(new File(activity.getExternalFilesDir(null), "books/History.pdf"), 3, "History", null);
        // Opens book 11 so that Back has a reader to close after the menu.
        AppHarness.openBook(activity, "11", book);
        AppHarness.send(activity, "OpenMenu", "");
        AppHarness.settle(activity);
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);

        // The first Back closes only the drawer; the reader stays open.
        activity.onBackPressed();
        AppHarness.settle(activity);
        assertFalse(drawer.isDrawerOpen(activity.findViewById(R.id.main_menu_list)));
        assertNotNull(AppHarness.reader(activity));
        // The second Back closes the reader at once, with no settling needed.
        activity.onBackPressed();
        assertNull(AppHarness.reader(activity));
        // The third Back only warns with the "Press again" toast; the fourth finishes the
        // activity.
        activity.onBackPressed();
        assertEquals("Press again", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void openLinkShowsThePageInTheInAppBrowser() {
        BrowserActivity activity = AppHarness.start();
        // OpenLink starts the in-app browser at once; no idling is needed before the intent is
        // read.
        AppHarness.send(activity, "OpenLink", "{\"linkUrl\":\"https://school.example/assignments/4\",\"topBarType\":1}");
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(InternalWebBrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals("https://school.example/assignments/4", browser.getStringExtra("LinkEditor.url"));
        assertTrue(browser.getBooleanExtra("http_headers", false));
    }

    @Test
    public void updatePopupsOfferTheNewVersion() {
        BrowserActivity activity = AppHarness.start();
        dictionary(activity, "en", "ltr");
        String params = "{\"title\":\"New version\",\"description\":\"Please update\",\"url\":\"https://store.example/app\"}";
        // The optional popup is cancelable and shows its negative button.
        AppHarness.send(activity, "ShowUpdateAppVersionPopup", params);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("New version", shadowOf(dialog).getTitle().toString());
        assertEquals("Please update", shadowOf(dialog).getMessage().toString());
        assertTrue(shadowOf(dialog).isCancelable());
        assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());

        // The forced popup cannot be dismissed: it is not cancelable and its negative button is
        // gone, leaving the positive one.
        AppHarness.send(activity, "ForceUpdateAppVersionPopup", params);
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        // The positive button opens the store url with ACTION_VIEW and finishes the activity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://store.example/app", store.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void googleSignInLogsInThroughTheServerAndOutOnTheLoginScreen() {
        BrowserActivity activity = AppHarness.start();
        // GoogleSSOLogin starts the Google sign-in activity for a result.
        AppHarness.send(activity, "GoogleSSOLogin", "");
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", signIn.intent.getAction());
        // A RESULT_OK with an empty intent is fed back; the server login then runs as background
        // work.
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent());
        AppHarness.waitForBackgroundWork();
        // The page gets SsoLogin with a 64-hex-digit token, a 32-hex-digit salt and a numeric user
        // id, as JSON inside the quoted argument.
        assertTrue(AppHarness.lastUrl(activity).matches(
                ".*'SsoLogin','\\{\"token\":\"[0-9a-f]{64}\",\"salt\":\"[0-9a-f]{32}\",\"userId\":\"[0-9]+\"}'\\)"));
        // A successful Google login is remembered in the is_google_sso_login preference.
        assertTrue(KsSharedPrefs.INSTANCE.getBoolean("is_google_sso_login", false));

        // Back on the login screen: signed out of Google, the menu locked.
        AppHarness.send(activity, "LoginScreenStatus", "{\"status\":\"on\"}");
        // With a default of true, this passes only when false is stored, not when the key is
        // missing.
        assertFalse(KsSharedPrefs.INSTANCE.getBoolean("is_google_sso_login", true));
        // On the login screen the menu drawer is locked closed.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, ((DrawerLayout) activity.findViewById(R.id.drawer_layout))
                .getDrawerLockMode(activity.findViewById(R.id.main_menu_list)));
    }

    @Test
    public void googleSignInFailureShowsTheError() {
        BrowserActivity activity = AppHarness.start();
        dictionary(activity, "en", "ltr");
        AppHarness.send(activity, "GoogleSSOLogin", "");
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        // A cancelled sign-in with no data shows the Error_GeneralError text, "Failed".
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        assertEquals("Failed", shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());

        // The server refused the Google account.
        handler().sendMessage(handler().obtainMessage(470, "expired"));
        shadowOf(Looper.getMainLooper()).idle();
        // Message 470 with "expired", posted to the activity's handler, shows the
        // ERR_GOOGLE_SSO_expired text and stores false for the Google login flag.
        assertEquals("Session expired", shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
        assertFalse(KsSharedPrefs.INSTANCE.getBoolean("is_google_sso_login", true));
    }
}
