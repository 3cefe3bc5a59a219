/*
 * Sends the C2DM RECEIVE broadcast with a message and a type, then reads the notification that the
 * receiver posted. The ticker, the id and the custom view's text are checked, and the
 * notification's tap intent must open ChannelActivity with the message as its payload. A type of
 * "message" posts id 0 with the ticker "Message", and any other type posts id 5 with "Message
 * Received".
 */
package com.alsanix.indiantvlive;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class C2DMMessageReceiverTest {

	private static void receiveAndCheck(String type, int id, String ticker) {
		Context ctx = RuntimeEnvironment.getApplication();
		// Robolectric registers the manifest's receiver for its action alone.
		ctx.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
				.putExtra("message", "Match at 8").putExtra("message_type", type));
		// Robolectric delivers broadcasts on the main looper, so nothing is posted until it idles.
		shadowOf(Looper.getMainLooper()).idle();

		Notification n = shadowOf((NotificationManager) ctx
				.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
		assertEquals(ticker, n.tickerText.toString());
		// contentView is a RemoteViews, which has to be inflated into a parent before its text
		// view can be read.
		TextView text = n.contentView.apply(ctx, new FrameLayout(ctx))
				.findViewById(R.id.text);
		assertEquals("Match at 8", text.getText().toString());
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(ChannelActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("Match at 8", open.getStringExtra("payload"));
	}

	@Test
	public void messageTypePostsNotificationZero() {
		receiveAndCheck("message", 0, "Message");
	}

	@Test
	public void otherTypePostsNotificationFive() {
		receiveAndCheck("news", 5, "Message Received");
	}
}
