/*
 * Lists categories from ChannelActivity's static unique_c_name and unique_c_id lists, which must
 * be index-aligned, and reloads the station list from DatabaseHandler when a category is chosen.
 * The rows list is shared by the adapter, the click listener and showCategory. Its maps are keyed
 * by cursor column names, so the adapter keys and "station_link" only resolve if the table has
 * those columns. A non-empty payload is passed on to NotificationDialog, and the ad is loaded on
 * create and destroyed on destroy.
 */
package com.alsanix.indiantvlive;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.ahezvalvcmudamssgm.AdController;
import com.alsanix.indiantvlive.function.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Channel browser: the categories that PrepareChannels collected and, for the chosen one, its
 * stations from the database. Choosing a station opens its link.
 */
public class MainActivity extends Activity {

	private AdController ad;
	private ImageLoader imageloader;
	private ListView stations;
	/**
	 * The adapter holds this list, so it is cleared and refilled in place and is never replaced.
	 */
	private final ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		ad = new AdController(this, Global.ad_sectionid_top);
		ad.loadAd();
		imageloader = new ImageLoader(this);

		ListView categories = findViewById(R.id.categories);
		categories.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, ChannelActivity.unique_c_name));
		categories.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position maps to the id at the same index; in MainActivityTest, position 2
				// gives "2".
				showCategory(ChannelActivity.unique_c_id.get(position));
			}
		});

		stations = findViewById(R.id.stations);
		SimpleAdapter adapter = new SimpleAdapter(this, rows, R.layout.station_item,
				new String[] { "station_name", "station_description", "station_image" },
				new int[] { R.id.name, R.id.description, R.id.logo });
		adapter.setViewBinder(new SimpleAdapter.ViewBinder() {

			@Override
			public boolean setViewValue(View view, Object data, String text) {
				// Returning false leaves name and description to SimpleAdapter's own text binding.
				if (view.getId() != R.id.logo) {
					return false;
				}
				// For the logo, text is the row's station_image string, used as the image URL.
				imageloader.DisplayImage(text, (ImageView) view);
				return true;
			}
		});
		stations.setAdapter(adapter);
		stations.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse(rows.get(position).get("station_link"))));
			}
		});
		// The screen opens on id "0", the most-watched list.
		showCategory("0");

		String payload = getIntent().getStringExtra("payload");
		// An empty payload is treated like a missing one.
		if (payload != null && !payload.equals("")) {
			Intent it = new Intent(this, NotificationDialog.class);
			it.putExtra("payload", payload);
			startActivity(it);
		}
	}

	/**
	 * Id "0" selects the most-watched query, and any other id must be a decimal integer, or
	 * parseInt throws NumberFormatException.
	 */
	private void showCategory(String id) {
		DatabaseHandler db = new DatabaseHandler(this);
		Cursor cursor = id.equals("0") ? db.getMostWatched() : db.getData(Integer.parseInt(id));
		rows.clear();
		// Rewinding to -1 first makes the loop visit every row exactly once.
		for (cursor.moveToPosition(-1); cursor.moveToNext();) {
			HashMap<String, String> row = new HashMap<String, String>();
			for (int i = 0; i < cursor.getColumnCount(); i++) {
				row.put(cursor.getColumnName(i), cursor.getString(i));
			}
			rows.add(row);
		}
		// Rows hold their own strings, so the cursor and the database can be closed before the
		// list is redrawn.
		cursor.close();
		db.close();
		((SimpleAdapter) stations.getAdapter()).notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (ad != null) {
			ad.destroyAd();
		}
	}
}
