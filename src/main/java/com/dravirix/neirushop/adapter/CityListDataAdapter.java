package com.dravirix.neirushop.adapter;

import android.content.Context;

import com.dravirix.neirushop.api.model.AllRegionData;

/**
 * 城市列表: the cities of the region picker.
 */
public class CityListDataAdapter extends RegionListBaseAdapter<AllRegionData> {

	/**
	 * Each AllRegionData row also carries its districts in sub_regions.
	 */
	public CityListDataAdapter(Context context) {
		super(context);
	}
}
