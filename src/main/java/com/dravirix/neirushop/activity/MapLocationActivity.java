/*
 * Shows a location on a Baidu map, or a route between two points with driving, transit and walking
 * modes, using coordinates passed in the Intent as strings. onCreate reads the start coordinates
 * and the optional end coordinates. With no end it draws a single marker through updateMap;
 * otherwise it starts a driving search. The three mode rows re-run the search with the same start
 * and end PlanNodes, and RoutePlanSearch answers through the three route-result callbacks, each of
 * which draws the first route line as an overlay. A navigation button passes both points to the
 * Baidu map app, or to its web navigation when the app does not support it. onDestroy releases the
 * search, the map view and the marker icon.
 */
package com.dravirix.neirushop.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviPara;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.overlayutil.TransitRouteOverlay;
import com.baidu.mapapi.overlayutil.WalkingRouteOverlay;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteLine;
import com.baidu.mapapi.search.route.TransitRoutePlanOption;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.dravirix.neirushop.NeiruApplication;
import com.dravirix.neirushop.R;
import com.dravirix.neirushop.util.LogUtils;
import com.dravirix.neirushop.util.ToastUtil;

public class MapLocationActivity extends BaseActivity implements
		View.OnClickListener, OnGetRoutePlanResultListener {

	private MapView mMapView;
	private BaiduMap mBaiduMap;
	/**
	 * Created in onCreate with this activity as its result listener, and destroyed in onDestroy.
	 */
	private RoutePlanSearch mSearch; // 搜索模块

	/**
	 * Marker icon, loaded once when the activity is constructed and recycled when it is destroyed.
	 */
	BitmapDescriptor markerIcon = BitmapDescriptorFactory
			.fromResource(R.drawable.icon_gcoding);

	/**
	 * Built only when a destination is known. The mode rows search with these nodes, and their
	 * route row is hidden when there is no destination.
	 */
	private PlanNode start;
	private PlanNode end;

	private LinearLayout lv_driving, lv_transit, lv_walking;
	private TextView location_driving, location_transit, location_walking;

	/**
	 * Parsed from string extras. end_latitude and end_longitude stay 0.0 when the Intent has no
	 * end, which onCreate then treats as no destination.
	 */
	private double start_latitude;
	private double start_longitude;
	private double end_latitude;
	private double end_longitude;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_map_location);

		// 使用Intent中的title
		if (getIntent().hasExtra("title")) {
			getTitleActionBar().setTitle(getIntent().getStringExtra("title"));
		} else {
			getTitleActionBar().setTitle(R.string.location_title);
		}

		getTitleActionBar().setLeftImages(R.drawable.ic_back,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();

		// 初始化搜索模块，注册事件监听
		mSearch = RoutePlanSearch.newInstance();
		mSearch.setOnGetRoutePlanResultListener(this);

		lv_driving = (LinearLayout) findViewById(R.id.lv_driving);
		lv_transit = (LinearLayout) findViewById(R.id.lv_transit);
		lv_walking = (LinearLayout) findViewById(R.id.lv_walking);
		location_driving = (TextView) findViewById(R.id.location_driving);
		location_transit = (TextView) findViewById(R.id.location_transit);
		location_walking = (TextView) findViewById(R.id.location_walking);
		lv_driving.setOnClickListener(this);
		lv_transit.setOnClickListener(this);
		lv_walking.setOnClickListener(this);

		// 获取起点坐标
		if (getIntent().hasExtra("start_latitude")
				&& getIntent().hasExtra("start_longitude")) {

			// The extras must be put as strings: getStringExtra returns null for a double extra,
			// and Double.parseDouble then throws.
			start_latitude = Double.parseDouble(getIntent().getStringExtra(
					"start_latitude"));
			start_longitude = Double.parseDouble(getIntent().getStringExtra(
					"start_longitude"));

			if (getIntent().hasExtra("end_latitude")
					&& getIntent().hasExtra("end_longitude")) {

				end_latitude = Double.parseDouble(getIntent().getStringExtra(
						"end_latitude"));
				end_longitude = Double.parseDouble(getIntent().getStringExtra(
						"end_longitude"));

				findViewById(R.id.route).setVisibility(View.VISIBLE);

				// The right-hand title button is only wired when both end coordinates were passed.
				getTitleActionBar().setRightTvCkick(R.string.location_navi,
						new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {

								// 要启动地图导航的起点和终点
								LatLng startPoint = new LatLng(start_latitude,
										start_longitude);
								LatLng endPoint = new LatLng(end_latitude,
										end_longitude);

								// 构建 导航参数
								NaviPara para = new NaviPara();
								para.startPoint = startPoint;
								para.startName = "从这里开始";
								para.endPoint = endPoint;
								para.endName = "到这里结束";

								LogUtils.i("navi~~ start_latitude:"
										+ start_latitude + " # start_longitude:"
										+ start_longitude);
								LogUtils.i("navi~~ end_latitude:"
										+ end_latitude + " # end_longitude:"
										+ end_longitude);

								try {
									// Tries the installed Baidu map app first; on
									// BaiduMapAppNotSupportNaviException the same para goes to the
									// web navigation instead.
									BaiduMapNavigation.openBaiduMapNavi(para,
											MapLocationActivity.this);
								} catch (BaiduMapAppNotSupportNaviException e) {
									BaiduMapNavigation.openWebBaiduMapNavi(
											para, MapLocationActivity.this);
								}
							}

						});

			}

			// Also true when end extras were present but one of them parses to 0, for example an
			// end longitude of 0.0, which is then handled as no destination.
			if (end_latitude == 0 || end_longitude == 0) {
				// No destination, so no route modes and no navigation either.
				findViewById(R.id.route).setVisibility(View.GONE);
				getTitleActionBar().getRightTv().setVisibility(View.GONE);
				updateMap(start_latitude, start_longitude);
			} else {

				start = PlanNode.withLocation(new LatLng(start_latitude,
						start_longitude));
				end = PlanNode.withLocation(new LatLng(end_latitude,
						end_longitude));

				// Driving is the mode searched first; the result arrives in
				// onGetDrivingRouteResult.
				mSearch.drivingSearch((new DrivingRoutePlanOption()).from(start)
						.to(end));
			}

		} else {
			// 缺少起点坐标，提示出错
			ToastUtil.showToast(getApplicationContext(),
					R.string.location_error);
		}
	}

	/**
	 * Takes latitude first and longitude second, in the order LatLng expects.
	 */
	private void updateMap(double latitude, double longitude) {
		// Add a marker and move the camera
		mBaiduMap.clear();

		// add marker overlay
		LatLng point = new LatLng(latitude, longitude);
		// The clear above removes any earlier marker or route, so this marker is the only overlay
		// drawn by this call.
		OverlayOptions marker = new MarkerOptions().position(point).icon(markerIcon)
				.zIndex(9).draggable(true).title("sdasdasd");
		mBaiduMap.addOverlay(marker);

		// Centres the map on the same point the marker sits on.
		MapStatusUpdate u = MapStatusUpdateFactory
				.newLatLng(new LatLng(latitude, longitude));
		mBaiduMap.setMapStatus(u);

		// add marker infoWindow
		// 使用Intent中的infowindow
		if (getIntent().hasExtra("infowindow_message")) {

			// The optional label comes from the Intent; -47 below is the y offset passed to
			// InfoWindow for this view.
			TextView infoWindow_view = new TextView(getApplicationContext());
			infoWindow_view.setText(getIntent().getStringExtra(
					"infowindow_message"));
			infoWindow_view.setTextColor(getResources()
					.getColor(R.color.black));

			InfoWindow infoWindow = new InfoWindow(infoWindow_view, new LatLng(
					latitude, longitude), -47);
			// 显示InfoWindow
			mBaiduMap.showInfoWindow(infoWindow);
		}

	}

	@Override
	public void onClick(View view) {

		// Each mode row clears the current overlays, colours its own label with the title-bar
		// colour and the other two black, then starts its search. Drawing happens in the matching
		// result callback.
		switch (view.getId()) {
		case R.id.lv_driving:

			mBaiduMap.clear();

			location_driving.setTextColor(getResources().getColor(
					R.color.common_title_bar_bg));

			location_transit.setTextColor(getResources().getColor(
					R.color.black));

			location_walking
					.setTextColor(getResources().getColor(R.color.black));

			mSearch.drivingSearch((new DrivingRoutePlanOption()).from(start)
					.to(end));

			break;
		case R.id.lv_transit:

			mBaiduMap.clear();

			location_driving
					.setTextColor(getResources().getColor(R.color.black));

			location_transit.setTextColor(getResources().getColor(
					R.color.common_title_bar_bg));

			location_walking
					.setTextColor(getResources().getColor(R.color.black));

			// A transit search also needs a city: location_city with 市 removed, so 杭州市 becomes 杭州.
			mSearch.transitSearch((new TransitRoutePlanOption())
					.from(start)
					.city(NeiruApplication.location_city.replace("市", ""))
					.to(end));

			break;
		case R.id.lv_walking:

			mBaiduMap.clear();

			location_driving
					.setTextColor(getResources().getColor(R.color.black));

			location_transit
					.setTextColor(getResources().getColor(R.color.black));

			location_walking.setTextColor(getResources().getColor(
					R.color.common_title_bar_bg));

			mSearch.walkingSearch((new WalkingRoutePlanOption()).from(start)
					.to(end));

			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// The search and the map view are released before super.onDestroy; markerIcon must not be
		// used after recycle.
		mSearch.destroy();
		mMapView.onDestroy();
		markerIcon.recycle();
		super.onDestroy();
	}

	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult result) {

		// A null result or any error other than NO_ERROR shows the not-found toast and returns, so
		// only successful results reach the drawing code.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
			return;
		}
		if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
			// 起终点或途经点地址有岐义
			return;
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			// Only the first returned route line is drawn. The overlay also becomes the map's
			// marker-click listener, and zoomToSpan fits the view to the route.
			WalkingRouteOverlay overlay = new WalkingRouteOverlay(mBaiduMap);
			mBaiduMap.setOnMarkerClickListener(overlay);
			overlay.setData(result.getRouteLines().get(0));
			overlay.addToMap();
			overlay.zoomToSpan();
		}
	}

	@Override
	public void onGetTransitRouteResult(TransitRouteResult result) {

		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
			return;
		}
		if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
			// 起终点或途经点地址有岐义
			return;
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			// Same drawing steps as the walking case, using the transit overlay.
			TransitRouteOverlay overlay = new TransitRouteOverlay(mBaiduMap);
			mBaiduMap.setOnMarkerClickListener(overlay);
			overlay.setData(result.getRouteLines().get(0));
			overlay.addToMap();
			overlay.zoomToSpan();
		}
	}

	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult result) {
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
			return;
		}
		if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
			// 起终点或途经点地址有岐义
			return;
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			// Same drawing steps as the walking case, using the driving overlay.
			DrivingRouteOverlay overlay = new DrivingRouteOverlay(mBaiduMap);
			mBaiduMap.setOnMarkerClickListener(overlay);
			overlay.setData(result.getRouteLines().get(0));
			overlay.addToMap();
			overlay.zoomToSpan();
		}
	}

}
