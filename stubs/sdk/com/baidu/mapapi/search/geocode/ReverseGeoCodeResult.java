// Stand-in for the Baidu Search SDK's ReverseGeoCodeResult: province, city, district and business circle.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {

    public static class AddressComponent {
        public String province;
        public String city;
        public String district;
    }

    AddressComponent mAddress;
    String mBusinessCircle;

    public AddressComponent getAddressDetail() {
        return mAddress;
    }

    public String getBusinessCircle() {
        return mBusinessCircle;
    }
}
