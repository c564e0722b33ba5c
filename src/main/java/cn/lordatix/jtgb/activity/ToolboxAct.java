/*
 * Lists five toolbox entries and opens ToolboxDetailsAct with the detail type that matches the
 * tapped row.
 */
package cn.lordatix.jtgb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.lordatix.jtgb.R;

/**
 * 百宝箱：常用电话、订票、包车、急救、租车
 *
 */
public class ToolboxAct extends FragmentActivity implements AdapterView.OnItemClickListener {

	/** 菜单项对应的详情类型 */
	private static final int[] TYPES = { ToolboxDetailsAct.TYPE_PHONES, ToolboxDetailsAct.TYPE_TICKET,
			ToolboxDetailsAct.TYPE_RENT, ToolboxDetailsAct.TYPE_UNGENCY, ToolboxDetailsAct.TYPE_CAR };

	/**
	 * Parallel to TYPES: entry i here labels row i and onItemClick sends TYPES[i], so both arrays
	 * must keep the same length and order.
	 */
	private static final int[] TITLES = { R.string.toolbox_tel, R.string.toolbox_tickets,
			R.string.toolbox_bus_rent, R.string.toolbox_urgency, R.string.toolbox_car_rent };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_toolbox);

		// Resolves the string ids up front, because ArrayAdapter shows the strings exactly as
		// given.
		String[] titles = new String[TITLES.length];
		for (int i = 0; i < TITLES.length; i++) {
			titles[i] = getString(TITLES[i]);
		}
		ListView lvToolbox = (ListView) findViewById(R.id.lvToolbox);
		lvToolbox.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
		lvToolbox.setOnItemClickListener(this);
	}

	public void onBack(View view) {
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, ToolboxDetailsAct.class);
		// The row position indexes TYPES directly, so the third row sends TYPE_RENT.
		intent.putExtra("type", TYPES[position]);
		startActivity(intent);
	}
}
