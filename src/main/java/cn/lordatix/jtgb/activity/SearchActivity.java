/*
 * Runs keyword and advanced searches over local and remote data and shows the hits in one list,
 * which switches between two adapters by tab. onSearch resets the adapters and calls execSearch.
 * execSearch starts one SearchTask for local results when the keyword is non-empty and one for
 * remote results when remote search is enabled. Filters chosen on the advanced settings screen
 * come back through onActivityResult and replace the shared SearchCondition. Scrolling near the
 * end of the remote list requests the next page. Tapping a result opens its journey or location.
 */
package cn.lordatix.jtgb.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.lordatix.jtgb.GirandroidApplication;
import cn.lordatix.jtgb.R;
import cn.lordatix.jtgb.asynctask.GetRemoteJourneyTask;
import cn.lordatix.jtgb.asynctask.GetRemoteLocationTask;
import cn.lordatix.jtgb.asynctask.SearchTask;
import cn.lordatix.jtgb.facade.JourneyFacade;
import cn.lordatix.jtgb.facade.LocationFacade;
import cn.lordatix.jtgb.facade.MapFacade;
import cn.lordatix.jtgb.view.SearchResultAdapter;

import gira.domain.GiraObject;
import gira.domain.Journey;
import gira.domain.Location;
import gira.domain.pojo.SearchCondition;
import gira.domain.pojo.SearchResult;

import java.util.ArrayList;
import java.util.Date;

public class SearchActivity extends Activity implements AdapterView.OnItemClickListener,SearchTask.SearchTaskListener, View.OnClickListener
{
	
	private  InputMethodManager imm;
	
	private GirandroidApplication application;
	
	private EditText etSearchInput;
	
	private ImageView ivSearch;
	
	private ListView lvSearchResults;
	
	private ProgressBar pbSearching;

	private SearchResultAdapter remoteAdapter;

	private SearchResultAdapter localAdapter;

	/**
	 * The last submitted keyword; the scroll listener reuses it to request further pages.
	 */
	private String key = null;

	/**
	 * onSearchDone sets this to the index of the last page that came back non-empty.
	 */
	private int index = 0;

	/**
	 * Page size sent with every request and used to round the next remote page offset.
	 */
	private int size = 20;

	private ProgressDialog progressDialog = null;

	/**
	 * The number of SearchTasks that have fired but not finished; the progress bar stays visible
	 * while it is above zero.
	 */
	private int searchThread;

	// 高级搜索添加的
	
	private SearchCondition searchCondition;
	public static boolean ADVANCED_SERACH_FOR_JOURNEY = true;
	public static int START_LOCATION_ID_FLAG = 0;
	public static Date JOURNEY_START_DATE;
	public static int JOURNEY_TYPE_FLAG = 0;
	public static int JOURNEY_DAYS_FLAG = -1;
	public static int JOURNEY_MONEY_FLAG = -1;
	public static int REGION_ID_FLAG = 0;
	public static int GRADE_FLAG = -1;
	/**
	 * These two values are passed to SearchTask as its third argument, and the settings screen
	 * returns one of them under "isAdvancedSerach".
	 */
	public static final int IS_ADVANCED_SERACH = 111;
	public static final int NOT_ADVANCED_SERACH = 110;
	private int isAdvancedSerach;
	private String searchConditionStr;
	private Button advancedSearchSeetingBtn;
	private TextView searchConditionShow;
	/**
	 * Request code that lets onActivityResult recognise the reply from the advanced settings
	 * screen.
	 */
	private final int ACTION_TO_ADVANCEDSERACHSEETINGACTIVITY = 12306;
	private LinearLayout localSerachLayout;
	private LinearLayout remoteSerachLayout;
	private TextView remoteSerachTt;
	private TextView localSerachTt;
	private ImageView remoteSerachIv;
	private ImageView localSerachIv;
	private final String defaultKey = "";
	private boolean supportRemoteSearch=true;
	private boolean supportAdvancedSearch=true;
	// 当前搜索模式，1：本地，2：远程
	private int searchFrom;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		supportRemoteSearch=getResources().getBoolean(R.bool.customization_support_remote_search);
		supportAdvancedSearch=getResources().getBoolean(R.bool.customization_support_advanced_search);
		LinearLayout llTabs=(LinearLayout)findViewById(R.id.llTabs);
		// Created once here and filled in by execSearch; it is replaced only when an advanced
		// search result comes back.
		searchCondition = new SearchCondition();
		isAdvancedSerach = NOT_ADVANCED_SERACH;
		searchConditionStr = getResources().getString(R.string.search_condition) + " ";
		
		searchConditionShow = (TextView) findViewById(R.id.search_condition_show);
		searchConditionShow.setText(searchConditionStr + getResources().getString(R.string.no_limit));
		
		lvSearchResults = (ListView)findViewById(R.id.lvSearchResults);
		lvSearchResults.setCacheColorHint(0);
		lvSearchResults.setSelector(android.R.color.transparent);
		etSearchInput = (EditText)findViewById(R.id.etSearchInput);
		ivSearch = (ImageView)findViewById(R.id.ivSearch);
		pbSearching = (ProgressBar)findViewById(R.id.pbSearching);
		application = (GirandroidApplication)getApplication();

		// Mode 2 is the remote adapter and 1 the local one, the same codes used for searchFrom and
		// for the task's second argument.
		remoteAdapter = new SearchResultAdapter(this, 2,application);
		localAdapter = new SearchResultAdapter(this, 1,application);
		// The local list is shown first, matching searchFrom=1 below.
		lvSearchResults.setAdapter(localAdapter);
		lvSearchResults.setOnItemClickListener(this);

		advancedSearchSeetingBtn = (Button) findViewById(R.id.btnSearchAdvanced);
		advancedSearchSeetingBtn.setOnClickListener(this);

		localSerachLayout = (LinearLayout) findViewById(R.id.localSearchLayout);
		remoteSerachLayout = (LinearLayout) findViewById(R.id.remoteSearchLayout);
		remoteSerachIv = (ImageView) findViewById(R.id.remote_search_iv);
		localSerachIv = (ImageView) findViewById(R.id.local_search_iv);
		remoteSerachTt = (TextView) findViewById(R.id.remote_search_tt);
		localSerachTt = (TextView) findViewById(R.id.local_search_tt);

		// 默认为本地搜索时被选中
		remoteSerachLayout.setSelected(false);
		remoteSerachIv.setSelected(false);
		remoteSerachTt.setSelected(false);

		localSerachLayout.setSelected(true);
		localSerachIv.setSelected(true);
		localSerachTt.setSelected(true);

		remoteSerachLayout.setOnClickListener(this);
		localSerachLayout.setOnClickListener(this);
		searchFrom=1;
		
		// Without remote search the tab bar is hidden, so the list stays on the local adapter.
		if(!supportRemoteSearch){
			llTabs.setVisibility(View.GONE);
		}
		
		if(!supportAdvancedSearch){
			searchConditionShow.setVisibility(View.GONE);
			advancedSearchSeetingBtn.setVisibility(View.GONE);
		}

		// The listener is attached in both modes but acts only while searchFrom is 2.
		lvSearchResults.setOnScrollListener(remoteScrollListner);
	}

	public void onHome(View view)
	{
	}

	/**
	 * A typed keyword resets both result sets and starts page 0. An empty keyword runs a search
	 * only when advanced filters are set and remote search is enabled. It then searches remote
	 * only and switches tabs with performClick, which goes through onClick to onRemoteSearch.
	 */
	public void onSearch(View view)
	{		
		imm.hideSoftInputFromWindow(etSearchInput.getWindowToken(), 0);
		this.key = etSearchInput.getText().toString();
	
		if (!TextUtils.isEmpty(this.key))
		{
			// 用两个集合保存本地和远程的搜索结果：
			localAdapter.reset();
			if(supportRemoteSearch){
				remoteAdapter.reset();								
			}			
			execSearch(this.key, 0, this.size);
		} else if(isAdvancedSerach == IS_ADVANCED_SERACH && supportRemoteSearch){
			this.key = this.defaultKey;
			remoteAdapter.reset();
			execSearch(this.key, 0, this.size);
			remoteSerachLayout.performClick();
		}
	}

	private void execSearch(String key, int index, int size)
	{
		// Both tasks are handed this same SearchCondition object, so keyword, index and size are
		// written once here and any advanced filters already on it are kept.
		searchCondition.setKeyword(key);
		searchCondition.setIndex(index);
		searchCondition.setSize(size);

		// The local search is skipped for an empty keyword, such as an advanced-only search, which
		// leaves the local list empty after its reset.
		if(!TextUtils.isEmpty(key)&&key!="" ){
			SearchTask searchLocalTask = new SearchTask(this);
			searchLocalTask.addSearchTaskListener(this);
			searchLocalTask.addSearchTaskListener(localAdapter);
			searchLocalTask.execute(searchCondition, Integer.valueOf(1), Integer.valueOf(this.isAdvancedSerach));
		}

		// Each task notifies this activity, which updates the running count, and its own adapter,
		// which receives the results.
		if(supportRemoteSearch){
			SearchTask searchRemoteTask = new SearchTask(this);
			searchRemoteTask.addSearchTaskListener(this);
			searchRemoteTask.addSearchTaskListener(remoteAdapter);
			searchRemoteTask.execute(searchCondition, Integer.valueOf(2), Integer.valueOf(this.isAdvancedSerach));
		}
	}

	private void onLocalSearch()
	{

		remoteSerachLayout.setSelected(false);
		remoteSerachIv.setSelected(false);
		remoteSerachTt.setSelected(false);
		localSerachLayout.setSelected(true);
		localSerachIv.setSelected(true);
		localSerachTt.setSelected(true);
		
		searchFrom=1;
		lvSearchResults.setAdapter(localAdapter);
	
	}

	private void onRemoteSearch()
	{		
		if(supportRemoteSearch){
			remoteSerachLayout.setSelected(true);
			remoteSerachIv.setSelected(true);
			remoteSerachTt.setSelected(true);

			localSerachLayout.setSelected(false);
			localSerachIv.setSelected(false);
			localSerachTt.setSelected(false);
			
			searchFrom=2;
			lvSearchResults.setAdapter(remoteAdapter);

		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// In remote mode the tapped item is first looked up locally through a facade. If it is
		// missing, a remote task fetches it; if it is found, its screen opens directly.
		if (searchFrom==2){
			// The last row of the remote list does not respond: with 21 rows, positions 0 to 19
			// open items and position 20 does nothing.
			if (position<(parent.getAdapter().getCount()-1))
			{
				SearchResult result = (SearchResult)parent.getAdapter().getItem(position);
				if (result.get_class().equals(Journey.class.getName()))
				{
					JourneyFacade journeyFacade =
						(JourneyFacade)((GirandroidApplication)getApplicationContext())
							.getGirandroidFactory("JOURNEY_FACTORY")
							.getFacade();
					if (journeyFacade.getJourney(result.getId()) == null)
					{
						GetRemoteJourneyTask getRemoteJourneyTask = new GetRemoteJourneyTask(this);
						getRemoteJourneyTask.execute(new Long[]{Long.valueOf(result.getId())});
					}
					else
					{
						Intent intent = new Intent(this, JourneyActivity.class);
						intent.putExtra("_id", result.getId());
						startActivity(intent);
					}
				}
				else if (result.get_class().equals(Location.class.getName()))
				{
					LocationFacade locationFacade =
						(LocationFacade)((GirandroidApplication)getApplicationContext())
							.getGirandroidFactory("LOCATION_FACTORY")
							.getFacade();

					Location location = locationFacade.getLocationById(result.getId());
					if (location == null)
					{
						GetRemoteLocationTask getRemoteLocationTask = new GetRemoteLocationTask(this);
						getRemoteLocationTask.execute(new Long[]{Long.valueOf(result.getId())});
					}
					else
					{
						Intent intent = new Intent(this, LocationActivity.class);
						ArrayList<GiraObject> subjects = new ArrayList<GiraObject>();
						subjects.add(location);
						// The location is passed to LocationActivity as a one-element Serializable
						// ArrayList under "subjects".
						intent.putExtra("subjects", subjects);
						startActivity(intent);
					}
				}
			}

		
		}
		else
		{
			// Local results open straight away, and locations are loaded through MapFacade.
			SearchResult result = (SearchResult)parent.getAdapter().getItem(position);
			if (result.get_class().equals(Journey.class.getName()))
			{
				Intent intent = new Intent(this, JourneyActivity.class);
				intent.putExtra("_id", result.getId());
				startActivity(intent);
			}
			else if (result.get_class().equals(Location.class.getName()))
			{
				Intent intent = new Intent(this, LocationActivity.class);
				MapFacade mapFacade =
					(MapFacade)((GirandroidApplication)getApplicationContext())
						.getGirandroidFactory(" MAP_FACTORY")
						.getFacade();

				Location location = mapFacade.findLocationById(result.getId());
				ArrayList<GiraObject> subjects = new ArrayList<GiraObject>();
				subjects.add(location);
				intent.putExtra("subjects", subjects);
				startActivity(intent);

			}
		}
	
	
	}

	@Override
	public void onSearchDone(ArrayList<SearchResult> results, String key, int index, int size)
	{
		// index moves only when a task returns results, so an empty page leaves the previous
		// value.
		if (results != null && results.size() > 0)
		{
			this.index = index;
		}
		
		// Every onSearchFired is matched by one onSearchDone. When local and remote both fire, the
		// count reaches 2, and only the second completion swaps the spinner back for the search
		// icon.
		this.searchThread--;
		
		if(this.searchThread==0)
		{
			pbSearching.setVisibility(View.GONE);
			ivSearch.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onSearchFired(String key, int index, int size)
	{
		pbSearching.setVisibility(View.VISIBLE);
		ivSearch.setVisibility(View.GONE);
		this.searchThread++;
	}




	private AbsListView.OnScrollListener remoteScrollListner = new AbsListView.OnScrollListener()
	{

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState)
		{
			if(searchFrom==2){			
				switch (scrollState)
				{
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
	
					// 滚动到接近底部时加载下一页远程结果
					int lastPosition = view.getCount() - 1;
					// More rows load once the last visible row falls within the final two: with 20
					// rows, lastPosition is 19 and any last visible position above 17 triggers a
					// load.
					if (view.getLastVisiblePosition() > lastPosition - 2)
					{
						// Rounds up to a page boundary: lastPosition 19 with size 20 gives
						// ceil(0.95)*20 = 20, and lastPosition 20 also gives 20.
						int remoteIndex = (int)Math.ceil(lastPosition * 1.0 / size) * size;
						// execSearch also reruns the local task with this offset when the keyword
						// is non-empty.
						execSearch(key, remoteIndex, size);
					}
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
	
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
	
					break;
				default:
	
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
		{

		}

	};

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.remoteSearchLayout :
				onRemoteSearch();
				break;
			case R.id.localSearchLayout :
				onLocalSearch();
				break;
			case R.id.btnSearchAdvanced :
				Intent intent = new Intent(this, AdvancedSearchSeetingActivity.class);
				// The chosen filters come back in onActivityResult under this request code.
				startActivityForResult(intent, this.ACTION_TO_ADVANCEDSERACHSEETINGACTIVITY);
				break;

			default :
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{

		// A cancelled settings screen leaves the current filters and label unchanged.
		if (resultCode == Activity.RESULT_OK)
		{
			switch (requestCode)
			{
				case ACTION_TO_ADVANCEDSERACHSEETINGACTIVITY :
					Bundle b = data.getExtras(); // data为B中回传的Intent
					// If the flag is missing, a plain search is assumed.
					this.isAdvancedSerach = b.getInt("isAdvancedSerach", NOT_ADVANCED_SERACH);
					
					if (this.isAdvancedSerach  == IS_ADVANCED_SERACH)
					{
						if (searchCondition != null)
						{
							searchCondition = null;
							searchCondition = new SearchCondition();
						}
					
						// The returned condition replaces the current one, so its filters carry
						// into the next execSearch, which overwrites only keyword and paging.
						searchCondition = (SearchCondition)b.getSerializable("searchCondition");
						String searchConditionChildStr = b.getString("searchConditionChildStr");
						searchConditionShow.setText(searchConditionStr + searchConditionChildStr);
						
					}
					else if (this.isAdvancedSerach == NOT_ADVANCED_SERACH)
					{
						// Going back to a plain search resets only the label; the current
						// SearchCondition object and its filters are kept.
						searchConditionShow.setText(searchConditionStr + getResources().getString(R.string.no_limit));
					}
					break;
				default :
					break;

			}
		} 
	}

	@Override
	protected void onPause()
	{
		super.onPause();

	}

	@Override
	protected void onResume()
	{
		super.onResume();

	}
}
