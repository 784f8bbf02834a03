/*
 * Holds one order as flat text fields, with a getter and setter for each private field and one
 * public flag with no accessor. Nothing is parsed, checked or derived here, so amounts, times,
 * coordinates and status codes stay exactly as the setter received them. Any field never set reads
 * back as null. Instances are mutable with no synchronization, and each setter simply overwrites
 * the previous value.
 */
package com.dravirix.neirushop.api.model;

public class OrderListData {

    /**
     * Every field, including the money, count and coordinate fields below, is a String. A value
     * such as "12.50" must be parsed by the reader before it can be added or compared, and an
     * empty or non-numeric value would fail at that parse, not when it is stored here.
     */
    private String product_id;
    private String product_name;
    private String service_type;
    /**
     * Several amount fields sit side by side: to_pay, total, total_real, coupon, paid, pay, added
     * and product_price. The class keeps no relation among them, so setting coupon_amount, for
     * example, leaves to_pay_amount unchanged; any sum or difference must be worked out and stored
     * by the caller.
     */
    private String to_pay_amount;
    /**
     * The time fields (finished_time, order_time, book_time, book_time_precise) are free text with
     * no enforced format. Comparing two of them as strings gives time order only if both use the
     * same fixed-width layout.
     */
    private String finished_time;
    private String order_id;
    private String total_amount_real;
    /**
     * pay_status and order_status hold raw codes with no check against a set of allowed values, so
     * whatever text the setter receives is kept.
     */
    private String pay_status;
    private String worker_name;
    private String customer_avatar;
    private String addr_detail;
    private String order_time;
    private String customers_number;
    private String coupon_amount;
    private String paid_amount;
    private String total_amount;
    private String pay_amount;
    private String product_price;
    private String book_time_precise;
    private String customer_name;
    private String book_time;
    private String customer_mobile;
    /**
     * Longitude and latitude are stored in separate fields and nothing keeps them paired, so code
     * that moves an order's location must set both. Parsing either one while it is still null
     * throws.
     */
    private String addr_longitude;
    private String order_status;
    private String addr_title;
    private String pay_method;
    private String order_sn;
    private String added_amount;
    private String worker_id;
    private String customer_id;
    private String addr_latitude;
    /**
     * Public primitive with no getter or setter, so code reads and writes it directly. Unlike the
     * String fields it cannot be null and starts as false.
     */
    public boolean is_devide;

    /**
     * Every accessor below returns or stores the field reference unchanged. Strings are immutable,
     * so a value handed out by a getter cannot later alter this object.
     */
    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public String getService_type() {
        return service_type;
    }

    public void setService_type(String service_type) {
        this.service_type = service_type;
    }

    public String getTo_pay_amount() {
        return to_pay_amount;
    }

    public void setTo_pay_amount(String to_pay_amount) {
        this.to_pay_amount = to_pay_amount;
    }

    public String getFinished_time() {
        return finished_time;
    }

    public void setFinished_time(String finished_time) {
        this.finished_time = finished_time;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getTotal_amount_real() {
        return total_amount_real;
    }

    public void setTotal_amount_real(String total_amount_real) {
        this.total_amount_real = total_amount_real;
    }

    public String getPay_status() {
        return pay_status;
    }

    public void setPay_status(String pay_status) {
        this.pay_status = pay_status;
    }

    public String getWorker_name() {
        return worker_name;
    }

    public void setWorker_name(String worker_name) {
        this.worker_name = worker_name;
    }

    public String getCustomer_avatar() {
        return customer_avatar;
    }

    public void setCustomer_avatar(String customer_avatar) {
        this.customer_avatar = customer_avatar;
    }

    public String getAddr_detail() {
        return addr_detail;
    }

    public void setAddr_detail(String addr_detail) {
        this.addr_detail = addr_detail;
    }

    public String getOrder_time() {
        return order_time;
    }

    public void setOrder_time(String order_time) {
        this.order_time = order_time;
    }

    public String getCustomers_number() {
        return customers_number;
    }

    public void setCustomers_number(String customers_number) {
        this.customers_number = customers_number;
    }

    public String getCoupon_amount() {
        return coupon_amount;
    }

    public void setCoupon_amount(String coupon_amount) {
        this.coupon_amount = coupon_amount;
    }

    public String getPaid_amount() {
        return paid_amount;
    }

    public void setPaid_amount(String paid_amount) {
        this.paid_amount = paid_amount;
    }

    public String getTotal_amount() {
        return total_amount;
    }

    public void setTotal_amount(String total_amount) {
        this.total_amount = total_amount;
    }

    public String getPay_amount() {
        return pay_amount;
    }

    public void setPay_amount(String pay_amount) {
        this.pay_amount = pay_amount;
    }

    public String getProduct_price() {
        return product_price;
    }

    public void setProduct_price(String product_price) {
        this.product_price = product_price;
    }

    public String getBook_time_precise() {
        return book_time_precise;
    }

    public void setBook_time_precise(String book_time_precise) {
        this.book_time_precise = book_time_precise;
    }

    public String getCustomer_name() {
        return customer_name;
    }

    public void setCustomer_name(String customer_name) {
        this.customer_name = customer_name;
    }

    public String getBook_time() {
        return book_time;
    }

    public void setBook_time(String book_time) {
        this.book_time = book_time;
    }

    public String getCustomer_mobile() {
        return customer_mobile;
    }

    public void setCustomer_mobile(String customer_mobile) {
        this.customer_mobile = customer_mobile;
    }

    public String getAddr_longitude() {
        return addr_longitude;
    }

    public void setAddr_longitude(String addr_longitude) {
        this.addr_longitude = addr_longitude;
    }

    public String getOrder_status() {
        return order_status;
    }

    public void setOrder_status(String order_status) {
        this.order_status = order_status;
    }

    public String getAddr_title() {
        return addr_title;
    }

    public void setAddr_title(String addr_title) {
        this.addr_title = addr_title;
    }

    public String getPay_method() {
        return pay_method;
    }

    public void setPay_method(String pay_method) {
        this.pay_method = pay_method;
    }

    public String getOrder_sn() {
        return order_sn;
    }

    public void setOrder_sn(String order_sn) {
        this.order_sn = order_sn;
    }

    public String getAdded_amount() {
        return added_amount;
    }

    public void setAdded_amount(String added_amount) {
        this.added_amount = added_amount;
    }

    public String getWorker_id() {
        return worker_id;
    }

    public void setWorker_id(String worker_id) {
        this.worker_id = worker_id;
    }

    public String getCustomer_id() {
        return customer_id;
    }

    public void setCustomer_id(String customer_id) {
        this.customer_id = customer_id;
    }

    public String getAddr_latitude() {
        return addr_latitude;
    }

    public void setAddr_latitude(String addr_latitude) {
        this.addr_latitude = addr_latitude;
    }
}
