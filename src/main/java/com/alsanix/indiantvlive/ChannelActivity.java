/*
 * Acts as the startup screen that gates entry to MainActivity. onCreate starts GCM registration,
 * loads the bottom ad, keeps any notification payload, reads the installed version code, builds
 * one reusable dialog and checks for a network. When online, PrepareVersionCode posts the package
 * name to the server and parses its comma-separated reply into a server version, an update link
 * and ad ids. Its onPostExecute either starts PrepareChannels or shows an update prompt.
 * PrepareChannels empties the database and the static lists, fetches the station JSON with Volley,
 * fills the lists, copies them into the database, then opens MainActivity with the payload and
 * finishes.
 */
package com.alsanix.indiantvlive;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ahezvalvcmudamssgm.AdController;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gcm.GCMRegistrar;
import com.alsanix.indiantvlive.function.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.json.JSONArray;
import org.json.JSONObject;

public class ChannelActivity extends Activity {

	private AdController ad;
	private LinearLayout adl;
	ProgressBar progressbar1;
	/**
	 * These static lists are aligned by index, so entry i of station_*, c_id and c_name describe
	 * one row. They outlive the activity and are cleared only in PrepareChannels.onPreExecute.
	 */
	static ArrayList<String> station_name = new ArrayList<String>();
	static ArrayList<String> station_image = new ArrayList<String>();
	static ArrayList<String> station_link = new ArrayList<String>();
	static ArrayList<String> station_description = new ArrayList<String>();
	static ArrayList<String> c_id = new ArrayList<String>();
	static ArrayList<String> c_name = new ArrayList<String>();
	public ImageLoader imageloader;
	/**
	 * Category lists are built from the station rows in first-seen order and seeded with "Most
	 * Watched"/"0", so entry 0 is that pseudo-category. Ids and names are deduplicated separately,
	 * so the two lists stay aligned only while each id maps to one name.
	 */
	static ArrayList<String> unique_c_name = new ArrayList<String>();
	static ArrayList<String> unique_c_id = new ArrayList<String>();
	static ArrayList<String> station_most_watched = new ArrayList<String>();
	Bundle bundle = new Bundle();
	Message msg = new Message();
	Handler handle;
	/**
	 * Installed version code. It stays 0 when the package lookup fails, which later lets loading
	 * go ahead without any version check.
	 */
	int version = 0;
	int status;

	/**
	 * Version reported by the server. It starts equal to the installed one, so a failed, non-200
	 * or comma-less reply counts as up to date.
	 */
	int version_server = 0;
	/**
	 * Set when the version request throws; read later in the channel response handler.
	 */
	boolean exceptionOccurred = false;
	boolean loaded = false;
	String version_response;
	/**
	 * One dialog is reused for the offline, error and update cases; its title, text and button
	 * action are rewritten for each case.
	 */
	AlertDialog alertDialog_message;

	Button enable;

	private TextView tv_title;
	private TextView tv_data;

	String payload = "";
	String email = "";
	String pwd = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_channel);

		getRegistrationId_gcm();

		progressbar1 = findViewById(R.id.progressBar1);
		// Uses the section id held at this moment; server ad ids set later in PrepareVersionCode
		// do not reach this controller.
		ad = new AdController(this, Global.ad_sectionid_bottom);
		ad.loadAd();
		try {
			// A launch without extras throws here, so an ordinary start gets an empty payload.
			payload = getIntent().getExtras().getString("payload");
		} catch (Exception e1) {
			payload = "";
		}

		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);

			version = pInfo.versionCode;
			version_server = version;

			// Default store link, replaced by the server's link when the version reply carries
			// one.
			Global.updatelink = "https://play.google.com/store/apps/details?id="
					+ getPackageName();

			Log.i("version code", "" + version);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);

		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.enablelocation, null);

		enable = layout.findViewById(R.id.enable);

		tv_title = layout.findViewById(R.id.tv_title);
		tv_data = layout.findViewById(R.id.tv_data);

		// Default button action closes the dialog and the activity; the error and update cases
		// replace this listener.
		enable.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog_message.dismiss();
				finish();
			}
		});
		builder.setView(layout);
		alertDialog_message = builder.create();
		alertDialog_message.setCanceledOnTouchOutside(false);
		alertDialog_message.setCancelable(false);

		Global.networkInfo = getConnectionState();

		// With no active network nothing is fetched, and the dialog shows with the layout's own
		// texts.
		if (Global.networkInfo) {
			new PrepareVersionCode().execute();
		} else {
			if (!alertDialog_message.isShowing()) {
				alertDialog_message.show();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (ad != null) {
			ad.destroyAd();
		}
	}

	/**
	 * Returns true whenever an active network object exists, whether or not it is connected at
	 * this moment.
	 */
	private boolean getConnectionState() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();

		if (ni != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * An empty stored id means the device is not registered yet, so registration is requested with
	 * the sender id. Otherwise the id is saved under "regid" in the private "Registration"
	 * preferences.
	 */
	private void getRegistrationId_gcm() {
		GCMRegistrar.checkDevice(getApplicationContext());
		GCMRegistrar.checkManifest(getApplicationContext());

		final String regId = GCMRegistrar
				.getRegistrationId(getApplicationContext());

		Log.i("Reg Idddddddddddddddddddddddddddddd", "" + regId);

		if (regId.equals("")) {
			GCMRegistrar.register(getApplicationContext(),
					Utils.GCMSenderId);

		} else {

			SharedPreferences sharedPref = getSharedPreferences(
					"Registration", MODE_PRIVATE);

			SharedPreferences.Editor prefEditor = sharedPref.edit();

			prefEditor.putString("regid", regId);
			prefEditor.commit();

			
		}
	}

	public class PrepareChannels extends AsyncTask<Void, Void, Void> {

		/**
		 * Runs on the UI thread before the request. It empties the database table and every static
		 * list so a reload never appends to stale rows.
		 */
		protected void onPreExecute() {

			DatabaseHandler db = new DatabaseHandler(ChannelActivity.this);
			db.delete();
			db.close();

			c_id.clear();
			c_name.clear();
			station_name.clear();
			station_description.clear();
			station_image.clear();
			station_link.clear();
			station_most_watched.clear();
			unique_c_name.clear();
			unique_c_id.clear();

			unique_c_name.add("Most Watched");
			unique_c_id.add("0");
		}

		@Override
		protected Void doInBackground(Void... params) {

			// Only enqueues the request and returns at once. Volley calls the listeners below on
			// the main thread, which is why they can touch views and start activities.
			RequestQueue queue = Volley.newRequestQueue(ChannelActivity.this);
			Decrypter decrypter = new Decrypter(ChannelActivity.this);
			String url = decrypter.decrypt(Global.channel_link);

			StringRequest channelRequest = new StringRequest(Request.Method.GET,
					url, new Response.Listener<String>() {

						@Override
						public void onResponse(String res) {
							try {

								// Round-trips the response text through bytes decoded as UTF-8
								// before parsing.
								ByteArrayOutputStream lBOS = new ByteArrayOutputStream();
								lBOS.write(res.getBytes());

								String lInfoStr = lBOS.toString("UTF-8");

								// The body must be a JSON array of station objects. A missing key
								// or malformed JSON jumps to the catch below, which shows the
								// dialog.
								JSONArray jsonArr = new JSONArray(
										lInfoStr.trim());

								for (int i = 0; i < jsonArr.length(); i++) {
									JSONObject json_data = jsonArr
											.getJSONObject(i);

									station_name.add(json_data
											.getString("station_name"));

									station_image.add(json_data
											.getString("station_image"));

									station_link.add(json_data
											.getString("station_link"));

									station_description.add(json_data
											.getString("station_description"));

									station_most_watched.add(json_data
											.getString("most_watched"));

									c_id.add(json_data.getString("c_id"));

									// Example: rows with c_id 3, 5, 3 leave unique_c_id as 0, 3,
									// 5.
									if (!unique_c_id.contains(json_data
											.getString("c_id"))) {
										unique_c_id.add(json_data
												.getString("c_id"));
									}

									c_name.add(json_data.getString("c_name"));

									if (!unique_c_name.contains(json_data
											.getString("c_name"))) {
										unique_c_name.add(json_data
												.getString("c_name"));
									}
								}

								// exceptionOccurred is set by the version request in
								// PrepareVersionCode.
								if (exceptionOccurred && !Global.networkInfo) {
									progressbar1.setVisibility(View.INVISIBLE);
									if (!alertDialog_message.isShowing()) {

										alertDialog_message.show();
										tv_title.setText("Alert");
										tv_data.setText("Please check your internet connection.");
										enable.setText("Close");
										enable.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View arg0) {
												finish();
											}
										});
									}
								} else {
									progressbar1.setVisibility(View.INVISIBLE);

									// Inserting
									// data...
									DatabaseHandler db = new DatabaseHandler(
											ChannelActivity.this);

									// Writes one row per station; the lists are index-aligned, so
									// the size of c_id is the row count.
									for (int i = 0; i < c_id.size(); i++) {
										db.addData(c_id.get(i), c_name.get(i),
												station_name.get(i),
												station_link.get(i),
												station_image.get(i),
												station_description.get(i),
												station_most_watched.get(i));
									}
									db.close();

									// The payload from a tapped notification is passed on, and
									// this screen closes so that going back does not return here.
									Intent it = new Intent(
											ChannelActivity.this,
											MainActivity.class);
									it.putExtra("payload", payload);
									startActivity(it);
									finish();
								}

							} catch (Exception e) {
								e.printStackTrace();
								progressbar1.setVisibility(View.INVISIBLE);
								// The dialog keeps the onCreate button, which closes this
								// activity.
								if (!alertDialog_message.isShowing()) {
									alertDialog_message.show();
								}
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Log.i("Errorrrr", "" + error);
							progressbar1.setVisibility(View.INVISIBLE);
							if (!alertDialog_message.isShowing()) {
								alertDialog_message.show();
							}
						}
					});

			queue.add(channelRequest);

			return null;
		}
	}

	/**
	 * Asks the server for the current version and settings off the UI thread, then decides on the
	 * UI thread between loading channels and prompting for an update.
	 */
	public class PrepareVersionCode extends AsyncTask<Void, Void, Void> {

		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Void doInBackground(Void... params) {

			Decrypter decrypter = new Decrypter(ChannelActivity.this);
			String url = decrypter.decrypt(Global.getversioncode);

			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(url);

			// Socket read timeout of 100000 ms, that is, 100 seconds.
			httpclient.getParams().setIntParameter(CoreConnectionPNames.SO_TIMEOUT,
					100000);

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// The only form field is the package name, sent as s_name.
			nameValuePairs.add(new BasicNameValuePair("s_name",
					getApplicationContext().getPackageName()));

			try {
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				// The POST is sent once; its status is read, then the body of the same response.
				HttpResponse r = httpclient.execute(httppost);
				status = r.getStatusLine().getStatusCode();

				// A non-200 reply leaves version_server equal to version, so loading proceeds.
				if (status == HttpStatus.SC_OK) {
					ResponseHandler<String> responseHandler = new BasicResponseHandler();

					version_response = responseHandler.handleResponse(r);

					// Comma separated: version, update link, ..., ad section ids at 4, 5 and 6
					if (version_response.contains(",")) {
						String[] version_data = version_response
								.split(",");

						// Example: the reply "13,link,a,b,X,Y,Z" with installed version 12 sets
						// version_server to 13 and the ad ids to X, Y and Z, and onPostExecute
						// shows the update dialog. A reply with fewer than seven fields throws
						// after the version and link are set, and the catch then marks
						// exceptionOccurred.
						version_server = Integer.parseInt(version_data[0]
								.trim());
						Global.updatelink = version_data[1].trim();
						
						Global.ad_sectionid_bottom = version_data[4].trim();
						
						Global.ad_sectionid_top = version_data[5].trim();
						
						Global.ad_sectionid_f = version_data[6].trim();
						
						Log.i("reverseString_restdata", ""
								+ version_response);

					}

				}

			} catch (Exception e) {
				exceptionOccurred = true;
				e.printStackTrace();
				Log.i("Exception", "" + e);

			}
			// Runs whether or not the request succeeded, because the catch block does not return.
			httpclient.getConnectionManager().shutdown();

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			super.onPostExecute(result);

			// Loading goes on when the versions match or the installed version is unknown. Any
			// difference, higher or lower, shows the update dialog.
			if (version == version_server || version == 0) {
				new PrepareChannels().execute();
			} else {
				progressbar1.setVisibility(View.INVISIBLE);

				if (!alertDialog_message.isShowing()) {

					tv_title.setText("Update");
					tv_data.setText("A new version of this application is available.");
					enable.setText("Update");
					// The update button only opens the store link; the dialog stays up and cannot
					// be cancelled.
					enable.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							Uri marketUri = Uri.parse(Global.updatelink);
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(marketUri);
							startActivity(intent);
						}
					});

					alertDialog_message.show();
				}

			}

		}
	}

}
