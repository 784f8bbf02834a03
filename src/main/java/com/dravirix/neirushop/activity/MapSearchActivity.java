/*
 * Runs a place search limited to one city for a typed keyword and fills a list with the hits. The
 * search button and the keyboard's search or enter key both go through search(). search() checks
 * the keyword, hides the keyboard and starts an asynchronous query on the single PoiSearch made in
 * onCreate. The listener then replaces the adapter's rows with the results, or shows a toast when
 * there are none. onDestroy releases the PoiSearch.
 */
package com.dravirix.neirushop.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.dravirix.neirushop.R;
import com.dravirix.neirushop.adapter.MapSearchListDataAdapter;
import com.dravirix.neirushop.util.ToastUtil;
import com.dravirix.neirushop.util.WorkerUtil;

/**
 * 搜索店铺地址: looks the typed words up as places in the city of extra "cityName". Tapping a
 * place returns name, detail, latitude and longitude (MapSearchListDataAdapter does it).
 */
public class MapSearchActivity extends BaseActivity {
	private EditText et_search;
	private ListView lv_map_search;
	private MapSearchListDataAdapter adapter;
	private PoiSearch poiSearch;
	/**
	 * Taken from the intent in onCreate and passed unchanged to every query.
	 */
	private String cityName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map_search);
		getTitleActionBar().setTitle(R.string.map_search_title);
		getTitleActionBar().setLeftImages(R.drawable.ic_back, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		cityName = getIntent().getStringExtra("cityName");

		et_search = (EditText) findViewById(R.id.et_search);
		lv_map_search = (ListView) findViewById(R.id.lv_map_search);
		adapter = new MapSearchListDataAdapter(this, this);
		lv_map_search.setAdapter(adapter);

		// Created once per screen and reused for every search, so each new query's answer arrives
		// in the same listener.
		poiSearch = PoiSearch.newInstance();
		poiSearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {
			@Override
			public void onGetPoiResult(PoiResult poiResult) {
				// The old hits are cleared first, so a search that finds nothing leaves the list
				// empty rather than still showing the previous hits.
				adapter._listData.clear();
				if (poiResult != null && !WorkerUtil.isNullOrEmpty(poiResult.getAllPoi())) {
					adapter._listData.addAll(poiResult.getAllPoi());
				} else {
					ToastUtil.showToast(MapSearchActivity.this, "没有找到相关地点，请输入更精确的地址");
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
			}
		});

		findViewById(R.id.tv_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search();
			}
		});
		et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The event is null for an IME action, so it is checked before its key code is
				// read; returning true marks the key as handled here.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					search();
					return true;
				}
				return false;
			}
		});
	}

	private void search() {
		String keyword = et_search.getText().toString().trim();
		// trim() runs first, so input of only spaces also stops here with the hint.
		if (WorkerUtil.isNullOrEmpty(keyword)) {
			ToastUtil.showToast(this, "请输入店铺地址");
			return;
		}
		hideKeyboard();
		// Asks for up to 20 places; nothing comes back here, and the answer arrives later in
		// onGetPoiResult.
		poiSearch.searchInCity(new PoiCitySearchOption().city(cityName).keyword(keyword).pageCapacity(20));
	}

	@Override
	protected void onDestroy() {
		// Frees the search object before the screen goes away; it must not be used after this.
		poiSearch.destroy();
		super.onDestroy();
	}
}
