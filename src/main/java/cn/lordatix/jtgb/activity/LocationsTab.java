/*
 * Shows a filterable list of places for the parent activity's current subject and lets the user
 * start downloading a place's package. On each resume, layoutSubject picks the places and binds
 * them to a new LocationAdapter. If the subject is null or an Item, the places come from the type
 * codes in the launching intent. If it is a Journey or a Day, they come from that object. The
 * adapter draws the distance, rating, guide and download state of each row, and registers every
 * newly inflated row holder with LocationDownloadReceiver. When a done broadcast arrives, the
 * receiver finds holders by the place tagged on their download view and updates that row. Tapping
 * a row opens LocationAct and remembers its position for the next resume.
 */
package cn.lordatix.jtgb.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.lordatix.jtgb.GirandroidApplication;
import cn.lordatix.jtgb.R;
import cn.lordatix.jtgb.facade.JourneyFacade;
import cn.lordatix.jtgb.facade.MapFacade;
import cn.lordatix.jtgb.factory.JourneyFactory;
import cn.lordatix.jtgb.factory.MapFactory;
import cn.lordatix.jtgb.util.NetworkUtil;

import gira.domain.Day;
import gira.domain.GiraObject;
import gira.domain.GuideInfo;
import gira.domain.Item;
import gira.domain.Journey;
import gira.domain.map.HandDrawingMap;
import gira.domain.pojo.EarthPoint;
import gira.domain.util.CalculateDistance;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 地标简介信息列表页面。
 */
public class LocationsTab extends Activity implements AdapterView.OnItemClickListener {
	
	private static final String TAG = LocationsTab.class.getSimpleName();
	
	protected ListView lvLocations;
	private EditText etFilterNameInput;
	private JourneyBaseActivity parentActivity;
	private Location location = null;
	private LocationDownloadReceiver locationDownloadReceiver = null;
	
	/** 最近一次点击的位置 index。 */
	private int lastLocationIndex = 0;
	
	 /**排序依据 */
	private String sortType = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast requires this tab to be hosted inside a JourneyBaseActivity; any other parent
		// fails here with a ClassCastException.
		parentActivity = (JourneyBaseActivity) getParent();
		
		setContentView(R.layout.locations);
		lvLocations = (ListView) findViewById(R.id.lvLocations);
		lvLocations.setCacheColorHint(0);
		etFilterNameInput = (EditText) findViewById(R.id.etFilterNameInput);
		
		locationDownloadReceiver = new LocationDownloadReceiver();
		
		IntentFilter progressFilter = new IntentFilter("cn.lordatix.jtgb.intent.action.DOWNLOAD_LOCATION_PROGRESS_UPDATED"); 
		IntentFilter idFilter = new IntentFilter("cn.lordatix.jtgb.intent.action.DOWNLOAD_LOCATION_DONE"); 
		// The same receiver listens for both progress and done broadcasts, but onReceive acts only
		// on done. It stays registered while paused, so a download that ends meanwhile still
		// marks its row, and is let go in onDestroy.
		registerReceiver(locationDownloadReceiver, progressFilter);
		registerReceiver(locationDownloadReceiver, idFilter);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		layoutSubject();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(locationDownloadReceiver);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * 加载当前主体信息。
	 */
	protected void layoutSubject() {
		// Stays null when no branch yields places, for example a subject of another type or an
		// empty query result, and then the list's adapter is left untouched.
		Set<gira.domain.Location> locationSet = null;
		GiraObject subject = parentActivity.getCurrentSubject();
		System.out.println("subject == null   ---> " + (subject == null));
		// A null or Item subject means the places are looked up by the type codes passed in the
		// intent. Because onResume calls this method, the query runs again on every resume.
		if (subject == null || subject instanceof Item) {
			int[] types = getIntent().getIntArrayExtra("types");
			//排序依据
			sortType = getIntent().getStringExtra("sort_type");
			String name = null;
			// Only the first type code picks the title, so types {3, 1} gives the traffic string.
			// A missing or unknown code leaves name null, and the parent's title is kept.
			if (types != null && types.length > 0) {
				switch (types[0]) {
				case 1: // 食
					name = getString(R.string.food);
					break;
				case 2: // 宿
					name = getString(R.string.room);
					break;
				case 3: // 行
					name = getString(R.string.traffic);
					break;
				case 4: // 购
					name = getString(R.string.shopping);
					break;
				case 5: // 娱
					name = getString(R.string.fun);
					break;
				case 6: // 游
					name = getString(R.string.view);
					break;
				}
			}
			if(name != null){
				parentActivity.setTitle(name);
			}
			JourneyFactory factory = (JourneyFactory) ((GirandroidApplication)getApplication()).getGirandroidFactory("JOURNEY_FACTORY");
			JourneyFacade facade = (JourneyFacade) factory.getFacade();
			// The whole types array is handed to the facade, including when it is null.
			gira.domain.Location[] locations = facade.getLocationByType(types);
			if(locations != null && locations.length > 0){
				List<gira.domain.Location> locationList = Arrays.asList(locations);
				System.out.println("sort name : " + sortType);
				// LinkedHashSet keeps the order the facade returned and drops entries that are
				// equal to one already added.
				locationSet =  new LinkedHashSet<gira.domain.Location>(locationList);
				// With no subject yet, the result is wrapped in a new Item and appended to the
				// parent's subjects. The Item gets the title name, and a PLACE_TYPE prop holding
				// the first code as text, e.g. "3". This happens only when places were found.
				if(subject == null){
					Item item = new Item();
					if(name != null){
						item.setName(name);
					}
					item.setLocations(locationSet);
					if(types != null && types.length > 0){
						item.setProp("PLACE_TYPE", types[0] + "");
					}
					parentActivity.subjects.add(item);
				}
			}
		}else if(subject instanceof Journey){
			Journey jour = (Journey)subject;
			locationSet = jour.getLocations();
		}else if(subject instanceof Day){
			Day day = (Day)subject;
			locationSet = day.getLocations();
		}
		if(locationSet != null){
			gira.domain.Location[] lo = new gira.domain.Location[locationSet.size()];
			// Each call builds a fresh unfiltered adapter. setSelection then scrolls back to the
			// row last opened through onItemClick.
			lvLocations.setAdapter(new LocationAdapter(locationSet.toArray(lo)));
			lvLocations.setOnItemClickListener(this);
			lvLocations.setSelection(lastLocationIndex);//设置此节点为焦点
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The item is taken from the adapter rather than from a stored array, so a position in a
		// filtered list maps to the filtered entry.
		gira.domain.Location location = (gira.domain.Location) ((Adapter) parent.getAdapter()).getItem(position);
		
		Intent intent = new Intent(LocationsTab.this, LocationAct.class);
		intent.putExtra("location", location);
		startActivity(intent);
		
		// 记住最近访问的位置，方便第一时间直接到达
		lastLocationIndex = position;
	}
	
	/**
	 * The keyboard is hidden first, then the current input is applied. Empty input brings back the
	 * full list.
	 */
	public void onFilter(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
		imm.hideSoftInputFromWindow(etFilterNameInput.getWindowToken(), 0); //强制隐藏键盘
		
		String name = etFilterNameInput.getText().toString();
		LocationAdapter adapter = (LocationAdapter) lvLocations.getAdapter();
		adapter.filterByName(name); // 根据输入框内容过滤列表
	}
	
	/**
	 * 根据locationId得到图文包的大小（单位M）。
	 * @param ids
	 * @return
	 */
	private String getZipSizeOfLocation(ArrayList<Integer> ids) {
		// Adds up the ZIPSIZE byte counts of each place found, divides by one million and prints
		// two decimals plus "M". For example, 2500000 and 1250000 give "3.75M". Places that are
		// not found, or that lack ZIPSIZE, add nothing, so an empty list gives "0.00M". The format
		// follows the default locale.
		double totalZipSize = 0d;
		GirandroidApplication application = (GirandroidApplication) getApplication();
		MapFactory mapFactory = (MapFactory) application.getGirandroidFactory(" MAP_FACTORY");
		MapFacade mapFacade = (MapFacade) mapFactory.getFacade();
		for(int locationId : ids){
			gira.domain.Location location = mapFacade.findLocationById(locationId);
			if(location != null && location.getProp("ZIPSIZE") != null 
					&& !location.getProp("ZIPSIZE").isEmpty()){
				totalZipSize += Long.parseLong(location.getProp("ZIPSIZE"));
			}
		}
		totalZipSize = totalZipSize/1E06;
		String strZipSize = String.valueOf(String.format("%.2f", totalZipSize));
		strZipSize = strZipSize + "M";
		return strZipSize;
	}
	
	private boolean checkNetwork() {
		boolean isNetworkAvailable = false;
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			Log.w(TAG, "couldn't get connectivity manager");
		} else {
			NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
			if (activeNetwork != null) {
				int type = activeNetwork.getType();
				Log.d(TAG, "Download Network Type = " + type);
				isNetworkAvailable = true;
			} else {
				Log.v(TAG, "network is not available");
			}
		}
		return isNetworkAvailable;
	}
	
	/**
	 * Caches the child views of one row. The download receiver keeps these holders, so it can
	 * update a row without going through the adapter.
	 */
	static class AdapterViewHolder {
		ImageView ivLocation;
		ImageView ivLocationGuideFlag;
		ImageView ivLocationHandDrawingMapFlag;
		TextView tvName;
		TextView tvLocationDistance;
		RatingBar locationRating;
		TextView tvIsDownloaded;
		TextView tvDownloading;
		TextView tvLocationRegion;
	}

	/**
	 * Keeps the full array and a filtered copy. Whether filterName is empty decides which one
	 * getCount, getItem and getItemId read, so the three always agree.
	 */
	private class LocationAdapter extends BaseAdapter {
		private gira.domain.Location[] locations;
		private ArrayList<gira.domain.Location> filteredLocations;
		private String filterName;
		/**
		 * The user's position. It is null unless sortType is "distance" and a last known location
		 * exists; while it is null, no distance text is written.
		 */
		private EarthPoint earthPoint;
		JourneyFacade journeyFacade;
		MapFacade mapFacade;
		int textLength = 0;
		GuideInfo guideInfo;
		HandDrawingMap handDrawingMap;

		public LocationAdapter(gira.domain.Location[] locations) {
			this.locations = locations;
			filteredLocations = new ArrayList<gira.domain.Location>();
			JourneyFactory jfactory = (JourneyFactory) ((GirandroidApplication) getApplication()).getGirandroidFactory("JOURNEY_FACTORY");
			journeyFacade = (JourneyFacade) jfactory.getFacade();
			
			MapFactory mapFactory = (MapFactory) ((GirandroidApplication)getApplication()).getGirandroidFactory(" MAP_FACTORY");
			mapFacade = (MapFacade) mapFactory.getFacade();

			// The last known location is read once, when the adapter is built, which happens on
			// each layoutSubject. The outer location field keeps it too.
			if(sortType != null && sortType.equals("distance")){
				location = ((GirandroidApplication) getApplication()).getLastKnownLocation();
				if (location != null) {
					earthPoint = new EarthPoint();
					earthPoint.setAltitude(location.getAltitude());
					earthPoint.setLatitude(location.getLatitude());
					earthPoint.setLongitude(location.getLongitude());
				}
			}
		}

		@Override
		public int getCount() {
			// For example, with filterName "湖" and two matches, the list reports 2 rows even if
			// the full array holds 30.
			return TextUtils.isEmpty(filterName) ? locations.length : filteredLocations.size();
		}

		@Override
		public Object getItem(int position) {
			return TextUtils.isEmpty(filterName) ? locations[position] : filteredLocations.get(position);
		}

		@Override
		public long getItemId(int position) {
			return TextUtils.isEmpty(filterName) ? locations[position].getId() : filteredLocations.get(position).getId();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			AdapterViewHolder holder;
			
			// Only a freshly inflated row is registered with the receiver. Recycled rows reuse
			// their holder, so the receiver's list grows with the number of inflated views, not
			// with the number of places.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.location_list_item, null);
				holder = new AdapterViewHolder();
				
				holder.ivLocation = (ImageView) convertView.findViewById(R.id.ivLocation);
				holder.ivLocationGuideFlag = (ImageView) convertView.findViewById(R.id.iv_location_guide_flag);
				holder.ivLocationHandDrawingMapFlag = (ImageView)convertView.findViewById(R.id.iv_location_handdrawing_map_flag);
				holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
				holder.tvLocationDistance = (TextView) convertView.findViewById(R.id.location_distance);
				holder.locationRating = (RatingBar) convertView.findViewById(R.id.location_rating);
				holder.tvIsDownloaded = (TextView) convertView.findViewById(R.id.tvIsDownloaded);
				holder.tvDownloading = (TextView) convertView.findViewById(R.id.tvDownloading);
				holder.tvLocationRegion = (TextView) convertView.findViewById(R.id.location_region);
				locationDownloadReceiver.add(holder);
				convertView.setTag(holder);
			} else {
				holder = (AdapterViewHolder) convertView.getTag();
			}
			
			gira.domain.Location location = (gira.domain.Location) getItem(position);

			// The placeholder is set only when the image id is not positive. Otherwise the image
			// view keeps whatever it showed before.
			if (location.getImageId() <= 0) {
				holder.ivLocation.setImageDrawable(getResources().getDrawable(R.drawable.image_square_bg));
			}

			holder.tvName.setText(location.getName());
			
			// 显示与我的距离
			StringBuilder sb = new StringBuilder();
			// Distance shows only when both points are known. For example, 850.7 gives "[850m]",
			// and 2345.0 is divided to 2.345 and shows "[2.3km]".
			if (earthPoint != null && location.getPlace() != null && location.getPlace().getEarthPoint() != null) {
				sb.append("[");
				double distance = CalculateDistance.calculate(earthPoint, location.getPlace().getEarthPoint());
				if (distance < 1000) {
					sb.append((int) distance);
					sb.append("m");
				} else {
					distance = distance / 1000;
					sb.append(String.format("%.1f", distance));
					sb.append("km");
				}
				sb.append("]");
				holder.tvLocationDistance.setVisibility(View.VISIBLE);
				holder.tvLocationDistance.setText(sb.toString());
			}
			
			// 显示用户评价分值
			//如果排序规则不是评价排序，则评分控件不显示。
			if(sortType != null && sortType.equals("rating")){
				// The average is scaled by ten: "3.5" becomes progress 35, and a missing prop
				// leaves 0.
				int userRatingLevel = 0;
				if(location.getProp("AVERAGERATING") != null){
					Float avRating = Float.valueOf(location.getProp("AVERAGERATING"));
					if(avRating != null){
						userRatingLevel = (int)(avRating * 50.0F / 5.0F);
					}
				}
				holder.locationRating.setVisibility(View.VISIBLE);
				holder.locationRating.setProgress(userRatingLevel);
			}

			// The guide flag shows only when the place has guide info with a media file.
			guideInfo = journeyFacade.getGuideInfoOfLocation(location);
			if (guideInfo != null && guideInfo.getMediaFile() != null) {
				holder.ivLocationGuideFlag.setVisibility(View.VISIBLE);
			} else {
				holder.ivLocationGuideFlag.setVisibility(View.GONE);
			}
			
			//显示手绘地图
			handDrawingMap = null;
			if(handDrawingMap != null)
			{
				holder.ivLocationHandDrawingMapFlag.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.ivLocationHandDrawingMapFlag.setVisibility(View.GONE);
			}
			
			holder.tvLocationRegion.setText(location.getProp("REGIONNAME"));
			// The row's place is tagged again on every bind. The click handler and the receiver
			// read this tag, so a recycled row always refers to the place it currently shows.
			holder.tvIsDownloaded.setTag(location);
			// Status 4 hides both download views, and 3 shows the downloading label; 3 is also the
			// value the confirm action below sets. For any other status, the download button shows
			// only if the place has a non-empty ZIP prop.
			if (location.getClientStatus() == 4) {
				holder.tvIsDownloaded.setVisibility(View.GONE);
				holder.tvDownloading.setVisibility(View.GONE);
			} else if(location.getClientStatus() == 3) {
				holder.tvIsDownloaded.setVisibility(View.GONE);
				holder.tvDownloading.setVisibility(View.VISIBLE);
			} else {
				String zipUrl = location.getProp("ZIP");
				if (TextUtils.isEmpty(zipUrl)) {
					holder.tvIsDownloaded.setVisibility(View.GONE);
					holder.tvDownloading.setVisibility(View.GONE);
				} else {
					holder.tvIsDownloaded.setVisibility(View.VISIBLE);
					holder.tvDownloading.setVisibility(View.GONE);
					holder.tvIsDownloaded.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(final View v) {
							AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(LocationsTab.this);
							// A type of -1 produces only a notice with a confirm button, with no
							// download. Any type other than Wi-Fi adds a warning before the size
							// summary.
							int networkType = NetworkUtil.getNetworkType(LocationsTab.this);
							if (networkType == -1) {
								alertDialogBuilder.setMessage(R.string.networks_not_available);
								alertDialogBuilder.setPositiveButton(R.string.confirm, null);
							} else {
								final StringBuilder sb = new StringBuilder();
								if (networkType != ConnectivityManager.TYPE_WIFI) {
									sb.append(getString(R.string.networks_not_wifi_prompt));
								} else {
									sb.append(getString(R.string.confirm_download));
								}
								// The place is read from the tag at click time, not captured when
								// the listener was set, so it matches the row's current binding.
								gira.domain.Location loca =  (gira.domain.Location)v.getTag();
								final ArrayList<Integer> ids = new ArrayList<Integer>(1);
								ids.add((int) loca.getId());
								sb.append("\n");
								sb.append(getString(R.string.download_locations_number));
								sb.append(ids.size());
								sb.append(getString(R.string.download_locations_number_unit));
								sb.append("\n");
								sb.append(getString(R.string.download_zip_size));
								sb.append(getZipSizeOfLocation(ids));
								alertDialogBuilder.setMessage(sb.toString());
								alertDialogBuilder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										// Starts the download service with a one-element id list.
										// It then sets status 3 on the place and saves it through
										// mapFacade, so the refreshed row shows the downloading
										// label until a done broadcast arrives.
										Intent downloadIntent = new Intent("cn.lordatix.jtgb.intent.action.DOWNLOAD_LOCATIONS");
										downloadIntent.putExtra("ids", ids);
										startService(downloadIntent);
										gira.domain.Location loca =  (gira.domain.Location)v.getTag();
										loca.setClientStatus(3);
										mapFacade.updateLocation(loca);
										LocationAdapter adapter = (LocationAdapter) lvLocations.getAdapter();
										if (adapter != null) {
											adapter.notifyDataSetChanged();
										}
									}
								});
								alertDialogBuilder.setNegativeButton(R.string.cancel, null);
							}
							alertDialogBuilder.create().show();
						}
					});
				}
			}
			return convertView;
		}
		
		/**
		 * 过滤位置列表，只显示名称含有指定字符串的位置。保存过滤结果，可调用 getItem 方法获取。
		 */
		public void filterByName(String name) {
			// The name is stored before filtering because getCount and getItem decide by it.
			// Matching uses a case-sensitive contains on each name, and the list is redrawn in
			// every case.
			filterName = name;
			if (TextUtils.isEmpty(name)) {
				filteredLocations.clear(); // 如果过滤条件为空，则不保存过滤结果
			} else if (locations != null) {
				filteredLocations.clear();
				for (gira.domain.Location location : locations) {
					if (location.getName().contains(name)) {
						filteredLocations.add(location);
					}
				}
			}
			notifyDataSetChanged();
		}

	}
	
	/**
	 * Holds every inflated row holder. On a done broadcast, it switches the matching rows to their
	 * final state without rebinding the list.
	 */
	private class LocationDownloadReceiver extends BroadcastReceiver {
		private ArrayList<AdapterViewHolder> holders = new ArrayList<LocationsTab.AdapterViewHolder>();
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("cn.lordatix.jtgb.intent.action.DOWNLOAD_LOCATION_DONE".equals(intent.getAction())) {
				// A broadcast without an id gets -1 and is ignored.
				long locationId = intent.getLongExtra("id", -1);
				String errMessage = intent.getStringExtra("error");
				if (locationId != -1) {
					// Every holder is checked because recycled rows may carry any place. Each
					// holder whose tagged place has the id is updated: an empty error means
					// success (status 4), otherwise status 2 and the download button shows again.
					for (AdapterViewHolder holder : holders) {
						gira.domain.Location location = (gira.domain.Location) holder.tvIsDownloaded.getTag();
						if (location != null && location.getId() == locationId) {
							if (TextUtils.isEmpty(errMessage)) {
								//下载图文成功，初始化界面
								holder.tvIsDownloaded.setVisibility(View.GONE);
								holder.tvDownloading.setVisibility(View.GONE);
								location.setClientStatus(4);
							} else {
								holder.tvIsDownloaded.setVisibility(View.VISIBLE);
								holder.tvDownloading.setVisibility(View.GONE);
								location.setClientStatus(2);
								//下载图文失败，重新让用户下载
								Toast.makeText(LocationsTab.this, "[" + location.getName() + "]" + getString(R.string.download_failed), 
										3000).show();
							}
						}
					}
				}
			}
		}
		
		/**
		 * A null holder is ignored, so the loop in onReceive can read each entry's views.
		 */
		public void add(AdapterViewHolder holder) {
			if (holder != null) {
				holders.add(holder);
			}
		}

		public void reset() {
			holders.clear();
		}
	}
}
