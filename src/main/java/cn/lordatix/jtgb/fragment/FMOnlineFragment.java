/*
 * Presents a week of radio programme schedules as a Gallery of seven ListView pages, where
 * position 6 is today and position 0 is six days earlier. reset(channel) loads the schedule JSON
 * for a channel from the FMService singleton and rebuilds every page, so nothing shows until it
 * has been called. Each page picks the schedule array keyed by its date's Calendar.DAY_OF_WEEK and
 * turns each entry into an FMProgramm with Gson. While the fragment is resumed, a handler ticks
 * once a second: it calls reset again after midnight, and otherwise refreshes today's page and the
 * activity footer. Rows are styled by day and by time, the programme FMService is playing is
 * highlighted, and a tap opens FMProgrammAct with the programme as JSON.
 */
package cn.lordatix.jtgb.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lordatix.jtgb.R;
import cn.lordatix.jtgb.activity.FMAct;
import cn.lordatix.jtgb.activity.FMProgrammAct;
import cn.lordatix.jtgb.single.FMService;
import cn.lordatix.jtgb.vo.FMProgramm;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class FMOnlineFragment extends Fragment implements AdapterView.OnItemClickListener,
		AdapterView.OnItemSelectedListener {

	private Gallery gFMList;
	/**
	 * Page cache indexed by gallery position, filled lazily by DayProgrammAdapter.getView.
	 * Replacing the array discards every page.
	 */
	private ListView[] lvProgrammList;
	private String channel;
	private JSONObject programms;
	/**
	 * Set by reset. The handler compares the clock against it to detect a day change.
	 */
	private Date today;//今天的最后一秒

	private class DayProgrammAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return 7;
		}

		@Override
		public Object getItem(int position) {
			return programms.optJSONObject("" + position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The gallery's convertView is ignored and each position keeps its own cached
			// ListView, so a page's adapter and date are fixed once it is built.
			ListView lv = lvProgrammList[position];
			if (lv == null) {
				DisplayMetrics dm = getActivity().getResources().getDisplayMetrics();
				// The page width is the screen width minus 10dp on each side.
				int margin = (int) (dm.density * 10.0F);
				int screenWidth = dm.widthPixels;
				lv = new ListView(getActivity());
				Gallery.LayoutParams params = new Gallery.LayoutParams(screenWidth - margin * 2,
						ViewGroup.LayoutParams.MATCH_PARENT);
				lv.setLayoutParams(params);
				Calendar cal = Calendar.getInstance();
				// The offset is position - 6: position 6 is today, and position 0 is six days ago.
				cal.add(Calendar.DAY_OF_MONTH, position - 6);
				FMOnlineAdapter adapter = new FMOnlineAdapter(cal.getTime());
				lv.setAdapter(adapter);
				lv.setDivider(null);
				lv.setCacheColorHint(0);
				lv.setSelector(android.R.color.transparent);
				lv.setVerticalScrollBarEnabled(false);
				lv.setOnItemClickListener(FMOnlineFragment.this);
				lvProgrammList[position] = lv;
			}
			return lv;
		}

		/**
		 * Compares yyyy-MM-dd-plus-weekday strings against today, yesterday and so on back six
		 * days, and returns 6 - i. For example, yesterday matches at i = 1 and gives 5. Null, or
		 * any date outside those seven days, gives -1.
		 */
		public int getIndexOfDate(Date date) {
			if (date != null) {
				String strDate = getDateString(date);
				for (int i = 0; i < 7; i++) {
					Calendar cal = Calendar.getInstance();
					cal.add(Calendar.DAY_OF_MONTH, -i);
					if (strDate.equals(getDateString(cal.getTime()))) {
						return 6 - i;
					}
				}
			}
			return -1;
		}
	}

	private class FMOnlineAdapter extends BaseAdapter {
		private Date date;
		private JSONArray arrayProgramm;

		/**
		 * DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so a Sunday page reads
		 * programms["1"]. Pages on the same weekday would share the array, and only the stored
		 * date tells them apart.
		 */
		public FMOnlineAdapter(Date date) {
			this.date = date;
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			int day = cal.get(Calendar.DAY_OF_WEEK);
			arrayProgramm = programms.optJSONArray(String.valueOf(day));
		}

		@Override
		public int getCount() {
			return arrayProgramm.length();
		}

		/**
		 * Parses a new FMProgramm on every call and stamps it with this page's date. Callers
		 * therefore get a fresh object each time, not a shared one.
		 */
		@Override
		public Object getItem(int position) {
			JSONObject json = arrayProgramm.optJSONObject(position);
			Gson gson = new Gson();
			FMProgramm programm = gson.fromJson(json.toString(), FMProgramm.class);
			programm.setDate(date);
			return programm;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(R.layout.li_fmonline, null);
				ViewHolder holder = new ViewHolder();
				holder.rlItem = (RelativeLayout) convertView.findViewById(R.id.rlItem);
				holder.ivProgram = (ImageView) convertView.findViewById(R.id.ivProgram);
				holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
				holder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
				holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
				holder.ivArrow = (ImageView) convertView.findViewById(R.id.ivArrow);
				convertView.setTag(holder);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			FMProgramm object = (FMProgramm) getItem(position);
			int mmBegin = object.getBegin();
			int mmEnd = object.getEnd();
			// Any page other than today's uses the plain style. Today's rows are split by
			// programStatus: started or finished rows get item_1, and rows that have not yet begun
			// get item_3.
			if (!getDateString(date).equals(getDateString(new Date()))) {
				holder.rlItem.setBackgroundResource(R.drawable.bg_fm_online_item_1);
				holder.tvName.setTextColor(0xffc8c8c8);
				holder.tvTime.setTextColor(0xff91b3e3);
				holder.tvDate.setTextColor(0xffc8c8c8);
				holder.ivArrow.setImageResource(R.drawable.fm_online_arrow);
			} else {
				int programStatus = programStatus(mmBegin, mmEnd);
				if (programStatus <= 0) {
					holder.rlItem.setBackgroundResource(R.drawable.bg_fm_online_item_1);
					holder.tvName.setTextColor(0xffc8c8c8);
					holder.tvTime.setTextColor(0xff91b3e3);
					holder.tvDate.setTextColor(0xffc8c8c8);
					holder.ivArrow.setImageResource(R.drawable.fm_online_arrow);
				} else if (programStatus > 0) {
					holder.rlItem.setBackgroundResource(R.drawable.bg_fm_online_item_3);
					holder.tvName.setTextColor(0xffc8c8c8);
					holder.tvTime.setTextColor(0xff91b3e3);
					holder.tvDate.setTextColor(0xffc8c8c8);
					holder.ivArrow.setImageResource(R.drawable.fm_online_arrow);
				}
			}

			//当前正在播放
			FMService fmService = FMService.singleton();
			// The highlight overrides the style above only when the date string, the label and the
			// channel all match what FMService reports as playing.
			FMProgramm pFmp = fmService.getFmp();
			if (pFmp != null) {
				String strDate = pFmp.getDateString();
				if (!TextUtils.isEmpty(strDate) && strDate.equals(object.getDateString())) {
					if (pFmp.getLabel().equals(object.getLabel())
							&& channel.equals(fmService.getChannel(getActivity()))) {
						holder.rlItem.setBackgroundResource(R.drawable.bg_fm_online_item_2);
						holder.tvName.setTextColor(0xffffffff);
						holder.tvTime.setTextColor(0xff000000);
						holder.tvDate.setTextColor(0xffffffff);
						holder.ivArrow.setImageResource(R.drawable.fm_online_playing);
					}
				}
			}

			holder.tvName.setText(object.getLabel());
			holder.tvTime.setText(getTime(mmBegin));
			holder.tvDate.setText(getDateString(date));
			return convertView;
		}

		/**
		 * Linear scan by name that returns the first match, or -1 when there is none.
		 */
		public int getIndexOfName(String name) {
			for (int i = 0; i < getCount(); i++) {
				FMProgramm fmp = (FMProgramm) getItem(i);
				if (fmp.getName().equals(name))
					return i;
			}
			return -1;
		}
	}

	/**
	 * Message 1 reschedules itself every second. onResume starts the loop and onPause removes
	 * pending ticks.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				FMAct activity = ((FMAct) getActivity());
				Calendar cal = Calendar.getInstance();
				if (today != null && cal.getTime().after(today)) {//是不是到了新的一天
					// A rebuild sets today to the new day's last millisecond and recreates every
					// page with fresh dates.
					reset(channel);
					activity.resetHeader();
				} else {
					// Only today's page can change status during the day. It is null until the
					// gallery has built it, and then the tick is skipped.
					ListView lv = lvProgrammList[6];
					if (lv != null) {
						FMService fmService = FMService.singleton();
						fmService.checkLiveProgramm();
						FMOnlineAdapter foa = (FMOnlineAdapter) lv.getAdapter();
						foa.notifyDataSetChanged();
					}
				}
				activity.resetFooter();
				sendEmptyMessageDelayed(1, 1000);
				break;
			}
		}
	};

	/**
	 * Builds today's begin and end instants from minutes of the day. It returns 1 if now is before
	 * begin, -1 if now is after end, and 0 in between. Example: begin 570 and end 630 give 09:30
	 * and 10:30, so at 10:00 the result is 0.
	 */
	private int programStatus(int mmBegin, int mmEnd) {
		Date date = new Date();
		Calendar cal = Calendar.getInstance();
		Calendar begin = Calendar.getInstance();
		begin.setTime(date);
		int hour = mmBegin / 60;
		int minute = mmBegin - hour * 60;
		begin.set(Calendar.HOUR_OF_DAY, hour);
		begin.set(Calendar.MINUTE, minute);
		begin.set(Calendar.SECOND, 0);
		begin.set(Calendar.MILLISECOND, 0);
		Calendar end = Calendar.getInstance();
		end.setTime(date);
		hour = mmEnd / 60;
		minute = mmEnd - hour * 60;
		end.set(Calendar.HOUR_OF_DAY, hour);
		end.set(Calendar.MINUTE, minute);
		end.set(Calendar.SECOND, 0);
		end.set(Calendar.MILLISECOND, 0);
		return cal.before(begin) ? 1 : cal.after(end) ? -1 : 0;
	}

	class ViewHolder {
		RelativeLayout rlItem;
		ImageView ivProgram;
		TextView tvName;
		TextView tvTime;
		TextView tvDate;
		ImageView ivArrow;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_fm_online, null);
		gFMList = (Gallery) view.findViewById(R.id.gFMList);
		lvProgrammList = new ListView[7];
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Pins today to 23:59:59.999 of the current day, then clears the page cache so every page is
	 * rebuilt from the new channel's schedule.
	 */
	public void reset(String channel) {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 23);
		cal.set(Calendar.MINUTE, 59);
		cal.set(Calendar.SECOND, 59);
		cal.set(Calendar.MILLISECOND, 999);
		today = cal.getTime();

		this.channel = channel;
		lvProgrammList = new ListView[7];
		FMService fmService = FMService.singleton();
		programms = fmService.getProgramms(getActivity(), channel);
		DayProgrammAdapter dpa = new DayProgrammAdapter();
		gFMList.setAdapter(dpa);
		gFMList.setOnItemSelectedListener(this);
	}

	public void resetViews() {
		// Posted to the UI thread because it touches the gallery and list views.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				FMService fmService = FMService.singleton();
				FMAct act = (FMAct) getActivity();
				Date date = fmService.getPlayDate();
				if (date != null) {
					DayProgrammAdapter dpa = (DayProgrammAdapter) gFMList.getAdapter();
					int index = dpa.getIndexOfDate(date);
					if (index >= 0 && index < 7) {
						gFMList.setSelection(index);
						// getView returns the cached page for that index, or creates and caches
						// it, so the list selected here is the one the gallery shows.
						ListView lv = (ListView) dpa.getView(index, null, null);
						FMOnlineAdapter fa = (FMOnlineAdapter) lv.getAdapter();
						FMProgramm fmp = fmService.getFmp();
						fa.notifyDataSetChanged();
						int sel = fa.getIndexOfName(fmp.getName());
						if (sel != -1)
							lv.setSelection(sel);
					}
				}
				act.resetHeader();
				act.resetFooter();
			}
		});
	}

	public String getChannel() {
		return channel;
	}

	/**
	 * Produces yyyy-MM-dd, a space and a Chinese weekday abbreviation. Besides display, this
	 * string serves as the key for comparing calendar days.
	 */
	private static String getDateString(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String dateString = sdf.format(date);
		String day = "";
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		switch (cal.get(Calendar.DAY_OF_WEEK)) {
		case Calendar.SUNDAY:
			day = "周日";
			break;
		case Calendar.MONDAY:
			day = "周一";
			break;
		case Calendar.TUESDAY:
			day = "周二";
			break;
		case Calendar.WEDNESDAY:
			day = "周三";
			break;
		case Calendar.THURSDAY:
			day = "周四";
			break;
		case Calendar.FRIDAY:
			day = "周五";
			break;
		case Calendar.SATURDAY:
			day = "周六";
			break;
		}
		return dateString + " " + day;
	}

	/**
	 * Example: 545 minutes gives hour 9 and minute 5, shown as "09 : 05".
	 */
	private static String getTime(int mmOfDay) {
		int hour = mmOfDay / 60;
		int minute = mmOfDay - hour * 60;
		return String.format("%02d : %02d", hour, minute);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only the day lists report clicks here, and the instanceof check keeps the gallery out.
		// The programme travels to FMProgrammAct as Gson JSON under "data".
		if (parent instanceof ListView) {
			FMOnlineAdapter adapter = (FMOnlineAdapter) parent.getAdapter();
			FMProgramm fmp = (FMProgramm) adapter.getItem(position);
			if (fmp != null) {
				Intent intent = new Intent(getActivity(), FMProgrammAct.class);
				intent.putExtra("data", new Gson().toJson(fmp));
				getActivity().startActivity(intent);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		mHandler.removeMessages(1);
	}

	@Override
	public void onResume() {
		super.onResume();
		mHandler.sendEmptyMessageDelayed(1, 1000);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		if (parent == gFMList) {
			Calendar cal = Calendar.getInstance();
			// Uses the same position - 6 day offset as the pages, giving the activity title in
			// yyyy-MM-dd without the weekday.
			cal.add(Calendar.DAY_OF_MONTH, position - 6);
			FMAct act = (FMAct) getActivity();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String dateString = sdf.format(cal.getTime());
			act.setDateTitle(dateString);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
