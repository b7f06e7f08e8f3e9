package com.norterex.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.norterex.android.app.R;
import com.norterex.app.common.KsSharedPrefs;
import com.norterex.app.downloader.BookDownloader;
import com.norterex.app.manager.ReaderManager;
import com.norterex.app.ui.BrowserActivity;
import com.norterex.app.ui.fragments.ClassoosWebViewFragment;
import com.norterex.app.ui.listviewItems.ClassoosListItem;
import com.norterex.stubs.server.LocalServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (see README): starts the app in Robolectric the way a launcher does, with the
 * server stand-in of stubs/server running, and prints what the main screen holds. It is not a
 * test of the suite (its name does not end in Test); run it with
 * mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false [-Dbook=sample-book.pdf]
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // A failed server start is only reported and the run goes on, so the screen can still be
        // printed without it.
        try {
            LocalServers.start();
            System.out.println("server stand-in: running on 127.0.0.1 (stubs/hosts)");
        } catch (IllegalStateException e) {
            System.out.println("server stand-in: not running (" + e.getMessage() + ")");
        }

        // The application object is the manifest's; the launcher intent names the activity.
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launcher == null) {
            throw new IllegalStateException("the manifest has no MAIN/LAUNCHER activity");
        }
        // The class comes from the launcher intent, so whichever activity the manifest names is
        // built; asSubclass throws if that class is no Activity.
        Class<? extends Activity> activityClass =
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start, resume and becoming visible, as a
        // launch would.
        Activity activity = Robolectric.buildActivity(activityClass, launcher).setup().get();
        // Startup work in AsyncTasks has to finish before the screen is read, or the menu and
        // progress text may not be filled in yet.
        AppHarness.waitForBackgroundWork();

        System.out.println("application: " + context.getClass().getName());
        System.out.println("launcher activity: " + activity.getClass().getName()
                + (activity.isFinishing() ? " (finishing)" : ""));
        System.out.println("device: " + (BrowserActivity.tabletMode ? "tablet" : "mobile")
                + ", client_id=" + KsSharedPrefs.INSTANCE.getString("client_id"));

        ClassoosWebViewFragment webApp = (ClassoosWebViewFragment)
                activity.getFragmentManager().findFragmentByTag(ClassoosWebViewFragment.TAG);
        // Without the fragment, the next line prints that there is no web view instead of failing.
        WebView webView = webApp == null ? null : (WebView) webApp.getView();
        System.out.println("web view loaded: " + (webView == null ? "(no web view)" : shadowOf(webView).getLastLoadedUrl()));

        View splash = activity.findViewById(R.id.splash);
        TextView progress = (TextView) activity.findViewById(R.id.caption);
        // The splash counts as shown only when it exists and is VISIBLE; a missing caption prints
        // a dash.
        System.out.println("splash: " + (splash != null && splash.getVisibility() == View.VISIBLE ? "shown" : "hidden")
                + ", progress " + (progress == null ? "-" : "'" + progress.getText() + "'"));

        // Unlike the views above, the menu list is used without a null check.
        ExpandableListView menu = (ExpandableListView) activity.findViewById(R.id.main_menu_list);
        ExpandableListAdapter adapter = menu.getExpandableListAdapter();
        System.out.println("menu (" + adapter.getGroupCount() + " items; texts come from the web app's dictionary):");
        // Groups print with two spaces of indent and their children with four, in adapter order.
        for (int group = 0; group < adapter.getGroupCount(); group++) {
            System.out.println("  " + describe((ClassoosListItem) adapter.getGroup(group)));
            for (int child = 0; child < adapter.getChildrenCount(group); child++) {
                System.out.println("    " + describe((ClassoosListItem) adapter.getChild(group, child)));
            }
        }
        String book = System.getProperty("book");
        if (book != null) {
            // The cast expects the launcher activity to be BrowserActivity.
            openBook((BrowserActivity) activity, book);
        }
    }

    /**
     * With -Dbook=NAME (a file of stubs/books, e.g. sample-book.pdf), the web app's part is played
     * too: DownloadBook fetches it from the server stand-in and OpenBook opens it in the reader.
     */
    private static void openBook(BrowserActivity activity, String name) {
        AppHarness.send(activity, "DownloadBook", "{\"bookId\":\"1\",\"url\":\"/" + name
                + "\",\"languageId\":\"2\",\"bookTitle\":\"" + name + "\",\"pageOffset\":\"[]\",\"drmType\":\"0\"}");
        // Shutting down the download pool waits for the running download, so the file and its row
        // exist before OpenBook is sent.
        BookDownloader.getInstance().terminateAllDownloads();
        AppHarness.waitForBackgroundWork();
        // The book id matches the one given to DownloadBook above.
        AppHarness.send(activity, "OpenBook", "{\"bookId\":\"1\"}");
        System.out.println("web app told: " + AppHarness.lastUrl(activity));
        // Without a reader fragment the report stops here, before ReaderManager is read.
        if (AppHarness.reader(activity) == null) {
            System.out.println("reader: not shown");
            return;
        }
        ReaderManager reader = ReaderManager.getInstance();
        System.out.println("reader: " + AppHarness.reader(activity).getClass().getSimpleName() + ", '"
                + reader.getBookTitle() + "', page " + reader.getCurrentPage() + " of " + reader.getPageCount());
    }

    private static String describe(ClassoosListItem item) {
        // The separator is matched by identity with the shared constant and has no name to print.
        if (item == ClassoosListItem.SEPERATOR) {
            return "--";
        }
        // The web app action is appended only when the item has one.
        return "'" + item.getItemName() + "'"
                + (item.getmWebappAction() == null ? "" : " -> " + item.getmWebappAction());
    }
}
