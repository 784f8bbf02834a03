/*
 * Exposes a promotion's id, title and image url through getters only; nothing here sets them.
 */
package com.dravirix.neirushop.api.model;

/**
 * A promotion run by the shop.
 */
public class ActionListData {

	private String shop_activity_id;
	private String title;
	private String img_url;

	public String getShop_activity_id() {
		return shop_activity_id;
	}

	public String getTitle() {
		return title;
	}

	public String getImg_url() {
		return img_url;
	}
}
