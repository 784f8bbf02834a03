package com.dravirix.neirushop.adapter;

import android.content.Context;

import com.dravirix.neirushop.api.model.SubRegionItemData;

/**
 * 区域列表: the districts of the chosen city.
 */
public class RegionListDataAdapter extends RegionListBaseAdapter<SubRegionItemData> {

	/**
	 * Each row carries its business areas in sub_regions for the next level.
	 */
	public RegionListDataAdapter(Context context) {
		super(context);
	}
}
