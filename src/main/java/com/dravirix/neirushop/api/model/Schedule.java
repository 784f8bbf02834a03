package com.dravirix.neirushop.api.model;

/**
 * A shift of the shop: the shift template's id and name plus its start and end hours.
 */
public class Schedule extends NewProjectScheldueItem {

	/**
	 * Filled by Gson from the start and end keys of each shop_schedule_list item, and kept as
	 * strings.
	 */
	private String start;
	private String end;

	public String getStart() {
		return start;
	}

	public void setStart(String start) {
		this.start = start;
	}

	public String getEnd() {
		return end;
	}

	public void setEnd(String end) {
		this.end = end;
	}
}
