/*
 * Converts GuideInfo objects to and from GUIDEINFO rows. The linked media file is reduced to its
 * id on write and rebuilt on read as a bare MediaFile that holds only that id, so any other media
 * data has to be loaded separately.
 */
package cn.lordatix.jtgb.datahelper;

import android.content.ContentValues;
import android.database.Cursor;

import cn.lordatix.jtgb.GirandroidApplication;
import cn.lordatix.jtgb.data.GirandroidDataHelper;

import gira.domain.GuideInfo;
import gira.domain.MediaFile;

/**
 * GUIDEINFO 表；导览的媒体文件只存 id，-1 表示没有。
 */
public class GuideInfoDataHelper extends GirandroidDataHelper<GuideInfo> {

	public GuideInfoDataHelper(GirandroidApplication application) {
		super(application);
	}

	@Override
	public GuideInfo cursor2Object(Cursor cursor) {
		GuideInfo guideInfo = new GuideInfo();
		guideInfo.setId(cursor.getLong(cursor.getColumnIndex("GUIDEINFO_ID")));
		guideInfo.setName(cursor.getString(cursor.getColumnIndex("GUIDEINFO_NAME")));
		guideInfo.setProps(cursor.getString(cursor.getColumnIndex("GUIDEINFO_PROPS")));
		guideInfo.setComments(cursor.getString(cursor.getColumnIndex("GUIDEINFO_COMMENTS")));
		guideInfo.setTag(cursor.getString(cursor.getColumnIndex("GUIDEINFO_TAG")));
		guideInfo.setStatus(cursor.getInt(cursor.getColumnIndex("GUIDEINFO_STATUS")));
		guideInfo.setScript(cursor.getString(cursor.getColumnIndex("GUIDEINFO_SCRIPT")));
		// -1 is the "no media file" marker that object2Cv writes; any other value, including 0,
		// produces a MediaFile.
		long mediaFileId = cursor.getLong(cursor.getColumnIndex("GUIDEINFO_MEDIAFILE_ID"));
		if (mediaFileId != -1) {
			// Only the id is set; every other field of the MediaFile keeps its default.
			MediaFile mediaFile = new MediaFile();
			mediaFile.setId(mediaFileId);
			guideInfo.setMediaFile(mediaFile);
		}
		return guideInfo;
	}

	@Override
	public ContentValues object2Cv(GuideInfo guideInfo) {
		ContentValues values = new ContentValues();
		values.put("GUIDEINFO_ID", guideInfo.getId());
		values.put("GUIDEINFO_NAME", guideInfo.getName());
		values.put("GUIDEINFO_PROPS", guideInfo.getProps());
		values.put("GUIDEINFO_COMMENTS", guideInfo.getComments());
		values.put("GUIDEINFO_TAG", guideInfo.getTag());
		values.put("GUIDEINFO_STATUS", guideInfo.getStatus());
		values.put("GUIDEINFO_SCRIPT", guideInfo.getScript());
		// Example: a guide without media stores -1, and reading the row back leaves its media file
		// unset, so "no media" survives the round trip.
		values.put("GUIDEINFO_MEDIAFILE_ID", guideInfo.getMediaFile() != null ? guideInfo.getMediaFile().getId() : -1);
		return values;
	}

	@Override
	protected String tableName() {
		return "GUIDEINFO";
	}

	@Override
	protected String idColumnName() {
		return "GUIDEINFO_ID";
	}

	@Override
	protected String uuidColumnName() {
		// There is no uuid column; rows are keyed by GUIDEINFO_ID alone.
		return null;
	}
}
