/*
 * Lets the user choose a start and an end point and asks for a driving route between them. The
 * start is preset from the map service's current position; tapping either text view opens
 * FM927PointSearchAct (request 100 or 101). A chosen point either takes the current position or
 * gets a null pt, meaning it must be looked up by name later. The search button runs
 * checkDataValid, which resolves one missing coordinate per call through GetPoiInfoTask; several
 * matches open FM927SelectPoiAct (request 200 or 201). Once both nodes carry a pt, SearchRouteTask
 * runs, and a route with at least one plan is stored in the map service before the page closes
 * with result 100.
 */
package cn.lordatix.jtgb.fm927.component;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.lordatix.jtgb.R;
import cn.lordatix.jtgb.fm927.fragment.ProgressDialogFragment;
import cn.lordatix.jtgb.fm927.service.IMapService;
import cn.lordatix.jtgb.fm927.service.impl.BaiduMapService;
import cn.lordatix.jtgb.fm927.service.impl.DefaultServiceLocator;
import cn.lordatix.jtgb.fm927.task.SearchRouteTask;

import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPlanNode;
import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 实现搜索路线Activity，出行路线图
 */
public class FM927RoadSearchAct extends FragmentActivity implements View.OnClickListener {

	/**
	 * Route endpoints shared by the click handlers, onActivityResult and GetPoiInfoTask; a null pt
	 * means the node's coordinate is still unknown and will be looked up from the text view's
	 * contents.
	 */
	private MKPlanNode mStartPt, mEndPt;
	private TextView mTVStartPos, mTVEndPos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fm927_act_road_search);

		// 实现搜索功能
		Button btn = (Button) findViewById(R.id.btn_search);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (checkDataValid())
					search();
			}
		});

		// 初始化起点和终点坐标
		mTVStartPos = (TextView) findViewById(R.id.tv_start_pos);
		mTVEndPos = (TextView) findViewById(R.id.tv_end_pos);

		mTVStartPos.setOnClickListener(this);
		mTVStartPos.setClickable(true);
		mTVEndPos.setOnClickListener(this);
		mTVEndPos.setClickable(true);

		// The start gets the current position and address from the map service, so a route can be
		// searched as soon as only the destination is chosen.
		mStartPt = new MKPlanNode();
		// 从地图服务中获取当前位置作为起始位置
		BaiduMapService mapSvr = (BaiduMapService) DefaultServiceLocator.singleton()
				.findService("BAIDU_MAP_SERVICE");
		mStartPt.pt = mapSvr.getMyPosition();
		mStartPt.name = mapSvr.getMyAddress();

		// The end starts with a null pt, so the first validity check triggers a name lookup of
		// whatever the end text view holds.
		mEndPt = new MKPlanNode();

		// 点击返回按钮，关闭页面
		Button btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 交换起点和终点
		Button btnSwap = (Button) findViewById(R.id.btn_pos_swap);
		btnSwap.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the left compound drawable (index 0) is carried across in the swap; any
				// top, right or bottom drawables are dropped.
				String startTxt = mTVStartPos.getText().toString();
				Drawable[] startDrawables = mTVStartPos.getCompoundDrawables();

				String endTxt = mTVEndPos.getText().toString();
				Drawable[] endDrawables = mTVEndPos.getCompoundDrawables();

				mTVStartPos.setText(endTxt);
				mTVStartPos.setCompoundDrawablesWithIntrinsicBounds(endDrawables[0], null, null, null);

				mTVEndPos.setText(startTxt);
				mTVEndPos.setCompoundDrawablesWithIntrinsicBounds(startDrawables[0], null, null, null);

				// Swapping the node objects themselves keeps each coordinate paired with the text
				// that now shows it.
				MKPlanNode tmp = mStartPt;
				mStartPt = mEndPt;
				mEndPt = tmp;
			}
		});
	}

	/**
	 * 检查出行起末位置的有效性。没有坐标的起末点，先搜索确定其位置坐标。
	 */
	protected boolean checkDataValid() {
		// Returns true only when both nodes have a pt. The start is checked first, so at most one
		// POI lookup starts per call and the method returns false while it runs. The task's
		// callback calls this method again. Example: start holds the current position and the end
		// text is "X" with a null pt, so a lookup for "X" starts and false is returned; after one
		// match fills the end, the next call returns true.
		boolean ret = false;

		if (mStartPt.pt == null) {
			// 如果起始位置不是定位位置
			String startTxt = mTVStartPos.getText().toString();
			if (TextUtils.isEmpty(startTxt)) {
				Toast.makeText(this, "请选择起始地点", Toast.LENGTH_SHORT).show();
			} else {
				// 搜索该关键字，找到起点坐标。
				GetPoiInfoTask task = new GetPoiInfoTask(true, this);
				task.execute(startTxt);
			}

		} else if (mEndPt.pt == null) {
			// 如果终点位置不是定位位置
			String endTxt = mTVEndPos.getText().toString();
			if (TextUtils.isEmpty(endTxt)) {
				Toast.makeText(this, "请选择目的地点", Toast.LENGTH_SHORT).show();
			} else {
				GetPoiInfoTask task = new GetPoiInfoTask(false, this);
				task.execute(endTxt);
			}
		} else
			ret = true;

		return ret;
	}

	protected void search() {
		// Both nodes are created in onCreate and only swapped afterwards, so this guard passes
		// once onCreate has run.
		if (mStartPt != null && mEndPt != null) {
			SearchRouteTask task = new SearchRouteTask(this);
			task.execute(mStartPt, mEndPt);
		}
	}

	/**
	 * 驾车路线搜索结果获取到后的处理方法。有路线时保存路线并关闭页面。
	 */
	public void drawDrivingRoute(MKDrivingRouteResult result) {
		// A result with zero plans counts as no route and only shows a toast.
		int len = result.getNumPlan();
		if (len > 0) {
			// 返回搜索成功的结果
			setResult(100);

			BaiduMapService mapSvr = (BaiduMapService) DefaultServiceLocator.singleton().findService(
					"BAIDU_MAP_SERVICE");
			mapSvr.setCurrentDrivingRoute(result);

			finish();
		} else
			Toast.makeText(this, "No way!", Toast.LENGTH_SHORT).show();
	}

	/**
	 * 驾车路线搜索结果的回调
	 */
	public void onGetDrivingRouteResult(MKDrivingRouteResult result, int iError) {
		// Code 0 is success; the other known codes each get a toast naming the error, and any
		// other value gets a generic message.
		if (iError == 0)
			drawDrivingRoute(result);
		else if (iError == 4)
			Toast.makeText(this, "Search way error: ERROR_ROUTE_ADDR!", Toast.LENGTH_SHORT).show();
		else if (iError == 2)
			Toast.makeText(this, "Search way error: ERROR_NETWORK_CONNECT!", Toast.LENGTH_SHORT).show();
		else if (iError == 3)
			Toast.makeText(this, "Search way error: ERROR_NETWORK_DATA!", Toast.LENGTH_SHORT).show();
		else if (iError == 300)
			Toast.makeText(this, "Search way error: ERROR_PERMISSION_DENIED!", Toast.LENGTH_SHORT).show();
		else if (iError == 100)
			Toast.makeText(this, "Search way error: ERROR_RESULT_NOT_FOUND!", Toast.LENGTH_SHORT).show();
		else {
			Toast.makeText(this, "Search way error!", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 获取关键字对应的POI任务。
	 */
	public static class GetPoiInfoTask extends AsyncTask<String, Void, Void> implements
			IMapService.OnGetQueryResultListener {

		/**
		 * The activity is held directly so the callbacks can write its nodes and text views and
		 * call back into it.
		 */
		private FM927RoadSearchAct mAct;
		private boolean mIsStartPt;

		public GetPoiInfoTask(boolean isStart, FM927RoadSearchAct act) {
			mIsStartPt = isStart;
			mAct = act;
		}

		@Override
		protected void onPreExecute() {
			mAct.showProgress();
		}

		@Override
		protected Void doInBackground(String... params) {

			// Only the first keyword is used; the results arrive through this task's listener
			// methods.
			String key = params[0];
			IMapService mapSvr = (IMapService) DefaultServiceLocator.singleton().findService(
					"BAIDU_MAP_SERVICE");

			String city = mapSvr.getCurrentCity();

			mapSvr.queryPoiByName(key, city, this);

			return null;
		}

		@Override
		public void onSuccess(List<MKPoiInfo> result) {
			// More than one match opens a chooser; exactly one fills the node directly. An empty
			// list changes nothing and only hides the progress dialog.
			int size = result.size();

			if (size > 1) {
				// 如果有多个不同的地点，打开一个Activity让用户去选择Poi地点。
				Intent intent = new Intent(mAct, FM927SelectPoiAct.class);

				// The list goes through the Intent as JSON, and FM927SelectPoiAct reads it back
				// with the same TypeToken list type.
				Gson gson = new Gson();
				Type type = new TypeToken<List<MKPoiInfo>>() {
				}.getType();

				String poisJson = gson.toJson(result, type);
				intent.putExtra("pois_json", poisJson);

				// Request 200 marks a start choice and 201 an end choice; onActivityResult uses
				// these codes to decide which node to fill.
				if (mIsStartPt)
					mAct.startActivityForResult(intent, 200);
				else
					mAct.startActivityForResult(intent, 201);

			} else if (size == 1) {
				MKPoiInfo poiInfo = result.get(0);

				if (mIsStartPt) {
					mAct.mTVStartPos.setText(poiInfo.name);
					mAct.mStartPt.pt = poiInfo.pt;
					mAct.mStartPt.name = poiInfo.name;
				} else {
					mAct.mTVEndPos.setText(poiInfo.name);
					mAct.mEndPt.pt = poiInfo.pt;
					mAct.mEndPt.name = poiInfo.name;
				}

				// A single match completes the node, so the next lookup or routing starts without
				// another tap on the search button.
				if (mAct.checkDataValid())
					mAct.search();
			}

			mAct.hideProgress();
		}

		@Override
		public void onFail(Throwable exception) {
			Toast.makeText(mAct, "query poi fail!", Toast.LENGTH_SHORT).show();

			mAct.hideProgress();
		}

	}

	/**
	 * 显示进度条
	 */
	public void showProgress() {
		// The tag lookup keeps a second dialog from being added while one is already attached;
		// commitAllowingStateLoss lets the transaction go through even after the activity's state
		// has been saved.
		FragmentManager fgtMgr = getSupportFragmentManager();

		Fragment dlg = fgtMgr.findFragmentByTag("progress_dialog");
		if (dlg == null) {
			dlg = new ProgressDialogFragment();
			Bundle args = new Bundle();
			args.putString("message", "努力搜索中......");
			dlg.setArguments(args);

			FragmentTransaction ft = fgtMgr.beginTransaction();
			ft.add(dlg, "progress_dialog");
			ft.commitAllowingStateLoss();
		}
	}

	/**
	 * 去掉进度条
	 */
	public void hideProgress() {
		// Does nothing when no dialog with the tag is attached.
		FragmentManager fgtMgr = getSupportFragmentManager();

		Fragment dlg = fgtMgr.findFragmentByTag("progress_dialog");
		if (dlg != null) {
			FragmentTransaction ft = fgtMgr.beginTransaction();
			ft.remove(dlg);
			ft.commitAllowingStateLoss();
		}
	}

	@Override
	public void onClick(View v) {
		// Request code 100 edits the start point and 101 the end point; both open the same
		// point-search screen.
		switch (v.getId()) {
		case R.id.tv_start_pos: {
			Intent intent = new Intent(this, FM927PointSearchAct.class);
			startActivityForResult(intent, 100);
			break;
		}
		case R.id.tv_end_pos: {
			Intent intent = new Intent(this, FM927PointSearchAct.class);
			startActivityForResult(intent, 101);
			break;
		}
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 100 from a child screen applies a choice; any other result code leaves
		// the nodes and texts as they are.
		if (requestCode == 100) {
			if (resultCode == 100) {
				Bundle extras = data.getExtras();

				int type = extras.getInt("pos_type");
				String name = extras.getString("pos_name");

				mTVStartPos.setText(name);

				// Type 1 takes the current position; types 2 and 0 clear pt so the point is
				// resolved by name later. Any other type changes only the text.
				if (type == 1) { // 1.0 当前位置
					mTVStartPos.setCompoundDrawablesWithIntrinsicBounds(R.drawable.my_loc, 0, 0, 0);

					BaiduMapService mapSvr = (BaiduMapService) DefaultServiceLocator.singleton()
							.findService("BAIDU_MAP_SERVICE");

					mStartPt.pt = mapSvr.getMyPosition();
					mStartPt.name = mapSvr.getMyAddress();

				} else if (type == 2 || type == 0) { // 2.0 按名称(0: 输入的文字)，坐标在搜索时确定
					// Types 2 and 0 clear pt, so the next search looks the point up by name.
					mStartPt.pt = null;
					mStartPt.name = name;

					mTVStartPos.setCompoundDrawablesWithIntrinsicBounds(R.drawable.target_pt, 0, 0, 0);
				}
			}
		} else if (requestCode == 101) {
			if (resultCode == 100) {
				Bundle extras = data.getExtras();

				int type = extras.getInt("pos_type");
				String name = extras.getString("pos_name");
				mTVEndPos.setText(name);

				if (type == 1) { // 1.0 当前位置
					mTVEndPos.setCompoundDrawablesWithIntrinsicBounds(R.drawable.my_loc, 0, 0, 0);

					BaiduMapService mapSvr = (BaiduMapService) DefaultServiceLocator.singleton()
							.findService("BAIDU_MAP_SERVICE");

					mEndPt.pt = mapSvr.getMyPosition();
					mEndPt.name = mapSvr.getMyAddress();

				} else if (type == 2 || type == 0) { // 2.0 按名称(0: 输入的文字)，坐标在搜索时确定
					mEndPt.pt = null;
					mEndPt.name = name;
					mTVEndPos.setCompoundDrawablesWithIntrinsicBounds(R.drawable.target_pt, 0, 0, 0);
				}
			}
		} else if (requestCode == 200) {
			if (resultCode == 100) {
				// 从POI选择列表中选择到一个POI点，作为起点
				Bundle extras = data.getExtras();

				String name = extras.getString("poi_name");
				mTVStartPos.setText(name);

				// The coordinates arrive as microdegree integers (from getLatitudeE6 and
				// getLongitudeE6 in FM927SelectPoiAct), which is the form this GeoPoint
				// constructor takes.
				int latitude = extras.getInt("poi_latitude");
				int longitude = extras.getInt("poi_longitude");

				mStartPt.pt = new GeoPoint(latitude, longitude);
				mStartPt.name = name;

				// The chosen POI fills the start, so the end lookup or routing starts at once.
				if (checkDataValid())
					search();
			}
		} else if (requestCode == 201) {
			if (resultCode == 100) {
				Bundle extras = data.getExtras();

				String name = extras.getString("poi_name");
				mTVEndPos.setText(name);

				int latitude = extras.getInt("poi_latitude");
				int longitude = extras.getInt("poi_longitude");

				mEndPt.pt = new GeoPoint(latitude, longitude);
				mEndPt.name = name;

				// checkDataValid resolves the start before the end, so an end lookup only begins
				// once the start has a pt, and the route search can run at once.
				search();
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
}
