/*
 * Holds a template's id, title, type and image url; only getters exist, so nothing in this class
 * changes them.
 */
package com.dravirix.neirushop.api.model;

/**
 * A promotion template; type is e.g. "COUPON".
 */
public class ActionModeData {

	private String activity_id;
	private String title;
	private String type;
	private String img_url;

	public String getActivity_id() {
		return activity_id;
	}

	public String getTitle() {
		return title;
	}

	public String getType() {
		return type;
	}

	public String getImg_url() {
		return img_url;
	}
}
