/*
 * Shows a swipeable gallery of image URLs, received as a JSON array string. It can optionally
 * delete pages and can save the current image to storage, and when it closes it reports which of
 * the original images remain. The URLs are parsed into two lists: image_urls is shared with the
 * pager adapter and shrinks on delete, while image_urls_copy keeps the original order for index
 * lookup. Saving downloads the image with Picasso on an IO thread, writes it to a file named from
 * the URL's MD5, and toasts the outcome on the main thread.
 */
package com.dravirix.neirushop.imgviewer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dravirix.neirushop.R;
import com.dravirix.neirushop.NeiruApplication;
import com.dravirix.neirushop.util.FileUtil;
import com.dravirix.neirushop.util.MD5;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ImgViewerActivity extends FragmentActivity {

    private ViewPager vp_images;
    private ImagePagerAdapter mAdapter;
    private ImageView tv_back;
    private TextView tv_title;
    /**
     * This is the same list object the adapter holds as fileList, so removals here change the
     * pager's contents directly.
     */
    private ArrayList<String> image_urls = new ArrayList<>();
    //该数组用来复制一份输入图片集合
    private ArrayList<String> image_urls_copy = new ArrayList<>();
    private TextView tv_delete;
    private TextView mTvSaveImg;
    /**
     * Position read by the save button; only onPageSelected assigns it.
     */
    private int mIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_img_viewer);
        //获取到其他activity传过来的图片链接
        if (getIntent() == null || getIntent().getExtras() == null) {
            Toast.makeText(getApplicationContext(), "传入图片地址参数为空", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        try {
            // Both lists receive identical contents in the same order. A JSONException is only
            // logged, leaving the lists with whatever was added before it.
            JSONArray jarray = new JSONArray(getIntent().getStringExtra("image_urls"));
            for (int i = 0; i < jarray.length(); i++) {
                image_urls.add(jarray.getString(i));
                image_urls_copy.add(jarray.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        vp_images = (ViewPager) findViewById(R.id.vp_images);
        mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), image_urls);
        vp_images.setAdapter(mAdapter);
        tv_back = (ImageView) findViewById(R.id.tv_back);
        tv_delete = (TextView) findViewById(R.id.tv_delete);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("1/" + image_urls.size());
        tv_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                back();
            }
        });
        //如果是true启用右上角删除图片按钮

        if (getIntent().getBooleanExtra("showAction", false)) {
            tv_delete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Removes the current page's URL from the shared list, and
                    // notifyDataSetChanged rebuilds the pages from the shortened list. Removing
                    // the last image returns "[]" so the caller knows nothing remains. Otherwise
                    // the pager goes back to the first page and the title is reset to match.
                    image_urls.remove(vp_images.getCurrentItem());
                    mAdapter.notifyDataSetChanged();
                    if (image_urls.size() == 0) {
                        Intent intent = new Intent();
                        intent.putExtra("indexs", "[]");
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    } else {
                        vp_images.setCurrentItem(0);
                        tv_title.setText("1/" + image_urls.size());
                    }
                }
            });
        }

        vp_images.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                // arg0 is zero-based, so selecting position 2 of five images shows "3/5".
                tv_title.setText((arg0 + 1) + "/" + image_urls.size());
                mIndex = arg0;
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        // Applied after the page listener is attached; defaults to 0 when the extra is absent.
        vp_images.setCurrentItem(getIntent().getIntExtra("currentIndex", 0));

        mTvSaveImg = (TextView) findViewById(R.id.tv_save);

        mTvSaveImg.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (image_urls != null) {
                            // 下载图片
                            final String url = image_urls.get(mIndex);
                            // The download and save steps run on the IO scheduler, and the result
                            // is delivered on the main thread. Any RuntimeException thrown in a
                            // map step ends in onError, whose toast shows that exception's
                            // message.
                            Observable.just(url)
                                    .subscribeOn(Schedulers.io())
                                    .map(new Func1<String, Bitmap>() {
                                        @Override
                                        public Bitmap call(String s) {
                                            Bitmap tmp = null;
                                            try {
                                                // Picasso's synchronous get blocks this IO thread.
                                                // An IOException is only logged and becomes a null
                                                // bitmap, which the next step reports as a download
                                                // failure.
                                                tmp = Picasso.with(NeiruApplication.getContext()).load(s).get();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                            return tmp;
                                        }
                                    })
                                    .map(new Func1<Bitmap, Uri>() {
                                        @Override
                                        public Uri call(Bitmap bitmap) {
                                            if (bitmap == null) {
                                                throw new RuntimeException("图片下载失败");
                                            } else {
                                                // 保存 根据 url md5
                                                File tmpFile = new File(FileUtil.getImageDir(NeiruApplication.getContext()), "img_" + MD5.md5(url) + ".jpg");
                                                Uri tmpUri = FileUtil.saveBitmap(bitmap, tmpFile);
                                                if (tmpUri == null) {
                                                    throw new RuntimeException("图片保存失败");
                                                } else {
                                                    return tmpUri;
                                                }
                                            }
                                        }
                                    })
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Subscriber<Uri>() {
                                        @Override
                                        public void onCompleted() {

                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            Toast.makeText(NeiruApplication.getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                                        }

                                        @Override
                                        public void onNext(Uri uri) {
                                            Toast.makeText(NeiruApplication.getContext(), "图片保存成功", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                        }
                    }
                }
        );

    }


    private class ImagePagerAdapter extends FragmentStatePagerAdapter {
        public ArrayList<String> fileList;

        public ImagePagerAdapter(FragmentManager fm, ArrayList<String> fileList) {
            super(fm);
            this.fileList = fileList;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every existing page as gone on each data change,
            // so deletions are redrawn instead of leaving old fragments at their positions.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return fileList == null ? 0 : fileList.size();
        }

        @Override
        public Fragment getItem(int position) {
            String current_url = fileList.get(position);
            return ImageDetailFragment.newInstance(current_url);
        }

    }

    /**
     * Records, as a string, the original position in image_urls_copy of each remaining URL. For
     * example, originals [a,b,c] with b deleted give ["0","2"]. Because indexOf returns the first
     * match, duplicate URLs all map to the first occurrence's index. With no images left, the
     * activity finishes without setting a result.
     */
    private void back() {
        ArrayList<String> list_index = new ArrayList<>();
        for (int i = 0; i < image_urls.size(); i++) {
            if (image_urls_copy.contains(image_urls.get(i))) {
                list_index.add("" + image_urls_copy.indexOf(image_urls.get(i)));
            }
        }
        if (list_index.size() == 0) {
            finish();
        } else {
            Intent intent = new Intent();
            intent.putExtra("indexs", new Gson().toJson(list_index));
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Log.i("key_back", "============>pressed!");
        // Back is acted on at key release. Every key event, back or not, returns true and is not
        // passed to the superclass.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            back();
        }
        return true;
    }


}
