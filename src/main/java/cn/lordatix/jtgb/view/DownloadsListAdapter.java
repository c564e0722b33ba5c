/*
 * Built once per tab. The constructor reloads every location listed by the parent DownloadActivity
 * from MapFacade and keeps those whose downloaded state matches the tab. After that,
 * updateProgress changes the in-memory rows from progress broadcasts. getView renders each row's
 * status and sends button clicks back to the tab.
 */
package cn.lordatix.jtgb.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.lordatix.jtgb.GirandroidApplication;
import cn.lordatix.jtgb.R;
import cn.lordatix.jtgb.activity.DownloadActivity;
import cn.lordatix.jtgb.activity.DownloadsTab;
import cn.lordatix.jtgb.facade.MapFacade;

import gira.domain.Location;

import java.util.ArrayList;

/**
 * 下载列表：下载管理页的景点中，已下载（状态 4）或未下载（其余状态）的那些，状态从数据库重新读取。
 * 未下载的一行可以下载，已下载的一行可以更新或删除。
 */
public class DownloadsListAdapter extends BaseAdapter {
	private DownloadsTab tab;
	private ArrayList<Location> locations = new ArrayList<Location>();

	public DownloadsListAdapter(DownloadsTab tab) {
		this.tab = tab;
		MapFacade mapFacade = (MapFacade) ((GirandroidApplication) tab.getApplication())
				.getGirandroidFactory(" MAP_FACTORY").getFacade();
		// Requires the tab to be hosted inside DownloadActivity, because of the cast.
		for (Location l : ((DownloadActivity) tab.getParent()).getLocations()) {
			Location location = mapFacade.findLocationById(l.getId());
			// Compares two booleans. A tab with status 4 keeps only downloaded locations; any
			// other tab keeps the rest. For example, a tab with status 1 and a location with
			// status 2 give false == false, so the location is kept.
			if (location != null && (location.getClientStatus() == 4) == (tab.getClientStatus() == 4)) {
				locations.add(location);
			}
		}
	}

	/** 下载进度广播：更新该景点一行的进度 */
	public void updateProgress(long locationId, int progress) {
		// Changes only the in-memory row, nothing in the database. Locations not in this tab's
		// list are ignored.
		for (Location location : locations) {
			if (location.getId() == locationId) {
				location.setClientStatus(3);
				location.setDownloadProgress(progress);
				notifyDataSetChanged();
			}
		}
	}

	@Override
	public int getCount() {
		return locations.size();
	}

	@Override
	public Location getItem(int position) {
		return locations.get(position);
	}

	@Override
	public long getItemId(int position) {
		return locations.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Passing parent with false applies the row layout's params without attaching the row.
			convertView = LayoutInflater.from(tab).inflate(R.layout.downloads_list_item, parent, false);
		}
		final Location location = locations.get(position);
		int status = location.getClientStatus();
		((TextView) convertView.findViewById(R.id.tvName)).setText(location.getName());
		TextView tvStatus = (TextView) convertView.findViewById(R.id.tvStatus);
		ProgressBar pbDownload = (ProgressBar) convertView.findViewById(R.id.pbDownload);
		// The bar shows only while downloading, at the last stored percent.
		pbDownload.setVisibility(status == 3 ? View.VISIBLE : View.GONE);
		pbDownload.setProgress(location.getDownloadProgress());
		if (status == 3) {
			tvStatus.setText(tab.getString(R.string.downloading) + location.getDownloadProgress() + "%");
		} else if (status == 2) {
			tvStatus.setText(R.string.download_failed);
		} else if (status == 4) {
			tvStatus.setText(R.string.downloaded);
		} else {
			tvStatus.setText(R.string.downloads_not_downloaded);
		}
		Button btnSync = (Button) convertView.findViewById(R.id.btnSync);
		btnSync.setText(status == 4 ? R.string.downloads_update : R.string.downloads_download);
		// Disabled while downloading, so the same row cannot start a second download.
		btnSync.setEnabled(status != 3);
		// Listeners are set again on each bind because rows are recycled. Each one captures this
		// position's location.
		btnSync.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tab.triggerLocationSync(location);
			}
		});
		Button btnDelete = (Button) convertView.findViewById(R.id.btnDelete);
		// Delete is offered only for downloaded locations.
		btnDelete.setVisibility(status == 4 ? View.VISIBLE : View.GONE);
		btnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tab.triggerLocationDel(location);
			}
		});
		return convertView;
	}
}
