/*
 * Shows a bottom-anchored, full-width sheet with three text options and reports which one was
 * tapped through Callback. The constructor inflates the layout and wires every option to one
 * shared listener. That listener dismisses the dialog before invoking the matching callback
 * method, so the caller receives the choice only after the sheet has closed; cancel just
 * dismisses.
 */
package com.dravirix.neirushop.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravirix.neirushop.R;

public class ImagePickerDialog extends Dialog {
    private Activity mActivity;
    private Callback mCallback;

    /**
     * Dispatches on view id; with a null callback the two choice rows act as plain dismiss
     * buttons.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_take_photo:
                    dismiss();
                    if (mCallback!=null) {
                        mCallback.onTakePhotoChosen();
                    }
                    break;

                case R.id.tv_pick_from_gallery:
                    dismiss();
                    if (mCallback!=null) {
                        mCallback.onPickFromGalleryChosen();
                    }
                    break;

                case R.id.tv_cancel:
                    dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Uses the shared bottom dialog style; the three-argument form allows another theme.
     */
    public ImagePickerDialog(Activity activity, Callback callback) {
        this(activity, R.style.bottom_dialog_style, callback);
    }

    public ImagePickerDialog(Activity activity, int themeResId, Callback callback) {
        super(activity, themeResId);
        mActivity = activity;
        mCallback = callback;
        initView();
    }

    private void initView() {
        // Without an activity there is nothing to inflate from, so the dialog is left with no
        // content view.
        if (mActivity==null) {
            return;
        }
        View view = LayoutInflater.from(mActivity).inflate(R.layout.dialog_image_picker, null);
        TextView tvTakePhoto = (TextView) view.findViewById(R.id.tv_take_photo);
        TextView tvPickFromGallery = (TextView) view.findViewById(R.id.tv_pick_from_gallery);
        TextView tvCancel = (TextView) view.findViewById(R.id.tv_cancel);

        tvTakePhoto.setOnClickListener(mOnClickListener);
        tvPickFromGallery.setOnClickListener(mOnClickListener);
        tvCancel.setOnClickListener(mOnClickListener);

        Window window = this.getWindow();
        window.setWindowAnimations(R.style.bottom_dialog_anim); //添加动画
        window.setGravity(Gravity.BOTTOM); //设置对话框位置
        window.getDecorView().setPadding(0, 0, 0, 0); //设置 window decorview 的默认 padding 值
        // Fill the screen width while sizing the height to the inflated rows.
        window.getAttributes().width = LinearLayout.LayoutParams.MATCH_PARENT;
        window.getAttributes().height = LinearLayout.LayoutParams.WRAP_CONTENT;
        // Back press and taps outside both close the dialog without any callback firing.
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);
        this.setContentView(view);    //设置视图使之生效
    }

    public interface Callback {
        void onTakePhotoChosen();

        void onPickFromGalleryChosen();
    }
}
