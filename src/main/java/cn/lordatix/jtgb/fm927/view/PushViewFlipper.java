/*
 * Scrolls a row of child views sideways on its own, a little every 16 ms, and jumps back to the
 * start after the end. Children go into an inner horizontal LinearLayout; startFlipping posts the
 * first tick to a ScrollHandler, which reschedules itself until stopFlipping removes its messages.
 * Dragging stops the scrolling, and lifting the finger posts mResumeRunnable to start it again
 * after 3 seconds.
 */
package cn.lordatix.jtgb.fm927.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.lang.ref.WeakReference;

public class PushViewFlipper extends HorizontalScrollView
{
	
	/**
	 * Used only as the what code of scroll messages.
	 */
	private static final int SCROLL_DX = 1;
	
	private LinearLayout mInnerLayout;
	
	/**
	 * Guards startFlipping so repeated calls do not start parallel tick chains.
	 */
	private boolean mIsRunning;
	
	private Handler mHandler;
	
	private Runnable mResumeRunnable;
	
	@SuppressLint("NewApi")
	public PushViewFlipper(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}

	public PushViewFlipper(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public PushViewFlipper(Context context)
	{
		super(context);
		init();
	}
	
	private void init()
	{
		this.setHorizontalScrollBarEnabled(false);
		mInnerLayout = new LinearLayout(this.getContext());
		mInnerLayout.setOrientation(LinearLayout.HORIZONTAL);
		mInnerLayout.setClipChildren(false);
		// This two-argument call reaches HorizontalScrollView itself, since only the one-argument
		// addView is sent to the inner layout.
		this.addView(mInnerLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		mResumeRunnable = new Runnable()
		{
			
			@Override
			public void run()
			{
				PushViewFlipper.this.startFlipping();
			}
		};
	}
	
	@Override
	public void addView(View child)
	{
		mInnerLayout.addView(child);
	}
	
	public void startFlipping()
	{
		if(!mIsRunning)
		{
			// Created lazily, so the handler is bound to the looper of the thread that first calls
			// startFlipping.
			if(mHandler == null)
			{
				mHandler = new ScrollHandler(this);
			}
			else
			{
				mHandler.removeCallbacks(mResumeRunnable);
			}
			Message message = mHandler.obtainMessage();
			message.what = SCROLL_DX;
			// The first tick comes 100 ms later; each later tick is scheduled by handleMessage.
			mHandler.sendMessageDelayed(message, 100);
			mIsRunning = true;
		}
	}
	
	public void stopFlipping()
	{
		if(mHandler != null)
		{
			mHandler.removeMessages(SCROLL_DX);
			mHandler.removeCallbacks(mResumeRunnable);
		}
		mIsRunning = false;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		int action = ev.getAction();
		int motion = action & MotionEvent.ACTION_MASK;
		if(motion == MotionEvent.ACTION_MOVE)
		{
			stopFlipping();
		}
		else if(motion == MotionEvent.ACTION_UP && mHandler != null)
		{
			// Posted only once flipping has been started, because mHandler is null until then; a
			// tap without a move also posts it, and startFlipping then does nothing while still
			// running.
			mHandler.postDelayed(mResumeRunnable, 3 * 1000);
		}
		return super.onTouchEvent(ev);
	}
	
	private static class ScrollHandler extends Handler
	{
		
		private WeakReference<PushViewFlipper> mRefContainer;
		
		public ScrollHandler(PushViewFlipper v)
		{
			// A weak reference lets the view be collected while messages are still queued; once it
			// is gone, a tick is dropped without rescheduling, which ends the loop.
			mRefContainer = new WeakReference<PushViewFlipper>(v);
		}

		@Override
		public void handleMessage(Message msg)
		{
			int what = msg.what;
			PushViewFlipper container  = mRefContainer.get();
			if(container != null)
			{
				if(what == SCROLL_DX)
				{
					int width = container.mInnerLayout.getMeasuredWidth();
					int pwidth = container.getMeasuredWidth();
					int scrollX = container.getScrollX();
					// With an inner width of 3000 px and a view 1080 px wide, the scroll jumps
					// back to 0 once scrollX reaches 1920.
					if(scrollX >= width - pwidth)
					{
						container.scrollTo(0, 0);
					}
					else
					{
						// Each 16 ms tick moves pwidth / 600 px: a 1080 px view moves 1 px per
						// tick. Below 600 px the step is held at 1 px per tick.
						container.scrollBy(Math.max(1, pwidth / 600), 0);
					}
					Message message = this.obtainMessage();
					message.what = SCROLL_DX;
					this.sendMessageDelayed(message, 16);
				}
				else
				{
					super.handleMessage(msg);
				}
			}
		}
		
	}

}
