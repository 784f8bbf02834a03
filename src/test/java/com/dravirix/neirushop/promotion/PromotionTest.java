/*
 * Exercises the shop's promotion screens under Robolectric against the test server: listing,
 * adding from a template, editing, taking offline and publishing again, deleting, pull-to-refresh
 * and the add form's checks. Tests seed promotions through NeiruApplication.actionService and open
 * ActionListActivity with openList. They drive AddActionActivity through open, fill, pickDate and
 * save; openList, open and save call settle so queued work finishes before the next assertion.
 * Finished screens hand their results back by hand through returnTo. stored lists the promotions
 * the server holds for the current shop.
 */
package com.dravirix.neirushop.promotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dravirix.neirushop.AppTest;
import com.dravirix.neirushop.NeiruApplication;
import com.dravirix.neirushop.R;
import com.dravirix.neirushop.activity.ActionListActivity;
import com.dravirix.neirushop.activity.ActionModeActivity;
import com.dravirix.neirushop.activity.AddActionActivity;
import com.dravirix.neirushop.main.MainTest;
import com.dravirix.neirushop.widget.pulltorefrsh2.PullToRefreshListView;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.List;
import java.util.concurrent.Callable;

public class PromotionTest extends AppTest {

    /**
     * Taken once when the class loads, so every test in a run shares the same day.
     */
    private static final LocalDate TODAY = LocalDate.now();

    private static String day(LocalDate d) {
        // Writes year, month and day without zero padding, so month 3 and day 5 end in -3-5. The
        // stored end dates are still read with LocalDate.parse, which accepts only the padded ISO
        // form.
        return d.getYear() + "-" + d.getMonthValue() + "-" + d.getDayOfMonth();
    }

    private static List<JsonObject> stored() {
        return server.promotions(NeiruApplication.shopdata.getShop_id());
    }

    /** A running promotion of the shop, added through the app's service. */
    private static void promotion(String title, LocalDate start, LocalDate end) throws Exception {
        // Every seeded promotion uses activity 3, image act1.png, amount 10 and validity 7, so
        // tests that edit it can check which of those values survive.
        NeiruApplication.actionService.addAction(RuntimeEnvironment.getApplication(), new JSONObject().put("title", title)
                .put("detail", "说明").put("img_url", server.url() + "/img/act1.png").put("amount", "10").put("validity", "7")
                .put("start_date", day(start)).put("end_date", day(end)).put("activity_id", "3").toString());
    }

    private static ActionListActivity openList() {
        ActionListActivity list = Robolectric.buildActivity(ActionListActivity.class).setup().get();
        settle();
        // After settle, every dialog shown so far must be closed, or the test fails before
        // touching the list.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertTrue("the loading dialog is gone", !d.isShowing());
        }
        return list;
    }

    private static ListView rows(ActionListActivity list) {
        return ((PullToRefreshListView) list.findViewById(R.id.listview_action)).getRefreshableView();
    }

    /** The shown row whose title is the given one. */
    private static View row(ActionListActivity list, String title) {
        ListView lv = rows(list);
        // Only laid-out children are searched, so a row outside the shown ones is reported
        // missing, together with the texts that are shown.
        for (int i = 0; i < lv.getChildCount(); i++) {
            View v = lv.getChildAt(i).findViewById(R.id.textview_action_title);
            if (v != null && title.equals(((TextView) v).getText().toString())) {
                return lv.getChildAt(i);
            }
        }
        throw new AssertionError(title + " not in " + texts(lv));
    }

    private static void confirm() {
        Dialog d = ShadowDialog.getLatestDialog();
        // The dialog's right button carries out the action; settle then lets the server call and
        // the list update finish.
        d.getWindow().findViewById(R.id.rightButton).performClick();
        settle();
    }

    private static void pickDate(AddActionActivity add, int field, LocalDate d) {
        add.findViewById(field).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((DatePicker) popup.getContentView().findViewById(R.id.datePicker_actiontime))
                .updateDate(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
        // The picked date takes effect only when the popup's OK text is clicked.
        popup.getContentView().findViewById(R.id.textview_ok).performClick();
    }

    private static void fill(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static AddActionActivity open(Intent intent) {
        AddActionActivity add = Robolectric.buildActivity(AddActionActivity.class, intent).setup().get();
        settle();
        return add;
    }

    private static void save(AddActionActivity add) {
        add.findViewById(R.id.button_OK).performClick();
        settle();
    }

    /** Hands the finished screen's result back to the one that started it, as the system does. */
    private static void returnTo(Activity caller, Intent started, Activity finished) {
        assertTrue(finished.isFinishing());
        // Only the result code is passed back; the data intent is null.
        shadowOf(caller).receiveResult(started, shadowOf(finished).getResultCode(), null);
        settle();
    }

    @Test
    public void addsAPromotionFromATemplate() throws Exception {
        newManager();
        ActionListActivity list = openList();
        // With no promotions yet, linear_isvisiable is shown; once a promotion is listed it is
        // hidden, and deleting the last one shows it again.
        assertEquals(View.VISIBLE, list.findViewById(R.id.linear_isvisiable).getVisibility());

        list.findViewById(R.id.title_bar_right_tv).performClick();
        Intent toModes = shadowOf(list).getNextStartedActivity();
        ActionModeActivity modes = Robolectric.buildActivity(ActionModeActivity.class, toModes).setup().get();
        settle();
        ListView templates = (ListView) modes.findViewById(R.id.listview_actionmode);
        assertEquals("[红包, 到店优惠券, 红包, 节日特惠, 满减优惠]", texts(templates).toString());
        // a coupon's row drawn again for a template of another type (as when scrolled) has no label
        assertEquals("[满减优惠]", texts(templates.getAdapter().getView(2, templates.getChildAt(0), templates)).toString());

        // Tapping the first template opens the add screen. The stored activity_id 3 and the
        // act2.png image checked below come from that template, not from anything typed.
        templates.performItemClick(templates.getChildAt(0), 0, 0);
        Intent toAdd = shadowOf(modes).getNextStartedActivity();
        assertEquals(AddActionActivity.class.getName(), toAdd.getComponent().getClassName());
        AddActionActivity add = open(toAdd);
        fill(add, R.id.edittext_actionname, "开业红包");
        fill(add, R.id.howmuch_coupon, "20");
        pickDate(add, R.id.starttime_action, TODAY);
        pickDate(add, R.id.endtime_action, TODAY.plusDays(10));
        fill(add, R.id.timekeeped_used, "30");
        fill(add, R.id.description_action, "到店立减");
        save(add);

        JsonObject p = stored().get(0);
        assertEquals("开业红包", p.get("title").getAsString());
        assertEquals("3", p.get("activity_id").getAsString());
        assertEquals(server.url() + "/img/act2.png", p.get("img_url").getAsString());
        assertEquals(TODAY.plusDays(10), LocalDate.parse(p.get("end_date").getAsString()));
        // A promotion starting today is stored as not expired.
        assertEquals("0", p.get("is_expired").getAsString());

        // Results go back innermost first, add to modes and then modes to list, after which the
        // new row must appear in the list.
        returnTo(modes, toAdd, add);
        returnTo(list, toModes, modes);
        row(list, "开业红包");
        assertEquals(View.GONE, list.findViewById(R.id.linear_isvisiable).getVisibility());
    }

    @Test
    public void editsAPromotion() throws Exception {
        newManager();
        promotion("周末特惠", TODAY, TODAY.plusDays(3));
        ActionListActivity list = openList();
        row(list, "周末特惠").findViewById(R.id.textview_edit).performClick();
        Intent toEdit = shadowOf(list).getNextStartedActivity();
        AddActionActivity edit = open(toEdit);
        assertEquals("周末特惠", ((TextView) edit.findViewById(R.id.edittext_actionname)).getText().toString());
        assertEquals("说明", ((TextView) edit.findViewById(R.id.description_action)).getText().toString());
        // The edit screen is filled from the stored promotion, with title, detail and amount as
        // seeded.
        assertEquals("10", ((TextView) edit.findViewById(R.id.howmuch_coupon)).getText().toString());

        fill(edit, R.id.edittext_actionname, "周末大促");
        fill(edit, R.id.howmuch_coupon, "15");
        save(edit);
        JsonObject p = stored().get(0);
        assertEquals(1, stored().size());
        assertEquals("周末大促", p.get("title").getAsString());
        assertEquals("15", p.get("amount").getAsString());
        // The image stays the seeded act1.png, and the store still holds one promotion, so the
        // edit updated the promotion rather than adding one.
        assertEquals(server.url() + "/img/act1.png", p.get("img_url").getAsString());

        returnTo(list, toEdit, edit);
        row(list, "周末大促");
    }

    @Test
    public void takesAPromotionOfflineAndPublishesItAgain() throws Exception {
        newManager();
        promotion("节日红包", TODAY, TODAY.plusDays(5));
        ActionListActivity list = openList();
        // Taking a promotion offline moves its end date to yesterday and marks it expired, which
        // drops it from the running list. The count subtracts header and footer views so only data
        // rows remain.
        row(list, "节日红包").findViewById(R.id.textview_up_down).performClick();
        confirm();
        assertEquals(TODAY.minusDays(1), LocalDate.parse(stored().get(0).get("end_date").getAsString()));
        assertEquals("1", stored().get(0).get("is_expired").getAsString());
        assertEquals(0, rows(list).getAdapter().getCount() - rows(list).getHeaderViewsCount() - rows(list).getFooterViewsCount());

        // The history tab lists it with a 上线 button, which opens the add screen for new dates;
        // saving with a start of today clears is_expired.
        list.findViewById(R.id.textview_history_action).performClick();
        settle();
        TextView up = (TextView) row(list, "节日红包").findViewById(R.id.textview_up_down);
        assertEquals("上线", up.getText().toString());
        up.performClick();
        AddActionActivity again = open(shadowOf(list).getNextStartedActivity());
        pickDate(again, R.id.starttime_action, TODAY);
        pickDate(again, R.id.endtime_action, TODAY.plusDays(7));
        save(again);
        assertTrue(again.isFinishing());
        assertEquals("0", stored().get(0).get("is_expired").getAsString());
    }

    @Test
    public void deletesAPromotion() throws Exception {
        newManager();
        promotion("清仓活动", TODAY, TODAY.plusDays(2));
        ActionListActivity list = openList();
        row(list, "清仓活动").findViewById(R.id.textview_delete).performClick();
        confirm();
        assertTrue(stored().isEmpty());
        assertEquals(View.VISIBLE, list.findViewById(R.id.linear_isvisiable).getVisibility());
    }

    @Test
    public void pullingDownReloadsTheShownTab() throws Exception {
        newManager();
        ActionListActivity list = openList();
        // The promotion is added after the list has loaded, so only a reload can show it.
        promotion("新品试用", TODAY, TODAY.plusDays(1));
        View pull = list.findViewById(R.id.listview_action);
        // Down at 50, a small move to 70, then a move to 400 repeated before release. Each event's
        // time is its index, so the gesture spans 3 ms.
        float[] ys = {50, 70, 400, 400};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            pull.dispatchTouchEvent(MotionEvent.obtain(0, i, actions[i], 100, ys[i], 0));
        }
        settle();
        row(list, "新品试用");
        // After the refresh ends, the pull view's first child has zero height.
        assertEquals(0, ((ViewGroup) pull).getChildAt(0).getHeight());

        // A pull the server refuses still ends, so the next pull reloads.
        refused(() -> MainTest.pull(pull, 400));
        // The refused pull leaves the list empty, and the next pull reloads the seeded row.
        assertEquals(0, rows(list).getAdapter().getCount());
        MainTest.pull(pull, 400);
        settle();
        row(list, "新品试用");
    }

    @Test
    public void aServerOutOfReachIsToldAsADataError() throws Exception {
        newManager();
        // With the server unreachable while the list opens, the failed load ends in the 数据错误
        // toast.
        offline(() -> Robolectric.buildActivity(ActionListActivity.class).setup());
        waitForToast("数据错误");
    }

    @Test
    public void refusesEmptyFieldsAWrongOrderAndAnOverlappingPeriod() throws Exception {
        newManager();
        promotion("春季活动", TODAY, TODAY.plusDays(10));
        // The intent carries what a template click would: the image, the COUPON mode and activity
        // 4.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddActionActivity.class)
                .putExtra("image_url", server.url() + "/img/act1.png").putExtra("mode_type", "COUPON").putExtra("activity_id", "4");
        AddActionActivity add = open(intent);
        // Checks run in a fixed order: name, amount, start date, then the order of the dates. Each
        // later step fixes one field and meets the next message.
        save(add);
        assertEquals("请填写活动名", ShadowToast.getTextOfLatestToast());
        fill(add, R.id.edittext_actionname, "夏季活动");
        save(add);
        assertEquals("请填写优惠额", ShadowToast.getTextOfLatestToast());
        fill(add, R.id.howmuch_coupon, "5");
        save(add);
        assertEquals("请填写活动开始时间", ShadowToast.getTextOfLatestToast());
        // The used-within days and the description are filled before the dates, so the later
        // refusals come from the dates alone.
        fill(add, R.id.timekeeped_used, "3");
        fill(add, R.id.description_action, "说明");
        pickDate(add, R.id.starttime_action, TODAY.plusDays(5));
        pickDate(add, R.id.endtime_action, TODAY.plusDays(4));
        save(add);
        assertEquals("起始时间有误", ShadowToast.getTextOfLatestToast());

        // The period today+5 to today+20 overlaps the seeded today to today+10. The server keeps
        // its one promotion, a dialog names the refused period, and the add screen stays open.
        pickDate(add, R.id.endtime_action, TODAY.plusDays(20));
        save(add);
        assertEquals(1, stored().size());
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("时间段[" + day(TODAY.plusDays(5)) + "]-[" + day(TODAY.plusDays(20)) + "]内有活动正在进行"));
        assertTrue(!add.isFinishing());
    }
}
