/*
 * Offers two save actions for a ShareData item, its poster image or its QR code image, in a bottom
 * sheet. Tapping either one dismisses the dialog and subscribes to saveBitmap. saveBitmap
 * downloads the image with Picasso on an IO thread, writes it as a JPEG under the app image
 * directory and emits the saved Uri on the main thread. The subscriber only shows a toast: a
 * success message on onNext or the exception message on onError. saveBitmap is static, so it can
 * be used without the dialog.
 */
package com.dravirix.neirushop.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravirix.neirushop.R;
import com.dravirix.neirushop.NeiruApplication;
import com.dravirix.neirushop.entity.ShareData;
import com.dravirix.neirushop.util.FileUtil;
import com.dravirix.neirushop.util.MD5;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SaveImgDialog extends Dialog {
    private static final String TYPE_UNKNOWN_DESCRIPTION = "unknown";
    private static final String TYPE_SHOP = "shop";
    private static final String TYPE_SHOP_DESCRIPTION = "店铺";
    private static final String TYPE_ITEM = "item";
    private static final String TYPE_ITEM_DESCRIPTION = "项目";

    private Context mContext;
    private ShareData mData;

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Without share data every button, cancel included, does nothing.
            if (mData == null) {
                return;
            }
            switch (v.getId()) {
                case R.id.tv_save_poster:
                // Both save rows share one path and differ only in which URL they read.
                case R.id.tv_save_qrCode:
                    SaveImgDialog.this.dismiss();
                    String imgUrl;
                    if (v.getId() == R.id.tv_save_qrCode) {
                        imgUrl = mData.getQrCodeUrl();
                    } else {
                        imgUrl = mData.getPosterUrl();
                    }
                    // Subscribing starts the work; the subscription is not kept, so it runs on
                    // after the dialog is gone.
                    SaveImgDialog.saveBitmap(imgUrl)
                            .subscribe(new Subscriber<Uri>() {
                                @Override
                                public void onCompleted() {
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // Uses the application context, which stays valid after this
                                    // dialog has been dismissed. The message comes from the
                                    // RuntimeException thrown in saveBitmap or from any other
                                    // failure in the chain.
                                    Toast.makeText(NeiruApplication.getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onNext(Uri uri) {
                                    Toast.makeText(NeiruApplication.getContext(), "图片保存成功", Toast.LENGTH_SHORT).show();
                                }
                            });
                    break;

                case R.id.tv_cancel:
                    SaveImgDialog.this.dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    public SaveImgDialog(Context context, ShareData data) {
        this(context, R.style.bottom_dialog_style, data);
    }

    public SaveImgDialog(Context context, int themeResId, ShareData data) {
        super(context, themeResId);
        mContext = context;
        mData = data;
        initView();
    }

    private void initView() {
        // A missing context or missing data leaves the dialog without a content view.
        if (mContext == null || mData == null) {
            return;
        }
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_share, null);
        TextView tvSavePoster = (TextView) view.findViewById(R.id.tv_save_poster);
        TextView tvSaveQrCode = (TextView) view.findViewById(R.id.tv_save_qrCode);
        TextView tvCancel = (TextView) view.findViewById(R.id.tv_cancel);

        tvSavePoster.setOnClickListener(mOnClickListener);
        tvSaveQrCode.setOnClickListener(mOnClickListener);
        tvCancel.setOnClickListener(mOnClickListener);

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
     * subscribeOn moves the just emission and both map steps onto the IO scheduler, which
     * Picasso's blocking get() needs because it may not run on the main thread; observeOn delivers
     * the results back on the main thread.
     */
    public static Observable<Uri> saveBitmap(final String url) {
        return Observable.just(url)
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, Bitmap>() {
                    @Override
                    public Bitmap call(String s) {
                        // A failed download becomes null here, and the next step raises it as an
                        // error.
                        Bitmap bitmap = null;
                        try {
                            bitmap = Picasso.with(NeiruApplication.getContext()).load(s).get();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        return bitmap;
                    }
                })
                .map(new Func1<Bitmap, Uri>() {
                    @Override
                    public Uri call(Bitmap bitmap) {
                        if (bitmap == null) {
                            throw new RuntimeException("图片下载失败");
                        }
                        // The file name is built from the MD5 of the URL, so the same URL always
                        // maps to the same file name.
                        File imageFile = new File(FileUtil.getImageDir(NeiruApplication.getContext()), "img_" + MD5.md5(url) + ".jpg");
                        Uri imageUri = FileUtil.saveBitmap(bitmap, imageFile);
                        // A null Uri from FileUtil marks a failed write and becomes an onError.
                        if (imageUri == null) {
                            throw new RuntimeException("图片保存失败");
                        }
                        return imageUri;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

}
