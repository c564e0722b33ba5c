/*
 * Finds map locations by area or by id through a DAO, then fills each one with its full guide info
 * and that guide's media file, both loaded by id through two data helpers. initLazy builds the DAO
 * and the helpers on first use, and each query calls it before touching them. The enrichment is
 * all or nothing for each location: the guide info is swapped in only when both the guide record
 * and its media file are found.
 */
package cn.lordatix.jtgb.fm927.service.impl;

import android.app.Application;

import cn.lordatix.jtgb.GirandroidApplication;
import cn.lordatix.jtgb.GirandroidDatabase;
import cn.lordatix.jtgb.datahelper.GuideInfoDataHelper;
import cn.lordatix.jtgb.datahelper.MediaFileDataHelper;
import cn.lordatix.jtgb.fm927.service.BaseService;
import cn.lordatix.jtgb.fm927.service.IMonitorPointService;
import cn.lordatix.jtgb.fm927.service.dao.FM927MonitorPointDao;
import cn.lordatix.jtgb.map.domain.GeoArea;
import cn.lordatix.jtgb.map.domain.MapLevel;

import gira.domain.GuideInfo;
import gira.domain.Location;
import gira.domain.MediaFile;

import java.util.List;

public class FM927MonitorPointService extends BaseService implements IMonitorPointService {
	
	private GirandroidDatabase mDbHelper;
	private GirandroidApplication mGiraApp;
	private GuideInfoDataHelper mGuideInfoDataHelper;
	private MediaFileDataHelper mMediaFileDataHelper;
	
	private FM927MonitorPointDao mDao;
	
	
	public FM927MonitorPointService(GirandroidDatabase dbHelper, GirandroidApplication application) {
		this.mDbHelper = dbHelper;
		this.mGiraApp = application;
	}

	@Override
	public void onCreate(Application app) {
		super.onCreate(app);
		// Marks the service ready as soon as it is created; its DAO and helpers are created later,
		// on the first query.
		this.setReady(true);
	}

	@Override
	public void searchPointInArea(GeoArea mapArea, MapLevel mapLevel, OnSearchResultListener listener) {
		this.initLazy();
		
		List<Location> result = this.mDao.searchLocationInArea(mapArea, mapLevel);
		for (int i = 0; i < result.size(); i++){
			Location loc = result.get(i);
			GuideInfo ginfo = loc.getGuideInfo();
			// The location's own guide info is used only for its id, and the full record is
			// reloaded; a null at either step skips enrichment, but the location stays in the
			// result.
			GuideInfo gginfo = ginfo != null ? this.mGuideInfoDataHelper.findById(ginfo.getId()) : null;
			if (ginfo == null || gginfo == null)
				continue;
			MediaFile mediaFile = gginfo.getMediaFile();
			MediaFile mmediaFile = mediaFile != null ? this.mMediaFileDataHelper.findById(mediaFile.getId()) : null;
			if (mediaFile == null || mmediaFile == null)
				continue;
			loc.setGuideInfo(gginfo);
			gginfo.setMediaFile(mmediaFile);
		}
		
		// The search and enrichment run even without a listener, and the results are then
		// discarded.
		if (listener != null){
			Location[] locations = new Location[result.size()];
			result.toArray(locations);
			listener.onSuccess(locations);
		}
	}

	@Override
	public Location findPointById(int locationId) {
		this.initLazy();
		Location loc = this.mDao.findPointById(locationId);
		if (loc != null){
			GuideInfo ginfo = loc.getGuideInfo();
			GuideInfo gginfo = ginfo != null ? this.mGuideInfoDataHelper.findById(ginfo.getId()) : null;
			// Returns the location without enrichment, rather than null, when its guide or media
			// record is missing; null comes back only when the DAO finds no location.
			if (ginfo == null || gginfo == null)
				return loc;
			MediaFile mediaFile = gginfo.getMediaFile();
			MediaFile mmediaFile = mediaFile != null ? this.mMediaFileDataHelper.findById(mediaFile.getId()) : null;
			if (mediaFile == null || mmediaFile == null)
				return loc;
			loc.setGuideInfo(gginfo);
			gginfo.setMediaFile(mmediaFile);
		}
		return loc;
	}
	
	protected void initLazy(){
		if (this.mDao == null)
			this.mDao = new FM927MonitorPointDao(mDbHelper);
		if (this.mGuideInfoDataHelper == null)
			this.mGuideInfoDataHelper = new GuideInfoDataHelper(mGiraApp);
		if (this.mMediaFileDataHelper == null)
			this.mMediaFileDataHelper = new MediaFileDataHelper(mGiraApp);
	}
}
