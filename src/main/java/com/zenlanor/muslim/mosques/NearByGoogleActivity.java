/*
 * Shows a selected mosque and the user's last known position on a Google map, both taken from the
 * launching intent's extras. setUpMapIfNeeded runs from both onCreate and onResume but builds the
 * map only once; when no map is available, it hides the map and its buttons and shows a tip
 * instead. Tapping another marker stores it as the destination in destLatitude and destLongitude,
 * which the directions button turns into a maps URL. Refresh resets that choice and redraws the
 * markers.
 */
package com.zenlanor.muslim.mosques;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.zenlanor.muslim.BaseFragmentActivity;
import com.zenlanor.muslim.R;
import com.zenlanor.muslim.util.SystemUtils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class NearByGoogleActivity extends BaseFragmentActivity implements
		OnClickListener {

	/**
	 * Stays null when the fragment returns no map, and in that case none of the listeners below
	 * are registered.
	 */
	GoogleMap map;
	Marker currentMarker;
	private int mapType;
	private ImageButton directionsButton;
	/**
	 * A destLatitude of 0 means no destination has been chosen; the directions button and refresh
	 * both rely on that.
	 */
	double destLatitude;
	double destLongitude;
	Button normalButton, hybridButton, terrainButton;

	@Override
	protected void onResume() {
		super.onResume();
		setUpMapIfNeeded();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nearby_google);
		setTitle(R.string.main_nearby_label);
		showBackButton();
		hideRightIcon1();

		findViewById(R.id.refresh_btn).setOnClickListener(this);

		setUpMapIfNeeded();
	}

	private void setUpMapIfNeeded() {
		if (map == null) {
			SupportMapFragment fragment = (SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.the_map);
			// A null result leads to the else branch, which swaps the map for the no-service tip.
			map = fragment.getMap();
			if (map != null) {
				findViewById(R.id.no_google_service_tip_tv).setVisibility(
						View.GONE);
				findViewById(R.id.bottom_btn_ll).setVisibility(View.VISIBLE);
				findViewById(R.id.google_map_fl).setVisibility(View.VISIBLE);

				mapType = GoogleMap.MAP_TYPE_NORMAL;
				destLatitude = 0;

				directionsButton = (ImageButton) findViewById(R.id.directionsButton);
				// Without the Google Maps app installed, the directions button is hidden, though
				// its listener is still attached.
				if (!SystemUtils.isPackageInstalled("com.google.android.apps.maps")) {
					directionsButton.setVisibility(View.GONE);
				}
				directionsButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						// With the current marker at 1.0,2.0 and a destination at 10.5,20.25, the
						// opened URL ends in saddr=1.0,2.0&daddr=10.5,20.25.
						if (currentMarker == null || destLatitude == 0) {
							Toast.makeText(NearByGoogleActivity.this, getString(R.string.google_direct_unselected),
									Toast.LENGTH_SHORT).show();
						} else {
							String src = "http://maps.google.com/maps?saddr=" + currentMarker.getPosition().latitude + "," + currentMarker.getPosition().longitude; 
							String dest = "&daddr=" + destLatitude + "," + destLongitude;
							Intent directionsIntent = new Intent(
									Intent.ACTION_VIEW, Uri.parse(src + dest));
							startActivity(directionsIntent);
						}
					}
				});

				normalButton = (Button) findViewById(R.id.normalButton);
				hybridButton = (Button) findViewById(R.id.hybridButton);
				terrainButton = (Button) findViewById(R.id.terrainButton);
				// Normal is marked selected at start to match mapType. Each map-type button marks
				// itself white-on-selected and the other two black-on-unselected before switching
				// the map type.
				normalButton
						.setBackgroundResource(R.drawable.map_selected_btn_selector);
				normalButton.setTextColor(Color.WHITE);

				normalButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						normalButton
								.setBackgroundResource(R.drawable.map_selected_btn_selector);
						normalButton.setTextColor(Color.WHITE);
						hybridButton
								.setBackgroundResource(R.drawable.map_unselected_btn_selector);
						hybridButton.setTextColor(Color.BLACK);
						terrainButton
								.setBackgroundResource(R.drawable.map_unselected_btn_selector);
						terrainButton.setTextColor(Color.BLACK);
						map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
					}
				});

				hybridButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						hybridButton
								.setBackgroundResource(R.drawable.map_selected_btn_selector);
						hybridButton.setTextColor(Color.WHITE);
						normalButton
								.setBackgroundResource(R.drawable.map_unselected_btn_selector);
						normalButton.setTextColor(Color.BLACK);
						terrainButton
								.setBackgroundResource(R.drawable.map_unselected_btn_selector);
						terrainButton.setTextColor(Color.BLACK);
						map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
					}
				});

				terrainButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						terrainButton
								.setBackgroundResource(R.drawable.map_selected_btn_selector);
						terrainButton.setTextColor(Color.WHITE);
						normalButton
								.setBackgroundResource(R.drawable.map_unselected_btn_selector);
						normalButton.setTextColor(Color.BLACK);
						hybridButton
								.setBackgroundResource(R.drawable.map_unselected_btn_selector);
						hybridButton.setTextColor(Color.BLACK);
						map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
					}
				});

				map.setMapType(mapType);

				map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
					@Override
					public boolean onMarkerClick(Marker marker) {
						// Tapping the current-location marker only shows a toast; any other marker
						// becomes the destination and is redrawn with the red mosque icon.
						if (marker.getId().equalsIgnoreCase(currentMarker.getId())) {
							Toast.makeText(NearByGoogleActivity.this, getString(R.string.google_map_current_location), Toast.LENGTH_SHORT).show();
						} else {
							destLatitude = marker.getPosition().latitude;
							destLongitude = marker.getPosition().longitude;
							marker.setIcon(BitmapDescriptorFactory
									.fromResource(R.drawable.red_mosque));
						}
						// Returning false keeps the map's default marker-click behaviour, such as
						// showing the info window.
						return false;
					}
				});
				
				addMarkers();
			} else {
				findViewById(R.id.bottom_btn_ll).setVisibility(View.GONE);
				findViewById(R.id.google_map_fl).setVisibility(View.GONE);
				findViewById(R.id.no_google_service_tip_tv).setVisibility(
						View.VISIBLE);
			}

		}
	}

	private void addMarkers() {
		// Requires the launching intent to carry a NearBy parcelable under dest_location.
		NearBy nearBy = getIntent().getExtras().getParcelable("dest_location");
		double latitude = nearBy.latitude, longitude = nearBy.longitude;
		LatLng dest = new LatLng(latitude, longitude);
		MarkerOptions options = new MarkerOptions().position(dest).title(nearBy.name)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.green_mosque)).snippet(nearBy.description);
		map.addMarker(options);

		// Missing current-position extras default to 0, which places the you-are-here marker at
		// latitude 0, longitude 0.
		double currentLatitude = getIntent().getDoubleExtra("current_latitude", 0);
		double currentLongitude = getIntent()
				.getDoubleExtra("current_longitude", 0);
		LatLng current = new LatLng(currentLatitude, currentLongitude);
		currentMarker = map.addMarker(new MarkerOptions().position(current)
				.title(getString(R.string.google_you_are_here)).icon(BitmapDescriptorFactory.defaultMarker())
				.snippet(getString(R.string.google_last_location)));

		// The camera centres on the mosque rather than the user, and the zoom level is not
		// changed.
		map.moveCamera(CameraUpdateFactory.newLatLng(dest));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.refresh_btn:
			// Clearing the map removes the red destination icon, so the stored destination is
			// reset as well before the markers are re-added with their original icons.
			destLatitude = 0;
			map.clear();
			addMarkers();
			break;

		default:
			break;
		}
	}

}
