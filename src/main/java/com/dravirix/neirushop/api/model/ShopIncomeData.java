/*
 * Holds a pair of summary figures, income_summary and extra_summary, tagged with a month and a
 * year. All four values are strings, and the class does no arithmetic or date handling. toString
 * prints the fields in a different order from their declarations.
 */
package com.dravirix.neirushop.api.model;

public class ShopIncomeData {

	private String income_summary;
	private String extra_summary;
	/**
	 * Month and year are kept in separate fields, so code that sorts or filters by period has to
	 * combine them itself.
	 */
	private String action_month;
	private String action_year;

	public String getAction_month() {
		return action_month;
	}

	public void setAction_month(String action_month) {
		this.action_month = action_month;
	}

	public String getAction_year() {
		return action_year;
	}

	public void setAction_year(String action_year) {
		this.action_year = action_year;
	}

	public String getExtra_summary() {
		return extra_summary;
	}

	public void setExtra_summary(String extra_summary) {
		this.extra_summary = extra_summary;
	}

	public String getIncome_summary() {
		return income_summary;
	}

	public void setIncome_summary(String income_summary) {
		this.income_summary = income_summary;
	}

	@Override
	public String toString() {
		return "ShopIncomeData [action_month=" + action_month + ", action_year="
				+ action_year + ", extra_summary=" + extra_summary
				+ ", income_summary=" + income_summary + "]";
	}

}
