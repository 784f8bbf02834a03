/*
 * Shows the shop's avatar and name from NeiruApplication.shopdata and opens the shop info,
 * certificate and schedule activities from three text buttons. loaded_avatar_url records which
 * avatar URL was last loaded, so onStart reloads the image only when shopdata's avatar differs
 * from it. The schedule button reads the shop's opening hours from shopdata and passes them on as
 * integers.
 */
package com.dravirix.neirushop.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravirix.neirushop.NeiruApplication;
import com.dravirix.neirushop.R;
import com.dravirix.neirushop.activity.ShopCertActivity;
import com.dravirix.neirushop.activity.ShopInfoActivity;
import com.dravirix.neirushop.activity.ShopScheduleActivity;
import com.dravirix.neirushop.api.service.LoadImageTask;
import com.dravirix.neirushop.widget.AvatarImageView;

// 店铺信息页面
public class ShopInfoFragment extends BaseFragment {

	private AvatarImageView iv_shop_avatar;
	private TextView tv_shop_name;
	private TextView tv_shop_info;
	private TextView tv_shop_cert;
	private TextView tv_scheldue_setting;

	/**
	 * Set each time an avatar load starts; onStart compares it with the current shopdata avatar.
	 */
	private String loaded_avatar_url = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_shop_info, null);
		getTitleActionBar(view).setTitle("店铺信息");
		iv_shop_avatar = (AvatarImageView) view
				.findViewById(R.id.iv_shop_avatar);
		// Without shop data the avatar is not loaded and loaded_avatar_url stays empty.
		if (NeiruApplication.shopdata != null) {
			new LoadImageTask().loadDrawable(
					NeiruApplication.shopdata.getAvatar(), iv_shop_avatar, null);
			loaded_avatar_url = NeiruApplication.shopdata.getAvatar();
		}
		tv_shop_name = (TextView) view.findViewById(R.id.tv_shop_name);
		// Without shop data the name stays empty as well.
		if (NeiruApplication.shopdata != null)
			tv_shop_name.setText(NeiruApplication.shopdata.getShop_name());
		tv_shop_info = (TextView) view.findViewById(R.id.tv_shop_info);
		tv_shop_cert = (TextView) view.findViewById(R.id.tv_shop_cert);
		tv_scheldue_setting = (TextView) view
				.findViewById(R.id.tv_scheldue_setting);

		tv_shop_info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ShopInfoActivity.class);
				startActivity(intent);
			}
		});

		tv_shop_cert.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ShopCertActivity.class);
				startActivity(intent);
			}
		});
		tv_scheldue_setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						ShopScheduleActivity.class);
				// Opening hours are stored as text in shopdata and parsed to int for the
				// start_time and end_time extras.
				intent.putExtra("start_time",
						Integer.parseInt(NeiruApplication.shopdata.getOpen_time_start()));
				intent.putExtra("end_time",
						Integer.parseInt(NeiruApplication.shopdata.getOpen_time_end()));
				startActivity(intent);
			}
		});

		return view;
	}

	@Override
	public void onStart() {
		// Runs on each start, including the first after onCreateView; since onCreateView already
		// recorded this URL, the first start does not load the same image again, and later starts
		// reload it only after shopdata's avatar has changed.
		if (NeiruApplication.shopdata != null && !loaded_avatar_url.equals(NeiruApplication.shopdata.getAvatar())) {
			new LoadImageTask().loadDrawable(
					NeiruApplication.shopdata.getAvatar(), iv_shop_avatar, null);
			loaded_avatar_url = NeiruApplication.shopdata.getAvatar();
		}
		super.onStart();
	}
}
