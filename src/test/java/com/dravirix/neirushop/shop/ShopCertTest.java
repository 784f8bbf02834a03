/*
 * Runs the shop certification and QR-code screens end to end against the server double through
 * Robolectric. Each test reaches its screen from a shop-centre grid position via fromGrid, which
 * returns the Intent the main screen started. The certification test fills three image panels with
 * pick, which goes through the shared gallery step and waits for the panel's ImageView to show an
 * image of the picked width. It then submits with commit and reads the shop back with
 * server.shopOf. To stand in for the next login after a denial, NeiruApplication.shopdata is
 * reloaded from the server record, so a new screen starts from the denied state.
 */
package com.dravirix.neirushop.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.Menu;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;

import com.dravirix.neirushop.NeiruApplication;
import com.dravirix.neirushop.R;
import com.dravirix.neirushop.activity.DimensionCodeActivity;
import com.dravirix.neirushop.activity.MainActivity;
import com.dravirix.neirushop.activity.ShopCertActivity;
import com.dravirix.neirushop.activity.ShopapplyCertActivity;
import com.dravirix.neirushop.api.model.ShopData;
import com.dravirix.neirushop.util.FileUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.Callable;

import cn.sharesdk.onekeyshare.OnekeyShare;

public class ShopCertTest extends ShopTest {

    /** The screen the shop centre's grid item opens. */
    private static Intent fromGrid(int position) {
        // shopCentre returns only once the grid view exists, so the item click below lands on a
        // real GridView.
        MainActivity main = shopCentre();
        GridView grid = (GridView) main.findViewById(R.id.gridview_shop_center);
        // Only the position is supplied, and it doubles as the id, with no row view; in these
        // tests position 3 opens certification and position 5 the QR code.
        grid.performItemClick(null, position, position);
        // getNextStartedActivity takes the oldest Intent not yet read, so nothing else may start a
        // screen from main before this call.
        return shadowOf(main).getNextStartedActivity();
    }

    /** Picks an image of the given width for the panel and waits until its upload shows it. */
    private static void pick(ActivityController<ShopCertActivity> c, int panel, int image, final int width) throws Exception {
        final ImageView view = (ImageView) c.get().findViewById(image);
        // The drawable is captured before the click so the wait can tell the uploaded image from
        // whatever the panel showed before.
        final Drawable before = view.getDrawable();
        c.get().findViewById(panel).performClick();
        // The height is fixed at 300 and only the width marks the image, which is why the
        // replacement licence later uses 401 instead of 400.
        pickFromGallery(c, width, 300);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both checks are needed: the reference check rules out the old drawable, and the
                // width check rules out any other drawable set in between.
                return view.getDrawable() != before && view.getDrawable().getIntrinsicWidth() == width;
            }
        });
    }

    /** Lets the screen's loads end and the licence they asked for show. */
    private static void shown(ShopCertActivity screen) {
        settle();
        final ImageView licence = (ImageView) screen.findViewById(R.id.imageview_license_img);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Null means the image loader has no load in progress for this view, so the
                // licence the screen asked for has been shown.
                return ImageLoader.getInstance().getLoadingUriForView(licence) == null;
            }
        });
    }

    private static void commit(Activity screen) {
        // The title bar's right text acts as submit; waiting for the success toast makes sure the
        // server has stored the submission before the test reads it back.
        screen.findViewById(R.id.title_bar_right_tv).performClick();
        waitForToast("提交成功");
    }

    @Test
    public void managerSubmitsCertificationAndAgainAfterDenial() throws Exception {
        String mobile = newManager();
        ActivityController<ShopCertActivity> c = Robolectric.buildActivity(ShopCertActivity.class, fromGrid(3)).setup();
        pick(c, R.id.linear_idcard_img1, R.id.imageview_idcard_img1, 400);
        pick(c, R.id.linear_idcard_img2, R.id.imageview_idcard_img2, 400);
        pick(c, R.id.linear_license_img, R.id.imageview_license_img, 400);
        commit(c.get());
        // After the first submission the status is REVIEWING, and each of the three image fields
        // names an upload the server holds.
        JsonObject shop = server.shopOf(mobile);
        assertEquals("REVIEWING", shop.get("certification_status").getAsString());
        String card = shop.get("shop_owner_id_card_img1").getAsString();
        assertNotNull(server.image(card));
        assertNotNull(server.image(shop.get("shop_owner_id_card_img2").getAsString()));
        String licence = shop.get("license_img").getAsString();
        assertNotNull(server.image(licence));

        // under review the screen only shows: no picker, no commit
        ShopCertActivity reviewing = Robolectric.buildActivity(ShopCertActivity.class).setup().get();
        // The latest popup is kept so that an unchanged reference after the tap proves that no
        // picker popup opened.
        PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        reviewing.findViewById(R.id.linear_license_img).performClick();
        assertSame(before, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        assertNull(shadowOf(reviewing).getNextStartedActivity());
        assertEquals(View.GONE, reviewing.findViewById(R.id.title_bar_right_tv).getVisibility());
        // The apply-cert screen's visible text must be exactly the pending-review notice and
        // nothing else.
        assertEquals(Arrays.asList("店铺认证资料已提交，请等待审核"),
                texts(Robolectric.buildActivity(ShopapplyCertActivity.class).setup().get().getWindow().getDecorView()));

        // the operator denies it; at the next login the shop shows it, and a new licence goes in by PUT
        server.decideCertification(shop.get("shop_id").getAsString(), false);
        // The shop data is rebuilt from the server's record, so the new screen sees the denied
        // status and the stored image names.
        NeiruApplication.shopdata = new Gson().fromJson(server.shopOf(mobile), ShopData.class);
        c = Robolectric.buildActivity(ShopCertActivity.class).setup();
        shown(c.get());
        // Width 401 tells the new licence apart from the 400-wide one already on the server.
        pick(c, R.id.linear_license_img, R.id.imageview_license_img, 401);
        // the reload after the upload leaves the picked licence on show
        shown(c.get());
        assertEquals(401, ((ImageView) c.get().findViewById(R.id.imageview_license_img)).getDrawable().getIntrinsicWidth());
        commit(c.get());
        shop = server.shopOf(mobile);
        assertEquals("REVIEWING", shop.get("certification_status").getAsString());
        // The ID card image name stays the same while the licence name changes, so the
        // resubmission replaced only the licence.
        assertEquals(card, shop.get("shop_owner_id_card_img1").getAsString());
        assertNotEquals(licence, shop.get("license_img").getAsString());
    }

    @Test
    public void managerSavesAndSharesTheShopQrCode() throws Exception {
        newManager();
        // External storage is marked mounted so that the save below has somewhere to write.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        final DimensionCodeActivity qr = Robolectric.buildActivity(DimensionCodeActivity.class, fromGrid(5)).setup().get();
        final ImageView code = (ImageView) qr.findViewById(R.id.shop_dimension);
        final BitmapFactory.Options qrSize = new BitmapFactory.Options();
        // inJustDecodeBounds decodes only the served PNG's size into outWidth and outHeight,
        // without allocating a bitmap; the shown and saved images must match that size.
        qrSize.inJustDecodeBounds = true;
        byte[] served = server.image(NeiruApplication.shopdata.getQr_code());
        BitmapFactory.decodeByteArray(served, 0, served.length, qrSize);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The wait ends only once a bitmap as wide as the served QR image is shown, not on
                // any earlier drawable.
                return code.getDrawable() instanceof BitmapDrawable
                        && ((BitmapDrawable) code.getDrawable()).getBitmap().getWidth() == qrSize.outWidth;
            }
        });
        qr.findViewById(R.id.title_bar_right_tv).performClick();
        // The right title button opens a PopupMenu; its item listener is then called directly with
        // the save and share items.
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        Menu items = menu.getMenu();
        File dir = FileUtil.getImageDir(qr);
        // The file count before saving lets the test require exactly one new file in the image
        // directory.
        int saved = dir.list().length;
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(items.findItem(R.id.save));
        File[] files = dir.listFiles();
        assertEquals(saved + 1, files.length);
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(files[files.length - 1].getPath(), size);
        assertEquals(qrSize.outWidth, size.outWidth);
        assertEquals(qrSize.outHeight, size.outHeight);

        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(items.findItem(R.id.share));
        // Sharing hands OnekeyShare the QR code's server URL, not the saved file, together with
        // the fixed share text.
        assertEquals(NeiruApplication.shopdata.getQr_code(), OnekeyShare.getLastShown().getImageUrl());
        assertEquals("扫一扫预约美丽", OnekeyShare.getLastShown().getText());
    }
}
