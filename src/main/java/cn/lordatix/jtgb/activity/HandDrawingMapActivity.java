/*
 * Shows a downloaded hand-drawn map as a vertical stack of images read from
 * DOWNLOAD_ROOT_DIRECTORY/path/image. The title is the passed location's name, or the map's own
 * name when no location is given.
 */
package cn.lordatix.jtgb.activity;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lordatix.jtgb.GirandroidConfig;
import cn.lordatix.jtgb.R;

import gira.domain.Location;
import gira.domain.map.HandDrawingMap;

import java.io.File;
import java.util.Arrays;

/**
 * 手绘地图：显示已下载到 DOWNLOAD_ROOT/&lt;path&gt;/&lt;image&gt;/ 的地图图片（分块时按文件名顺序排列）。
 */
public class HandDrawingMapActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_hand_drawing_map);

		HandDrawingMap map = (HandDrawingMap) getIntent().getSerializableExtra("subject");
		Location location = (Location) getIntent().getSerializableExtra("location");
		((TextView) findViewById(R.id.tvTitle)).setText(location != null ? location.getName() : map.getName());

		LinearLayout llMap = (LinearLayout) findViewById(R.id.llMap);
		// listFiles returns null when the folder does not exist or cannot be read, and nothing is
		// shown then.
		File[] files = new File(GirandroidConfig.DOWNLOAD_ROOT_DIRECTORY + File.separator + map.getPath(), map.getImage()).listFiles();
		if (files != null) {
			// File ordering compares path strings, so tiles named 1, 10 and 2 are stacked in that
			// order.
			Arrays.sort(files);
			for (File f : files) {
				ImageView iv = new ImageView(this);
				// Lets each image scale its height to its width while keeping its aspect ratio.
				iv.setAdjustViewBounds(true);
				iv.setImageBitmap(BitmapFactory.decodeFile(f.getAbsolutePath()));
				llMap.addView(iv);
			}
		}
	}

	public void onBack(View view) {
		finish();
	}
}
