/*
 * Shows the location at currentIndex of the inherited subjects list in five tabs; the media tab
 * also gets the Location as an extra. Two static fields carry the guide audio position across a
 * recreation of this activity. setLocationClientStatus keeps the in-memory subject and its
 * database row in step.
 */
package cn.lordatix.jtgb.activity;

import android.content.Intent;
import android.os.Bundle;

import cn.lordatix.jtgb.GirandroidApplication;
import cn.lordatix.jtgb.R;
import cn.lordatix.jtgb.facade.MapFacade;

import gira.domain.Location;

/**
 * 景点页面："subjects" 中 currentIndex 处的 Location，分详情、概要、图文、同图景点（ViewTab）、媒体五个标签页。
 */
public class LocationActivity extends JourneyBaseActivity {

	/** 屏幕旋转后为 true，GuideFragment 据此把导览音频接着 LOCATION_CP 播放 */
	public static boolean CONFIGURATION_IS_CHANGED = false;
	/** 导览音频当前的播放位置（毫秒） */
	public static int LOCATION_CP = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 旋转屏幕等配置变化后页面重建时带有 savedInstanceState
		CONFIGURATION_IS_CHANGED = savedInstanceState != null;

		Location location = (Location) getCurrentSubject();
		// With no current subject, the title and tabs are left unset.
		if (location != null) {
			setTitle(location.getName());

			Intent intent = new Intent(this, DetailsTab.class);
			addTab("details", getResources().getString(R.string.details),
					getResources().getDrawable(R.drawable.tab_details), intent);

			intent = new Intent(this, SummaryTab.class);
			addTab("summary", getResources().getString(R.string.summary),
					getResources().getDrawable(R.drawable.tab_summary), intent);

			intent = new Intent(this, LocationDetailsTab.class);
			addTab("location_details", getResources().getString(R.string.location_details),
					getResources().getDrawable(R.drawable.tab_location), intent);

			intent = new Intent(this, ViewTab.class);
			addTab("view", getResources().getString(R.string.view),
					getResources().getDrawable(R.drawable.tab_location), intent);

			intent = new Intent(this, MediaFilesTab.class);
			intent.putExtra("location", location);
			addTab("mediafiles", getResources().getString(R.string.mediafiles),
					getResources().getDrawable(R.drawable.tab_downloaded), intent);
		}
	}

	/**
	 * 更新当前景点的下载状态（3：下载中，4：已下载），同时写回 gira.db
	 */
	public void setLocationClientStatus(int clientStatus) {
		Location location = (Location) getCurrentSubject();
		if (location != null) {
			location.setClientStatus(clientStatus);
			MapFacade mapFacade = (MapFacade) ((GirandroidApplication) getApplication())
					.getGirandroidFactory(" MAP_FACTORY").getFacade();
			// The row is read back so that only the client status changes and the other stored
			// columns keep their database values.
			Location stored = mapFacade.findLocationById(location.getId());
			stored.setClientStatus(clientStatus);
			mapFacade.updateLocation(stored);
		}
	}
}
