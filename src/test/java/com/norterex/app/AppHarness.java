package com.norterex.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.webkit.WebView;

import com.norterex.app.ui.BrowserActivity;
import com.norterex.app.ui.fragments.ClassoosWebViewFragment;
import com.norterex.stubs.server.LocalServers;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.concurrent.ThreadPoolExecutor;

/** Test helper: starts the app the way the launcher does and plays the web app's side of the JS bridge. */
public final class AppHarness {

    private static final long BACKGROUND_WORK_TIMEOUT_MS = 60000;

    private AppHarness() {
    }

    /** Starts the server stand-in, then BrowserActivity from the manifest's launcher intent. */
    public static BrowserActivity start() {
        LocalServers.start();
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class, launcher).setup().get();
        waitForBackgroundWork();
        return activity;
    }

    /** The main web view that hosts the web app. */
    public static WebView webView(BrowserActivity activity) {
        ClassoosWebViewFragment fragment = (ClassoosWebViewFragment)
                activity.getFragmentManager().findFragmentByTag(ClassoosWebViewFragment.TAG);
        return (WebView) fragment.getView();
    }

    /** The web app calls window.cpjs.sendData(command, json); the app's answers are handled before this returns. */
    public static void send(BrowserActivity activity, String command, String json) {
        Object bridge = shadowOf(webView(activity)).getJavascriptInterface("cpjs");
        try {
            Method sendData = bridge.getClass().getMethod("sendData", String.class, String.class);
            sendData.setAccessible(true);
            sendData.invoke(bridge, command, json);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        waitForBackgroundWork();
    }

    /** The last URL (usually a javascript: answer) that the app loaded into the main web view. */
    public static String lastUrl(BrowserActivity activity) {
        return shadowOf(webView(activity)).getLastLoadedUrl();
    }

    /** Runs the main looper until the AsyncTasks started so far have finished and their results are handled. */
    public static void waitForBackgroundWork() {
        ThreadPoolExecutor executor = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + BACKGROUND_WORK_TIMEOUT_MS;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (executor.getTaskCount() == executor.getCompletedTaskCount()) {
                shadowOf(Looper.getMainLooper()).idle();
                if (executor.getTaskCount() == executor.getCompletedTaskCount()) {
                    return;
                }
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        throw new AssertionError("background work still running after " + BACKGROUND_WORK_TIMEOUT_MS + " ms");
    }
}
