// Place table for the Baidu search stand-ins (POI search, reverse geocoding, transit cities), named as the server's regions.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class Gazetteer {

    public static final class Place {
        public final String name, province, city, district, businessCircle;
        public final LatLng location;

        Place(String name, String province, String city, String district, String businessCircle, LatLng location) {
            this.name = name;
            this.province = province;
            this.city = city;
            this.district = district;
            this.businessCircle = businessCircle;
            this.location = location;
        }
    }

    private static final List<Place> PLACES = new ArrayList<Place>();

    static {
        addPlace("徐家汇", "上海", "上海市", "徐汇区", "徐家汇", 31.1956, 121.4441);
        addPlace("田林", "上海", "上海市", "徐汇区", "田林", 31.1720, 121.4300);
        addPlace("南京西路", "上海", "上海市", "静安区", "南京西路", 31.2400, 121.4750);
        addPlace("静安寺", "上海", "上海市", "静安区", "静安寺", 31.2303, 121.4536);
        addPlace("湖滨", "浙江", "杭州市", "西湖区", "湖滨", 30.2632, 120.1690);
    }

    private Gazetteer() {
    }

    /** Adds a place (latitude/longitude in BD-09); tests may call it. */
    public static synchronized void addPlace(String name, String province, String city, String district,
                                             String businessCircle, double latitude, double longitude) {
        PLACES.add(new Place(name, province, city, district, businessCircle, new LatLng(latitude, longitude)));
    }

    /** The place nearest to the point, or null when the table is empty. */
    public static synchronized Place nearest(LatLng point) {
        Place best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Place place : PLACES) {
            double dLat = place.location.latitude - point.latitude;
            double dLng = (place.location.longitude - point.longitude) * Math.cos(Math.toRadians(point.latitude));
            double distance = dLat * dLat + dLng * dLng;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = place;
            }
        }
        return best;
    }

    /** Places of the city whose name or address contains the keyword, or is contained in it; at most max. */
    public static synchronized List<PoiInfo> searchInCity(String city, String keyword, int max) {
        List<PoiInfo> found = new ArrayList<PoiInfo>();
        if (keyword == null || keyword.trim().isEmpty()) {
            return found;
        }
        String key = keyword.trim();
        for (Place place : PLACES) {
            String address = place.city + place.district + place.name;
            if (found.size() < max && sameCity(place.city, city)
                    && (address.contains(key) || key.contains(place.name))) {
                PoiInfo poi = new PoiInfo();
                poi.name = place.name;
                poi.address = address;
                poi.location = place.location;
                found.add(poi);
            }
        }
        return found;
    }

    public static synchronized boolean hasCity(String city) {
        for (Place place : PLACES) {
            if (sameCity(place.city, city)) {
                return true;
            }
        }
        return false;
    }

    /** "上海" and "上海市" name the same city. */
    private static boolean sameCity(String a, String b) {
        String name = b == null ? "" : b.replace("市", "");
        return !name.isEmpty() && a.replace("市", "").equals(name);
    }
}
