/*
 * Decodes the image file named by the "filepath" extra into a reduced bitmap and shows it in a
 * CropImageView so the user can rotate it or save the cropped area. onCreate computes the crop
 * frame size once from the screen width. Each rotation replaces the bitmap and resets the view
 * with that same frame. Saving writes the crop through FileCache on a new thread and returns the
 * file path as "cropImagePath".
 */
package com.dravirix.neirushop.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;

import com.dravirix.neirushop.R;
import com.dravirix.neirushop.util.CreateBitmapThumbnail;
import com.dravirix.neirushop.util.FileCache;
import com.dravirix.neirushop.util.LogUtils;
import com.dravirix.neirushop.widget.CropImageView;

/**
 * Activity 裁切图片主界面
 */
public class CropImageUIActy extends Activity {
    private CropImageView mCropImage;
    /**
     * Passed to the matrix as the rotation angle of each press.
     */
    private int degrees = 90;
    /**
     * Crop frame width in pixels; narrowed to the screen width on screens under 350 pixels wide.
     */
    private int drawWidth = 350;
    private int drawHeight = 350;
    private Bitmap bitmap = null;
    private String file_path;
    private static final String TAG = CropImageUIActy.class.getSimpleName();
    private FileCache fileCache;
    private Drawable drawable;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fragment_cropimage);

        file_path = getIntent().getStringExtra("filepath");
        fileCache = new FileCache(this);

        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        if (width < drawWidth) {
            drawWidth = width;
        }
        // The frame height is two thirds of the width, using integer division. A 1080-pixel screen
        // keeps a width of 350 and gives a height of 700/3 = 233; a 300-pixel screen gives 300 by
        // 200.
        drawHeight = (drawWidth * 2) / 3;
        bitmap = CreateBitmapThumbnail.getBitmapThumbnail(file_path, 900, 1350);

        mCropImage = (CropImageView) findViewById(R.id.cropImg);

        mCropImage.setDrawable(new BitmapDrawable(getResources(), bitmap), drawWidth, drawHeight);

        cropImage();

    }

    private void cropImage() {

        // 点击裁切
        findViewById(R.id.save).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The crop and file write run off the UI thread; the result intent carries
                        // the saved path back to the activity that started this one.
                        String pathStr = fileCache.addBitmapToSdCard(mCropImage.getCropImage());
                        Intent mIntent = new Intent();
                        LogUtils.i(TAG, "---> photoData CropImageUIActy pathStr: " + pathStr);
                        mIntent.putExtra("cropImagePath", pathStr);
                        setResult(RESULT_OK, mIntent);
                        // 关闭裁切
                        finish();
                    }
                }).start();
            }
        });

        // 顺时针旋转图片
        findViewById(R.id.xuanzhuan).setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(android.view.View v) {
                Matrix matrix = new Matrix();
                matrix.setRotate(degrees);
                // Each press builds a new bitmap from the current one, so each turns it 90 degrees
                // further.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                // The frame size is passed again unchanged, so the frame keeps its shape while the
                // rotated bitmap swaps width and height.
                mCropImage.setDrawable(new BitmapDrawable(getResources(), bitmap), drawWidth, drawHeight);
            }
        });

    }

}
