/*
 * Holds one dated schedule entry as three strings: a date, a schedule id and a schedule name. The
 * class does not parse the date, so its format is whatever the setter was given.
 */
package com.dravirix.neirushop.api.model;

public class ScheduleItemData {

	private String date;
	private String project_schedule_id;
	private String project_schedule_name;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getProject_schedule_id() {
		return project_schedule_id;
	}

	public void setProject_schedule_id(String project_schedule_id) {
		this.project_schedule_id = project_schedule_id;
	}

	public String getProject_schedule_name() {
		return project_schedule_name;
	}

	public void setProject_schedule_name(String project_schedule_name) {
		this.project_schedule_name = project_schedule_name;
	}
}
