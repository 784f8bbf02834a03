/*
 * Shows order reviews as rows with an overall verdict label, three star rows for separate scores,
 * the comment text and up to three photos. Scores arrive as strings and pass through stars(),
 * which turns any unparseable value into 0, so bad data shows as no verdict and all-grey stars
 * instead of failing. Rows are recycled through the ItemView tag, so each bind sets every label's
 * and image's visibility again.
 */
package com.dravirix.neirushop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravirix.neirushop.R;
import com.dravirix.neirushop.api.model.OrderCommentData;
import com.dravirix.neirushop.api.service.LoadImageTask;

import java.util.List;

public class OrderCommentAdapter extends BaseAdapter {
	private Context context;
	private List<OrderCommentData> listdata;
	/**
	 * A single loader instance serves every row this adapter binds.
	 */
	private LoadImageTask loadImageTask = new LoadImageTask();

	public OrderCommentAdapter(Context context, List<OrderCommentData> listdata) {
		this.context = context;
		this.listdata = listdata;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.common_order_comment_item, null);
			itemview.tvGood = (TextView) convertView.findViewById(R.id.tv_order_comment_good);
			itemview.tvNormal = (TextView) convertView.findViewById(R.id.tv_order_comment_normal);
			itemview.tvBad = (TextView) convertView.findViewById(R.id.tv_order_comment_bad);
			itemview.layoutZhuangye = (LinearLayout) convertView.findViewById(R.id.layout_order_comment_zhuangye_star);
			itemview.layoutShoushi = (LinearLayout) convertView.findViewById(R.id.layout_order_comment_shoushi_star);
			itemview.layoutXiaoguo = (LinearLayout) convertView.findViewById(R.id.layout_order_comment_xiaoguo_star);
			itemview.tvComment = (TextView) convertView.findViewById(R.id.tv_order_comment_comment);
			itemview.image1 = (ImageView) convertView.findViewById(R.id.iv_order_comment_img1);
			itemview.image2 = (ImageView) convertView.findViewById(R.id.iv_order_comment_img2);
			itemview.image3 = (ImageView) convertView.findViewById(R.id.iv_order_comment_img3);
			convertView.setTag(itemview);
		} else {
			itemview = (ItemView) convertView.getTag();
		}
		OrderCommentData data = listdata.get(position);
		// rank is the overall score out of 5: 4-5 is a good, 3 a middling and 1-2 a bad review.
		int rank = stars(data.getRank());
		// A score of 0, which also comes from an unparseable rank, or any negative score hides all
		// three labels, while anything above 5 still counts as good.
		itemview.tvGood.setVisibility(rank >= 4 ? View.VISIBLE : View.GONE);
		itemview.tvNormal.setVisibility(rank == 3 ? View.VISIBLE : View.GONE);
		itemview.tvBad.setVisibility(rank > 0 && rank < 3 ? View.VISIBLE : View.GONE);
		showStars(itemview.layoutZhuangye, data.getZhuanye());
		showStars(itemview.layoutShoushi, data.getShoushi());
		showStars(itemview.layoutXiaoguo, data.getXiaoguo());
		itemview.tvComment.setText(data.getComment());
		// imgs holds up to three image URLs separated by commas.
		String[] imgs = data.getImgs() == null ? new String[0] : data.getImgs().split(",");
		ImageView[] images = {itemview.image1, itemview.image2, itemview.image3};
		// All three slots are set on each bind: for "a.jpg,,b.jpg" slot 0 shows a.jpg, slot 1 is
		// hidden because its part is empty, and slot 2 shows b.jpg; parts past the third are
		// ignored.
		for (int i = 0; i < images.length; i++) {
			boolean shown = i < imgs.length && imgs[i].trim().length() > 0;
			images[i].setVisibility(shown ? View.VISIBLE : View.GONE);
			if (shown) {
				loadImageTask.loadDrawable(imgs[i].trim(), images[i], null);
			}
		}
		return convertView;
	}

	/**
	 * Trims and parses the score; null, blank or non-integer text such as "4.5" all land in the
	 * catch and give 0, while " 4 " gives 4.
	 */
	private static int stars(String score) {
		try {
			return Integer.parseInt(score.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** The first score stars of the row turn red, the others grey. */
	private static void showStars(LinearLayout layout, String score) {
		int n = stars(score);
		// With five star views and a score of 3, children 0 to 2 get the red image and 3 to 4
		// grey; a score above the child count colours all of them and 0 or less none. Every child
		// must be an ImageView or the cast fails.
		for (int i = 0; i < layout.getChildCount(); i++) {
			((ImageView) layout.getChildAt(i)).setImageResource(i < n ? R.drawable.red_star : R.drawable.star_gray);
		}
	}

	class ItemView {
		private TextView tvGood;
		private TextView tvNormal;
		private TextView tvBad;
		private LinearLayout layoutZhuangye;
		private LinearLayout layoutShoushi;
		private LinearLayout layoutXiaoguo;
		private TextView tvComment;
		private ImageView image1;
		private ImageView image2;
		private ImageView image3;
	}
}
