/*
 * Builds the Firebase messaging service and the GCM intent service under Robolectric, feeds both
 * the same JSON message, and checks the outcome against the is_foreground preference. With the app
 * started, a push becomes a SyncNow call to the web app. With is_foreground false, one
 * notification is posted, and its content intent opens BrowserActivity with the message id, the
 * type and an originator extra. A new push token is stored in KsSharedPrefs and then shows up in
 * the device params the web app asks for.
 */
package com.norterex.app.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.norterex.app.AppHarness;
import com.norterex.app.common.KsSharedPrefs;
import com.norterex.app.ui.BrowserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** Push messages: a sync of the web app while the app is in front, a notification otherwise; new push tokens. */
@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest {

    /**
     * Payload under the key message: subject becomes the notification title, text becomes its
     * body, and id and type go into the intent that opens the app.
     */
    private static final String MESSAGE = "{\"subject\":\"New homework\",\"id\":\"77\",\"type\":3,\"text\":\"Read page 4\"}";

    /**
     * Each call builds and creates a fresh service instance, so the background test gets two
     * separate instances.
     */
    private static MyFirebaseMessagingService firebaseService() {
        return Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    private static RemoteMessage pushMessage() {
        return new RemoteMessage(Collections.singletonMap("message", MESSAGE));
    }

    /** The one notification posted, after checking that it opens BrowserActivity for message 77. */
    private static Notification postedNotification() {
        // Robolectric's shadow of the notification manager records what was posted.
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification is expected even after two messages, so the newer one replaces
        // the earlier.
        assertEquals(1, shadowOf(manager).size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // The content intent is a PendingIntent, and its saved intent is the one it would start.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(BrowserActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("77", opens.getStringExtra(MyFirebaseMessagingService.INTENT_EXTRA_MESSAGE_ID));
        assertEquals(3, opens.getIntExtra(MyFirebaseMessagingService.INTENT_EXTRA_MESSAGE_TYPE, 0));
        // The originator extra names GcmIntentService even on the Firebase path.
        assertEquals(GcmIntentService.class.getCanonicalName(), opens.getStringExtra("INTENT_ORIGINATOR"));
        return notification;
    }

    @Test
    public void pushWhileInFrontSyncsTheWebApp() {
        BrowserActivity activity = AppHarness.start();
        firebaseService().onMessageReceived(pushMessage());
        // The sync is read only after background work has settled.
        AppHarness.waitForBackgroundWork();
        // The last loaded URL must equal, in full, the answer built for SyncNow with no data.
        assertEquals(AppHarness.answer("SyncNow", null), AppHarness.lastUrl(activity));
    }

    @Test
    public void pushInTheBackgroundPostsANotificationThatOpensTheApp() {
        // Marks the app as not in front, so messages post notifications instead of syncing.
        KsSharedPrefs.INSTANCE.putBoolean("is_foreground", false, true);
        // an earlier message's notification gives way to the newest one's
        firebaseService().onMessageReceived(new RemoteMessage(Collections.singletonMap("message", MESSAGE.replace("77", "76"))));
        firebaseService().onMessageReceived(pushMessage());
        Notification notification = postedNotification();
        assertEquals("New homework", shadowOf(notification).getContentTitle().toString());
        assertEquals("Read page 4", shadowOf(notification).getContentText().toString());
    }

    @Test
    public void gcmMessageInTheBackgroundPostsANotificationThatOpensTheApp() {
        KsSharedPrefs.INSTANCE.putBoolean("is_foreground", false, true);
        Intent gcm = new Intent(RuntimeEnvironment.getApplication(), GcmIntentService.class).putExtra("message", MESSAGE);
        // handleIntent runs the intent service's work directly on the test thread.
        Robolectric.buildIntentService(GcmIntentService.class, gcm).create().handleIntent();
        Notification notification = postedNotification();
        assertEquals("New homework", shadowOf(notification).getContentTitle().toString());
        // On the GCM path the text is expected as big text, whereas the Firebase path checks it as
        // content text.
        assertEquals("Read page 4", shadowOf(notification).getBigText().toString());
    }

    @Test
    public void newTokenIsStoredAndSentWithTheDeviceParams() {
        BrowserActivity activity = AppHarness.start();
        firebaseService().onNewToken("push-token-1");
        // onNewToken stores the token, and KsSharedPrefs returns it unchanged.
        assertEquals("push-token-1", KsSharedPrefs.INSTANCE.getToken());
        AppHarness.send(activity, "GetDeviceParams", "");
        // The token is seen only in the reply to GetDeviceParams, as the deviceToken field of its
        // JSON.
        assertTrue(AppHarness.lastUrl(activity).contains("\"deviceToken\":\"push-token-1\""));
    }
}
