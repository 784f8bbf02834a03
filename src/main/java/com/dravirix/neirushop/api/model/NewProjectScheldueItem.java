/*
 * Holds one schedule entry as an id and display-name pair, both plain strings; the id is never
 * parsed, so any text is accepted.
 */
package com.dravirix.neirushop.api.model;

public class NewProjectScheldueItem {
	
	private String project_schedule_name;
	private String project_schedule_id;
	
	public String getProject_schedule_name() {
		return project_schedule_name;
	}
	public void setProject_schedule_name(String project_schedule_name) {
		this.project_schedule_name = project_schedule_name;
	}
	public String getProject_schedule_id() {
		return project_schedule_id;
	}
	public void setProject_schedule_id(String project_schedule_id) {
		this.project_schedule_id = project_schedule_id;
	}
	

}
