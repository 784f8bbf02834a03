/*
 * Sets a GridView's or ListView's height to the total height of its items, so the view shows every
 * item at once. Each method gets views from the adapter, measures them without constraints, and
 * adds vertical spacing or dividers. It then writes the total into the view's layout params.
 * Without an adapter, nothing changes.
 */
package com.dravirix.neirushop.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class SetGridviewAbsoluteHight {
	public static void setGridViewHeightBasedOnChildren(GridView gridView, int numColumns) {
		// 获取GridView对应的Adapter
		ListAdapter listAdapter = gridView.getAdapter();
		if (listAdapter != null) {
			int totalHeight = 0;
			int verticalSpacing = gridView.getVerticalSpacing(); 

			// Measures one item per full row, the one in the last column, at indices numColumns-1,
			// 2*numColumns-1 and so on, adding the spacing after each. With 7 items and 3 columns,
			// these are items 2 and 5.
			for (int i = numColumns - 1; i < listAdapter.getCount(); i = i + numColumns) {
				// A null convertView makes the adapter build a new view; measure(0, 0) passes
				// UNSPECIFIED specs, so the view reports its natural height.
				View listItem = listAdapter.getView(i, null,gridView);
				// 计算子项View 的宽高
				listItem.measure(0, 0);
				// 计算所有子项的高度和
				totalHeight = totalHeight + listItem.getMeasuredHeight() + verticalSpacing;
			}

			// When the last row is full, the spacing added after it is removed. Otherwise the
			// partial row is added using the last item's height, with no spacing; for 7 items and
			// 3 columns that is item 6.
			if (listAdapter.getCount() % numColumns == 0) {
				totalHeight = totalHeight - verticalSpacing;
			} else {
				View listItem = listAdapter.getView(listAdapter.getCount() - 1, null,gridView);
				// 计算子项View 的宽高
				listItem.measure(0, 0);
				totalHeight = totalHeight + listItem.getMeasuredHeight();
			}
			
			ViewGroup.LayoutParams params = gridView.getLayoutParams();

			params.height = totalHeight;

			gridView.setLayoutParams(params);

		}
	}

	/**
	 * Sizes the list to show every item at once, typically inside a scroll container.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter != null) {
			int totalHeight = 0;
			for (int i = 0; i < listAdapter.getCount(); i++) {
				View listItem = listAdapter.getView(i, null, listView);
				listItem.measure(0, 0);
				totalHeight = totalHeight + listItem.getMeasuredHeight();
			}
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			// Dividers sit only between items: 3 items of height 50 with a 2-pixel divider give
			// 154. Math.max keeps an empty list from getting a negative divider total.
			params.height = totalHeight + listView.getDividerHeight() * Math.max(listAdapter.getCount() - 1, 0);
			listView.setLayoutParams(params);
		}
	}
}
