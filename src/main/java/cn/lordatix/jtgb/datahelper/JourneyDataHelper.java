/*
 * Maps Journey objects to JOURNEY rows for the inherited GirandroidDataHelper and holds the
 * journey queries, plus the writer of the JOURNEY_REGION links. Departure region and user are
 * stored as bare ids, with -1 for none. Travel date is stored as epoch milliseconds, or as SQL
 * NULL when absent. Reading rebuilds stub Region and User objects that carry only the id. The
 * array finders share toArray, so they return null instead of an empty array, while
 * findJourneysByLocaction returns the queried list as it is.
 */
package cn.lordatix.jtgb.datahelper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.lordatix.jtgb.GirandroidApplication;
import cn.lordatix.jtgb.data.GirandroidDataHelper;

import gira.domain.Journey;
import gira.domain.JourneyRegion;
import gira.domain.Location;
import gira.domain.User;
import gira.domain.place.Region;

import java.util.ArrayList;
import java.util.Date;

/**
 * JOURNEY 表。出发地区与用户只存 id，-1 表示没有。
 */
public class JourneyDataHelper extends GirandroidDataHelper<Journey> {

	public JourneyDataHelper(GirandroidApplication application) {
		super(application);
	}

	@Override
	public Journey cursor2Object(Cursor cursor) {
		Journey journey = new Journey();
		journey.setId(cursor.getLong(cursor.getColumnIndex("JOURNEY_ID")));
		journey.setName(cursor.getString(cursor.getColumnIndex("JOURNEY_NAME")));
		journey.setProps(cursor.getString(cursor.getColumnIndex("JOURNEY_PROPS")));
		journey.setComments(cursor.getString(cursor.getColumnIndex("JOURNEY_COMMENTS")));
		journey.setTag(cursor.getString(cursor.getColumnIndex("JOURNEY_TAG")));
		journey.setStatus(cursor.getInt(cursor.getColumnIndex("JOURNEY_STATUS")));
		journey.setDescription(cursor.getString(cursor.getColumnIndex("JOURNEY_DESCRIPTION")));
		journey.setTips(cursor.getString(cursor.getColumnIndex("JOURNEY_TIPS")));
		long regionId = cursor.getLong(cursor.getColumnIndex("JOURNEY_DEPARTURE_REGION_ID"));
		if (regionId != -1) {
			Region region = new Region();
			region.setId(regionId);
			journey.setDepartureRegion(region);
		}
		// isNull is checked first so that a NULL travel date leaves the journey's date unset
		// instead of being read through getLong.
		int i = cursor.getColumnIndex("JOURNEY_TRAVEL_DATE");
		if (!cursor.isNull(i)) journey.setTravelDate(new Date(cursor.getLong(i)));
		// The User is always built, but it is attached only when its id is not the -1 sentinel
		// that object2Cv writes for no user.
		User user = new User();
		user.setId(cursor.getLong(cursor.getColumnIndex("JOURNEY_USER_ID")));
		if (user.getId() != -1) journey.setUser(user);
		journey.setType(cursor.getInt(cursor.getColumnIndex("JOURNEY_TYPE")));
		journey.setUpdateTimeMillis(cursor.getLong(cursor.getColumnIndex("JOURNEY_UPDATE_TIMESTAMP")));
		journey.setClientStatus(cursor.getInt(cursor.getColumnIndex("JOURNEY_CLIENT_STATUS")));
		return journey;
	}

	@Override
	public ContentValues object2Cv(Journey journey) {
		ContentValues values = new ContentValues();
		values.put("JOURNEY_ID", journey.getId());
		values.put("JOURNEY_NAME", journey.getName());
		values.put("JOURNEY_PROPS", journey.getProps());
		values.put("JOURNEY_COMMENTS", journey.getComments());
		values.put("JOURNEY_TAG", journey.getTag());
		values.put("JOURNEY_STATUS", journey.getStatus());
		values.put("JOURNEY_DESCRIPTION", journey.getDescription());
		values.put("JOURNEY_TIPS", journey.getTips());
		values.put("JOURNEY_DEPARTURE_REGION_ID", journey.getDepartureRegion() != null ? journey.getDepartureRegion().getId() : -1);
		values.put("JOURNEY_TRAVEL_DATE", journey.getTravelDate() != null ? journey.getTravelDate().getTime() : null);
		values.put("JOURNEY_USER_ID", journey.getUser() != null ? journey.getUser().getId() : -1);
		values.put("JOURNEY_TYPE", journey.getType());
		values.put("JOURNEY_UPDATE_TIMESTAMP", journey.getUpdateTimeMillis());
		values.put("JOURNEY_CLIENT_STATUS", journey.getClientStatus());
		return values;
	}

	@Override
	protected String tableName() {
		return "JOURNEY";
	}

	@Override
	protected String idColumnName() {
		return "JOURNEY_ID";
	}

	@Override
	protected String uuidColumnName() {
		return null;
	}

	/**
	 * 没有行程时返回 null，以下数组查询相同
	 */
	public Journey[] findAll() {
		return toArray(query(null, null, "JOURNEY_ID"));
	}

	/**
	 * 根据名称查找（模糊）
	 */
	public Journey[] findByName(String name) {
		// The name is wrapped in % on both sides, so any substring matches. A % or _ inside the
		// name also acts as a wildcard, and a null name searches for the text null, because Java
		// concatenation turns null into that word.
		return toArray(query("JOURNEY_NAME like ?", new String[]{ "%" + name + "%" }, "JOURNEY_ID"));
	}

	public Journey[] findByUserAndType(User user, int type) {
		return toArray(query("JOURNEY_USER_ID=? AND JOURNEY_TYPE=?",
				new String[]{ String.valueOf(user.getId()), String.valueOf(type) }, "JOURNEY_ID"));
	}

	/**
	 * 某天所在的行程（按 DAY 的日期），没有时返回 null
	 */
	public Journey findByDateOfDay(Date date) {
		// DayDataHelper.dayRange supplies the two bounds for the >= and < comparisons, a half-open
		// range; if several journeys have a day in it, the one with the smallest id is returned.
		ArrayList<Journey> journeys = query("JOURNEY_ID in (select DAY_JOURNEY_ID from DAY where DAY_TRAVEL_DATE>=? AND DAY_TRAVEL_DATE<?)",
				DayDataHelper.dayRange(date), "JOURNEY_ID");
		return journeys.isEmpty() ? null : journeys.get(0);
	}

	/**
	 * 包含该地点的行程（经 ITEMS_LOCATIONS、ITEM、DAY）
	 */
	public ArrayList<Journey> findJourneysByLocaction(Location location) {
		// Unlike the array finders, this returns the list without turning an empty result into
		// null. The nested IN subqueries mean each journey appears once, however many of its items
		// reference the location.
		return query("JOURNEY_ID in (select DAY_JOURNEY_ID from DAY where DAY_ID in (select ITEM_DAY_ID from ITEM where ITEM_ID in "
				+ "(select ITEM_ID from ITEMS_LOCATIONS where LOCATION_ID=?)))", new String[]{ String.valueOf(location.getId()) }, "JOURNEY_ID");
	}

	/**
	 * 重写行程与地区的关联(JOURNEY_REGION)，顺序即集合的顺序
	 */
	public void bindJourneyRegions(Journey journey) {
		SQLiteDatabase db = database.getWritableDatabase();
		// Old links are deleted first so the rows written below fully replace them and their
		// indexes restart at 0; journey.getJourneyRegions() must be non-null.
		db.delete("JOURNEY_REGION", "JOURNEY_ID=?", new String[]{ String.valueOf(journey.getId()) });
		int index = 0;
		for (JourneyRegion journeyRegion : journey.getJourneyRegions()) {
			ContentValues values = new ContentValues();
			values.put("JOURNEY_REGION_ID", journeyRegion.getId());
			values.put("JOURNEY_ID", journey.getId());
			values.put("REGION_ID", journeyRegion.getRegion() != null ? journeyRegion.getRegion().getId() : -1);
			// The index follows iteration order, so three regions get 0, 1 and 2, which
			// findJourneyRegionsOfJourney sorts on to restore that order; a link without a region
			// stores REGION_ID -1.
			values.put("JOURNEY_REGION_INDEX", index++);
			db.insert("JOURNEY_REGION", null, values);
		}
	}

	/**
	 * 把状态 from 的行程改为 to，返回改动的行数
	 */
	public int updateClientStatus(int from, int to) {
		ContentValues values = new ContentValues();
		values.put("JOURNEY_CLIENT_STATUS", to);
		// Returns the count the database reports for the update, e.g. 0 when no journey has status
		// from.
		return database.getWritableDatabase().update(tableName(), values, "JOURNEY_CLIENT_STATUS=?", new String[]{ String.valueOf(from) });
	}

	/**
	 * Empty lists become null, so every array finder in this class reports nothing found the same
	 * way.
	 */
	private static Journey[] toArray(ArrayList<Journey> journeys) {
		return journeys.isEmpty() ? null : journeys.toArray(new Journey[journeys.size()]);
	}
}
