/*
 * Lists media files and marks those already downloaded. The files are either looked up one by one
 * from an "ids" integer list extra or, when that extra is absent, fetched for the place passed as
 * the "location" extra. Each row shows the file's name, plus the ivMore icon only when the file's
 * client status is 4.
 */
package cn.lordatix.jtgb.activity;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lordatix.jtgb.GirandroidApplication;
import cn.lordatix.jtgb.R;
import cn.lordatix.jtgb.facade.MediaFacade;

import gira.domain.Location;
import gira.domain.MediaFile;

import java.util.ArrayList;

public class MediaFilesTab extends ListActivity {
	private MediaFile[] mediaFiles = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GirandroidApplication application = (GirandroidApplication) getApplication();
		MediaFacade mediaFacade = (MediaFacade) application.getGirandroidFactory(" MEDIA_FACTORY").getFacade();
		
		// The ids extra takes precedence. The array length equals the number of ids, and each slot
		// holds whatever findMediaFileById returns for that id.
		ArrayList<Integer> ids = getIntent().getIntegerArrayListExtra("ids");
		if(ids != null){
			mediaFiles = new MediaFile[ids.size()];
			int i = 0;
			for(Integer id : ids){
				mediaFiles[i++] = mediaFacade.findMediaFileById(id);
			}
		} else {
			Location location = (Location) getIntent().getSerializableExtra("location");
			mediaFiles = mediaFacade.findMediaFilesOfLocation(location);
		}
		
		// No adapter is set when the facade returns null, so the list stays empty.
		if (mediaFiles != null) {
			setListAdapter(new MediFileAdatper());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Reads the activity's mediaFiles array directly, so the array must stay non-null while this
	 * adapter is in use.
	 */
	private class MediFileAdatper extends BaseAdapter {

		@Override
		public int getCount() {
			return mediaFiles.length;
		}

		@Override
		public Object getItem(int position) {
			return mediaFiles[position];
		}

		@Override
		public long getItemId(int position) {
			return mediaFiles[position].getId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final AdapterViewHolder holder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.mediafile_list_item, null);
				holder = new AdapterViewHolder();
				holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
				holder.ivMore = (ImageView) convertView.findViewById(R.id.ivMore);
				
				convertView.setTag(holder);
			} else {
				holder = (AdapterViewHolder) convertView.getTag();
			}

			holder.tvName.setText(mediaFiles[position].getName());
			// 4: 已下载完成
			if (mediaFiles[position].getClientStatus() == 4) {
				holder.ivMore.setVisibility(View.VISIBLE);
			} else {
				holder.ivMore.setVisibility(View.GONE);
			}
			
			return convertView;
		}
		
	}
	
	/**
	 * Caches a row's name text and icon, so recycled rows skip the findViewById lookups.
	 */
	static class AdapterViewHolder {
		TextView tvName;
		ImageView ivMore;
	}
}
