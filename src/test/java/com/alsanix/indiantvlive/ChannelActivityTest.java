/*
 * Each network test starts ChannelServer on a free port and points Decrypter at it through the
 * "server" property. It then launches ChannelActivity and polls the main looper until the expected
 * outcome appears. Offline tests set no server and rely on the connectivity check instead. The
 * outcomes checked are the hand-off to MainActivity with stored stations, the update dialog, the
 * offline alert, an incomplete station, a failed channel fetch and saving the registration id.
 */
package com.alsanix.indiantvlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import server.ChannelServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ChannelActivityTest {
	/**
	 * These two paths are shared with MainActivityTest.
	 */
	static final Path VERSIONS = Paths.get("stubs/server/versions.csv");
	static final Path CHANNELS = Paths.get("stubs/server/channels.json");
	private HttpServer server;

	private void serve(Path versions, Path channels) throws Exception {
		// Port 0 lets the system pick a free port, and the property sends Decrypter's addresses to
		// it instead of 8080.
		server = ChannelServer.start(0, versions, channels);
		System.setProperty("server", "http://localhost:" + server.getAddress().getPort());
	}

	private static Path file(String text) throws Exception {
		return Files.write(Files.createTempFile("stub", ".txt"), text.getBytes("UTF-8"));
	}

	/**
	 * Waits at most 400 rounds of 25 ms, about 10 s, and idles the looper each round so network
	 * replies posted from other threads run. The final assert turns a timeout into a failure.
	 */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	private static ChannelActivity launch(Intent intent) {
		return Robolectric.buildActivity(ChannelActivity.class, intent).setup().get();
	}

	private static AlertDialog dialog() throws InterruptedException {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String text(AlertDialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/**
	 * A null active network makes the device look offline.
	 */
	private static Context offline() {
		Context ctx = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		return ctx;
	}

	/**
	 * JUnit makes a new instance for each test, so server is null in tests that never called
	 * serve.
	 */
	@After
	public void stop() {
		if (server != null) {
			server.stop(0);
		}
	}

	@Test
	public void sameVersionStoresStationsInServerOrderAndOpensMain() throws Exception {
		serve(VERSIONS, CHANNELS);
		// The payload must reach MainActivity unchanged, and the ad section id and category list
		// must be set by then.
		ChannelActivity a = launch(new Intent().putExtra("payload", "hello"));
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);

		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("hello", next.getStringExtra("payload"));
		assertEquals("sample-top", Global.ad_sectionid_top);
		JSONArray sent = new JSONArray(new String(Files.readAllBytes(CHANNELS), "UTF-8"));
		List<String> expected = new ArrayList<String>();
		for (int i = 0; i < sent.length(); i++) {
			expected.add(sent.getJSONObject(i).getString("station_name"));
		}
		List<String> stored = new ArrayList<String>();
		Cursor c = new DatabaseHandler(a).getReadableDatabase()
				.rawQuery("SELECT station_name FROM contacts", null);
		while (c.moveToNext()) {
			stored.add(c.getString(0));
		}
		// The stored names must match channels.json in the same order.
		assertEquals(expected, stored);
		assertEquals("Most Watched", ChannelActivity.unique_c_name.get(0));
	}

	@Test
	public void newerVersionOffersTheServersLink() throws Exception {
		// The reply after the name is version,link,..., so version 2 with this link is expected to
		// count as newer and to be offered.
		serve(file("com.alsanix.indiantvlive,2,http://localhost/new-app,0,0,b,t,f\n"), CHANNELS);
		ChannelActivity a = launch(new Intent());
		AlertDialog d = dialog();

		assertEquals("Update", text(d, R.id.tv_title));
		// The button opens the link without finishing the activity.
		d.findViewById(R.id.enable).performClick();
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://localhost/new-app", view.getDataString());
		assertFalse(a.isFinishing());
	}

	@Test
	public void offlineShowsTheAlertAndItsButtonCloses() throws Exception {
		offline();
		ChannelActivity a = launch(new Intent());
		AlertDialog d = dialog();

		assertEquals("Alert", text(d, R.id.tv_title));
		assertEquals("Please check your internet connection.", text(d, R.id.tv_data));
		assertEquals("Close", text(d, R.id.enable));
		d.findViewById(R.id.enable).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void stationMissingAFieldOpensNothing() throws Exception {
		// This station lacks a field the app needs. Its name still reaches station_name, and the
		// wait below uses that as the sign that parsing has run.
		serve(VERSIONS, file("[{\"station_name\":\"Lone\",\"station_image\":\"i\",\"station_link\":\"l\","
				+ "\"station_description\":\"d\",\"most_watched\":\"1\",\"c_id\":\"1\"}]"));
		ChannelActivity a = launch(new Intent());
		waitFor(() -> ChannelActivity.station_name.contains("Lone"));

		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void failedChannelRequestShowsTheAlert() throws Exception {
		// With this file absent, the server's GET fails and the app's channel request errors.
		serve(VERSIONS, Paths.get("target/no-channels.json"));
		ChannelActivity a = launch(new Intent());
		AlertDialog d = dialog();

		assertEquals("Please check your internet connection.", text(d, R.id.tv_data));
		assertEquals(View.INVISIBLE, a.progressbar1.getVisibility());
	}

	@Test
	public void secondLaunchSavesTheRegistrationId() throws Exception {
		// Being offline keeps the network flow out of the way. The first launch registers, and the
		// second finds the id that GCMRegistrar kept and saves it under "regid".
		Context ctx = offline();
		SharedPreferences prefs = ctx.getSharedPreferences("Registration", Context.MODE_PRIVATE);

		launch(new Intent());
		assertNull(prefs.getString("regid", null));
		launch(new Intent());
		assertEquals(GCMRegistrar.getRegistrationId(ctx), prefs.getString("regid", null));
		assertFalse(prefs.getString("regid", "").isEmpty());
	}
}
