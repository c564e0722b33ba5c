/*
 * Shows the FM screen. Four tab labels switch which of three fragments is shown, and a play button
 * controls live playback. Every decision reads playback state from the FMService singleton's
 * getStatus. Commands go out as FMAction objects run by FMActionTask. The channel field holds the
 * channel picked by set927 or set1078, and playLive sends it. onCreate must find the views and
 * fragments before it calls set927, because set927 recolors those labels and hides and shows those
 * fragments.
 */
package cn.lordatix.jtgb.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lordatix.jtgb.R;
import cn.lordatix.jtgb.asynctask.FMActionTask;
import cn.lordatix.jtgb.fragment.DJListFragment;
import cn.lordatix.jtgb.fragment.FMOnlineFragment;
import cn.lordatix.jtgb.fragment.OnDemandFragment;
import cn.lordatix.jtgb.single.FMService;
import cn.lordatix.jtgb.vo.FMAction;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FMAct extends FragmentActivity implements View.OnClickListener {

	private TextView tv927;
	private TextView tv1078;
	private TextView tvDianbo;
	private TextView tvDj;

	private TextView tvDate;
	private FMOnlineFragment fmOnlineFragment;
	private DJListFragment djListFragment;
	private OnDemandFragment onDemandFragment;

	private ImageView ivProgram;
	private ImageView ivPlay;
	private TextView tvPlay;
	private TextView tvPlayHint;

	/**
	 * Channel picked by the last set927 or set1078 call, and the value playLive sends. Opening the
	 * on-demand or DJ tab leaves it unchanged.
	 */
	private String channel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_fm);

		tv927 = (TextView) this.findViewById(R.id.tv927);
		tv1078 = (TextView) this.findViewById(R.id.tv1078);
		tvDianbo = (TextView) this.findViewById(R.id.tvDianbo);
		tvDj = (TextView) this.findViewById(R.id.tvDj);
		tvDate = (TextView) this.findViewById(R.id.tvDate);

		FragmentManager fm = this.getSupportFragmentManager();
		// The fragments are looked up, not created. The tab methods only hide and show these three
		// and never add or replace them.
		fmOnlineFragment = (FMOnlineFragment) fm.findFragmentById(R.id.fragFMOline);
		djListFragment = (DJListFragment) fm.findFragmentById(R.id.fragDJList);
		onDemandFragment = (OnDemandFragment) fm.findFragmentById(R.id.fragOnDemand);

		tv927.setOnClickListener(this);
		tv1078.setOnClickListener(this);
		tvDianbo.setOnClickListener(this);
		tvDj.setOnClickListener(this);

		ivProgram = (ImageView) this.findViewById(R.id.ivProgram);
		ivPlay = (ImageView) this.findViewById(R.id.ivPlay);
		ivPlay.setOnClickListener(this);

		tvPlay = (TextView) this.findViewById(R.id.tvPlay);
		tvPlayHint = (TextView) this.findViewById(R.id.tvPlayHint);

		// Fills the date title and the footer from the service before the first tab is picked. If
		// the service has no play date, the title keeps its layout text.
		resetHeader();
		resetFooter();

		// Opening on 927 also starts live play when the service is still at ST_INIT.
		set927();
	}

	// expose the method for layout page
	public void onReturn(View view) {
		this.finish();
	}

	@Override
	public void onClick(View v) {
		if (v == null) {
			return;
		}
		if (v.getId() == R.id.tv927) {
			// set927 already starts playback itself when nothing is playing
			boolean idle = FMService.singleton().getStatus(this) == FMService.ST_INIT;
			set927();

			// play live 927
			if (!idle) {
				playLive();
			}
		} else if (v.getId() == R.id.tv1078) {
			// Unlike 927, this tab always sends a start-live for the new channel, whatever the
			// current status.
			set1078();

			// play live 1078
			playLive();
		} else if (v.getId() == R.id.tvDianbo) {
			// The on-demand and DJ tabs only switch fragments. They don't change channel or
			// playback.
			setDianbo();
		} else if (v.getId() == R.id.tvDj) {
			setDJs();
		} else if (v.getId() == R.id.ivPlay) {
			togglePlay();
		}
	}

	/**
	 * Formats the service's play date as a four-digit year, month and day joined by dashes. A null
	 * date leaves the title untouched.
	 */
	public void resetHeader() {
		FMService fmService = FMService.singleton();
		Date date = fmService.getPlayDate();
		if (date != null) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String dateString = sdf.format(date);
			setDateTitle(dateString);
		}
	}

	/**
	 * Redraws the footer label, the hint and the play/pause icon from the service status. Only
	 * live-on puts the channel label in the hint.
	 */
	public void resetFooter() {
		FMService fmService = FMService.singleton();
		// The ON statuses show a label and the pause icon. The OFF statuses clear the labels and
		// show the play icon. Any other value, including ST_INIT, leaves the footer as it was.
		int status = fmService.getStatus(this);
		switch (status) {
		case FMService.ST_LIVE_ON:
			tvPlay.setText(R.string.fm_online);
			tvPlayHint.setText(fmService.getChannelLabel(this));
			ivPlay.setImageResource(R.drawable.btn_fm_pause);
			break;
		case FMService.ST_LIVE_OFF:
			tvPlay.setText("");
			tvPlayHint.setText("");
			ivPlay.setImageResource(R.drawable.btn_fm_play);
			break;
		case FMService.ST_HISTORY_ON:
			tvPlay.setText(R.string.fm_history);
			tvPlayHint.setText("");
			ivPlay.setImageResource(R.drawable.btn_fm_pause);
			break;
		case FMService.ST_HISTORY_OFF:
			tvPlay.setText("");
			tvPlayHint.setText("");
			ivPlay.setImageResource(R.drawable.btn_fm_play);
			break;
		case FMService.ST_DEMAND_ON:
			tvPlay.setText(R.string.fm_ondemand);
			tvPlayHint.setText("");
			ivPlay.setImageResource(R.drawable.btn_fm_pause);
			break;
		case FMService.ST_DEMAND_OFF:
			tvPlay.setText("");
			tvPlayHint.setText("");
			ivPlay.setImageResource(R.drawable.btn_fm_play);
			break;
		default:
			// do nothing
			break;
		}
	}

	/**
	 * Creates a new FMActionTask on each call, because an AsyncTask instance can only be executed
	 * once. The task receives this activity.
	 */
	public void playLive() {
		FMAction fmAction = new FMAction();
		fmAction.action = FMAction.ACTION_START_LIVE;
		fmAction.channel = channel;

		FMActionTask task = new FMActionTask(this);
		task.execute(fmAction);
	}

	private void togglePlay() {
		FMService fmService = FMService.singleton();
		int status = fmService.getStatus(this);
		// Takes the channel stored in the service, not this activity's channel field. The toggle
		// therefore acts on the service's channel, not on the tab picked last here.
		String channel = fmService.getChannel(this);

		FMAction fmAction = new FMAction();
		// Only the live statuses set an action: ST_LIVE_ON stops live play and ST_LIVE_OFF starts
		// it again.
		switch (status) {
		case FMService.ST_LIVE_ON:
			fmAction.action = FMAction.ACTION_STOP_LIVE;
			fmAction.channel = channel;
			break;
		case FMService.ST_LIVE_OFF:
			fmAction.action = FMAction.ACTION_START_LIVE;
			fmAction.channel = channel;
			break;
		default:
			break;
		}

		FMActionTask task = new FMActionTask(this);
		task.execute(fmAction);
	}

	/**
	 * Selects the 927 tab. It highlights that label, sets the other three to black and shows the
	 * online fragment for the 927 channel.
	 */
	private void set927() {
		tv927.setTextColor(this.getResources().getColor(
				R.color.fm927_main_color));
		tv1078.setTextColor(Color.BLACK);
		tvDianbo.setTextColor(Color.BLACK);
		tvDj.setTextColor(Color.BLACK);

		FragmentManager fm = this.getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.hide(djListFragment);
		ft.hide(onDemandFragment);
		ft.show(fmOnlineFragment);
		// commitAllowingStateLoss lets the switch go through even after the activity state was
		// saved. The cost is that the change can be lost on restore.
		ft.commitAllowingStateLoss();

		channel = FMService.FM_927_CHANNEL;
		// channel is set before the fragment reset and before the status check, so the fragment
		// and a following playLive use the same channel.
		fmOnlineFragment.reset(FMService.FM_927_CHANNEL);

		// start live playback automatically when nothing is playing
		FMService fmService = FMService.singleton();
		int status = fmService.getStatus(this);
		// Playback starts automatically only from ST_INIT. set1078 never starts playback by
		// itself.
		if (status == FMService.ST_INIT) {
			playLive();
		}
	}

	/**
	 * Same fragment switch as set927, but for 1078. The caller starts playback.
	 */
	private void set1078() {
		tv1078.setTextColor(this.getResources().getColor(
				R.color.fm927_main_color));
		tv927.setTextColor(Color.BLACK);
		tvDianbo.setTextColor(Color.BLACK);
		tvDj.setTextColor(Color.BLACK);

		FragmentManager fm = this.getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.hide(djListFragment);
		ft.hide(onDemandFragment);
		ft.show(fmOnlineFragment);
		ft.commitAllowingStateLoss();

		channel = FMService.FM_1078_CHANNEL;
		fmOnlineFragment.reset(FMService.FM_1078_CHANNEL);
	}

	private void setDianbo() {
		tv1078.setTextColor(Color.BLACK);
		tv927.setTextColor(Color.BLACK);
		tvDianbo.setTextColor(this.getResources().getColor(
				R.color.fm927_main_color));
		tvDj.setTextColor(Color.BLACK);

		FragmentManager fm = this.getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.hide(djListFragment);
		ft.hide(fmOnlineFragment);
		ft.show(onDemandFragment);
		ft.commitAllowingStateLoss();
	}

	private void setDJs() {
		tv1078.setTextColor(Color.BLACK);
		tv927.setTextColor(Color.BLACK);
		tvDianbo.setTextColor(Color.BLACK);
		tvDj.setTextColor(this.getResources().getColor(
				R.color.fm927_main_color));

		FragmentManager fm = this.getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.hide(fmOnlineFragment);
		ft.hide(onDemandFragment);
		ft.show(djListFragment);
		ft.commitAllowingStateLoss();

	}

	/**
	 * Called by resetHeader with the formatted date. It is public, so other code can also set the
	 * title.
	 */
	public void setDateTitle(String date) {
		tvDate.setText(date);
	}

	/**
	 * Returns the fragment that onCreate looked up. It is null before onCreate runs.
	 */
	public FMOnlineFragment getFmOnlineFragment() {
		return fmOnlineFragment;
	}

}
