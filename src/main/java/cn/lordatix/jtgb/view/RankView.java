/*
 * Draws a row of five equal-width stars, all showing star2 at first. setRank(n) shows star1 on the
 * first n stars and star2 on the rest.
 */
package cn.lordatix.jtgb.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.lordatix.jtgb.R;

/**
 * 等级别的显示，最大5颗星，对应0-5
 *
 */
public class RankView extends LinearLayout {
	
	private ImageView[] ivStars;

	public RankView(Context context) {
		super(context);
		
		init(5);
	}
	
    private void init(int imageCount) {
    	ivStars = new ImageView[imageCount];
    	
    	for(int i=0; i<imageCount; i++) {
        	// Zero width with weight 1 gives each star an equal share of the row width.
        	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.FILL_PARENT);
        	lp.weight = 1;
        	ivStars[i] = new ImageView(getContext());
            ivStars[i].setImageResource(R.drawable.star2);
            ivStars[i].setPadding(1, 1, 1, 1);
            addView(ivStars[i], lp);
    	}
        
    }
    
    public void setRank(int rank) {
    	// A rank below 0 or above the star count is ignored and the stars keep their last state;
    	// e.g. setRank(3) fills stars 0 to 2 and clears 3 and 4, and setRank(0) clears all.
    	if (rank < 0 || rank > ivStars.length) {
    		return;
    	}
    	
    	for(int i=0; i<ivStars.length; i++) {
	    	if (i<rank) {
	    		ivStars[i].setImageResource(R.drawable.star1);
	    	} else {
	    		ivStars[i].setImageResource(R.drawable.star2);
	    	}
    	}
    	
    }

}
