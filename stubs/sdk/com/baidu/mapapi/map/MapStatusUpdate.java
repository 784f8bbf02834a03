// Stand-in for the Baidu Map SDK's MapStatusUpdate: a whole new status, or a new centre keeping the zoom.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {

    private final MapStatus mStatus;
    private final LatLng mTarget;

    MapStatusUpdate(MapStatus status, LatLng target) {
        mStatus = status;
        mTarget = target;
    }

    MapStatus applyTo(MapStatus current) {
        return mStatus != null ? mStatus : new MapStatus(mTarget, current.zoom);
    }
}
