/*
 * Drives the worker's side of the app: the paged order list, the status tab's day shifts and slot
 * locks, the bench that runs an order through its statuses, and the "me" tab with own info,
 * password, logout, products, income and the month schedule. fields turns alternating key and
 * value strings into the order attributes that server.addOrder takes. openHome waits until the
 * shop schedule has loaded, and shopShifts defines two shifts through the login service. tabView
 * finds a tab's fragment view, and pull replays a drag gesture on pull-to-refresh lists. Server
 * state is set up through server and the NeiruApplication services, and each test checks both the
 * server record and the screens.
 */
package com.dravirix.neirushop.worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dravirix.neirushop.AppTest;
import com.dravirix.neirushop.NeiruApplication;
import com.dravirix.neirushop.R;
import com.dravirix.neirushop.activity.AddProductActivity;
import com.dravirix.neirushop.activity.ChangeWorkerInfoActivity;
import com.dravirix.neirushop.activity.OrderDetailActivity;
import com.dravirix.neirushop.activity.ProfileLoginActivity;
import com.dravirix.neirushop.activity.WorkerIncomeActivity;
import com.dravirix.neirushop.activity.WorkerMainActivity;
import com.dravirix.neirushop.activity.WorkerPaibanActivity;
import com.dravirix.neirushop.activity.WorkerProductActivity;
import com.dravirix.neirushop.activity.WorkerStateActivity;
import com.dravirix.neirushop.fragment.WorkerMainFragment;
import com.dravirix.neirushop.fragment.WorkerPersonalFragment;
import com.dravirix.neirushop.widget.CalendarInMonth;
import com.dravirix.neirushop.widget.pulltorefrsh2.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

public class WorkerHomeTest extends AppTest {

    /**
     * Keys and values are read two at a time, so the arguments must come in pairs; no arguments
     * give an empty map, which makes an order with no worker.
     */
    private static Map<String, String> fields(String... kv) {
        Map<String, String> m = new HashMap<String, String>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }

    private static WorkerMainActivity openHome() {
        // The schedule data is cleared first so that the wait below sees this screen's own load,
        // not data left by an earlier test.
        NeiruApplication.shopscheduledata.clear();
        WorkerMainActivity main = Robolectric.buildActivity(WorkerMainActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !NeiruApplication.shopscheduledata.isEmpty();
            }
        });
        return main;
    }

    /**
     * Sends down, two moves and up, 10 ms apart at x = 100; the first move lands halfway, so 600
     * to 100 passes 350. A drag from 600 to 100 pulls up at the list's end (next page), and a drag
     * from 10 to 410 pulls down at its top (refresh).
     */
    private static void pull(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, (fromY + toY) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    /** Sets the shop's shifts (早班 9-13, 晚班 13-21) as the worker, for the status tab's buttons. */
    private static void shopShifts() throws Exception {
        NeiruApplication.loginService.setShopScheduleSettings(RuntimeEnvironment.getApplication(), new JSONObject().put("shop_schedule_list",
                new JSONArray().put(new JSONObject().put("project_schedule_id", "2").put("project_schedule_name", "早班").put("start", "9").put("end", "13"))
                        .put(new JSONObject().put("project_schedule_id", "3").put("project_schedule_name", "晚班").put("start", "13").put("end", "21"))).toString());
    }

    private static View tabView(WorkerMainActivity main, Class<?> tab) {
        // idle lets pending fragment transactions run, so the tab's fragment is among those
        // listed.
        idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no " + tab);
    }

    @Test
    public void myOrdersListPagesAndOpensAnOrder() throws Exception {
        String me = newWorker("小周");
        String shopId = NeiruApplication.shopdata.getShop_id();
        // Twenty-one orders are one more than a page of 20, so the second page holds a single row;
        // book hours cycle through i % 12 + 9, from 9 to 20.
        for (int i = 0; i < 21; i++) {
            server.addOrder(shopId, fields("worker_id", me, "book_time", LocalDate.now() + " " + (i % 12 + 9) + ":00"));
        }
        // An order with no worker, which must not appear in this worker's lists: the counts stay
        // at 20 and 21.
        server.addOrder(shopId, fields());
        ActivityController<WorkerMainActivity> home = Robolectric.buildActivity(WorkerMainActivity.class).setup();
        WorkerMainActivity main = home.get();
        final PullToRefreshListView ptr = (PullToRefreshListView) main.findViewById(R.id.lv_order_list);
        final ListView list = ptr.getRefreshableView();
        Callable<Boolean> firstPage = new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == 20;
            }
        };
        waitFor(firstPage);
        // coming back to the screen reloads the list but adds no tabs again (the bench and this one are in)
        home.pause().resume();
        waitFor(firstPage);
        assertEquals(2, main.getSupportFragmentManager().getFragments().size());
        // pulling up at the end of the list loads the next page
        list.setSelection(19);
        idle();
        pull(ptr, 600, 100);
        Callable<Boolean> bothPages = new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == 21;
            }
        };
        waitFor(bothPages);
        // A row from the second page is clicked, and the order it opens must belong to this
        // worker.
        list.getChildAt(list.getChildCount() - 1).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(me, server.order(detail.getStringExtra("orderId")).get("worker_id").getAsString());
        // today's tab starts from its first row again and pages forward the same way
        main.findViewById(R.id.tv_order_today).performClick();
        waitFor(firstPage);
        list.setSelection(19);
        idle();
        pull(ptr, 600, 100);
        waitFor(bothPages);
    }

    @Test
    public void statusTabSetsTheDayShiftAndLocksSlots() throws Exception {
        final String me = newWorker("小吴");
        shopShifts();
        final String tomorrow = LocalDate.now().plusDays(1).toString();
        String booked = server.addOrder(NeiruApplication.shopdata.getShop_id(), fields("worker_id", me, "book_time", tomorrow + " 11:00"));
        // The standalone state screen shows only its title.
        assertEquals("[技师状态]", texts(Robolectric.buildActivity(WorkerStateActivity.class).setup().get()
                .findViewById(android.R.id.content)).toString());
        WorkerMainActivity main = openHome();
        main.findViewById(R.id.tab3).performClick();
        idle();
        LinearLayout shifts = (LinearLayout) main.findViewById(R.id.ln_worker_scheldue);
        // The shift buttons are the two shop shifts followed by a rest option.
        assertEquals("[早班, 晚班, 休息]", texts(shifts).toString());
        ((LinearLayout) main.findViewById(R.id.linear_days_worker)).getChildAt(2).performClick();
        final GridView slots = (GridView) main.findViewById(R.id.gridview_avaliabletime_worker);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return slots.getAdapter().getCount() > 0;
            }
        });
        // Before any shift is set, the first slot reads 9:00 and is marked unscheduled.
        assertEquals("[9:00, 未排班]", texts(slots.getAdapter().getView(0, null, slots)).toString());
        shifts.getChildAt(0).performClick();
        assertEquals("确定更改排班？", ((TextView) ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.title)).getText().toString());
        // The dialog's left button confirms the change.
        ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.leftButton).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Shift id 2 runs from 9 to 13, which gives four hourly slots: 9, 10, 11 and 12.
                return "2".equals(server.scheduleOf(me, tomorrow)) && slots.getAdapter().getCount() == 4;
            }
        });
        assertEquals("修改成功!", ShadowToast.getTextOfLatestToast());
        // Slot index 2 is 11:00, taken by the order added for tomorrow.
        assertEquals("[11:00, 已预约]", texts(slots.getAdapter().getView(2, null, slots)).toString());
        // Clicking a free slot locks it on the server and in the redrawn row; a second click sets
        // it back to INIT.
        slots.performItemClick(null, 0, 0);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(slots.getAdapter().getView(0, null, slots)).contains("已锁定");
            }
        });
        assertEquals("LOCKED", server.daySchedule(me, tomorrow).get(0).getAsJsonObject().get("status").getAsString());
        slots.performItemClick(null, 0, 0);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(slots.getAdapter().getView(0, null, slots)).contains("空闲");
            }
        });
        assertEquals("INIT", server.daySchedule(me, tomorrow).get(0).getAsJsonObject().get("status").getAsString());
        slots.performItemClick(null, 2, 2);
        // A booked slot opens its order instead of changing its lock.
        assertEquals(booked, shadowOf(main).getNextStartedActivity().getStringExtra("orderId"));
    }

    @Test
    public void benchRunsTheCurrentOrderThroughItsSteps() throws Exception {
        String me = newWorker("小郑");
        shopShifts();
        final WorkerMainActivity main = openHome();
        final View bench = tabView(main, WorkerMainFragment.class);
        bench.findViewById(R.id.title_bar_right_tv).performClick();
        // With no order in progress, refreshing reports that there is none, and the detail view
        // stays hidden.
        waitForToast("暂无工作中订单!");
        assertEquals(View.GONE, bench.findViewById(R.id.sv_orderdetail).getVisibility());

        final String orderId = server.addOrder(NeiruApplication.shopdata.getShop_id(), fields("worker_id", me,
                "order_status", "ORDER_CONFIRMED_BY_SM", "service_type", "to_the_door", "product_price", "80"));
        // setWorkerSetOff, setWorkerArrived and setServiceStarted are public methods on the main
        // activity; each sends an order action that ends in the success toast.
        main.setWorkerSetOff(orderId);
        waitForToast("操作成功");
        // Setting off switches the home screen to its first tab.
        assertTrue(((RadioButton) main.findViewById(R.id.tab1)).isChecked());
        // on its way the order has no action; once in service the button shows again
        bench.findViewById(R.id.title_bar_right_tv).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return bench.findViewById(R.id.tv_action).getVisibility() == View.GONE;
            }
        });
        main.setWorkerArrived(orderId);
        waitForToast("操作成功");
        main.setServiceStarted(orderId);
        waitForToast("操作成功");
        assertEquals("SERVICE_STARTED", server.order(orderId).get("order_status").getAsString());
        bench.findViewById(R.id.title_bar_right_tv).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TextView) bench.findViewById(R.id.tv_action)).getText().toString().equals("服务结束");
            }
        });
        assertEquals(View.VISIBLE, bench.findViewById(R.id.tv_action).getVisibility());
        // The bench shows the order number the server holds for this order.
        assertEquals(server.order(orderId).get("order_sn").getAsString(), ((TextView) bench.findViewById(R.id.tv_order_sn)).getText().toString());

        bench.findViewById(R.id.tv_total_paid).performClick();
        PopupWindow fee = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((TextView) fee.getContentView().findViewById(R.id.et_order_detail_name_of_extra_fee)).setText("加钻");
        // an amount that is no number is refused
        ((TextView) fee.getContentView().findViewById(R.id.et_order_detail_amount_of_extra_fee)).setText(".");
        fee.getContentView().findViewById(R.id.btn_window_add_extra_fee_sure).performClick();
        waitForToast("请输入追加费");
        ((TextView) fee.getContentView().findViewById(R.id.et_order_detail_amount_of_extra_fee)).setText("100");
        fee.getContentView().findViewById(R.id.btn_window_add_extra_fee_sure).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // After a fee of 100 on an order whose product price is 80, both the server and
                // the screen read 100.00, with two decimals.
                return server.order(orderId).get("total_amount_real").getAsString().equals("100.00")
                        && ((TextView) bench.findViewById(R.id.tv_total_paid)).getText().toString().equals("100.00");
            }
        });
        bench.findViewById(R.id.tv_action).performClick();
        // Ending the service empties the bench again, and the order becomes SERVICE_FINISHED.
        waitForToast("暂无工作中订单!");
        assertEquals("SERVICE_FINISHED", server.order(orderId).get("order_status").getAsString());
        assertEquals(View.GONE, bench.findViewById(R.id.sv_orderdetail).getVisibility());

        // the next order, for two, waits for the worker's confirmation
        final String second = server.addOrder(NeiruApplication.shopdata.getShop_id(), fields("worker_id", me, "customers_number", "2"));
        bench.findViewById(R.id.title_bar_right_tv).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TextView) bench.findViewById(R.id.tv_action)).getText().toString().equals("确认");
            }
        });
        // For a two-customer order the container of the customer count becomes visible.
        assertEquals(View.VISIBLE, ((View) bench.findViewById(R.id.tv_customer_number).getParent()).getVisibility());
        assertEquals("2人", ((TextView) bench.findViewById(R.id.tv_customer_number)).getText().toString());
        bench.findViewById(R.id.tv_action).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TextView) bench.findViewById(R.id.tv_action)).getText().toString().equals("服务结束");
            }
        });
        // Confirming moves the order to ORDER_CONFIRMED_BY_SM, and the bench then offers 服务结束.
        assertEquals("ORDER_CONFIRMED_BY_SM", server.order(second).get("order_status").getAsString());
    }

    @Test
    public void meTabShowsTheWorkerEditsOwnInfoAndLogsOut() throws Exception {
        String me = newWorker("小孙");
        shopShifts();
        // The mobile number comes from the shop's first worker record, which is the only worker
        // here.
        String mobile = server.workers(NeiruApplication.shopdata.getShop_id()).get(0).get("mobile").getAsString();
        final WorkerMainActivity main = openHome();
        main.findViewById(R.id.tab4).performClick();
        final View personal = tabView(main, WorkerPersonalFragment.class);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TextView) personal.findViewById(R.id.tv_worker_name)).getText().toString().equals("小孙");
            }
        });
        personal.findViewById(R.id.linelayout_modify_personal_info).performClick();
        Intent edit = shadowOf(main).getNextStartedActivity();
        final ChangeWorkerInfoActivity info = Robolectric.buildActivity(ChangeWorkerInfoActivity.class, edit).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TextView) info.findViewById(R.id.tv_name)).getText().toString().equals("小孙");
            }
        });
        assertEquals(mobile, ((TextView) info.findViewById(R.id.tv_phone)).getText().toString());
        info.findViewById(R.id.button_todoor_changeworkerinfo).performClick();
        waitForToast("修改成功！");
        // One tap on the to-door button sets to_the_door to 1 on the server.
        assertEquals("1", server.workers(NeiruApplication.shopdata.getShop_id()).get(0).get("to_the_door").getAsString());
        info.findViewById(R.id.ln_change_password).performClick();
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // A worker's password popup hides the old-password field, unlike a manager's.
        assertEquals(View.GONE, pop.findViewById(R.id.et_password).getVisibility());
        typeKeys(pop.findViewById(R.id.et_newpassword), "abc12");
        pop.findViewById(R.id.tv_commit).performClick();
        // Five characters fall short of the 6 to 16 range.
        assertEquals("密码为6-16位!", ShadowToast.getTextOfLatestToast());
        // Typing 3 makes the new password abc123, six characters long.
        typeKeys(pop.findViewById(R.id.et_newpassword), "3");
        typeKeys(pop.findViewById(R.id.et_newpassword_cert), "abc123");
        // An emoji (two chars in one edit) is taken back in both boxes.
        for (int box : new int[] {R.id.et_newpassword, R.id.et_newpassword_cert}) {
            ((TextView) pop.findViewById(box)).append("\uD83D\uDE00");
            assertEquals("abc123", ((TextView) pop.findViewById(box)).getText().toString());
            assertEquals("不支持输入表情!", ShadowToast.getTextOfLatestToast());
        }
        pop.findViewById(R.id.tv_commit).performClick();
        waitForToast("修改成功");
        assertEquals("abc123", server.user(mobile).get("password").getAsString());

        personal.findViewById(R.id.button_account_logout).performClick();
        // The dialog's right button confirms the logout.
        ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.rightButton).performClick();
        Intent login = waitForNextStarted(main);
        assertEquals(ProfileLoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(main.isFinishing());
        // Logout finishes the home screen, opens the login screen and leaves the access token
        // empty.
        assertEquals("", NeiruApplication.access_token);
    }

    @Test
    public void myProductsPullsThatTheServerRefusesEndOnBothTabs() throws Exception {
        newWorker("小钱");
        for (String name : new String[] {"法式美甲", "日式美甲"}) {
            NeiruApplication.productService.addWorkerProduct(RuntimeEnvironment.getApplication(), new JSONObject()
                    .put("product_name", name).put("cat_id", "1").put("ori_price", "100").put("shop_price", "80").toString());
        }
        // The first product is switched OFF, which leaves one product on the published tab and one
        // on the unpublished tab.
        String off = server.products(NeiruApplication.shopdata.getShop_id()).get(0).get("product_id").getAsString();
        NeiruApplication.productService.changeProductInfo(RuntimeEnvironment.getApplication(), off, "{\"status\":\"OFF\"}");
        WorkerProductActivity products = Robolectric.buildActivity(WorkerProductActivity.class).setup().get();
        final PullToRefreshListView ptr = (PullToRefreshListView) products.findViewById(R.id.listview_products_manager);
        final ListView list = ptr.getRefreshableView();
        for (int tab : new int[] {R.id.tab_pub, R.id.tab_unpub}) {
            products.findViewById(tab).performClick();
            // Each tab starts with exactly one row.
            waitFor(() -> list.getAdapter().getCount() == 1);
            settle();
            // Inside refused the server turns down the refresh pull, and the list must then be
            // empty; a pull outside it loads the row again.
            refused(() -> pull(ptr, 10, 410));
            assertEquals(0, list.getAdapter().getCount());
            pull(ptr, 10, 410);
            waitFor(() -> list.getAdapter().getCount() == 1);
        }
    }

    @Test
    public void meTabProductsIncomeAndMonthSchedule() throws Exception {
        final String me = newWorker("小钱");
        shopShifts();
        String shopId = NeiruApplication.shopdata.getShop_id();
        final LocalDate next = LocalDate.now().plusMonths(1);
        // Shift ids 3 and 4 are written straight to the server for two days of next month, before
        // the schedule screen opens.
        NeiruApplication.workerService.setWorkerSchedule(RuntimeEnvironment.getApplication(), me,
                "{\"schedule\":[{\"date\":\"" + next.withDayOfMonth(12) + "\",\"project_schedule_id\":\"3\"},"
                + "{\"date\":\"" + next.withDayOfMonth(14) + "\",\"project_schedule_id\":\"4\"}]}");
        // A started order priced 66 is finished through the order action, which gives the single
        // income row and the ￥66.00 summary.
        String done = server.addOrder(shopId, fields("worker_id", me, "order_status", "SERVICE_STARTED", "product_price", "66"));
        NeiruApplication.orderService.setOrderAction(RuntimeEnvironment.getApplication(), done, "{\"action\":\"finishService\"}");
        final WorkerMainActivity main = openHome();
        main.findViewById(R.id.tab4).performClick();
        View personal = tabView(main, WorkerPersonalFragment.class);

        // my products: add one through the add screen (own endpoint), then take it off sale
        personal.findViewById(R.id.tv_worker_product).performClick();
        final WorkerProductActivity products = Robolectric.buildActivity(WorkerProductActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        products.findViewById(R.id.title_bar_right_tv).performClick();
        Intent addIntent = shadowOf(products).getNextStartedActivity();
        final AddProductActivity add = Robolectric.buildActivity(AddProductActivity.class, addIntent).setup().get();
        // The worker picker on the add screen is hidden for a worker.
        assertEquals(View.GONE, add.findViewById(R.id.add_pro_worker).getVisibility());
        ((TextView) add.findViewById(R.id.edittext_productname_addproduct)).setText("法式美甲");
        ((TextView) add.findViewById(R.id.edittext_meiyueprice_addproduct)).setText("88");
        ((TextView) add.findViewById(R.id.edittext_introduce)).setText("简约法式");
        ((TextView) add.findViewById(R.id.edittext_price_addproduct)).setText("128");
        ((TextView) add.findViewById(R.id.edittext_time_addproduct)).setText("60");
        ((TextView) add.findViewById(R.id.edittext_keep_days_addproduct)).setText("14");
        add.findViewById(R.id.add_pro_type).performClick();
        // The category screen's answer is passed in directly as a cat_id and cat_name result.
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("cat_id", "1").putExtra("cat_name", "美甲"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        add.findViewById(R.id.imageview_image1_addproduct).performClick();
        // btn_priture starts the camera; its Intent names an EXTRA_OUTPUT file, where the test
        // writes a 60 x 40 PNG as the photo.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_priture).performClick();
        Intent camera = shadowOf(add).getNextStartedActivity();
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(photo));
        // The camera returns no data, and the screen then starts a crop step whose result names
        // the cropped image path.
        shadowOf(add).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(add).getNextStartedActivity();
        shadowOf(add).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("cropImagePath", photo.getPath()));
        add.findViewById(R.id.button_OK_addproduct).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return add.isFinishing();
            }
        });
        // The add screen's result code is handed to the product list, which then reloads and shows
        // the new product.
        shadowOf(products).receiveResult(addIntent, shadowOf(add).getResultCode(), null);
        final ListView list = ((PullToRefreshListView) products.findViewById(R.id.listview_products_manager)).getRefreshableView();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == 1;
            }
        });
        // The row's btn_product_item_shangjia takes the product off sale, so it leaves the
        // published list.
        list.getAdapter().getView(0, null, list).findViewById(R.id.btn_product_item_shangjia).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.products(shopId).get(0).get("status").getAsString().equals("OFF") && list.getAdapter().getCount() == 0;
            }
        });
        products.findViewById(R.id.tab_unpub).performClick();
        // The unpublished tab holds the product at once, with no wait.
        assertEquals(1, list.getAdapter().getCount());

        // my wallet
        personal.findViewById(R.id.tv_worker_income).performClick();
        final WorkerIncomeActivity income = Robolectric.buildActivity(WorkerIncomeActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        final ListView incomes = (ListView) income.findViewById(R.id.lv_worker_income);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return incomes.getAdapter().getCount() == 1;
            }
        });
        assertEquals("￥66.00", ((TextView) income.findViewById(R.id.tv_summary)).getText().toString());

        // my month schedule: next month's 12th (晚班) and 14th (中班) are set; mark the 10th as 晚班,
        // change the 12th to 早班 and save
        personal.findViewById(R.id.tv_worker_paiban).performClick();
        final WorkerPaibanActivity paiban = Robolectric.buildActivity(WorkerPaibanActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("[早班, 晚班, 休息]", texts(paiban.findViewById(R.id.ln_worker_scheldue)).toString());
        paiban.findViewById(R.id.textview_nextmonth_paiban).performClick();
        final CalendarInMonth calendar = (CalendarInMonth) paiban.findViewById(R.id.calendar_paiban);
        // The month key is year and month with no zero padding, so a month value of 3 gives a key
        // ending in -3, not -03.
        final String month = next.getYear() + "-" + next.getMonthValue();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return calendar.time_wanban.get(month).contains("12");
            }
        });
        assertTrue(calendar.time_zhongban.get(month).contains("14"));
        idle();
        // Each pair is a shift button index and a day text: button 1 (晚班) then day 10, button 0
        // (早班) then day 12.
        for (String[] tap : new String[][] {{"1", "10"}, {"0", "12"}}) {
            ((LinearLayout) paiban.findViewById(R.id.ln_worker_scheldue)).getChildAt(Integer.parseInt(tap[0])).performClick();
            for (int i = 0; i < calendar.getChildCount(); i++) {
                // contains compares whole strings, so only a cell with the exact day text matches,
                // never a cell such as 21 that merely shares a digit.
                if (texts(calendar.getChildAt(i)).contains(tap[1])) {
                    calendar.performItemClick(calendar.getChildAt(i), i, i);
                }
            }
        }
        paiban.findViewById(R.id.title_bar_right_tv).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Saving sends the month's marks, after which the 10th has shift id 3 (晚班) and the
                // 12th has id 2 (早班).
                return "3".equals(server.scheduleOf(me, next.withDayOfMonth(10).toString()));
            }
        });
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        assertEquals("2", server.scheduleOf(me, next.withDayOfMonth(12).toString()));
    }
}
