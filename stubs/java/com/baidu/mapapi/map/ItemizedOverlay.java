// Stand-in for the Baidu Map SDK 2.x ItemizedOverlay: a list of OverlayItems (the default marker is not drawn).
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private ArrayList<OverlayItem> mItems = new ArrayList<OverlayItem>();

	public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
	}

	// 返回的是本图层自己的列表
	public ArrayList<OverlayItem> getAllItem() {
		return mItems;
	}

	@SuppressWarnings("unchecked")
	public Item getItem(int index) {
		return (Item) mItems.get(index);
	}

	public void addItem(OverlayItem item) {
		mItems.add(item);
	}

	public boolean removeItem(OverlayItem item) {
		return mItems.remove(item);
	}

	public boolean removeAll() {
		mItems.clear();
		return true;
	}
}
