// Stand-in for the Baidu Map SDK's InfoWindow: a view to show at a point of the map.
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {

    final View mView;

    /** Nothing is projected, so only the view is kept. */
    public InfoWindow(View view, LatLng position, int yOffset) {
        mView = view;
    }
}
