/*
 * Shows a single-column NumberPicker over a string array at the bottom of the screen and reports
 * the chosen position through Callback on confirm. The constructor normalizes the start index,
 * then initView inflates the layout, fills the picker via setupNumberPicker and styles the window.
 * An empty array is swapped for a one-entry placeholder, so the picker always has at least one
 * row.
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

public class Region3PickerDialog extends Dialog {
    private NumberPicker mNumberPicker;
    private Context mContext;
    private Callback mCallback;
    private String[] mData;
    private int mIndex = 0;
    private String[] mDefaultRegion = new String[]{"全部区域"};

    public Region3PickerDialog(Context context, String[] data, int index, Callback callback) {
        super(context, R.style.bottom_dialog_style);
        mContext = context;
        mData = data;
        mCallback = callback;
        // -1 means there is no previous choice, so the picker starts at the first row.
        mIndex = index == -1 ? 0 : index;
        initView();
    }

    private void initView() {
        // Without data or a callback no view is built and the dialog has no content.
        if (mData==null || mCallback == null) {
            return;
        }
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_region3_picker, null);
        mNumberPicker = (NumberPicker) view.findViewById(R.id.np_1);
        TextView tvConfirm = (TextView) view.findViewById(R.id.tv_confirm);
        TextView tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
        setupNumberPicker(mIndex);

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Region3PickerDialog.this.dismiss();
            }
        });
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Region3PickerDialog.this.dismiss();
                if (mCallback!=null) {
                    // Reports the picker position, which is an index into the data array; with the
                    // placeholder it is 0.
                    mCallback.onResult(mNumberPicker.getValue());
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

    private void setupNumberPicker(int index) {
        if (mData.length == 0) {
            mData = mDefaultRegion;
        }
        mNumberPicker.setDisplayedValues(mData);
        mNumberPicker.setMinValue(0);
        mNumberPicker.setMaxValue(mData.length - 1);
        // An index past the end falls back to the first row: with 3 entries, index 5 becomes 0.
        index = index > mData.length - 1 ? 0 : index;
        mNumberPicker.setValue(index);
        // Keeps the picker's inner text field from taking focus, so values are chosen by scrolling
        // rather than typing.
        mNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    }

    public interface Callback {
        void onResult(int value);
    }
}
