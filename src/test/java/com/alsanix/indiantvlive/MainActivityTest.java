/*
 * Before each test the database is filled with three stations in two categories, and
 * ChannelActivity's static category lists are set by hand, so MainActivity can open without
 * ChannelActivity running first. The tests cover the most-watched default, switching category,
 * opening a station's link, handing a payload to NotificationDialog and ImageLoader replacing its
 * placeholder with a served PNG.
 */
package com.alsanix.indiantvlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alsanix.indiantvlive.function.ImageLoader;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ChannelServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void store() {
		DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
		// The last argument marks most watched: News One and Oldies have "1", so category "0"
		// lists those two, while Hits and Oldies share category id "2".
		db.addData("1", "News", "News One", "http://l/news", "i", "d", "1");
		db.addData("2", "Music", "Hits", "http://l/hits", "i", "d", "0");
		db.addData("2", "Music", "Oldies", "http://l/old", "i", "d", "1");
		db.close();
		// These lists are static and shared, so they are cleared, and each index pairs a name with
		// an id.
		ChannelActivity.unique_c_name.clear();
		ChannelActivity.unique_c_name.addAll(Arrays.asList("Most Watched", "News", "Music"));
		ChannelActivity.unique_c_id.clear();
		ChannelActivity.unique_c_id.addAll(Arrays.asList("0", "1", "2"));
	}

	private static MainActivity open(String payload) {
		return Robolectric.buildActivity(MainActivity.class,
				new Intent().putExtra("payload", payload)).setup().get();
	}

	private static List<Object> names(ListView list) {
		List<Object> names = new ArrayList<Object>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each adapter item is one of MainActivity's row maps.
			names.add(((Map<?, ?>) list.getAdapter().getItem(i)).get("station_name"));
		}
		return names;
	}

	@Test
	public void listsMostWatchedThenChosenCategoryAndOpensAStation() {
		// An empty payload starts no dialog, which the first assert checks.
		MainActivity a = open("");
		ListView categories = a.findViewById(R.id.categories);
		ListView stations = a.findViewById(R.id.stations);

		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals("Most Watched", categories.getAdapter().getItem(0));
		assertEquals(Arrays.asList("News One", "Oldies"), names(stations));
		// Position 2 maps to id "2", Music, whose stations come back in table order.
		categories.performItemClick(null, 2, 2);
		assertEquals(Arrays.asList("Hits", "Oldies"), names(stations));
		stations.performItemClick(null, 1, 1);
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://l/old", view.getDataString());
	}

	@Test
	public void payloadOpensTheMessageDialog() {
		Intent next = shadowOf(open("<b>Goal</b> scored")).getNextStartedActivity();
		assertEquals(NotificationDialog.class.getName(), next.getComponent().getClassName());

		NotificationDialog d = Robolectric.buildActivity(NotificationDialog.class, next).setup().get();
		// The tags in the payload do not show in the dialog's text.
		assertEquals("Goal scored", ((TextView) d.findViewById(R.id.data)).getText().toString());
		d.findViewById(R.id.dissmiss).performClick();
		assertTrue(d.isFinishing());
	}

	@Test
	public void logoReplacesThePlaceholder() throws Exception {
		// ChannelServer serves logo.png from beside channels.json.
		HttpServer server = ChannelServer.start(0, ChannelActivityTest.VERSIONS,
				ChannelActivityTest.CHANNELS);
		ImageView logo = new ImageView(RuntimeEnvironment.getApplication());
		new ImageLoader(logo.getContext()).DisplayImage("http://localhost:"
				+ server.getAddress().getPort() + "/logo.png", logo);
		// The placeholder set during the call is captured, so the wait ends when a different
		// drawable is shown.
		Drawable placeholder = logo.getDrawable();
		ChannelActivityTest.waitFor(() -> logo.getDrawable() != placeholder);
		server.stop(0);

		assertEquals(0xff1565c0, ((BitmapDrawable) logo.getDrawable()).getBitmap().getPixel(24, 24));
	}
}
