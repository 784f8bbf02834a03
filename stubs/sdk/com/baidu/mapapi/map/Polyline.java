// Stand-in for the Baidu Map SDK's Polyline: a line overlay through its points.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.Collections;
import java.util.List;

public class Polyline extends Overlay {

    private final List<LatLng> mPoints;

    Polyline(List<LatLng> points) {
        mPoints = Collections.unmodifiableList(points);
    }

    public List<LatLng> getPoints() {
        return mPoints;
    }
}
