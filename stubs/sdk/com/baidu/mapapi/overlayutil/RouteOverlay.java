// Stand-in for the Baidu Map SDK's route overlay helpers: draws a route line with start and end markers and fits the map to it.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;

import java.util.ArrayList;
import java.util.List;

public abstract class RouteOverlay implements BaiduMap.OnMarkerClickListener {

    private final BaiduMap mBaiduMap;
    private final List<Overlay> mOverlays = new ArrayList<Overlay>();
    RouteLine mLine;

    RouteOverlay(BaiduMap baiduMap) {
        mBaiduMap = baiduMap;
    }

    public void addToMap() {
        if (mLine == null) {
            return;
        }
        List<LatLng> points = mLine.getPoints();
        mOverlays.add(mBaiduMap.addOverlay(new PolylineOptions().points(points)));
        mOverlays.add(mBaiduMap.addOverlay(new MarkerOptions().position(points.get(0)).title("起点")));
        mOverlays.add(mBaiduMap.addOverlay(new MarkerOptions().position(points.get(points.size() - 1)).title("终点")));
    }

    /** Centres the map on the line's bounds, at the largest zoom level whose span covers them. */
    public void zoomToSpan() {
        if (mLine == null) {
            return;
        }
        double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
        for (LatLng p : mLine.getPoints()) {
            minLat = Math.min(minLat, p.latitude);
            maxLat = Math.max(maxLat, p.latitude);
            minLng = Math.min(minLng, p.longitude);
            maxLng = Math.max(maxLng, p.longitude);
        }
        double span = Math.max(maxLat - minLat, maxLng - minLng);
        // At zoom level z the view spans about 360 / 2^z degrees.
        float zoom = span <= 0 ? 21f : (float) Math.max(3, Math.min(21, Math.floor(Math.log(360 / span) / Math.log(2))));
        MapStatus status = new MapStatus.Builder()
                .target(new LatLng((minLat + maxLat) / 2, (minLng + maxLng) / 2))
                .zoom(zoom)
                .build();
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(status));
    }

    /** True when the marker is this route's start or end. */
    @Override
    public boolean onMarkerClick(Marker marker) {
        return mOverlays.contains(marker);
    }
}
