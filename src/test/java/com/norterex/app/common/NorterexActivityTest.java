package com.norterex.app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norterex.app.AppHarness;
import com.norterex.app.ui.BrowserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/** The web app's activity log is told when the signed-in app goes to the background and comes back. */
@RunWith(RobolectricTestRunner.class)
public class NorterexActivityTest {

    @Test
    public void backgroundAndForegroundAreLoggedAfterLogin() throws Exception {
        // Activities that earlier tests left started stay counted in this static; none are in front here.
        Field started = NorterexActivity.class.getDeclaredField("norterexApplicationCounter");
        started.setAccessible(true);
        started.setInt(null, 0);

        BrowserActivity activity = AppHarness.start();
        assertFalse("not signed in yet", AppHarness.lastUrl(activity).contains("AddActivityLog"));
        KsSharedPrefs prefs = KsSharedPrefs.INSTANCE;
        prefs.putBoolean("login_done", true, true);

        // A pause alone, as when another of the app's screens opens over this one, is no background.
        AppHarness.controller.pause();
        AppHarness.waitForBackgroundWork();
        assertFalse(AppHarness.lastUrl(activity).contains("AddActivityLog"));
        assertTrue(prefs.getBoolean("is_foreground", true));

        AppHarness.controller.stop();
        AppHarness.waitForBackgroundWork();
        assertEquals(AppHarness.answer("AddActivityLog", "{\"eventCode\":\"1001\"}"), AppHarness.lastUrl(activity));
        assertFalse(prefs.getBoolean("is_foreground", true));
        assertTrue(prefs.getLong("idle_since", 0) > 0);

        AppHarness.controller.start().resume();
        AppHarness.waitForBackgroundWork();
        assertEquals(AppHarness.answer("AddActivityLog", "{\"eventCode\":\"1000\"}"), AppHarness.lastUrl(activity));
        assertTrue(prefs.getBoolean("is_foreground", false));
    }
}
