/*
 * Shows the mosques near a position: the place saved in PrayerTimes, or else one found through
 * LocationFinder. search records that position, queries the places server on a worker thread and
 * posts the parsed list back to the UI thread. On the UI thread, showResult either fills the list
 * or sets the tip text. A tapped row sends the mosque and the searched position to
 * NearByGoogleActivity.
 */
package com.zenlanor.muslim.mosques;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlanor.muslim.BaseActivity;
import com.zenlanor.muslim.R;
import com.zenlanor.muslim.pray.LocationBean;
import com.zenlanor.muslim.pray.PrayerTimes;
import com.zenlanor.muslim.qibla.LocationCallback;
import com.zenlanor.muslim.qibla.LocationFinder;
import com.zenlanor.muslim.util.NetworkUtil2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the mosques around the stored place (else the located position), nearest first, as the
 * places server answers them; a tap opens the mosque on the map.
 */
public class NearByListActivity extends BaseActivity implements LocationCallback {

	/**
	 * Called with lat and lng query parameters, and its answer is parsed as a JSON array of
	 * objects.
	 */
	static final String NEARBY_URL = "http://www.app-backend.example/places/nearby";

	private TextView tipText;
	private ListView nearbyList;
	/**
	 * The position last searched from, passed to the map together with the tapped mosque.
	 */
	double currentLatitude;
	double currentLongitude;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nearby_list);
		setTitle(R.string.main_nearby_label);
		initBackButton();
		hideRightIcon1();
		tipText = (TextView) findViewById(R.id.nearby_tip_tv);
		nearbyList = (ListView) findViewById(R.id.nearby_lv);
		nearbyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(NearByListActivity.this, NearByGoogleActivity.class);
				// The adapter's items are NearBy objects, so the row's item goes straight into the
				// extra as a Parcelable.
				intent.putExtra("dest_location", (NearBy) parent.getItemAtPosition(position));
				intent.putExtra("current_latitude", currentLatitude);
				intent.putExtra("current_longitude", currentLongitude);
				startActivity(intent);
			}
		});

		// The returned instance is unused; the call is made with the application context before
		// the static getLocation reads the saved place.
		PrayerTimes.getInstance(getApplicationContext());
		LocationBean place = PrayerTimes.getLocation();
		if (place != null) {
			search(place.getLatitude(), place.getLongitude());
		} else {
			// With no saved place, the result arrives through the LocationCallback methods below,
			// and onDestroy removes this callback again.
			LocationFinder.getInstance().addCallbackAndLocate(this, false);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters so this activity is not called back after it is destroyed.
		LocationFinder.getInstance().removeCallback(this);
	}

	private void search(final double latitude, final double longitude) {
		currentLatitude = latitude;
		currentLongitude = longitude;
		tipText.setText(R.string.nearby_searching);
		tipText.setVisibility(View.VISIBLE);
		// The HTTP call and parsing run off the UI thread. Any exception there, such as bad JSON
		// or a missing name, becomes a null result, which shows the failure text.
		new Thread() {
			public void run() {
				List<NearBy> found = null;
				try {
					found = fetchNearby(latitude, longitude);
				} catch (Exception e) {
					e.printStackTrace();
				}
				final List<NearBy> result = found;
				runOnUiThread(new Runnable() {
					public void run() {
						showResult(result);
					}
				});
			}
		}.start();
	}

	/**
	 * The places server's answer, nearest first; null when the search failed.
	 */
	static List<NearBy> fetchNearby(double latitude, double longitude) throws Exception {
		// The doubles are appended with Java's default formatting; for example, 21.42 and 39.82
		// give ?lat=21.42&lng=39.82.
		String json = NetworkUtil2.httpGet(NEARBY_URL + "?lat=" + latitude + "&lng=" + longitude, 15000);
		if (json == null) {
			return null;
		}
		JSONArray array = new JSONArray(json);
		List<NearBy> list = new ArrayList<NearBy>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject object = array.getJSONObject(i);
			NearBy nearBy = new NearBy();
			// name, latitude and longitude are required, since getString and getDouble throw when
			// they are absent and the whole search fails. description falls back to an empty
			// string and distance to NaN.
			nearBy.name = object.getString("name");
			nearBy.description = object.optString("description");
			nearBy.latitude = object.getDouble("latitude");
			nearBy.longitude = object.getDouble("longitude");
			nearBy.distance = object.optDouble("distance");
			list.add(nearBy);
		}
		return list;
	}

	private void showResult(List<NearBy> result) {
		// The worker can finish after the user has left; in that case no view is touched.
		if (isFinishing()) {
			return;
		}
		if (result == null || result.isEmpty()) {
			// null means the search failed, while an empty list means it found no mosques.
			tipText.setText(result == null ? R.string.nearby_search_fail : R.string.nearby_none);
			return;
		}
		tipText.setVisibility(View.GONE);
		// The resource id 0 is never used, because getView inflates its own row layout.
		nearbyList.setAdapter(new ArrayAdapter<NearBy>(this, 0, result) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(getContext()).inflate(R.layout.nearby_list_item, parent, false);
				}
				// A distance under 1000 shows whole metres and anything else shows kilometres. For
				// example, 850.7 shows 850 through the int cast, and 2350 passes 2.35 to the km
				// string.
				NearBy nearBy = getItem(position);
				((TextView) convertView.findViewById(R.id.nearby_name_tv)).setText(nearBy.name);
				((TextView) convertView.findViewById(R.id.nearby_desc_tv)).setText(nearBy.description);
				((TextView) convertView.findViewById(R.id.nearby_distance_tv)).setText(nearBy.distance < 1000
						? getString(R.string.nearby_distance_m, (int) nearBy.distance)
						: getString(R.string.nearby_distance_km, nearBy.distance / 1000));
				return convertView;
			}
		});
	}

	@Override
	public void onLocated(Location location) {
		// A new location fix restarts the search from that position.
		search(location.getLatitude(), location.getLongitude());
	}

	@Override
	public void onSearching() {
		tipText.setText(R.string.locating_text);
	}

	@Override
	public void onFailed() {
		// Both a failed and an unavailable location show the same no-location tip.
		tipText.setText(R.string.nearby_no_location);
	}

	@Override
	public void onUnavailable() {
		tipText.setText(R.string.nearby_no_location);
	}
}
