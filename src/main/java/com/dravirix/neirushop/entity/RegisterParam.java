/*
 * Setter-only body for a mobile number, its SMS code and a password. Gson writes smsCode under the
 * JSON key "sms_code", following the annotation.
 */
package com.dravirix.neirushop.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Body of a registration or a password reset.
 */
public class RegisterParam {

    private String mobile;
    @SerializedName("sms_code")
    private String smsCode;
    private String password;

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setSmsCode(String smsCode) {
        this.smsCode = smsCode;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
