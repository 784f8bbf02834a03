/*
 * Pairs a schedule-settings id and name with a list of ProjectScheduleItem entries. The fields are
 * stored exactly as set; nothing checks that the list matches the id or that its entries are
 * unique.
 */
package com.dravirix.neirushop.api.model;

import java.util.List;

public class ProjectScheduleData {

	private String project_schedule_settings_id;
	private String project_schedule_settings_name;
	private List<ProjectScheduleItem> project_schedule_list;

	public String getProject_schedule_settings_id() {
		return project_schedule_settings_id;
	}

	public void setProject_schedule_settings_id(
			String project_schedule_settings_id) {
		this.project_schedule_settings_id = project_schedule_settings_id;
	}

	public String getProject_schedule_settings_name() {
		return project_schedule_settings_name;
	}

	public void setProject_schedule_settings_name(
			String project_schedule_settings_name) {
		this.project_schedule_settings_name = project_schedule_settings_name;
	}

	/**
	 * Returns the stored list itself, not a copy, so a caller adding or removing items changes
	 * this object's contents. The result is null if the list was never set.
	 */
	public List<ProjectScheduleItem> getProject_schedule_list() {
		return project_schedule_list;
	}

	public void setProject_schedule_list(
			List<ProjectScheduleItem> project_schedule_list) {
		this.project_schedule_list = project_schedule_list;
	}

}
