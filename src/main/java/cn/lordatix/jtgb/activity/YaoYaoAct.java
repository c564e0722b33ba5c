/*
 * Turns a shake of the device into a YaoYaoTask run for the category currently picked on screen.
 * onCreate takes the starting category from the intent's "type" extra, and taps on the icons
 * change it through applyType, which also marks the matching icon as selected. The accelerometer
 * listener is registered in onResume and removed in onPause, so shakes count only while the screen
 * is in the foreground. The wip flag stops a shake from starting another task while it is set.
 */
package cn.lordatix.jtgb.activity;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;

import cn.lordatix.jtgb.R;
import cn.lordatix.jtgb.asynctask.YaoYaoTask;

import com.google.analytics.tracking.android.EasyTracker;
import com.umeng.analytics.MobclickAgent;

public class YaoYaoAct extends FragmentActivity {

	/************************
	 * Member variables
	 ************************/
	private int type;
	private SensorManager sensorManager;
	private Vibrator vibrator;
	/**
	 * Set when a shake launches a task; while it is true, further shakes are ignored. This class
	 * only ever sets it to true, and setWip is public, so clearing it is left to code outside this
	 * class.
	 */
	private boolean wip = false;

	/*
	 * UI
	 */
	private ImageView ivAll, ivView, ivFun, ivEat, ivRoom, ivShopping;

	/************************
	 * Member class/listeners
	 ************************/
	private SensorEventListener sensorEventListener = new SensorEventListener() {

		@Override
		public void onSensorChanged(SensorEvent event) {
			float x = event.values[SensorManager.DATA_X];
			float y = event.values[SensorManager.DATA_Y];
			float z = event.values[SensorManager.DATA_Z];
			// Accelerometer values are in m/s², so 16 is well above the roughly 9.8 that gravity
			// puts on one axis of a phone at rest. A reading such as x = 18 counts as a shake,
			// while a phone lying still does not.
			int medumValue = 16;

			if (Math.abs(x) > medumValue || Math.abs(y) > medumValue
					|| Math.abs(z) > medumValue) {
				// isFinishing keeps a shake that arrives while the activity is closing from
				// starting new work.
				if (isWip() || isFinishing()) {
					return;
				}

				// The flag is set before the task starts, so sensor events that arrive in the
				// meantime return early.
				setWip(true);
				vibrator.vibrate(200); // 震动200毫秒

				// The task gets the activity and the category value current at the moment of the
				// shake.
				YaoYaoTask task = new YaoYaoTask(YaoYaoAct.this);
				task.execute(type);
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_yaoyao);

		ivAll = (ImageView) findViewById(R.id.ivYaoAll);
		ivView = (ImageView) findViewById(R.id.ivYaoView);
		ivFun = (ImageView) findViewById(R.id.ivYaoFun);
		ivEat = (ImageView) findViewById(R.id.ivYaoEat);
		ivRoom = (ImageView) findViewById(R.id.ivYaoRoom);
		ivShopping = (ImageView) findViewById(R.id.ivYaoShopping);

		// Without a "type" extra the value is -1, which applyType shows by selecting ivAll.
		int t = getIntent().getIntExtra("type", -1);
		// applyType touches the six icons, so it must run after they are looked up above.
		applyType(t);

		// Both services are fetched here, but the sensor listener is only registered in onResume.
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (sensorManager != null) {// 注销传感器监听
			sensorManager.unregisterListener(sensorEventListener);
		}
		// Umeng session tracking is paired with onPause and onResume, while EasyTracker below is
		// paired with onStart and onStop.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (sensorManager != null) {// 注册监听器
			sensorManager.registerListener(sensorEventListener, sensorManager
					.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_NORMAL);
		}

		MobclickAgent.onResume(this);
	}

	/************************
	 * UI listeners
	 ************************/
	public void onTypeClick(View v) {
		// Each icon maps to a fixed category code, with ivYaoAll mapping to -1. Ids other than
		// these six leave the category unchanged.
		switch (v.getId()) {
		case R.id.ivYaoFun:
			applyType(5);
			break;
		case R.id.ivYaoView:
			applyType(6);
			break;
		case R.id.ivYaoEat:
			applyType(1);
			break;
		case R.id.ivYaoShopping:
			applyType(4);
			break;
		case R.id.ivYaoRoom:
			applyType(2);
			break;
		case R.id.ivYaoAll:
			applyType(-1);
			break;
		default:
			break;
		}
	}

	public void onBack(View v) {
		finish();
	}

	/************************
	 * Utility methods
	 ************************/
	private void applyType(int type) {
		// remove selection background.
		ivAll.setSelected(false);
		ivView.setSelected(false);
		ivFun.setSelected(false);
		ivEat.setSelected(false);
		ivRoom.setSelected(false);
		ivShopping.setSelected(false);

		// apply selection to "ivAll" if place type not found
		this.type = type;

		// Codes without a matching icon, -1 among them, select ivAll. this.type still keeps the
		// exact value passed in, and that value is what the next shake sends.
		switch (type) {
		case 1:
			ivEat.setSelected(true);
			break;
		case 5:
			ivFun.setSelected(true);
			break;
		case 2:
			ivRoom.setSelected(true);
			break;
		case 4:
			ivShopping.setSelected(true);
			break;
		case 6:
			ivView.setSelected(true);
			break;
		default:
			ivAll.setSelected(true);
			break;

		}

	}

	/************************
	 * Getters/Setters
	 ************************/
	public boolean isWip() {
		return wip;
	}

	public void setWip(boolean wip) {
		this.wip = wip;
	}

	@Override
	protected void onStart() {
		super.onStart();

		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();

		EasyTracker.getInstance(this).activityStop(this);
	}

}
