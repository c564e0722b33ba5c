/*
 * Holds a plain array that only reset replaces, and reset then redraws the list. Each row shows a
 * category label and the item's name.
 */
package cn.lordatix.jtgb.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.lordatix.jtgb.R;

import gira.domain.FavoriteItem;
import gira.domain.Journey;

/**
 * 收藏列表：每行显示收藏的类别（景点或行程）和名称
 */
public class FavoriteItemAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Starts empty, so the list can be drawn before the first reset.
	 */
	private FavoriteItem[] items = new FavoriteItem[0];

	public FavoriteItemAdapter(Context context) {
		this.context = context;
	}

	/**
	 * A null array empties the list.
	 */
	public void reset(FavoriteItem[] items) {
		this.items = items != null ? items : new FavoriteItem[0];
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public FavoriteItem getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change after each reset.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.favorite_list_item, parent, false);
		}
		// Any get_class value other than Journey's full class name is labeled as a location.
		FavoriteItem item = items[position];
		((TextView) convertView.findViewById(R.id.tvClass)).setText(Journey.class.getName().equals(item.get_class())
				? R.string.journey : R.string.location);
		((TextView) convertView.findViewById(R.id.tvName)).setText(item.getName());
		return convertView;
	}
}
