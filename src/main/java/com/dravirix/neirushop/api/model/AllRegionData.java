package com.dravirix.neirushop.api.model;

import java.util.List;

/**
 * A city with its districts.
 */
public class AllRegionData {

	private String region_id;
	private String region_name;
	private List<SubRegionItemData> sub_regions;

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

	public List<SubRegionItemData> getSub_regions() {
		return sub_regions;
	}

	public void setSub_regions(List<SubRegionItemData> sub_regions) {
		this.sub_regions = sub_regions;
	}
}
