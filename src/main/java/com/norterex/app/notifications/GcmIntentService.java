/*
 * Handles a GCM intent on the IntentService worker thread. onHandleIntent sorts the intent by GCM
 * message type and passes one string to sendNotification, which reads the shared "is_foreground"
 * flag. When the flag is set, it only sends message 160 to the handler registered for
 * BrowserActivity. Otherwise it parses the string as JSON into the m-fields and posts a
 * notification that opens BrowserActivity with the type and id as extras.
 */
package com.norterex.app.notifications;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.norterex.android.app.R;
import com.norterex.app.common.NorterexApplication;
import com.norterex.app.common.KsSharedPrefs;
import com.norterex.app.ui.BrowserActivity;
import com.norterex.app.utils.KsLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This {@code IntentService} does the actual handling of the GCM message.
 */
public class GcmIntentService extends IntentService {
	/**
	 * This is a fixed id, so each post replaces the last one. MyFirebaseMessagingService posts
	 * with the same value, so notifications from the two services replace each other.
	 */
	public static final int NOTIFICATION_ID = 1;
	public static final String INTENT_EXTRA_MESSAGE_TYPE = "message_type";
	public static final String INTENT_EXTRA_MESSAGE_ID = "message_id";

	private static final String TAG_MESSAGE_TYPE = "type";
	private static final String TAG_SUBJECT = "subject";
	private static final String TAG_MESSAGE_TEXT = "text";
	private static final String TAG_MESSAGE_ID = "id";

	private static final String TAG = "GcmIntentService";

	/**
	 * These are written only on the background path, and all four are reassigned on every such
	 * call before use.
	 */
	private String mSubject;
	private String mMessageId;
	private String mMessageText;
	private int mMessageType;

	public GcmIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		String messageType = gcm.getMessageType(intent);

		if (!extras.isEmpty()) {
			// The bundle's toString is not JSON, so the background path shows an empty subject and
			// text. Parsing "Send error: Bundle[...]" throws and leaves jsonMessage null.
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
				sendNotification("Send error: " + extras.toString());
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
					.equals(messageType)) {
				sendNotification("Deleted messages on server: "
						+ extras.toString());
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
					.equals(messageType)) {
				// Only the "message" extra is passed on; any other message type does nothing.
				sendNotification(extras.getString("message"));
				KsLog.i(TAG, "Received: " + extras.toString());
			}
		}
	}

	private void sendNotification(String msg) {

		// This defaults to true, so while the flag has never been written no notification is
		// posted.
		if(KsSharedPrefs.INSTANCE.getBoolean("is_foreground", true)){
			// App is visible: let the browser screen handle the notification itself
			Handler h = NorterexApplication.getHandlerForClass(BrowserActivity.class.getName());
			if(h != null){
				// The message carries only what=160, not the text. With no registered handler the
				// signal is dropped.
				Message.obtain(h, 160).sendToTarget();
			}
			
		}else{   

			JSONObject jsonMessage = null;
			try {
				jsonMessage = new JSONObject(msg);
				mSubject = jsonMessage.getString(TAG_SUBJECT);
				mMessageId = jsonMessage.getString(TAG_MESSAGE_ID);
				// One try covers all three reads, so one bad key clears them all. For example,
				// {"subject":"Hi","id":"7"} without "type" ends with subject "" as well.
				mMessageType = jsonMessage.getInt(TAG_MESSAGE_TYPE);
			} catch (JSONException e) {
				mSubject = "";
				mMessageId = "";
				mMessageType = 0;
			}
			// The text is read on its own, so it survives a missing subject, id or type as long as
			// the string itself parsed as JSON.
			if (jsonMessage != null) {
				try {
					mMessageText = jsonMessage.getString(TAG_MESSAGE_TEXT);
				} catch (JSONException e) {
					mMessageText = "";
				}
			} else {
				mMessageText = "";
			}
			
			NotificationManager notificationManager = (NotificationManager) this
					.getSystemService(Context.NOTIFICATION_SERVICE);

			Intent notificationIntent;
			
			// building the intent depending on the handling activity
			  
			 notificationIntent = new Intent(this, BrowserActivity.class);
			 notificationIntent.putExtra(INTENT_EXTRA_MESSAGE_TYPE, mMessageType);
			 notificationIntent.putExtra(INTENT_EXTRA_MESSAGE_ID, mMessageId);
			 notificationIntent.putExtra("INTENT_ORIGINATOR", GcmIntentService.class.getCanonicalName());
		

			PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
					notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
					this).setSmallIcon(R.drawable.app_icon)
					.setContentTitle(mSubject)
					.setStyle(new NotificationCompat.BigTextStyle()
							.bigText(mMessageText))
					.setContentText(mMessageText);

			mBuilder.setContentIntent(contentIntent);
			Notification notification = mBuilder.build();
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.defaults |= Notification.DEFAULT_SOUND;
			notification.defaults |= Notification.DEFAULT_VIBRATE;

			notificationManager.notify(NOTIFICATION_ID, notification);
		}
	}
}
