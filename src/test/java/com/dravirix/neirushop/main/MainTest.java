/*
 * Robolectric tests of the manager home: the worker status and schedule dashboard, locking single
 * hours, the orders tab with paging, filters and refresh, the wallet tab and the shop centre. Data
 * is seeded either through the app's own services (workerService, loginService, orderService)
 * while the manager from newManager is signed in, or directly into the test server with order,
 * which takes the shop id from NeiruApplication.shopdata. Screens fill in asynchronously, so each
 * step waits on a visible result, such as an adapter or child count, before asserting. The static
 * helpers also page lists with simulated drags, press dialog buttons and collect timer threads.
 */
package com.dravirix.neirushop.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dravirix.neirushop.AppTest;
import com.dravirix.neirushop.NeiruApplication;
import com.dravirix.neirushop.R;
import com.dravirix.neirushop.activity.ActionListActivity;
import com.dravirix.neirushop.activity.DimensionCodeActivity;
import com.dravirix.neirushop.activity.IncomeListActivity;
import com.dravirix.neirushop.activity.MainActivity;
import com.dravirix.neirushop.activity.OrderDetailActivity;
import com.dravirix.neirushop.activity.ProductManagerActivity;
import com.dravirix.neirushop.activity.ProfileLoginActivity;
import com.dravirix.neirushop.activity.ShopCertActivity;
import com.dravirix.neirushop.activity.ShopInfoActivity;
import com.dravirix.neirushop.activity.ShopScheduleActivity;
import com.dravirix.neirushop.activity.WorkerListActivity;
import com.dravirix.neirushop.api.model.OrderListData;
import com.dravirix.neirushop.fragment.OrderListFragment;
import com.dravirix.neirushop.util.PreferencesUtil;
import com.dravirix.neirushop.widget.pulltorefrsh2.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

public class MainTest extends AppTest {
    /**
     * Formatted once when the class loads, in the default time zone. TOMORROW adds 86,400,000 ms,
     * which is 24 hours.
     */
    private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    private static final String TOMORROW = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 86400000L));

    /** A worker of the current manager's shop, added through the app's service; returns the worker_id. */
    public static String addWorker(String nick) throws Exception {
        // Returns the worker_id from the JSON in the reply's data. Each worker gets a fresh mobile
        // number.
        String reply = NeiruApplication.workerService.addWorker(RuntimeEnvironment.getApplication(), new JSONObject()
                .put("nick", nick).put("mobile", newMobile()).put("to_the_shop", "1").put("to_the_door", "0").toString()).getData();
        return new JSONObject(reply).getString("worker_id");
    }

    /** The shop's shifts as {id, name, start, end} rows, through the app's service. */
    public static void setShifts(String[]... shifts) throws Exception {
        // Each row must have four entries: id, name, start hour and end hour. A shorter row throws
        // ArrayIndexOutOfBoundsException. For example, {"2", "早班", "9", "15"} gives a six-hour
        // shift.
        JSONArray a = new JSONArray();
        for (String[] s : shifts) {
            a.put(new JSONObject().put("project_schedule_id", s[0]).put("project_schedule_name", s[1]).put("start", s[2]).put("end", s[3]));
        }
        NeiruApplication.loginService.setShopScheduleSettings(RuntimeEnvironment.getApplication(),
                new JSONObject().put("shop_schedule_list", a).toString());
    }

    public static void schedule(String workerId, String date, String shiftId) throws Exception {
        // Sets one date per call. The tests use shift id "0" for a day off.
        NeiruApplication.workerService.setWorkerSchedule(RuntimeEnvironment.getApplication(), workerId, new JSONObject()
                .put("schedule", new JSONArray().put(new JSONObject().put("date", date).put("project_schedule_id", shiftId))).toString());
    }

    /**
     * The dashboard header is inflated after setup, so this waits for the first tab to exist
     * before returning the activity.
     */
    static MainActivity openMain() {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.findViewById(R.id.header_tab1) != null;
            }
        });
        return main;
    }

    /**
     * Waits for an exact child count, not a minimum.
     */
    static void waitForChildren(final ViewGroup group, final int count) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return group.getChildCount() == count;
            }
        });
    }

    /** Clicks the left (confirm) button of the dialog shown last that has one. */
    static void confirmDialog() {
        // Searches from the newest shown dialog backwards, skipping dialogs that have no
        // leftButton, and fails if none has one.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            View button = shown.get(i).getWindow().findViewById(R.id.leftButton);
            if (button != null) {
                button.performClick();
                return;
            }
        }
        throw new AssertionError("no dialog");
    }

    /**
     * Covers who is free or resting now, tomorrow's hours for each worker, opening a booking from
     * its hour, and changing a worker's shift for the shown day.
     */
    @Test
    public void dashboardShowsWorkersDaysSlotsAndStatusAndSetsTheDayShift() throws Exception {
        newManager();
        // The grid sizes below follow from these hours: 0 to 24 gives 24 cells, and 9 to 15 gives
        // 6.
        setShifts(new String[] {"1", "通班", "0", "24"}, new String[] {"2", "早班", "9", "15"});
        String amy = addWorker("小美");
        String lily = addWorker("小丽");
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        schedule(amy, today, "1");
        // Shift id 0 puts the second worker at rest today.
        schedule(lily, today, "0");
        schedule(amy, TOMORROW, "1");
        // Booked for the first worker at 10:00 tomorrow, so the grid must show that hour as
        // booked.
        String orderId = order(TOMORROW + " 10:00", "worker_id", amy);

        MainActivity main = openMain();
        // The status tab shows first: from the current hour on, who is free and who rests.
        waitForChildren((ViewGroup) main.findViewById(R.id.linear_init_workerstatus), 1);
        assertEquals("[小美]", texts(main.findViewById(R.id.linear_init_workerstatus)).toString());
        assertEquals("[小丽]", texts(main.findViewById(R.id.linear_rest_workerstatus)).toString());

        // The schedule tab: the first worker, then tomorrow's 24 hours with the booked one.
        main.findViewById(R.id.header_tab1).performClick();
        ViewGroup days = (ViewGroup) main.findViewById(R.id.linear_days_mainheader);
        // The test treats index 2 of the day strip as tomorrow.
        days.getChildAt(2).performClick();
        final GridView grid = (GridView) main.findViewById(R.id.gridview_avaliabletime_mainheader);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // With the 0 to 24 shift, cell n is hour n, so cell 10 holds the 10:00 booking.
                return grid.getAdapter().getCount() == 24
                        && texts(grid.getAdapter().getView(10, null, grid)).toString().equals("[10:00, 已预约]");
            }
        });
        View booked = grid.getAdapter().getView(10, null, grid);
        assertEquals("[11:00, 空闲]", texts(grid.getAdapter().getView(11, null, grid)).toString());
        // Clicking the booked hour opens its order and carries the order id.
        grid.performItemClick(booked, 10, 10);
        assertEquals(orderId, waitForNextStarted(main).getStringExtra("orderId"));

        // The day's shift: 早班 (9 to 15) after the confirmation.
        ViewGroup shifts = (ViewGroup) main.findViewById(R.id.ln_shop_scheldue);
        // The shift buttons list both shifts, with a rest option last.
        assertEquals("[通班, 早班, 休息]", texts(shifts).toString());
        shifts.getChildAt(1).performClick();
        // The change happens only after the confirmation, and it shrinks the grid to the six hours
        // of the 9 to 15 shift.
        confirmDialog();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getAdapter().getCount() == 6;
            }
        });
        assertEquals("2", server.scheduleOf(amy, TOMORROW));
        assertEquals("修改成功!", ShadowToast.getTextOfLatestToast());

        // The second worker: resting today (the shop's 12 hours), no schedule for tomorrow. Her
        // shift is set on her own day, which the grid shows again after.
        ((ViewGroup) main.findViewById(R.id.linear_workers_mainheader)).getChildAt(1).performClick();
        // A resting day shows 12 cells, the shop's hours. The shop centre passes on 9 and 21, and
        // 21 minus 9 is 12.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getAdapter().getCount() == 12;
            }
        });
        // Sets her shift on the day shown, which is today, not tomorrow.
        shifts.getChildAt(1).performClick();
        confirmDialog();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getAdapter().getCount() == 6;
            }
        });
        assertEquals("2", server.scheduleOf(lily, today));
        // Back on tomorrow, where she has no schedule, the first cell reads 9:00 with the
        // unscheduled label.
        days.getChildAt(2).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(grid.getAdapter().getView(0, null, grid)).toString().equals("[9:00, 未排班]");
            }
        });
    }

    @Test
    public void lockAndUnlockAFreeHourRoundTrip() throws Exception {
        newManager();
        // A single 9 to 15 shift gives six cells, so cell 1 is 10:00.
        setShifts(new String[] {"2", "早班", "9", "15"});
        String amy = addWorker("小美");
        schedule(amy, TOMORROW, "2");
        MainActivity main = openMain();
        main.findViewById(R.id.header_tab1).performClick();
        ((ViewGroup) main.findViewById(R.id.linear_days_mainheader)).getChildAt(2).performClick();
        final GridView grid = (GridView) main.findViewById(R.id.gridview_avaliabletime_mainheader);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getAdapter().getCount() == 6;
            }
        });
        // Two clicks on the same cell: the first locks it and the second frees it. After each
        // click, both the label and the server's status for that hour must match.
        for (final String[] step : new String[][] {{"LOCKED", "已锁定"}, {"INIT", "空闲"}}) {
            grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // Element 1 of a cell's texts is its status label.
                    return texts(grid.getAdapter().getView(1, null, grid)).get(1).equals(step[1]);
                }
            });
            // The server's day schedule is indexed like the grid, so entry 1 is the hour that was
            // clicked.
            assertEquals(step[0], server.daySchedule(amy, TOMORROW).get(1).getAsJsonObject().get("status").getAsString());
        }
        // A refused lock keeps the hour free and says so.
        NeiruApplication.workerService.deleteWorker(main, amy);
        // Clears earlier toasts so that the wait sees only the one from this click.
        ShadowToast.reset();
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "数据错误".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals("[10:00, 空闲]", texts(grid.getAdapter().getView(1, null, grid)).toString());
    }

    /**
     * After the book time, the arguments are key and value pairs. For example, order(t,
     * "worker_id", amy) adds worker_id=amy. An odd count throws ArrayIndexOutOfBoundsException,
     * and a null shopdata throws NullPointerException.
     */
    static String order(String bookTime, String... more) {
        Map<String, String> o = new HashMap<String, String>();
        o.put("book_time", bookTime);
        for (int i = 0; i < more.length; i += 2) {
            o.put(more[i], more[i + 1]);
        }
        return server.addOrder(NeiruApplication.shopdata.getShop_id(), o);
    }

    /** Opens the orders tab and waits for its first page; returns the list. */
    static ListView openOrders(final MainActivity main, int rows) {
        ((RadioButton) main.findViewById(R.id.tab2)).performClick();
        // The orders list view may not exist right after the tab click, so the wait checks for it
        // first.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.findViewById(R.id.lv_order_list) != null;
            }
        });
        // The pull-to-refresh wrapper holds the real ListView, and rows are counted on that list's
        // adapter.
        ListView list = ((PullToRefreshListView) main.findViewById(R.id.lv_order_list)).getRefreshableView();
        waitForRows(list, rows);
        return list;
    }

    public static void waitForRows(final ListView list, final int rows) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == rows;
            }
        });
    }

    /**
     * Covers the order rows and opening one, dropping an order cancelled on the detail screen,
     * reloading on a pushed new order, and a refused refresh that must still end.
     */
    @Test
    public void ordersTabListsOpensAndRefreshes() throws Exception {
        String mobile = newManager();
        String first = order(TOMORROW + " 10:00", "customer_name", "王女士", "customer_mobile", "13812345678");
        String second = order(TOMORROW + " 11:00");
        // The cancelled order is left out of this list, so two rows show.
        order(TOMORROW + " 12:00", "order_status", "ORDER_CANCELLED");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ListView list = openOrders(main, 2);
        View row = list.getAdapter().getView(0, null, list);
        List<String> shown = texts(row);
        // If the assertion fails, its message lists the row's texts.
        assertTrue(shown.toString(), shown.contains(TOMORROW + " 10:00") && shown.contains("王女士 138****45678"));
        row.performClick();
        // The row starts the detail screen for a result, so the intent is read from the for-result
        // queue.
        Intent detail = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(first, detail.getStringExtra("orderId"));

        // The detail screen cancelled it: back on the list it is gone, once.
        controller.pause().stop();
        server.setOrderStatus(first, "ORDER_CANCELLED");
        controller.restart();
        // The result is delivered between restart and resume, the order Android uses when a screen
        // returns.
        shadowOf(main).receiveResult(detail, Activity.RESULT_OK, null);
        controller.resume();
        waitForRows(list, 1);
        // Runs pending work and checks the count again, so a second reload that re-added rows
        // would be caught.
        idle();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(second, ((OrderListData) list.getAdapter().getItem(0)).getOrder_id());

        // A pushed new order reloads the list.
        order(TOMORROW + " 9:00");
        // Sends only the action and the new_order kind, as a push would.
        main.sendBroadcast(new Intent(OrderListFragment.MESSAGE_RECEIVED_ACTION).putExtra("kind", "new_order"));
        waitForRows(list, 2);

        // A refresh the server refuses (the session ended) still ends, so the list can be pulled
        // again once signed in.
        NeiruApplication.loginService.logout(main);
        // The outer pull-to-refresh view gets the touch events, not the inner list.
        View ptr = main.findViewById(R.id.lv_order_list);
        pull(ptr, 400);
        // The refused refresh must settle before signing in again.
        settle();
        login(mobile, "123456");
        // This second pull loads rows only if the first pull's refresh has ended.
        pull(ptr, 400);
        waitForRows(list, 2);
    }

    /** A finger drag over the view by dy px (down when positive), as a user pulls the list. */
    public static void pull(View view, float dy) {
        // Starts 10 px inside the edge the drag moves away from, then sends four events 20 ms
        // apart at y, y + dy/2, y + dy and y + dy. With dy = 400 that is 10, 210, 410 and 410. x
        // stays at 50.
        float y = dy > 0 ? 10 : view.getHeight() - 10;
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, actions[i], 50, y + dy * Math.min(i, 2) / 2, 0));
        }
    }

    /** With 22 rows on the server: pulling up at the 20th loads the last 2, pulling down reloads the first 20. */
    public static void pagesThenRefreshes(ListView list, View ptr) {
        // Pages hold 20 rows. Selecting row 19, the last one loaded, lets the upward pull load the
        // remaining 2. Selecting row 0 lets the downward pull reload only the first page.
        list.setSelection(19);
        idle();
        pull(ptr, -400);
        waitForRows(list, 22);
        list.setSelection(0);
        idle();
        pull(ptr, 400);
        waitForRows(list, 20);
    }

    /**
     * Covers paging and refresh on two tabs, resetting to the first page when the tab changes, the
     * history dividers, and the finished and paid filters.
     */
    @Test
    public void orderListPagesByOffsetAndFilters() throws Exception {
        newManager();
        for (int i = 0; i < 22; i++) {
            // Twenty-two orders today, at 9:10 through 9:31, with the first three paid.
            order(TODAY + " 9:" + (10 + i), "pay_status", i < 3 ? "PAID" : "TO_PAY");
        }
        // Three history orders spread over two days. The cancelled one on the earlier day also
        // gets a comment.
        String commented = order("2026-1-5 10:00", "order_status", "ORDER_CANCELLED");
        server.addComment(commented, new HashMap<String, String>());
        order("2026-1-5 14:00", "order_status", "SERVICE_CONFIRMED");
        order("2026-1-8 10:00", "order_status", "ORDER_CANCELLED");
        MainActivity main = openMain();
        ListView list = openOrders(main, 20);
        View ptr = main.findViewById(R.id.lv_order_list);
        pagesThenRefreshes(list, ptr);

        // Another tab starts from its first row again.
        list.setSelection(19);
        idle();
        pull(ptr, -400);
        waitForRows(list, 22);
        main.findViewById(R.id.tv_order_history).performClick();
        waitForRows(list, 3);
        // The newest day comes first. The third row shares the second row's day, so its divider is
        // hidden.
        assertEquals("[2026-01-08, 2026-01-05, null]", dividers(list));
        main.findViewById(R.id.iv_order_menu).performClick();
        main.findViewById(R.id.tv_menu_finished).performClick();
        // The finished filter shows only the order that has a comment.
        waitForRows(list, 1);
        assertEquals(commented, ((OrderListData) list.getAdapter().getItem(0)).getOrder_id());

        main.findViewById(R.id.tv_order_all).performClick();
        // Back on the all tab, only the first page of 20 shows.
        waitForRows(list, 20);
        main.findViewById(R.id.iv_order_menu).performClick();
        main.findViewById(R.id.tv_menu_paid).performClick();
        // The paid filter shows the three paid orders.
        waitForRows(list, 3);

        // Today's tab pages the same way.
        main.findViewById(R.id.tv_order_today).performClick();
        // Today's tab also opens on its first page of 20.
        waitForRows(list, 20);
        pagesThenRefreshes(list, ptr);
    }

    /** The date divider of each row, null where none shows. */
    static String dividers(ListView list) {
        // Builds each row fresh from the adapter and reads the divider text only where the divider
        // is visible.
        List<String> out = new java.util.ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            out.add(row.findViewById(R.id.ln_divider).getVisibility() == View.VISIBLE
                    ? ((TextView) row.findViewById(R.id.tv_data_div)).getText().toString() : null);
        }
        return out.toString();
    }

    /** An order the shop confirmed, finished through the app's service call (which writes its income). */
    public static void finishedOrder(String price, String fee) throws Exception {
        // finishedOrder("100", "20") adds a fee of 20 to an order priced 100. Together with ("60",
        // null), the wallet then shows 100 + 20 + 60 = 180, of which 20 is fees.
        String id = order(TOMORROW + " 10:00", "order_status", "ORDER_CONFIRMED_BY_SM", "product_price", price);
        if (fee != null) {
            NeiruApplication.orderService.setOrderAction(RuntimeEnvironment.getApplication(), id,
                    new JSONObject().put("action", "addFee").put("note", "卸甲").put("amount", fee).toString());
        }
        NeiruApplication.orderService.setOrderAction(RuntimeEnvironment.getApplication(), id,
                new JSONObject().put("action", "finishService").toString());
    }

    /**
     * The wallet totals come from the two finished orders, and the dashboard toasts come from the
     * shop having no setup.
     */
    @Test
    public void walletTabShowsTotalAndMonthsAndOpensTheIncomeList() throws Exception {
        newManager();
        finishedOrder("100", "20");
        finishedOrder("60", null);
        final MainActivity main = openMain();
        // A shop with no shifts and no workers is told so on its dashboard.
        assertTrue(ShadowToast.showedToast("请先设置班次信息"));
        assertTrue(ShadowToast.showedToast("您还没有美甲师"));
        ((RadioButton) main.findViewById(R.id.tab3)).performClick();
        // The wallet views exist only after the tab is first shown, hence the null check before
        // the text is read.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.findViewById(R.id.money_income) != null
                        && ((TextView) main.findViewById(R.id.money_income)).getText().toString().equals("余额:￥180.00");
            }
        });
        ListView months = (ListView) main.findViewById(R.id.lv_income_list);
        assertEquals(1, months.getAdapter().getCount());
        // A single month row, for the current month, sums both orders.
        assertEquals("[" + new SimpleDateFormat("yyyy年M月").format(new Date()) + ", 收入:￥180.00, 追加费:￥20.00]",
                texts(months.getAdapter().getView(0, null, months)).toString());
        main.findViewById(R.id.income_detail).performClick();
        assertEquals(IncomeListActivity.class.getName(), waitForNextStarted(main).getComponent().getClassName());
    }

    /** The timer threads alive now (the loading dialog's animation runs on one). */
    static Set<Thread> timers() {
        // java.util.Timer names its threads Timer-N by default, so the prefix picks them out.
        Set<Thread> out = new HashSet<Thread>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.isAlive() && t.getName().startsWith("Timer-")) {
                out.add(t);
            }
        }
        return out;
    }

    /**
     * Covers the shop centre's name, its six entry screens and the logo link, then logout and the
     * stopping of timer threads.
     */
    @Test
    public void shopCentreShowsTheShopOpensItsScreensAndLogsOut() throws Exception {
        // Timer threads that were already alive before the test are not counted against it.
        final Set<Thread> timersBefore = timers();
        String mobile = newManager();
        final MainActivity main = openMain();
        ((RadioButton) main.findViewById(R.id.tab4)).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.findViewById(R.id.gridview_shop_center) != null;
            }
        });
        // The shop's name is 店 followed by the manager's mobile.
        assertEquals("店" + mobile, ((TextView) main.findViewById(R.id.textview_shopname_shopcenter)).getText().toString());
        GridView grid = (GridView) main.findViewById(R.id.gridview_shop_center);
        Class<?>[] screens = {WorkerListActivity.class, ProductManagerActivity.class, ActionListActivity.class,
                ShopCertActivity.class, ShopScheduleActivity.class, DimensionCodeActivity.class};
        // Exactly six entries, opening the screens in the order listed.
        assertEquals(screens.length, grid.getAdapter().getCount());
        for (int i = 0; i < screens.length; i++) {
            grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // Entry 4, the schedule screen, receives the shop's hours, 9 to 21.
            if (i == 4) {
                assertEquals("9", next.getStringExtra("start_time"));
                assertEquals("21", next.getStringExtra("end_time"));
            }
        }
        main.findViewById(R.id.imageview_shoplogo_shopcenter).performClick();
        assertEquals(ShopInfoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The test relies on fragment 1 of the manager home being the shop centre.
        View shopCentre = main.getSupportFragmentManager().getFragments().get(1).getView();
        shopCentre.findViewById(R.id.title_bar_right_tv).performClick();
        ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.rightButton).performClick();
        assertEquals(ProfileLoginActivity.class.getName(), waitForNextStarted(main).getComponent().getClassName());
        assertTrue(main.isFinishing());
        // The default "x" makes a missing key fail, so only an emptied token passes.
        assertEquals("", PreferencesUtil.getString(main, "setting", "access_token", "x"));
        // the loading dialogs' animations stopped with their tasks
        settle();
        // Passes once every live timer thread is one that was already there before the test.
        waitFor(() -> timersBefore.containsAll(timers()));
    }
}
