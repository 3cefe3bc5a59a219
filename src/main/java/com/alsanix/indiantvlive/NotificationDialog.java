/*
 * Shows a notification payload rendered as HTML, with a button that closes the screen.
 */
package com.alsanix.indiantvlive;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class NotificationDialog extends Activity {

	private String message;
	private TextView noti_msg;
	private Button dissmiss;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notification_dialog);

		// The launching intent must carry extras that include a "payload" string.
		String payload = getIntent().getExtras().getString("payload");

		noti_msg = findViewById(R.id.data);
		dissmiss = findViewById(R.id.dissmiss);

		// An empty payload leaves the layout's own text in place.
		if(!payload.equals(""))
		noti_msg.setText(Html.fromHtml(payload));

		dissmiss.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		

	}

}
