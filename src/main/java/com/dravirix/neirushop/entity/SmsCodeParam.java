package com.dravirix.neirushop.entity;

/**
 * Body of an SMS code request; action is the kind of code asked for.
 */
public class SmsCodeParam {

    private String mobile;
    /**
     * Both fields stay null until they are set.
     */
    private String action;

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setAction(String action) {
        this.action = action;
    }
}
