package com.dravirix.neirushop.api.model;

/**
 * A region of the picker: a business area of a district (parent_id), and the base of the city
 * and district levels.
 */
public class AllRegionItemData {

	/**
	 * Has a setter but no getter, so only region_id and region_name are read back.
	 */
	private String parent_id;
	private String region_id;
	private String region_name;

	public void setParent_id(String parent_id) {
		this.parent_id = parent_id;
	}

	public String getRegion_id() {
		return region_id;
	}

	public void setRegion_id(String region_id) {
		this.region_id = region_id;
	}

	public String getRegion_name() {
		return region_name;
	}

	public void setRegion_name(String region_name) {
		this.region_name = region_name;
	}
}
