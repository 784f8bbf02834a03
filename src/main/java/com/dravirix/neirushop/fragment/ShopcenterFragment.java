/*
 * Builds the shop management screen: a header with the shop name, logo and a background band, a
 * six-cell grid that opens the matching management screen, and a logout action in the title bar.
 * Shop data is loaded from preferences into NeiruApplication.shopdata when the view is built. It
 * is redrawn from there on every onResume. Background work goes through BaseFragment's startTask:
 * runTask makes the call and notifyTaskCompleted acts on the outcome, both keyed by task id. Task
 * 1 is logout and task 5 fetches a logo bitmap. Logging out empties the stored token and replaces
 * the screen with the login screen.
 */
package com.dravirix.neirushop.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravirix.neirushop.NeiruApplication;
import com.dravirix.neirushop.R;
import com.dravirix.neirushop.activity.ActionListActivity;
import com.dravirix.neirushop.activity.DimensionCodeActivity;
import com.dravirix.neirushop.activity.ProductManagerActivity;
import com.dravirix.neirushop.activity.ProfileLoginActivity;
import com.dravirix.neirushop.activity.ShopCertActivity;
import com.dravirix.neirushop.activity.ShopInfoActivity;
import com.dravirix.neirushop.activity.ShopScheduleActivity;
import com.dravirix.neirushop.activity.WorkerListActivity;
import com.dravirix.neirushop.adapter.ShopCenterAdapter;
import com.dravirix.neirushop.api.model.ShopCenterItemData;
import com.dravirix.neirushop.api.model.ShopData;
import com.dravirix.neirushop.api.service.LoadImageTask;
import com.dravirix.neirushop.util.CommonUtil;
import com.dravirix.neirushop.util.DialogUtils;
import com.dravirix.neirushop.util.ExtJsonForm;
import com.dravirix.neirushop.util.HttpHelper;
import com.dravirix.neirushop.util.PreferencesUtil;
import com.dravirix.neirushop.util.ToastUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理
 */
public class ShopcenterFragment extends BaseFragment {
	private GridView gridview;
	private ShopCenterAdapter adapter;
	private ImageView shop_logo;
	private TextView shop_name;
	private LinearLayout ln_shop_bg;
	private ExtJsonForm logoutExtJsonForm;
    private List<ShopCenterItemData> listdata = new ArrayList<ShopCenterItemData>();
    /**
     * The icon and label arrays are read by index in setData, so entry i of each describes grid
     * cell i. Each array has nine entries, but only the first six become cells.
     */
    int[] image = { R.drawable.store_center_ico_technician_manage,
			        R.drawable.store_center_ico_work_manage,
			        R.drawable.store_center_ico_activity_manage,
			        R.drawable.store_center_ico_authentication_manage,
			        R.drawable.store_center_ico_classes_manage,
			        R.drawable.store_center_two_demession_code,
			        R.drawable.iconfont_paibanguanli,
			        R.drawable.shop_info,
			        R.drawable.certification_info };
    String[] name = { "技师管理", "作品管理", "活动管理", "认证信息", "排班管理",
					"美店二维码","班次设置","店内信息","认证信息"};
    /**
     * Holds the bitmap task 5 fetches from logo_url. It is shown in the logo view when that task
     * completes.
     */
    private Bitmap bm_logo;
    private String logo_url;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_shopcenter, container,
                false);
        getTitleActionBar(view).setTitle(R.string.manage);

        // Logout asks for confirmation first. The left button does nothing; the right one starts
        // task 1 with a loading message.
        getTitleActionBar(view).setRightTvCkick(R.string.logout,new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                DialogUtils.showDialog(getActivity(), getResources().getString(
                        R.string.logout_pop_up_title), getResources()
                        .getString(R.string.logout_pop_up_subtitle), getResources()
                        .getString(R.string.btn_mistake), getResources()
                        .getString(R.string.btn_ok), false,
                        new DialogUtils.OnClickLeftListener() {
                            @Override
                            public void onClick() {
                            }
                        }, new DialogUtils.OnClickRightListener() {

                            @Override
                            public void onClick() {
                                startTask(1, R.string.loading);

                            }
                        });
            }
        });

		// Replaces whatever the application held with the object saved in preferences. onResume
		// and grid cell 4 both read shop data from NeiruApplication.shopdata.
		NeiruApplication.shopdata = (ShopData) PreferencesUtil.getObject(
                getActivity(), CommonUtil.SHOP_INFO_DATA);
		shop_logo = (ImageView) view
				.findViewById(R.id.imageview_shoplogo_shopcenter);
		ln_shop_bg = (LinearLayout) view.findViewById(R.id.ln_shop_bg);
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) ln_shop_bg
				.getLayoutParams();
		// The header band is made half as tall as the screen is wide. On a 1080-pixel-wide screen
		// it gets 540 pixels.
		linearParams.height = getResources().getDisplayMetrics().widthPixels / 2;
		ln_shop_bg.setLayoutParams(linearParams);
		shop_name = (TextView) view.findViewById(R.id.textview_shopname_shopcenter);
		gridview = (GridView) view.findViewById(R.id.gridview_shop_center);
		adapter = new ShopCenterAdapter(getActivity());
		gridview.setAdapter(adapter);
		// Must run after the adapter is created and attached, since setData hands its list to that
		// adapter and refreshes it.
		setData();
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long id) {
				// Positions follow the item order built in setData, and any position beyond 5
				// opens nothing.
				if(position==0){
					Intent intent = new Intent(getActivity(),
							WorkerListActivity.class);
					startActivity(intent);
				}else if(position==1){
					Intent intent = new Intent(getActivity(),
							ProductManagerActivity.class);
					startActivity(intent);					
				}else if(position==2){
					Intent intent = new Intent(getActivity(),
							ActionListActivity.class);
					startActivity(intent);						
				}else if(position==3){
					Intent intent = new Intent(getActivity(),
							ShopCertActivity.class);
					startActivity(intent);						
				}else if(position==4){
					Intent intent = new Intent(getActivity(),
							ShopScheduleActivity.class);
                    // The schedule screen receives the shop's opening start and end times as
                    // extras named start_time and end_time.
                    intent.putExtra("start_time",NeiruApplication.shopdata.getOpen_time_start());
                    intent.putExtra("end_time",NeiruApplication.shopdata.getOpen_time_end());
					startActivity(intent);					
				}else if(position==5){
					Intent intent = new Intent(getActivity(),
							DimensionCodeActivity.class);
					startActivity(intent);					
				}
				
			}
		});
		shop_logo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(getActivity(), ShopInfoActivity.class);
				// Opened with request code 2. Coming back to this fragment runs onResume, which
				// redraws the name and images from NeiruApplication.shopdata.
				startActivityForResult(intent, 2);
			}
		});
		// Task 2 has no case in this class's runTask, so BaseFragment runs it, and its completion
		// case here does nothing.
		startTask(2, R.string.loading);
		return view;
	}
	/**
	 * Fills the list with exactly six items, matching grid positions 0 to 5. The list is a field
	 * that outlives the view, so it is emptied first.
	 */
	private void setData() {
		listdata.clear();
		for (int i = 0; i < 6; i++) {
			ShopCenterItemData item=new ShopCenterItemData();
			item.setImage(image[i]);
			item.setText(name[i]);
			listdata.add(item);
		}
		adapter.listdata = listdata;
		adapter.notifyDataSetChanged();
	}
	@Override
	protected int runTask(int taskID) {

		// Logout returns 1 whether or not the call throws. An exception only leaves
		// logoutExtJsonForm as it was.
		int result = 1;

		switch (taskID) {
		case 1:
			try {
				logoutExtJsonForm = NeiruApplication.loginService
						.logout(getActivity());
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		
		case 5:
			// Fetches the logo with the current access token attached. The completion case skips a
			// null bitmap.
			bm_logo = HttpHelper.getHttpBitmap(logo_url,NeiruApplication.access_token);
			return 5;
		default:
			result = super.runTask(taskID);
		}

		return result;

	}

	@Override
	protected void notifyTaskCompleted(int taskID) {

		switch (taskID) {
		case 1:
			// The token is emptied in memory, and the empty value is also saved under access_token
			// so the stored copy is cleared too.
			NeiruApplication.access_token = "";

			PreferencesUtil.saveString(getActivity(),
                    "access_token", NeiruApplication.access_token);

			Intent intent = new Intent(getActivity(),
					ProfileLoginActivity.class);
			startActivity(intent);
			// Finishing the host activity after starting the login screen closes the management
			// screen rather than leaving it behind the login screen.
			getActivity().finish();
			if (logoutExtJsonForm != null && logoutExtJsonForm.isSuccess()) {
			}
			break;
		case 2:
			
			break;
		case 5:
			if (bm_logo != null) {
				shop_logo.setImageBitmap(bm_logo);
			}		
			break;
		case -1:
			ToastUtil.showToast(getActivity(), "系统异常");
			break;
		default:
			break;

		}
		// BaseFragment's completion handling runs after every case, including ids not listed here.
		super.notifyTaskCompleted(taskID);
	}
	@Override
	public void onResume() {
		// Runs on every return to the fragment, so changes other screens make to
		// NeiruApplication.shopdata show here. It relies on onCreateView having bound shop_name
		// and shop_logo.
		shop_name.setText(NeiruApplication.shopdata.getShop_name());   
		new LoadImageTask().loadDrawable(NeiruApplication.shopdata.getAvatar(), shop_logo, null);
		// The background image is set on the header band only when loading completes. Start,
		// failure and cancel leave the current background in place.
		new LoadImageTask().loadDrawable(NeiruApplication.shopdata.getBackground(), new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				ln_shop_bg.setBackground(new BitmapDrawable(loadedImage));
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				
			}
		});
		super.onResume();
	}
}
