/*
 * Maps the JOURNEY_REGION link rows to JourneyRegion objects for the inherited
 * GirandroidDataHelper, and reads one journey's links in their stored order. Each link that is
 * read gets a stub Region holding only REGION_ID, and the owning journey is not set.
 */
package cn.lordatix.jtgb.datahelper;

import android.content.ContentValues;
import android.database.Cursor;

import cn.lordatix.jtgb.GirandroidApplication;
import cn.lordatix.jtgb.data.GirandroidDataHelper;

import gira.domain.Journey;
import gira.domain.JourneyRegion;
import gira.domain.place.Region;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * JOURNEY_REGION 表，行程与地区的关联；地区只带 id。
 */
public class JourneyRegionDataHelper extends GirandroidDataHelper<JourneyRegion> {

	public JourneyRegionDataHelper(GirandroidApplication application) {
		super(application);
	}

	@Override
	public JourneyRegion cursor2Object(Cursor cursor) {
		JourneyRegion journeyRegion = new JourneyRegion();
		journeyRegion.setId(cursor.getLong(cursor.getColumnIndex("JOURNEY_REGION_ID")));
		// A Region is built even when REGION_ID is the -1 that bindJourneyRegions writes for a
		// link without a region, so callers see id -1 rather than null.
		Region region = new Region();
		region.setId(cursor.getLong(cursor.getColumnIndex("REGION_ID")));
		journeyRegion.setRegion(region);
		return journeyRegion;
	}

	/**
	 * Both getJourney() and getRegion() must be non-null; JOURNEY_REGION_INDEX is not written
	 * here, only by bindJourneyRegions.
	 */
	@Override
	public ContentValues object2Cv(JourneyRegion journeyRegion) {
		ContentValues values = new ContentValues();
		values.put("JOURNEY_REGION_ID", journeyRegion.getId());
		values.put("JOURNEY_ID", journeyRegion.getJourney().getId());
		values.put("REGION_ID", journeyRegion.getRegion().getId());
		return values;
	}

	@Override
	protected String tableName() {
		return "JOURNEY_REGION";
	}

	@Override
	protected String idColumnName() {
		return "JOURNEY_REGION_ID";
	}

	@Override
	protected String uuidColumnName() {
		return null;
	}

	/**
	 * 按 JOURNEY_REGION_INDEX 排序，没有时返回 null
	 */
	public Set<JourneyRegion> findJourneyRegionsOfJourney(Journey journey) {
		ArrayList<JourneyRegion> list = query("JOURNEY_ID=?", new String[]{ String.valueOf(journey.getId()) }, "JOURNEY_REGION_INDEX");
		return list.isEmpty() ? null : new LinkedHashSet<JourneyRegion>(list);
	}
}
