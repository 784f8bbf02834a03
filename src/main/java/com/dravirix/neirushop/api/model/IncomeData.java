/*
 * Holds the time, amount, income name and order number of one income row, all as strings with
 * getters only.
 */
package com.dravirix.neirushop.api.model;

/**
 * One row of a worker's income list.
 */
public class IncomeData {

	private String created_time;
	private String amount;
	private String income_name;
	private String order_sn;

	public String getCreated_time() {
		return created_time;
	}

	public String getAmount() {
		return amount;
	}

	public String getIncome_name() {
		return income_name;
	}

	public String getOrder_sn() {
		return order_sn;
	}
}
