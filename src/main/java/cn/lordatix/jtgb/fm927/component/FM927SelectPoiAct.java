/*
 * Shows the POIs passed in as JSON by FM927RoadSearchAct and returns the one the user taps.
 * onCreate decodes the "pois_json" extra into mPois before the list view is bound to the adapter,
 * which reads mPois for every row. A tap returns the POI's name and microdegree coordinates with
 * result code 100 and closes the screen.
 */
package cn.lordatix.jtgb.fm927.component;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.lordatix.jtgb.R;

import com.baidu.mapapi.search.MKPoiInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 实现Select POI的Activity
 */
public class FM927SelectPoiAct extends FragmentActivity implements AdapterView.OnItemClickListener {

	private List<MKPoiInfo> mPois;
	private PoisAdapter mAdapter;

	public FM927SelectPoiAct() {
		super();
		// The adapter is built early but reads mPois only when asked for rows, so getPois must run
		// before initUI binds it to the list.
		mAdapter = new PoisAdapter();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fm927_act_select_poi);

		// 1.0 获得POIs
		getPois();

		// 2.0 初始化UI交互内容
		initUI();
	}

	/**
	 * 初始化Activity中的UI交互内容，并显示POIs于ListView上，让用户选择。
	 */
	private void initUI() {
		// 2.1 显示Poi列表，waiting for select
		ListView list = (ListView) findViewById(R.id.lv_pois);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(this);

		// 2.2 显示Title和关闭按钮
		TextView tv = (TextView) findViewById(R.id.tv_title);
		tv.setText("请选择您要找的位置");

		Button btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * 从Intent中获取到MKPoiInfo结构的集合。
	 */
	private void getPois() {
		Intent intent = getIntent();
		if (intent != null) {
			Bundle extras = intent.getExtras();
			if (extras != null) {
				String poisJson = extras.getString("pois_json");

				// 反序列化Json串为List<MKPoiInfo>集合
				Type type = new TypeToken<List<MKPoiInfo>>() {
				}.getType();
				Gson gson = new Gson();
				// The TypeToken carries the generic element type, so Gson builds MKPoiInfo objects
				// rather than plain maps.
				mPois = gson.fromJson(poisJson, type);
			}
		}
	}

	/**
	 * ListView中列出的选择项内容的主数据Adapter。
	 */
	private class PoisAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mPois.size();
		}

		@Override
		public Object getItem(int position) {
			return mPois.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position serves as the id; rows have no other key.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;

			if (v == null) {
				// A recycled row view is reused, and only its text is replaced.
				v = getLayoutInflater().inflate(android.R.layout.simple_list_item_1, parent, false);
			}

			TextView tv = (TextView) v.findViewById(android.R.id.text1);
			String text = mPois.get(position).name;
			tv.setText(text);

			return v;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MKPoiInfo infor = mPois.get(position);

		Intent intent = new Intent();
		intent.putExtra("poi_name", infor.name);
		// The coordinates are sent as microdegree ints, which the road search screen reads with
		// getInt and turns into a GeoPoint.
		intent.putExtra("poi_latitude", infor.pt.getLatitudeE6());
		intent.putExtra("poi_longitude", infor.pt.getLongitudeE6());

		setResult(100, intent);
		finish();
	}
}
