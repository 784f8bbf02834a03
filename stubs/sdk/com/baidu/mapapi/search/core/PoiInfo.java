// Stand-in for the Baidu Search SDK's PoiInfo: a found place (location in BD-09).
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {

    public String name;
    public String address;
    public LatLng location;
}
