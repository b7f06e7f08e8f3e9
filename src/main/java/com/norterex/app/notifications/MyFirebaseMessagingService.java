/*
 * Handles Firebase Cloud Messaging callbacks. onNewToken saves the new token and a fixed version
 * string to shared preferences. onMessageReceived turns the data payload into a JSONObject and
 * hands it to sendNotification. When "is_foreground" is set, sendNotification sends message 160 to
 * BrowserActivity's registered handler; otherwise it posts a notification on a channel it creates
 * on demand. The intent reuses GcmIntentService's name as originator, and the post uses
 * notification id 1, so posts from the two services replace one another.
 */
package com.norterex.app.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.norterex.android.app.R;
import com.norterex.app.common.NorterexApplication;
import com.norterex.app.common.KsSharedPrefs;
import com.norterex.app.ui.BrowserActivity;
import com.norterex.app.utils.KsLog;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMessagingService";

    public static final int NOTIFICATION_ID = 1;
    public static final String INTENT_EXTRA_MESSAGE_TYPE = "message_type";
    public static final String INTENT_EXTRA_MESSAGE_ID = "message_id";

    private static final String TAG_MESSAGE_TYPE = "type";
    private static final String TAG_SUBJECT = "subject";
    private static final String TAG_MESSAGE_TEXT = "text";
    private static final String TAG_MESSAGE_ID = "id";

    /**
     * Used both as the builder's channel and for the channel created before each post. The second
     * string is passed to NotificationChannel as the channel's name.
     */
    String NOTIFICATION_CHANNEL_ID = "my_channel_id";
    String NOTIFICATION_CHANNEL_DES = "my_channel_des";

    @Override
    public void onNewToken(String token) {
        KsLog.d(TAG, "onNewToken: <redacted>");

        KsSharedPrefs prefs = KsSharedPrefs.INSTANCE;
        // This overwrites the token that FcmUtils.getRegistrationId reads first, so later callers
        // get the rotated value without a new fetch.
        prefs.putToken(token);
        String s = "3.4.8";
        prefs.putString("application_version", s,false);
        prefs.commit();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        KsLog.d(TAG, "onMessageReceived");
        super.onMessageReceived(remoteMessage);

        // Use the nested "message" JSON if present, otherwise the raw data payload
        Map<String, String> result = remoteMessage.getData();
        // Each data key becomes a string-valued entry.
        JSONObject jsonMessage = new JSONObject(result);

        try {
            // If "message" is absent, get throws and the flat data map is kept. If it is present
            // but not valid JSON, the constructor throws before assignment, so the flat map is
            // kept too. For example, {"message":"{\"subject\":\"Hi\"}"} yields {"subject":"Hi"}.
            String message = (String) jsonMessage.get("message");
            jsonMessage = new JSONObject(message);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        sendNotification(jsonMessage);
    }

    private void sendNotification(JSONObject jObj) {

        KsLog.d(TAG, "sendNotification : "+jObj.toString());
        KsSharedPrefs prefs = KsSharedPrefs.INSTANCE;
        String mSubject,mMessageText;
        int mMessageType;
        String mMessageId;

        // This defaults to true, so with the flag unset nothing is posted and the handler only
        // receives what=160.
        if (prefs.getBoolean("is_foreground", true)) {

            // App is visible: let the browser screen handle the notification itself
            Handler h = NorterexApplication.getHandlerForClass(BrowserActivity.class.getName());
            if (h != null) {
                Message.obtain(h, 160).sendToTarget();
            }

        } else {

            try {
                mSubject = jObj.getString(TAG_SUBJECT);
                mMessageId = jObj.getString(TAG_MESSAGE_ID);
                // getInt accepts numeric strings, so a flat payload {"type":"3"} gives 3. A
                // missing or non-numeric value throws and clears subject and id too.
                mMessageType = jObj.getInt(TAG_MESSAGE_TYPE);
            } catch (JSONException e) {
                mSubject = "";
                mMessageId = "";
                mMessageType = 0;
            }
            try {
                mMessageText = jObj.getString(TAG_MESSAGE_TEXT);
            } catch (JSONException e) {
                mMessageText = "";
            }

            NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

            Intent notificationIntent;

            // building the intent depending on the handling activity

            notificationIntent = new Intent(this, BrowserActivity.class);
            notificationIntent.putExtra(INTENT_EXTRA_MESSAGE_TYPE, mMessageType);
            notificationIntent.putExtra(INTENT_EXTRA_MESSAGE_ID, mMessageId);
            notificationIntent.putExtra("INTENT_ORIGINATOR", GcmIntentService.class.getCanonicalName());

            // FLAG_IMMUTABLE stops whoever fires the pending intent from filling in its fields.
            // FLAG_UPDATE_CURRENT still replaces the extras on each post.
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                    notificationIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this,NOTIFICATION_CHANNEL_ID)
                    .setSmallIcon(R.drawable.app_icon)
                    .setContentTitle(mSubject)
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(mMessageText))
                    .setContentText(mMessageText);

            // Channels exist only from API 26. Creating an already existing id keeps the user's
            // channel settings, so this runs on every post without resetting them.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(
                        NOTIFICATION_CHANNEL_ID,
                        NOTIFICATION_CHANNEL_DES,
                        NotificationManager.IMPORTANCE_DEFAULT
                );
                notificationManager.createNotificationChannel(channel);
                mBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
            }

            mBuilder.setContentIntent(contentIntent);
            Notification notification = mBuilder.build();
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notification.defaults |= Notification.DEFAULT_SOUND;
            notification.defaults |= Notification.DEFAULT_VIBRATE;

            notificationManager.notify(NOTIFICATION_ID, notification);
        }
    }

}
