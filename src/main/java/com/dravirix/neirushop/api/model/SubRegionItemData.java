package com.dravirix.neirushop.api.model;

import java.util.List;

/**
 * A district of a city (parent_id) with its business areas.
 */
public class SubRegionItemData {

	private String parent_id;
	private String region_id;
	private String region_name;
	private List<AllRegionItemData> sub_regions;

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

	public List<AllRegionItemData> getSub_regions() {
		return sub_regions;
	}

	public void setSub_regions(List<AllRegionItemData> sub_regions) {
		this.sub_regions = sub_regions;
	}
}
