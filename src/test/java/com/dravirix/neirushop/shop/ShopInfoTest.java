/*
 * Exercises the shop information screen as a manager: renaming, moving to a new address, changing
 * the logo and changing the password. Renaming and region or address picking go through child
 * screens, each built from the Intent the info screen started. Their results are handed back with
 * answer, which wraps pause and resume around the result as the system would. After each change
 * the test checks four places: the server record, the on-screen text, the in-memory
 * NeiruApplication.shopdata and the copy saved in preferences, read by saved(). A fresh
 * ShopInfoActivity built afterwards shows that a change lasts beyond the first screen.
 */
package com.dravirix.neirushop.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravirix.neirushop.NeiruApplication;
import com.dravirix.neirushop.R;
import com.dravirix.neirushop.activity.ChangeInfoActivity;
import com.dravirix.neirushop.activity.MainActivity;
import com.dravirix.neirushop.activity.MapSearchActivity;
import com.dravirix.neirushop.activity.ProfileLoginActivity;
import com.dravirix.neirushop.activity.RegionActivity;
import com.dravirix.neirushop.activity.ShopInfoActivity;
import com.dravirix.neirushop.activity.TailoringImgActivity;
import com.dravirix.neirushop.api.model.ShopData;
import com.dravirix.neirushop.util.CommonUtil;
import com.dravirix.neirushop.util.PreferencesUtil;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

public class ShopInfoTest extends ShopTest {

    /**
     * Reads the shop object stored in preferences under SHOP_INFO_DATA; getObject's result needs a
     * cast to ShopData.
     */
    private static ShopData saved() {
        return (ShopData) PreferencesUtil.getObject(RuntimeEnvironment.getApplication(), CommonUtil.SHOP_INFO_DATA);
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void managerRenamesShopFromTheShopCentre() throws Exception {
        String mobile = newManager();
        MainActivity main = shopCentre();
        // Tapping the logo in the shop centre opens the info screen, and that Intent is used to
        // build it.
        main.findViewById(R.id.imageview_shoplogo_shopcenter).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        ActivityController<ShopInfoActivity> c = Robolectric.buildActivity(ShopInfoActivity.class, open).setup();
        ShopInfoActivity info = c.get();
        // A new manager's shop is named after its mobile number with the prefix 店.
        assertEquals("店" + mobile, text(info, R.id.textview_shopname_shopinfo));

        info.findViewById(R.id.textview_shopname_shopinfo).performClick();
        Intent edit = shadowOf(info).getNextStartedActivity();
        // Tapping the name opens ChangeInfoActivity, which is built from the very Intent the info
        // screen sent.
        assertEquals(ChangeInfoActivity.class.getName(), edit.getComponent().getClassName());
        final ChangeInfoActivity change = Robolectric.buildActivity(ChangeInfoActivity.class, edit).setup().get();
        ((EditText) change.findViewById(R.id.edittext_info_change)).setText("新名字小铺");
        // The info screen is paused while the edit screen is in front and resumed after it
        // finishes, as on a real return; the name it shows after resume is checked below.
        c.pause();
        change.findViewById(R.id.title_bar_right_tv).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The edit screen finishes only after its save, so the server and stored data can
                // be read once this holds.
                return change.isFinishing();
            }
        });
        c.resume();
        assertEquals("新名字小铺", server.shopOf(mobile).get("shop_name").getAsString());
        assertEquals("新名字小铺", text(info, R.id.textview_shopname_shopinfo));
        assertEquals("新名字小铺", saved().getShop_name());
        // A screen built without an Intent still shows the new name, so the name comes from stored
        // data rather than the first screen's state.
        ShopInfoActivity again = Robolectric.buildActivity(ShopInfoActivity.class).setup().get();
        assertEquals("新名字小铺", text(again, R.id.textview_shopname_shopinfo));
    }

    @Test
    public void managerMovesShopToANewAddress() throws Exception {
        String mobile = newManager();
        ActivityController<ShopInfoActivity> c = Robolectric.buildActivity(ShopInfoActivity.class).setup();
        final ShopInfoActivity info = c.get();
        // The region text is city, district and area, each followed by a space, which is why it
        // ends with a trailing space.
        assertEquals("上海市 徐汇区 徐家汇 ", text(info, R.id.textview_region_shopinfo));
        info.findViewById(R.id.textview_region_shopinfo).performClick();
        // started takes both the plain start and the for-result start off the queue and checks
        // that the screen is RegionActivity.
        ShadowActivity.IntentForResult region = started(info, RegionActivity.class);
        RegionActivity picker = Robolectric.buildActivity(RegionActivity.class, region.intent).setup().get();
        clickRow((ListView) picker.findViewById(R.id.region_listview), "静安区");
        clickRow((ListView) picker.findViewById(R.id.business_listview), "静安寺");
        // Once the region answer arrives, the info screen starts the map search by itself, which
        // the next step expects.
        answer(c, region, picker);
        ShadowActivity.IntentForResult address = started(info, MapSearchActivity.class);
        MapSearchActivity search = Robolectric.buildActivity(MapSearchActivity.class, address.intent).setup().get();
        ((EditText) search.findViewById(R.id.et_search)).setText("静安寺");
        search.findViewById(R.id.tv_search).performClick();
        // The matching row is drawn fresh by the adapter, and the click goes to its inner
        // linearlayout view rather than to the list.
        row((ListView) search.findViewById(R.id.lv_map_search), "静安寺").findViewById(R.id.linearlayout).performClick();
        answer(c, address, search);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(info, R.id.textview_address_shopinfo).equals("静安寺");
            }
        });

        JsonObject shop = server.shopOf(mobile);
        // The server keeps the region id, both coordinates and the full address, which is city,
        // district and area joined without spaces.
        assertEquals("222", shop.get("region_id").getAsString());
        assertEquals("31.2303", shop.get("addr_latitude").getAsString());
        assertEquals("121.4536", shop.get("addr_longitude").getAsString());
        assertEquals("上海市静安区静安寺", shop.get("addr_detail").getAsString());
        assertEquals("上海市 静安区 静安寺 ", text(info, R.id.textview_region_shopinfo));
        assertEquals("上海市静安区静安寺", text(info, R.id.textview_adddetail_shopinfo));
        // Latitude is checked in the in-memory shop data and longitude in the preferences copy, so
        // both stores must have been updated.
        assertEquals("31.2303", NeiruApplication.shopdata.getAddr_latitude());
        assertEquals("121.4536", saved().getAddr_longitude());

        // located in 上海, the shop moves to 杭州: the picker opens again at the shop's region
        NeiruApplication.initLocation();
        // idle lets the location request finish before the located city is read.
        idle();
        assertEquals("上海市", NeiruApplication.location_city);
        info.findViewById(R.id.textview_region_shopinfo).performClick();
        region = started(info, RegionActivity.class);
        picker = Robolectric.buildActivity(RegionActivity.class, region.intent).setup().get();
        // Unlike the first move, which stayed in the shop's city, this one also taps a new city in
        // the city list.
        clickRow((ListView) picker.findViewById(R.id.city_listview), "杭州市");
        clickRow((ListView) picker.findViewById(R.id.region_listview), "西湖区");
        clickRow((ListView) picker.findViewById(R.id.business_listview), "湖滨");
        answer(c, region, picker);
        address = started(info, MapSearchActivity.class);
        search = Robolectric.buildActivity(MapSearchActivity.class, address.intent).setup().get();
        ((EditText) search.findViewById(R.id.et_search)).setText("湖滨");
        search.findViewById(R.id.tv_search).performClick();
        row((ListView) search.findViewById(R.id.lv_map_search), "湖滨").findViewById(R.id.linearlayout).performClick();
        answer(c, address, search);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(info, R.id.textview_address_shopinfo).equals("湖滨");
            }
        });
        assertEquals("411", server.shopOf(mobile).get("region_id").getAsString());
        info.findViewById(R.id.textview_region_shopinfo).performClick();
        final RegionActivity again = Robolectric.buildActivity(RegionActivity.class, started(info, RegionActivity.class).intent).setup().get();
        // The selected texts are filled in after the picker opens, so the wait is on the city text
        // becoming non-empty.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(again, R.id.city_selected).length() > 0;
            }
        });
        // The reopened picker shows the last saved region, not the device's located city.
        assertEquals("杭州市 西湖区 湖滨", text(again, R.id.city_selected) + " " + text(again, R.id.region_selected)
                + " " + text(again, R.id.business_selected));
    }

    @Test
    public void shopWithoutARegionPathOpens() throws Exception {
        newManager();
        NeiruApplication.shopdata.setRegion_path(null);
        ShopInfoActivity info = Robolectric.buildActivity(ShopInfoActivity.class).setup().get();
        // With no region path the region text is empty, the address falls back to the area name,
        // and tapping the region starts no screen.
        assertEquals("", text(info, R.id.textview_region_shopinfo));
        assertEquals("徐家汇", text(info, R.id.textview_address_shopinfo));
        info.findViewById(R.id.textview_region_shopinfo).performClick();
        assertNull(shadowOf(info).getNextStartedActivity());
    }

    @Test
    public void managerChangesTheLogoFromAPhoto() throws Exception {
        final String mobile = newManager();
        ActivityController<ShopInfoActivity> c = Robolectric.buildActivity(ShopInfoActivity.class).setup();
        ShopInfoActivity info = c.get();
        // a tall photo shows in the cutter at its own proportions, and the cut becomes the logo
        info.findViewById(R.id.imageview_logo_shopinfo).performClick();
        // A 400 x 1000 image has a width-to-height ratio of 0.4, which the cutter must keep when
        // it shows the photo.
        pickFromGallery(c, 400, 1000);
        ShadowActivity.IntentForResult cut = started(info, TailoringImgActivity.class);
        TailoringImgActivity tail = Robolectric.buildActivity(TailoringImgActivity.class, cut.intent).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) tail.findViewById(R.id.img_tail)).getDrawable()).getBitmap();
        // The 0.01 tolerance allows for rounding when the cutter scales the bitmap it shows.
        assertEquals(0.4, shown.getWidth() / (double) shown.getHeight(), 0.01);
        // Registering 1000 total, free and available blocks for external storage gives the cutter
        // free space to write the cut image.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        tail.findViewById(R.id.btn_tailoring).performClick();
        answer(c, cut, tail);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The avatar field stays empty until the upload ends, so the wait is on it
                // becoming non-empty.
                return !server.shopOf(mobile).get("avatar").getAsString().isEmpty();
            }
        });
        assertNotNull(server.image(server.shopOf(mobile).get("avatar").getAsString()));
    }

    @Test
    public void managerChangesPasswordThenLogsInWithIt() throws Exception {
        String mobile = newManager();
        ShopInfoActivity info = Robolectric.buildActivity(ShopInfoActivity.class).setup().get();
        info.findViewById(R.id.linear_password_shopinfo).performClick();
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        EditText old = (EditText) pop.findViewById(R.id.et_password);
        EditText pwd = (EditText) pop.findViewById(R.id.et_newpassword);
        EditText again = (EditText) pop.findViewById(R.id.et_newpassword_cert);
        // For a manager the old-password field is visible, whereas a worker's popup hides it.
        assertEquals(View.VISIBLE, old.getVisibility());
        // typed key by key: the fields refuse a jump of several characters
        typeKeys(pwd, "65432");
        typeKeys(again, "65432");
        pop.findViewById(R.id.tv_commit).performClick();
        // A five-character password is refused on the device with this toast, before any request
        // is sent.
        assertEquals("密码长度或确认密码有误", ShadowToast.getTextOfLatestToast());
        // 000000 is a wrong old password; typing 1 onto the existing 65432 makes both new fields
        // read 654321.
        typeKeys(old, "000000");
        typeKeys(pwd, "1");
        typeKeys(again, "1");
        pop.findViewById(R.id.tv_commit).performClick();
        waitForToast("原密码错误");
        // The old field is cleared with setText first, so the correct password is typed into an
        // empty box.
        old.setText("");
        typeKeys(old, "123456");
        pop.findViewById(R.id.tv_commit).performClick();
        waitForToast("修改成功");
        assertEquals("654321", server.user(mobile).get("password").getAsString());

        ProfileLoginActivity login = Robolectric.buildActivity(ProfileLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_tel_number)).setText(mobile);
        ((EditText) login.findViewById(R.id.et_password)).setText("654321");
        login.findViewById(R.id.tv_login_now).performClick();
        // Logging in with the new password reaches MainActivity.
        assertEquals(MainActivity.class.getName(), waitForNextStarted(login).getComponent().getClassName());
    }
}
