// Stand-in for the Baidu Map SDK's BaiduMap: keeps the map status, overlays, info window and marker-click listener.
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final MapView mMapView;
    private final UiSettings mUiSettings = new UiSettings();
    private final List<Overlay> mOverlays = new ArrayList<Overlay>();
    // A new map starts over 上海市.
    private MapStatus mStatus = new MapStatus(new LatLng(31.2304, 121.4737), 12f);
    private View mInfoWindowView;
    private OnMarkerClickListener mMarkerClickListener;

    BaiduMap(MapView mapView) {
        mMapView = mapView;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public MapStatus getMapStatus() {
        return mStatus;
    }

    public void setMapStatus(MapStatusUpdate update) {
        mStatus = update.applyTo(mStatus);
    }

    /** The animation ends at once: the status is set straight away. */
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.newOverlay();
        mOverlays.add(overlay);
        return overlay;
    }

    /** Removes every overlay and the info window. */
    public void clear() {
        mOverlays.clear();
        if (mInfoWindowView != null) {
            mMapView.removeView(mInfoWindowView);
            mInfoWindowView = null;
        }
    }

    /** The info window's view becomes a child of the MapView (there is no projection to place it by). */
    public void showInfoWindow(InfoWindow infoWindow) {
        if (mInfoWindowView != null) {
            mMapView.removeView(mInfoWindowView);
        }
        mInfoWindowView = infoWindow.mView;
        mMapView.addView(mInfoWindowView);
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mMarkerClickListener = listener;
    }

    /** For tests: the overlays now on the map. */
    public List<Overlay> getOverlays() {
        return new ArrayList<Overlay>(mOverlays);
    }

    /** For tests: what a tap on the marker does. */
    public boolean performMarkerClick(Marker marker) {
        return mMarkerClickListener != null && mMarkerClickListener.onMarkerClick(marker);
    }
}
