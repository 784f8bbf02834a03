/*
 * A location the user has picked, filled through setters. It mirrors the levels of RegionEntity: a
 * province with an id and a name, a path of region steps, and an address with a title, a detail
 * and coordinates. Some values go in but never come back out: the names and the detail have only
 * setters, while the ids, title, latitude and longitude can be read again.
 */
package com.dravirix.neirushop.entity;

import java.util.List;

/**
 * A chosen location: province, the path city → district → business area, and the address.
 */
public class RegionParam {

    private ProvinceEntity province;
    /**
     * Ordered from city down to business area. The setter stores the caller's list itself, so
     * later changes to that list show up here.
     */
    private List<RegionPathEntity> regionPath;
    private AddrInfoEntity addrInfo;

    public ProvinceEntity getProvince() {
        return province;
    }

    public void setProvince(ProvinceEntity province) {
        this.province = province;
    }

    public List<RegionPathEntity> getRegionPath() {
        return regionPath;
    }

    public void setRegionPath(List<RegionPathEntity> regionPath) {
        this.regionPath = regionPath;
    }

    public AddrInfoEntity getAddrInfo() {
        return addrInfo;
    }

    public void setAddrInfo(AddrInfoEntity addrInfo) {
        this.addrInfo = addrInfo;
    }

    /**
     * The province's name can be set but not read here; only the id has a getter.
     */
    public static class ProvinceEntity {

        private int provinceId;
        private String provinceName;

        public int getProvinceId() {
            return provinceId;
        }

        public void setProvinceId(int provinceId) {
            this.provinceId = provinceId;
        }

        public void setProvinceName(String provinceName) {
            this.provinceName = provinceName;
        }
    }

    /**
     * One step of regionPath, holding the same fields as RegionEntity's Region3 leaf.
     */
    public static class RegionPathEntity {

        private int regionId;
        private String regionName;
        private int cityId;

        public int getRegionId() {
            return regionId;
        }

        public void setRegionId(int regionId) {
            this.regionId = regionId;
        }

        public void setRegionName(String regionName) {
            this.regionName = regionName;
        }

        public void setCityId(int cityId) {
            this.cityId = cityId;
        }
    }

    public static class AddrInfoEntity {

        private String title;
        private String detail;
        /**
         * Latitude and longitude are kept as text, so any parsing or number formatting is left to
         * the code on either side.
         */
        private String latitude;
        private String longitude;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setDetail(String detail) {
            this.detail = detail;
        }

        public String getLatitude() {
            return latitude;
        }

        public void setLatitude(String latitude) {
            this.latitude = latitude;
        }

        public String getLongitude() {
            return longitude;
        }

        public void setLongitude(String longitude) {
            this.longitude = longitude;
        }
    }
}
