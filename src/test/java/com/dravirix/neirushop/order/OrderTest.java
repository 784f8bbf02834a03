/*
 * Robolectric tests for the order screens: assigning, confirming, pricing and finishing an order
 * on its detail screen; what managers and workers may do; the comment list; history filtering and
 * search; and reloading on a new-order push. Each test first logs in through newManager or
 * newWorker, then reads the shop id from NeiruApplication.shopdata. Orders and comments are seeded
 * on the fixture server through `fields` maps. `addWorker` creates a worker through the app's
 * worker service and looks its id up on the server. `openDetail` opens an order's detail and waits
 * until its number is shown. Results are checked both on screen and in the server's order records.
 */
package com.dravirix.neirushop.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dravirix.neirushop.AppTest;
import com.dravirix.neirushop.NeiruApplication;
import com.dravirix.neirushop.R;
import com.dravirix.neirushop.activity.ChooseWorkerActivity;
import com.dravirix.neirushop.activity.OrderCommentActivity;
import com.dravirix.neirushop.activity.OrderDetailActivity;
import com.dravirix.neirushop.activity.OrderManagerActivity;
import com.dravirix.neirushop.activity.WorkerMainActivity;
import com.dravirix.neirushop.main.MainTest;
import com.dravirix.neirushop.widget.pulltorefrsh2.PullToRefreshListView;

import cn.jpush.android.api.JPushInterface;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class OrderTest extends AppTest {

    /**
     * Builds a map from alternating keys and values; a repeated key keeps its last value, no
     * arguments give an empty map, and an odd count throws ArrayIndexOutOfBoundsException on the
     * last key.
     */
    private static Map<String, String> fields(String... kv) {
        Map<String, String> m = new HashMap<String, String>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }

    /** A worker of the logged-in manager's shop; returns the worker_id. */
    private static String addWorker(String nick) throws Exception {
        // A fresh mobile, so the server lookup below finds exactly this worker.
        String mobile = newMobile();
        NeiruApplication.workerService.addWorker(RuntimeEnvironment.getApplication(), new JSONObject().put("nick", nick)
                .put("mobile", mobile).put("id_card_no", "310101199001011234").put("to_the_shop", "1").put("to_the_door", "1").toString());
        // The worker's user_id on the server is used as the worker_id in orders.
        return server.user(mobile).get("user_id").getAsString();
    }

    private static OrderDetailActivity openDetail(String orderId) {
        final OrderDetailActivity a = Robolectric.buildActivity(OrderDetailActivity.class,
                new Intent().putExtra("orderId", orderId)).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A non-empty order number is taken as the sign that the detail has loaded.
                return ((TextView) a.findViewById(R.id.tv_order_sn)).getText().length() > 0;
            }
        });
        return a;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void managerAssignsConfirmsAddsFeeAndFinishes() throws Exception {
        newManager();
        String shopId = NeiruApplication.shopdata.getShop_id();
        addWorker("小美");
        final String orderId = server.addOrder(shopId, fields("customer_name", "王女士", "customer_mobile", "13812345678",
                "product_price", "100"));
        final OrderDetailActivity detail = openDetail(orderId);
        // Expects the name and the masked mobile separated by two spaces.
        assertEquals("王女士  138****45678", text(detail, R.id.tv_customer_name));
        assertEquals(server.order(orderId).get("book_time").getAsString(), text(detail, R.id.tv_book_time));
        // An unassigned order shows 待指定 as its worker and 确认 as its action.
        assertEquals("待指定", text(detail, R.id.tv_worker_name));
        assertEquals("确认", text(detail, R.id.tv_action));

        detail.findViewById(R.id.tv_action).performClick();
        // Robolectric records the started intent but does not launch the activity, so the chooser
        // is built below from that captured intent.
        Intent choose = shadowOf(detail).getNextStartedActivity();
        assertEquals(ChooseWorkerActivity.class.getName(), choose.getComponent().getClassName());
        final ChooseWorkerActivity chooser = Robolectric.buildActivity(ChooseWorkerActivity.class, choose).setup().get();
        final ListView workers = (ListView) chooser.findViewById(R.id.listview_choosewoker);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the one worker added above is listed.
                return workers.getAdapter().getCount() == 1;
            }
        });
        // Picking the first row makes the chooser finish with RESULT_OK, which the next wait and
        // assertion check.
        workers.performItemClick(null, 0, 0);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return chooser.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        // The chooser's result is handed to the detail screen by hand, with the same intent and no
        // data.
        shadowOf(detail).receiveResult(choose, Activity.RESULT_OK, null);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(detail, R.id.tv_worker_name).equals("小美");
            }
        });

        // With a worker assigned, the same action button now confirms the order; its label then
        // becomes 服务结束.
        detail.findViewById(R.id.tv_action).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(detail, R.id.tv_action).equals("服务结束");
            }
        });
        assertEquals("ORDER_CONFIRMED_BY_SM", server.order(orderId).get("order_status").getAsString());

        // Clicking the total opens the extra-fee popup.
        detail.findViewById(R.id.tv_total_paid).performClick();
        PopupWindow fee = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(fee.isShowing());
        ((TextView) fee.getContentView().findViewById(R.id.et_order_detail_name_of_extra_fee)).setText("卸甲");
        ((TextView) fee.getContentView().findViewById(R.id.et_order_detail_amount_of_extra_fee)).setText("120");
        fee.getContentView().findViewById(R.id.btn_window_add_extra_fee_sure).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The amount entered is the new total: 120 entered on a product price of 100
                // leaves 20.00 as the added amount on the server.
                return text(detail, R.id.tv_total_paid).equals("120.00");
            }
        });
        assertEquals("20.00", server.order(orderId).get("added_amount").getAsString());
        // The fee's name appears in the coupon section.
        assertTrue(texts(detail.findViewById(R.id.ln_coupon)).contains("卸甲"));

        detail.findViewById(R.id.tv_action).performClick();
        // Finishing an order that was not paid online first shows a question dialog.
        TextView title = (TextView) ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.title);
        assertEquals("用户没有完成线上付款！", title.getText().toString());
        // The left button goes on to finish the order, after which the action button disappears.
        ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.leftButton).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return detail.findViewById(R.id.tv_action).getVisibility() == View.GONE;
            }
        });
        assertEquals("SERVICE_FINISHED", server.order(orderId).get("order_status").getAsString());
        // The finished order's total is recorded as the shop's first income.
        assertEquals("120.00", server.incomes(shopId).get(0).get("amount").getAsString());
        // the finished order's fee can no longer be changed
        TextView total = (TextView) detail.findViewById(R.id.tv_total_paid);
        // A finished order's total has no end drawable, so it offers no edit hint.
        assertEquals(null, total.getCompoundDrawablesRelative()[2]);
        total.performClick();
        assertTrue(!fee.isShowing());
        detail.findViewById(R.id.title_bar_left).performClick();
        // Leaving through the back button sets RESULT_OK for the screen that opened the detail.
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
    }

    @Test
    public void feeChecksRefusalAndWhatAWorkerMayNotDo() throws Exception {
        newManager();
        String shopId = NeiruApplication.shopdata.getShop_id();
        String workerId = addWorker("小林");
        // Already confirmed and fully paid (80 of 80), so finishing asks no cash question.
        String orderId = server.addOrder(shopId, fields("worker_id", workerId, "order_status", "ORDER_CONFIRMED_BY_SM",
                "product_price", "80", "paid_amount", "80"));
        final OrderDetailActivity detail = openDetail(orderId);
        detail.findViewById(R.id.tv_total_paid).performClick();
        PopupWindow fee = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        fee.getContentView().findViewById(R.id.btn_window_add_extra_fee_sure).performClick();
        // The three checks run in order: the name first, then an empty amount, then an amount that
        // is not a number.
        assertEquals("请输入项目名", ShadowToast.getTextOfLatestToast());
        ((TextView) fee.getContentView().findViewById(R.id.et_order_detail_name_of_extra_fee)).setText("卸甲");
        fee.getContentView().findViewById(R.id.btn_window_add_extra_fee_sure).performClick();
        assertEquals("请输入追加费", ShadowToast.getTextOfLatestToast());
        // Clears toasts so the next assertion sees a new toast, not the one left from the empty
        // amount.
        ShadowToast.reset();
        ((TextView) fee.getContentView().findViewById(R.id.et_order_detail_amount_of_extra_fee)).setText(".");
        fee.getContentView().findViewById(R.id.btn_window_add_extra_fee_sure).performClick();
        assertEquals("请输入追加费", ShadowToast.getTextOfLatestToast());
        fee.getContentView().findViewById(R.id.btn_window_add_extra_fee_cancel).performClick();
        assertTrue(!fee.isShowing());

        // the customer cancels meanwhile: finishing (paid online, so no cash question) is refused
        server.setOrderStatus(orderId, "ORDER_CANCELLED");
        detail.findViewById(R.id.tv_action).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The refusal arrives asynchronously, so the test waits until a dialog is showing.
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        // The server's refusal is shown in a dialog with a fixed title and the server's message.
        assertEquals("价格修改失败！", ((TextView) ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.title)).getText().toString());
        assertEquals("当前订单状态不能进行此操作", ((TextView) ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.test_msg)).getText().toString());

        // once the service has started the manager can still call the customer but not reassign
        String started = server.addOrder(shopId, fields("worker_id", workerId, "order_status", "SERVICE_STARTED"));
        OrderDetailActivity manager = openDetail(started);
        manager.findViewById(R.id.tv_customer_name).performClick();
        // The customer's name still starts a dial intent.
        assertEquals(Intent.ACTION_DIAL, shadowOf(manager).getNextStartedActivity().getAction());
        manager.findViewById(R.id.tv_worker_name).performClick();
        // Clicking the worker's name starts nothing, because a started service can no longer be
        // reassigned.
        assertEquals(null, shadowOf(manager).getNextStartedActivity());

        // a worker (role 3) can do neither on an order still open to reassignment
        NeiruApplication.role = 3;
        String confirmed = server.addOrder(shopId, fields("worker_id", workerId, "order_status", "ORDER_CONFIRMED_BY_SM"));
        OrderDetailActivity worker = openDetail(confirmed);
        worker.findViewById(R.id.tv_customer_name).performClick();
        worker.findViewById(R.id.tv_worker_name).performClick();
        // Both clicks come first, so this single check proves that neither of them started
        // anything.
        assertEquals(null, shadowOf(worker).getNextStartedActivity());
    }

    @Test
    public void commentListShowsTheOrdersComments() throws Exception {
        newManager();
        // the screen shows the comments of the order it is opened with
        String order = server.addOrder(NeiruApplication.shopdata.getShop_id(), fields());
        // Added in order: rank 5 first, then rank 2.
        server.addComment(order, fields("rank", "5", "zhuanye", "4", "comment", "做得很细致"));
        server.addComment(order, fields("rank", "2", "comment", "等太久了"));
        final OrderCommentActivity a = Robolectric.buildActivity(OrderCommentActivity.class,
                new Intent().putExtra("orderId", order)).setup().get();
        final ListView list = (ListView) a.findViewById(R.id.listview_comment_order);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == 2;
            }
        });
        List<String> first = texts(list.getAdapter().getView(0, null, list));
        // Rank 5 shows as 好评 and rank 2 as 差评, each row with its own text only.
        assertTrue(first.contains("好评") && first.contains("做得很细致") && !first.contains("差评"));
        List<String> second = texts(list.getAdapter().getView(1, null, list));
        assertTrue(second.contains("差评") && second.contains("等太久了") && !second.contains("好评"));
        // the order's detail shows the latest rank as red stars
        LinearLayout stars = (LinearLayout) openDetail(order).findViewById(R.id.ln_commet_lv);
        assertEquals(View.VISIBLE, stars.getVisibility());
        int red = 0;
        for (int i = 0; i < stars.getChildCount(); i++) {
            red += shadowOf(((ImageView) stars.getChildAt(i)).getDrawable()).getCreatedFromResId() == R.drawable.red_star ? 1 : 0;
        }
        // Two red stars match the rank of the latest comment, rank 2, not the first comment's 5.
        assertEquals(2, red);
    }

    @Test
    public void historyFiltersByWorkerAndSearch() throws Exception {
        newManager();
        String shopId = NeiruApplication.shopdata.getShop_id();
        String a = addWorker("阿花");
        String b = addWorker("阿兰");
        server.addOrder(shopId, fields("worker_id", a, "order_status", "SERVICE_FINISHED", "customer_mobile", "13811110001"));
        server.addOrder(shopId, fields("worker_id", b, "order_status", "SERVICE_FINISHED", "customer_mobile", "13822220002"));
        // An order still open; only the two finished ones are expected in the history below.
        server.addOrder(shopId, fields("worker_id", a));
        final OrderManagerActivity history = Robolectric.buildActivity(OrderManagerActivity.class).setup().get();
        final ListView list = ((PullToRefreshListView) history.findViewById(R.id.listview)).getRefreshableView();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == 2;
            }
        });
        history.findViewById(R.id.title_bar_right_btn1).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        final ListView workers = (ListView) pop.getContentView().findViewById(R.id.worker_list);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Three rows: an all-workers row at position 0, then the two workers in the order
                // they were added.
                return workers.getAdapter().getCount() == 3;
            }
        });
        workers.performItemClick(workers.getChildAt(2), 2, 2);
        // The chosen worker's name replaces the right title text.
        assertEquals("阿兰", text(history, R.id.title_bar_right_tv));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == 1;
            }
        });
        assertTrue(texts(list.getAdapter().getView(0, null, list)).contains("阿兰"));

        EditText search = (EditText) history.findViewById(R.id.title_bar_search);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Searching with an empty field is refused with a toast.
        assertEquals("请输入要查找的内容", ShadowToast.getTextOfLatestToast());
        search.setText("13811110001");
        // The mobile belongs to 阿花's order, so with 阿兰 still selected no order matches and a 没有订单
        // toast is shown.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == 0;
            }
        });
        assertEquals("没有订单", ShadowToast.getTextOfLatestToast());
        // all workers again, the search still applies
        workers.performItemClick(workers.getChildAt(0), 0, 0);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == 1;
            }
        });
        assertTrue(texts(list.getAdapter().getView(0, null, list)).contains("阿花"));

        // A pull whose request cannot reach the server still ends, so the next pull reloads.
        final View ptr = history.findViewById(R.id.listview);
        // A pull made while offline must still end, or the next pull below would not reload.
        offline(() -> MainTest.pull(ptr, 400));
        server.addOrder(shopId, fields("worker_id", a, "order_status", "SERVICE_FINISHED", "customer_mobile", "13811110001"));
        // A fourth finished order with the searched mobile is now on the server, so the reload
        // shows both of 阿花's matching orders.
        MainTest.pull(ptr, 400);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == 2;
            }
        });
    }

    @Test
    public void newOrderPushReloadsTheOpenOrderList() throws Exception {
        String workerId = newWorker("小雅");
        String shopId = NeiruApplication.shopdata.getShop_id();
        // LocalDate prints as ISO year-month-day, so the order is booked today at 10:00 and shows
        // in the worker's open list.
        String today = java.time.LocalDate.now() + " 10:00";
        server.addOrder(shopId, fields("worker_id", workerId, "book_time", today));
        final WorkerMainActivity main = Robolectric.buildActivity(WorkerMainActivity.class).setup().get();
        final ListView list = ((PullToRefreshListView) main.findViewById(R.id.lv_order_list)).getRefreshableView();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == 1;
            }
        });
        // The second order exists only on the server until the push triggers a reload.
        server.addOrder(shopId, fields("worker_id", workerId, "book_time", today));
        // The push must be delivered; the list then grows to 2 without any pull.
        assertTrue(JPushInterface.deliverCustomMessage(main, "您有新订单", "{\"kind\":\"new_order\"}"));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == 2;
            }
        });
    }
}
