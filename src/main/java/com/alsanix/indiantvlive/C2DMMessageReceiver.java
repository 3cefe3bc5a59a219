/*
 * Turns incoming C2DM push intents into status-bar notifications. onReceive reads the "message"
 * extra and, based on the "message_type" extra, hands it to one of two builders. Both builders
 * show the payload in a custom layout with the launcher icon, a bundled beep, default vibration
 * and lights, and open ChannelActivity with the payload when tapped. They differ only in ticker
 * text and notification id, so each kind replaces the previous notification of the same kind.
 */
package com.alsanix.indiantvlive;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.RemoteViews;

public class C2DMMessageReceiver extends BroadcastReceiver {
	String payload_data[];

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Intents with any other action reach this receiver and are ignored.
		if ("com.google.android.c2dm.intent.RECEIVE".equals(action)) {

			String payload = intent.getExtras().getString("message");

			// A type of "Message" in any letter case selects the id-0 notification; any other
			// value selects the id-5 one.
			if (intent.getExtras().getString("message_type")
					.equalsIgnoreCase("Message")) {
				createNotificationforMessage(context, payload);
			} else {
				createNotification(context, payload);
			}

		}
	}

	public void createNotificationforMessage(Context context, String payload) {
		try {
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notification = new Notification(R.drawable.launcher,
					"Message", System.currentTimeMillis());
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			Intent intent = new Intent(context, ChannelActivity.class);
			intent.putExtra("payload", payload);
			// A timestamp action makes this intent differ from earlier ones under Intent equality.
			// A new PendingIntent is therefore created carrying this payload, rather than an older
			// one being matched.
			intent.setAction("" + System.currentTimeMillis());
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
					intent, PendingIntent.FLAG_CANCEL_CURRENT);

			RemoteViews contentView = new RemoteViews(context.getPackageName(),
					R.layout.custom_notification_layout);
			contentView.setImageViewResource(R.id.image, R.drawable.launcher);
			contentView.setTextViewText(R.id.text, payload);

			notification.contentView = contentView;
			notification.contentIntent = pendingIntent;

			notification.sound = Uri.parse("android.resource://"
							+ context.getPackageName() + "/"
							+ R.raw.notification_beep);
			notification.defaults = Notification.DEFAULT_VIBRATE
					| Notification.DEFAULT_LIGHTS;
			// All "Message" pushes share id 0, so a newer one replaces the one still shown.
			notificationManager.notify(0, notification);

		} catch (Exception e) {
			// Any failure while building or posting is only logged, and that push produces no
			// notification.
			Log.i("Exception", "" + e.toString());
		}

	}

	public void createNotification(Context context, String payload) {
		try {
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notification = new Notification(R.drawable.launcher,
					"Message Received", System.currentTimeMillis());
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			Intent intent = new Intent(context, ChannelActivity.class);
			intent.putExtra("payload", payload);
			intent.setAction("" + System.currentTimeMillis());
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
					intent, PendingIntent.FLAG_CANCEL_CURRENT);

			RemoteViews contentView = new RemoteViews(context.getPackageName(),
					R.layout.custom_notification_layout);
			contentView.setImageViewResource(R.id.image, R.drawable.launcher);
			contentView.setTextViewText(R.id.text, payload);

			notification.contentView = contentView;
			notification.contentIntent = pendingIntent;

			notification.sound = Uri.parse("android.resource://"
							+ context.getPackageName() + "/"
							+ R.raw.notification_beep);
			notification.defaults = Notification.DEFAULT_VIBRATE
					| Notification.DEFAULT_LIGHTS;
			// Id 5 keeps these notifications apart from the id-0 message notifications.
			notificationManager.notify(5, notification);

		} catch (Exception e) {
			Log.i("Exception", "" + e.toString());
		}

	}

}
