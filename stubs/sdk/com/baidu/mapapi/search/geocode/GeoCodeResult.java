// Stand-in for the Baidu Search SDK's GeoCodeResult (the app never geocodes forwards).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
