/*
 * Map screen on the Baidu SDK that either animates to a coordinate given in its arguments or
 * locates the device once. After a device fix it saves the position to preferences, centres the
 * map and reverse-geocodes the point, passing province, city, district and business circle to the
 * Callback. findLocation searches a keyword in a city and moves to the first match, while
 * getMapCenterCoordinate reports the map centre. Coordinates from outside are treated as GCJ-02
 * and converted to the map's BD-09 before display, and the centre is converted back on the way
 * out.
 */
package com.dravirix.neirushop.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.Jni;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.dravirix.neirushop.R;
import com.dravirix.neirushop.NeiruApplication;
import com.dravirix.neirushop.constant.Constant;
import com.dravirix.neirushop.util.PreferencesUtil;

import java.util.List;

public class MapFragment extends Fragment {

    /**
     * Argument keys for the optional target; when they are absent, initMap locates the device
     * instead.
     */
    public static final String EXTRA_LATITUDE = "extra_latitude";
    public static final String EXTRA_LONGITUDE = "extra_longitude";

    private MapView mMapView;
    private ImageButton mIbLocate;

    private BaiduMap mBaiduMap;
    private LocationClient mLocationClient;
    private GeoCoder mGeoCoder;
    private PoiSearch mPoiSearch;

    /**
     * A plain field, not stored in the arguments, so a fragment rebuilt by the system has no
     * callback until setCallback is called; the geocode listener checks it for null.
     */
    private Callback mCallback;

    /**
     * Each listener is created once with the fragment and reused for every request.
     */
    private BDLocationListener mLocationListener = new MyLocationListener();
    private OnGetGeoCoderResultListener mGetGeoCoderListener = new MyGetGeoCoderResultListener();
    private OnGetPoiSearchResultListener mGetPoiSearcherListener = new MyGetPoiSearchResultListener();


    public interface Callback {
        public void onReceiveLocation(String province, String city, String district, String address);
    }

    /**
     * @param targetLatitude 位置标示的纬度，单位：度
     * @param targetLongitude 位置标示的经度，单位：度
     */
    public static MapFragment newInstance(Callback callback,double targetLatitude,double targetLongitude) {
        MapFragment mapFragment = new MapFragment();
        mapFragment.setCallback(callback);
        // A -1 in either value means no target, and no arguments are set. For example, (30.5, -1)
        // leaves arguments null, so initMap falls back to findCurrentLocation.
        if(targetLatitude!=-1&&targetLongitude!=-1){
            Bundle bundle = new Bundle();
            bundle.putDouble(EXTRA_LATITUDE,targetLatitude);
            bundle.putDouble(EXTRA_LONGITUDE,targetLongitude);
            mapFragment.setArguments(bundle);
        }
        return mapFragment;
    }



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs in onCreate so the SDK is set up before onCreateView inflates the layout that holds
        // the MapView.
        SDKInitializer.initialize(NeiruApplication.getContext());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map, container, false);
        mMapView = (MapView) view.findViewById(R.id.map_view);
        mIbLocate = (ImageButton) view.findViewById(R.id.ib_locate);
        mIbLocate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findCurrentLocation();
            }
        });
        // Must follow the findViewById calls, because initMap reads mMapView.
        initMap();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards lifecycle to the MapView; the null check covers a fragment whose view was never
        // created.
        if (mMapView != null) {
            mMapView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mMapView != null) {
            mMapView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mMapView != null) {
            mMapView.onDestroy();
        }

        if (mGeoCoder != null) {
            mGeoCoder.destroy();
        }

        if (mPoiSearch != null) {
            mPoiSearch.destroy();
        }

    }

    private void initMap(){
        mBaiduMap = mMapView.getMap();
        // Turns off the tilt (overlook) gesture so the map stays flat.
        mBaiduMap.getUiSettings().setOverlookingGesturesEnabled(false);

        mGeoCoder = GeoCoder.newInstance();
        mGeoCoder.setOnGetGeoCodeResultListener(mGetGeoCoderListener);

        mPoiSearch = PoiSearch.newInstance();
        mPoiSearch.setOnGetPoiSearchResultListener(mGetPoiSearcherListener);

        Bundle acceptData=getArguments();

        if(acceptData!=null){//对应的位置
            double targetLongitude=acceptData.getDouble(EXTRA_LONGITUDE);
            double targetLatitude=acceptData.getDouble(EXTRA_LATITUDE);
            // Argument coordinates are taken as GCJ-02, so conversion is requested.
            targetToLocation(targetLongitude, targetLatitude, true);
        }else {//拿定位
            findCurrentLocation();
        }

    }

    /**
     * Returns {longitude, latitude} of the map centre in GCJ-02. If the map is missing or reading
     * its status fails, the array stays {0, 0} and that pair is converted instead.
     */
    public double[] getMapCenterCoordinate() {
        double[] coordinate = new double[2];
        if (mBaiduMap != null) {
            try {
                coordinate[0] = mBaiduMap.getMapStatus().target.longitude;
                coordinate[1] = mBaiduMap.getMapStatus().target.latitude;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return convertBd09llToGcj02(coordinate[0], coordinate[1]);
    }


    /**
     * Null city or address becomes "". pageCapacity(1) asks for a single hit, and
     * MyGetPoiSearchResultListener then moves the map to it. Does nothing before initMap has
     * created mPoiSearch.
     */
    public void findLocation(String city, String addrStr) {
        if (mPoiSearch != null) {
            String cityName = city == null ? "" : city;
            String keyword = addrStr == null ? "" : addrStr;
            // 在哪个城市搜索什么关键字的POI
            mPoiSearch.searchInCity(new PoiCitySearchOption().city(cityName).keyword(keyword).pageCapacity(1));
        }
    }


    /**
     * needConvert is true for GCJ-02 input (arguments, device fixes) and false for POI results,
     * which are used as they come. Note the longitude-first parameters against LatLng's
     * latitude-first constructor. Zoom is fixed at 18.
     */
    private void targetToLocation(double longitude, double latitude, boolean needConvert) {
        if (mBaiduMap != null) {
            LatLng targetLatLng = needConvert ? convertGcj02ToBd09ll(longitude, latitude) : new LatLng(latitude, longitude);
            MapStatus mapStatus = new MapStatus.Builder()
                    .target(targetLatLng)
                    .zoom(18.0f)
                    .build();
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatus));
        }
    }

    /**
     * Builds and configures the client only on the first call; later calls just start it again.
     * Fixes come in gcj02, which matches the conversion done in targetToLocation.
     */
    private void findCurrentLocation() {
        if (mLocationClient == null) {
            mLocationClient = new LocationClient(NeiruApplication.getContext());
            mLocationClient.registerLocationListener(mLocationListener);
            LocationClientOption option = new LocationClientOption();
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            option.setCoorType("gcj02");
            // A 1000 ms scan span would keep producing fixes, but the listener stops the client
            // after the first one.
            option.setScanSpan(1000);

            option.setIsNeedAddress(false);//false:地理信息不需要 true:需要
            option.setOpenGps(true);
            option.setLocationNotify(false); //可选，设置是否当GPS有效时按照1S1次频率输出GPS结果，默认false
            option.setIsNeedLocationDescribe(false); // 可选，设置是否需要地址位置相关的附加信息，默认false
            option.setIsNeedLocationPoiList(false);//设置是否需要位置语义化结果
            option.setIgnoreKillProcess(false);//设置是否在stop的时候杀死定位进程
            option.SetIgnoreCacheException(false);//设置是否收集CRASH信息
            option.setEnableSimulateGps(false);//设置是否开启过滤GPS仿真结果

            mLocationClient.setLocOption(option);
        }

        mLocationClient.start();
    }

    /**
     * Starts an asynchronous reverse geocode; the answer arrives in
     * MyGetGeoCoderResultListener.onGetReverseGeoCodeResult.
     */
    private void getAddressByCoordinate(double longitude, double latitude) {
        if (mGeoCoder != null) {
            LatLng targetLatLng = new LatLng(latitude, longitude);
            mGeoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(targetLatLng));
        }
    }

    /**
     * Treats the input as the SDK's COMMON coordinate type and converts it to map coordinates. If
     * conversion throws, the unconverted LatLng is returned.
     */
    private LatLng convertGcj02ToBd09ll(double longitude, double latitude) {
        LatLng newLatLng = new LatLng(latitude, longitude);

        try {
            newLatLng = new CoordinateConverter().
                    from(CoordinateConverter.CoordType.COMMON).
                    coord(newLatLng).convert();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newLatLng;
    }

    private double[] convertBd09llToGcj02 (double longitude, double latitude) {
        // Hands the conversion to the location SDK's native coorEncrypt in its bd09ll-to-gcj mode.
        return Jni.coorEncrypt(longitude, latitude, "bd09ll2gcj");
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    private class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // 只需要一次定位结果
            if (mLocationClient != null) {
                // Stopping here limits each findCurrentLocation call to one handled fix despite
                // the periodic scan span.
                mLocationClient.stop();
            }

            if (bdLocation != null && mBaiduMap != null) {
                // Stored as floats, so the saved values keep only about seven significant digits.
                PreferencesUtil.saveFloat(Constant.LATITUDE, (float) bdLocation.getLatitude()); // 纬度
                PreferencesUtil.saveFloat(Constant.LONGITUDE, (float) bdLocation.getLongitude());  //经度
                targetToLocation(bdLocation.getLongitude(), bdLocation.getLatitude(), true);
                // 获取地址信息
                getAddressByCoordinate(bdLocation.getLongitude(), bdLocation.getLatitude());
            }
        }
    }

    private class MyGetGeoCoderResultListener implements OnGetGeoCoderResultListener {

        @Override
        public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
        }

        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
            // A missing result or address detail ends silently, with no callback.
            if (reverseGeoCodeResult == null || reverseGeoCodeResult.getAddressDetail() == null) {
                return;
            }

            if (mCallback != null) {
                ReverseGeoCodeResult.AddressComponent addrComposition = reverseGeoCodeResult.getAddressDetail();
                // The fourth argument, named address in Callback, receives the business circle,
                // not a street address.
                mCallback.onReceiveLocation(addrComposition.province, addrComposition.city, addrComposition.district,reverseGeoCodeResult.getBusinessCircle());
            }
        }
    }

    private class MyGetPoiSearchResultListener implements OnGetPoiSearchResultListener {

        @Override
        public void onGetPoiResult(PoiResult poiResult) {
            // Stays null if the result, its list or the first entry is missing, which leads to the
            // "not found" toast below.
            LatLng targetLatLng = null;
            if (poiResult != null && poiResult.getAllPoi() != null) {
                List<PoiInfo> poiInfos = poiResult.getAllPoi();
                if (poiInfos != null && poiInfos.size() > 0) {
                    PoiInfo poiInfo = poiInfos.get(0);
                    if (poiInfo != null) {
                        targetLatLng = poiInfo.location;
                    }
                }
            }

            if (targetLatLng != null) {
                // POI locations are passed without conversion.
                targetToLocation(targetLatLng.longitude, targetLatLng.latitude, false);
            } else {
                Toast.makeText(NeiruApplication.getContext(), "没有找到相关地点，请输入更精确的地址", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
        }


    }
}
