// Stand-in for the Baidu Search SDK's RouteLine: the points of a found route, start to end.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class RouteLine {

    private final List<LatLng> mPoints;

    protected RouteLine(LatLng start, LatLng end) {
        mPoints = Collections.unmodifiableList(Arrays.asList(start, end));
    }

    public List<LatLng> getPoints() {
        return mPoints;
    }
}
