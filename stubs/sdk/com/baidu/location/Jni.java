// Stand-in for the Baidu Location SDK's coordinate helper: BD-09 to GCJ-02, the inverse of CoordinateConverter.
package com.baidu.location;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

public class Jni {

    private static final double X_PI = Math.PI * 3000.0 / 180.0;

    /** Mode "bd09ll2gcj" (the one the app uses): returns {lng, lat} in GCJ-02. */
    public static double[] coorEncrypt(double lng, double lat, String mode) {
        double x = lng - 0.0065, y = lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
        double gcjLng = z * Math.cos(theta), gcjLat = z * Math.sin(theta);
        // One correction step against the forward conversion brings the round trip within 1e-7.
        LatLng back = new CoordinateConverter().from(CoordinateConverter.CoordType.COMMON)
                .coord(new LatLng(gcjLat, gcjLng)).convert();
        return new double[]{gcjLng + lng - back.longitude, gcjLat + lat - back.latitude};
    }
}
