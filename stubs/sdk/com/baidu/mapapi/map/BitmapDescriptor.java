// Stand-in for the Baidu Map SDK's BitmapDescriptor: names a drawable; nothing is decoded.
package com.baidu.mapapi.map;

public class BitmapDescriptor {

    public final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    /** Nothing is decoded, so there is nothing to free. */
    public void recycle() {
    }
}
