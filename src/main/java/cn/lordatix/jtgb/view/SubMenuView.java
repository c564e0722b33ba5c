/*
 * Lays out submenu entries from a JSON array as a vertical stack of equal-height rows. Each row
 * holds up to col equal-width text cells, separated by grey dividers. reset discards and rebuilds
 * every child view on each call. Clicks on any cell go to the single listener given to
 * setListener, and the clicked view carries its JSONObject as its tag.
 */
package cn.lordatix.jtgb.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lordatix.jtgb.util.ResolutionUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * submenu view
 */
public class SubMenuView extends LinearLayout {
    public static interface SubMenuListener {
        /**
         * a callback method used to view onclick event
         */
        public abstract void onSubMenuClicked(View v);
    }

    private static final int COLOR_SPLIT = 0xff8c8c8c;

    private int col;
    private SubMenuListener listener;

    public SubMenuView(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * resets all submenu
     * @param col -- means the column number in a row
     */
    public void reset(JSONArray submenus, int col) {
        // Old rows are removed before the null check, so a null array leaves the view empty.
        removeAllViews();
        this.col = col;
        if (null == submenus)
            return;
        Context context = getContext();
        int itemCount = submenus.length();
        // Ceiling division: 7 items with col 3 give 2, raised to 3 because 6 is less than 7; col
        // must not be zero.
        int rowCount = itemCount / this.col;
        if (rowCount * this.col < itemCount)
            rowCount += 1;
        for (int i = 0; i < rowCount; ++i) {
            new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, ResolutionUtil.dp2px(context, 1));
            // Horizontal dividers go only between rows, 2dp tall with a 3dp top margin.
            if (0 != i) {
                View splitView = new View(context);
                splitView.setBackgroundColor(COLOR_SPLIT);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, ResolutionUtil.dp2px(context, 2));
                lp.topMargin = ResolutionUtil.dp2px(context, 3);
                addView(splitView, lp);
            }
            LinearLayout row = new LinearLayout(context);
            // Height 0 with weight 1 makes all rows share the view's height equally.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
            lp.weight = 1;
            row.setOrientation(LinearLayout.HORIZONTAL);
            addView(row, lp);
            for (int j = 0; j < this.col; ++j) {
                JSONObject submenu = null;
                if (this.col * i + j < itemCount)
                    submenu = submenus.optJSONObject(this.col * i + j);
                // In the first row the loop stops at the first missing entry, so a short single
                // row has fewer cells. Later rows fill the rest with blank, tag-null cells so the
                // columns line up, e.g. 4 items with col 3 give a second row with one labelled and
                // two blank cells.
                if (0 == i && null == submenu)
                    break;
                if (0 != j) {
                    View splitView = new View(context);
                    splitView.setBackgroundColor(COLOR_SPLIT);
                    LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(ResolutionUtil.dp2px(context, 2), LayoutParams.MATCH_PARENT);
                    if (0 != i)
                        lp2.topMargin = ResolutionUtil.dp2px(context, 3);
                    row.addView(splitView, lp2);
                }
                TextView item = new TextView(context);
                // The clicked view passed to onSubMenuClicked carries this JSONObject, or null for
                // a blank cell.
                item.setTag(submenu);
                item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                item.setGravity(Gravity.CENTER);
                item.setTextColor(0xffffffff);
                LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(0, ResolutionUtil.dp2px(context, 36));
                lp3.weight = 1;
                if (null != submenu)
                    item.setText(submenu.optString("label"));
                item.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener field is read at click time, so setting it after reset
                        // still takes effect.
                        if (null != listener)
                            listener.onSubMenuClicked(v);
                    }
                });
                row.addView(item, lp3);
            }
        }
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    public void setListener(SubMenuListener listener) {
        this.listener = listener;
    }
}
