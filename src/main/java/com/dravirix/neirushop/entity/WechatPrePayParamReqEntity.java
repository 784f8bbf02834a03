package com.dravirix.neirushop.entity;

/**
 * Request for the WeChat pay parameters of an order.
 */
public class WechatPrePayParamReqEntity {

    /**
     * The id of the order to pay, and the only field sent.
     */
    private String orderId;

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
