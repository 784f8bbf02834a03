/*
 * Tests the income screens against the stub server, with finished orders made by MainTest's
 * helpers for a new manager's shop. The income list pages and refreshes, and a pull the server
 * refuses still ends. Its date range needs both ends and filters the rows. The income screen shows
 * the total of the orders and opens the list.
 */
package com.dravirix.neirushop.income;

import static com.dravirix.neirushop.main.MainTest.finishedOrder;
import static com.dravirix.neirushop.main.MainTest.pagesThenRefreshes;
import static com.dravirix.neirushop.main.MainTest.pull;
import static com.dravirix.neirushop.main.MainTest.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dravirix.neirushop.AppTest;
import com.dravirix.neirushop.R;
import com.dravirix.neirushop.activity.IncomeActivity;
import com.dravirix.neirushop.activity.IncomeListActivity;
import com.dravirix.neirushop.widget.pulltorefrsh2.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.concurrent.Callable;

public class IncomeTest extends AppTest {

    /** Picks a date in the range popup of the start (or end) field and confirms it. */
    private static void pickDate(IncomeListActivity screen, int field, Calendar day) {
        // The click opens the date popup. The latest popup window is taken to be that one.
        screen.findViewById(field).performClick();
        // Calendar months and DatePicker months both start at 0, so the day's fields pass to
        // updateDate unchanged.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((DatePicker) popup.getContentView().findViewById(R.id.datePicker_actiontime))
                .updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // OK writes the picked date into the field's label. Cancel, used below, leaves the label
        // as it was.
        popup.getContentView().findViewById(R.id.textview_ok).performClick();
    }

    @Test
    public void finishedOrdersShowInTheChosenRangeAndPage() throws Exception {
        newManager();
        // 22 orders fill a first page of 20 and a second page of 2. Their amounts run from 10 to
        // 31.
        for (int i = 0; i < 22; i++) {
            finishedOrder(String.valueOf(10 + i), null);
        }
        IncomeListActivity screen = Robolectric.buildActivity(IncomeListActivity.class).setup().get();
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.listview_incomelist)).getRefreshableView();
        waitForRows(list, 20);
        // Row 0 shows the last order made (10 + 21 = 31), so the list puts the newest order first.
        assertEquals("+ 31.00", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.textview_price_summary)).getText().toString());
        // The pull wrapper takes the touches, while the inner list only holds the rows.
        View ptr = screen.findViewById(R.id.listview_incomelist);
        pagesThenRefreshes(list, ptr);
        // A pull the server refuses still ends, so the next pull reloads.
        refused(() -> pull(ptr, 400));
        assertEquals(0, list.getAdapter().getCount());
        // With the manager back in place, one more pull loads the first page of 20 again.
        pull(ptr, 400);
        waitForRows(list, 20);

        // The range: both ends are needed; today holds them all, tomorrow none.
        screen.findViewById(R.id.income_find).performClick();
        // An empty start is checked before anything else.
        assertEquals("开始时间不能为空", ShadowToast.getTextOfLatestToast());
        Calendar today = Calendar.getInstance();
        // Setting only the start moves the check on to the missing end.
        pickDate(screen, R.id.textview_starttime_incomelist, today);
        screen.findViewById(R.id.income_find).performClick();
        assertEquals("结束时间不能为空", ShadowToast.getTextOfLatestToast());
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // The end is set to tomorrow first and then the start. The range becomes tomorrow to
        // tomorrow, which holds none of the orders made today.
        pickDate(screen, R.id.textview_endtime_incomelist, tomorrow);
        pickDate(screen, R.id.textview_starttime_incomelist, tomorrow);
        screen.findViewById(R.id.income_find).performClick();
        // Waits for the latest dialog, shown while the query runs, to close before the list is
        // read.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        });
        assertEquals(0, list.getAdapter().getCount());

        // Cancel keeps the range the labels show.
        screen.findViewById(R.id.textview_starttime_incomelist).performClick();
        // Cancel closes the popup without touching the start. The range stays tomorrow to
        // tomorrow, and the query again finds nothing.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.textview_cancle).performClick();
        screen.findViewById(R.id.income_find).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        });
        assertEquals(0, list.getAdapter().getCount());

        // With the start back at today and the end still tomorrow, today's orders fall in range
        // and the first 20 rows return.
        pickDate(screen, R.id.textview_starttime_incomelist, today);
        screen.findViewById(R.id.income_find).performClick();
        waitForRows(list, 20);
    }

    @Test
    public void incomeScreenShowsTheTotalAndOpensTheList() throws Exception {
        newManager();
        // The two orders add up to 100 + 20 + 60 = 180, the total the screen must show.
        finishedOrder("100", "20");
        finishedOrder("60", null);
        final IncomeActivity screen = Robolectric.buildActivity(IncomeActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TextView) screen.findViewById(R.id.money_income)).getText().toString().equals("180.00");
            }
        });
        // The detail link must start the income list screen.
        screen.findViewById(R.id.income_detail).performClick();
        assertEquals(IncomeListActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // Without a shop the server's refusal is shown.
        login(register("123456"), "123456");
        // Built while logged in as a new account without a shop. The manager is not restored,
        // since the test ends here.
        Robolectric.buildActivity(IncomeActivity.class).setup();
        // The server's refusal reaches the user as this toast.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "尚未创建店铺".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }
}
