/*
 * Inflates the fixed success layout for step three of the tip-off flow; attachToRoot is false
 * because the FragmentManager adds the view to the container itself.
 */
package cn.lordatix.jtgb.fm927.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.lordatix.jtgb.R;

/**
 * 报料第三步: 提交成功。 返回按钮由所在activity的onReturn结束。
 */
public class TipoffStepThreeFgt extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fm927_fgt_tipoff_step_three,
				container, false);
		return layout;
	}
}
