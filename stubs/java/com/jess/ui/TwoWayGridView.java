// Stands in for Android-TwoWayGridView (com.jess.ui.TwoWayGridView): one horizontally scrolling row that builds only the cells in sight.
package com.jess.ui;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * Only the horizontal layout (setScrollDirectionLandscape) with a single row is done here: the
 * cells stand side by side, each as wide as the first one built, and a drag scrolls them.
 * Number of columns, vertical spacing and stretch mode have no effect on a single row.
 */
public class TwoWayGridView extends TwoWayAbsListView {

	private ListAdapter mAdapter;
	private int mHorizontalSpacing;
	private int mGravity = Gravity.TOP;
	private int mPendingSelection = -1;

	private int mCellWidth;		// 单元宽（含水平间距），由第一个格子量出
	private long mScroll;		// 内容左边相对视图左边滚过的像素
	private int mFirst;			// 第一个子视图的位置

	private final int mTouchSlop;
	private float mDownX;
	private float mLastX;
	private boolean mDragging;

	public TwoWayGridView(Context context) {
		this(context, null);
	}

	public TwoWayGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setNumColumns(int numColumns) {
	}

	/**
	 * The direction passed is ignored: this stub always scrolls one row sideways, whereas the
	 * library's view takes it as the scroll direction to use in landscape orientation.
	 */
	public void setScrollDirectionLandscape(int direction) {
	}

	public void setHorizontalSpacing(int spacing) {
		mHorizontalSpacing = spacing;
		requestLayout();
	}

	public void setVerticalSpacing(int spacing) {
	}

	public void setStretchMode(int stretchMode) {
	}

	public void setGravity(int gravity) {
		mGravity = gravity;
		requestLayout();
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		mAdapter = adapter;
		removeAllViewsInLayout();
		mCellWidth = 0;
		mPendingSelection = -1;// a new adapter starts at its first position
		mScroll = 0;
		requestLayout();
	}

	/** Scrolls so that the cell at position stands at the left edge. */
	@Override
	public void setSelection(int position) {
		mPendingSelection = position;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		// The first child in sight stands for the selection here, while the library's grid returns
		// the view at its selected position.
		return getChildCount() > 0 ? getChildAt(0) : null;
	}

	@Override
	public int getFirstVisiblePosition() {
		return mFirst;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		layoutRow();
	}

	private void layoutRow() {
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		List<View> old = new ArrayList<View>();
		for (int i = 0; i < getChildCount(); i++) {
			old.add(getChildAt(i));
		}
		int oldFirst = mFirst;
		removeAllViewsInLayout();
		if (count == 0) {
			return;
		}
		if (mCellWidth == 0) {
			// 第一个格子定下单元宽
			oldFirst = Math.max(0, Math.min(mPendingSelection, count - 1));
			View child = mAdapter.getView(oldFirst, null, this);
			measureCell(child);
			mCellWidth = Math.max(1, child.getMeasuredWidth() + mHorizontalSpacing);
			old.clear();
			old.add(child);
		}
		if (mPendingSelection >= 0) {
			mScroll = (long) mPendingSelection * mCellWidth;
			mPendingSelection = -1;
		}
		long max = Math.max(0, (long) count * mCellWidth - mHorizontalSpacing - getWidth());
		mScroll = Math.max(0, Math.min(mScroll, max));
		mFirst = (int) (mScroll / mCellWidth);
		int last = (int) Math.min(count - 1, (mScroll + getWidth() - 1) / mCellWidth);

		// 移出视野的格子留作 convertView
		List<View> scrap = new ArrayList<View>();
		for (int i = 0; i < old.size(); i++) {
			int position = oldFirst + i;
			if (position < mFirst || position > last) {
				scrap.add(old.get(i));
			}
		}
		for (int position = mFirst; position <= last; position++) {
			int i = position - oldFirst;
			View child = i >= 0 && i < old.size() ? old.get(i) : null;
			if (child == null) {
				child = mAdapter.getView(position, scrap.isEmpty() ? null : scrap.remove(scrap.size() - 1), this);
			}
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			addViewInLayout(child, -1, lp != null ? lp : generateDefaultLayoutParams(), true);
			measureCell(child);
			int left = (int) ((long) position * mCellWidth - mScroll);
			int top = (mGravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.CENTER_VERTICAL
					? (getHeight() - child.getMeasuredHeight()) / 2 : 0;
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
		}
	}

	private void measureCell(View child) {
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		int w = lp != null ? lp.width : ViewGroup.LayoutParams.WRAP_CONTENT;
		int h = lp != null ? lp.height : ViewGroup.LayoutParams.MATCH_PARENT;
		child.measure(w >= 0 ? MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				h >= 0 ? MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY)
						: MeasureSpec.makeMeasureSpec(getHeight(), h == ViewGroup.LayoutParams.MATCH_PARENT ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST));
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	// 按下时记下位置；横向移动超过 touch slop 即为拖动
	private void track(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownX = mLastX = ev.getX();
			mDragging = false;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
			mDragging = true;
		}
	}

	// 拖动起来才从子视图手里接过手势，轻点仍归子视图
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		track(ev);
		return mDragging;
	}

	/**
	 * A drag moves the row only while the finger moves, with no fling after a quick release,
	 * unlike the library's list, which keeps scrolling.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		track(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			if (mDragging) {
				int dx = (int) (ev.getX() - mLastX);
				mLastX += dx;
				mScroll -= dx;
				layoutRow();
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!mDragging) {
				// 轻点：把点中的格子交给条目点击监听
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (ev.getX() >= child.getLeft() && ev.getX() < child.getRight()) {
						performItemClick(child, mFirst + i, mAdapter.getItemId(mFirst + i));
						break;
					}
				}
			}
			mDragging = false;
			break;
		}
		return true;
	}
}
