/*
 * Drives the shop-creation wizard under Robolectric by clicking its views and handing each
 * launched picker screen's result back to the wizard through its controller. The first test goes
 * from a logged-in customer's home screen through all three steps, then checks the shop the test
 * server stored, the user's roles and the application's global role and shop data. The second test
 * checks what the wizard refuses: toasts, the first panel staying shown, and the next button
 * hiding as fields change. Both tests set NeiruApplication.mobile before the wizard opens.
 */
package com.dravirix.neirushop.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dravirix.neirushop.NeiruApplication;
import com.dravirix.neirushop.R;
import com.dravirix.neirushop.activity.AgreementActivity;
import com.dravirix.neirushop.activity.ChoseShopCatsActivity;
import com.dravirix.neirushop.activity.CreateShopActivity;
import com.dravirix.neirushop.activity.CustomerMainActivity;
import com.dravirix.neirushop.activity.MainActivity;
import com.dravirix.neirushop.activity.MapSearchActivity;
import com.dravirix.neirushop.activity.RegionActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

public class CreateShopTest extends ShopTest {

    @Test
    public void customerCreatesShopThroughTheWizard() throws Exception {
        final String mobile = register("123456");
        login(mobile, "123456");
        // Role starts at 0 here, and the end of the test expects 2, so submitting the wizard is
        // what changes it.
        NeiruApplication.role = 0;
        NeiruApplication.mobile = mobile;
        CustomerMainActivity home = Robolectric.buildActivity(CustomerMainActivity.class).setup().get();
        home.findViewById(R.id.tv_create_shop).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        // The controller is kept as well as the activity because pickFromGallery and answer take
        // it to hand results back into the wizard.
        final ActivityController<CreateShopActivity> c = Robolectric.buildActivity(CreateShopActivity.class, open).setup();
        final CreateShopActivity a = c.get();
        final LinearLayout cats = (LinearLayout) a.findViewById(R.id.shop_cats);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Step 3 later clicks this layout and expects its picker to list these categories,
                // so the test waits until all three have loaded.
                return cats.getChildCount() == 3;
            }
        });

        // step 1: the agreement, logo, name and phone numbers
        a.findViewById(R.id.agreement_to_activity).performClick();
        Intent agreement = shadowOf(a).getNextStartedActivity();
        WebView page = (WebView) Robolectric.buildActivity(AgreementActivity.class, agreement).setup().get().findViewById(R.id.webview_agree);
        // The agreement link must open the bundled merchant agreement page from the app's assets.
        assertEquals("file:///android_asset/MerchantProtocol.html", shadowOf(page).getLastLoadedUrl());
        ((CheckBox) a.findViewById(R.id.shop_agree_2)).setChecked(true);
        a.findViewById(R.id.shop_logo).performClick();
        pickFromGallery(c, 300, 300);
        ((EditText) a.findViewById(R.id.shop_name)).setText("美甲小铺");
        ((EditText) a.findViewById(R.id.shop_telephone)).setText("021-64001234");
        // The next button shows once the agreement is ticked, a logo is picked and the name and
        // phone are set; the second test shows it hides again for a bad phone or a blank name.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return a.findViewById(R.id.next_step).getVisibility() == View.VISIBLE;
            }
        });
        a.findViewById(R.id.shop_background).performClick();
        // A 600 by 400 picture is picked so that the effect of rotating it can be seen in its
        // width.
        pickFromGallery(c, 600, 400);
        ShadowActivity.IntentForResult crop = started(a, com.dravirix.neirushop.activity.CropImageUIActy.class);
        final com.dravirix.neirushop.activity.CropImageUIActy cropper = Robolectric.buildActivity(com.dravirix.neirushop.activity.CropImageUIActy.class, crop.intent).setup().get();
        // two turns of 90 degrees stand the picture on its head, as wide as it was
        cropper.findViewById(R.id.xuanzhuan).performClick();
        cropper.findViewById(R.id.xuanzhuan).performClick();
        // The rotated picture is read from the cropper's private bitmap field; after two 90 degree
        // turns it is 600 wide again, where one turn would give 400.
        Field turned = cropper.getClass().getDeclaredField("bitmap");
        turned.setAccessible(true);
        assertEquals(600, ((Bitmap) turned.get(cropper)).getWidth());
        cropper.findViewById(R.id.save).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return cropper.isFinishing();
            }
        });
        // The cropper has finished, so its result can now be handed back to the wizard before it
        // moves on.
        answer(c, crop, cropper);
        a.findViewById(R.id.next_step).performClick();

        // step 2: region, then the address found on the map
        a.findViewById(R.id.shop_region).performClick();
        ShadowActivity.IntentForResult region = started(a, RegionActivity.class);
        RegionActivity picker = Robolectric.buildActivity(RegionActivity.class, region.intent).setup().get();
        // City, district and business area are picked in that order, each from its own list.
        clickRow((ListView) picker.findViewById(R.id.city_listview), "上海市");
        clickRow((ListView) picker.findViewById(R.id.region_listview), "徐汇区");
        clickRow((ListView) picker.findViewById(R.id.business_listview), "徐家汇");
        answer(c, region, picker);
        a.findViewById(R.id.shop_address).performClick();
        ShadowActivity.IntentForResult address = started(a, MapSearchActivity.class);
        MapSearchActivity search = Robolectric.buildActivity(MapSearchActivity.class, address.intent).setup().get();
        ((EditText) search.findViewById(R.id.et_search)).setText("徐家汇");
        search.findViewById(R.id.tv_search).performClick();
        row((ListView) search.findViewById(R.id.lv_map_search), "徐家汇").findViewById(R.id.linearlayout).performClick();
        answer(c, address, search);
        // The detail field is filled with the three names picked above, joined with no separator.
        assertEquals("上海市徐汇区徐家汇", ((EditText) a.findViewById(R.id.shop_address_detail)).getText().toString());
        a.findViewById(R.id.next_step).performClick();

        // step 3: categories, service type and hours, then submit
        cats.performClick();
        ShadowActivity.IntentForResult chose = started(a, ChoseShopCatsActivity.class);
        ChoseShopCatsActivity catPicker = Robolectric.buildActivity(ChoseShopCatsActivity.class, chose.intent).setup().get();
        // it opens with the categories the step lists; 美睫 is dropped
        row((ListView) catPicker.findViewById(R.id.listview_shopcats), "美睫").performClick();
        catPicker.findViewById(R.id.button_confirm).performClick();
        answer(c, chose, catPicker);
        ((CheckBox) a.findViewById(R.id.shop_to_the_shop)).setChecked(true);
        ((EditText) a.findViewById(R.id.shop_begin_time)).setText("9");
        ((EditText) a.findViewById(R.id.shop_end_time)).setText("21");
        a.findViewById(R.id.next_step).performClick();
        // Submitting step 3 must end by starting MainActivity.
        Intent main = waitForNextStarted(a);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        JsonObject shop = server.shopOf(mobile);
        assertEquals("美甲小铺", shop.get("shop_name").getAsString());
        // Region 211 and the latitude are checked as the server received them from the region and
        // map steps.
        assertEquals("211", shop.get("region_id").getAsString());
        assertEquals("31.1956", shop.get("addr_latitude").getAsString());
        assertNotNull(server.image(shop.get("avatar").getAsString()));
        assertNotNull(server.image(shop.get("background").getAsString()));
        assertEquals("[{\"cat_id\":\"1\",\"cat_name\":\"美甲\"},{\"cat_id\":\"3\",\"cat_name\":\"美容\"}]", shop.get("categories").toString());
        // After creation the user also holds SHOP_MANAGER, the app's role is 2 and the shop data
        // is loaded with the new name.
        assertTrue(server.user(mobile).get("roles").toString().contains("SHOP_MANAGER"));
        assertEquals(2, NeiruApplication.role);
        assertEquals("美甲小铺", NeiruApplication.shopdata.getShop_name());
    }

    @Test
    public void wizardRefusesWhatItsChecksCatch() throws Exception {
        String mobile = register("123456");
        login(mobile, "123456");
        NeiruApplication.mobile = mobile;
        ActivityController<CreateShopActivity> c = Robolectric.buildActivity(CreateShopActivity.class).setup();
        CreateShopActivity a = c.get();
        View next = a.findViewById(R.id.next_step);
        // With the agreement not ticked, the first click is refused with a toast and the first
        // info panel stays visible.
        next.performClick();
        assertEquals("请同意云禾平台公约", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ln_create_info1).getVisibility());

        ((CheckBox) a.findViewById(R.id.shop_agree_2)).setChecked(true);
        a.findViewById(R.id.shop_logo).performClick();
        pickFromGallery(c, 120, 120);
        EditText name = (EditText) a.findViewById(R.id.shop_name);
        EditText phone = (EditText) a.findViewById(R.id.shop_mobile);
        name.setText("小铺");
        ((EditText) a.findViewById(R.id.shop_telephone)).setText("64001234");
        assertEquals(View.VISIBLE, next.getVisibility());
        // A ten-digit number starting with 2 hides the next button, and so does a name of only a
        // space.
        phone.setText("2390000000");
        assertEquals(View.GONE, next.getVisibility());
        // Putting back the registered mobile and a real name makes step 1 valid again, so the
        // click moves to step 2.
        phone.setText(mobile);
        name.setText(" ");
        assertEquals(View.GONE, next.getVisibility());
        name.setText("小铺");
        next.performClick();

        // the address needs a city first
        a.findViewById(R.id.shop_address).performClick();
        // With no region picked yet, the address click is refused: a toast, no activity started,
        // and the next button still hidden.
        assertEquals("请先选择所在地区", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(a).getNextStartedActivity());
        assertEquals(View.GONE, next.getVisibility());
    }
}
