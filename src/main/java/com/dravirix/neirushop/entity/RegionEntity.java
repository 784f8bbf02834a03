/*
 * A province with its cities, each city with its districts, each district with its business areas,
 * in a tree read as it arrives: every level has only getters, and each getter returns its field as
 * it stands, so a list never set is null. The district and business area levels repeat cityId,
 * which lets either be tied to its city without walking back up the tree.
 */
package com.dravirix.neirushop.entity;

import java.util.List;

/**
 * A province of the region tree: province → city (Region1) → district (Region2) → business area
 * (Region3).
 */
public class RegionEntity {

    private int provinceId;
    private String provinceName;
    /**
     * Null when the reply had no cities, so callers that loop over it must check first.
     */
    private List<Region1> cities;

    public int getProvinceId() {
        return provinceId;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public List<Region1> getCities() {
        return cities;
    }

    /**
     * A city. Its districts sit in a field named regions, the same name Region2 uses for its
     * business areas.
     */
    public static class Region1 {

        private int cityId;
        private String cityName;
        private List<Region2> regions;

        public int getCityId() {
            return cityId;
        }

        public String getCityName() {
            return cityName;
        }

        public List<Region2> getRegions() {
            return regions;
        }

        public static class Region2 {

            private int regionId;
            private String regionName;
            /**
             * The id of the city that owns this district, matching the enclosing Region1's cityId.
             */
            private int cityId;
            private List<Region3> regions;

            public int getRegionId() {
                return regionId;
            }

            public String getRegionName() {
                return regionName;
            }

            public int getCityId() {
                return cityId;
            }

            public List<Region3> getRegions() {
                return regions;
            }

            /**
             * The leaf of the tree, with no child list, and the same three fields as
             * RegionParam.RegionPathEntity.
             */
            public static class Region3 {

                private int regionId;
                private String regionName;
                private int cityId;

                public int getRegionId() {
                    return regionId;
                }

                public String getRegionName() {
                    return regionName;
                }

                public int getCityId() {
                    return cityId;
                }
            }
        }
    }
}
