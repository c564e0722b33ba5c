/*
 * Maps Region objects to and from REGION rows for the inherited GirandroidDataHelper, column for
 * column, with no queries of its own.
 */
package cn.lordatix.jtgb.datahelper;

import android.content.ContentValues;
import android.database.Cursor;

import cn.lordatix.jtgb.GirandroidApplication;
import cn.lordatix.jtgb.data.GirandroidDataHelper;

import gira.domain.place.Region;

/**
 * REGION 表。
 */
public class RegionDataHelper extends GirandroidDataHelper<Region> {

	public RegionDataHelper(GirandroidApplication application) {
		super(application);
	}

	/**
	 * Reads seven named columns, so the cursor must include each. Regions read here carry full
	 * data, unlike the id-only stubs that the Journey and JourneyRegion helpers build.
	 */
	@Override
	public Region cursor2Object(Cursor cursor) {
		Region region = new Region();
		region.setId(cursor.getLong(cursor.getColumnIndex("REGION_ID")));
		region.setName(cursor.getString(cursor.getColumnIndex("REGION_NAME")));
		region.setProps(cursor.getString(cursor.getColumnIndex("REGION_PROPS")));
		region.setComments(cursor.getString(cursor.getColumnIndex("REGION_COMMENTS")));
		region.setTag(cursor.getString(cursor.getColumnIndex("REGION_TAG")));
		region.setStatus(cursor.getInt(cursor.getColumnIndex("REGION_STATUS")));
		region.setType(cursor.getInt(cursor.getColumnIndex("REGION_TYPE")));
		return region;
	}

	/**
	 * Writes the object's id explicitly along with the other six fields; there is no link column
	 * to any other table.
	 */
	@Override
	public ContentValues object2Cv(Region region) {
		ContentValues values = new ContentValues();
		values.put("REGION_ID", region.getId());
		values.put("REGION_NAME", region.getName());
		values.put("REGION_PROPS", region.getProps());
		values.put("REGION_COMMENTS", region.getComments());
		values.put("REGION_TAG", region.getTag());
		values.put("REGION_STATUS", region.getStatus());
		values.put("REGION_TYPE", region.getType());
		return values;
	}

	@Override
	protected String tableName() {
		return "REGION";
	}

	@Override
	protected String idColumnName() {
		return "REGION_ID";
	}

	/**
	 * No uuid column is named for this table.
	 */
	@Override
	protected String uuidColumnName() {
		return null;
	}
}
