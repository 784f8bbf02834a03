package com.dravirix.neirushop.api.model;

/**
 * One hour of a worker's day: time is the hour ("9"), status one of INIT, LOCKED, BOOKED, REST,
 * WORKING, TO_SET, and order_id the booked order.
 */
public class TimeItemData {

	private String time;
	private String status;
	private String order_id;

	public String getTime() {
		return time;
	}

	public String getStatus() {
		return status;
	}

	/**
	 * Only status has a setter; time and order_id stay as sent.
	 */
	public void setStatus(String status) {
		this.status = status;
	}

	public String getOrder_id() {
		return order_id;
	}
}
