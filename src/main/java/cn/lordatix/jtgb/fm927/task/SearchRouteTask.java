/*
 * Runs a driving route search between two plan nodes with the map SDK's MKSearch and gives the
 * outcome to the road-search activity. onPreExecute shows progress, then builds the searcher with
 * the map service's manager and registers this task as its listener. doInBackground starts the
 * search, and the SDK later answers through a listener method. Only the driving and transit
 * callbacks act: each releases the searcher, hides progress and passes a result to the activity on
 * its UI thread.
 */
package cn.lordatix.jtgb.fm927.task;

import android.os.AsyncTask;

import cn.lordatix.jtgb.fm927.component.FM927RoadSearchAct;
import cn.lordatix.jtgb.fm927.service.impl.BaiduMapService;
import cn.lordatix.jtgb.fm927.service.impl.DefaultServiceLocator;

import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPlanNode;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;

/**
 * 
 * @ClassName SearchRouteTask
 * @Description 查询路径任务服务
 * 
 */
public class SearchRouteTask extends AsyncTask<MKPlanNode, Void, Void>
		implements MKSearchListener
{
	/**
	 * Created in onPreExecute and released and set to null by the route callback, so one task
	 * serves one search.
	 */
	private MKSearch mksearch;
	private FM927RoadSearchAct mActivity;

	public SearchRouteTask(FM927RoadSearchAct act)
	{
		mActivity = act;
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		mActivity.showProgress();

		mksearch = new MKSearch();
		BaiduMapService svr = (BaiduMapService) DefaultServiceLocator.singleton()
				.findService("BAIDU_MAP_SERVICE");
		// Initialized on the UI thread, before doInBackground uses it, with this task as the
		// listener that receives the results.
		mksearch.init(svr.getBMapManager(), this);
	}

	@Override
	protected Void doInBackground(MKPlanNode... params)
	{
		BaiduMapService svr = (BaiduMapService) DefaultServiceLocator.singleton()
				.findService("BAIDU_MAP_SERVICE");
		mksearch.setDrivingPolicy(1);
		// params must hold at least two nodes: index 0 is the start and index 1 the destination.
		MKPlanNode start = params[0];
		MKPlanNode end = params[1];
		// Both ends use the service's current city. The call only starts the search, and
		// doInBackground returns at once; the route arrives later through onGetDrivingRouteResult.
		mksearch.drivingSearch(svr.getCurrentCity(), start,
				svr.getCurrentCity(), end);

		return null;
	}

	@Override
	public void onGetAddrResult(MKAddrInfo result, int iError)
	{
	}

	@Override
	public void onGetBusDetailResult(MKBusLineResult result, int iError)
	{
	}

	@Override
	public void onGetDrivingRouteResult(final MKDrivingRouteResult result, final int iError)
	{
		// Releases the SDK searcher as soon as its result is in.
		mksearch.destory();
		mksearch = null;

		mActivity.hideProgress();
		
		mActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				mActivity.onGetDrivingRouteResult(result, iError);
			}
		});
	}

	@Override
	public void onGetPoiDetailSearchResult(int type, int iError)
	{
	}

	@Override
	public void onGetPoiResult(MKPoiResult result, int type, int iError)
	{
	}

	@Override
	public void onGetShareUrlResult(MKShareUrlResult result, int type, int iError)
	{
	}

	@Override
	public void onGetSuggestionResult(MKSuggestionResult result, int iError)
	{
	}

	@Override
	public void onGetTransitRouteResult(MKTransitRouteResult result, final int iError)
	{
		mksearch.destory();
		mksearch = null;

		mActivity.hideProgress();

		// Transit results are reported as an empty driving result
		mActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				mActivity.onGetDrivingRouteResult(null, iError);
			}
		});
	}

	@Override
	public void onGetWalkingRouteResult(MKWalkingRouteResult result, int iError)
	{
	}
}
