package com.dravirix.neirushop.schedule;

import static com.dravirix.neirushop.main.MainTest.addWorker;
import static com.dravirix.neirushop.main.MainTest.schedule;
import static com.dravirix.neirushop.main.MainTest.setShifts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dravirix.neirushop.AppTest;
import com.dravirix.neirushop.NeiruApplication;
import com.dravirix.neirushop.R;
import com.dravirix.neirushop.activity.PaibanActivity;
import com.dravirix.neirushop.activity.ShopScheduleActivity;
import com.dravirix.neirushop.api.model.Schedule;
import com.dravirix.neirushop.widget.CalendarInMonth;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.concurrent.Callable;

public class ScheduleTest extends AppTest {

    /**
     * Builds the shift screen and waits for its four shift rows to load. pick() finds rows by
     * position, so clicking before then would hit the wrong row or none.
     */
    private static ShopScheduleActivity openShifts(Intent intent) {
        final ShopScheduleActivity screen = Robolectric.buildActivity(ShopScheduleActivity.class, intent).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ViewGroup) screen.findViewById(R.id.ln_scheldue)).getChildCount() == 4;
            }
        });
        return screen;
    }

    /** Picks an hour for a shift row's start (1) or end (3) in the time picker; returns the picker's range. */
    private static String pick(ShopScheduleActivity screen, int row, int field, int hour) {
        ((ViewGroup) ((ViewGroup) screen.findViewById(R.id.ln_scheldue)).getChildAt(row)).getChildAt(field).performClick();
        // The click's time picker is taken as the latest popup shown. If the click opened none, an
        // older popup would be used.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        NumberPicker picker = (NumberPicker) popup.getContentView().findViewById(R.id.numberpicker_dialog);
        picker.setValue(hour);
        popup.getContentView().findViewById(R.id.button_yes).performClick();
        // This is read after confirming. Callers check that it matches the shop's hours passed in,
        // e.g. "9-21".
        return picker.getMinValue() + "-" + picker.getMaxValue();
    }

    private static String saveAndToast(ShopScheduleActivity screen) {
        // Reset so that a save showing no toast returns null rather than the text of an earlier
        // toast.
        ShadowToast.reset();
        screen.findViewById(R.id.title_bar_right_tv).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void shopShiftsAreSetWithinTheShopHoursAndReadBack() throws Exception {
        newManager();
        // A new shop has none (as its home screen loads them).
        NeiruApplication.shopscheduledata.clear();
        // As the shop centre opens it: the shop's hours as strings.
        final ShopScheduleActivity screen = openShifts(new Intent(RuntimeEnvironment.getApplication(), ShopScheduleActivity.class)
                .putExtra("start_time", "9").putExtra("end_time", "21"));
        // Every row starts empty, so each gives only its name and "至". The four names also fix the
        // row order that the pick() row numbers use.
        assertEquals("[通班, 至, 早班, 至, 晚班, 至, 中班, 至]", texts(screen.findViewById(R.id.ln_scheldue)).toString());
        assertEquals("请至少设置一种班次!", saveAndToast(screen));
        // Row 1 (早班) gets a start of 9 but no end, so the save is refused.
        assertEquals("9-21", pick(screen, 1, 1, 9));
        assertEquals("起始时间错误", saveAndToast(screen));
        pick(screen, 1, 3, 15);
        pick(screen, 2, 1, 16);
        // Row 2 (晚班) ends at 15, before its start of 16, so the save is refused again.
        pick(screen, 2, 3, 15);
        assertEquals("起始时间错误", saveAndToast(screen));
        pick(screen, 2, 3, 21);
        saveAndToast(screen);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.isFinishing();
            }
        });
        // Only the two set rows reach the server, as ids 2 and 3 with hours as strings. The unset
        // 通班 and 中班 rows are left out.
        assertEquals("[{\"project_schedule_id\":\"2\",\"project_schedule_name\":\"早班\",\"start\":\"9\",\"end\":\"15\"},"
                + "{\"project_schedule_id\":\"3\",\"project_schedule_name\":\"晚班\",\"start\":\"16\",\"end\":\"21\"}]",
                server.shifts(NeiruApplication.shopdata.getShop_id()).toString());

        // Opened again (here as ShopInfoFragment opens it, with int hours) it shows them.
        ShopScheduleActivity again = openShifts(new Intent(RuntimeEnvironment.getApplication(), ShopScheduleActivity.class)
                .putExtra("start_time", 9).putExtra("end_time", 21));
        // Int extras show the same hours as the string extras used in the first open.
        assertEquals("[通班, 至, 早班, 9, 至, 15, 晚班, 16, 至, 21, 中班, 至]", texts(again.findViewById(R.id.ln_scheldue)).toString());
    }

    /** The day's cell tag on the calendar: n none, z 早班, w 晚班, r rest. */
    private static String tag(GridView calendar, int day) {
        // The scan has no bound of its own: the day must be in the adapter. The first item equal
        // to the day's number wins.
        int pos = 0;
        while (!String.valueOf(day).equals(calendar.getAdapter().getItem(pos))) {
            pos++;
        }
        // A fresh view from getView shows the adapter's state now, not the laid-out cell, so no
        // layout pass is needed.
        return (String) calendar.getAdapter().getView(pos, null, calendar).getTag();
    }

    private static void tap(GridView calendar, int day) {
        int pos = 0;
        while (!String.valueOf(day).equals(calendar.getAdapter().getItem(pos))) {
            pos++;
        }
        calendar.performItemClick(calendar.getAdapter().getView(pos, null, calendar), pos, pos);
    }

    /** A calendar on next month (all its days ahead) for the first worker, once loaded. */
    private static PaibanActivity openCalendar(Intent intent, final int workers) {
        final PaibanActivity paiban = Robolectric.buildActivity(PaibanActivity.class, intent).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ViewGroup) paiban.findViewById(R.id.linear_workers_paiban)).getChildCount() == workers;
            }
        });
        // Next month has no past days, whatever today is, so every day can be tapped.
        paiban.findViewById(R.id.textview_nextmonth_paiban).performClick();
        return paiban;
    }

    @Test
    public void workerDaysAreScheduledOnTheCalendarAndReadBack() throws Exception {
        newManager();
        // Shift ids 2 and 3 are what the server stores per day; a rest day is stored as "0".
        setShifts(new String[] {"2", "早班", "9", "15"}, new String[] {"3", "晚班", "15", "21"});
        String amy = addWorker("小美");
        String lily = addWorker("小丽");
        Calendar next = Calendar.getInstance();
        next.add(Calendar.MONTH, 1);
        // The month has no leading zero, e.g. month 3 gives "-3-". The server keys use this form.
        String month = next.get(Calendar.YEAR) + "-" + (next.get(Calendar.MONTH) + 1) + "-";
        // Lily's day 5 is 晚班 before the calendar opens. It must read back as "w" for her and "n"
        // for the first worker.
        schedule(lily, month + "5", "3");

        // With no shifts known the calendar sends the user to set them; that screen opens with no extras.
        NeiruApplication.shopscheduledata.clear();
        PaibanActivity first = Robolectric.buildActivity(PaibanActivity.class).setup().get();
        assertEquals("请先设置班次信息", ShadowToast.getTextOfLatestToast());
        // The picker still spans 9-21 although this intent carries no hours.
        ShopScheduleActivity shifts = openShifts(shadowOf(first).getNextStartedActivity());
        assertEquals("9-21", pick(shifts, 1, 1, 9));

        // The shifts as the home screen loads them, then the calendar from the shift screen.
        JSONArray loaded = new JSONObject(NeiruApplication.loginService.getShopScheduleSettings(shifts).getData()).getJSONArray("shop_schedule_list");
        for (int i = 0; i < loaded.length(); i++) {
            NeiruApplication.shopscheduledata.add(new Gson().fromJson(loaded.getJSONObject(i).toString(), Schedule.class));
        }
        shifts.findViewById(R.id.tv_go_paiban).performClick();
        Intent toCalendar = shadowOf(shifts).getNextStartedActivity();
        final PaibanActivity paiban = openCalendar(toCalendar, 2);
        ViewGroup buttons = (ViewGroup) paiban.findViewById(R.id.ln_shop_scheldue);
        assertEquals("[早班, 晚班, 休息]", texts(buttons).toString());
        GridView calendar = (GridView) paiban.findViewById(R.id.calendar_paiban);
        // No shift button is pressed yet, but days 1 and 2 are saved as 早班 (2).
        tap(calendar, 1);
        tap(calendar, 2);
        buttons.getChildAt(1).performClick();
        tap(calendar, 3);
        buttons.getChildAt(2).performClick();
        tap(calendar, 4);
        // A day moved to a shift drawn before its old one (晚班 to 早班) shows and saves the new one.
        buttons.getChildAt(1).performClick();
        tap(calendar, 7);
        buttons.getChildAt(0).performClick();
        tap(calendar, 7);
        assertEquals("z", tag(calendar, 7));
        paiban.findViewById(R.id.title_bar_right_tv).performClick();
        waitForToast("设置成功");
        // Worked from the taps above: 1 and 2 are 早班, 3 is 晚班, 4 is rest, and day 7 is retapped
        // from 晚班 to 早班. That gives "2 2 3 0 2".
        assertEquals("2 2 3 0 2", server.scheduleOf(amy, month + "1") + " " + server.scheduleOf(amy, month + "2") + " "
                + server.scheduleOf(amy, month + "3") + " " + server.scheduleOf(amy, month + "4") + " "
                + server.scheduleOf(amy, month + "7"));

        // A new calendar reads them back; the other worker has their own month, and a day tapped
        // for the first worker and not saved is not saved for the other.
        PaibanActivity again = openCalendar(toCalendar, 2);
        final GridView shown = (GridView) again.findViewById(R.id.calendar_paiban);
        // The saved days load after the screen opens, so wait for day 1 before reading the others.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tag(shown, 1).equals("z");
            }
        });
        assertEquals("z w r n", tag(shown, 2) + " " + tag(shown, 3) + " " + tag(shown, 4) + " " + tag(shown, 5));
        // Day 6 is tapped for the first worker and then left unsaved when the worker is switched.
        tap(shown, 6);
        ((ViewGroup) again.findViewById(R.id.linear_workers_paiban)).getChildAt(1).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tag(shown, 5).equals("w");
            }
        });
        // Lily's month must not show the first worker's day 1.
        assertEquals("n", tag(shown, 1));
        again.findViewById(R.id.title_bar_right_tv).performClick();
        waitForToast("设置成功");
        assertNull(server.scheduleOf(lily, month + "6"));

        // Month steps from a 31st (as on such a day) keep to one month a step.
        Field field = CalendarInMonth.class.getDeclaredField("record");
        field.setAccessible(true);
        Calendar record = (Calendar) field.get(shown);
        TextView label = (TextView) again.findViewById(R.id.textview_date_paiban);
        int year = next.get(Calendar.YEAR) + 1;
        // Two steps from Jan 31 must show March. If a step kept day 31, Feb 31 would roll into
        // early March, and the second step would reach April.
        record.set(year, Calendar.JANUARY, 31);
        again.findViewById(R.id.textview_nextmonth_paiban).performClick();
        again.findViewById(R.id.textview_nextmonth_paiban).performClick();
        assertEquals(year + "-3", label.getText().toString());
        // Likewise, two steps back from Mar 31 must reach January, not stop in February.
        record.set(year, Calendar.MARCH, 31);
        again.findViewById(R.id.textview_premonth_paiban).performClick();
        again.findViewById(R.id.textview_premonth_paiban).performClick();
        assertEquals(year + "-1", label.getText().toString());

        // A swipe up shows the next month; a tap on a day after it marks the day and stays there.
        settle();
        View cell = dayCell(shown, 1);
        // Lifting 200 higher is a swipe up, which moves from month 1 to month 2.
        swipe(shown, cell.getLeft() + 5, cell.getTop() + 5, -200);
        assertEquals(year + "-2", label.getText().toString());
        settle();
        cell = dayCell(shown, 1);
        // A tap (dy 0) on day 1 of the new month takes 早班 and must not change the month.
        swipe(shown, cell.getLeft() + 5, cell.getTop() + 5, 0);
        settle();
        assertEquals(year + "-2", label.getText().toString());
        assertEquals("z", tag(shown, 1));
    }

    /** The grid's laid-out cell of the day. */
    private static View dayCell(GridView calendar, int day) {
        int pos = 0;
        while (!String.valueOf(day).equals(calendar.getAdapter().getItem(pos))) {
            pos++;
        }
        // getChildAt counts from the first visible cell; it gives null for a day scrolled out of
        // view.
        return calendar.getChildAt(pos - calendar.getFirstVisiblePosition());
    }

    /** A finger put down on the calendar and lifted dy lower (a tap when dy is 0). */
    private static void swipe(GridView calendar, int x, int y, int dy) {
        long t = SystemClock.uptimeMillis();
        calendar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        if (dy != 0) {
            calendar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        }
        calendar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y + dy, 0));
    }
}
