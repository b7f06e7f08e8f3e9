/*
 * Sets up process-wide services when the app process starts. attachBaseContext installs MultiDex.
 * onCreate then clears a leftover reader process, initialises the database, the KsSharedPrefs
 * store and two utility classes, and publishes the application context through a static field.
 * Later, applicationBootCompleted registers a connectivity receiver that onTerminate unregisters.
 * A static map lets screens publish and look up Handlers by name.
 */
package com.norterex.app.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import androidx.multidex.MultiDex;

import com.norterex.app.manager.ManagerDB;
import com.norterex.app.utils.KsLog;
import com.norterex.app.utils.NetworkStateReceiver;
import com.norterex.app.utils.TxtUtils;
import com.norterex.app.utils.UiUtils;

import java.util.HashMap;
import java.util.List;

public class NorterexApplication extends Application implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = "NorterexApplication";

    public NetworkStateReceiver networkStateReceiver;

    //Handlers registered per screen name across the application
    private static HashMap<String, Handler> mHandlers = new HashMap<>();

    @SuppressLint("StaticFieldLeak")
    private static Context context;

    /**
     * Counts only TRIM_MEMORY_COMPLETE signals for this instance, and only the log uses it.
     */
    private int mTrimMemoryWarnings = 0;

    @Override
    public void onCreate() {
        KsLog.i(TAG, "life-cycle : onCreate");
        super.onCreate();


        // The steps share one try, so when one throws, the steps after it are skipped and the
        // failure is only logged. For example, a failing ManagerDB.initDb leaves KsSharedPrefs
        // uninitialised, and its getBoolean then returns the caller's default.
        try {
            Context applicationContext = getApplicationContext();
            //handle previous instances of BookReader that left behind -
            removeOldInstanceOfBookReader();
            ManagerDB.initDb(applicationContext);
            KsSharedPrefs.INSTANCE.init(applicationContext);
            TxtUtils.init();
            UiUtils.init(applicationContext);
        } catch (Exception e) {
            KsLog.e(TAG, "Norterex application init failed : " + e);
        }
        // Sits outside the try, so the static context is set even when initialisation failed.
        context = getApplicationContext();
    }


    /**
     * On SDK levels above 20, scans the running processes. When a name matches the reader process
     * name, ignoring case, it asks the system to kill background processes of the app package. Any
     * exception is caught and logged.
     */
    private void removeOldInstanceOfBookReader() {
        try {
            KsLog.i(TAG, "removeOldInstanceOfBookReader");
            ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            if (Build.VERSION.SDK_INT > 20) {
                List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
                KsLog.e(TAG, "life-cycle: BookReader has an old instance !!!");
                for (ActivityManager.RunningAppProcessInfo i : procInfos) {
                    KsLog.d(TAG, "task name = " + i.processName);
                    if ("com.norterex.app.reader.BookReader".equalsIgnoreCase(i.processName)) {
                        KsLog.e(TAG, "life-cycle: BookReader has an old instance !!!");
                        activityManager.killBackgroundProcesses("com.norterex.android.app");
                    }
                }
            }
        } catch (Exception e) {
            KsLog.e(TAG, e.getMessage());
        }
    }


    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        KsLog.i(TAG, "onTrimMemory");
        if (level == TRIM_MEMORY_COMPLETE) {
            mTrimMemoryWarnings++;
            KsLog.w(TAG, "life-cycle : onTrimMemory called for " + mTrimMemoryWarnings + " times");
        }
    }


    public static Context getAppContext() {
        return NorterexApplication.context;
    }

    @Override
    public void onTerminate() {
        KsLog.i(TAG, "life-cycle : NorterexApplication terminated");
        // Undoes the registration made in applicationBootCompleted(), when that has run.
        if (networkStateReceiver != null) {
            unregisterReceiver(networkStateReceiver);
        }
        super.onTerminate();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        KsLog.i(TAG, "life-cycle : NorterexApplication onLowMemory called.");
    }


    /**
     * Each call creates and registers a new receiver for connectivity change broadcasts. The field
     * keeps only the latest one, and that is the one onTerminate unregisters.
     */
    public void applicationBootCompleted() {

        //Network state according broadcast receiver
        networkStateReceiver = new NetworkStateReceiver();
        IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(networkStateReceiver, filter);

    }

    /**
     * Register handler for class across the application
     *
     * @param h          handler
     * @param screenName scree name
     */

    public static void registerHandlerForClass(Handler h, String screenName) {
        // A later registration under the same screen name replaces the earlier handler.
        mHandlers.put(screenName, h);
    }

    /**
     * Fetch handler for fragment across application
     *
     * @param scrrenName screen name
     * @return handler
     */

    public static Handler getHandlerForClass(String scrrenName) {
        // Returns null for a screen name that was never registered.
        return mHandlers.get(scrrenName);
    }

    @Override
    protected void attachBaseContext(Context base) {
        KsLog.d(TAG, "attachBaseContext");
        super.attachBaseContext(base);
        // MultiDex.install needs the attached base context, so it runs after
        // super.attachBaseContext.
        MultiDex.install(this);
    }

    /**
     * The lifecycle callbacks from here on only log and keep no state.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        KsLog.d(TAG, "onActivityCreated");
    }

    @Override
    public void onActivityStarted(Activity activity) {
        KsLog.d(TAG, "onActivityStarted");
    }

    @Override
    public void onActivityResumed(Activity activity) {
        KsLog.d(TAG, "onActivityResumed");
    }

    @Override
    public void onActivityPaused(Activity activity) {
        KsLog.d(TAG, "onActivityPaused");
    }

    @Override
    public void onActivityStopped(Activity activity) {
        KsLog.d(TAG, "onActivityStopped");
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        KsLog.d(TAG, "onActivitySaveInstanceState");
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        KsLog.d(TAG, "onActivityDestroyed");
    }
}
