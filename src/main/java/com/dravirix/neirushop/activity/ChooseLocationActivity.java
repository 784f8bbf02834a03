/*
 * Lets the user choose a province, city, district and optional sub-district plus a map position,
 * then returns them as a RegionParam JSON extra. Region data is read from a local JSON file, which
 * is downloaded again once the stored timestamp is more than three days old. Only after that data
 * is parsed does init run: it decodes the incoming RegionParam, resolves it to list positions,
 * fills the labels and attaches the MapFragment. The fields mIndex1 to mIndex4 are shared state
 * that the picker dialogs, the map callback and save all read or overwrite, with -1 meaning that
 * level is unset. mHasMarkedLocation gates save and is cleared by the region pickers.
 */
package com.dravirix.neirushop.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dravirix.neirushop.R;
import com.dravirix.neirushop.NeiruApplication;
import com.dravirix.neirushop.entity.RegionEntity;
import com.dravirix.neirushop.entity.RegionParam;
import com.dravirix.neirushop.fragment.MapFragment;
import com.dravirix.neirushop.util.FileUtil;
import com.dravirix.neirushop.util.LogUtils;
import com.dravirix.neirushop.util.PreferencesUtil;
import com.dravirix.neirushop.widget.ProgressDialog;
import com.dravirix.neirushop.widget.Region3PickerDialog;
import com.dravirix.neirushop.widget.RegionPickerDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Receives reverse-geocoded names from MapFragment through onReceiveLocation, which may replace
 * the user's region selection.
 */
public class ChooseLocationActivity extends BaseActivity implements MapFragment.Callback {

    /**
     * One key serves both ways: it holds the JSON of the incoming RegionParam, and save writes the
     * JSON of the new RegionParam back under it in the result intent.
     */
    public static final String EXTRA_REGION_PARAM = "extra_region_param";

    private TextView mTvRegionProvince;
    private TextView mTvRegionSq;
    private EditText mEtAddress;
    private TextView mTvMarkLocation;
    private ImageView mIvBack;
    private TextView mTvSave;
    private Subscription mSubscription;
    private ProgressDialog mLoadingDialog;
    private RegionParam mRegionParam;
    private MapFragment mMapFragment;

    /**
     * mIndex1 is a position in mRegionData, mIndex2 in that province's getCities(), mIndex3 in
     * that city's getRegions(), and mIndex4 in that district's getRegions(). A deeper index only
     * has meaning while every shallower one is set.
     */
    private int mIndex1 = -1;
    private int mIndex2 = -1;
    private int mIndex3 = -1;
    private int mIndex4 = -1;

    /**
     * Must be true before save will build a result; it is set when a location is marked or when
     * the incoming address carries both coordinates.
     */
    private boolean mHasMarkedLocation = false;
    /**
     * -1.0 is the no-coordinate value handed to MapFragment.newInstance when nothing usable was
     * passed in.
     */
    private double mLatitude = -1.0D;
    private double mLongitude = -1.0D;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Region data may arrive asynchronously, so init, and with it the map fragment, runs only
        // once updateRegions has a parsed list.
        updateRegions();
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_choose_location);
        mTvRegionProvince = (TextView) findViewById(R.id.tv_region_province);
        mTvRegionSq = (TextView) findViewById(R.id.tv_region_sq);
        mEtAddress = (EditText) findViewById(R.id.et_region_addr);
        mTvMarkLocation = (TextView) findViewById(R.id.tv_mark_location);
        mIvBack = (ImageView) findViewById(R.id.ib_title_bar_back);
        mTvSave = (TextView) findViewById(R.id.tv_save);
    }

    @Override
    protected void setListeners() {
        mTvRegionProvince.setOnClickListener(mOnClickListener);
        mTvRegionSq.setOnClickListener(mOnClickListener);
        mTvMarkLocation.setOnClickListener(mOnClickListener);
        mIvBack.setOnClickListener(mOnClickListener);
        mTvSave.setOnClickListener(mOnClickListener);
    }

    @Override
    protected void initData() {

    }

    /**
     * Requires mRegionData to be loaded, because it is only reached from initRegionData. Steps:
     * decode the extra, map it to indices, fill the region labels, restore the address and
     * coordinates, then attach the map.
     */
    private void init() {

        // 获取_INTENT中参数, 初始化RegionParam对象
        if (getIntent() != null && getIntent().getExtras() != null) {
            String param_json_string = getIntent().getExtras().getString(EXTRA_REGION_PARAM);
            try {
                // If the JSON is invalid the exception is swallowed and mRegionParam stays null,
                // so initIndex finds nothing and the map gets the -1 coordinates.
                mRegionParam = new Gson().fromJson(param_json_string, RegionParam.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        initIndex();
        // 给区域文本框赋值
        try {
            // Each level has a trailing space except the last, giving text such as "Province City
            // District". If a lookup throws, the catch leaves both labels unchanged.
            String province = mIndex1 == -1 ? "" : mRegionData.get(mIndex1).getProvinceName() + " ";
            String city = mIndex2 == -1 ? "" : mRegionData.get(mIndex1).getCities().get(mIndex2).getCityName() + " ";
            String region = mIndex3 == -1 ? "" : mRegionData.get(mIndex1).getCities().get(mIndex2).getRegions().get(mIndex3).getRegionName();
            mTvRegionProvince.setText(province + city + region);
            String sq = mIndex4 == -1 ? "" : mRegionData.get(mIndex1).getCities().get(mIndex2).getRegions().get(mIndex3).getRegions().get(mIndex4).getRegionName();
            mTvRegionSq.setText(sq);
        } catch (Exception e) {

        }

        if (mRegionParam != null && mRegionParam.getAddrInfo() != null) {
            mEtAddress.setText(mRegionParam.getAddrInfo().getTitle());
            // Both strings must be non-empty; if either is blank the location counts as unmarked
            // and save will ask the user to mark it.
            if (!TextUtils.isEmpty(mRegionParam.getAddrInfo().getLatitude()) && !TextUtils.isEmpty(mRegionParam.getAddrInfo().getLongitude())) {
                mHasMarkedLocation = true;
            } else {
                mHasMarkedLocation = false;
            }
            if (mHasMarkedLocation) {
                try {
                    mLatitude = Double.valueOf(mRegionParam.getAddrInfo().getLatitude());
                    mLongitude = Double.valueOf(mRegionParam.getAddrInfo().getLongitude());
                    // A zero in either coordinate is treated as absent. For example, latitude "0"
                    // with longitude "116.4" resets both to -1, while mHasMarkedLocation stays
                    // true.
                    if (mLatitude == 0|| mLongitude == 0) {
                        mLatitude = -1.0D;
                        mLongitude = -1.0D;
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }

        // A new fragment replaces whatever is in the container, using either the restored
        // coordinates or the -1 values.
        mMapFragment = MapFragment.newInstance(this, mLatitude, mLongitude);
        getSupportFragmentManager().beginTransaction().replace(R.id.map_fragment_container, mMapFragment).commit();

    }

    /**
     * Matches the province by id, then regionPath entries 0, 1 and 2 by id against the city,
     * district and sub-district lists. It stops at the first level with no match, so deeper
     * indices stay -1. With a two-entry path, mIndex2 and mIndex3 are set, get(2) throws, and the
     * catch leaves mIndex4 at -1.
     */
    private void initIndex() {
        try {
            if (mRegionData != null && mRegionParam != null && mRegionParam.getProvince() != null) {
                for (int i = 0; i < mRegionData.size(); i++) {
                    if (mRegionData.get(i).getProvinceId() == mRegionParam.getProvince().getProvinceId()) {
                        mIndex1 = i;
                        break;
                    }
                }
                if (mIndex1 == -1 || mRegionParam.getRegionPath() == null || mRegionParam.getRegionPath().size() <= 0) {
                    return;
                }

                List<RegionEntity.Region1> city_list = mRegionData.get(mIndex1).getCities();
                for (int i = 0; i < city_list.size(); i++) {
                    // Path entry 0 holds a city, so its regionId is compared with cityId; save
                    // writes the cityId into that entry's regionId to keep this round trip
                    // working.
                    if (mRegionParam.getRegionPath().get(0).getRegionId() == city_list.get(i).getCityId()) {
                        mIndex2 = i;
                        break;
                    }
                }
                if (mIndex2 == -1) {
                    return;
                }

                List<RegionEntity.Region1.Region2> region_list = mRegionData.get(mIndex1).getCities().get(mIndex2).getRegions();
                for (int i = 0; i < region_list.size(); i++) {
                    if (mRegionParam.getRegionPath().get(1).getRegionId() == region_list.get(i).getRegionId()) {
                        mIndex3 = i;
                        break;
                    }
                }
                if (mIndex3 == -1) {
                    return;
                }

                List<RegionEntity.Region1.Region2.Region3> region_sq_list = mRegionData.get(mIndex1).getCities().get(mIndex2).getRegions().get(mIndex3).getRegions();
                for (int i = 0; i < region_sq_list.size(); i++) {
                    if (mRegionParam.getRegionPath().get(2).getRegionId() == region_sq_list.get(i).getRegionId()) {
                        mIndex4 = i;
                        break;
                    }
                }

            }
        } catch (Exception e) {

        }

    }

    /**
     * Null until initRegionData parses the local file; every picker and save checks it or relies
     * on init having run after it was set.
     */
    private List<RegionEntity> mRegionData;

    @Override
    protected void handleMessage(Message msg) {

    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dispatches on the clicked view's id; each branch that opens a picker or acts on the
            // address hides the keyboard first.
            switch (v.getId()) {
                case R.id.ib_title_bar_back:
                    finish();
                    break;
                case R.id.tv_save:
                    hideKeyboard();
                    save();
                    break;
                case R.id.tv_region_province:
                    hideKeyboard();
                    if (mRegionData != null) {
                        // The current three indices preselect the picker. A new pick resets
                        // mIndex4 and clears the sub-district label, because the old sub-district
                        // belonged to the previous district.
                        RegionPickerDialog dialog = new RegionPickerDialog(ChooseLocationActivity.this, mRegionData,
                                mIndex1, mIndex2, mIndex3, new RegionPickerDialog.Callback() {
                            @Override
                            public void onResult(int index1, int index2, int index3) {
                                mIndex1 = index1;
                                mIndex2 = index2;
                                mIndex3 = index3;
                                mIndex4 = -1;

                                String item1 = index1 == -1 ? "" : mRegionData.get(index1).getProvinceName() + " ";
                                String item2 = index2 == -1 ? "" : mRegionData.get(index1).getCities().get(index2).getCityName() + " ";
                                String item3 = index3 == -1 ? "" : mRegionData.get(index1).getCities().get(index2).getRegions().get(index3).getRegionName();
                                mTvRegionProvince.setText(item1 + item2 + item3);
                                mTvRegionSq.setText("");
                                // Any region change invalidates an earlier mark, so the user must
                                // tap mark location again before saving.
                                mHasMarkedLocation = false;
                            }
                        });
                        dialog.show();
                    } else {
                        showToast("读取region数据失败");
                    }
                    break;
                case R.id.tv_region_sq:
                    hideKeyboard();
                    // The sub-district list lives under a specific district, so all three upper
                    // levels must be chosen first.
                    if (mIndex1 == -1 || mIndex2 == -1 || mIndex3 == -1) {
                        showToast("暂无可选商圈");
                    } else {
                        if (mTvRegionProvince.getText() == null || TextUtils.isEmpty(mTvRegionProvince.getText().toString())) {
                            // An empty region label sends the user to the region picker instead of
                            // the sub-district picker.
                            mTvRegionProvince.performClick();
                        } else {
                            if (mRegionData == null) {
                                showToast("读取region数据失败");
                            } else {
                                try {
                                    // Captured as final so the callback's index refers to exactly
                                    // this list, even if mIndex1 to mIndex3 change later.
                                    final List<RegionEntity.Region1.Region2.Region3> data = mRegionData.get(mIndex1).getCities().get(mIndex2).getRegions().get(mIndex3).getRegions();
                                    String[] names = new String[data.size()];
                                    for (int i = 0; i < data.size(); i++) {
                                        names[i] = data.get(i).getRegionName();
                                    }
                                    if (names.length == 0) {
                                        showToast("暂无可选商圈");
                                    } else {
                                        // mIndex4 preselects the current sub-district; -1 means
                                        // none is preselected.
                                        Region3PickerDialog dialog = new Region3PickerDialog(ChooseLocationActivity.this, names, mIndex4, new Region3PickerDialog.Callback() {
                                            @Override
                                            public void onResult(int index) {
                                                String item = index == -1 ? "" : data.get(index).getRegionName();
                                                mTvRegionSq.setText(item);
                                                mIndex4 = index;
                                                mHasMarkedLocation = false;
                                            }
                                        });
                                        dialog.show();
                                    }
                                } catch (Exception e) {

                                }
                            }
                        }
                    }
                    break;
                case R.id.tv_mark_location:
                    hideKeyboard();
                    // Marking needs a region and a typed address; each missing piece opens its
                    // picker or focuses its field.
                    if (mIndex1 == -1 || mIndex2 == -1 || mIndex3 == -1) {
                        showToast("请选择区域");
                        mTvRegionProvince.performClick();
                    } else {
                        if (mEtAddress.getText() == null || TextUtils.isEmpty(mEtAddress.getText().toString())) {
                            showToast("请输入地址");
                            mEtAddress.requestFocus();
                        } else {
                            if (mMapFragment != null) {
                                try {
                                    // The city name is passed to findLocation along with the
                                    // typed address.
                                    String city = mIndex2 == -1 ? "" : mRegionData.get(mIndex1).getCities().get(mIndex2).getCityName();
                                    String addr = mEtAddress.getText().toString();
                                    mMapFragment.findLocation(city, addr);
                                    // Set once findLocation returns without throwing; if anything
                                    // throws, the catch leaves the flag unchanged.
                                    mHasMarkedLocation = true;
                                } catch (Exception e) {
                                }
                            }
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Validates in order: region data loaded, three region levels chosen, address entered,
     * location marked. Only then does it build a fresh RegionParam and finish with RESULT_OK. With
     * no region data it returns silently.
     */
    private void save() {
        if (mRegionData == null) {
            return;
        }
        if (mIndex1 == -1 || mIndex2 == -1 || mIndex3 == -1) {
            showToast("请选择区域");
            mTvRegionProvince.performClick();
        } else {
            if (mEtAddress.getText() == null || TextUtils.isEmpty(mEtAddress.getText().toString())) {
                showToast("请输入地址");
                mEtAddress.requestFocus();
            } else {
                if (!mHasMarkedLocation) {
                    showToast("请点击“标注位置”按钮，标注您店铺的所在位置");
                    return;
                }
                // parameters:
                RegionParam regionParam = new RegionParam();

                // province:
                RegionParam.ProvinceEntity provinceEntity = new RegionParam.ProvinceEntity();
                provinceEntity.setProvinceId(mRegionData.get(mIndex1).getProvinceId());
                provinceEntity.setProvinceName(mRegionData.get(mIndex1).getProvinceName());
                regionParam.setProvince(provinceEntity);

                // region path:
                List<RegionParam.RegionPathEntity> region_list = new ArrayList<>();
                RegionParam.RegionPathEntity region1 = new RegionParam.RegionPathEntity();
                region1.setRegionName(mRegionData.get(mIndex1).getCities().get(mIndex2).getCityName());
                // The city level stores the cityId in both cityId and regionId, which is the value
                // initIndex compares path entry 0 against.
                region1.setCityId(mRegionData.get(mIndex1).getCities().get(mIndex2).getCityId()); // 我这里取得就是cityId
                region1.setRegionId(mRegionData.get(mIndex1).getCities().get(mIndex2).getCityId());
                RegionParam.RegionPathEntity region2 = new RegionParam.RegionPathEntity();
                region2.setRegionName(mRegionData.get(mIndex1).getCities().get(mIndex2).getRegions().get(mIndex3).getRegionName());
                region2.setCityId(mRegionData.get(mIndex1).getCities().get(mIndex2).getRegions().get(mIndex3).getCityId());
                region2.setRegionId(mRegionData.get(mIndex1).getCities().get(mIndex2).getRegions().get(mIndex3).getRegionId());
                // The region path holds two entries (city, district), or three when a sub-district
                // is chosen.
                RegionParam.RegionPathEntity region3 = null;
                if (mIndex4 != -1) {
                    region3 = new RegionParam.RegionPathEntity();
                    region3.setRegionName(mRegionData.get(mIndex1).getCities().get(mIndex2).getRegions().get(mIndex3).getRegions().get(mIndex4).getRegionName());
                    region3.setCityId(mRegionData.get(mIndex1).getCities().get(mIndex2).getRegions().get(mIndex3).getRegions().get(mIndex4).getCityId());
                    region3.setRegionId(mRegionData.get(mIndex1).getCities().get(mIndex2).getRegions().get(mIndex3).getRegions().get(mIndex4).getRegionId());
                }
                region_list.add(region1);
                region_list.add(region2);
                if (region3 != null) {
                    region_list.add(region3);
                }
                regionParam.setRegionPath(region_list);

                // address info:
                RegionParam.AddrInfoEntity addrInfoEntity = new RegionParam.AddrInfoEntity();
                addrInfoEntity.setTitle(mEtAddress.getText().toString());
                // The single address field supplies both the title and the detail.
                addrInfoEntity.setDetail(mEtAddress.getText().toString());
                if (mMapFragment != null) {
                    // Element 0 is read as longitude and element 1 as latitude. The map centre at
                    // save time overrides any coordinates restored earlier.
                    double[] newLocation = mMapFragment.getMapCenterCoordinate();
                    mLongitude = newLocation[0];
                    mLatitude = newLocation[1];
                }
                // String concatenation uses Double.toString, so an unset coordinate is written as
                // "-1.0".
                addrInfoEntity.setLatitude("" + mLatitude);
                addrInfoEntity.setLongitude("" + mLongitude);
                regionParam.setAddrInfo(addrInfoEntity);

                // pass the result
                Intent intent = getIntent();
                intent.removeExtra(EXTRA_REGION_PARAM);
                intent.putExtra(EXTRA_REGION_PARAM, new Gson().toJson(regionParam));
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }


    @Override
    public void onReceiveLocation(String province, String city, String district, String street) {
        // Without region data no name can be resolved, so the call is ignored and the current
        // selection stays.
        if (mRegionData == null) {
            return;
        }
        // 逆编码得到结果
        // 1. 根据省, 找到mRegionData中对应的RegionEntity

        mIndex1 = -1;
        // All four indices are cleared before matching, so a lookup that fails replaces the
        // previous selection with an empty one.
        mIndex2 = -1;
        mIndex3 = -1;
        mIndex4 = -1;

        try {
            // Names are compared exactly, and the labelled break ends the search at the first
            // matching province whether or not deeper levels match. If the province matches at i =
            // 2 but no city matches, mIndex1 is 2 and the others stay -1.
            end:
            for (int i = 0; i < mRegionData.size(); i++) {
                RegionEntity item_1 = mRegionData.get(i);
                if (TextUtils.equals(province, item_1.getProvinceName())) {
                    mIndex1 = i;
                    // 2. 对于item_1, 找到cities中对应的city
                    for (int j = 0; j < item_1.getCities().size(); j++) {
                        RegionEntity.Region1 item_2 = item_1.getCities().get(j);
                        if (TextUtils.equals(city, item_2.getCityName())) {
                            mIndex2 = j;
                            // 3. 对于item_2, 找到regions中对应的region
                            for (int k = 0; k < item_2.getRegions().size(); k++) {
                                RegionEntity.Region1.Region2 item_3 = item_2.getRegions().get(k);
                                if (TextUtils.equals(district, item_3.getRegionName())) {
                                    mIndex3 = k;
                                    // 4. 对于item_3, 找到regions中对应的region
                                    for (int m = 0; m < item_3.getRegions().size(); m++) {
                                        RegionEntity.Region1.Region2.Region3 item_4 = item_3.getRegions().get(m);
                                        if (TextUtils.equals(street, item_4.getRegionName())) {
                                            mIndex4 = m;
                                            break end;
                                        }
                                    }
                                    break end;
                                }
                            }
                            break end;
                        }
                    }
                    break end;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // 记录
            String item1 = mIndex1 == -1 ? "" : mRegionData.get(mIndex1).getProvinceName() + " ";
            String item2 = mIndex2 == -1 ? "" : mRegionData.get(mIndex1).getCities().get(mIndex2).getCityName() + " ";
            String item3 = mIndex3 == -1 ? "" : mRegionData.get(mIndex1).getCities().get(mIndex2).getRegions().get(mIndex3).getRegionName();
            mTvRegionProvince.setText(item1 + item2 + item3);
            // Clears the marked flag whenever at least one level matched, so save will require
            // another mark.
            if (!TextUtils.isEmpty(item1 + item2 + item3)) {
                mHasMarkedLocation = false;
            }
            String item4 = mIndex4 == -1 ? "" : mRegionData.get(mIndex1).getCities().get(mIndex2).getRegions().get(mIndex3).getRegions().get(mIndex4).getRegionName();
            mTvRegionSq.setText(item4);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新region数据, region数据存储在本地
     * (1) 三天内还没更新过；则从网上下载最新数据
     * (2) 三天内更新过; 则直接获取本地数据进行init操作
     */
    private void updateRegions() {
        long lastUpdateTime = PreferencesUtil.getLong("region_last_update_time");
        // 259200000 ms equals 3 × 24 × 60 × 60 × 1000, or 72 hours. Cached data is used while the
        // current time is below lastUpdateTime plus that value.
        if (259200000L + lastUpdateTime > System.currentTimeMillis()) {
            initRegionData();
            return;
        }
        // The request and the file write run on the io scheduler; the callbacks, which touch views
        // and preferences, run on the main thread.
        mSubscription = NeiruApplication.getApiService().getRegions()
                .subscribeOn(Schedulers.io())
                .map(new Func1<List<RegionEntity>, Uri>() {
                    @Override
                    public Uri call(List<RegionEntity> regionEntities) {
                        String data = new Gson().toJson(regionEntities);
                        // A timestamped name keeps the new file apart from the current one until
                        // onNext switches the stored path.
                        File file = new File(ChooseLocationActivity.this.getFilesDir(), "regions_file_" + System.currentTimeMillis());
                        Uri uri = FileUtil.saveString(data, file);
                        // A null Uri is treated as a failed save: the file is deleted and the
                        // exception routes the stream to onError.
                        if (uri == null) {
                            file.delete();
                            throw new RuntimeException("region数据下载保存失败");
                        }
                        return uri;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Uri>() {
                    @Override
                    public void onCompleted() {
                        hideLoadingDialog();
                        // Reads back the file that onNext just recorded, which parses the list and
                        // runs init.
                        initRegionData();
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideLoadingDialog();
                        // On failure mRegionData stays null and init never runs, so no map is
                        // attached and the region pickers only show a toast.
                        Toast.makeText(ChooseLocationActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onStart() {
                        // Runs when subscribe is called, before the request, so the dialog is
                        // created before onCompleted or onError can hide it.
                        showLoadingDialog();
                    }

                    @Override
                    public void onNext(Uri uri) {
                        if (uri == null) {
                            throw new RuntimeException("region数据下载保存失败");
                        } else {
                            try { // 删除之前的file
                                // The previous file is removed before its path is overwritten; a
                                // failure here is ignored and does not stop the update.
                                new File(PreferencesUtil.getString("region_data_path")).delete();
                            } catch (Exception e) {

                            }
                            // The path and the timestamp are saved together, so the next
                            // updateRegions skips the download and initRegionData reads this file.
                            PreferencesUtil.saveString("region_data_path", uri.getPath());
                            PreferencesUtil.saveLong("region_last_update_time", System.currentTimeMillis());
                            LogUtils.i("region数据下载成功，last_update:" + PreferencesUtil.getLong("region_last_update_time") + ", path:" + uri.getPath());
                        }
                    }
                });
    }


    /**
     * If the file is missing or empty, mRegionData keeps its previous value and init is skipped.
     */
    private void initRegionData() {
        String path = PreferencesUtil.getString("region_data_path");
        String data = FileUtil.readString(NeiruApplication.getContext(), path);
        if (!TextUtils.isEmpty(data)) {
            mRegionData = new Gson().fromJson(data, new TypeToken<List<RegionEntity>>() {
            }.getType());
            init();
        }
    }

    @Override
    public void showLoadingDialog() {
        // The dialog is created once and reused. Cancelling it stops the download and closes the
        // screen, since nothing works without region data.
        if (mLoadingDialog == null) {
            mLoadingDialog = new ProgressDialog(this, "", true);
            mLoadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (mSubscription != null && !mSubscription.isUnsubscribed()) {
                        mSubscription.unsubscribe();
                    }
                    finish();
                }
            });
        }
        mLoadingDialog.show();
    }

    @Override
    public void hideLoadingDialog() {
        // Requires showLoadingDialog to have run first; in updateRegions, onStart always comes
        // before onCompleted or onError.
        mLoadingDialog.dismiss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unsubscribing stops a pending download from calling back into the destroyed activity.
        if (mSubscription != null && !mSubscription.isUnsubscribed()) {
            mSubscription.unsubscribe();
        }
    }
}
