/*
 * Shows one month as a seven-column grid whose day cells are tapped to mark each day with one of
 * five letters, "t", "z", "w", "r" or "m", drawn red, blue, yellow, green and magenta. The day
 * lists behind those marks are kept in public maps keyed by "year-month". toDate, toPreMonth and
 * toNextMonth, and vertical swipes through the two linked buttons, all end in calcToMonthOfYear.
 * That method moves record, rebuilds daysInMouth, fires the date listener and refreshes the
 * adapter. The adapter's getView recolours every cell from the maps, while the click handler edits
 * the maps and the tapped cell directly. All of these share record, current_year and current_month
 * (the map key), state (the letter the next tap applies) and each cell's tag.
 */
package com.dravirix.neirushop.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.dravirix.neirushop.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A cell's tag is "n" when unmarked, or one of "t", "z", "w", "r", "m". The click handler branches
 * on that tag to learn the cell's old mark, so the tag must always match the cell's colour.
 */
public class CalendarInMonth extends GridView {

	/**
	 * Reads daysInMouth and the maps each time it is notified. It must exist before the first
	 * calcToMonthOfYear call, because that call notifies it.
	 */
	private CalendarAdapter calendarAdapter;

	private Context context;
	private static final int NUM_COLUMNS = 7;

	/**
	 * Holds one entry per grid cell: offset blank strings, then "1" up to the month's length. A
	 * month starting on Sunday with 31 days gives 6 + 31 = 37 entries. The capacity 42 is six rows
	 * of seven.
	 */
	private List<String> daysInMouth = new ArrayList<String>(42);// 方格内的日期标注
	/**
	 * Holds the month on show plus a carried day of month. toPreMonth and toNextMonth step from
	 * its YEAR and MONTH, not from current_year and current_month.
	 */
	private Calendar record = Calendar.getInstance();
	/**
	 * Scratch calendar shared by toDate(Date), getNumDaysOfMonthByYearAndMonth and
	 * getDayOfWeekByDate. Each call overwrites its fields, so none may rely on a value left by
	 * another.
	 */
	private Calendar calc = Calendar.getInstance();
	/**
	 * "Today" for getView's past-day block. It is captured once at construction, and nothing here
	 * refreshes it.
	 */
	private Calendar system_date = Calendar.getInstance();
	private OnDateChangeListener mDateChangeListener = null;

	/**
	 * Month runs 1 to 12, unlike Calendar.MONTH. Together they form every map key, e.g. March 2024
	 * gives "2024-3", with no zero padding.
	 */
	public int current_year, current_month;

	/**
	 * Length of the month on show. The constructor sets it for the current month, and each
	 * calcToMonthOfYear(year, month, day) call updates it.
	 */
	public int days_thismonth;

	/**
	 * Map from "year-month" to day strings as they appear in daysInMouth, such as "7", never "07".
	 * Being public, these maps can be filled or read by code outside this class.
	 */
	public Map<String, List<String>> time_tongban = new HashMap<String, List<String>>();
	public Map<String, List<String>> time_zaoban = new HashMap<String, List<String>>();
	public Map<String, List<String>> time_wanban = new HashMap<String, List<String>>();
	public Map<String, List<String>> time_zhongban = new HashMap<String, List<String>>();

	public Map<String, List<String>> time_rest = new HashMap<String, List<String>>();
	/**
	 * The click handler adds to and removes from each _changed list together with its base list.
	 * getView reads the _changed lists after the base lists, so any match there decides the cell's
	 * final colour.
	 */
	public Map<String, List<String>> time_tongban_changed = new HashMap<String, List<String>>();
	public Map<String, List<String>> time_zaoban_changed = new HashMap<String, List<String>>();
	public Map<String, List<String>> time_wanban_changed = new HashMap<String, List<String>>();

	public Map<String, List<String>> time_zhongban_changed = new HashMap<String, List<String>>();

	public Map<String, List<String>> time_rest_changed = new HashMap<String, List<String>>();
	/**
	 * Letter the next tap applies. With any value other than the five letters, a tap on an
	 * unmarked day does nothing. A tap on a marked day then takes the day out of its lists, while
	 * the cell keeps its colour until the grid redraws.
	 */
	public String state = "z";

	// 向上切换
	private TextView textview_pre, textview_next;
	/**
	 * Set by touch events. movex and movey are cleared on ACTION_DOWN, so a tap after a swipe is
	 * not taken for another swipe.
	 */
	private float downx = 0, downy = 0, movex = 0, movey = 0;

	public CalendarInMonth(Context context) {
		this(context, null);
	}

	/**
	 * Must be called before a vertical swipe can finish, since onTouchEvent calls performClick on
	 * one of these without a null check.
	 */
	public void setPreNextButton(TextView pre, TextView next) {
		this.textview_pre = pre;
		this.textview_next = next;
	}

	/**
	 * Sets up the grid, seeds empty lists for the current month, builds the month and installs the
	 * tap handler. The adapter is set before toDate runs, because toDate ends in a
	 * notifyDataSetChanged call on calendarAdapter.
	 */
	public CalendarInMonth(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setNumColumns(NUM_COLUMNS);
		calendarAdapter = new CalendarAdapter();
		setAdapter(calendarAdapter);
		current_year = Calendar.getInstance().get(Calendar.YEAR);
		// Calendar.MONTH is 0-based, so one is added to match the 1-to-12 key format.
		current_month = Calendar.getInstance().get(Calendar.MONTH) + 1;
		days_thismonth = Calendar.getInstance().getActualMaximum(
				Calendar.DAY_OF_MONTH);
		// Seeds empty base and _changed lists for this month so the click handler and getView find
		// a list under the key. Each _changed map is seeded only when its base map lacks the key,
		// so the two stay paired.
		if (!time_rest.containsKey(current_year + "-" + current_month)) {
			time_rest.put(current_year + "-" + current_month,
					new ArrayList<String>());
			time_rest_changed.put(current_year + "-" + current_month,
					new ArrayList<String>());
		}
		if (!time_zaoban.containsKey(current_year + "-" + current_month)) {
			time_zaoban.put(current_year + "-" + current_month,
					new ArrayList<String>());
			time_zaoban_changed.put(current_year + "-" + current_month,
					new ArrayList<String>());
		}
		if (!time_wanban.containsKey(current_year + "-" + current_month)) {
			time_wanban.put(current_year + "-" + current_month,
					new ArrayList<String>());
			time_wanban_changed.put(current_year + "-" + current_month,
					new ArrayList<String>());
		}
		if (!time_tongban.containsKey(current_year + "-" + current_month)) {
			time_tongban.put(current_year + "-" + current_month,
					new ArrayList<String>());
			time_tongban_changed.put(current_year + "-" + current_month,
					new ArrayList<String>());
		}

		if (!time_zhongban.containsKey(current_year + "-" + current_month)) {
			time_zhongban.put(current_year + "-" + current_month,
					new ArrayList<String>());
			time_zhongban_changed.put(current_year + "-" + current_month,
					new ArrayList<String>());
		}
		// Builds daysInMouth for the current month and moves record there, keeping the day of
		// month record already holds.
		toDate(current_year, current_month);
		// Branches first on the tapped cell's tag (its old mark), then on state (the new mark).
		// Each non-empty branch updates both lists, the tag and the colour in place, without
		// calling notifyDataSetChanged.
		setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// For an unmarked cell nothing needs removing, because getView tags a cell "n"
				// only when its day is in none of the lists.
				if (view.getTag().equals("n")) {
					if (state.equals("t")) {
						// The key is normally seeded on navigation. This check re-creates both
						// lists if the key is missing, so the add below never runs on null.
						if (time_tongban.get(current_year + "-" + current_month) == null) {
							time_tongban.put(
									current_year + "-" + current_month,
									new ArrayList<String>());
							time_tongban_changed.put(current_year + "-"
									+ current_month, new ArrayList<String>());
						}
						// The day is added to both the base list and the changed list. The branches
						// below take a day with another shift out of that shift's lists first, so
						// getView's fixed colour order does not bring the old one back.
						time_tongban.get(current_year + "-" + current_month)
								.add(daysInMouth.get(position));
						time_tongban_changed.get(current_year + "-"
								+ current_month).add(daysInMouth.get(position));
						// The tag changes at once, so a second tap on this cell before a redraw
						// goes to the "t" branch and is treated as a change of mark.
						view.setTag("t");
						view.setBackgroundColor(Color.RED);
					} else if (state.equals("z")) {
						if (time_zaoban.get(current_year + "-" + current_month) == null) {
							time_zaoban.put(current_year + "-" + current_month,
									new ArrayList<String>());
							time_zaoban_changed.put(current_year + "-"
									+ current_month, new ArrayList<String>());
						}
						time_zaoban.get(current_year + "-" + current_month)
								.add(daysInMouth.get(position));
						time_zaoban_changed.get(current_year + "-"
								+ current_month).add(daysInMouth.get(position));
						view.setTag("z");
						view.setBackgroundColor(Color.BLUE);
					} else if (state.equals("w")) {
						if (time_wanban.get(current_year + "-" + current_month) == null) {
							time_wanban.put(current_year + "-" + current_month,
									new ArrayList<String>());
							time_wanban_changed.put(current_year + "-"
									+ current_month, new ArrayList<String>());
						}
						time_wanban.get(current_year + "-" + current_month)
								.add(daysInMouth.get(position));
						time_wanban_changed.get(current_year + "-"
								+ current_month).add(daysInMouth.get(position));
						view.setTag("w");
						view.setBackgroundColor(Color.YELLOW);
					} else if (state.equals("r")) {
						if (time_rest.get(current_year + "-" + current_month) == null) {
							time_rest.put(current_year + "-" + current_month,
									new ArrayList<String>());
							time_rest_changed.put(current_year + "-"
									+ current_month, new ArrayList<String>());
						}
						time_rest.get(current_year + "-" + current_month).add(
								daysInMouth.get(position));
						time_rest_changed.get(current_year + "-" + current_month)
								.add(daysInMouth.get(position));
						view.setTag("r");
						view.setBackgroundColor(Color.GREEN);
					} else if (state.equals("m")) {
						if (time_zhongban.get(current_year + "-" + current_month) == null) {
							time_zhongban.put(current_year + "-"
									+ current_month, new ArrayList<String>());
							time_zhongban_changed.put(current_year + "-"
									+ current_month, new ArrayList<String>());
						}
						time_zhongban.get(current_year + "-" + current_month)
								.add(daysInMouth.get(position));
						time_zhongban_changed.get(current_year + "-"
								+ current_month).add(daysInMouth.get(position));
						view.setTag("m");
						view.setBackgroundColor(Color.MAGENTA);
					}
				} else if (view.getTag().equals("z")) {
					if (time_zaoban.get(current_year + "-" + current_month) == null) {
						time_zaoban.put(current_year + "-" + current_month,
								new ArrayList<String>());
						time_zaoban_changed.put(current_year + "-"
								+ current_month, new ArrayList<String>());
					}
					// A day given another shift leaves the lists of its old one, or getView's fixed
					// order could still show the old shift.
					if (!state.equals("z")) {
						// List.remove(Object) takes out the first string equal to the day. So a
						// day listed twice would keep one entry.
						time_zaoban.get(current_year + "-" + current_month)
								.remove(daysInMouth.get(position));
						time_zaoban_changed.get(current_year + "-"
								+ current_month).remove(daysInMouth.get(position));
					}
					if (state.equals("t")) {
						if (time_tongban.get(current_year + "-" + current_month) == null) {
							time_tongban.put(
									current_year + "-" + current_month,
									new ArrayList<String>());
							time_tongban_changed.put(current_year + "-"
									+ current_month, new ArrayList<String>());
						}
						time_tongban.get(current_year + "-" + current_month)
								.add(daysInMouth.get(position));
						time_tongban_changed.get(current_year + "-"
								+ current_month).add(daysInMouth.get(position));
						view.setTag("t");
						view.setBackgroundColor(Color.RED);
					} else if (state.equals("z")) {
					} else if (state.equals("w")) {
						if (time_wanban.get(current_year + "-" + current_month) == null) {
							time_wanban.put(current_year + "-" + current_month,
									new ArrayList<String>());
							time_wanban_changed.put(current_year + "-"
									+ current_month, new ArrayList<String>());
						}
						time_wanban.get(current_year + "-" + current_month)
								.add(daysInMouth.get(position));
						time_wanban_changed.get(current_year + "-"
								+ current_month).add(daysInMouth.get(position));
						view.setTag("w");
						view.setBackgroundColor(Color.YELLOW);
					} else if (state.equals("r")) {
						if (time_rest.get(current_year + "-" + current_month) == null) {
							time_rest.put(current_year + "-" + current_month,
									new ArrayList<String>());
							time_rest_changed.put(current_year + "-"
									+ current_month, new ArrayList<String>());
						}
						time_rest.get(current_year + "-" + current_month).add(
								daysInMouth.get(position));
						time_rest_changed.get(current_year + "-" + current_month)
								.add(daysInMouth.get(position));
						view.setTag("r");
						view.setBackgroundColor(Color.GREEN);
					} else if (state.equals("m")) {
						if (time_zhongban.get(current_year + "-" + current_month) == null) {
							time_zhongban.put(current_year + "-"
									+ current_month, new ArrayList<String>());
							time_zhongban_changed.put(current_year + "-"
									+ current_month, new ArrayList<String>());
						}
						time_zhongban.get(current_year + "-" + current_month)
								.add(daysInMouth.get(position));
						time_zhongban_changed.get(current_year + "-"
								+ current_month).add(daysInMouth.get(position));
						view.setTag("m");
						view.setBackgroundColor(Color.MAGENTA);
					}
				} else if (view.getTag().equals("w")) {
					// Same pattern as the "z" branch. The old mark is "w", it is removed only when
					// state names another letter, and an unchanged state leaves the cell alone.
					if (time_wanban.get(current_year + "-" + current_month) == null) {
						time_wanban.put(current_year + "-" + current_month,
								new ArrayList<String>());
						time_wanban_changed.put(current_year + "-"
								+ current_month, new ArrayList<String>());
					}
					if (!state.equals("w")) {
						time_wanban.get(current_year + "-" + current_month)
								.remove(daysInMouth.get(position));
						time_wanban_changed.get(current_year + "-"
								+ current_month).remove(daysInMouth.get(position));
					}
					if (state.equals("t")) {
						if (time_tongban.get(current_year + "-" + current_month) == null) {
							time_tongban.put(
									current_year + "-" + current_month,
									new ArrayList<String>());
							time_tongban_changed.put(current_year + "-"
									+ current_month, new ArrayList<String>());
						}
						time_tongban.get(current_year + "-" + current_month)
								.add(daysInMouth.get(position));
						time_tongban_changed.get(current_year + "-"
								+ current_month).add(daysInMouth.get(position));
						view.setTag("t");
						view.setBackgroundColor(Color.RED);
					} else if (state.equals("z")) {
						if (time_zaoban.get(current_year + "-" + current_month) == null) {
							time_zaoban.put(current_year + "-" + current_month,
									new ArrayList<String>());
							time_zaoban_changed.put(current_year + "-"
									+ current_month, new ArrayList<String>());
						}
						time_zaoban.get(current_year + "-" + current_month)
								.add(daysInMouth.get(position));
						time_zaoban_changed.get(current_year + "-"
								+ current_month).add(daysInMouth.get(position));
						view.setTag("z");
						view.setBackgroundColor(Color.BLUE);
					} else if (state.equals("w")) {
					} else if (state.equals("r")) {
						if (time_rest.get(current_year + "-" + current_month) == null) {
							time_rest.put(current_year + "-" + current_month,
									new ArrayList<String>());
							time_rest_changed.put(current_year + "-"
									+ current_month, new ArrayList<String>());
						}
						time_rest.get(current_year + "-" + current_month).add(
								daysInMouth.get(position));
						time_rest_changed.get(current_year + "-" + current_month)
								.add(daysInMouth.get(position));
						view.setTag("r");
						view.setBackgroundColor(Color.GREEN);
					} else if (state.equals("m")) {
						if (time_zhongban.get(current_year + "-" + current_month) == null) {
							time_zhongban.put(current_year + "-"
									+ current_month, new ArrayList<String>());
							time_zhongban_changed.put(current_year + "-"
									+ current_month, new ArrayList<String>());
						}
						time_zhongban.get(current_year + "-" + current_month)
								.add(daysInMouth.get(position));
						time_zhongban_changed.get(current_year + "-"
								+ current_month).add(daysInMouth.get(position));
						view.setTag("m");
						view.setBackgroundColor(Color.MAGENTA);
					}
				} else if (view.getTag().equals("t")) {
					// Old mark "t". Here the empty branch is the first test, because state "t"
					// means no change.
					if (time_tongban.get(current_year + "-" + current_month) == null) {
						time_tongban.put(current_year + "-" + current_month,
								new ArrayList<String>());
						time_tongban_changed.put(current_year + "-"
								+ current_month, new ArrayList<String>());
					}
					if (!state.equals("t")) {
						time_tongban.get(current_year + "-" + current_month)
								.remove(daysInMouth.get(position));
						time_tongban_changed.get(current_year + "-"
								+ current_month).remove(daysInMouth.get(position));
					}
					if (state.equals("t")) {
					} else if (state.equals("z")) {
						if (time_zaoban.get(current_year + "-" + current_month) == null) {
							time_zaoban.put(current_year + "-" + current_month,
									new ArrayList<String>());
							time_zaoban_changed.put(current_year + "-"
									+ current_month, new ArrayList<String>());
						}
						time_zaoban.get(current_year + "-" + current_month)
								.add(daysInMouth.get(position));
						time_zaoban_changed.get(current_year + "-"
								+ current_month).add(daysInMouth.get(position));
						view.setTag("z");
						view.setBackgroundColor(Color.BLUE);
					} else if (state.equals("w")) {
						if (time_wanban.get(current_year + "-" + current_month) == null) {
							time_wanban.put(current_year + "-" + current_month,
									new ArrayList<String>());
							time_wanban_changed.put(current_year + "-"
									+ current_month, new ArrayList<String>());
						}
						time_wanban.get(current_year + "-" + current_month)
								.add(daysInMouth.get(position));
						time_wanban_changed.get(current_year + "-"
								+ current_month).add(daysInMouth.get(position));
						view.setTag("w");
						view.setBackgroundColor(Color.YELLOW);
					} else if (state.equals("r")) {
						if (time_rest.get(current_year + "-" + current_month) == null) {
							time_rest.put(current_year + "-" + current_month,
									new ArrayList<String>());
							time_rest_changed.put(current_year + "-"
									+ current_month, new ArrayList<String>());
						}
						time_rest.get(current_year + "-" + current_month).add(
								daysInMouth.get(position));
						time_rest_changed.get(current_year + "-" + current_month)
								.add(daysInMouth.get(position));
						view.setTag("r");
						view.setBackgroundColor(Color.GREEN);
					} else if (state.equals("m")) {
						if (time_zhongban.get(current_year + "-" + current_month) == null) {
							time_zhongban.put(current_year + "-"
									+ current_month, new ArrayList<String>());
							time_zhongban_changed.put(current_year + "-"
									+ current_month, new ArrayList<String>());
						}
						time_zhongban.get(current_year + "-" + current_month)
								.add(daysInMouth.get(position));
						time_zhongban_changed.get(current_year + "-"
								+ current_month).add(daysInMouth.get(position));
						view.setTag("m");
						view.setBackgroundColor(Color.MAGENTA);
					}
				} else if (view.getTag().equals("r")) {
					// Old mark "r". The day leaves the rest lists before joining the lists that
					// state names.
					if (time_rest.get(current_year + "-" + current_month) == null) {
						time_rest.put(current_year + "-" + current_month,
								new ArrayList<String>());
						time_rest_changed.put(current_year + "-"
								+ current_month, new ArrayList<String>());
					}
					if (!state.equals("r")) {
						time_rest.get(current_year + "-" + current_month)
								.remove(daysInMouth.get(position));
						time_rest_changed.get(current_year + "-"
								+ current_month).remove(daysInMouth.get(position));
					}
					if (state.equals("t")) {
						if (time_tongban.get(current_year + "-" + current_month) == null) {
							time_tongban.put(
									current_year + "-" + current_month,
									new ArrayList<String>());
							time_tongban_changed.put(current_year + "-"
									+ current_month, new ArrayList<String>());
						}
						time_tongban.get(current_year + "-" + current_month)
								.add(daysInMouth.get(position));
						time_tongban_changed.get(current_year + "-"
								+ current_month).add(daysInMouth.get(position));
						view.setTag("t");
						view.setBackgroundColor(Color.RED);
					} else if (state.equals("z")) {
						if (time_zaoban.get(current_year + "-" + current_month) == null) {
							time_zaoban.put(current_year + "-" + current_month,
									new ArrayList<String>());
							time_zaoban_changed.put(current_year + "-"
									+ current_month, new ArrayList<String>());
						}
						time_zaoban.get(current_year + "-" + current_month)
								.add(daysInMouth.get(position));
						time_zaoban_changed.get(current_year + "-"
								+ current_month).add(daysInMouth.get(position));
						view.setTag("z");
						view.setBackgroundColor(Color.BLUE);
					} else if (state.equals("w")) {
						if (time_wanban.get(current_year + "-" + current_month) == null) {
							time_wanban.put(current_year + "-" + current_month,
									new ArrayList<String>());
							time_wanban_changed.put(current_year + "-"
									+ current_month, new ArrayList<String>());
						}
						time_wanban.get(current_year + "-" + current_month)
								.add(daysInMouth.get(position));
						time_wanban_changed.get(current_year + "-"
								+ current_month).add(daysInMouth.get(position));
						view.setTag("w");
						view.setBackgroundColor(Color.YELLOW);
					} else if (state.equals("r")) {
					} else if (state.equals("m")) {
						if (time_zhongban.get(current_year + "-" + current_month) == null) {
							time_zhongban.put(current_year + "-"
									+ current_month, new ArrayList<String>());
							time_zhongban_changed.put(current_year + "-"
									+ current_month, new ArrayList<String>());
						}
						time_zhongban.get(current_year + "-" + current_month)
								.add(daysInMouth.get(position));
						time_zhongban_changed.get(current_year + "-"
								+ current_month).add(daysInMouth.get(position));
						view.setTag("m");
						view.setBackgroundColor(Color.MAGENTA);
					}
				} else if (view.getTag().equals("m")) {
					// Old mark "m". The day is taken out of the time_zhongban lists when state
					// names another letter.
					if (time_rest.get(current_year + "-" + current_month) == null) {
						time_rest.put(current_year + "-" + current_month,
								new ArrayList<String>());
						time_rest_changed.put(current_year + "-"
								+ current_month, new ArrayList<String>());
					}
					if (!state.equals("m")) {
						time_zhongban.get(current_year + "-" + current_month)
								.remove(daysInMouth.get(position));
						time_zhongban_changed.get(current_year + "-"
								+ current_month).remove(daysInMouth.get(position));
					}
					if (state.equals("t")) {
						if (time_tongban.get(current_year + "-" + current_month) == null) {
							time_tongban.put(
									current_year + "-" + current_month,
									new ArrayList<String>());
							time_tongban_changed.put(current_year + "-"
									+ current_month, new ArrayList<String>());
						}
						time_tongban.get(current_year + "-" + current_month)
								.add(daysInMouth.get(position));
						time_tongban_changed.get(current_year + "-"
								+ current_month).add(daysInMouth.get(position));
						view.setTag("t");
						view.setBackgroundColor(Color.RED);
					} else if (state.equals("z")) {
						if (time_zaoban.get(current_year + "-" + current_month) == null) {
							time_zaoban.put(current_year + "-" + current_month,
									new ArrayList<String>());
							time_zaoban_changed.put(current_year + "-"
									+ current_month, new ArrayList<String>());
						}
						time_zaoban.get(current_year + "-" + current_month)
								.add(daysInMouth.get(position));
						time_zaoban_changed.get(current_year + "-"
								+ current_month).add(daysInMouth.get(position));
						view.setTag("z");
						view.setBackgroundColor(Color.BLUE);
					} else if (state.equals("w")) {
						if (time_wanban.get(current_year + "-" + current_month) == null) {
							time_wanban.put(current_year + "-" + current_month,
									new ArrayList<String>());
							time_wanban_changed.put(current_year + "-"
									+ current_month, new ArrayList<String>());
						}
						time_wanban.get(current_year + "-" + current_month)
								.add(daysInMouth.get(position));
						time_wanban_changed.get(current_year + "-"
								+ current_month).add(daysInMouth.get(position));
						view.setTag("w");
						view.setBackgroundColor(Color.YELLOW);
					} else if (state.equals("r")) {
						if (time_rest.get(current_year + "-" + current_month) == null) {
							time_zhongban.put(current_year + "-"
									+ current_month, new ArrayList<String>());
							time_zhongban_changed.put(current_year + "-"
									+ current_month, new ArrayList<String>());
						}
						time_rest.get(current_year + "-" + current_month).add(
								daysInMouth.get(position));
						time_rest_changed.get(current_year + "-" + current_month)
								.add(daysInMouth.get(position));
						view.setTag("r");
						view.setBackgroundColor(Color.GREEN);
					} else if (state.equals("m")) {

					}
				}
			}
		});
	}

	/*
	 * 公历日期转换
	 */
	public void toDate(Date date) {
		// Only the year and month of date are used. The day comes from record, so toDate on 10 May
		// while record holds the 31st shows May with record on 31 May.
		calc.setTime(date);
		// Updated before calcToMonthOfYear so the key and record name the same month when getView
		// runs.
		current_year = calc.get(Calendar.YEAR);
		current_month = calc.get(Calendar.MONTH) + 1;
		calcToMonthOfYear(calc.get(Calendar.YEAR), calc.get(Calendar.MONTH) + 1,
				record.get(Calendar.DAY_OF_MONTH));
	}

	/*
	 * 公历日期转换
	 */
	public void toDate(int year, int month_of_year) {
		// month_of_year is 1 to 12. Unlike toPreMonth and toNextMonth, this overload seeds no
		// lists, so getView finds null for an unseen month and draws every cell white.
		current_year = year;
		current_month = month_of_year;
		calcToMonthOfYear(year, month_of_year, record.get(Calendar.DAY_OF_MONTH));
	}

	/*
	 * 转入上一月
	 */
	public void toPreMonth() {
		// Steps back from record, not from current_month. For record in January 2024 (MONTH 0),
		// month becomes -1, so year drops to 2023 and month wraps to 11. That makes current_month
		// 12 and the key "2023-12".
		int year = record.get(Calendar.YEAR);
		int month = record.get(Calendar.MONTH) - 1;
		if (month < 0) {
			year--;
		}
		current_year = year;
		month = month < 0 ? 11 : month;
		current_month = month + 1;
		// Seeds both lists for the target month before the grid is built, so taps there always
		// find a list.
		if (!time_tongban.containsKey(current_year + "-" + current_month)) {
			time_tongban.put(current_year + "-" + current_month,
					new ArrayList<String>());
			time_tongban_changed.put(current_year + "-" + current_month,
					new ArrayList<String>());
		}
		if (!time_zaoban.containsKey(current_year + "-" + current_month)) {
			time_zaoban.put(current_year + "-" + current_month,
					new ArrayList<String>());
			time_zaoban_changed.put(current_year + "-" + current_month,
					new ArrayList<String>());
		}
		if (!time_wanban.containsKey(current_year + "-" + current_month)) {
			time_wanban.put(current_year + "-" + current_month,
					new ArrayList<String>());
			time_wanban_changed.put(current_year + "-" + current_month,
					new ArrayList<String>());
		}
		if (!time_rest.containsKey(current_year + "-" + current_month)) {
			time_rest.put(current_year + "-" + current_month,
					new ArrayList<String>());
			time_rest_changed.put(current_year + "-" + current_month,
					new ArrayList<String>());
		}
		if (!time_zhongban.containsKey(current_year + "-" + current_month)) {
			time_zhongban.put(current_year + "-" + current_month,
					new ArrayList<String>());
			time_zhongban_changed.put(current_year + "-" + current_month,
					new ArrayList<String>());
		}
		// The day of month is carried over from record, at most the target month's last day.
		calcToMonthOfYear(current_year, current_month,
				record.get(Calendar.DAY_OF_MONTH));
	}

	/*
	 * 转入下一月
	 */
	public void toNextMonth() {
		// Steps forward from record. For December 2023 (MONTH 11), month becomes 12, so year rises
		// to 2024 and month wraps to 0. That makes current_month 1 and the key "2024-1".
		int year = record.get(Calendar.YEAR);
		int month = record.get(Calendar.MONTH) + 1;
		if (month > 11) {
			year++;
		}
		current_year = year;

		month = month > 11 ? 0 : month;
		current_month = month + 1;
		if (!time_tongban.containsKey(current_year + "-" + current_month)) {
			time_tongban.put(current_year + "-" + current_month,
					new ArrayList<String>());
			time_tongban_changed.put(current_year + "-" + current_month,
					new ArrayList<String>());
		}
		if (!time_zaoban.containsKey(current_year + "-" + current_month)) {
			time_zaoban.put(current_year + "-" + current_month,
					new ArrayList<String>());
			time_zaoban_changed.put(current_year + "-" + current_month,
					new ArrayList<String>());
		}
		if (!time_wanban.containsKey(current_year + "-" + current_month)) {
			time_wanban.put(current_year + "-" + current_month,
					new ArrayList<String>());
			time_wanban_changed.put(current_year + "-" + current_month,
					new ArrayList<String>());
		}
		if (!time_rest.containsKey(current_year + "-" + current_month)) {
			time_rest.put(current_year + "-" + current_month,
					new ArrayList<String>());
			time_rest_changed.put(current_year + "-" + current_month,
					new ArrayList<String>());
		}
		if (!time_zhongban.containsKey(current_year + "-" + current_month)) {
			time_zhongban.put(current_year + "-" + current_month,
					new ArrayList<String>());
			time_zhongban_changed.put(current_year + "-" + current_month,
					new ArrayList<String>());
		}
		calcToMonthOfYear(current_year, current_month,
				record.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * month is 1 to 12. A day past the month's end (31 into a 30-day month) becomes its last day,
	 * so record stays in the month shown.
	 */
	private void calcToMonthOfYear(int year, int month, int day) {
		// Day 1 is set first so that the month change cannot overflow. With 31 still in place,
		// asking February's maximum would resolve 31 February leniently into March and return 31.
		record.set(Calendar.DAY_OF_MONTH, 1);
		record.set(Calendar.YEAR, year);
		record.set(Calendar.MONTH, month - 1);
		days_thismonth = record.getActualMaximum(Calendar.DAY_OF_MONTH);
		// The clamped day becomes the new carried day. From 31 January 2024, moving to February
		// gives 29, and moving on to March keeps 29, because the original 31 is no longer held.
		record.set(Calendar.DAY_OF_MONTH, Math.min(day, days_thismonth));
		Log.i("hello", record.getTime().toLocaleString());
		// Builds the grid from the year and month alone. record is already in place for the
		// listener calls made there.
		calcToMonthOfYear(year, month);
	}

	private void preCalcClean() {
		// Cleared first so that each rebuild starts from an empty list and appends cells in grid
		// order.
		daysInMouth.clear();
	}

	/*
	 * 按年份月份锁定(月份从一月到十二月 : 1-12)
	 */
	private void calcToMonthOfYear(int year, int month) {
		// Fills daysInMouth, tells the listener, and then asks the adapter to redraw. The listener
		// runs before the redraw.
		preCalcClean();
		int numDays = getNumDaysOfMonthByYearAndMonth(year, month);
		// The offset is the count of blank cells before day 1 in a Monday-first row. A month
		// starting on Wednesday gives DAY_OF_WEEK 4, index 3, and ordinal minus one gives 2, so
		// "1" falls in the third column.
		int offset = getDayOfWeekByDate(year, month, 1).getNumOfDayInWeek();
		// Writes numDays + offset cells with no trailing blanks. A 30-day month with offset 2
		// gives 32 cells: positions 0 and 1 are "", and position 2 is "1".
		for (int i = 0; i < (numDays + offset); i++) {
			if (i >= offset) {
				daysInMouth.add((i - offset + 1) + "");
			} else {
				daysInMouth.add("");
			}
		}
		// Fires all three overloads in turn. Each receives record itself rather than a copy, so a
		// listener that changes the Calendar it is given changes the month this view holds.
		if (mDateChangeListener != null) {
			// Calendar.MONTH is 0 to 11, matching YearMonths' declaration order, so index 0 gives
			// JAN.
			mDateChangeListener.onDateChange(record.get(Calendar.YEAR),
					YearMonths.values()[record.get(Calendar.MONTH)],
					record.get(Calendar.DAY_OF_MONTH));
			mDateChangeListener.onDateChange(record);
			mDateChangeListener.onDateChange(record.getTime());
		}
		affterCalcNotify();
	}

	private void affterCalcNotify() {
		// Makes the grid call getView again for each visible cell. That redraw is the only step
		// that brings colours back into line with the maps.
		calendarAdapter.notifyDataSetChanged();
	}

	/*
	 * 按年份月份获取日期个数
	 */
	private int getNumDaysOfMonthByYearAndMonth(int year, int month) {
		// Sets year, month and day 1 before any read, so no day left in calc can push the month
		// over its end.
		calc.set(Calendar.YEAR, year);
		calc.set(Calendar.MONTH, month - 1);
		calc.set(Calendar.DATE, 1);
		// roll wraps DATE within the same month without touching MONTH, so rolling the 1st back by
		// one lands on the last day. For February 2024 that is 29.
		calc.roll(Calendar.DATE, -1);
		return calc.get(Calendar.DATE);
	}

	/*
	 * 公历获取星期几
	 */
	public WeekDays getDayOfWeekByDate(int year, int month, int day) {
		// Overwrites calc, so it must not be called between a set and a read of calc elsewhere. It
		// is public, so callers outside can also trigger that overwrite.
		calc.set(Calendar.YEAR, year);
		calc.set(Calendar.MONTH, month - 1);
		calc.set(Calendar.DATE, day);
		// DAY_OF_WEEK runs Sunday 1 to Saturday 7. Minus one gives Sunday 0, which is replaced by
		// 7, so the index runs Monday 1 to Sunday 7 and never reaches NONE at index 0.
		return WeekDays.values()[(calc.get(Calendar.DAY_OF_WEEK) - 1) != 0 ? (calc
				.get(Calendar.DAY_OF_WEEK) - 1) : 7];
	}

	public void setOnDateChangeListener(
			OnDateChangeListener mDateChangeListener) {
		// A null argument is ignored and leaves any current listener in place. Use
		// removeOnDateChangeListener to clear it.
		if (mDateChangeListener != null) {
			this.mDateChangeListener = mDateChangeListener;
		}
	}

	public void removeOnDateChangeListener() {
		this.mDateChangeListener = null;
	}

	/**
	 * calcToMonthOfYear picks a constant with values()[Calendar.MONTH], so the declaration order
	 * must stay January to December.
	 */
	public enum YearMonths implements IYearMonths {

		JAN {
			@Override
			public int getResourceNameOfMonthInYear() {
				return R.string.item_january;
			}
		},
		FEB() {

			@Override
			public int getResourceNameOfMonthInYear() {
				return R.string.item_february;
			}

		},
		MAR {

			@Override
			public int getResourceNameOfMonthInYear() {
				return R.string.item_march;
			}
		},
		APR {

			@Override
			public int getResourceNameOfMonthInYear() {
				return R.string.item_april;
			}

		},
		MAY {

			@Override
			public int getResourceNameOfMonthInYear() {

				return R.string.item_may;
			}

		},
		JUNE {

			@Override
			public int getResourceNameOfMonthInYear() {

				return R.string.item_june;
			}

		},
		JULY {

			@Override
			public int getResourceNameOfMonthInYear() {

				return R.string.item_july;
			}

		},
		AUG {

			@Override
			public int getResourceNameOfMonthInYear() {

				return R.string.item_august;
			}

		},
		SEP {

			@Override
			public int getResourceNameOfMonthInYear() {

				return R.string.item_september;
			}

		},
		OCT {

			@Override
			public int getResourceNameOfMonthInYear() {

				return R.string.item_october;
			}

		},
		NOV {

			@Override
			public int getResourceNameOfMonthInYear() {

				return R.string.item_november;
			}

		},
		DEC {

			@Override
			public int getResourceNameOfMonthInYear() {

				return R.string.item_december;
			}

		};

		@Override
		public int getNumOfMonthInYear() {
			// Gives 1 to 12 from the declaration order, e.g. MAR gives 3.
			return ordinal() + 1;
		}

		@Override
		public int getResourceNameOfMonthInYear() {

			return -1;
		}

	}

	private interface IWeekDays {
		int getNumOfDayInWeek();

		int getResourceNameOfDayInWeek();
	}

	/**
	 * NONE holds ordinal 0, so the other constants sit at 1 to 7. getDayOfWeekByDate indexes
	 * values() with 1 to 7, and calcToMonthOfYear uses ordinal minus one as the blank-cell count,
	 * so adding or reordering constants moves every month's first day.
	 */
	public enum WeekDays implements IWeekDays {
		NONE, SUN {
			@Override
			public int getResourceNameOfDayInWeek() {

				return R.string.calendar_sunday;
			}
		},
		MON {
			@Override
			public int getResourceNameOfDayInWeek() {

				return R.string.calendar_monday;
			}
		},
		TUES {
			@Override
			public int getResourceNameOfDayInWeek() {

				return R.string.calendar_tuesday;
			}
		},
		WED {
			@Override
			public int getResourceNameOfDayInWeek() {

				return R.string.calendar_wednesday;
			}
		},
		THUR {
			@Override
			public int getResourceNameOfDayInWeek() {

				return R.string.calendar_thursday;
			}
		},
		FRI {
			@Override
			public int getResourceNameOfDayInWeek() {

				return R.string.calendar_friday;
			}
		},
		SAT {
			@Override
			public int getResourceNameOfDayInWeek() {

				return R.string.calendar_saturday;
			}
		};

		@Override
		public int getNumOfDayInWeek() {
			// ordinal minus one, in 0 to 6 for the constants getDayOfWeekByDate returns, and -1
			// for NONE.
			return ordinal() - 1;
		}

		@Override
		public int getResourceNameOfDayInWeek() {

			// Every constant except NONE overrides this, so only NONE returns -1.
			return -1;
		}
	}

	private interface IYearMonths {

		int getNumOfMonthInYear();

		int getResourceNameOfMonthInYear();

	}

	/*
	 * 日期改变监听器
	 */
	public interface OnDateChangeListener {
		/**
		 * Called three times per rebuild, once per overload, all describing the same record.
		 */
		void onDateChange(int year, YearMonths month_of_year, int day_of_month);

		void onDateChange(Calendar calendar);

		void onDateChange(Date date);

	}

	/**
	 * Serves daysInMouth to the grid and colours each cell from the maps.
	 */
	private class CalendarAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Equals numDays plus the leading blanks, so the last row may be short.
			return daysInMouth.size();
		}

		@Override
		public boolean isEnabled(int position) {
			// Blank padding cells report disabled, so the grid does not treat them as clickable
			// items.
			return !TextUtils.isEmpty(daysInMouth.get(position));
		}

		@Override
		public Object getItem(int position) {
			return daysInMouth.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			final String day = daysInMouth.get(position);
			// A new view is inflated on every call, ignoring any recycled one. Tag and colour
			// therefore always start from the reset below.
			view = View.inflate(context, R.layout.calendar_month_grid_item,
					null);
			TextView dayView = (TextView) view.findViewById(R.id.day);
			dayView.setText(day);

			// Blocks only days before today within the system's own year and month. If today is
			// the 15th, "14" is blocked and "15" is not. Earlier months are not blocked, and blank
			// cells are skipped before parseInt can see "".
			if ((!day.equals("")) && ((current_year) == system_date.get(Calendar.YEAR))
					&& ((current_month) == (system_date.get(Calendar.MONTH)+1))
					&& ((Integer.parseInt(day) - (system_date.get(Calendar.DATE)) < 0))) {
				// Setting a click listener makes the cell view clickable, so it takes the touch
				// itself and the grid's item click handler is not reached for that day.
				view.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// 拦截点击, 已过去的日期不可选
					}
				});

			}
			// Reset to unmarked before the list checks. A day found in no list stays "n" and
			// white.
			view.setTag("n");
			view.setBackgroundColor(Color.WHITE);

			List<String> l_tongban = time_tongban.get(current_year + "-" + current_month);
			List<String> l_zaoban = time_zaoban.get(current_year + "-"  + current_month);
			List<String> l_wanban = time_wanban.get(current_year + "-" +current_month);
			List<String> l_rest = time_rest.get(current_year + "-" +current_month);
			List<String> l_zhongban = time_zhongban.get(current_year + "-" +current_month);
			// The checks run in the order t, z, w, r, m, and each match overwrites the last. A day
			// in both the zaoban and rest lists therefore ends up "r" and green.
			if (l_tongban != null && l_tongban.contains(day)) {

				view.setTag("t");
				view.setBackgroundColor(Color.RED);
			}
			if (l_zaoban != null
					&& l_zaoban.contains(day)) {
				view.setTag("z");
				view.setBackgroundColor(Color.BLUE);
			}
			if (l_wanban != null
					&& l_wanban.contains(day)) {
				view.setTag("w");
				view.setBackgroundColor(Color.YELLOW);
			}
			if (l_rest != null
					&& l_rest.contains(day)) {
				view.setTag("r");
				view.setBackgroundColor(Color.GREEN);
			}
			if (l_zhongban != null
					&& l_zhongban.contains(day)) {
				view.setTag("m");
				view.setBackgroundColor(Color.MAGENTA);
			}

			 // The _changed lists are checked second, in the same order. A match here overrides
			 // whatever the base lists chose.
			 l_tongban = time_tongban_changed.get(current_year + "-" +current_month);
			 l_zaoban = time_zaoban_changed.get(current_year + "-"  + current_month);
			 l_wanban = time_wanban_changed.get(current_year + "-" +current_month);
			 l_rest = time_rest_changed.get(current_year + "-" +current_month);
			 l_zhongban = time_zhongban_changed.get(current_year + "-" +current_month);
			if (l_tongban != null && l_tongban.contains(day)) {

				view.setTag("t");
				view.setBackgroundColor(Color.RED);
			}
			if (l_zaoban != null
					&& l_zaoban.contains(day)) {
				view.setTag("z");
				view.setBackgroundColor(Color.BLUE);
			}
			if (l_wanban != null
					&& l_wanban.contains(day)) {
				view.setTag("w");
				view.setBackgroundColor(Color.YELLOW);
			}
			if (l_rest != null
					&& l_rest.contains(day)) {
				view.setTag("r");
				view.setBackgroundColor(Color.GREEN);
			}
			if (l_zhongban != null
					&& l_zhongban.contains(day)) {
				view.setTag("m");
				view.setBackgroundColor(Color.MAGENTA);
			}
			return view;

		}

	}

	/*
	 * 事件处理
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Records the touch start and tracks the offset from it. Only a vertical swipe on release
		// is handled here; everything else falls through to the grid.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downx = ev.getX();
			downy = ev.getY();
			movex = 0;
			movey = 0;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			movex = ev.getX() - downx;
			movey = ev.getY() - downy;
		} else if (ev.getAction() == MotionEvent.ACTION_UP) {
			// The swipe must be more vertical than horizontal and longer than 120 pixels. Down at
			// y 500 and up at y 350, with 20 pixels of sideways drift, gives movey -150, which
			// counts as an upward swipe.
			if (Math.abs(movex) < Math.abs(movey)
					&& Math.abs(movey) > 120) {
				// Screen y grows downward, so a negative movey means the finger moved up, which
				// triggers the next button.
				if (movey < 0) {
					textview_next.performClick();
				} else {
					textview_pre.performClick();
				}
				// Consumes this ACTION_UP, so super.onTouchEvent never sees the end of the swipe.
				return true;
			}
		}
		// Taps and gestures that are not vertical swipes go to GridView's own handling, which
		// delivers item clicks.
		return super.onTouchEvent(ev);
	}

}
