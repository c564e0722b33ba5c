/*
 * Converts Day objects to and from rows of the DAY table for the generic helper, whose inherited
 * query method does the reads. Two lookups build on it: all days of one journey, and all days
 * whose travel date falls on one calendar day, the latter through dayRange.
 */
package cn.lordatix.jtgb.datahelper;

import android.content.ContentValues;
import android.database.Cursor;

import cn.lordatix.jtgb.GirandroidApplication;
import cn.lordatix.jtgb.data.GirandroidDataHelper;

import gira.domain.Day;
import gira.domain.Journey;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * DAY 表。日期存为毫秒，所属行程存为 DAY_JOURNEY_ID。
 */
public class DayDataHelper extends GirandroidDataHelper<Day> {

	public DayDataHelper(GirandroidApplication application) {
		super(application);
	}

	@Override
	public Day cursor2Object(Cursor cursor) {
		Day day = new Day();
		day.setId(cursor.getLong(cursor.getColumnIndex("DAY_ID")));
		day.setName(cursor.getString(cursor.getColumnIndex("DAY_NAME")));
		day.setProps(cursor.getString(cursor.getColumnIndex("DAY_PROPS")));
		day.setComments(cursor.getString(cursor.getColumnIndex("DAY_COMMENTS")));
		day.setTag(cursor.getString(cursor.getColumnIndex("DAY_TAG")));
		day.setStatus(cursor.getInt(cursor.getColumnIndex("DAY_STATUS")));
		int i = cursor.getColumnIndex("DAY_TRAVEL_DATE");
		// A NULL travel date leaves the field unset instead of turning it into the epoch.
		if (!cursor.isNull(i)) day.setTravelDate(new Date(cursor.getLong(i)));
		day.setSchedule(cursor.getString(cursor.getColumnIndex("DAY_SCHEDULE")));
		day.setUpdateTimeMillis(cursor.getLong(cursor.getColumnIndex("DAY_UPDATE_TIMESTAMP")));
		return day;
	}

	@Override
	public ContentValues object2Cv(Day day) {
		ContentValues values = new ContentValues();
		values.put("DAY_ID", day.getId());
		values.put("DAY_NAME", day.getName());
		values.put("DAY_PROPS", day.getProps());
		values.put("DAY_COMMENTS", day.getComments());
		values.put("DAY_TAG", day.getTag());
		values.put("DAY_STATUS", day.getStatus());
		// A null date is stored as SQL NULL, which matches the check in cursor2Object.
		values.put("DAY_TRAVEL_DATE", day.getTravelDate() != null ? day.getTravelDate().getTime() : null);
		values.put("DAY_SCHEDULE", day.getSchedule());
		values.put("DAY_UPDATE_TIMESTAMP", day.getUpdateTimeMillis());
		if (day.getJourney() != null) values.put("DAY_JOURNEY_ID", day.getJourney().getId());
		return values;
	}

	@Override
	protected String tableName() {
		return "DAY";
	}

	@Override
	protected String idColumnName() {
		return "DAY_ID";
	}

	@Override
	protected String uuidColumnName() {
		return null;
	}

	/**
	 * 行程的各天，按 DAY_INDEX 排序；没有时为空集合
	 */
	public Set<Day> findDaysOfJourney(Journey journey) {
		// Returns an empty set rather than null when the journey has no days; the LinkedHashSet
		// keeps the query order.
		return new LinkedHashSet<Day>(query("DAY_JOURNEY_ID=?", new String[]{ String.valueOf(journey.getId()) }, "DAY_INDEX, DAY_ID"));
	}

	/**
	 * 日期落在 date 这一天的各天，没有时返回 null
	 */
	public Set<Day> findDaysOfDate(Date date) {
		ArrayList<Day> days = query("DAY_TRAVEL_DATE>=? AND DAY_TRAVEL_DATE<?", dayRange(date), "DAY_INDEX, DAY_ID");
		// Unlike findDaysOfJourney, this returns null when nothing matches, so callers must check
		// for it.
		return days.isEmpty() ? null : new LinkedHashSet<Day>(days);
	}

	/**
	 * date 当天 0 点与次日 0 点的毫秒数
	 */
	static String[] dayRange(Date date) {
		// Uses the default time zone, so a day runs from local midnight to local midnight. For
		// example, a date at 15:30 yields that day's 00:00 and the next day's 00:00, used as start
		// <= value < end, so a travel date stored exactly at the next midnight counts as the next
		// day.
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		long start = cal.getTimeInMillis();
		// Adding a calendar day instead of a fixed number of milliseconds also handles month and
		// year ends, and days that daylight saving makes shorter or longer.
		cal.add(Calendar.DATE, 1);
		return new String[]{ String.valueOf(start), String.valueOf(cal.getTimeInMillis()) };
	}
}
