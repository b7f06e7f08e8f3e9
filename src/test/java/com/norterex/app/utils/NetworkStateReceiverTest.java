package com.norterex.app.utils;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.norterex.app.AppHarness;
import com.norterex.app.common.KsSharedPrefs;
import com.norterex.app.ui.BrowserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A connectivity change makes the app check its server, store the result and tell the web app. */
@RunWith(RobolectricTestRunner.class)
public class NetworkStateReceiverTest {

    private static void connectivityChanged() {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        AppHarness.waitForBackgroundWork();
    }

    @Test
    public void reachableServerIsOnline() {
        BrowserActivity activity = AppHarness.start();
        connectivityChanged();
        assertEquals("online", KsSharedPrefs.INSTANCE.getString(ConstantsPrefs.NETWORK_STATE));
        assertEquals(AppHarness.answer("SetNetworkStatus", "{\"status\":\"online\"}"), AppHarness.lastUrl(activity));
    }

    @Test
    public void unreachableServerIsOffline() {
        BrowserActivity activity = AppHarness.start();
        // The server can no longer be reached: every connection goes through a proxy that is not there.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "9");
        try {
            connectivityChanged();
            assertEquals("offline", KsSharedPrefs.INSTANCE.getString(ConstantsPrefs.NETWORK_STATE));
            assertEquals(AppHarness.answer("SetNetworkStatus", "{\"status\":\"offline\"}"), AppHarness.lastUrl(activity));
        } finally {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
    }
}
