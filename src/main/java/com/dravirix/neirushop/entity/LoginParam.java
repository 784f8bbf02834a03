package com.dravirix.neirushop.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Body of a login: account and password, or mobile and SMS code. Unset fields are left out.
 */
public class LoginParam {

    /**
     * Set either account and password or mobile and smsCode; the others stay null.
     */
    private String account;
    private String password;
    private String mobile;
    /**
     * Sent under the JSON key sms_code rather than the field name.
     */
    @SerializedName("sms_code")
    private String smsCode;

    public void setAccount(String account) {
        this.account = account;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setSmsCode(String smsCode) {
        this.smsCode = smsCode;
    }
}
