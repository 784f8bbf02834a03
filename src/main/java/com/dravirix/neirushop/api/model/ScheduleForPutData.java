/*
 * Bundles a schedule-settings id with a list of ProjectScheduleItem entries, using the same item
 * type as ProjectScheduleData but under the field name shop_schedule_list. Both values are stored
 * and returned unchanged.
 */
package com.dravirix.neirushop.api.model;

import java.util.List;

public class ScheduleForPutData {

	private String project_schedule_settings_id;
	private List<ProjectScheduleItem> shop_schedule_list;

	public String getProject_schedule_settings_id() {
		return project_schedule_settings_id;
	}

	public void setProject_schedule_settings_id(
			String project_schedule_settings_id) {
		this.project_schedule_settings_id = project_schedule_settings_id;
	}

	public List<ProjectScheduleItem> getShop_schedule_list() {
		return shop_schedule_list;
	}

	public void setShop_schedule_list(
			List<ProjectScheduleItem> shop_schedule_list) {
		this.shop_schedule_list = shop_schedule_list;
	}
}
