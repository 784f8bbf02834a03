package com.dravirix.neirushop.api.model;

import java.io.Serializable;

/**
 * One level of a shop's region path: city, district or business area.
 */
public class SimpleRegionData implements Serializable {

	private static final long serialVersionUID = 1L;
	private String region_id;
	private String region_name;

	/**
	 * The no-argument constructor leaves both fields null.
	 */
	public SimpleRegionData() {
	}

	public SimpleRegionData(String region_id, String region_name) {
		this.region_id = region_id;
		this.region_name = region_name;
	}

	public String getRegion_id() {
		return region_id;
	}

	public String getRegion_name() {
		return region_name;
	}
}
