package com.dravirix.neirushop.widget.pulltorefrsh2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView with pull to refresh, declared in layouts; the list's own XML attributes (divider,
 * selector...) are applied to the wrapped ListView.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context, attrs);
		// The wrapper keeps the id given in the layout.
		listView.setId(android.R.id.list);
		return listView;
	}

	@Override
	protected boolean isReadyForPullDown() {
		ListView listView = getRefreshableView();
		ListAdapter adapter = listView.getAdapter();
		// A missing or empty adapter counts as being at both edges, so an empty list can still be
		// pulled.
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		View first = listView.getChildAt(0);
		// At the top only when item 0 is visible and its top is not scrolled above the top
		// padding.
		return listView.getFirstVisiblePosition() == 0
				&& (first == null || first.getTop() >= listView.getPaddingTop());
	}

	@Override
	protected boolean isReadyForPullUp() {
		ListView listView = getRefreshableView();
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		View last = listView.getChildAt(listView.getChildCount() - 1);
		// At the bottom only when the last item is visible and its bottom fits above the bottom
		// padding.
		return listView.getLastVisiblePosition() >= listView.getCount() - 1
				&& (last == null || last.getBottom() <= listView.getHeight() - listView.getPaddingBottom());
	}
}
