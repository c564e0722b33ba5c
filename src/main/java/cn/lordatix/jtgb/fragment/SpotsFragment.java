/*
 * Shows a grid of the locations in the same region as the host activity's current location,
 * keeping only places of type 7, and opens a new LocationAct when a cell is tapped. onCreateView
 * finds the views and takes the LocationFacade from the application's "LOCATION_FACTORY" factory.
 * onActivityCreated reads the current location from the host, which must be a LocationAct, and
 * onResume rebuilds the grid through layoutSubject each time the fragment resumes. GridViewAdapter
 * both supplies the cells and handles the clicks.
 */
package cn.lordatix.jtgb.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lordatix.jtgb.GirandroidApplication;
import cn.lordatix.jtgb.R;
import cn.lordatix.jtgb.activity.LocationAct;
import cn.lordatix.jtgb.facade.LocationFacade;
import cn.lordatix.jtgb.factory.LocationFactory;
import cn.lordatix.jtgb.util.BitmapUtils;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import gira.domain.Location;

import java.util.ArrayList;

/**
 * 景区--景点
 *
 */
public class SpotsFragment extends Fragment {
	private LocationFacade locationFacade;
	private GridView gridView;
	private Location location;
	private TextView tvUpcomingSoon;
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView=inflater.inflate(R.layout.location_view, null);
		this.gridView=(GridView) contentView.findViewById(R.id.locationGridView);
		this.tvUpcomingSoon=(TextView) contentView.findViewById(R.id.tvUpcomingSoon);
		locationFacade=(LocationFacade) ((LocationFactory)((GirandroidApplication)getActivity().getApplication()).getGirandroidFactory("LOCATION_FACTORY")).getFacade();
		return contentView;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.location=((LocationAct)getActivity()).getLocation();
	}
	@Override
	public void onResume() {
		super.onResume();
		layoutSubject();
	}
	private void layoutSubject(){
		// Without a location or a region nothing is loaded, and the grid keeps whatever adapter it
		// already had.
		if(location!=null&&location.getRegion()!=null){
			Location[] locationArray=locationFacade.getLocationsOfRegionId(location.getRegion().getId());
			ArrayList<Location> filterLocationArray=new ArrayList<Location>();
			if(locationArray!=null){
				for(Location tmpLocation:locationArray){
					//过滤不是景点的
					if(tmpLocation.getPlace().getType()==7){
						filterLocationArray.add(tmpLocation);
					}
				}
			}
			// ls stays null when no location passed the filter; the placeholder text is then shown
			// and the adapter reports zero cells.
			Location[] ls=null;
			if(filterLocationArray.size()>0){
				ls=new Location[filterLocationArray.size()] ;
				filterLocationArray.toArray(ls);
			}
			if(ls!=null&&ls.length>0){
				this.tvUpcomingSoon.setVisibility(View.GONE);
			}else{
				this.tvUpcomingSoon.setVisibility(View.VISIBLE);
			}
			GridViewAdapter adapter=new GridViewAdapter(ls);
			this.gridView.setAdapter(adapter);
			this.gridView.setOnItemClickListener(adapter);
		}
	}
	
	static class AdapterViewHolder {
	    ImageView ivLocation;
	    TextView tvLocation;
	}
	private class GridViewAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{
		Location[] ls=null;
		public GridViewAdapter(Location[] ls){
			this.ls=ls;
		}
		@Override
		public int getCount() {
			return ls!=null?ls.length:0;
		}

		@Override
		public Object getItem(int position) {
			return ls[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AdapterViewHolder holder;
			if(convertView==null){
				convertView=getActivity().getLayoutInflater().inflate(R.layout.gridview_item, null);
				holder=new AdapterViewHolder();
				holder.ivLocation=(ImageView) convertView.findViewById(R.id.ivLocation);
				holder.tvLocation=(TextView) convertView.findViewById(R.id.tvLocation);
				convertView.setTag(holder);
			}else{
				holder=(AdapterViewHolder)convertView.getTag();
			}
			Location location=(Location)getItem(position);
			holder.tvLocation.setText(location.getName());
			// An image id above 0 is first looked up as a local square thumbnail, and only if that
			// returns null is it fetched from the server address plus the id, with image_square_bg
			// shown meanwhile. Without an image id the background drawable is set directly, which
			// also replaces a recycled cell's previous picture.
			if(location.getImageId()>0){
				Bitmap bitmap=BitmapUtils.getSquareThumbnail(location.getImageId());
				if(bitmap==null){
					UrlImageViewHelper.setUrlDrawable(holder.ivLocation,cn.lordatix.jtgb.GirandroidConfig.toServer("http://203.0.113.58/GiraImage/bitmapcache927/")+location.getImageId(),R.drawable.image_square_bg);
				}else{
					holder.ivLocation.setImageBitmap(bitmap);
				}
			}else{
				holder.ivLocation.setImageDrawable(getResources().getDrawable(R.drawable.image_square_bg));
			}
			
			return convertView;
		}
		/**
		 * Passes the tapped Location as the "location" extra to a new LocationAct.
		 */
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Location location=(Location)getItem(position);
			Intent intent=new Intent(getActivity(),LocationAct.class);
			intent.putExtra("location", location);
			startActivity(intent);
		}
	}
}
