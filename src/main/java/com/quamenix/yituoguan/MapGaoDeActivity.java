/*
 * Shows a shop and a school as two markers on an AMap 2D map, with coordinates and labels read
 * from the launching Intent. onCreate builds both LatLng points, then init registers this activity
 * as the info-window adapter and map-loaded listener, adds the markers and opens the shop marker's
 * info window. getInfoWindow renders each marker's title in bold and colours the distance figure
 * in its snippet red, and onMapLoaded fits the camera to both points. The MapView must receive
 * each lifecycle call forwarded below.
 */
package com.quamenix.yituoguan;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;

public class MapGaoDeActivity extends Activity implements
		AMap.InfoWindowAdapter, AMap.OnMapLoadedListener {
	private AMap aMap;
	private MapView mapView;

	private LatLng location1, location2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.basicmap_activity);
		mapView = (MapView) findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);

		String nameA = getIntent().getStringExtra("shop_name");
		String addressA = getIntent().getStringExtra("shop_address");
		String distanceA = getIntent().getStringExtra("shop_distance");
		// Absent coordinate extras default to -1, which still becomes a LatLng and a marker.
		double latA = getIntent().getDoubleExtra("shop_lat", -1);
		double lngA = getIntent().getDoubleExtra("shop_lng", -1);
		String nameB = getIntent().getStringExtra("school_name");
		double latB = getIntent().getDoubleExtra("school_lat", -1);
		double lngB = getIntent().getDoubleExtra("school_lng", -1);
		location1 = new LatLng(latA, lngA);
		location2 = new LatLng(latB, lngB);
		Log.e("init...", "location1==> " + location1 + ", " + location2);
		init(nameA, addressA, distanceA, latA, lngA, nameB, latB, lngB);
		Log.e("init...", "2222");
	}

	/**
	 * 初始化AMap对象
	 */

	private void init(String shop_name, String shop_address,
			String shop_distance, double shop_lat, double shop_lng,
			String school_name, double school_lat, double school_lng) {
		if (aMap == null) {
			aMap = mapView.getMap();
		}
		// 设置加载地图成功的回调监听
		aMap.setOnMapLoadedListener(this);

		aMap.setInfoWindowAdapter(this);

		// 地址每12个字符换一行
		int len = shop_address.length();
		// Splits the address into full 12-character lines plus a remainder: a 30-character address
		// gives temp 2, lines of characters 0–11 and 12–23, then the last 6; an address of exactly
		// 24 characters leaves an empty remainder.
		int temp = len / 12;
		String address = "\n";
		for (int i = 0; i < temp; i++) {
			address = address
					+ shop_address.substring(i * 12, (i + 1) * 12) + "\n";
		}
		address = address + shop_address.substring(temp * 12, len);
		// The snippet always ends with 米 right after the distance, which getInfoWindow relies on
		// to colour only the number.
		address = address + "\n\n相距：" + shop_distance + "米";
		MarkerOptions markerOption = new MarkerOptions();
		markerOption.position(location1);
		markerOption.title(shop_name).snippet(address);

		markerOption.draggable(true);
		// Only the shop marker's window is opened here.
		aMap.addMarker(markerOption).showInfoWindow();

		MarkerOptions markerOption2 = new MarkerOptions();
		markerOption2.position(location2);
		markerOption2.title(school_name).snippet("\n相距：" + shop_distance + "米");
		markerOption2.draggable(true);
		aMap.addMarker(markerOption2);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		View infoContent = getLayoutInflater()
				.inflate(R.layout.map_item, null);
		TextView title = (TextView) infoContent
				.findViewById(R.id.marker_title);
		TextView snippet = (TextView) infoContent
				.findViewById(R.id.marker_snippet);
		String sMarkerTitle = marker.getTitle();
		String sMarkerSnippet = marker.getSnippet();
		SpannableString ss = new SpannableString(sMarkerSnippet);
		// 距离数字标红
		ss.setSpan(
				new ForegroundColorSpan(Color.RED),
				sMarkerSnippet.indexOf("相距：") + 3,
				ss.length() - 1,
				0);
		snippet.setTextSize(15f);
		snippet.setText(ss);

		ss = new SpannableString(sMarkerTitle);
		title.setTextSize(18f);
		title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		title.setText(ss);
		return infoContent;
	}

	@Override
	public void onMapLoaded() {
		// 设置所有maker显示在当前可视区域地图中
		LatLngBounds bounds = new LatLngBounds.Builder().include(location1)
				.include(location2).build();
		// Runs only after the map reports it has loaded, because init set this listener; 10 is the
		// padding in pixels around the bounds.
		aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 10));
	}
}
