/*
 * WeChat pay parameters read from a reply, exposed by getters only, so they are passed on exactly
 * as they arrived.
 */
package com.dravirix.neirushop.entity;

import com.google.gson.annotations.SerializedName;

/**
 * WeChat pay parameters of an order, handed to the WeChat app as they are.
 */
public class WechatPrePayParamRespEntity {

    private String appId;
    private String partnerId;
    private String prepayId;
    private String noncestr;
    private String timestamp;
    /**
     * "package" is a Java keyword and cannot be a field name, so this annotation maps the JSON key
     * "package" onto packageVal.
     */
    @SerializedName("package")
    private String packageVal;
    private String paySign;

    public String getAppId() {
        return appId;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getPackageVal() {
        return packageVal;
    }

    public String getPaySign() {
        return paySign;
    }

    @Override
    public String toString() {
        // Lists all seven fields under their Java names, so the package value appears as
        // packageVal and not as "package".
        return "WechatPrePayParamRespEntity{" +
                "appId='" + appId + '\'' +
                ", partnerId='" + partnerId + '\'' +
                ", prepayId='" + prepayId + '\'' +
                ", noncestr='" + noncestr + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", packageVal='" + packageVal + '\'' +
                ", paySign='" + paySign + '\'' +
                '}';
    }
}
