/*
 * Runs the app end to end on the JVM from a JUnit entry point. It starts ChannelServer with the
 * versions and channels files named by system properties, then opens ChannelActivity with an
 * optional payload extra. Each pass of the loop builds the activity that the last intent names and
 * runs the main looper until that activity starts another or shows a dialog. It then prints the
 * view tree and takes the started intent as the next one.
 */
package com.alsanix.indiantvlive;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import server.ChannelServer;

import java.nio.file.Paths;

/**
 * The app's host on this machine, not a test: starts the server stand-in on port 8080, launches
 * ChannelActivity in Robolectric as Android would, follows each activity it starts and prints what
 * each screen shows; a dialog's button is pressed. See README.md.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void run() throws Exception {
		HttpServer server = ChannelServer.start(8080,
				Paths.get(System.getProperty("versions", "stubs/server/versions.csv")),
				Paths.get(System.getProperty("channels", "stubs/server/channels.json")));
		Intent next = new Intent(RuntimeEnvironment.getApplication(), ChannelActivity.class);
		if (System.getProperty("payload") != null) {
			next.putExtra("payload", System.getProperty("payload"));
		}
		// The loop ends on null, when an activity started nothing, or on an intent without a
		// component, such as a link to view, which no class here can host and which is printed
		// after the loop.
		while (next != null && next.getComponent() != null) {
			Activity a = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
					.asSubclass(Activity.class), next).setup().get();
			// The wait is at most 200 rounds of 25 ms, about 5 s. Each idle runs the tasks that
			// background threads posted to the main looper. If the wait times out, the screen is
			// still printed and the loop then ends.
			for (int i = 0; i < 200 && shadowOf(a).peekNextStartedActivity() == null
					&& dialog() == null; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(25);
			}
			System.out.println("== " + a.getClass().getSimpleName());
			StringBuilder screen = new StringBuilder();
			if (dialog() == null) {
				show(a.getWindow().getDecorView(), "  ", screen);
				System.out.print(screen);
			} else {
				// The dialog's last visible Button in depth-first order is the one pressed.
				Button button = show(dialog().getWindow().getDecorView(), "  ", screen);
				System.out.print("  dialog:\n" + screen + "  pressing " + button.getText() + "\n");
				button.performClick();
			}
			// Unlike the peek in the wait loop, this call consumes the intent.
			next = shadowOf(a).getNextStartedActivity();
		}
		if (next != null) {
			System.out.println("== started " + next.getAction() + " " + next.getDataString());
		}
		// stop(0) closes at once, without waiting for exchanges in flight.
		server.stop(0);
	}

	private static AlertDialog dialog() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The latest dialog stays latest after it is dismissed, so a dialog that is no longer
		// showing counts as none.
		return d != null && d.isShowing() ? d : null;
	}

	/** Writes the texts and images (by their centre's colour) that a view shows; answers its last button. */
	private static Button show(View v, String indent, StringBuilder out) {
		// A hidden view and its whole subtree print nothing and give no button.
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		Button button = v instanceof Button ? (Button) v : null;
		if (v instanceof TextView && ((TextView) v).length() > 0) {
			out.append(indent).append(((TextView) v).getText()).append(button != null ? "  [button]\n" : "\n");
		}
		if (v instanceof ImageView && ((ImageView) v).getDrawable() instanceof BitmapDrawable) {
			Bitmap image = ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap();
			// The centre pixel is printed as ARGB hex, and toHexString drops leading zeros, so
			// fully transparent black prints as "0".
			out.append(indent).append("image #").append(Integer.toHexString(
					image.getPixel(image.getWidth() / 2, image.getHeight() / 2))).append('\n');
		}
		if (v instanceof AdapterView) {
			out.append(indent).append("list:\n");
			// A list only has children for the rows it has laid out. Each row is printed into its
			// own buffer, and its lines are joined with " | " into one item line; buttons inside
			// rows are never returned.
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				StringBuilder item = new StringBuilder();
				show(((ViewGroup) v).getChildAt(i), "", item);
				out.append(indent).append("  - ").append(item.toString().trim().replace("\n", " | ")).append('\n');
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				Button b = show(((ViewGroup) v).getChildAt(i), indent, out);
				// A later button replaces an earlier one, so the last one found wins.
				button = b != null ? b : button;
			}
		}
		return button;
	}
}
