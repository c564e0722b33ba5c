/*
 * Centers one fixed drawable inside this layout; each constructor ends in initUI, so the image
 * appears whether the view is inflated from XML or built in code.
 */
package cn.lordatix.jtgb.fm927.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.lordatix.jtgb.R;

public class CircularAdvView extends LinearLayout {

	@SuppressLint("NewApi")
	public CircularAdvView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initUI();
	}

	public CircularAdvView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initUI();
	}

	public CircularAdvView(Context context) {
		super(context);
		initUI();
	}
	
	private void initUI()
	{
		this.setGravity(Gravity.CENTER);
		ImageView img = new ImageView(this.getContext());
		img.setImageResource(R.drawable.fm927_adv_mock);
		// Wrap-content sizing keeps the image at its intrinsic size, and the gravity set above
		// centers it in whatever space the parent gives.
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		img.setLayoutParams(params);
		this.addView(img);
	}

}
