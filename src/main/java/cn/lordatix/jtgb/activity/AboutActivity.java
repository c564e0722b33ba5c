/*
 * Shows the app name followed by the installed version name on the about screen; the return button
 * only closes it.
 */
package cn.lordatix.jtgb.activity;

import android.app.Activity;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.lordatix.jtgb.R;

/**
 * 关于：应用名称、版本与公司
 */
public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_about);

		// Stays empty when the package lookup fails, so the label then reads as the app name plus
		// a trailing space.
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		((TextView) findViewById(R.id.tvVersion)).setText(getString(R.string.app_name) + " " + version);
	}

	public void onReturn(View v) {
		finish();
	}
}
