/*
 * Feeds an ExpandableListView with two fixed groups of recommendation results: group 0 holds
 * journeys and group 1 holds locations, and reset copies both in and then redraws. Group and child
 * rows are inflated once and reused through a holder kept in the view tag. Each child row shows a
 * bracketed type label, chosen from the result's class name, followed by the result's name. As the
 * list's child-click listener, the adapter resolves the clicked result through the matching
 * facade. It then either opens the local journey or location screen or, when the item cannot be
 * shown from local data and a network is present, starts a remote fetch task.
 */
package cn.lordatix.jtgb.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.lordatix.jtgb.GirandroidApplication;
import cn.lordatix.jtgb.R;
import cn.lordatix.jtgb.activity.JourneyActivity;
import cn.lordatix.jtgb.activity.LocationActivity;
import cn.lordatix.jtgb.asynctask.GetRemoteJourneyTask;
import cn.lordatix.jtgb.asynctask.GetRemoteLocationTask;
import cn.lordatix.jtgb.facade.JourneyFacade;
import cn.lordatix.jtgb.facade.MapFacade;
import cn.lordatix.jtgb.util.NetworkUtil;

import gira.domain.GiraObject;
import gira.domain.Journey;
import gira.domain.Location;
import gira.domain.map.Map;
import gira.domain.pojo.RecommendResult;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public class RecommendItemExpandableAdapter extends BaseExpandableListAdapter implements ExpandableListView.OnChildClickListener {
	private Context context;
	/**
	 * Children of group 0; reset clears and refills this list in place, so the field always refers
	 * to the same list instance.
	 */
	private ArrayList<RecommendResult> recommendJourneyItems = new ArrayList<RecommendResult>();
	private ArrayList<RecommendResult> recommendLocationItems = new ArrayList<RecommendResult>();
	
	
	public RecommendItemExpandableAdapter(Context context) {
		this.context = context;
	}
	
	/**
	 * Either array may be null, which leaves that group empty; elements are appended in array
	 * order, so a two-element journey array becomes group 0 children 0 and 1.
	 */
	public void reset(RecommendResult[] recommendJourneyItems, RecommendResult[] recommendLocationItems) {
		this.recommendJourneyItems.clear();
		if(recommendJourneyItems != null) {
			for(RecommendResult result : recommendJourneyItems) {
				this.recommendJourneyItems.add(result);
			}
		}
		this.recommendLocationItems.clear();
		if(recommendLocationItems != null) {
			for(RecommendResult result : recommendLocationItems) {
				this.recommendLocationItems.add(result);
			}
		}
		// Without this the list keeps the child counts and rows of the earlier data.
		this.notifyDataSetChanged();
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Any group other than 0 or 1 yields null, and childPosition is not range-checked, so it
		// must be below getChildrenCount for the same group.
		if(groupPosition == 0) {
			return recommendJourneyItems.get(childPosition);
		} else if(groupPosition == 1){
			return recommendLocationItems.get(childPosition);
		}
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The id is only the position within the group, so the two groups produce the same ids.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		// Inflation and view lookups happen only for a new row; recycled rows reuse the holder
		// stored in the tag.
		if(convertView == null) {
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.favorite_list_item, null);
			AdapterViewHolder viewHolder = new AdapterViewHolder();
			viewHolder.tvClass = (TextView)convertView.findViewById(R.id.tvClass);
			viewHolder.tvName = (TextView)convertView.findViewById(R.id.tvName);
			viewHolder.llFavorite = (LinearLayout)convertView.findViewById(R.id.llFavorite);
			convertView.setTag(viewHolder);
		}
		AdapterViewHolder viewHolder = (AdapterViewHolder) convertView.getTag();
		RecommendResult result = (RecommendResult)getChild(groupPosition, childPosition);
		String className = ""; 
		// A class name matching neither Location nor Journey leaves the label empty.
		if(Location.class.getName().equals(result.get_class())) {
			className = "[" + context.getString(R.string.location) + "]";
		} else if(Journey.class.getName().equals(result.get_class())) {
			className = "[" + context.getString(R.string.journey) + "]";
		}
		viewHolder.tvClass.setText(className);
		viewHolder.tvName.setText(result.getName());
		viewHolder.tvName.setTextColor(Color.BLACK);
		// The favorite section of the shared row layout is hidden on every bind.
		viewHolder.llFavorite.setVisibility(View.GONE);
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		if(groupPosition == 0) {
			return recommendJourneyItems.size();
		} else if(groupPosition == 1) {
			return recommendLocationItems.size();
		}
		return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		
		return null;
	}

	@Override
	public int getGroupCount() {
		
		// Both groups are always reported, so an empty list still shows its header with no
		// children.
		return 2;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		AdapterGroupViewHolder groupViewHolder;
		if(convertView == null) {
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.favorite_group_item, null);
			groupViewHolder = new AdapterGroupViewHolder();
			groupViewHolder.tvName = (TextView)convertView.findViewById(R.id.tvName);
			// Text colour is set only at inflation because the recycled header keeps it.
			groupViewHolder.tvName.setTextColor(Color.BLACK);
			groupViewHolder.ivFlag = (ImageView)convertView.findViewById(R.id.ivFlag);
			convertView.setTag(groupViewHolder);
		} else {
			groupViewHolder = (AdapterGroupViewHolder)convertView.getTag();
		}
		if(groupPosition == 0) {
			groupViewHolder.tvName.setText(R.string.recommend_journey);
		} else if(groupPosition == 1) {
			groupViewHolder.tvName.setText(R.string.recommend_location);
		}
		// The flag is set on every call since a recycled header may carry the opposite expand
		// state.
		if(isExpanded) {
			groupViewHolder.ivFlag.setImageDrawable(context.getResources().getDrawable(R.drawable.list_item_expand_flag));
		} else {
			groupViewHolder.ivFlag.setImageDrawable(context.getResources().getDrawable(R.drawable.list_item_unexpand_flag));
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	protected void showToast(String message) {
		Toast toast=Toast.makeText(context, message, 3000);
		toast.show();
	}
	
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		RecommendResult result = (RecommendResult)getChild(groupPosition, childPosition);
		GirandroidApplication app = (GirandroidApplication)context.getApplicationContext();
		if(Location.class.getName().equals(result.get_class())) {
			MapFacade mapFacade = (MapFacade)app.getGirandroidFactory(" MAP_FACTORY").getFacade();
			Location location = mapFacade.findLocationById(result.getId());
			if(location != null) {
				Set<Location> locations = new LinkedHashSet<Location>();
				locations.add(location);
				Map[] maps = mapFacade.getMapsOfLocations(locations);
				// A remote fetch happens only when all three hold: the location has a
				// DOWNLOADMAPID property, no local map covers it, and the network type is not -1;
				// otherwise the stored location opens directly, even without maps.
				if(location.getProp("DOWNLOADMAPID") != null && 
						(maps == null || maps.length == 0) &&
						NetworkUtil.getNetworkType(context) != -1) {
					new GetRemoteLocationTask(context).execute(location.getId());
				} else {
					Intent intent = new Intent(context, LocationActivity.class);
					// The location is passed to the screen as a one-element list under the extra
					// key subjects.
					ArrayList<GiraObject> subjects = new ArrayList<GiraObject>();
					subjects.add(location);
					intent.putExtra("subjects", subjects);
					context.startActivity(intent);
				}
			} else {
				// When the location is unknown locally and the network type is -1, the click has
				// no visible effect.
				if(NetworkUtil.getNetworkType(context) != -1) {
					new GetRemoteLocationTask(context).execute(result.getId());
				}
			}
		} else if(Journey.class.getName().equals(result.get_class())) {
			JourneyFacade journeyFacade = (JourneyFacade)app.getGirandroidFactory("JOURNEY_FACTORY").getFacade();
			Journey journey = journeyFacade.getJourney(result.getId());
			if(journey != null) {
				Intent intent = new Intent(context, JourneyActivity.class);
				// Only the journey id travels in the intent, under the key _id.
				intent.putExtra("_id", journey.getId());
				context.startActivity(intent);
			} else {
				if(NetworkUtil.getNetworkType(context) != -1) {
					new GetRemoteJourneyTask(context).execute(result.getId());
				}
			}
		}
		// The click counts as handled for every child, including results of other classes that
		// reach neither branch.
		return true;
	}
	
	private static class AdapterViewHolder {
		public TextView tvName;
		public TextView tvClass;
		public LinearLayout llFavorite;
	}
	
	private static class AdapterGroupViewHolder {
		public TextView tvName;
		public ImageView ivFlag;
	}

}
