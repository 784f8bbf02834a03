package com.dravirix.neirushop.api.model;

import java.util.List;

/**
 * A district of a city (parent_id) with its business areas.
 */
public class SubRegionItemData extends AllRegionItemData {

	/**
	 * The business areas of this district; the business-area adapter lists these.
	 */
	private List<AllRegionItemData> sub_regions;

	public List<AllRegionItemData> getSub_regions() {
		return sub_regions;
	}

	public void setSub_regions(List<AllRegionItemData> sub_regions) {
		this.sub_regions = sub_regions;
	}
}
