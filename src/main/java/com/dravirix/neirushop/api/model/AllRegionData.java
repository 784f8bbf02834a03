/*
 * Adds the city's district list to the shared region fields; getSub_regions returns the held list
 * itself.
 */
package com.dravirix.neirushop.api.model;

import java.util.List;

/**
 * A city with its districts.
 */
public class AllRegionData extends AllRegionItemData {

	private List<SubRegionItemData> sub_regions;

	public List<SubRegionItemData> getSub_regions() {
		return sub_regions;
	}

	public void setSub_regions(List<SubRegionItemData> sub_regions) {
		this.sub_regions = sub_regions;
	}
}
