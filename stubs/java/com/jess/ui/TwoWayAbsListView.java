// Stands in for Android-TwoWayGridView (com.jess.ui.TwoWayAbsListView): the base of TwoWayGridView and its cell LayoutParams.
package com.jess.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

public abstract class TwoWayAbsListView extends AdapterView<ListAdapter> {

	public TwoWayAbsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public static class LayoutParams extends ViewGroup.LayoutParams {

		public LayoutParams(int width, int height) {
			super(width, height);
		}
	}
}
