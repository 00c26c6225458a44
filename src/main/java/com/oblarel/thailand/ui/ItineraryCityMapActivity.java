/*
 * Shows an itinerary's cities on a tiled map, with one red marker and a name label for each
 * distinct city and a line overlay through every city in list order. After the first layout the
 * view is fitted to the cities. onCreate reads the city list from the launching intent before
 * initViews builds the map, because placing the markers loops over that list. The map view lives
 * in a field shared by setup, marker placement and onDestroy, which detaches it.
 */
package com.oblarel.thailand.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.TextView;

import com.oblarel.thailand.R;
import com.oblarel.thailand.data.DestinationCity;
import com.oblarel.thailand.map.CityLineOverlay;
import com.oblarel.thailand.ui.base.BaseActivity;
import com.mapbox.mapboxsdk.geometry.BoundingBox;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.overlay.ItemizedIconOverlay;
import com.mapbox.mapboxsdk.overlay.Marker;
import com.mapbox.mapboxsdk.tileprovider.tilesource.ITileLayer;
import com.mapbox.mapboxsdk.tileprovider.tilesource.WebSourceTileLayer;
import com.mapbox.mapboxsdk.views.MapView;

import java.util.ArrayList;
import java.util.List;

public class ItineraryCityMapActivity extends BaseActivity {
	/**
	 * Cities in trip order, which may repeat, taken from the intent's citys extra.
	 */
	private ArrayList<DestinationCity> cities;

	MapView mapView;
	private ImageButton backButton;
	private TextView titleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city_map);
		// Must run before initViews, since marker placement iterates cities.
		readCitiesFromIntent();
		initViews();
		setListeners();
	}

	private void readCitiesFromIntent() {
		Intent intent = getIntent();
		if(intent != null) {
			cities = intent.getParcelableArrayListExtra("citys");
		}
	}

	private void initViews() {
		backButton = (ImageButton) findViewById(R.id.btn_back);
		titleView = (TextView) findViewById(R.id.tv_my_trip_activity_title);
		titleView.setText(getString(R.string.view_track));

		initMapView();
		mapView.setVisibility(View.VISIBLE);
	}

	private void setListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		mapView.onDetach();
		super.onDestroy();
	}

	/**
	 * 初始化mapview
	 */
	private void initMapView() {
		// The null check means setup runs at most once, so tiles and markers are never added
		// twice.
		if (mapView == null) {
			mapView = (MapView) findViewById(R.id.mv_city_map);
			setupTileSource();
			addCityMarkers();
		}
	}

	/**
	 * 初始化tilesource
	 */
	protected void setupTileSource() {
		final ITileLayer tileLayer = new WebSourceTileLayer("mapquest", "http://otile1.mqcdn.com/tiles/1.0.0/osm/{z}/{x}/{y}.png")
				.setName("MapQuest Open Aerial")
				.setAttribution("Tiles courtesy of MapQuest and OpenStreetMap contributors.")
				.setMinimumZoomLevel(1)
				.setMaximumZoomLevel(18);
		mapView.setTileSource(tileLayer);
		// Scrolling is limited to the tile layer's own bounds, and the zoom limits are read back
		// from the tile provider rather than repeated here.
		final BoundingBox scrollLimits = tileLayer.getBoundingBox();
		mapView.setScrollableAreaLimit(scrollLimits);
		mapView.setMinZoomLevel(mapView.getTileProvider()
				.getMinimumZoomLevel());
		mapView.setMaxZoomLevel(mapView.getTileProvider()
				.getMaximumZoomLevel());
		// Initial map settings
		mapView.setCenter(new LatLng(36.031332, 103.798828));
		// These are only starting values, because once layout is done the listener below
		// re-centres the map on the cities.
		mapView.setZoom(5.0f);
	}

	/**
	 * 添加城市marker
	 */
	public void addCityMarkers() {
		List<Marker> cityMarkers = new ArrayList<>();
		ArrayList<LatLng> cityPoints = new ArrayList<>();
		Drawable icon = getResources().getDrawable(R.drawable.marker_red);
		// Records the cities that already have a marker, compared with DestinationCity equality. A
		// city visited twice therefore gets one marker and one label, but its point is still added
		// to the line.
		List<DestinationCity> visitedCity = new ArrayList<>();
		// Ends as the height of the last marker created, or 0 if no marker is made, and is handed
		// to the line overlay.
		int markerHeight = 0;
		for (DestinationCity city : cities) {
			LatLng cityPoint = new LatLng(city.latitude, city.longitude);
			cityPoints.add(cityPoint);
			if (!visitedCity.contains(city)) {
				Marker marker = new Marker(mapView, "", "", cityPoint);
				marker.setMarker(icon);
				cityMarkers.add(marker);
				markerHeight = marker.getHeight();
				LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
				TextView nameLabel = (TextView) inflater.inflate(R.layout.marker_name_layout, null);
				nameLabel.setText(city.name);
				// The label is anchored at the marker's point with offsets of 8, 0 and the negated
				// marker height.
				MapView.LayoutParams layoutParams = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
						MapView.LayoutParams.WRAP_CONTENT, marker.getPoint(), 8, 0, -marker
						.getHeight());
				mapView.addView(nameLabel, layoutParams);
				visitedCity.add(city);
			}
		}
		final ItemizedIconOverlay cityMarkerOverlay = new ItemizedIconOverlay(getApplicationContext(), cityMarkers, null);

		mapView.addItemizedOverlay(cityMarkerOverlay);
		// The line gets every point in list order, duplicates included: for cities A, B, A it runs
		// A to B to A while only two markers are drawn.
		final CityLineOverlay overlay = new CityLineOverlay(markerHeight);
		overlay.addPoints(cityPoints);
		mapView.getOverlays()
				.add(overlay);
		// Fitting the view needs the map's laid-out size, so it is deferred to the first global
		// layout, and the listener removes itself so this runs only once.
		if (mapView.getViewTreeObserver()
				.isAlive()) {
			mapView.getViewTreeObserver()
					.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
						@SuppressLint("NewApi")
						@Override
						public void onGlobalLayout() {
							// removeOnGlobalLayoutListener is only available from API 16
							if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
								mapView.getViewTreeObserver()
										.removeGlobalOnLayoutListener(this);
							} else {
								mapView.getViewTreeObserver()
										.removeOnGlobalLayoutListener(this);
							}
							// A single distinct city gets a fixed zoom of 10 centred on the first
							// point instead of a box fitted around it. Two or more are fitted to a
							// bounding box over all the points.
							if (visitedCity.size() == 1) {
								mapView.getController()
										.setZoom(10);
								mapView.getController()
										.setCenter(cityPoints.get(0));
							} else {
								final BoundingBox mapBounds = BoundingBox.fromLatLngs(cityPoints);
								mapView.zoomToBoundingBox(mapBounds, true, false, true, true);
							}
						}
					});
		}
	}
}
