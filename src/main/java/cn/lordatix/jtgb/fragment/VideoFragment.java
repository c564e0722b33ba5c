/*
 * Lists the video files of the host LocationAct's current location, showing each file's name with
 * its "redirectUrl" and "uploadDate" properties. onCreateView only finds the list.
 * onActivityCreated, once the host activity is available, gets the MediaFacade from the
 * application's media factory, loads the files and attaches VideoAdapter. If that load returns
 * null, the adapter shows an empty list.
 */
package cn.lordatix.jtgb.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.lordatix.jtgb.GirandroidApplication;
import cn.lordatix.jtgb.R;
import cn.lordatix.jtgb.activity.LocationAct;
import cn.lordatix.jtgb.facade.MediaFacade;
import cn.lordatix.jtgb.factory.MediaFactory;

import gira.domain.Location;
import gira.domain.MediaFile;

import java.util.ArrayList;

public class VideoFragment extends Fragment{
	private ListView lvVideo;
	private ArrayList<MediaFile> mediaFiles;
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView=inflater.inflate(R.layout.frag_video, null);
		this.lvVideo=(ListView) contentView.findViewById(R.id.lvVideo);
		return contentView;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LocationAct act=(LocationAct) getActivity();
		MediaFactory factory=(MediaFactory) ((GirandroidApplication)act.getApplication()).getGirandroidFactory(" MEDIA_FACTORY");
		MediaFacade facade=(MediaFacade) factory.getFacade();
		Location location=act.getLocation();
		this.mediaFiles=facade.findVideoFilesOfLocation(location);
		lvVideo.setAdapter(new VideoAdapter());
	}
	static class ViewHolder {
	   TextView tvLabel1;
	   TextView tvLabel2;
	   TextView tvLabel3;
	}
	
	private class VideoAdapter extends BaseAdapter{
		public int getCount() {
			return mediaFiles!=null?mediaFiles.size():0;
		}

		public Object getItem(int position) {
			return mediaFiles!=null?mediaFiles.get(position):null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated and its holder stored as the tag; in both cases the holder is
			// then read back from the tag.
			if(convertView==null){
				convertView=getActivity().getLayoutInflater().inflate(R.layout.li_location_video, null);
				ViewHolder holder=new ViewHolder();
				holder.tvLabel1=(TextView)convertView.findViewById(R.id.tvLabel1);
				holder.tvLabel2=(TextView)convertView.findViewById(R.id.tvLabel2);
				holder.tvLabel3=(TextView)convertView.findViewById(R.id.tvLabel3);
				convertView.setTag(holder);
			}
			ViewHolder holder=(ViewHolder)convertView.getTag();
			MediaFile mediaFile=(MediaFile)getItem(position);
			holder.tvLabel1.setText(mediaFile.getName());
			String redirectUrl=mediaFile.getProp("redirectUrl");
			String uploadDate=mediaFile.getProp("uploadDate");
			// A missing or empty property sets an empty string instead of leaving the view as it
			// was, so a recycled row never shows the previous file's values; present values are
			// trimmed.
			if(TextUtils.isEmpty(redirectUrl))holder.tvLabel2.setText("");
			else holder.tvLabel2.setText(redirectUrl.trim());
			if(TextUtils.isEmpty(uploadDate))holder.tvLabel3.setText("");
			else holder.tvLabel3.setText(uploadDate.trim());
			return convertView;
		}
	}
}
