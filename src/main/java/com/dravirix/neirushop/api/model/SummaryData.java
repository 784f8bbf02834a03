package com.dravirix.neirushop.api.model;

/**
 * One row of the shop's income list.
 */
public class SummaryData {

	/**
	 * Strings as sent; amount and time are not parsed here.
	 */
	private String amount;
	private String finished_time;
	private String order_sn;

	public String getAmount() {
		return amount;
	}

	public String getFinished_time() {
		return finished_time;
	}

	public String getOrder_sn() {
		return order_sn;
	}
}
