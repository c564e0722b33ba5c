/*
 * Builds its header and grid in code, and calls setFirstMonth last because refresh needs the
 * header views. month is the displayed month and is always kept on day 1: setFirstMonth clones
 * firstMonth, and paging only adds whole months. DayAdapter works out the leading blanks from that
 * day's weekday. Highlights are stored as year-month-day keys, so they survive paging. Clicks go
 * through onItemClick, which passes the listener a copy of month set to the tapped day.
 */
package cn.lordatix.jtgb.util;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

/**
 * 简单月历: 标题行可翻月(不早于首月), 下面 7 列的日期格。高亮的日期以橙色底显示, 点击日期回调 DateListener。
 */
public class SimpleCalendar extends LinearLayout implements AdapterView.OnItemClickListener {

	public interface DateListener {
		void onDateClicked(SimpleCalendar parent, AdapterView<?> grid, View view, int position, long id, Calendar calendar);
	}

	/**
	 * Order must start on Sunday to match blanks(), which counts from Calendar.SUNDAY.
	 */
	private static final String[] WEEK = { "日", "一", "二", "三", "四", "五", "六" };
	private static final int HIGHLIGHT_COLOR = 0xffffa500;

	/**
	 * Both start as now, with the current day and time, until the constructor's setFirstMonth
	 * resets them to midnight on day 1.
	 */
	private Calendar firstMonth = Calendar.getInstance();
	private Calendar month = Calendar.getInstance();
	private Set<String> highlights = new HashSet<String>();
	private DateListener dateListener;
	private TextView tvPrev, tvMonth, tvNext;
	private DayAdapter adapter = new DayAdapter();

	public SimpleCalendar(Context context) {
		super(context);
		setOrientation(VERTICAL);
		LinearLayout header = new LinearLayout(context);
		tvPrev = newCell("<");
		tvMonth = newCell("");
		tvNext = newCell(">");
		header.addView(tvPrev, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		header.addView(tvMonth, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 3));
		header.addView(tvNext, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		// Paging back stops at firstMonth: when month equals it, after() is false and the click is
		// ignored.
		tvPrev.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (month.after(firstMonth)) {
					month.add(Calendar.MONTH, -1);
					refresh();
				}
			}
		});
		tvNext.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Forward paging has no limit. From day 1, adding a month always lands on day 1
				// again.
				month.add(Calendar.MONTH, 1);
				refresh();
			}
		});
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		GridView grid = new GridView(context);
		grid.setNumColumns(7);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(this);
		addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		setFirstMonth(month.get(Calendar.YEAR), month.get(Calendar.MONTH));
	}

	/**
	 * Shows the month (0-based, as Calendar.MONTH) and keeps paging from going before it.
	 */
	public void setFirstMonth(int year, int month0) {
		// clear() drops the time fields, so firstMonth and month compare equal exactly when they
		// show the same month.
		firstMonth.clear();
		firstMonth.set(year, month0, 1);
		month = (Calendar) firstMonth.clone();
		refresh();
	}

	public void setHighlight(int year, int month0, int day, boolean highlight) {
		if (highlight) {
			// A set, so adding the same date twice keeps one entry. Dates outside the shown month
			// are kept and appear when paged to.
			highlights.add(key(year, month0, day));
		} else {
			highlights.remove(key(year, month0, day));
		}
		adapter.notifyDataSetChanged();
	}

	public boolean isHighlight(int year, int month0, int day) {
		return highlights.contains(key(year, month0, day));
	}

	public void setDateLister(DateListener listener) {
		dateListener = listener;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		int day = adapter.dayAt(position);
		// Header and blank cells give a day of 0 or less and are ignored. isEnabled also blocks
		// them.
		if (day > 0 && dateListener != null) {
			// The clone lets the listener change the Calendar without moving the displayed month.
			Calendar cal = (Calendar) month.clone();
			cal.set(Calendar.DAY_OF_MONTH, day);
			dateListener.onDateClicked(this, parent, view, position, id, cal);
		}
	}

	private void refresh() {
		tvMonth.setText(month.get(Calendar.YEAR) + "年" + (month.get(Calendar.MONTH) + 1) + "月");
		// INVISIBLE rather than GONE keeps the arrow's space, so the month title does not shift.
		tvPrev.setVisibility(month.after(firstMonth) ? View.VISIBLE : View.INVISIBLE);
		adapter.notifyDataSetChanged();
	}

	private static String key(int year, int month0, int day) {
		// month0 stays 0-based: month0 3 with day 12 gives a key ending in "-3-12".
		return year + "-" + month0 + "-" + day;
	}

	private TextView newCell(String text) {
		TextView tv = new TextView(getContext());
		tv.setGravity(Gravity.CENTER);
		// Padding is in raw pixels, not dp.
		tv.setPadding(0, 12, 0, 12);
		tv.setText(text);
		return tv;
	}

	/**
	 * 7 weekday labels, then blanks up to the first day's weekday, then the days of the month.
	 */
	private class DayAdapter extends BaseAdapter {

		private int blanks() {
			// Correct only because month sits on day 1: a month starting on Wednesday gives 4 - 1
			// = 3 blanks.
			return month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		}

		int dayAt(int position) {
			// With 3 blanks, position 10 gives 10 - 7 - 3 + 1 = day 1. Positions before it give 0
			// or less.
			return position - WEEK.length - blanks() + 1;
		}

		@Override
		public int getCount() {
			// With 3 blanks in a 31-day month, this is 7 + 3 + 31 = 41 cells.
			return WEEK.length + blanks() + month.getActualMaximum(Calendar.DAY_OF_MONTH);
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean isEnabled(int position) {
			return dayAt(position) > 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv = convertView == null ? newCell("") : (TextView) convertView;
			int day = dayAt(position);
			tv.setText(position < WEEK.length ? WEEK[position] : day > 0 ? String.valueOf(day) : "");
			boolean highlight = day > 0 && isHighlight(month.get(Calendar.YEAR), month.get(Calendar.MONTH), day);
			// Set on every bind, so a recycled cell does not keep an old highlight.
			tv.setBackgroundColor(highlight ? HIGHLIGHT_COLOR : Color.TRANSPARENT);
			return tv;
		}
	}
}
