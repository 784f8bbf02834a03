/*
 * Collects the details of a new product: name, category, prices, time cost, duration, description,
 * up to three images, styles, tags and workers. It then submits them as one JSON request. Picker
 * screens started with startActivityForResult send back JSON, which onActivityResult turns into
 * lists plus removable chip TextViews. Images go from the camera or gallery to a crop screen and
 * back into bm1, bm2 or bm3, with imageFlag choosing the slot. The OK button runs checkInfo and
 * then startTask(2); runTask builds the request and notifyTaskCompleted handles the reply. When
 * isFirst is set, back, success and validation follow the shop-opening path.
 */
package com.dravirix.neirushop.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dravirix.neirushop.NeiruApplication;
import com.dravirix.neirushop.R;
import com.dravirix.neirushop.api.model.CatData;
import com.dravirix.neirushop.api.model.StyleData;
import com.dravirix.neirushop.api.model.TagItemData;
import com.dravirix.neirushop.api.model.WorkerListData;
import com.dravirix.neirushop.util.CommonUtil;
import com.dravirix.neirushop.util.CreateBitmapThumbnail;
import com.dravirix.neirushop.util.ExtJsonForm;
import com.dravirix.neirushop.util.FileManagerUtils;
import com.dravirix.neirushop.util.FilesUtils;
import com.dravirix.neirushop.util.LogUtils;
import com.dravirix.neirushop.util.PreferencesUtil;
import com.dravirix.neirushop.util.ToastUtil;
import com.dravirix.neirushop.util.WorkerUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作品添加页面
 */
	public class AddProductActivity extends BaseActivity{
	private static final String TAG = AddProductActivity.class.getSimpleName();
	/**
	 * Built with the no-argument constructor, so it is bound to the Looper of the thread that
	 * creates the activity; runTask's error branch posts its toast through it.
	 */
	private Handler handler=new Handler();
	/**
	 * The last two fields are EditTexts despite their textview prefix. The checkbox listeners turn
	 * them on and off and clear them when unchecked.
	 */
	private EditText edittext_productname_addproduct,edittext_price_addproduct,edittext_introduce,edittext_meiyueprice_addproduct,edittext_time_addproduct,edittext_keep_days_addproduct,textview_shopprice_addproduct,textview_doorprice_addproduct;
	private TextView textview_chosecat_addproduct;
	private CheckBox checkbox_door_addproduct,checkbox_shop_addproduct;
	private ImageView imageview_image1_addproduct,imageview_image2_addproduct,imageview_image3_addproduct;
	private Button button_OK_addproduct;
	private LinearLayout linear_workers_addproduct,linear_styles_addproduct,linear_tags_addproduct;
	/**
	 * cats_data holds the result of task 1 and add_product_data the result of task 2;
	 * notifyTaskCompleted reads both.
	 */
	private ExtJsonForm cats_data,add_product_data;
	private PopupWindow popupWindow;
	/**
	 * Reused by OnClick for each picker launch; each case replaces both with new objects.
	 */
	private Intent intent=null;
	private Bundle bundle=null;
	/**
	 * Request codes that onActivityResult dispatches on, together with the literals 11, 12, 13 and
	 * 21 used in OnClick, so all of them must stay distinct.
	 */
	private final int FLAG_MODIFY_FINISH=7;
	private final int TAKE_CAMERA=1;
	private final int SELECT_PHOTO=2;
	/**
	 * Scaled images for the three slots; null means the slot is empty. checkInfo needs at least
	 * one, and runTask encodes each non-null one.
	 */
	private Bitmap bm1,bm2,bm3;
	/**
	 * True only when the launching intent carries the extra. It changes back handling and the
	 * success navigation, and makes a chosen worker required.
	 */
	private boolean isFirst=false;
	/**
	 * Output of getBase64Img, overwritten on every call, so each value must be read straight after
	 * the call that made it.
	 */
	private String s_image;
	/**
	 * Set from the category picker result (request 11). checkInfo requires it and the style picker
	 * receives it.
	 */
	private String cat_id;
	/**
	 * Each chosen style, tag and worker list is kept in step with the chips in its LinearLayout by
	 * the chip click listeners.
	 */
	private List<StyleData> list_styles;
	private List<TagItemData> list_tags;
	private List<WorkerListData> worker_chosed;
	private List<CatData> list_cat;
	/**点击第一个加号还是第2个加号 上传的图片**/
	private int imageFlag;
	/**
	 * Set before the camera starts, or from the gallery result, and passed to the crop screen as
	 * filepath.
	 */
	private String selectPath;//存储拍照路径

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_product);
		getTitleActionBar().setLeftImages(R.drawable.ic_back, new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// On the shop-opening path every activity in NeiruApplication.activityList is
				// finished, not just this one.
				if (isFirst) {
					for (Activity act : NeiruApplication.activityList) {
						act.finish();
					}
				} else {
					finish();
				}
			}
		});
		getTitleActionBar().setTitle("新增作品");
		// 判断是不是刚开店就添加的作品
		if(getIntent().hasExtra("isFirst")){
			isFirst=getIntent().getBooleanExtra("isFirst", false);
			findViewById(R.id.shop_open_step).setVisibility(View.VISIBLE);
		}
		
		//作品名称
		edittext_productname_addproduct=(EditText) findViewById(R.id.edittext_productname_addproduct);
		//选择分类
		textview_chosecat_addproduct= (TextView) findViewById(R.id.textview_chosecat_addproduct);
		
		//作品原价
		edittext_price_addproduct= (EditText) findViewById(R.id.edittext_price_addproduct);
		
		//作品简介
		edittext_introduce= (EditText) findViewById(R.id.edittext_introduce);
		
		//美约价
		edittext_meiyueprice_addproduct=(EditText) findViewById(R.id.edittext_meiyueprice_addproduct);
		
		//花费时间
		edittext_time_addproduct=(EditText) findViewById(R.id.edittext_time_addproduct);
		
		//保持时间
		edittext_keep_days_addproduct=(EditText) findViewById(R.id.edittext_keep_days_addproduct);
		
		//到店服务价格
		textview_shopprice_addproduct=(EditText) findViewById(R.id.textview_shopprice_addproduct);
		//上门服务价格
		textview_doorprice_addproduct=(EditText) findViewById(R.id.textview_doorprice_addproduct);
		
		
		//到店服务checkBox
		checkbox_shop_addproduct= (CheckBox) findViewById(R.id.checkbox_shop_addproduct);
		//上门服务checkBox
		checkbox_door_addproduct= (CheckBox) findViewById(R.id.checkbox_door_addproduct);
		
		//美甲师布局
		linear_workers_addproduct=(LinearLayout) findViewById(R.id.linear_workers_addproduct);
		//三张图片布局
		imageview_image1_addproduct=(ImageView) findViewById(R.id.imageview_image1_addproduct);
		imageview_image2_addproduct=(ImageView) findViewById(R.id.imageview_image2_addproduct);
		imageview_image3_addproduct=(ImageView) findViewById(R.id.imageview_image3_addproduct);
		
		
		button_OK_addproduct=(Button) findViewById(R.id.button_OK_addproduct);
		//属性布局
		linear_styles_addproduct=(LinearLayout) findViewById(R.id.linear_styles_addproduct); 
		linear_tags_addproduct=(LinearLayout) findViewById(R.id.linear_tags_addproduct);
		//隐藏美甲师布局
		if (NeiruApplication.role == 3) {
			findViewById(R.id.add_pro_worker).setVisibility(View.GONE);
		}
		
		
		//风格列表
		list_styles=new ArrayList<>();
		//效果列表
		list_tags=new ArrayList<>();
		//选择的美甲师列表
	    worker_chosed=new ArrayList<>();
		LogUtils.i(TAG, "---> AddProductActivity role = " + NeiruApplication.role);
	    if (3 == NeiruApplication.role) {
			findViewById(R.id.add_pro_worker).setVisibility(View.GONE);
		}
		//到店/上门 checkbox 选择事件 控制价格 是否可写
		
		checkbox_shop_addproduct.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView
					, boolean isChecked) {
				//如果选中      设置 价格可写  
				if (isChecked) {
					// Checking enables the price field; the other branch clears it first, so
					// checking again starts empty and checkInfo asks for a price.
					ToastUtil.showToast(AddProductActivity.this, "请输入对应价格");
					textview_shopprice_addproduct.setEnabled(true);
				}else {
					
					textview_shopprice_addproduct.setText("");
					textview_shopprice_addproduct.setEnabled(false);
				}
			}
		});
		
		checkbox_door_addproduct.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView
					, boolean isChecked) {
				//如果选中      设置 价格可写  
				if (isChecked) {
					ToastUtil.showToast(AddProductActivity.this, "请输入对应价格");
					textview_doorprice_addproduct.setEnabled(true);
				}else {
					
					textview_doorprice_addproduct.setText("");
					textview_doorprice_addproduct.setEnabled(false);
				}
			}
		});
		
		//弹出菜单    拍照  相册  选择
		//第一张图片点击事件
		imageview_image1_addproduct.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Each slot passes its index, which showPopupWindow saves in imageFlag for when
				// the cropped image comes back.
				showPopupWindow(1);
				
			}
		});
		//第二张图片点击事件
		
		imageview_image2_addproduct.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				showPopupWindow(2);
				
			}
		});
		//第三张图片点击事件
		imageview_image3_addproduct.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				showPopupWindow(3);
				
			}
		});
		//上传按钮事件
		button_OK_addproduct.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// checkInfo shows its own toast on failure, so nothing more is needed here; task 2
				// starts only when it passes.
				if(checkInfo()){
					startTask(2,R.string.loading);
				}
					
			}
		});
	
			
			
		//分类列表
		
		   list_cat=new ArrayList<>();
			
		
}
	@Override
	protected int runTask(int id){
		if(id==1)
		{
			
			try{
				//获取作品分类列表信息
				cats_data = NeiruApplication.productService.getShopCats(this);
				return 1;
				
			}catch(Exception ex){
                ex.printStackTrace();
				ToastUtil.showToast(this, "数据错误");
				return -1;
			}
		}
			
		else if(id==2){			
			
			// The product JSON is filled field by field; the optional keys are added only when
			// their condition holds.
			JSONObject jobject = new JSONObject();
			try {
				//put作品名称
				jobject.put("product_name",edittext_productname_addproduct.getText().toString());
				//put分类id
				jobject.put("cat_id", cat_id);
				//put作品原价 
				jobject.put("ori_price", edittext_price_addproduct.getText());
				//put简介
				jobject.put("description", edittext_introduce.getText().toString().trim());
				//put美约价格
				jobject.put("shop_price",edittext_meiyueprice_addproduct.getText().toString().trim());
				//put花费时间
				jobject.put("time_cost", edittext_time_addproduct.getText());
				//put 保持时间
				jobject.put("duration", edittext_keep_days_addproduct.getText());
				
				JSONArray img_temp=new JSONArray();
				//此处字符串该为图片的base64
				if(bm1!=null){
	                 getBase64Img(bm1);
	                 jobject.put("img0_data", s_image);
				}
					
				if(bm2!=null){
					getBase64Img(bm2);
					jobject.put("img1_data", s_image);
				}
					
				if(bm3!=null){
					getBase64Img(bm3);
					jobject.put("img2_data", s_image);
				}
					
				
				// style_ids is sent only when style chips exist. Example: two styles picked and
				// one chip tapped off gives one chip and a one-element style_ids.
				if(linear_styles_addproduct.getChildCount()!=0){
					JSONArray jarray = new JSONArray();
					for(int i=0;i<list_styles.size();i++){
						jarray.put(list_styles.get(i).getStyle_id());
					}				
					jobject.put("style_ids", jarray);
				}
				if(linear_tags_addproduct.getChildCount()!=0){
					JSONArray jarray = new JSONArray();
					for(int i=0;i<list_tags.size();i++){
					     jarray.put(list_tags.get(i).getTag_id());
					}			
					jobject.put("tag_ids", jarray);
				}				
				// A checked service with an empty price returns 0 before any network call;
				// checkInfo normally stops this case earlier.
				if(checkbox_shop_addproduct.isChecked()){
					
					
					if(WorkerUtil.isNullOrEmpty(textview_shopprice_addproduct.getText().toString())){
						return 0;
					}
					jobject.put("shop_price", textview_shopprice_addproduct.getText().toString());
					jobject.put("to_the_shop", "1");
				}
	             
				if(checkbox_door_addproduct.isChecked()){
					if(WorkerUtil.isNullOrEmpty(textview_doorprice_addproduct.getText().toString())){
						return 0;
					}
					jobject.put("door_price", textview_doorprice_addproduct.getText().toString());
					jobject.put("to_the_door", "1");
				}
				

				// worker_ids is sent only when worker chips exist. For role 3 it holds one entry,
				// customer_id from preferences, instead of the chosen workers' ids.
				if(linear_workers_addproduct.getChildCount()!=0){
					JSONArray jarray = new JSONArray();
					if (NeiruApplication.role == 3) {
						jarray.put(PreferencesUtil.getStringValues(this, "customer_id"));
					} else {
						for (int i = 0; i < worker_chosed.size(); i++) {
							jarray.put(worker_chosed.get(i).getWorker_id());
						}
					}
					jobject.put("worker_ids", jarray);
				}			
				
				//根据 role 判断  是美甲师还是美甲店
				if (NeiruApplication.role == 3) {
					add_product_data = NeiruApplication.productService.addWorkerProduct(this, jobject.toString());
				} else if (NeiruApplication.role == 1 || NeiruApplication.role == 2) {
					add_product_data = NeiruApplication.productService.addShopProduct(this, jobject.toString());
				}

				return 2;
				
			}catch(Exception ex){
				ex.printStackTrace();
				// The error toast goes through handler, so it runs on the thread that created the
				// activity.
				handler.post(new Runnable() {
					@Override
					public void run(){
						ToastUtil.showToast(AddProductActivity.this, "数据错误");
					}
				});
				return -1;
			}
		}

		return super.runTask(id);
	}
	@Override
	protected void notifyTaskCompleted(int id)
	{
	    //显示网络回传 分类列表
		if((1==id)&&cats_data.isSuccess()){
			try {
				Gson gson=new Gson();
				
				JSONObject jobj=new JSONObject(cats_data.getData());
				JSONArray jarray=jobj.getJSONArray("cat_list");
				
				for(int i=0;i<jarray.length();i++){
					CatData cat_data=gson.fromJson(jarray.getJSONObject(i).toString(), CatData.class);
					list_cat.add(cat_data);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
				ToastUtil.showToast(this, "数据错误");
			}
			
		}
		
		//上传作品  提示结果 finish this
		if(id==2){
			// On success, the shop-opening path sets has_product to 1, stores shopdata under
			// SHOP_INFO_DATA and opens MainActivity. Otherwise the caller gets RESULT_OK. Both
			// paths then finish this screen.
			if(add_product_data.isSuccess()){
				ToastUtil.showToast(this, "添加成功");
				//跳回作品管理界面
				if (isFirst) {
					NeiruApplication.shopdata.setHas_product("1");
					PreferencesUtil.storeObject(this, CommonUtil.SHOP_INFO_DATA, NeiruApplication.shopdata);
					Intent intent = new Intent(this,MainActivity.class);
					startActivity(intent);
				}else{
					setResult(RESULT_OK);
				}
				finish();
				
			}else{
				ToastUtil.showToast(this, "数据错误");
			}
			 
		}
		super.notifyTaskCompleted(id);
	}

	//clickevent
	public void OnClick(View v){
		switch (v.getId()) {
		//选择美甲师
		case R.id.add_pro_worker:
			//弹出美甲师列表页面
			intent=new Intent(this, ChoseWorkersActivity.class);
			bundle=new Bundle();
			bundle.putString("worker_chose",new Gson().toJson(worker_chosed));
			bundle.putInt("flag", 0);
			intent.putExtras(bundle);
			startActivityForResult(intent, 13);
			break;
		//作品列表类别
		case R.id.add_pro_type:
			//弹出类别选择页面     
			intent=new Intent(this, ChoseCatActivity.class);
			bundle=new Bundle();
			bundle.putInt("flag", 0);
			intent.putExtras(bundle);
			startActivityForResult(intent, 11);
			break;
		//作品风格
		case R.id.add_pro_style:
			//开启风格添加页面    获取cat_id 
			if(WorkerUtil.isNullOrEmpty(textview_chosecat_addproduct.getText().toString())){
				ToastUtil.showToast(getApplicationContext(), "请先选择作品类别！");
				return;
			}
			intent=new Intent(this, ChoseProductStyleActivity.class);
			bundle=new Bundle();
			bundle.putString("cat_id", cat_id);
		    bundle.putInt("flag", 0);
			bundle.putString("list_styles", new Gson().toJson(list_styles));
			intent.putExtras(bundle);
			startActivityForResult(intent, 21);
			break;
		//作品效果
		case R.id.add_pro_tag:
			//开启效果选择页面 
			intent=new Intent(this, ChoseProductTagActivity.class);

			 //传递list容器(list_tags)		
			bundle=new Bundle();
			bundle.putString("list_tags", new Gson().toJson(list_tags));
			bundle.putInt("flag", 0);
			intent.putExtras(bundle);
			startActivityForResult(intent, 12);
			break;
		default:
			break;
		}
	}
	//检查填写信息是否完整   1：均不能为空
	private boolean checkInfo() {
		if(WorkerUtil.isNullOrEmpty(edittext_productname_addproduct.getText().toString())){
			ToastUtil.showToast(this, "请填写作品名！");
			return false;
		}
		if (TextUtils.isEmpty(edittext_meiyueprice_addproduct.getText().toString().trim())) {
			ToastUtil.showToast(this, "请填写美约价！");
			return false;
		}
		// Compares the parsed value with 0, so "0", "0.0", "00" and a lone "." are all rejected.
		if (price(edittext_meiyueprice_addproduct)==0) {
			ToastUtil.showToast(this, "作品价格不能为0！");
			return false;
		}
		if (TextUtils.isEmpty(edittext_introduce.getText().toString().trim())) {
			ToastUtil.showToast(this, "作品简介不能为空！");
			return false;
		}
		if(WorkerUtil.isNullOrEmpty(edittext_price_addproduct.getText().toString().trim())){
			ToastUtil.showToast(this, "请填写作品原价！");
			return false;
		}
		if (price(edittext_price_addproduct)==0) {
			ToastUtil.showToast(this, "作品价格不能为0！");
			return false;
		}
		// Both prices are parsed again; a parse failure here returns false with no toast.
		try{
			Double.parseDouble(edittext_price_addproduct.getText().toString());
		Double.parseDouble(edittext_meiyueprice_addproduct.getText().toString());}catch(Exception ex){
			return false;		}
		
		
		if(WorkerUtil.isNullOrEmpty(edittext_time_addproduct.getText().toString())){
			ToastUtil.showToast(this, "请填写需要花费的时间！");
			return false;
		}
		
		if(WorkerUtil.isNullOrEmpty(edittext_keep_days_addproduct.getText().toString())){
			ToastUtil.showToast(this, "请填写作品保持的时间！");
			return false;
		}
		if(WorkerUtil.isNullOrEmpty(cat_id)){
			ToastUtil.showToast(this, "请选择品类！");
			return false;
		}
		if(checkbox_shop_addproduct.isChecked()){	
			if(WorkerUtil.isNullOrEmpty(textview_shopprice_addproduct.getText().toString().trim())){
				ToastUtil.showToast(this, "请填写到店服务的价格！");
				return false;
			}
			if (price(textview_shopprice_addproduct)==0) {
				ToastUtil.showToast(this, "作品价格不能为0！");
				return false;
			}
		}
			
		if(checkbox_door_addproduct.isChecked()){
			if(WorkerUtil.isNullOrEmpty(textview_doorprice_addproduct.getText().toString().trim())){
				ToastUtil.showToast(this, "请填写上门服务的价格！");
				return false;
			}
			if (price(textview_doorprice_addproduct)==0) {
				ToastUtil.showToast(this, "作品价格不能为0！");
				return false;
			}
		}
			
		
		// At least one of the three image slots must be filled.
		if(bm1==null&&bm2==null&&bm3==null){
			ToastUtil.showToast(this, "请选择作品图片！");
			return false;
		}
      if(isFirst){
      	// worker_chosed reflects chip taps, so removing every worker chip makes this check fail
      	// again.
      	if (worker_chosed.size()==0) {
			ToastUtil.showToast(this, "请关联美甲师！");
			return false;
		}
      }
		
		return true;
	}
	//填写的价格，不是数字（如只有小数点）时为0
	private double price(EditText edittext) {
		try {
			return Double.parseDouble(edittext.getText().toString().trim());
		} catch (NumberFormatException ex) {
			return 0;
		}
	}
	
	 //照相机  获取图片
	protected void letCamera() {  
		
		//intent 激活系统照相机
	    Intent imageCaptureIntent = new Intent(
	            MediaStore.ACTION_IMAGE_CAPTURE);
	    //获取图片存储目录
	    String strImgPath = FileManagerUtils.getAppPath("neiruBuyer/",
	            getApplicationContext());
	    String fileName = System.currentTimeMillis() + ".png";

	    File out = new File(strImgPath);
	    // The directory is created if missing, so the camera has a place to write the file.
	    if (!out.exists()) {
	        out.mkdirs();
	    }
	    //创建文件名
	    out = new File(strImgPath, fileName);
	    
	    //创建全局图片路径 以后获取该路径 即为选择图片路径
	    selectPath = out.getAbsolutePath();//获取绝对路径
	    
	    	Uri uri=Uri.fromFile(out);
	         //存储图片	，完整文件路径	
	        imageCaptureIntent.putExtra(
	                 MediaStore.EXTRA_OUTPUT,uri);

	         
	        //调用startactivityforresult把选出来的照片返回数据
	        startActivityForResult(imageCaptureIntent,
	                 TAKE_CAMERA);
	     
	 }  
	//选择图片
	protected void selectImages() {
	    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
	    intent.addCategory(Intent.CATEGORY_OPENABLE);
	    intent.setType("image/*");
	    startActivityForResult(intent, SELECT_PHOTO);
	}
	    
	//图片选择回调结果	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

	    // Only RESULT_OK results are handled; a cancelled camera, gallery, crop or picker leaves
	    // all state unchanged.
	    super.onActivityResult(requestCode, resultCode, intent);
	    if (resultCode == RESULT_OK) {
	    //拍照剪裁
	    if (requestCode == TAKE_CAMERA) {
	    	//创建intent跳到预览图片页面
	    	Intent in = new Intent(AddProductActivity.this, CropImageUIActy.class);
	        // Both photo sources lead to the crop screen, whose result returns under
	        // FLAG_MODIFY_FINISH.
	        in.putExtra("filepath", selectPath);
	        startActivityForResult(in, FLAG_MODIFY_FINISH);

	    } else 
	    //2图片剪裁
	    if (requestCode == SELECT_PHOTO) {
	        	 // The returned content Uri is turned into a file path, because the crop screen
	        	 // expects a path in filepath.
	        	 selectPath=FilesUtils.getPath(this,intent.getData()); //获取图片绝对路径
	            
	            Intent in = new Intent(AddProductActivity.this, CropImageUIActy.class);
	            in.putExtra("filepath", selectPath);
	            startActivityForResult(in, FLAG_MODIFY_FINISH);
	    } else 
	    //图片剪裁后 回传结果  处理剪裁图片路径 压缩图片宽高后显示
	    if (requestCode == FLAG_MODIFY_FINISH) {
	            // A crop result with no intent is ignored, and no slot changes.
	            if (intent == null) return;
	                 String mpath = intent.getStringExtra("cropImagePath");
	                 
	                 try {
						try {
							// imageFlag picks the slot. The cropped file is decoded and scaled
							// with 600 and 400 passed to zoomDrawable. Filling slot 1 shows slot
							// 2, and filling slot 2 shows slot 3, so the slots appear one by one.
							// Exceptions are printed and swallowed.
							if(imageFlag==1){
								bm1= CreateBitmapThumbnail.zoomDrawable(BitmapFactory.decodeFile(mpath), 600, 400);
							     LogUtils.i(bm1.getHeight()+"===="+bm1.getWidth());
								imageview_image1_addproduct.setImageBitmap(bm1);
								imageview_image2_addproduct.setVisibility(View.VISIBLE);
							}
							else if(imageFlag==2){
								bm2= CreateBitmapThumbnail.zoomDrawable(BitmapFactory.decodeFile(mpath), 600, 400);
								imageview_image2_addproduct.setImageBitmap(bm2);
								imageview_image3_addproduct.setVisibility(View.VISIBLE);
							}
							else if(imageFlag==3){
								bm3= CreateBitmapThumbnail.zoomDrawable(BitmapFactory.decodeFile(mpath), 600, 400);
								imageview_image3_addproduct.setImageBitmap(bm3);
							}
							
							
						} catch (Exception e) {
							e.printStackTrace();
						}
	                } finally {
	                    
	                }
			              
	    } else if (requestCode == 11) {
	    	// The category picker returns cat_id and cat_name; the name fills the text that the
	    	// style button checks.
	    	Bundle bundle=intent.getExtras();
	    	cat_id=bundle.getString("cat_id");
	    	textview_chosecat_addproduct.setText(bundle.getString("cat_name"));
	    
		} else if (requestCode == 12) {
	    	
	    	try {
				// The reply is a JSON object whose values are tags; the keys are only iterated.
				// The list and layout are cleared first, so the result replaces the old selection
				// instead of adding to it.
				JSONObject jobject=new JSONObject(intent.getStringExtra("tags"));
				list_tags.clear(); //清空之前数据
				linear_tags_addproduct.removeAllViews();
				Iterator<String> ite=jobject.keys();
				int i=0;
				//实时更新页面 将选择的tag效果 填充到页面 效果布局
				while(ite.hasNext()){
					String key=ite.next();
					final  TagItemData data=new Gson().fromJson(jobject.getJSONObject(key).toString(), TagItemData.class);
					list_tags.add(data);
					
					
					final TextView tv = new TextView(this);
					tv.setBackgroundResource(R.drawable.shape_button);
					tv.setText(data.getTag_name());
					tv.setTextSize(15);
					tv.setTextColor(this.getResources().getColor(R.color.white));
					// The chip's tag is the same TagItemData object that was added to list_tags,
					// so a tap removes exactly that element and its chip.
					tv.setTag(data);
					linear_tags_addproduct.addView(tv,  i);	
					// addView gives the child LinearLayout.LayoutParams, so this cast only works
					// after addView; the margins are then applied with setLayoutParams.
					LayoutParams params=(LayoutParams) tv.getLayoutParams();
					params.setMargins(5, 2, 0, 2);
					tv.setLayoutParams(params);
					tv.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							list_tags.remove(tv.getTag());
							linear_tags_addproduct.removeView(tv);
						}
					});
					
					i++;
				
				}
				
			} catch (JSONException e) {
				
				e.printStackTrace();
			}
			
		}
	    
	    else if(requestCode==13){
	    //美甲师选择结果处理
	    	try {
				Gson gson=new Gson();
				// Same rebuild pattern for workers; here the chip listener removes the captured
				// data object directly, with no view tag.
				JSONObject jobject=new JSONObject(intent.getStringExtra("worker_chose"));
				linear_workers_addproduct.removeAllViews();
                worker_chosed.clear(); //清空之前数据
				Iterator<String> ite=jobject.keys();
				while(ite.hasNext()){
					String key=ite.next();
					final  WorkerListData data=gson.fromJson(jobject.getJSONObject(key).toString(), WorkerListData.class);
					worker_chosed.add(data);
					final TextView tv=new TextView(this);
					tv.setBackground(getResources().getDrawable(R.drawable.shape_button));
					tv.setTextColor(getResources().getColor(R.color.white));
					tv.setText(data.getWorker_name());
					tv.setTextSize(16);
					linear_workers_addproduct.addView(tv);
					  LayoutParams params=(LayoutParams) tv.getLayoutParams();
						params.setMargins(5, 2, 0, 2);
					tv.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							worker_chosed.remove(data);
							linear_workers_addproduct.removeView(tv);
						}
					});
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
	    	
	    }else if(requestCode==21){
	    	try {
				// Same rebuild pattern for styles; the tag is set after addView, which still
				// happens before any tap can read it.
				JSONObject jobject=new JSONObject(intent.getExtras().getString("styles"));
				list_styles.clear(); //清空之前数据
				linear_styles_addproduct.removeAllViews();
				Iterator<String> ite=jobject.keys();
				int i=0;
				while(ite.hasNext()){
					String key=ite.next();
					final StyleData data=new Gson().fromJson(jobject.getJSONObject(key).toString(), StyleData.class);
					list_styles.add(data);
					//加入布局
					final TextView tv = new TextView(this);
					tv.setBackgroundResource(R.drawable.shape_button);
					tv.setText(data.getStyle_name());
					tv.setTextSize(15);
					tv.setTextColor(this.getResources().getColor(R.color.white));
					
					linear_styles_addproduct.addView(tv,  i);
					tv.setTag(data);
					LayoutParams params=(LayoutParams) tv.getLayoutParams();
					params.setMargins(5, 2, 0, 2);
					tv.setLayoutParams(params);
					tv.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							list_styles.remove(tv.getTag());
							linear_styles_addproduct.removeView(tv);
						}
					});
					
					i++;
				}
				
			} catch (JSONException e) {
				
				e.printStackTrace();
			}
	    }
		
	    }
	} 
	 
	 //传入bitmap，结果存入 s_image (base64)
	 private void getBase64Img(Bitmap bm) {			  
		  // A null bitmap leaves s_image unchanged. PNG is lossless, so the quality value 100 has
		  // no effect, and Base64.DEFAULT output contains line breaks.
		  if(bm!=null){
			   try {
				    ByteArrayOutputStream baos = new ByteArrayOutputStream();	
				   
				   bm.compress(Bitmap.CompressFormat.PNG, 100, baos);		  
				            byte[] bitmapBytes = baos.toByteArray();
				            s_image =Base64.encodeToString(bitmapBytes,Base64.DEFAULT);
				} catch (Exception e) {
					e.printStackTrace(); 
				}
				  
		  }
		 	    
	 }
	 
	 
	 
	/**
	     * 控制弹出菜单Window显示和隐藏
	     *
	     * @param flag 点击的图片序号
	     */
	    private void showPopupWindow(int flag) {
	    	// Flags 1 to 4 are stored in imageFlag; any other value keeps the previous slot. The
	    	// full-screen popup is shown at the bottom of addproduct_activity.
	    	if (flag == 1
	                || flag == 2
	                || flag == 3 || flag == 4) {
	            imageFlag = flag;
	        } 
	        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.common_picture_select, null);
	        //获取图片选择弹出 popupwindow控件
	        popupWindow = new PopupWindow(view, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
	        //设置底部出现位置
	        popupWindow.showAtLocation((View) findViewById(R.id.addproduct_activity), Gravity.BOTTOM, 0, 0);
	        // Camera and gallery both dismiss the popup before launching; cancel and the
	        // background line_bg only dismiss it.
	        view.findViewById(R.id.btn_priture).setOnClickListener(new OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                popupWindow.dismiss();
	                letCamera();
	            }
	        });
	        view.findViewById(R.id.btn_picture).setOnClickListener(new OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                popupWindow.dismiss();
	                selectImages();
	            }
	        });
	        view.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                popupWindow.dismiss();
	            }
	        });
	        view.findViewById(R.id.line_bg).setOnClickListener(new OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                popupWindow.dismiss();
	            }
	        });
	    }
	    @Override
		public void onBackPressed() {
	    	// On the shop-opening path every activity in activityList is finished before the
	    	// normal back handling.
	    	if(isFirst){
	    		for(Activity act :  NeiruApplication.activityList){
					act.finish();
				}
	    	}
			super.onBackPressed();
			
		}

}
