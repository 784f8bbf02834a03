/*
 * Builds a bottom-sheet picker whose columns come from the components of a TimeRangeData. Each
 * component gets a titled column with a NumberPicker listing its values and starting on its
 * default row. npMap keeps the component index of each built picker. On confirm, every picker's
 * current row is written back into that same TimeRangeData as its selected row, the action is
 * marked as confirm and the object is handed to the callback. Cancel, back press or an outside tap
 * close the dialog without changing the data.
 */
package com.dravirix.neirushop.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.dravirix.neirushop.R;
import com.dravirix.neirushop.entity.TimeRangeData;
import com.yalantis.ucrop.util.DensityUtil;

import java.util.HashMap;
import java.util.Map;

public class TimeRangePickerDialog extends Dialog {

    private Context mContext;
    private Callback mCallback;
    private TimeRangeData mData;

    public TimeRangePickerDialog(Context context, TimeRangeData data, Callback callback) {
        super(context, R.style.bottom_dialog_style);
        mContext = context;
        mData = data;
        mCallback = callback;
        initView();
    }

    private void initView() {
        // With no data or no components the dialog has no content view.
        if (mData == null || mData.getComponents()==null) {
            return;
        }
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_time_range_picker, null);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        TextView tvConfirm = (TextView) view.findViewById(R.id.tv_confirm);
        TextView tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
        LinearLayout contentLayout = (LinearLayout) view.findViewById(R.id.ll_layout);

        // Maps each component index to its picker; it is final so the confirm listener can read
        // it.
        final Map<Integer, NumberPicker> npMap = new HashMap<>();

        // Any exception while building ends the loop silently, and the columns added so far stay
        // on screen.
        try {
            tvTitle.setText(mData.getTitle());
            for (int i = 0; i < mData.getComponents().size(); i++) {
                //大容器
                LinearLayout itemLayout = new LinearLayout(mContext);
                // Zero width with weight 1 makes every column share the row width equally; for
                // example, three components each take a third.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.weight = 1;
                itemLayout.setOrientation(LinearLayout.VERTICAL);
                itemLayout.setLayoutParams(layoutParams);
                // 5dp converted to pixels, used for the title padding and the picker side margins.
                int padding = DensityUtil.dp2px(mContext, 5);

                //创建title
                TextView title = new TextView(mContext);
                title.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                title.setGravity(Gravity.CENTER);
                title.setPadding(padding, padding, padding, padding);
                title.setTextSize(16);
                itemLayout.addView(title);

                //创建分割线
                View divider = new View(mContext);
                divider.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(mContext, 0.5f)));
                divider.setBackgroundResource(R.drawable.cutting_line);
                itemLayout.addView(divider);

                //创建NumberPicker
                NumberPicker numberPicker = new NumberPicker(mContext);
                LinearLayout.LayoutParams npParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                npParam.leftMargin = padding;
                npParam.rightMargin = padding;
                numberPicker.setLayoutParams(npParam);
                itemLayout.addView(numberPicker);

                //将创建的itemLayout添加到父View中
                contentLayout.addView(itemLayout);

                //初始化title, NumberPicker
                title.setText(mData.getComponents().get(i).getTitle());
                // Configuration comes after the column is attached, and the picker enters npMap
                // only once configuration succeeds. A column whose setup threw is therefore still
                // shown but is never written back on confirm.
                numberPicker.setMinValue(0);
                // The range covers every value in the component, rows 0 to size-1.
                numberPicker.setMaxValue(mData.getComponents().get(i).getValue().size() - 1);
                numberPicker.setValue(mData.getComponents().get(i).getDefaultRow());
                // Copies the value list into a presized array for the displayed labels.
                String[] displayedValues = new String[mData.getComponents().get(i).getValue().size()];
                mData.getComponents().get(i).getValue().toArray(displayedValues);
                numberPicker.setDisplayedValues(displayedValues);
                // Blocks focus on the picker's inner text field, so rows are chosen by scrolling.
                numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);


                //存入 npMap
                npMap.put(i, numberPicker);
            }
        } catch (Exception e) {
        }

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimeRangePickerDialog.this.dismiss();
            }
        });
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimeRangePickerDialog.this.dismiss();
                if (mData != null) {
                    // The action is set before the rows are copied, so it is marked confirm even
                    // if the copy fails.
                    mData.setAction("confirm");
                    try {
                        // Keys are component indices, so each selected row lands on the component
                        // its picker was built from; a failure stops the copy, but the callback
                        // still runs.
                        for (Integer index : npMap.keySet()) {
                            mData.getComponents().get(index).setSelectedRow(npMap.get(index).getValue());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (mCallback != null) {
                        // Passes back the same TimeRangeData instance given to the constructor,
                        // now updated in place.
                        mCallback.onResult(mData);
                    }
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

    public interface Callback {
        void onResult(TimeRangeData data);
    }
}
