/*
 * Drives the shop's product screens end to end under Robolectric against the test server, checking
 * both what the screens show and what the server stores. Each test calls newManager first. Some
 * tests seed products through NeiruApplication.productService; others build them through the add
 * screen. They then walk from ProductManagerActivity into the add, choose and edit screens with
 * next, and come back with returned, so the parent sees each child's result. Stored state is read
 * back through server.products for the shop id in NeiruApplication.shopdata. The helpers at the
 * end fill the add form, seed a product, pass through the crop screen and draw drag gestures.
 */
package com.dravirix.neirushop.products;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.dravirix.neirushop.AppTest;
import com.dravirix.neirushop.NeiruApplication;
import com.dravirix.neirushop.R;
import com.dravirix.neirushop.activity.AddProductActivity;
import com.dravirix.neirushop.activity.ChangeInfoActivity;
import com.dravirix.neirushop.activity.ChangeProductInfoActivity;
import com.dravirix.neirushop.activity.ChoseCatActivity;
import com.dravirix.neirushop.activity.ChoseProductStyleActivity;
import com.dravirix.neirushop.activity.ChoseProductTagActivity;
import com.dravirix.neirushop.activity.ChoseWorkersActivity;
import com.dravirix.neirushop.activity.CropImageUIActy;
import com.dravirix.neirushop.activity.ProductManagerActivity;
import com.dravirix.neirushop.widget.pulltorefrsh2.PullToRefreshListView;
import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Products of the shop centre: list, shelve, pin, delete, page, add and edit. */
public class ProductTest extends AppTest {

    /**
     * The worker is added through the service before the manager opens, so the worker chooser has
     * one row, 小美, to pick. The final assertions read the first stored product and check that each
     * chosen value landed in it.
     */
    @Test
    public void addProductWithCategoryStyleTagWorkerAndImage() throws Exception {
        newManager();
        String shopId = NeiruApplication.shopdata.getShop_id();
        NeiruApplication.workerService.addWorker(RuntimeEnvironment.getApplication(),
                new JSONObject().put("nick", "小美").put("mobile", newMobile()).toString());
        ProductManagerActivity manager = Robolectric.buildActivity(ProductManagerActivity.class).setup().get();
        manager.findViewById(R.id.title_bar_right_tv).performClick();
        AddProductActivity add = next(manager, AddProductActivity.class);
        fill(add);
        ((CheckBox) add.findViewById(R.id.checkbox_door_addproduct)).setChecked(true);
        ((EditText) add.findViewById(R.id.textview_doorprice_addproduct)).setText("150");
        // The category is chosen before the style, since the add screen will not open the style
        // chooser until a category is set, as addRefusedByTheChecks shows.
        add.findViewById(R.id.add_pro_type).performClick();
        ChoseCatActivity cat = next(add, ChoseCatActivity.class);
        ListView cats = (ListView) cat.findViewById(R.id.listview_cats_chosecat);
        row(cats, 0);
        shadowOf(cats).performItemClick(0);
        returned(add, cat);
        add.findViewById(R.id.add_pro_style).performClick();
        ChoseProductStyleActivity style = next(add, ChoseProductStyleActivity.class);
        // Row 1 of the style list is the one stored as 法式, as the styles assertion below shows;
        // the choice takes effect through the title bar's right button, not the row click alone.
        row((ListView) style.findViewById(R.id.listview_styles_chosecat), 1).performClick();
        style.findViewById(R.id.title_bar_right_tv).performClick();
        returned(add, style);
        add.findViewById(R.id.add_pro_tag).performClick();
        ChoseProductTagActivity tag = next(add, ChoseProductTagActivity.class);
        row((ListView) tag.findViewById(R.id.listview_chosetag), 0).performClick();
        tag.findViewById(R.id.title_bar_right_tv).performClick();
        returned(add, tag);
        add.findViewById(R.id.add_pro_worker).performClick();
        ChoseWorkersActivity workers = next(add, ChoseWorkersActivity.class);
        ListView workerRows = (ListView) workers.findViewById(R.id.listview_workers_forchose);
        row(workerRows, 0);
        shadowOf(workerRows).performItemClick(0);
        // Unlike the style and tag choosers, the worker chooser confirms with its own OK button.
        workers.findViewById(R.id.button_OK_choseworker).performClick();
        returned(add, workers);
        // the second picture slot shows once the first holds one
        assertEquals(View.GONE, add.findViewById(R.id.imageview_image2_addproduct).getVisibility());
        pickImage(add, R.id.imageview_image1_addproduct);
        cropped(add);
        assertEquals(View.VISIBLE, add.findViewById(R.id.imageview_image2_addproduct).getVisibility());
        // Saving finishes the add screen, and the manager must receive that result before the
        // success toast is checked.
        add.findViewById(R.id.button_OK_addproduct).performClick();
        returned(manager, add);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());

        JsonObject p = server.products(shopId).get(0);
        assertEquals("法式美甲", p.get("product_name").getAsString());
        assertEquals("美甲", p.get("cat_name").getAsString());
        // The checked door box and the 150 typed into the door price field arrive as to_the_door 1
        // and door_price 150.
        assertEquals("1", p.get("to_the_door").getAsString());
        assertEquals("150", p.get("door_price").getAsString());
        assertEquals("法式", p.getAsJsonArray("styles").get(0).getAsJsonObject().get("style_name").getAsString());
        assertEquals("新品", p.getAsJsonArray("tags").get(0).getAsJsonObject().get("tag_name").getAsString());
        assertEquals("小美", p.getAsJsonArray("workers").get(0).getAsJsonObject().get("worker_name").getAsString());
        // The picture from view slot image1 is stored under img0_url, so the views count slots
        // from 1 while the stored keys count from 0.
        assertNotNull(server.image(p.get("img0_url").getAsString()));
    }

    /**
     * Walks the add form's checks in the order the screen applies them: each save is refused with
     * a toast naming the first field that fails, and nothing reaches the server.
     */
    @Test
    public void addRefusedByTheChecks() throws Exception {
        newManager();
        AddProductActivity add = Robolectric.buildActivity(AddProductActivity.class).setup().get();
        add.findViewById(R.id.button_OK_addproduct).performClick();
        assertEquals("请填写作品名！", ShadowToast.getTextOfLatestToast());
        // fill gives every field a valid value, so each later step breaks one field at a time and
        // sees only that field's message.
        fill(add);
        ((EditText) add.findViewById(R.id.edittext_meiyueprice_addproduct)).setText("0");
        add.findViewById(R.id.button_OK_addproduct).performClick();
        assertEquals("作品价格不能为0！", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.edittext_meiyueprice_addproduct)).setText(".");
        add.findViewById(R.id.button_OK_addproduct).performClick();
        assertEquals("作品价格不能为0！", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.edittext_meiyueprice_addproduct)).setText("99");
        ((EditText) add.findViewById(R.id.edittext_price_addproduct)).setText("  ");
        add.findViewById(R.id.button_OK_addproduct).performClick();
        assertEquals("请填写作品原价！", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.edittext_price_addproduct)).setText(".");
        add.findViewById(R.id.button_OK_addproduct).performClick();
        assertEquals("作品价格不能为0！", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.edittext_price_addproduct)).setText("120");
        // With no category chosen, the style row shows a toast instead of opening its chooser.
        add.findViewById(R.id.add_pro_style).performClick();
        assertEquals("请先选择作品类别！", ShadowToast.getTextOfLatestToast());
        add.findViewById(R.id.button_OK_addproduct).performClick();
        assertEquals("请选择品类！", ShadowToast.getTextOfLatestToast());
        assertTrue(server.products(NeiruApplication.shopdata.getShop_id()).isEmpty());
    }

    @Test
    public void pinShelveAndDeleteFromTheList() throws Exception {
        newManager();
        String shopId = NeiruApplication.shopdata.getShop_id();
        newProduct("法式美甲");
        ProductManagerActivity manager = Robolectric.buildActivity(ProductManagerActivity.class).setup().get();
        ListView rows = ((PullToRefreshListView) manager.findViewById(R.id.listview_products_manager)).getRefreshableView();
        // newProduct stores ori_price 100, shop_price 80 and door_price 150. The row shows 150
        // after 价格:￥ and 80 after 到店:, so the labels do not follow the field names.
        assertTrue(texts(row(rows, 0)).containsAll(Arrays.asList("原价：100元", "价格:￥150元", "到店:80元")));
        row(rows, 0).findViewById(R.id.btn_product_item_top).performClick();
        // Pinning shows up as the button's text turning to 取消置顶 and the stored is_on_top becoming
        // 1.
        waitFor(() -> texts(row(rows, 0)).contains("取消置顶"));
        assertEquals("1", server.products(shopId).get(0).get("is_on_top").getAsString());

        row(rows, 0).findViewById(R.id.btn_product_item_shangjia).performClick();
        // Shelving takes the row out of the published list. The product stays stored, with status
        // OFF, and shows under the unpublished tab with a 上架 button.
        waitFor(() -> rows.getAdapter().isEmpty());
        assertEquals("OFF", server.products(shopId).get(0).get("status").getAsString());
        manager.findViewById(R.id.tab_unpub).performClick();
        assertTrue(texts(row(rows, 0)).contains("上架"));

        row(rows, 0).findViewById(R.id.btn_product_item_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()) && rows.getAdapter().isEmpty());
        assertTrue(server.products(shopId).isEmpty());
    }

    /**
     * 21 products is one more than the first page of 20, so pulling up must add exactly one row,
     * and pulling down must cut the list back to the first page.
     */
    @Test
    public void pullUpPagesAndPullDownRefreshes() throws Exception {
        newManager();
        for (int i = 0; i < 21; i++) {
            newProduct("作品" + i);
        }
        ActivityController<ProductManagerActivity> screen = Robolectric.buildActivity(ProductManagerActivity.class).setup();
        ProductManagerActivity manager = screen.get();
        PullToRefreshListView pull = (PullToRefreshListView) manager.findViewById(R.id.listview_products_manager);
        ListView rows = pull.getRefreshableView();
        row(rows, 0);
        assertEquals(20, rows.getAdapter().getCount());
        // Scrolled to the last row, a drag from y 400 to 0 pulls up; drag moves in 20 steps of -20
        // pixels: 380, 360 and so on down to 0.
        rows.setSelection(19);
        row(rows, 0);
        drag(pull, 400, 0);
        waitFor(() -> rows.getAdapter().getCount() == 21);
        rows.setSelection(0);
        row(rows, 0);
        // From the top, a drag from 10 to 410 pulls down in steps of 20: 30, 50 and so on up to
        // 410.
        drag(pull, 10, 410);
        waitFor(() -> rows.getAdapter().getCount() == 20);

        // Paged again, then back from another screen: the list starts over from the first page.
        rows.setSelection(19);
        row(rows, 0);
        drag(pull, 400, 0);
        waitFor(() -> rows.getAdapter().getCount() == 21);
        screen.pause().stop().restart().resume();
        waitFor(() -> rows.getAdapter().getCount() == 20);

        // A pull the server refuses still ends, so the next pull reloads.
        settle();
        rows.setSelection(0);
        row(rows, 0);
        refused(() -> drag(pull, 10, 410));
        // The refused pull empties the list completely, and the pull after it brings back the full
        // first page of 20, not 21.
        assertEquals(0, rows.getAdapter().getCount());
        drag(pull, 10, 410);
        waitFor(() -> rows.getAdapter().getCount() == 20);
        // Back on the screen with the server out of reach: the old rows go with their data.
        offline(() -> screen.pause().stop().restart().resume());
        assertTrue(texts(rows).isEmpty());
    }

    /**
     * The product is seeded with style id 11, which the editor shows as 日式. Unlike newProduct, it
     * carries duration, time cost and description but no door service.
     */
    @Test
    public void changeNameStylesAndImage() throws Exception {
        newManager();
        String shopId = NeiruApplication.shopdata.getShop_id();
        NeiruApplication.productService.addShopProduct(RuntimeEnvironment.getApplication(), new JSONObject()
                .put("product_name", "法式美甲").put("cat_id", "1").put("ori_price", "100").put("shop_price", "80").put("duration", "7")
                .put("time_cost", "2").put("description", "经典款").put("style_ids", new JSONArray().put("11")).toString());
        ProductManagerActivity manager = Robolectric.buildActivity(ProductManagerActivity.class).setup().get();
        ListView rows = ((PullToRefreshListView) manager.findViewById(R.id.listview_products_manager)).getRefreshableView();
        row(rows, 0).findViewById(R.id.edit_product).performClick();
        ChangeProductInfoActivity edit = next(manager, ChangeProductInfoActivity.class);
        // The editor's details arrive after it opens, so the test waits for the style text before
        // touching any row.
        waitFor(() -> texts(edit.findViewById(R.id.linear_productstyle_productinfo)).contains("日式"));

        edit.findViewById(R.id.pro_name).performClick();
        ChangeInfoActivity change = next(edit, ChangeInfoActivity.class);
        ((EditText) change.findViewById(R.id.edittext_info_change)).setText("日式美甲");
        change.findViewById(R.id.title_bar_right_tv).performClick();
        returned(edit, change);
        waitFor(() -> texts(edit.findViewById(R.id.pro_name)).contains("日式美甲"));
        // Once the change screen returns, the stored product_name already holds the new name,
        // without any save on the editor itself.
        assertEquals("日式美甲", server.products(shopId).get(0).get("product_name").getAsString());

        // 日式 off, 彩绘 on
        edit.findViewById(R.id.linear_addstyles_productinfo).performClick();
        ChoseProductStyleActivity style = next(edit, ChoseProductStyleActivity.class);
        ListView styles = (ListView) style.findViewById(R.id.listview_styles_chosecat);
        // A row click toggles its style: row 0, already chosen as 日式, is cleared and row 2 is
        // added, so the stored styles hold only style 13.
        row(styles, 0).performClick();
        row(styles, 2).performClick();
        style.findViewById(R.id.title_bar_right_tv).performClick();
        returned(edit, style);
        assertEquals("[{\"style_id\":\"13\",\"style_name\":\"彩绘\"}]", server.products(shopId).get(0).getAsJsonArray("styles").toString());
        assertEquals("[彩绘]", texts(edit.findViewById(R.id.linear_productstyle_productinfo)).toString());

        // The editor's second picture slot maps to img1_url. The test waits until the server holds
        // an image under that key.
        pickImage(edit, R.id.imageview_img2_productinfo);
        cropped(edit);
        waitFor(() -> server.image(server.products(shopId).get(0).get("img1_url").getAsString()) != null);
    }

    /**
     * The product is deleted on the server after its row is shown but before the edit button is
     * clicked, so the editor opens on an id the server no longer has.
     */
    @Test
    public void editProductDeletedElsewhere() throws Exception {
        newManager();
        newProduct("法式美甲");
        ProductManagerActivity manager = Robolectric.buildActivity(ProductManagerActivity.class).setup().get();
        ListView rows = ((PullToRefreshListView) manager.findViewById(R.id.listview_products_manager)).getRefreshableView();
        View edit = row(rows, 0).findViewById(R.id.edit_product);
        String id = server.products(NeiruApplication.shopdata.getShop_id()).get(0).get("product_id").getAsString();
        NeiruApplication.productService.deleteProduct(RuntimeEnvironment.getApplication(), id);
        edit.performClick();
        ChangeProductInfoActivity info = next(manager, ChangeProductInfoActivity.class);
        settle();
        // The load failed: the service toggles and the time rows still open their editors.
        info.findViewById(R.id.imageview_is_shop_productinfo).performClick();
        // Each toggle opens the change screen with what_change naming the field, shop_price or
        // door_price, even though no product was loaded.
        assertEquals("shop_price", waitForNextStarted(info).getStringExtra("what_change"));
        info.findViewById(R.id.imageview_is_door_productinfo).performClick();
        assertEquals("door_price", waitForNextStarted(info).getStringExtra("what_change"));
        info.findViewById(R.id.pro_day).performClick();
        // With nothing loaded, the day and keep-time editors start with an empty current_value.
        assertEquals("", waitForNextStarted(info).getStringExtra("current_value"));
        info.findViewById(R.id.pro_keep_time).performClick();
        assertEquals("", waitForNextStarted(info).getStringExtra("current_value"));

        // The server refuses the change: the editor says so and stays open.
        info.findViewById(R.id.pro_name).performClick();
        ChangeInfoActivity change = next(info, ChangeInfoActivity.class);
        ((EditText) change.findViewById(R.id.edittext_info_change)).setText("日式美甲");
        change.findViewById(R.id.title_bar_right_tv).performClick();
        waitForToast("修改失败！请重试");
        // A refused change keeps the change screen open so the value can be tried again.
        assertFalse(change.isFinishing());
    }

    // ---- helpers ----

    private static void fill(AddProductActivity add) {
        ((EditText) add.findViewById(R.id.edittext_productname_addproduct)).setText("法式美甲");
        ((EditText) add.findViewById(R.id.edittext_price_addproduct)).setText("120");
        ((EditText) add.findViewById(R.id.edittext_meiyueprice_addproduct)).setText("99");
        ((EditText) add.findViewById(R.id.edittext_time_addproduct)).setText("2");
        ((EditText) add.findViewById(R.id.edittext_keep_days_addproduct)).setText("14");
        ((EditText) add.findViewById(R.id.edittext_introduce)).setText("经典款");
    }

    /**
     * Seeds one product with door service on, category 1 and fixed prices 100, 80 and 150, so list
     * assertions can rely on those numbers for every seeded product.
     */
    private static void newProduct(String name) throws Exception {
        NeiruApplication.productService.addShopProduct(RuntimeEnvironment.getApplication(), new JSONObject()
                .put("product_name", name).put("cat_id", "1").put("ori_price", "100").put("shop_price", "80")
                .put("to_the_door", "1").put("door_price", "150").toString());
    }

    /** Saves the crop box of the crop screen the activity opened and hands it back. */
    private static void cropped(Activity from) {
        CropImageUIActy crop = next(from, CropImageUIActy.class);
        crop.findViewById(R.id.save).performClick();
        returned(from, crop);
    }

    /** A finger drawn down or up the view from one height to another. */
    private static void drag(View view, int fromY, int toY) {
        // Every event carries the same down time and event time t, so the gesture has no duration
        // and the view sees only the positions.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        // Twenty moves: the product (toY - fromY) * i is taken before dividing by 20. For the
        // 400-pixel spans used here, each step is exactly 20.
        for (int i = 1; i <= 20; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 20, 0));
        }
        // The up event lands on toY, the last move's position, so release adds no extra travel.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, toY, 0));
    }
}
