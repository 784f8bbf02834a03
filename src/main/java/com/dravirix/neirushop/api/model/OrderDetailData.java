/*
 * Holds the full detail of one order, repeating most OrderData fields and adding a price
 * breakdown, headcount, worker grade and review data, all kept as Strings. Unlike OrderData it is
 * not Serializable and stores order_status exactly as given, with no CUSTOMER_ARRIVED folding in
 * its setter or getter. getOrderStatus turns the stored code into a label through its own mapping,
 * whose text for TO_CHECK and ORDER_CONFIRMED_BY_CUSTOMER differs from OrderData's, so the same
 * code can display differently depending on which class carries it.
 */
package com.dravirix.neirushop.api.model;

import java.util.HashMap;
import java.util.Map;

public class OrderDetailData {
	
	/**
	 * Status codes used as keys in getOrderStatus; there is no constant for CUSTOMER_ARRIVED here,
	 * so that key is written as a literal.
	 */
	public static final String TO_CHECK						= "TO_CHECK";					// 待付款
	public static final String ORDER_CONFIRMED_BY_CUSTOMER	= "ORDER_CONFIRMED_BY_CUSTOMER"; // 订单预约成功
	public static final String ORDER_CONFIRMED_BY_SM  		= "ORDER_CONFIRMED_BY_SM"; 		// 订单确认
	public static final String WORKER_SETOFF 				= "WORKER_SETOFF";				// 技师出发
	public static final String WORKER_ARRIVED				= "WORKER_ARRIVED";				// 技师到达
	public static final String SERVICE_STARTED  			= "SERVICE_STARTED";  			// 服务开始
	public static final String SERVICE_FINISHED				= "SERVICE_FINISHED";			// 服务结束
	public static final String SERVICE_CONFIRMED 			= "SERVICE_CONFIRMED";			// 服务已确认
	public static final String ORDER_CANCELLED  			= "ORDER_CANCELLED"; 			// 已取消

	
	/**
	 * As in OrderData, the int/string tags describe each value's kind, but every field is a String
	 * and nothing here parses one.
	 */
	private String order_id;			// int:订单ID
	private String order_sn;			// int:订单编号
	private String order_time;			// int:下单时间
	private String book_time; 			// int:预约时间
	private String order_status; 		// string:订单状态
	private String pay_status; 			// string:支付状态
	private String service_type;		// string:服务类型
	private String pay_method; 			// string:支付方式
	private String addr_title;			// string:地址标题
	private String addr_detail; 		// string:详细地址
	private String addr_longitude; 		// string:地址经度
	private String addr_latitude;       // string:地址纬度
	/**
	 * Price breakdown fields are independent strings: pay_amount, paid_amount and to_pay_amount
	 * are not computed from the product, coupon or added amounts in this class, so callers must
	 * keep them consistent.
	 */
	private String product_amount;		// string:项目金额
	private String coupon_amount;		// string:优惠券
	private String added_amount;		// string:增项金额
	private String added_amount_note;	// string:增项说明
	private String pay_amount;			// int:应付金额
	private String paid_amount;			// int:已付金额
	private String to_pay_amount; 		// int:待付金额
	private String customer_id; 		// int:用户ID
	private String customer_name;		// string:用户姓名
	private String customer_mobile;		// string:用户手机号
	private String customer_avatar;		// string:用户头像
	private String worker_id; 			// int:技师ID
	private String worker_name; 		// string:技师姓名
	private String product_id; 			// int:项目id
	private String product_name; 		// string:项目名称
	
	/**
	 * Headcount and the precise arrival-time text stay unparsed strings.
	 */
	private String customers_number;	// int:预约人数
	private String book_time_precise;	// string:要求到
	
	private String worker_score;		// int:技师等级
	
	/**
	 * total_amount and total_amount_real are separate values; no code here relates them to
	 * product_price or order_count.
	 */
	private String total_amount;		// int:项目总金额
	private String total_amount_real;	// string:项目实付金额
	private String order_count;			// string:第N单
	private String product_price;		// string:项目单价
	/**
	 * Documented as a score out of 5, but it is not range-checked, so any string is accepted.
	 */
	private String comment_star;		// int:用户评分(满分5)
	private String comment_type;		// string:用户点评
	private String note;
	
	
	/**
	 * note carries no type tag and, like the other fields, is passed through untouched.
	 */
	public String getNote() {
		return note;
	}
	public void setNote(String note) {
		this.note = note;
	}
	
	public String getComment_type() {
		return comment_type;
	}
	public void setComment_type(String comment_type) {
		this.comment_type = comment_type;
	}
	public String getComment_star() {
		return comment_star;
	}
	public void setComment_star(String comment_star) {
		this.comment_star = comment_star;
	}
	public String getOrder_count() {
		return order_count;
	}
	public void setOrder_count(String order_count) {
		this.order_count = order_count;
	}
	public String getProduct_price() {
		return product_price;
	}
	public void setProduct_price(String product_price) {
		this.product_price = product_price;
	}
	public String getTotal_amount() {
		return total_amount;
	}
	public void setTotal_amount(String total_amount) {
		this.total_amount = total_amount;
	}
	public String getTotal_amount_real() {
		return total_amount_real;
	}
	public void setTotal_amount_real(String total_amount_real) {
		this.total_amount_real = total_amount_real;
	}
	public String getWorker_score() {
		return worker_score;
	}
	public void setWorker_score(String worker_score) {
		this.worker_score = worker_score;
	}
	public String getBook_time_precise() {
		return book_time_precise;
	}
	public void setBook_time_precise(String book_time_precise) {
		this.book_time_precise = book_time_precise;
	}
	public String getCustomers_number() {
		return customers_number;
	}
	public void setCustomers_number(String customers_number) {
		this.customers_number = customers_number;
	}
	public String getOrder_id() {
		return order_id;
	}
	public void setOrder_id(String order_id) {
		this.order_id = order_id;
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
	public String getBook_time() {
		return book_time;
	}
	public void setBook_time(String book_time) {
		this.book_time = book_time;
	}
	/**
	 * Returns the stored code; CUSTOMER_ARRIVED is not rewritten here, unlike
	 * OrderData.getOrder_status.
	 */
	public String getOrder_status() {
		return order_status;
	}
	/**
	 * Stores the value as given, null included, so CUSTOMER_ARRIVED survives and later gets its
	 * own customer-arrived label.
	 */
	public void setOrder_status(String order_status) {
		this.order_status = order_status;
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
	public String getProduct_amount() {
		return product_amount;
	}
	public void setProduct_amount(String product_amount) {
		this.product_amount = product_amount;
	}
	public String getCoupon_amount() {
		return coupon_amount;
	}
	public void setCoupon_amount(String coupon_amount) {
		this.coupon_amount = coupon_amount;
	}
	public String getAdded_amount() {
		return added_amount;
	}
	public void setAdded_amount(String added_amount) {
		this.added_amount = added_amount;
	}
	public String getAdded_amount_note() {
		return added_amount_note;
	}
	public void setAdded_amount_note(String added_amount_note) {
		this.added_amount_note = added_amount_note;
	}
	public String getPay_amount() {
		return pay_amount;
	}
	public void setPay_amount(String pay_amount) {
		this.pay_amount = pay_amount;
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
	public String getCustomer_mobile() {
		return customer_mobile;
	}
	public void setCustomer_mobile(String customer_mobile) {
		this.customer_mobile = customer_mobile;
	}
	public String getCustomer_avatar() {
		return customer_avatar;
	}
	public void setCustomer_avatar(String customer_avatar) {
		this.customer_avatar = customer_avatar;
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
	
	
	/**
	 * Builds a fresh code-to-label map on every call and looks up order_status in it.
	 */
	public String getOrderStatus(){
		Map<String, String> orderStatusMapping = new HashMap<String, String>();
		// TO_CHECK is labelled unpaid here, whereas OrderData labels it booking succeeded.
		orderStatusMapping.put(TO_CHECK,"待付款");
		// ORDER_CONFIRMED_BY_CUSTOMER reads awaiting confirmation here, not booking succeeded as
		// in OrderData.
		orderStatusMapping.put(ORDER_CONFIRMED_BY_CUSTOMER,"订单待确认");
		orderStatusMapping.put(ORDER_CONFIRMED_BY_SM,"订单确认");
		orderStatusMapping.put(WORKER_SETOFF,"技师出发");
		orderStatusMapping.put(WORKER_ARRIVED,"技师到达");
		// This literal key has the same value as OrderData.CUSTOMER_ARRIVED; since order_status is
		// stored unchanged here, this entry is what labels a customer-arrived order.
		orderStatusMapping.put("CUSTOMER_ARRIVED","顾客到达");
		orderStatusMapping.put(SERVICE_STARTED,"服务开始");
		orderStatusMapping.put(SERVICE_FINISHED,"服务完成");
		orderStatusMapping.put(SERVICE_CONFIRMED,"服务确认");
		orderStatusMapping.put(ORDER_CANCELLED,"已取消");
		// Unknown codes are returned as they are, e.g. "REFUNDED" gives "REFUNDED"; a null
		// order_status is not a key and yields null.
		return (orderStatusMapping.containsKey(order_status)?orderStatusMapping.get(order_status):order_status);
	}

}
