/*
 * Drives the web app's bridge commands through AppHarness against a freshly started
 * BrowserActivity. Each test sends a command name and a JSON payload with AppHarness.send. It then
 * checks one of three things: the text AppHarness.lastUrl recorded for the activity, the values
 * stored in KsSharedPrefs, or the views of a screen built with Robolectric. The group-sharing
 * tests open the link editor, the share-groups screen or the note editor before sending groups,
 * because the groups reach whichever screen has a handler registered with NorterexApplication.
 * When both handlers are registered, the note editor takes the message.
 */
package com.norterex.app.js.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norterex.android.app.R;
import com.norterex.app.AppHarness;
import com.norterex.app.common.KsSharedPrefs;
import com.norterex.app.common.NorterexApplication;
import com.norterex.app.manager.UdlManager;
import com.norterex.app.reader.BookReader;
import com.norterex.app.reader.data.UserDefinedLink;
import com.norterex.app.ui.BrowserActivity;
import com.norterex.app.ui.NoteEditor;
import com.norterex.app.ui.activities.InternalWebBrowserActivity;
import com.norterex.app.ui.adapters.GroupForSharingAdapter;
import com.norterex.app.ui.adapters.GroupForSharingNoteAdapter;
import com.norterex.app.ui.mobileActivities.AddAndEditLinkActivity;
import com.norterex.app.ui.mobileActivities.ShareGroupsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The web app's commands of the JS bridge (cpjs.sendData) and the answers they give. */
@RunWith(RobolectricTestRunner.class)
public class BridgeCommandsTest {

    /**
     * Two groups used by several tests: a class group (type 1, groupId 5) not yet shared and a
     * staff group (type 3, groupId 8) already shared. With the two fixed rows a share list adds,
     * the lists show 4 rows.
     */
    private static final String GROUPS = "[{\"type\":1,\"name\":\"Class A\",\"shared\":0,\"groupId\":5},"
            + "{\"type\":3,\"name\":\"Staff\",\"shared\":1,\"groupId\":8}]";

    private BrowserActivity activity;
    /**
     * The same singleton store the bridge handlers write to, so the tests can read what a command
     * stored and set what a screen reads.
     */
    private final KsSharedPrefs prefs = KsSharedPrefs.INSTANCE;

    @Before
    public void startApp() {
        // Every test starts from its own started BrowserActivity.
        activity = AppHarness.start();
    }

    private void assertAnswer(String function, String json) {
        // The match is exact, so an extra field or a changed field order in the answer's JSON
        // fails the test.
        assertEquals(AppHarness.answer(function, json), AppHarness.lastUrl(activity));
    }

    @Test
    public void getClientIdIdentifiesTheDeviceWhenNoIdIsStored() {
        // An empty stored id counts as no id. The handler answers Client-ID with the device's id
        // and also stores that id, which the last assert checks.
        prefs.putString("client_id", "", true);
        AppHarness.send(activity, "GetClientID", "");
        assertAnswer("Client-ID", "{\"client_id\":\"classoos-mobile\"}");
        assertEquals("classoos-mobile", prefs.getString("client_id"));
    }

    @Test
    public void getDeviceParamsAnswersNativeParamsAndFetchesAMissingToken() {
        AppHarness.send(activity, "GetDeviceParams", "");
        String answer = AppHarness.lastUrl(activity);
        // Only parts of NativeParams are checked, with contains. The deviceToken in the answer is
        // still empty.
        assertTrue(answer, answer.contains("sendToJs('NativeParams','{"));
        assertTrue(answer, answer.contains("\"deviceToken\":\"\",\"deviceOs\":\"2\""));
        assertTrue(answer, answer.contains("\"nativeAppVer\":\"3.4.8\",\"nativeAppBundleId\":\"com.norterex.android.app\""));
        // The token fetch started by the call is stored for the next one.
        assertFalse(prefs.getToken().isEmpty());
    }

    @Test
    public void setRegionDetailsAnswersRegionDetailsWithSsoFlattened() {
        // The sso object nested inside region is flattened into region_details as four top-level
        // booleans. Providers absent from sso, here microsoft and firefly, are answered false.
        AppHarness.send(activity, "SetRegionDetails", "{\"region\":{\"lang\":\"en\",\"region\":\"UK\","
                + "\"storeCatalogMode\":true,\"sso\":{\"google\":true,\"idm\":true}}}");
        assertAnswer("RegionDetails", "{\"region_details\":{\"lang\":\"en\",\"region\":\"UK\",\"storeCatalogMode\":true,"
                + "\"google\":true,\"microsoft\":false,\"idm\":true,\"firefly\":false}}");

        String before = AppHarness.lastUrl(activity);
        // This payload has no region object, so no answer may be produced and the last URL must
        // stay what it was.
        AppHarness.send(activity, "SetRegionDetails", "{\"lang\":\"en\"}");
        assertEquals("no region object, no answer", before, AppHarness.lastUrl(activity));
    }

    @Test
    public void updateUserProfileInAnyCaseStoresTheUser() {
        // Each field of the payload lands under a my_* key; the empty profile_img does not stop
        // the others being stored.
        AppHarness.send(activity, "updateUserProfile", "{\"first_name\":\"Dana\",\"last_name\":\"Levi\","
                + "\"profile_img\":\"\",\"userId\":\"42\",\"userTypeId\":\"2\",\"userType\":\"teacher\"}");
        assertEquals("42", prefs.getString("my_id"));
        assertEquals("2", prefs.getString("my_type_id"));
        assertEquals("teacher", prefs.getString("my_type"));
        assertEquals("Dana", prefs.getString("my_first_name"));
        assertEquals("Levi", prefs.getString("my_last_name"));
    }

    @Test
    public void consoleLogIgnoresMalformedJson() {
        // The JSON is cut off after its first key. The test passes only if send returns without an
        // exception and the activity is not finishing.
        AppHarness.send(activity, "ConsoleLog", "{\"txt\":");
        assertFalse(activity.isFinishing());
    }

    @Test
    public void exitFinishesTheApp() {
        // exit finishes BrowserActivity itself, not a secondary screen.
        AppHarness.send(activity, "exit", "");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closeBrowserClosesTheInAppBrowser() {
        Intent intent = new Intent(activity, InternalWebBrowserActivity.class)
                .putExtra(InternalWebBrowserActivity.INTENT_DATA_URL, "https://app.eduplatform.example/");
        // The in-app browser is built and set up before the command so that it is running when
        // CloseBrowser arrives. The command must both finish it and clear its web view's cache.
        InternalWebBrowserActivity browser = Robolectric.buildActivity(InternalWebBrowserActivity.class, intent)
                .setup().get();
        AppHarness.send(activity, "CloseBrowser", "{}");
        assertTrue(browser.isFinishing());
        assertTrue(shadowOf(browser.<WebView>findViewById(R.id.web_view)).wasClearCacheCalled());
    }

    @Test
    public void groupsForSharingLinkEnablesSharingInTheLinkEditor() {
        // User type id 2 is set before the editor is built, as in every sharing test here.
        prefs.putString("my_type_id", "2", true);
        // Gives UdlManager a link for display before the editor starts.
        UdlManager.setUlForDisplayAndSendToTheServer(new UserDefinedLink("42"));
        Intent intent = new Intent(activity, AddAndEditLinkActivity.class)
                .putExtra("url_key", "https://app.eduplatform.example/page").putExtra("for_page", 3);
        AddAndEditLinkActivity editor = Robolectric.buildActivity(AddAndEditLinkActivity.class, intent).setup().get();
        // Starting the editor asks the web app for groups from background work. Waiting lets that
        // request reach the last URL, and the share button stays disabled until groups arrive.
        AppHarness.waitForBackgroundWork();
        assertTrue(AppHarness.lastUrl(activity).contains("sendToJs('GetGroupsForSharingLink'"));
        ImageButton share = editor.findViewById(R.id.imbOpenShareLayout);
        assertFalse(share.isEnabled());

        AppHarness.send(activity, "GroupsForSharingLink", GROUPS);
        // Receiving the groups enables the button. Clicking it fills the list with the two fixed
        // rows plus the two groups: 2 + 2 = 4.
        assertTrue(share.isEnabled());
        share.performClick();
        // "private" and "all my students" come first.
        assertEquals(4, ((ListView) editor.findViewById(R.id.lsvSharingGroup)).getAdapter().getCount());
    }

    /** Forty class groups, Class 1 to Class 40, more than the screen shows; Class 40 already shares the item. */
    private static String fortyGroups() {
        // Builds a JSON array of forty class groups, with a comma before every element but the
        // first. For example, id 1 gives {"type":1,"name":"Class 1","shared":0,"groupId":1}, and
        // only id 40 gets shared 1.
        StringBuilder groups = new StringBuilder("[");
        for (int id = 1; id <= 40; id++) {
            groups.append(id == 1 ? "" : ",").append("{\"type\":1,\"name\":\"Class ").append(id)
                    .append("\",\"shared\":").append(id == 40 ? 1 : 0).append(",\"groupId\":").append(id).append('}');
        }
        return groups.append(']').toString();
    }

    /** The check box of the row on screen that shows the named group. */
    private static CheckBox row(ListView list, String name) {
        // Runs pending main-thread work first so that a just-made selection or click is laid out
        // before the children are read.
        shadowOf(Looper.getMainLooper()).idle();
        // Only the children currently on screen are searched, so a group scrolled out of view
        // raises the AssertionError below. The label finds the row, and the check box of that same
        // row is returned.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(((TextView) list.getChildAt(i).findViewById(R.id.txvCheckBoxText)).getText().toString())) {
                return list.getChildAt(i).findViewById(R.id.chbItem);
            }
        }
        throw new AssertionError(name + " is not on screen");
    }

    @Test
    public void linkSharingRowsKeepTheirGroupWhenTheListReusesTheirViews() {
        prefs.putString("my_type_id", "2", true);
        UdlManager.setUlForDisplayAndSendToTheServer(new UserDefinedLink("42"));
        AddAndEditLinkActivity editor = Robolectric.buildActivity(AddAndEditLinkActivity.class,
                new Intent(activity, AddAndEditLinkActivity.class).putExtra("url_key", "https://app.eduplatform.example/page")).setup().get();
        // The list gets 42 rows: private, all my students, and Class 1 to Class 40. The screen
        // shows only part of them, so scrolling makes the list reuse row views for other groups.
        AppHarness.send(activity, "GroupsForSharingLink", fortyGroups());
        editor.findViewById(R.id.imbOpenShareLayout).performClick();
        ListView list = editor.findViewById(R.id.lsvSharingGroup);
        row(list, "Class 1").performClick();
        // Index 41 is the last of the 42 rows. Class 40 starts checked because its shared is 1.
        // Class 39 must be unchecked even if its view was reused from the checked Class 1 row.
        list.setSelection(41);
        assertTrue(row(list, "Class 40").isChecked());
        assertFalse(row(list, "Class 39").isChecked());
        // Clicking Class 40 unchecks it and clicking Class 38 checks it, so after scrolling back
        // the checks must follow the groups, not the views.
        row(list, "Class 40").performClick();
        row(list, "Class 38").performClick();
        list.setSelection(0);
        assertTrue(row(list, "Class 1").isChecked());
        assertFalse(((CheckBox) list.getChildAt(0).findViewById(R.id.chbItem)).isChecked()); // private
        list.setSelection(41);
        assertFalse(row(list, "Class 40").isChecked());

        // The selected group ids are joined with commas in list order: Class 1 and Class 38 give
        // "1,38", and Class 40 is no longer among them.
        assertEquals("1,38", ((GroupForSharingAdapter) list.getAdapter()).getUserLinkFromTheAdapter());
    }

    @Test
    public void noteSharingRowsKeepTheirGroupWhenTheListReusesTheirViews() {
        prefs.putString("my_type_id", "2", true);
        ShareGroupsActivity screen = Robolectric.buildActivity(ShareGroupsActivity.class,
                new Intent(activity, ShareGroupsActivity.class).putExtra("note_id", "11")).setup().get();
        AppHarness.send(activity, "GroupsForSharingNote", fortyGroups());
        ListView list = screen.findViewById(R.id.lsvGroups);
        ((CheckBox) list.getChildAt(1).findViewById(R.id.chbItem)).performClick(); // all my students
        list.setSelection(41);
        // Checking all my students checked every class group, so Class 39 shows checked after the
        // scroll.
        assertTrue(row(list, "Class 39").isChecked());
        // Both clicks uncheck: Class 40 and Class 38 were checked by the all-my-students row.
        row(list, "Class 40").performClick();
        row(list, "Class 38").performClick();
        list.setSelection(0);
        assertTrue(row(list, "Class 1").isChecked());
        assertFalse(((CheckBox) list.getChildAt(0).findViewById(R.id.chbItem)).isChecked()); // private
        // Once a group is unchecked, the all-my-students row reads unchecked too.
        assertFalse(((CheckBox) list.getChildAt(1).findViewById(R.id.chbItem)).isChecked());
        // Expected ids, worked: the string starts as "1", gains ",2" to ",37", skips 38 and ends
        // with ",39". Id 40 is absent because it was unchecked.
        StringBuilder shared = new StringBuilder("1");
        for (int id = 2; id <= 39; id++) {
            shared.append(id == 38 ? "" : "," + id);
        }
        assertEquals(shared.toString(), ((GroupForSharingNoteAdapter) list.getAdapter()).getSelectedGrups());
    }

    @Test
    public void groupsForSharingNoteFillsTheShareGroupsScreen() {
        prefs.putString("my_type_id", "2", true);
        Intent intent = new Intent(activity, ShareGroupsActivity.class).putExtra("note_id", "11");
        ShareGroupsActivity screen = Robolectric.buildActivity(ShareGroupsActivity.class, intent).setup().get();
        // Runs the screen's start-up work, which asks the web app for groups with the note_id
        // extra "11" as highlightId.
        shadowOf(Looper.getMainLooper()).idle();
        assertAnswer("GetGroupsForSharingNote", "{\"highlightId\":\"11\"}");

        AppHarness.send(activity, "GroupsForSharingNote", GROUPS);
        // Two fixed rows plus the two sent groups.
        assertEquals(4, ((ListView) screen.findViewById(R.id.lsvGroups)).getAdapter().getCount());
    }

    @Test
    public void groupsListForSharedNoteChecksTheSharedGroupsInTheNoteEditor() {
        prefs.putString("my_type_id", "2", true);
        prefs.putString("my_id", "42", true);
        // Set before the editor is built, as in both note editor tests that read its group rows.
        BookReader.tabletMode = true;
        NoteEditor editor = Robolectric.buildActivity(NoteEditor.class,
                new Intent(activity, NoteEditor.class).putExtra(NoteEditor.INTENT_DATA_BOOK_ID, "7")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The request's highlightId is "42", the value just stored as my_id.
        assertAnswer("GetGroupsForSharingNote", "{\"highlightId\":\"42\"}");

        AppHarness.send(activity, "GroupsListForSharedNote",
                "{\"groupsList\":\"" + GROUPS.replace("\"", "\\\"") + "\"}");
        LinearLayout rows = editor.findViewById(R.id.groups_list_check);
        List<CheckedTextView> checks = new ArrayList<>();
        // The layout also holds delimiter views between rows, so only the CheckedTextView children
        // are collected.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (rows.getChildAt(i) instanceof CheckedTextView) {
                checks.add((CheckedTextView) rows.getChildAt(i));
            }
        }
        assertEquals(4, checks.size());
        // Rows are private, all my students, Class A, then Staff, each group name prefixed by two
        // spaces. Staff is checked because its shared is 1, and the private row is not.
        assertEquals("  Staff", checks.get(3).getText().toString());
        assertTrue(checks.get(3).isChecked());
        assertFalse(checks.get(0).isChecked());
    }

    @Test
    public void groupsListFillsTheShareRowsOfTheNoteEditorThenOfTheShareGroupsScreen() {
        prefs.putString("my_type_id", "2", true);
        String lists = "{\"contactsGroupsList\":[{\"name\":\"Staff\",\"type\":3,\"id\":8},{\"name\":\"Board\",\"type\":3,\"id\":9}],"
                + "\"studentsGroupsList\":[{\"name\":\"Class A\",\"type\":1,\"id\":5}]}";
        BookReader.tabletMode = true;
        NoteEditor editor = Robolectric.buildActivity(NoteEditor.class,
                new Intent(activity, NoteEditor.class).putExtra(NoteEditor.INTENT_DATA_BOOK_ID, "7")).setup().get();
        AppHarness.send(activity, "GroupsList", lists);
        LinearLayout rows = editor.findViewById(R.id.groups_list_check);
        // private, all my students, then the three groups, a delimiter between rows
        assertEquals(9, rows.getChildCount());
        assertEquals("  Class A", ((CheckedTextView) rows.getChildAt(8)).getText().toString());

        // With the note editor's handler removed, the next GroupsList reaches the share-groups
        // screen.
        NorterexApplication.registerHandlerForClass(null, NoteEditor.class.getName());
        ShareGroupsActivity screen = Robolectric.buildActivity(ShareGroupsActivity.class,
                new Intent(activity, ShareGroupsActivity.class).putExtra("note_id", "11")).setup().get();
        AppHarness.send(activity, "GroupsList", lists);
        ListAdapter shareRows = ((ListView) screen.findViewById(R.id.lsvGroups)).getAdapter();
        assertEquals(5, shareRows.getCount());
        // The screen lists two fixed rows plus three groups. Its last item is Class A, whose id of
        // 5 becomes groupId.
        assertEquals(5, ((GroupsForSharingNote.GroupsListForSharedNoteParam) shareRows.getItem(4)).groupId);
    }

    @Test
    public void groupsListGoesToTheNoteEditorBeforeTheShareGroupsScreen() {
        final List<Message> received = new ArrayList<>();
        Handler receiver = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Copies the message, since the looper recycles the original after handleMessage
                // returns.
                received.add(Message.obtain(msg));
            }
        };
        NorterexApplication.registerHandlerForClass(receiver, NoteEditor.class.getName());
        NorterexApplication.registerHandlerForClass(receiver, ShareGroupsActivity.class.getName());
        // The registration is static in NorterexApplication, so the finally removes both handlers
        // even when send throws, keeping them from later tests.
        try {
            AppHarness.send(activity, "GroupsList", "{\"contactsGroupsList\":[{\"name\":\"Staff\",\"type\":3,\"id\":8}],"
                    + "\"studentsGroupsList\":[]}");
        } finally {
            NorterexApplication.registerHandlerForClass(null, NoteEditor.class.getName());
            NorterexApplication.registerHandlerForClass(null, ShareGroupsActivity.class.getName());
        }
        // Both screens have a handler, yet only one message arrives, and it carries the note
        // editor's code.
        assertEquals(1, received.size());
        assertEquals(NoteEditor.MSG_GROUPS_LIST_RECEIVED, received.get(0).what);
        // obj is a list holding the contacts' groups array, then the students' groups array, which
        // is empty here.
        List<?> lists = (List<?>) received.get(0).obj;
        assertEquals(8, ((GroupsList.GroupData[]) lists.get(0))[0].id);
        assertEquals(0, ((GroupsList.GroupData[]) lists.get(1)).length);
    }
}
