package com.dravirix.neirushop.adapter;

import android.content.Context;

import com.dravirix.neirushop.api.model.AllRegionItemData;

/**
 * 商圈列表: the business areas of the chosen district.
 */
public class BusinessListDataAdapter extends RegionListBaseAdapter<AllRegionItemData> {

	/**
	 * Rows are the AllRegionItemData items the caller puts in _listData.
	 */
	public BusinessListDataAdapter(Context context) {
		super(context);
	}
}
