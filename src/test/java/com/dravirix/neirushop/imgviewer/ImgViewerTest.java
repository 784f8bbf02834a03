/*
 * Tests the full-screen image viewer with pictures served by the stub server. open() always passes
 * index 1, so each viewer starts on its second picture. Deleting removes the shown picture, and
 * the result returns the original positions of the pictures that were kept. Saving writes the
 * shown picture to the image directory, or shows a failure toast when the download fails.
 */
package com.dravirix.neirushop.imgviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravirix.neirushop.AppTest;
import com.dravirix.neirushop.R;
import com.dravirix.neirushop.util.FileUtil;
import com.dravirix.neirushop.util.MD5;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

public class ImgViewerTest extends AppTest {

    /**
     * The URLs go in as one JSON array string under image_urls, with showAction set and the
     * current index fixed at 1.
     */
    private ImgViewerActivity open(String... urls) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImgViewerActivity.class)
                .putExtra("image_urls", new JSONArray(java.util.Arrays.asList(urls)).toString())
                .putExtra("showAction", true).putExtra("currentIndex", 1);
        return Robolectric.buildActivity(ImgViewerActivity.class, intent).setup().get();
    }

    /**
     * A condition for waitFor that is true once the latest toast has exactly this text; unlike
     * waitForToast, it leaves the toasts in place.
     */
    private static Callable<Boolean> toast(final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        };
    }

    @Test
    public void showsFromCurrentIndexDeletesAndReturnsTheKeptIndexes() {
        final String a = server.url() + "/img/act1.png", b = server.url() + "/img/act2.png", c = server.url() + "/img/ad1.png";
        final ImgViewerActivity viewer = open(a, b, c);
        final TextView title = (TextView) viewer.findViewById(R.id.tv_title);
        // Index 1 of three pictures shows as 2/3, so the title counts from 1.
        assertEquals("2/3", title.getText().toString());
        final ViewPager pager = (ViewPager) viewer.findViewById(R.id.vp_images);
        assertEquals(1, pager.getCurrentItem());
        // Waits until every page has its image set and its pb_loading view gone, so the delete
        // below acts on loaded pages.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Picasso hands finished images over in batches 200 ms apart: let that time pass
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
                // The pager keeps one page on each side of the current one, so on index 1 it holds
                // all three pages as children.
                if (pager.getChildCount() != 3) {
                    return false;
                }
                for (int i = 0; i < pager.getChildCount(); i++) {
                    View p = pager.getChildAt(i);
                    if (((ImageView) p.findViewById(R.id.iv_image)).getDrawable() == null
                            || p.findViewById(R.id.pb_loading).getVisibility() != View.GONE) {
                        return false;
                    }
                }
                return true;
            }
        });

        // Deleting b leaves a and c and moves the viewer to index 0, so the title reads 1/2.
        viewer.findViewById(R.id.tv_delete).performClick();
        idle();
        assertEquals("1/2", title.getText().toString());
        assertEquals(0, pager.getCurrentItem());
        assertEquals(2, pager.getAdapter().getCount());

        // Back finishes with RESULT_OK and the kept pictures' original positions as strings: a was
        // 0 and c was 2.
        viewer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(viewer.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
        assertEquals("[\"0\",\"2\"]", shadowOf(viewer).getResultIntent().getStringExtra("indexs"));

        // deleting every image closes the viewer with an empty list
        ImgViewerActivity single = open(a);
        // With only one picture, deleting it finishes the viewer at once, with no back press.
        single.findViewById(R.id.tv_delete).performClick();
        assertTrue(single.isFinishing());
        assertEquals("[]", shadowOf(single).getResultIntent().getStringExtra("indexs"));
    }

    @Test
    public void savesTheShownImageToTheGallery() {
        String a = server.url() + "/img/act1.png", b = server.url() + "/img/act2.png";
        ImgViewerActivity viewer = open(a, b);
        // The viewer opens on b, so b is the picture that gets saved.
        viewer.findViewById(R.id.tv_save).performClick();
        waitFor(toast("图片保存成功"));
        // The file is named img_ plus the MD5 of the URL, with .jpg, in the app's image directory.
        // A length above zero shows the download was written.
        File saved = new File(FileUtil.getImageDir(viewer), "img_" + MD5.md5(b) + ".jpg");
        assertTrue(saved.length() > 0);

        // Index 1 is now a URL the stub server does not serve, so saving ends with the
        // download-failure toast.
        ImgViewerActivity missing = open(a, server.url() + "/img/none.png");
        missing.findViewById(R.id.tv_save).performClick();
        waitFor(toast("图片下载失败"));
    }
}
