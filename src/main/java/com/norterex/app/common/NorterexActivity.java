package com.norterex.app.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;

import com.norterex.app.ui.fragments.ClassoosWebViewFragment;
import com.norterex.app.utils.EventLogger;
import com.norterex.app.utils.KsLog;

/**
 * Base activity that tracks how many Norterex activities are started, so the
 * application's foreground/background state can be recorded in shared preferences.
 */

@SuppressLint("Registered")
public class NorterexActivity extends Activity {

    private static final String TAG = "NorterexActivity";

    private ClassoosWebViewFragment mMainWebViewFragment;

    //how many norterex STD-UI activities are active?
    private static int norterexApplicationCounter = 0;


    //used for sync between number of started activities
    private static Object appCounterMonitor = new Object();
    /**
     * Null when the app's Application is not a NorterexApplication, so subclasses must check
     * before use.
     */
    protected NorterexApplication mApp;

    public NorterexActivity() {
        super();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            //init Application
            mApp = (NorterexApplication) getApplication();
        } catch (ClassCastException e) {
            // activity uses an application that is not NorterexApplication
            mApp = null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        KsLog.i(TAG, "onStart");
        // A zero count means no Norterex activity is currently started, so this start brings the
        // app to the foreground; it is only recorded after login.
        if (norterexApplicationCounter == 0) {
            // handle the case where application just came up
            if (KsSharedPrefs.INSTANCE.getBoolean("login_done", false)) {
                KsSharedPrefs.INSTANCE.putBoolean("is_foreground", true, true);
                EventLogger.logEvent(this, "1000", null, null);
            }
        }

        // The counter is static and shared by every NorterexActivity instance. It is incremented
        // only after the zero check above, so that check sees the count before this activity is
        // added.
        synchronized (appCounterMonitor) {
            norterexApplicationCounter++;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        KsLog.i(TAG, "onPause");
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        KsLog.i(TAG, "life-cycle : onRestart.");
    }


    @Override
    protected void onStop() {
        super.onStop();
        KsLog.i(TAG, "onStop NorterexActivtiy ");
        synchronized (appCounterMonitor) {
            norterexApplicationCounter--;
            // Only the last activity to stop records the idle time and the background state; both
            // writes commit immediately.
            if (norterexApplicationCounter == 0) {
                //handle the case when application is going to background at last
                KsSharedPrefs.INSTANCE.putLong("idle_since", System.currentTimeMillis(), true);
                KsSharedPrefs.INSTANCE.putBoolean("is_foreground", false, true);
                EventLogger.logEvent(this, "1001", null, null);
            }
        }
    }


    public void setMainWebViewFragment(ClassoosWebViewFragment fragment) {
        mMainWebViewFragment = fragment;
    }

    /**
     * Does nothing until setMainWebViewFragment has supplied a fragment.
     */
    public void loadUrlInMainWebView(String url) {
        if (mMainWebViewFragment != null) {
            mMainWebViewFragment.loadUrlInWebView(url);
        }
    }
}
