/*
 * Shows products as tappable rows with an image, a name and a check mark, and keeps the user's
 * choice in products_chosed, keyed by product id. Binding a row writes the model's worker_status
 * from that map, "OK" when chosen and "DELETED" otherwise, so getView changes model data as well
 * as views. A tap toggles the product's membership, its check mark and worker_status together, and
 * flips is_changed.
 */
package com.dravirix.neirushop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravirix.neirushop.R;
import com.dravirix.neirushop.api.model.ProductItemData;
import com.dravirix.neirushop.api.service.LoadImageTask;

import java.util.HashMap;
import java.util.List;

public class ProductForChoseAdapter extends BaseAdapter {
	public List<ProductItemData> listdata;
	private Context context;
	private LoadImageTask loadImageTask;
	/**
	 * Public so callers can read the chosen products or seed the map before display; a row shows
	 * checked when its product id is a key here. Products with the same id share one entry.
	 */
	public HashMap<String, ProductItemData> products_chosed;

	public ProductForChoseAdapter(Context context, List<ProductItemData> products) {
		this.context = context;
		listdata = products;
		loadImageTask = new LoadImageTask();
		products_chosed = new HashMap<String, ProductItemData>();
	}

	@Override
	public int getCount() {
		return listdata.size();
	}

	@Override
	public Object getItem(int position) {
		return listdata.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ItemView itemview = null;
		if (convertView == null) {
			itemview = new ItemView();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_product_for_chose, null);
			itemview.ivImage = (ImageView) convertView.findViewById(R.id.imageview_product_for_chose);
			itemview.tvName = (TextView) convertView.findViewById(R.id.textview_productname_for_chose);
			itemview.ivChecked = (ImageView) convertView.findViewById(R.id.imageview_checked_for_chose);
			convertView.setTag(itemview);
		} else {
			itemview = (ItemView) convertView.getTag();
		}

		String imageUrl = listdata.get(position).getImg_url();
		loadImageTask.loadDrawable(imageUrl, itemview.ivImage, null);
		itemview.ivImage.setTag(imageUrl);
		itemview.tvName.setText(listdata.get(position).getProduct_name());

		// products_chosed有就显示图标，否则不显示
		if (products_chosed.containsKey(listdata.get(position).getProduct_id())) {
			// Unchosen rows use View.INVISIBLE, which keeps the check mark's space.
			itemview.ivChecked.setVisibility(View.VISIBLE);
			listdata.get(position).worker_status = "OK";
		} else {
			itemview.ivChecked.setVisibility(View.INVISIBLE);
			listdata.get(position).worker_status = "DELETED";
		}

		// Copied into a final local so the anonymous listener can use it; it is the check mark of
		// the row being bound.
		final ImageView ivChecked = itemview.ivChecked;
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!products_chosed.containsKey(listdata.get(position).getProduct_id())) {
					ivChecked.setVisibility(View.VISIBLE);
					listdata.get(position).worker_status = "OK";
					products_chosed.put(listdata.get(position).getProduct_id(), listdata.get(position));
				} else {
					ivChecked.setVisibility(View.INVISIBLE);
					listdata.get(position).worker_status = "DELETED";
					products_chosed.remove(listdata.get(position).getProduct_id());
				}
				// is_changed flips on every tap, so choosing and then unchoosing the same product
				// sets it back to its starting value.
				listdata.get(position).is_changed = !listdata.get(position).is_changed;
			}
		});
		return convertView;
	}

	class ItemView {
		private ImageView ivImage;
		private TextView tvName;
		private ImageView ivChecked;
	}
}
