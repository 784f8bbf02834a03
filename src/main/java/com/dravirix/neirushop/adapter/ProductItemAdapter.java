/*
 * Binds a list of ProductItemData to rows of common_product_item: image, name, struck-through
 * original price, shop and door prices, and sales count. Each row's buttons trigger product
 * actions. The edit area opens ChangeProductInfoActivity. The shelf and top buttons build a small
 * JSON body and pass it to the host activity's startTaskWithTag with tag 12. The delete button
 * asks for confirmation first, then sends tag 13 with an empty body. The is_worker flag decides
 * which activity type the context is cast to. The context must therefore be a
 * WorkerProductActivity when it is true, and a ProductManagerActivity otherwise.
 */
package com.dravirix.neirushop.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravirix.neirushop.R;
import com.dravirix.neirushop.activity.ChangeProductInfoActivity;
import com.dravirix.neirushop.activity.ProductManagerActivity;
import com.dravirix.neirushop.activity.WorkerProductActivity;
import com.dravirix.neirushop.api.model.ProductItemData;
import com.dravirix.neirushop.api.service.LoadImageTask;
import com.dravirix.neirushop.util.LogUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductItemAdapter extends BaseAdapter{
	private Context context;
	/**
	 * Holds the caller's list itself, not a copy, so removeListData and outside changes act on the
	 * same list the rows are drawn from.
	 */
	public List<ProductItemData> listdata;
	private LoadImageTask loadImageTask;
	/**
	 * Picks the host activity cast in the click handlers and is passed on to the edit screen; when
	 * true, the top button is hidden on every row.
	 */
	private boolean is_worker=false;
	public ProductItemAdapter(Context context,List<ProductItemData> products) {
		this.context=context;
		this.listdata=products;
		loadImageTask=new LoadImageTask();
	}
	public ProductItemAdapter(Context context,List<ProductItemData> products,boolean is_worker) {
		this.context=context;
		this.listdata=products;
		loadImageTask=new LoadImageTask();
		this.is_worker=is_worker;
	}
	/**
	 * Empties the list in place without calling notifyDataSetChanged, so the caller must trigger
	 * the refresh; a null list is skipped.
	 */
	public void removeListData() {
		if(listdata!=null){
			listdata.clear();
		}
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
		final ProductItemAdapter.ItemView itemview;
		// Rows are recycled: a new row looks up its views once and stores them as the tag, and a
		// reused row reads them back. Everything below must reset every field, since a reused row
		// may still show another product.
		if (convertView == null) {
			itemview=new ItemView();
			convertView=LayoutInflater.from(context).inflate(R.layout.common_product_item, null);
			itemview.productEdit=(LinearLayout) convertView.findViewById(R.id.edit_product);
			itemview.ivImage=(ImageView) convertView.findViewById(R.id.iv_product_item_image);
			itemview.tvName=(TextView)convertView.findViewById(R.id.tv_product_item_name);
			itemview.tvPriceOri=(TextView) convertView.findViewById(R.id.tv_product_item_ori_price);
			itemview.tvPriceToShop=(TextView) convertView.findViewById(R.id.tv_product_item_price_to_shop);
			itemview.tvPriceToDoor=(TextView) convertView.findViewById(R.id.tv_product_item_price_to_door);
			itemview.btnEdit=(Button) convertView.findViewById(R.id.btn_product_item_edit);
			itemview.btnShangjia=(Button) convertView.findViewById(R.id.btn_product_item_shangjia);
			itemview.btnTop=(Button) convertView.findViewById(R.id.btn_product_item_top);
			itemview.btnDelete=(Button) convertView.findViewById(R.id.btn_product_item_delete);
			itemview.orderNumber=(TextView) convertView.findViewById(R.id.tv_product_item_order_number);
			
			convertView.setTag(itemview);
		}else {
			itemview=(ItemView) convertView.getTag();
		}
		loadImageTask.loadDrawable(listdata.get(position).getImg_url(), itemview.ivImage, null);
		itemview.tvName.setText(listdata.get(position).getProduct_name());
		itemview.tvPriceOri.setText("原价："+listdata.get(position).getOri_price()+"元");
		itemview.tvPriceOri.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);//删除线 效果 
		itemview.tvPriceToShop.setText("到店:"+listdata.get(position).getShop_price()+"元");
		itemview.tvPriceToDoor.setText("价格:￥"+listdata.get(position).getDoor_price()+"元");
		itemview.orderNumber.setText("已售："+listdata.get(position).getOrder_count()+"单");
		LogUtils.i("名字："+listdata.get(position).getProduct_name());
		LogUtils.i("上门:"+listdata.get(position).getDoor_price());
		LogUtils.i("到店:"+listdata.get(position).getShop_price());
		// Status "OK" shows the top button and labels the shelf button to take the product down.
		// "OFF" hides the top button while keeping its space, and labels the shelf button to put
		// the product up.
		if(listdata.get(position).getStatus().equals("OK")){
			itemview.btnTop.setVisibility(View.VISIBLE);
			itemview.btnShangjia.setText("下架");
		}else if(listdata.get(position).getStatus().equals("OFF")) {
			itemview.btnTop.setVisibility(View.INVISIBLE);
			itemview.btnShangjia.setText("上架");
		}
		// Listeners are set again on every bind so that a recycled row's clicks act on the current
		// position, not the one the row was first built for.
		itemview.productEdit.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context,ChangeProductInfoActivity.class);
				intent.putExtra("product_id",listdata.get(position).getProduct_id());
				intent.putExtra("is_worker", is_worker);
				intent.putExtra("product_name", listdata.get(position).getProduct_name());
				context.startActivity(intent);
			}
			
		});
		//上架、下架
		itemview.btnShangjia.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				JSONObject jobject;
				try {
					jobject = new JSONObject();
					// Sends the opposite status: "OK" becomes "OFF", and any other value becomes
					// "OK". For example, a listed product sends {"status":"OFF"} with tag 12 and
					// its product id.
					if (listdata.get(position).getStatus().equals("OK")) {
						jobject.put("status", "OFF");
					} else {
						jobject.put("status", "OK");
					}
					// The cast follows is_worker, so a context of the other activity type throws
					// ClassCastException when the button is clicked.
					if(is_worker){
						((WorkerProductActivity)context).startTaskWithTag(12,listdata.get(position).getProduct_id(), jobject.toString());
					}else {
						((ProductManagerActivity)context).startTaskWithTag(12,listdata.get(position).getProduct_id(), jobject.toString());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		// Only the string "1" counts as on top; any other value shows the label for pinning.
		if(listdata.get(position).getIs_on_top().equals("1")){
			itemview.btnTop.setText("取消置顶");
		}else {
			itemview.btnTop.setText("置顶");
		}
		//是否置顶
		itemview.btnTop.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				JSONObject jobject;
				try {
					jobject = new JSONObject();
					// Flips the flag: "1" sends "0" and anything else sends "1", using the same
					// tag 12 as the status change.
					if (listdata.get(position).getIs_on_top().equals("1")) {
						jobject.put("is_on_top", "0");
					} else {
						jobject.put("is_on_top", "1");
					}
					if(is_worker){
						((WorkerProductActivity)context).startTaskWithTag(12,listdata.get(position).getProduct_id(), jobject.toString());
					}else {
						((ProductManagerActivity)context).startTaskWithTag(12,listdata.get(position).getProduct_id(), jobject.toString());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		itemview.btnDelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deletion runs only after the user confirms; tag 13 carries just the product id.
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setMessage("删除该作品?");	
				builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(is_worker){
							((WorkerProductActivity)context).startTaskWithTag(13,listdata.get(position).getProduct_id(), "");
						}else {
							((ProductManagerActivity)context).startTaskWithTag(13,listdata.get(position).getProduct_id(), "");
						}
						dialog.dismiss();
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
		});
		// Runs after the status branch, so for workers the top button is GONE even when the status
		// is "OK".
		if(is_worker){
			itemview.btnTop.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Caches the row's views so findViewById runs once per inflated row.
	 */
	static class ItemView{
		private TextView tvName,tvPriceOri,tvPriceToShop,tvPriceToDoor,orderNumber;
		private ImageView ivImage;
		private Button btnTop,btnEdit,btnDelete,btnShangjia;
		private LinearLayout productEdit;
	}

}
