// Stand-in for the Baidu Search SDK's TransitRouteLine.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;

public class TransitRouteLine extends RouteLine {

    TransitRouteLine(LatLng start, LatLng end) {
        super(start, end);
    }
}
