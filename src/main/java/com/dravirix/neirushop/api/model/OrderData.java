/*
 * Serializable record of one order, with string constants for the status, payment and service-type
 * codes its fields hold. Every field is a String, including ids, times and amounts, so no
 * arithmetic or parsing happens here. Status handling folds CUSTOMER_ARRIVED into WORKER_ARRIVED
 * both on write and on read, and getOrderStatus turns the stored code into a display label.
 * isOrderStatusOff reports whether the order has reached one of its two closing states.
 */
package com.dravirix.neirushop.api.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class OrderData implements Serializable {

	/**
	 * Fixed ID so Java serialization keeps accepting objects written before a compatible change to
	 * this class.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * The status codes below are the values order_status holds; getOrderStatus maps each one to
	 * its Chinese label.
	 */
	public static final String ORDER_CONFIRMED_BY_CUSTOMER	= "ORDER_CONFIRMED_BY_CUSTOMER"; // 订单预约成功
	public static final String ORDER_CONFIRMED_BY_SM  		= "ORDER_CONFIRMED_BY_SM"; 		// 订单确认
	public static final String WORKER_SETOFF 				= "WORKER_SETOFF";				// 技师出发
	public static final String CUSTOMER_ARRIVED				= "CUSTOMER_ARRIVED";			// 用户到达
	public static final String WORKER_ARRIVED				= "WORKER_ARRIVED";				// 技师到达
	public static final String SERVICE_STARTED  			= "SERVICE_STARTED";  			// 服务开始
	public static final String SERVICE_FINISHED				= "SERVICE_FINISHED";			// 服务结束
	public static final String SERVICE_CONFIRMED 			= "SERVICE_CONFIRMED";			// 服务已确认
	public static final String ORDER_CANCELLED  			= "ORDER_CANCELLED"; 			// 已取消
	public static final String ONLINE						= "ONLINE";						// 线上
	public static final String OFFLINE						= "OFFLINE";					// 线下
	/**
	 * Payment-state codes for comparing with pay_status.
	 */
	public static final String TO_PAID						= "TO_PAID";					// 未付款
	public static final String PAID							= "PAID";						// 已付款
	/**
	 * Service-type codes are lower-case, unlike the other constants, so equals checks must use
	 * these constants rather than upper-cased text.
	 */
	public static final String TO_THE_SHOP					= "to_the_shop";				// 到店
	public static final String TO_THE_DOOR					= "to_the_door";				// 到家	
	/**
	 * In getOrderStatus TO_CHECK gets the same booking-succeeded label as
	 * ORDER_CONFIRMED_BY_CUSTOMER.
	 */
	public static final String TO_CHECK						= "TO_CHECK";					// 待付款
	
	/**
	 * The int/string tags in these comments describe each value's kind, but every field is stored
	 * as a String and compared only as text.
	 */
	private String order_id;				// int:订单ID
	private String order_sn;				// int:订单编号
	private String order_time;				// int:下单时间
	private String book_time;				// int:预约时间
	private String order_status; 			// string:订单状态
	private String pay_status; 				// string:支付状态
	private String service_type;			// string:服务类型
	private String pay_method; 				// string:支付方式
	private String addr_title;				// string:地址标题
	private String addr_detail; 			// string:详细地址
	private String addr_longitude; 			// string:地址经度
	private String addr_latitude;       	// string:地址纬度
	private String customer_id; 			// int:用户ID
	private String customer_name;			// string:用户姓名
	private String customer_avatar;			// string:用户头像
	private String customer_mobile;			// string:用户手机号
	private String worker_id; 				// int:技师ID
	private String worker_name; 			// string:技师姓名
	private String product_id; 				// int:项目id
	private String product_name; 			// string:项目名称
	
	/**
	 * Amounts are yuan as text; to_pay_amount is not derived from paid_amount or from anything
	 * else here.
	 */
	private String paid_amount;				// string:已付金额(元)
	private String to_pay_amount;			// int:待付金额(元)
	private String has_comment;				// string:是否已评价
	
	// 获取状态文字
	public String getOrderStatus(){
		
		// Rewrites the stored field before the lookup, so this getter changes state; for
		// CUSTOMER_ARRIVED the field becomes WORKER_ARRIVED and the worker-arrived label is
		// returned.
		if(CUSTOMER_ARRIVED.equals(order_status))order_status = WORKER_ARRIVED;
		
		// A fresh map is built on every call; it is never cached or shared.
		Map<String, String> orderStatusMapping = new HashMap<String, String>();
		orderStatusMapping.put(TO_CHECK,"预约成功");
		orderStatusMapping.put(ORDER_CONFIRMED_BY_CUSTOMER,"预约成功");
		orderStatusMapping.put(ORDER_CONFIRMED_BY_SM,"订单确认");
		orderStatusMapping.put(WORKER_SETOFF,"技师出发");
		orderStatusMapping.put(WORKER_ARRIVED,"技师到达");
		orderStatusMapping.put(CUSTOMER_ARRIVED,"顾客到达");
		orderStatusMapping.put(SERVICE_STARTED,"服务开始");
		orderStatusMapping.put(SERVICE_FINISHED,"服务完成");
		orderStatusMapping.put(SERVICE_CONFIRMED,"服务确认");
		orderStatusMapping.put(ORDER_CANCELLED,"已取消");
		// Unknown codes come back unchanged, e.g. "PENDING" returns "PENDING"; a null status is
		// not a key, so null is returned.
		return (orderStatusMapping.containsKey(order_status)?orderStatusMapping.get(order_status):order_status);
	}
	
	public String getOrder_sn() {
		return order_sn;
	}
	public void setOrder_sn(String order_sn) {
		this.order_sn = order_sn;
	}
	public String getOrder_time() {
		return order_time;
	}
	public void setOrder_time(String order_time) {
		this.order_time = order_time;
	}
	public String getOrder_id() {
		return order_id;
	}
	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}
	public String getBook_time() {
		return book_time;
	}
	public void setBook_time(String book_time) {
		this.book_time = book_time;
	}
	/**
	 * Normalizes on read as well as in the setter, so a value that reached the field by any other
	 * route is still reported as WORKER_ARRIVED, and the field itself is updated in place.
	 */
	public String getOrder_status() {
		if(CUSTOMER_ARRIVED.equals(order_status))order_status = WORKER_ARRIVED;
		return order_status;
	}
	/**
	 * Writing CUSTOMER_ARRIVED stores WORKER_ARRIVED; any other value, null included, is stored as
	 * given.
	 */
	public void setOrder_status(String order_status) {
		this.order_status =  (CUSTOMER_ARRIVED.equals(order_status)?WORKER_ARRIVED:order_status);
	}
	public String getPay_status() {
		return pay_status;
	}
	public void setPay_status(String pay_status) {
		this.pay_status = pay_status;
	}
	public String getService_type() {
		return service_type;
	}
	public void setService_type(String service_type) {
		this.service_type = service_type;
	}
	public String getPay_method() {
		return pay_method;
	}
	public void setPay_method(String pay_method) {
		this.pay_method = pay_method;
	}
	public String getAddr_title() {
		return addr_title;
	}
	public void setAddr_title(String addr_title) {
		this.addr_title = addr_title;
	}
	public String getAddr_detail() {
		return addr_detail;
	}
	public void setAddr_detail(String addr_detail) {
		this.addr_detail = addr_detail;
	}
	public String getAddr_longitude() {
		return addr_longitude;
	}
	public void setAddr_longitude(String addr_longitude) {
		this.addr_longitude = addr_longitude;
	}
	public String getAddr_latitude() {
		return addr_latitude;
	}
	public void setAddr_latitude(String addr_latitude) {
		this.addr_latitude = addr_latitude;
	}
	public String getCustomer_id() {
		return customer_id;
	}
	public void setCustomer_id(String customer_id) {
		this.customer_id = customer_id;
	}
	public String getCustomer_name() {
		return customer_name;
	}
	public void setCustomer_name(String customer_name) {
		this.customer_name = customer_name;
	}
	public String getCustomer_avatar() {
		return customer_avatar;
	}
	public void setCustomer_avatar(String customer_avatar) {
		this.customer_avatar = customer_avatar;
	}
	public String getCustomer_mobile() {
		return customer_mobile;
	}
	public void setCustomer_mobile(String customer_mobile) {
		this.customer_mobile = customer_mobile;
	}
	public String getWorker_id() {
		return worker_id;
	}
	public void setWorker_id(String worker_id) {
		this.worker_id = worker_id;
	}
	public String getWorker_name() {
		return worker_name;
	}
	public void setWorker_name(String worker_name) {
		this.worker_name = worker_name;
	}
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
	public String getPaid_amount() {
		return paid_amount;
	}
	public void setPaid_amount(String paid_amount) {
		this.paid_amount = paid_amount;
	}
	public String getTo_pay_amount() {
		return to_pay_amount;
	}
	public void setTo_pay_amount(String to_pay_amount) {
		this.to_pay_amount = to_pay_amount;
	}
	public String getHas_comment() {
		return has_comment;
	}
	public void setHas_comment(String has_comment) {
		this.has_comment = has_comment;
	}
	
	/**
	 * True only for SERVICE_CONFIRMED or ORDER_CANCELLED; reads the field directly, and a null
	 * status gives false.
	 */
	public boolean isOrderStatusOff() {
		return SERVICE_CONFIRMED.equals(order_status) || ORDER_CANCELLED.equals(order_status);
	}
	@Override
	public String toString() {
		// Lists every field except order_sn, with order_time last, and reads fields directly so no
		// status normalization applies.
		return "OrderData [order_id=" + order_id + ", book_time=" + book_time + ", order_status=" + order_status + ", pay_status=" + pay_status + ", service_type=" + service_type + ", pay_method=" + pay_method + ", addr_title=" + addr_title
				+ ", addr_detail=" + addr_detail + ", addr_longitude=" + addr_longitude + ", addr_latitude=" + addr_latitude + ", customer_id=" + customer_id + ", customer_name=" + customer_name + ", customer_avatar="
				+ customer_avatar + ", customer_mobile=" + customer_mobile + ", worker_id=" + worker_id + ", worker_name=" + worker_name + ", product_id=" + product_id + ", product_name=" + product_name + ", paid_amount="
				+ paid_amount + ", to_pay_amount=" + to_pay_amount + ", has_comment=" + has_comment + ", order_time=" + order_time + "]";
	}

}
