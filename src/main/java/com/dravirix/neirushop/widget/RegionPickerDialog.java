/*
 * Shows a three-column province, city and district picker over a list of RegionEntity at the
 * bottom of the screen and reports the three chosen indices on confirm. initView builds the
 * columns in order, each from the selection in the column before it. Listeners on the first two
 * columns rebuild the columns to their right whenever they scroll. Any column with no entries
 * shows the single placeholder array, and confirm maps such a column to -1 instead of a position.
 * Cancel, back press or an outside tap close it without a callback.
 */
package com.dravirix.neirushop.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.dravirix.neirushop.R;
import com.dravirix.neirushop.entity.RegionEntity;

import java.util.ArrayList;
import java.util.List;

public class RegionPickerDialog extends Dialog {
    private NumberPicker mNumberPicker1;
    private NumberPicker mNumberPicker2;
    private NumberPicker mNumberPicker3;
    private Context mContext;
    private Callback mCallback;
    private List<RegionEntity> mData;
    /**
     * Start positions for the three columns, with -1 already turned into 0.
     */
    private int mIndex1, mIndex2, mIndex3;
    private String[] mDefaultRegion = new String[]{"全部区域"};

    public RegionPickerDialog(Context context, List<RegionEntity> data, int index1, int index2, int index3, Callback callback) {
        super(context, R.style.bottom_dialog_style);
        mContext = context;
        mData = data;
        mCallback = callback;
        mIndex1 = index1 == -1 ? 0 : index1;
        mIndex2 = index2 == -1 ? 0 : index2;
        mIndex3 = index3 == -1 ? 0 : index3;
        initView();
    }

    private void initView() {
        // Without data or a callback nothing is inflated and the dialog stays empty.
        if (mData==null || mCallback == null) {
            return;
        }
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_region_picker, null);
        mNumberPicker1 = (NumberPicker) view.findViewById(R.id.np_1);
        mNumberPicker2 = (NumberPicker) view.findViewById(R.id.np_2);
        mNumberPicker3 = (NumberPicker) view.findViewById(R.id.np_3);
        TextView tvConfirm = (TextView) view.findViewById(R.id.tv_confirm);
        TextView tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
        setupNumberPicker1(mIndex1);
        // The province column's value is mIndex1 kept within the list, so it is used below.
        setupNumberPicker2(mNumberPicker1.getValue(), mIndex2);
        setupNumberPicker3(mNumberPicker1.getValue(), mIndex2, mIndex3);
        // A new province resets both lower columns to their first entries; for example, scrolling
        // from province 2 to province 4 rebuilds the cities of province 4 at row 0 and that city's
        // districts at row 0.
        mNumberPicker1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                setupNumberPicker2(newVal, 0);
                setupNumberPicker3(newVal, 0, 0);
            }
        });
        mNumberPicker2.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // A new city keeps the province and restarts the districts at row 0.
                setupNumberPicker3(mNumberPicker1.getValue(), newVal, 0);
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegionPickerDialog.this.dismiss();
            }
        });
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegionPickerDialog.this.dismiss();
                if (mCallback!=null) {
                    // The != compares array identity with mDefaultRegion, so a column that was
                    // handed the placeholder array reports -1 rather than its position 0.
                    int index1 = mNumberPicker1.getDisplayedValues() != mDefaultRegion ? mNumberPicker1.getValue(): -1;
                    int index2 = mNumberPicker2.getDisplayedValues() != mDefaultRegion ? mNumberPicker2.getValue(): -1;
                    int index3 = mNumberPicker3.getDisplayedValues() != mDefaultRegion ? mNumberPicker3.getValue(): -1;
                    mCallback.onResult(index1, index2, index3);
                }
            }
        });

        Window window = this.getWindow();
        window.setWindowAnimations(R.style.bottom_dialog_anim); //添加动画
        window.setGravity(Gravity.BOTTOM); //设置对话框位置
        window.getDecorView().setPadding(0, 0, 0, 0); //设置 window decorview 的默认 padding 值
        window.getAttributes().width = LinearLayout.LayoutParams.MATCH_PARENT;
        window.getAttributes().height = LinearLayout.LayoutParams.WRAP_CONTENT;
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);
        this.setContentView(view);    //设置视图使之生效
    }

    /**
     * Province names are kept in list order, so the picker position is an index into mData.
     */
    private void setupNumberPicker1(int index) {
        String[] items = new String[mData.size()];
        for (int i = 0; i < mData.size(); i++) {
            items[i] = mData.get(i).getProvinceName();
        }

        if (items.length == 0) {
            items = mDefaultRegion;
        }

        mNumberPicker1.setDisplayedValues(items);
        mNumberPicker1.setMinValue(0);
        mNumberPicker1.setMaxValue(items.length - 1);
        // An out-of-range start index falls back to 0; for example, index 7 with 5 provinces
        // becomes 0.
        index = index > items.length - 1 ? 0 : index;
        mNumberPicker1.setValue(index);
        mNumberPicker1.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    }

    private void setupNumberPicker2(int index1, int index2) {
        // An empty province list has no cities, so the column shows the placeholder.
        List<RegionEntity.Region1> data2 = mData.isEmpty() ? new ArrayList<RegionEntity.Region1>() : mData.get(index1).getCities();
        String[] items2 = new String[data2.size()];
        for (int i = 0; i < data2.size(); i++) {
            items2[i] = data2.get(i).getCityName();
        }
        if (items2.length == 0) {
            items2 = mDefaultRegion;
        }
        // Shrinking the range to a single row before swapping the displayed array keeps the old
        // range from exceeding a shorter new list, which could make NumberPicker read past the new
        // array.
        mNumberPicker2.setValue(0);
        mNumberPicker2.setMaxValue(0);
        mNumberPicker2.setDisplayedValues(items2);
        mNumberPicker2.setMinValue(0);
        mNumberPicker2.setMaxValue(items2.length - 1);
        // Same clamp as the province column, checked against the city count.
        index2 = index2 > items2.length - 1 ? 0 : index2;
        mNumberPicker2.setValue(index2);
        mNumberPicker2.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    }

    private void setupNumberPicker3(int index1, int index2, int index3) {
        List<RegionEntity.Region1.Region2> data3 = null;
        try {
            // Any failure here, such as an index past the city list or a missing city list, is
            // caught and leaves data3 null, so the column falls back to the placeholder.
            data3 = mData.get(index1).getCities().get(index2).getRegions();
        } catch (Exception e) {
            e.printStackTrace();
        }
        String[] items3 = new String[0];


        if (data3!=null) {
            items3 = new String[data3.size()];
            for (int i = 0; i < data3.size(); i++) {
                items3[i] = data3.get(i).getRegionName();
            }
        }
        if (items3.length == 0) {
            items3 = mDefaultRegion;
        }
        // Same range reset as the city column before the new districts are installed.
        mNumberPicker3.setValue(0);
        mNumberPicker3.setMaxValue(0);
        mNumberPicker3.setDisplayedValues(items3);
        mNumberPicker3.setMinValue(0);
        mNumberPicker3.setMaxValue(items3.length - 1);
        index3 = index3 > items3.length - 1 ? 0 : index3;
        mNumberPicker3.setValue(index3);
        mNumberPicker3.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    }

    /**
     * Receives the province, city and district indices, each -1 when that column held only the
     * placeholder.
     */
    public interface Callback {
        void onResult(int index1, int index2, int index3);
    }
}
