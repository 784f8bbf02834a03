/*
 * Carries the shop id, user id and device for one ad request. All three start null and each has a
 * getter and a setter, so a caller fills in only what it knows.
 */
package com.dravirix.neirushop.entity;

/**
 * Query values of an ad request.
 */
public class AdUrlReq {

    private String shopId;
    private String userId;
    private String device;

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }
}
