/*
 * Shows a list of program entries parsed from an embedded JSON array, where tapping a row swaps
 * its default panel for a pressed panel that holds one date box per item. onCreateView parses
 * jsonData with AnalysisJson into onDemandUsers and then attaches MyAdapter, which reads that
 * list, so the parse has to come first. The click listener and lastPosition share state across
 * taps, so the row tapped before is restyled back to its default look when another row is tapped.
 * dip2px turns the dp sizes of the generated date boxes into pixels.
 */
package cn.lordatix.jtgb.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lordatix.jtgb.R;
import cn.lordatix.jtgb.fm927.domain.net.OnDemandUsers;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class OnDemandFragment extends Fragment {
	protected static final int CHANGE_UI = 1;
	/**
	 * Sample data parsed when the view is created: a JSON array of four entries, each with a name,
	 * begin and end times, an icon URL and six items keyed by "title"; Gson maps these keys onto
	 * OnDemandUsers.
	 */
	String jsonData  = "[" +
			"{" +
			"\"name\":\"王南说书\", " + 
			" \"begin\":\"13:30\"," +
			"\"end\":\"15:00\"," +
			"\"icon\":\"http://www.android.com//new/images/logos-2x/android-wordmark-8EC047.png\"," +
			"\"items\": [ { \"title\" : \"2014-08-15\"} ,{ \"title\" : \"2014-08-14\"} , { \"title\" : \"2014-08-13\"} , { \"title\" : \"2014-08-12\"}, { \"title\" : \"2014-08-11\"}, { \"title\" : \"2014-08-10\"}]" +
			"}," +
			"{" +
			"\"name\":\"中小企业之声\", " + 
			" \"begin\":\"14:00\"," +
			"\"end\":\"16:00\"," +
			"\"icon\":\"http://www.android.com//new/images/logos-2x/android-wordmark-8EC047.png\"," +
			"\"items\": [ { \"title\" : \"2014-08-15\"} ,{ \"title\" : \"2014-08-14\"} , { \"title\" : \"2014-08-13\"} , { \"title\" : \"2014-08-12\"}, { \"title\" : \"2014-08-11\"}, { \"title\" : \"2014-08-10\"}]" +
			"}," +
			"{" +
			"\"name\":\"我爱我家\", " + 
			" \"begin\":\"16:00\"," +
			"\"end\":\"17:00\"," +
			"\"icon\":\"http://www.android.com//new/images/logos-2x/android-wordmark-8EC047.png\"," +
			"\"items\": [ { \"title\" : \"2014-08-15\"} ,{ \"title\" : \"2014-08-14\"} , { \"title\" : \"2014-08-13\"} , { \"title\" : \"2014-08-12\"}, { \"title\" : \"2014-08-11\"}, { \"title\" : \"2014-08-10\"}]" +
			"}," +
			"{" +
			"\"name\":\"好吃佬\", " + 
			" \"begin\":\"17:00\"," +
			"\"end\":\"18:00\"," +
			"\"icon\":\"http://www.android.com//new/images/logos-2x/android-wordmark-8EC047.png\"," +
			"\"items\": [ { \"title\" : \"2014-08-15\"} ,{ \"title\" : \"2014-08-14\"} , { \"title\" : \"2014-08-13\"} , { \"title\" : \"2014-08-12\"}, { \"title\" : \"2014-08-11\"}, { \"title\" : \"2014-08-10\"}]" +
			"}" +
			"]";

	private ListView lv_ondemand;
	/**
	 * Set once in onCreateView and read by MyAdapter for the row count and for each row's data;
	 * getCount calls size() on it, so it must be set before the adapter is attached.
	 */
	private List<OnDemandUsers> onDemandUsers;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fm_fragment_ondemand, null);
		
		//解析jsonData
		onDemandUsers = AnalysisJson(jsonData);
		
		lv_ondemand = (ListView) view.findViewById(R.id.lv_ondemand);
		lv_ondemand.setAdapter(new MyAdapter());
		
		//点击某个条目
		lv_ondemand.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				System.out.println("position------>"+position);
				System.out.println("lastPosition------>"+lastPosition);
				// No row has been tapped yet, so the tapped row is simply opened: its default
				// panel is hidden and its pressed panel shown.
				if(lastPosition<0){
					RelativeLayout rl_default = (RelativeLayout) view.findViewById(R.id.rl_default);
					RelativeLayout rl_pressed = (RelativeLayout) view.findViewById(R.id.rl_pressed);
					rl_default.setVisibility(View.GONE);
					rl_pressed.setVisibility(View.VISIBLE);
				}
				else if(lastPosition==position){
					RelativeLayout rl_default = (RelativeLayout) view.findViewById(R.id.rl_default);
					RelativeLayout rl_pressed = (RelativeLayout) view.findViewById(R.id.rl_pressed);
					TextView tv_begin = (TextView)view.findViewById(R.id.tv_begin);
					TextView tv_attention = (TextView)view.findViewById(R.id.tv_attention);
					TextView tv_zan = (TextView)view.findViewById(R.id.tv_zan);
					ImageView iv_sina = (ImageView)view.findViewById(R.id.iv_sina);
					ImageView iv_love = (ImageView)view.findViewById(R.id.iv_love);
					if(rl_default.getVisibility()==View.GONE){
						rl_default.setVisibility(View.VISIBLE);
						rl_default.setBackgroundResource(R.drawable.fm_backround_yellow);
						iv_sina.setImageDrawable(getResources().getDrawable(R.drawable.fm_sina_white));
						iv_love.setImageDrawable(getResources().getDrawable(R.drawable.fm_love_white));
						tv_begin.setTextColor(Color.WHITE);
						tv_attention.setTextColor(Color.WHITE);
						tv_zan.setTextColor(Color.WHITE);
					}
					else{
						rl_default.setVisibility(View.GONE);
					}
					if(rl_pressed.getVisibility()==View.GONE){
						rl_pressed.setVisibility(View.VISIBLE);
					}
					else{
						rl_pressed.setVisibility(View.GONE);
					}
				}
				else{
					// A different row was tapped. First reset the previous row to the white
					// background, blue icons and normal text colours, and hide its pressed panel;
					// then toggle the tapped row. getChildAt counts the attached child views, so
					// lastPosition is converted to a child index via the first visible position;
					// if that row is not attached there is nothing to reset.
					View lastView = lv_ondemand.getChildAt(lastPosition - lv_ondemand.getFirstVisiblePosition());
					if(lastView != null){
						RelativeLayout lastRlDefault = (RelativeLayout) lastView.findViewById(R.id.rl_default);
						TextView tv_begin = (TextView) lastView.findViewById(R.id.tv_begin);
						TextView tv_attention = (TextView) lastView.findViewById(R.id.tv_attention);
						TextView tv_zan = (TextView) lastView.findViewById(R.id.tv_zan);
						ImageView iv_sina = (ImageView) lastView.findViewById(R.id.iv_sina);
						ImageView iv_love = (ImageView) lastView.findViewById(R.id.iv_love);
						lastRlDefault.setVisibility(View.VISIBLE);
						lastRlDefault.setBackgroundResource(R.drawable.fm_backround_white);
						iv_sina.setImageDrawable(getResources().getDrawable(R.drawable.fm_sina_blue));
						iv_love.setImageDrawable(getResources().getDrawable(R.drawable.fm_love_blue));
						tv_begin.setTextColor(getResources().getColor(R.color.fm_begin_color));
						tv_attention.setTextColor(getResources().getColor(R.color.fm_attention_color));
						tv_zan.setTextColor(getResources().getColor(R.color.fm_attention_color));
						
						RelativeLayout  lastRlPressed = (RelativeLayout) lastView.findViewById(R.id.rl_pressed);
						lastRlPressed.setVisibility(View.GONE);
					}
					
					RelativeLayout rl_default = (RelativeLayout) view.findViewById(R.id.rl_default);
					RelativeLayout rl_pressed = (RelativeLayout) view.findViewById(R.id.rl_pressed);
					if(rl_default.getVisibility()==View.GONE){
						rl_default.setVisibility(View.VISIBLE);
					}
					else{
						rl_default.setVisibility(View.GONE);
					}
					if(rl_pressed.getVisibility()==View.GONE){
						rl_pressed.setVisibility(View.VISIBLE);
					}
					else{
						rl_pressed.setVisibility(View.GONE);
					}
				}
				
				// Recorded after the branches so that the next tap can compare against this row
				// and reset it.
				lastPosition = position;
			}
		});
		
		return view;
	}
	/**
	 * Adapter position of the most recently tapped row; -1 means no tap yet and selects the
	 * first-tap branch.
	 */
	private int lastPosition = -1;

	/**
	 * Binds each OnDemandUsers entry to an fm_ondemand_list row: picture, name, begin time and
	 * first item title, plus a block of date boxes built inside the pressed panel.
	 */
	public class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return onDemandUsers.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * 每个条目出现在页面上都会调用该方法
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			
			// A recycled row keeps its ViewHolder in its tag, so the findViewById lookups run only
			// when a new row is inflated.
			if(convertView==null){
				holder = new ViewHolder();
				convertView = View.inflate(getActivity().getApplicationContext(), R.layout.fm_ondemand_list, null);
				holder.iv_picture = (ImageView) convertView.findViewById(R.id.iv_picture);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tv_begin = (TextView) convertView.findViewById(R.id.tv_begin);
				holder.tv_date1 = (TextView) convertView.findViewById(R.id.tv_date1);
				holder.rl_pressed = (RelativeLayout) convertView.findViewById(R.id.rl_pressed);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			
			
			//获取当前条目的数据
			OnDemandUsers userData = onDemandUsers.get(position);
			//load bitmap
			InputStream is = getResources().openRawResource(R.drawable.fm_example);
			// Every row shows the fm_example drawable, decoded from the raw resource stream, which
			// is closed right after decoding; the entry's icon URL is not used here.
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			holder.iv_picture.setImageBitmap(bitmap);
			holder.tv_name.setText(userData.getName());
			holder.tv_begin.setText(userData.getBegin());
			// Needs at least one item, because get(0) on an empty items list throws.
			holder.tv_date1.setText(userData.getItems().get(0).get("title"));
			
			// A recycled row still holds the date boxes added for its previous entry. They carry
			// consecutive ids from 1000, so removing ids upward until the first missing one clears
			// them before the new set is added.
			for(int id=1000; holder.rl_pressed.findViewById(id)!=null; id++){
				holder.rl_pressed.removeView(holder.rl_pressed.findViewById(id));
			}
			for(int i=0; i<userData.getItems().size();i++){
				TextView tv = new TextView(getActivity().getApplicationContext());
				// The first box gets the transparent frame with white text; every later box gets
				// the white frame with the date colour.
				if(i==0){
					tv.setBackgroundResource(R.drawable.fm_frame_lucency);
					tv.setTextColor(Color.WHITE);
				}
				else if(i>0){
					tv.setBackgroundResource(R.drawable.fm_frame_white);
					tv.setTextColor(getResources().getColor(R.color.fm_date_color));
				}
				tv.setText(""+userData.getItems().get(i).get("title"));
				tv.setGravity(Gravity.CENTER);
				// The id 1000 + i is what the removal loop above and the BELOW and ALIGN_LEFT
				// rules below look up.
				tv.setId(i+1000);
				tv.setWidth(OnDemandFragment.dip2px(getActivity().getApplicationContext(), 70));
				tv.setHeight(OnDemandFragment.dip2px(getActivity().getApplicationContext(), 18));
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				lp.topMargin = OnDemandFragment.dip2px(getActivity().getApplicationContext(), 20);
				// Boxes fill rows of three: index 0 sits at the left edge, 1 in the centre and 2
				// at the right edge. From index 3 on, each box sits below the box three places
				// earlier and is left-aligned with it, so index 4 (id 1004) goes under id 1001 in
				// the middle column.
				if(i==0){
					lp.leftMargin = OnDemandFragment.dip2px(getActivity().getApplicationContext(), 10);
					lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
				}
				else if(i==1){
					lp.leftMargin = OnDemandFragment.dip2px(getActivity().getApplicationContext(), 10);
					lp.rightMargin = OnDemandFragment.dip2px(getActivity().getApplicationContext(), 10);
					lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
				}
				else if(i==2){
					lp.rightMargin = OnDemandFragment.dip2px(getActivity().getApplicationContext(), 10);
					lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
				}
				else if(i>=3){
					lp.addRule(RelativeLayout.BELOW, i+1000-3);
					lp.addRule(RelativeLayout.ALIGN_LEFT, i+1000-3);
				}
				tv.setLayoutParams(lp);
				holder.rl_pressed.addView(tv);
			}
			
			return convertView;
		}
		
	}
	/**
	 * Holds one row's looked-up child views and is stored as the row view's tag.
	 */
	static class ViewHolder {   
		ImageView iv_picture;
		TextView tv_name;
		TextView tv_begin;
		TextView tv_date1;
		RelativeLayout rl_pressed;
	} 

	/**
	 * Multiplies dp by the display density and adds 0.5 before truncating to int, which rounds
	 * positive values to the nearest pixel; for example, 18 dp at density 2.75 gives 49.5 + 0.5 =
	 * 50 px.
	 */
	public static int dip2px(Context context, float dpValue) {

		final float scale = context.getResources().getDisplayMetrics().density;

		return (int) (dpValue * scale + 0.5f);

	}
	/**
	 * Parses a JSON array into a LinkedList of OnDemandUsers, prints each entry's fields to
	 * standard output and returns the list.
	 */
	public static List<OnDemandUsers> AnalysisJson(String jsonData){
		
		//定义一个类型
		Type listType = new TypeToken<LinkedList<OnDemandUsers>>() {
		}.getType();
		
		
		Gson gson = new Gson();
		// The anonymous TypeToken subclass keeps the generic element type that erasure would
		// otherwise drop, so Gson builds OnDemandUsers objects for the list elements.
		LinkedList<OnDemandUsers> users = gson.fromJson(jsonData, listType);
		
		// This loop only prints values; it changes nothing in the returned list.
		Iterator<OnDemandUsers> iterator = users.iterator();
		while(iterator.hasNext()){
			OnDemandUsers user = iterator.next();
			String name = user.getName();
			System.out.println("name------>"+name);
			String begin = user.getBegin();
			System.out.println("begin------>"+begin);
			String end = user.getEnd();
			System.out.println("end------>"+end);
			String icon = user.getIcon();
			System.out.println("icon------>"+icon);
			List<Map<String, String>> items = user.getItems();
			System.out.println("items------>"+items);
			
			
			
		}
		
		return users;
		
	} 
	
	
}
