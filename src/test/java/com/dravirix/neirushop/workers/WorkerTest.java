/*
 * Robolectric tests that drive the shop's worker screens by clicks and then check both what the
 * screens show (toasts, list rows, labels) and what the fake `server` stored. Most tests start
 * from `newManager` or `newShopWorker`, seed products, workers or orders straight through the
 * `NeiruApplication` services, and then open an activity. They follow each screen change with
 * `next` and bring results back with `returned`. Saving and loading run asynchronously, so
 * assertions that depend on them sit behind `waitFor` or `waitForToast`. The shop id comes from
 * the static `NeiruApplication.shopdata`, and every test reads it only after the manager has been
 * created.
 */
package com.dravirix.neirushop.workers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.dravirix.neirushop.AppTest;
import com.dravirix.neirushop.NeiruApplication;
import com.dravirix.neirushop.R;
import com.dravirix.neirushop.activity.AddWorkerActivity;
import com.dravirix.neirushop.activity.ChangeInfoActivity;
import com.dravirix.neirushop.activity.ChangeWorkerInfoActivity;
import com.dravirix.neirushop.activity.ChooseWorkerActivity;
import com.dravirix.neirushop.activity.ChoseProductsActivity;
import com.dravirix.neirushop.activity.TailoringImgActivity;
import com.dravirix.neirushop.activity.WorkerInfoActivity;
import com.dravirix.neirushop.activity.WorkerListActivity;
import com.dravirix.neirushop.main.MainTest;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** Workers of the shop centre: list, add, edit, delete, link to products, assign to an order. */
public class WorkerTest extends AppTest {

    /**
     * Accepted in every successful add; `addRefusedByTheChecks` uses the same number with the
     * final `X` replaced by `1`, and the form rejects that as an illegal ID card number.
     */
    private static final String ID_CARD = "11010519491231002X";

    @Test
    public void addWorkerFromTheList() throws Exception {
        newManager();
        String shopId = NeiruApplication.shopdata.getShop_id();
        // Created before the list opens, so the product chooser has this product as row 0.
        String product = newProduct("法式美甲");
        ActivityController<WorkerListActivity> list = Robolectric.buildActivity(WorkerListActivity.class).setup();
        list.get().findViewById(R.id.title_bar_right_tv).performClick();
        // The title bar's right button starts the add form, and `next` hands back the activity it
        // launched.
        AddWorkerActivity add = next(list.get(), AddWorkerActivity.class);
        fill(add, "小美", ID_CARD, "13700000001");
        pickImage(add, R.id.imageview_photo_workerinfo);
        // the product chosen first is still chosen when the chooser opens again
        for (int i = 0; i < 2; i++) {
            add.findViewById(R.id.button_addproduct_workerinfo).performClick();
            ChoseProductsActivity chose = next(add, ChoseProductsActivity.class);
            // Only the first pass clicks a row; the second pass confirms without touching the
            // list, so the single product asserted below must come from the chooser keeping the
            // first pick.
            if (i == 0) {
                row((ListView) chose.findViewById(android.R.id.list), 0).performClick();
            }
            chose.findViewById(R.id.button_OK_choseproduct).performClick();
            returned(add, chose);
        }
        // An exact one-element list, so a duplicate added on the second pass would fail here too.
        assertEquals(Collections.singletonList("法式美甲"), texts(add.findViewById(R.id.linear_products_workerinfo)));
        add.findViewById(R.id.button_OK_workerinfo).performClick();
        // The save is asynchronous: the form finishes only after the server accepts it, and only
        // then is the toast checked.
        waitFor(() -> add.isFinishing());
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());

        // The shop is new, so its only worker is the one just added.
        JsonObject worker = server.workers(shopId).get(0);
        assertEquals("小美", worker.get("nick").getAsString());
        assertEquals(ID_CARD, worker.get("id_card_no").getAsString());
        assertNotNull(server.image(worker.get("avatar").getAsString()));
        assertEquals(product, worker.getAsJsonArray("products").get(0).getAsJsonObject().get("product_id").getAsString());
        // Saving a worker also gives the mobile number's user account a role list that contains
        // `WORKER`; this is checked as a substring of that JSON.
        assertTrue(server.user("13700000001").getAsJsonArray("roles").toString().contains("WORKER"));
        // Pausing and resuming makes the list load again, and the new row appears only once that
        // load completes.
        list.pause().resume();
        ListView rows = (ListView) list.get().findViewById(R.id.listview_workers_show);
        waitFor(() -> texts(row(rows, 0)).contains("小美"));
    }

    @Test
    public void addRefusedByTheChecks() throws Exception {
        newManager();
        AddWorkerActivity add = Robolectric.buildActivity(AddWorkerActivity.class).setup().get();
        // With every field empty, the name message is shown first.
        add.findViewById(R.id.button_OK_workerinfo).performClick();
        assertEquals("请输入姓名！", ShadowToast.getTextOfLatestToast());
        fill(add, "小美", "110105194912310021", "13700000002");
        // The name and a different ID number are now filled but no photo is picked, so the photo
        // check comes after the name check.
        add.findViewById(R.id.button_OK_workerinfo).performClick();
        assertEquals("请选择照片！", ShadowToast.getTextOfLatestToast());
        pickImage(add, R.id.imageview_photo_workerinfo);
        // Only the ID number is left to check, and its last digit makes it invalid.
        add.findViewById(R.id.button_OK_workerinfo).performClick();
        assertEquals("请输入合法的身份证号", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        // None of the three refusals sent a worker to the server.
        assertTrue(server.workers(NeiruApplication.shopdata.getShop_id()).isEmpty());
    }

    @Test
    public void addWorkerInTheOtherForm() throws Exception {
        newManager();
        // This second form sends the picked image through the crop screen before saving, which is
        // why `tailored` follows `pickImage`.
        WorkerInfoActivity add = Robolectric.buildActivity(WorkerInfoActivity.class).setup().get();
        fill(add, "小红", ID_CARD, "13700000003");
        pickImage(add, R.id.imageview_photo_workerinfo);
        tailored(add);
        add.findViewById(R.id.button_OK_workerinfo).performClick();
        waitFor(() -> add.isFinishing());
        JsonObject worker = server.workers(NeiruApplication.shopdata.getShop_id()).get(0);
        assertEquals("13700000003", worker.get("mobile").getAsString());
        assertNotNull(server.image(worker.get("avatar").getAsString()));
    }

    @Test
    public void editAndDeleteWorker() throws Exception {
        String shopId = newShopWorker();
        ChangeWorkerInfoActivity edit = openWorker();
        // The profile shows the ID card number that `newShopWorker` stored.
        assertTrue(texts(edit.findViewById(R.id.changeworkerinfo_activity)).contains(ID_CARD));
        edit.findViewById(R.id.layout_name).performClick();
        ChangeInfoActivity change = next(edit, ChangeInfoActivity.class);
        ((EditText) change.findViewById(R.id.edittext_info_change)).setText("小丽");
        change.findViewById(R.id.title_bar_right_tv).performClick();
        returned(edit, change);
        // The new name shows on the profile only after the server accepts it; the stored nick is
        // checked next.
        waitFor(() -> texts(edit.findViewById(R.id.tv_name)).contains("小丽"));
        assertEquals("小丽", server.workers(shopId).get(0).get("nick").getAsString());

        edit.findViewById(R.id.button_todoor_changeworkerinfo).performClick();
        // After the click the button's tag reads "0" while the stored `to_the_door` turns from "0"
        // (set in `newShopWorker`) to "1"; both values are asserted as shown.
        waitFor(() -> "0".equals(edit.findViewById(R.id.button_todoor_changeworkerinfo).getTag()));
        assertEquals("1", server.workers(shopId).get(0).get("to_the_door").getAsString());
        pickImage(edit, R.id.layout_avatar);
        tailored(edit);
        // The new avatar's path is read on every poll, so the wait ends only once the server holds
        // an image for the updated path.
        waitFor(() -> server.image(server.workers(shopId).get(0).get("avatar").getAsString()) != null);

        edit.findViewById(R.id.title_bar_right_tv).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> edit.isFinishing());
        assertTrue(server.workers(shopId).isEmpty());
    }

    @Test
    public void linkProductsToWorker() throws Exception {
        String shopId = newShopWorker();
        newProduct("法式美甲");
        ChangeWorkerInfoActivity edit = openWorker();
        edit.findViewById(R.id.linear_changeproduct_workerinfo).performClick();
        ChoseProductsActivity chose = next(edit, ChoseProductsActivity.class);
        ListView products = (ListView) chose.findViewById(android.R.id.list);
        row(products, 0);
        // a pull the server refuses still ends, so the next pull reloads
        refused(() -> MainTest.pull(chose.findViewById(R.id.listview_products_forchose), 400));
        // The refused refresh leaves the adapter empty instead of keeping the rows loaded before
        // it.
        assertEquals(0, products.getAdapter().getCount());
        // A second pull, which the server now accepts, fills the list again so row 0 can be
        // picked.
        MainTest.pull(chose.findViewById(R.id.listview_products_forchose), 400);
        row(products, 0).performClick();
        chose.findViewById(R.id.button_OK_choseproduct).performClick();
        returned(edit, chose);
        // The server keeps the product's name on the worker's product link.
        assertEquals("法式美甲", server.workers(shopId).get(0).getAsJsonArray("products").get(0).getAsJsonObject().get("product_name").getAsString());
        assertEquals(Collections.singletonList("法式美甲"), texts(edit.findViewById(R.id.linear_products_workerinfo)));
    }

    @Test
    public void backOnTheListWithTheServerOutOfReach() throws Exception {
        newShopWorker();
        ActivityController<WorkerListActivity> list = Robolectric.buildActivity(WorkerListActivity.class).setup();
        ListView rows = (ListView) list.get().findViewById(R.id.listview_workers_show);
        row(rows, 0);
        offline(() -> list.pause().resume());
        // no row is left showing a worker the list no longer holds
        assertTrue(texts(rows).isEmpty());
    }

    @Test
    public void assignWorkerToOrder() throws Exception {
        String shopId = newShopWorker();
        String product = newProduct("法式美甲");
        // A second worker, 小红, is linked to the ordered product; 小美 from `newShopWorker` has no
        // products.
        NeiruApplication.workerService.addWorker(RuntimeEnvironment.getApplication(), new JSONObject()
                .put("nick", "小红").put("mobile", newMobile()).put("product_ids", new org.json.JSONArray().put(product)).toString());
        String order = server.addOrder(shopId, Collections.singletonMap("product_id", product));
        ChooseWorkerActivity choose = Robolectric.buildActivity(ChooseWorkerActivity.class, new Intent().putExtra("orderId", order)).setup().get();
        ListView rows = (ListView) choose.findViewById(R.id.listview_choosewoker);
        // only the worker who does the ordered product is offered
        assertEquals(Collections.singletonList("小红"), texts(row(rows, 0)));
        // Exactly one row, so 小美 is left out of the list.
        assertEquals(1, rows.getAdapter().getCount());
        shadowOf(rows).performItemClick(0);
        waitFor(() -> choose.isFinishing());
        // Picking a worker closes the chooser with `RESULT_OK` and records the worker's name on
        // the order.
        assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
        assertEquals("小红", server.order(order).get("worker_name").getAsString());
    }

    @Test
    public void editWorkerDeletedElsewhere() throws Exception {
        String shopId = newShopWorker();
        String id = server.workers(shopId).get(0).get("worker_id").getAsString();
        ChangeWorkerInfoActivity edit = openWorker();
        // The worker is deleted behind the open editor's back, so the editor still shows the
        // deleted worker.
        NeiruApplication.workerService.deleteWorker(RuntimeEnvironment.getApplication(), id);
        // The server refuses the change: the editor says so and stays open.
        edit.findViewById(R.id.layout_name).performClick();
        ChangeInfoActivity change = next(edit, ChangeInfoActivity.class);
        ((EditText) change.findViewById(R.id.edittext_info_change)).setText("小丽");
        change.findViewById(R.id.title_bar_right_tv).performClick();
        waitForToast("修改失败！请重试");
        // The change screen stays open after the refusal.
        assertFalse(change.isFinishing());
    }

    @Test
    public void assignRefusedForACancelledOrder() throws Exception {
        String shopId = newShopWorker();
        String order = server.addOrder(shopId, Collections.singletonMap("product_id", newProduct("法式美甲")));
        ChooseWorkerActivity choose = Robolectric.buildActivity(ChooseWorkerActivity.class, new Intent().putExtra("orderId", order)).setup().get();
        ListView rows = (ListView) choose.findViewById(R.id.listview_choosewoker);
        // The chooser is filled while the order is still open; it is cancelled only afterwards.
        row(rows, 0);
        server.setOrderStatus(order, "ORDER_CANCELLED");
        shadowOf(rows).performItemClick(0);
        waitForToast("数据错误");
        assertFalse(choose.isFinishing());
        // The worker id stays an empty string, so the refused assignment stored nothing.
        assertEquals("", server.order(order).get("worker_id").getAsString());
    }

    @Test
    public void aRowDrawnAgainForAnotherWorkerShowsThatWorker() throws Exception {
        String shopId = newShopWorker();
        // 小红 is added after 小美, so she is row 1 in both lists, and her avatar points at an image
        // the fake server serves.
        String red = new JSONObject(NeiruApplication.workerService.addWorker(RuntimeEnvironment.getApplication(), new JSONObject()
                .put("nick", "小红").put("mobile", newMobile()).put("avatar", server.url() + "/img/act1.png").toString())
                .getData()).getString("worker_id");
        server.setWorkerLevel(red, "3");
        // the shop's list, as when scrolled: 小红's row drawn for 小美 (level 0) shows no full heart
        ListView rows = (ListView) Robolectric.buildActivity(WorkerListActivity.class).setup().get()
                .findViewById(R.id.listview_workers_show);
        // Level "3" gives three full hearts out of five.
        assertEquals(3, fullHearts(row(rows, 1)));
        // Passing 小红's row to `getView` as the row to reuse for position 0 (小美) must clear all
        // three of her hearts.
        assertEquals(0, fullHearts(rows.getAdapter().getView(0, row(rows, 1), rows)));
        // the order's worker chooser: 小红's row, once her picture shows, drawn for 小美 (no picture)
        ChooseWorkerActivity choose = Robolectric.buildActivity(ChooseWorkerActivity.class,
                new Intent().putExtra("orderId", server.addOrder(shopId, Collections.emptyMap()))).setup().get();
        ListView choices = (ListView) choose.findViewById(R.id.listview_choosewoker);
        ImageView avatar = (ImageView) row(choices, 1).findViewById(R.id.worker_avatar);
        // Waits until 小红's picture has replaced the default avatar before her row is reused.
        waitFor(() -> shadowOf(avatar.getDrawable()).getCreatedFromResId() != R.drawable.icon_default_avatar);
        choices.getAdapter().getView(0, row(choices, 1), choices);
        // Redrawing the row for a worker without a picture puts the default avatar back instead of
        // leaving 小红's.
        assertEquals(R.drawable.icon_default_avatar, shadowOf(avatar.getDrawable()).getCreatedFromResId());
    }

    // ---- helpers ----

    private static int fullHearts(View row) {
        // Counts the five evaluation images that have a background; for example, a worker at level
        // "3" has backgrounds on three of them and returns 3.
        int n = 0;
        for (int id : new int[] {R.id.image_evaluation1, R.id.image_evaluation2, R.id.image_evaluation3,
                R.id.image_evaluation4, R.id.image_evaluation5}) {
            n += row.findViewById(id).getBackground() != null ? 1 : 0;
        }
        return n;
    }

    /**
     * Both `AddWorkerActivity` and `WorkerInfoActivity` are filled through these same three view
     * ids.
     */
    private static void fill(Activity form, String name, String idCard, String mobile) {
        ((EditText) form.findViewById(R.id.edittext_name_workerinfo)).setText(name);
        ((EditText) form.findViewById(R.id.edittext_idnum_workerinfo)).setText(idCard);
        ((EditText) form.findViewById(R.id.edittext_telnum_workerinfo)).setText(mobile);
    }

    private static String newProduct(String name) throws Exception {
        // Creates a shop product in category "1" with fixed prices through the product service,
        // which acts on the current manager's shop.
        String reply = NeiruApplication.productService.addShopProduct(RuntimeEnvironment.getApplication(), new JSONObject()
                .put("product_name", name).put("cat_id", "1").put("ori_price", "100").put("shop_price", "80").toString()).getData();
        // The reply's data is JSON, and only its `product_id` is kept for later linking and
        // orders.
        return new JSONObject(reply).getString("product_id");
    }

    /** A new manager's shop with one worker 小美; returns the shop id. */
    private static String newShopWorker() throws Exception {
        newManager();
        // 小美 starts with `to_the_door` "0" and the shared valid ID number, which the edit tests
        // later check.
        NeiruApplication.workerService.addWorker(RuntimeEnvironment.getApplication(), new JSONObject().put("nick", "小美")
                .put("mobile", newMobile()).put("id_card_no", ID_CARD).put("to_the_shop", "1").put("to_the_door", "0").toString());
        return NeiruApplication.shopdata.getShop_id();
    }

    /** Opens the first worker from the worker list and waits for the profile. */
    private static ChangeWorkerInfoActivity openWorker() {
        WorkerListActivity list = Robolectric.buildActivity(WorkerListActivity.class).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.listview_workers_show);
        // `row` is called for the first row before the click, as in the other tests, and its
        // result is not used.
        row(rows, 0);
        shadowOf(rows).performItemClick(0);
        ChangeWorkerInfoActivity edit = next(list, ChangeWorkerInfoActivity.class);
        // Waits until the profile has loaded 小美's name, so callers get a filled-in editor.
        waitFor(() -> texts(edit.findViewById(R.id.tv_name)).contains("小美"));
        return edit;
    }

    /** Cuts the picture in the crop screen the activity opened and hands it back. */
    private static void tailored(Activity from) {
        // the cut is saved to external storage only when it reports free space
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        TailoringImgActivity tail = next(from, TailoringImgActivity.class);
        // Pressing the crop button makes the crop screen finish, and `returned` passes its result
        // to the screen that opened it.
        tail.findViewById(R.id.btn_tailoring).performClick();
        returned(from, tail);
    }
}
