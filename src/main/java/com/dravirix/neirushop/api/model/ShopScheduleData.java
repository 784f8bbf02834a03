/*
 * Holds a schedule-settings name together with a list of Schedule entries. ProjectScheduleData
 * uses ProjectScheduleItem instead of Schedule, and this class has no settings id.
 */
package com.dravirix.neirushop.api.model;

import java.util.List;

public class ShopScheduleData {

	private String shop_schedule_settings_name;
	private List<Schedule> shop_schedule_list;

	public String getShop_schedule_settings_name() {
		return shop_schedule_settings_name;
	}

	public void setShop_schedule_settings_name(
			String shop_schedule_settings_name) {
		this.shop_schedule_settings_name = shop_schedule_settings_name;
	}

	public List<Schedule> getShop_schedule_list() {
		return shop_schedule_list;
	}

	public void setShop_schedule_list(List<Schedule> shop_schedule_list) {
		this.shop_schedule_list = shop_schedule_list;
	}

}
