/*
 * Shows a horizontally scrolling strip of five icon buttons that repeats endlessly, each opening
 * another screen or starting a server request. Every constructor calls initUI, which builds a
 * TwoWayGridView, gives it a CirculationAdapter that reports Integer.MAX_VALUE items, and selects
 * a position near the middle so the strip can be scrolled left or right. The adapter maps each
 * position to one of five buttons by position modulo ITEM_COUNT. Every click plays a sound through
 * the media service; the button with id 4 runs a ServerRuntimeTask kept in serverRuntimeTask, and
 * updateTime turns a ServerRuntimeResult into either the shake screen or a toast.
 */
package cn.lordatix.jtgb.fm927.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.lordatix.jtgb.R;
import cn.lordatix.jtgb.activity.FMAct;
import cn.lordatix.jtgb.activity.LocationsAct;
import cn.lordatix.jtgb.activity.NewsListAct;
import cn.lordatix.jtgb.fm927.component.FM927BaiduMapAct;
import cn.lordatix.jtgb.fm927.component.FM927ShakeAct;
import cn.lordatix.jtgb.fm927.domain.User;
import cn.lordatix.jtgb.fm927.domain.net.ServerRuntimeResult;
import cn.lordatix.jtgb.fm927.service.IMediaService;
import cn.lordatix.jtgb.fm927.service.IUserService;
import cn.lordatix.jtgb.fm927.service.impl.DefaultServiceLocator;
import cn.lordatix.jtgb.fm927.task.ServerRuntimeTask;

import com.jess.ui.TwoWayAbsListView;
import com.jess.ui.TwoWayGridView;

import java.io.IOException;

public class CirculationTabBar extends LinearLayout {

	/**
	 * Number of distinct buttons; getView only builds ids 0 to 4, and item width divides the
	 * shorter screen side by a literal 5, so changing this value alone neither adds buttons nor
	 * resizes them.
	 */
	private static final int ITEM_COUNT = 5;
	
	/**
	 * Equal to Integer.MAX_VALUE, the count the adapter reports; used as the grid's column count
	 * and halved to find the starting position.
	 */
	private final static int MAX_COLUMNS = 0x7FFFFFFF;
	
	private TwoWayGridView mInnerGridView;
	
	private DisplayMetrics mDm;
	
	private CirculationAdapter mAdapter;
	
	/**
	 * Icon row height in dp; together with FONT_SIZE and an extra 15 it gives (60 + 12 + 15) *
	 * density for both the bar and each item, e.g. 174 px at density 2.0.
	 */
	private static int ROW_HEIGHT = 60;
	
	/**
	 * Label size in dp, multiplied by density because setTextSize is called with COMPLEX_UNIT_PX;
	 * 12 becomes 24 px at density 2.0.
	 */
	private static int FONT_SIZE = 12;
	
	@SuppressLint("NewApi")
	public CirculationTabBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initUI();
	}

	public CirculationTabBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initUI();
	}

	public CirculationTabBar(Context context) {
		super(context);
		initUI();
	}
	
	private void initUI()
	{
		mDm = this.getResources().getDisplayMetrics();
		this.setBackgroundColor(Color.WHITE);
		this.setOrientation(HORIZONTAL);
		this.setGravity(Gravity.CENTER);
		mInnerGridView = new TwoWayGridView(this.getContext());
		mInnerGridView.setNumColumns(MAX_COLUMNS);
		mInnerGridView.setScrollDirectionLandscape(1);
		mInnerGridView.setHorizontalSpacing(0);
		mInnerGridView.setVerticalSpacing(0);
		mInnerGridView.setStretchMode(2);
		mInnerGridView.setVerticalScrollBarEnabled(true);
		mInnerGridView.setHorizontalScrollBarEnabled(true);
		mInnerGridView.setGravity(Gravity.CENTER);
		// start in the middle of the virtually endless list so it can scroll both ways
		final int startPosiotn = MAX_COLUMNS / 2;
		// MAX_COLUMNS / 2 is 1073741823 and ceil(5 / 2.0) is 3, so center is 1073741820; that is
		// divisible by 5, so the selected item is the button with id 0.
		int center = startPosiotn - (int)Math.ceil(ITEM_COUNT / 2.0);
		disableOverScroll();
		mAdapter = new CirculationAdapter();
		mInnerGridView.setAdapter(mAdapter);
		// set after the adapter, which resets the selection
		mInnerGridView.setSelection(center);
		// Uses the same height formula as each item in getView, so the grid row and the bar are
		// the same height.
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, (int)((ROW_HEIGHT + FONT_SIZE + 15) * mDm.density));
		this.addView(mInnerGridView, params);
	}
	
	@SuppressLint("InlinedApi")
	private void disableOverScroll()
	{
		// Turns off the over-scroll effect when the grid reaches either end of its list.
		mInnerGridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
	}
	
	private void playClickSound()
	{
		IMediaService mediaSvr = (IMediaService)DefaultServiceLocator.singleton().findService("MEDIA_SERVICE");
		try
		{
			// The media service is looked up and a new descriptor for the asset is opened on every
			// click; if opening fails the stack trace is printed and the caller still goes on to
			// its action, just without the sound.
			AssetFileDescriptor fd = this.getContext().getAssets().openFd("diandian.wav");
			mediaSvr.play(fd, null);
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Reports an effectively endless list whose items repeat every ITEM_COUNT positions; both item
	 * and id are simply the position.
	 */
	private class CirculationAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			return Integer.MAX_VALUE;
		}

		@Override
		public Object getItem(int position)
		{
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Positions are never negative, so id is always 0 to 4 and one of the five branches
			// below always sets v; position 1073741827, for example, gives id 2, the button
			// opening FMAct.
			int id = position % ITEM_COUNT;
			View v = null;
				// Uses the shorter screen side so five items span the screen in either
				// orientation; on a 1080 by 1920 screen each item is 216 px wide.
				int dWidth = Math.min(mDm.heightPixels, mDm.widthPixels);
				int width = dWidth / 5;
				TwoWayAbsListView.LayoutParams params = new TwoWayAbsListView.LayoutParams(width, (int)((ROW_HEIGHT+FONT_SIZE + 15) * mDm.density));
				// Every newly built view is a Button, which is what lets the recycled branch cast
				// convertView to Button.
				if(convertView == null)
				{
					if(id==0)
					{
						Button newBtn = new Button(CirculationTabBar.this.getContext());
						newBtn.setText("爆一爆");
						newBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, FONT_SIZE * mDm.density);
						newBtn.setBackgroundResource(android.R.color.transparent);
						// The icon goes in the top drawable slot, so it sits above the label, and
						// the transparent background leaves only the icon and text visible.
						newBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.fm927_tipoff, 0, 0);
						newBtn.setOnClickListener(new OnClickListener(){

							@Override
							public void onClick(View v)
							{
								playClickSound();
								Intent intent = new Intent(CirculationTabBar.this.getContext(), NewsListAct.class);
								CirculationTabBar.this.getContext().startActivity(intent);
							}
							
						});
						newBtn.setLayoutParams(params);
						v = newBtn;
					}
					else if(id == 2)
					{
						Button newBtn = new Button(CirculationTabBar.this.getContext());
						newBtn.setText("听一听");
						newBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, FONT_SIZE * mDm.density);
						newBtn.setBackgroundResource(android.R.color.transparent);
						newBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.fm927_fm, 0, 0);
						newBtn.setOnClickListener(new OnClickListener(){

							@Override
							public void onClick(View v)
							{
								playClickSound();
								Intent intent = new Intent(CirculationTabBar.this.getContext(), FMAct.class);
								CirculationTabBar.this.getContext().startActivity(intent);
							}
							
						});
						newBtn.setLayoutParams(params);
						v = newBtn;
					}
					else if(id == 1)
					{
						Button newBtn = new Button(CirculationTabBar.this.getContext());
						newBtn.setText("看一看");
						newBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, FONT_SIZE * mDm.density);
						newBtn.setBackgroundResource(android.R.color.transparent);
						newBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.fm927_traffic, 0, 0);
						newBtn.setOnClickListener(new OnClickListener(){

							@Override
							public void onClick(View v)
							{
								playClickSound();
								Intent intent = new Intent(CirculationTabBar.this.getContext(), FM927BaiduMapAct.class);
								CirculationTabBar.this.getContext().startActivity(intent);
							}
							
						});
						newBtn.setLayoutParams(params);
						v = newBtn;
					}
					else if (id == 4)
					{
						Button newBtn = new Button(CirculationTabBar.this.getContext());
						newBtn.setText("畅畅摇");
						newBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, FONT_SIZE * mDm.density);
						newBtn.setBackgroundResource(android.R.color.transparent);
						newBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.fm927_lottery, 0, 0);
						newBtn.setLayoutParams(params);
						newBtn.setOnClickListener(new OnClickListener()
						{
							
							@Override
							public void onClick(View v)
							{
								playClickSound();
								// With no registered user service the click only plays the sound;
								// with no current user it shows the no_active_user_suggestion
								// string as a toast.
								IUserService usrSvr = (IUserService)DefaultServiceLocator.singleton().findService("FM927_USER_SERVICE");
								if(usrSvr != null)
								{
									User currentUser = usrSvr.getCurrentUser();
									if(currentUser != null)
									{
										// An earlier task that is not yet cancelled gets
										// cancel(true) before its replacement is created and run
										// with the user's token, so the field always refers to the
										// task from the latest click.
										if(serverRuntimeTask != null)
										{
											if(!serverRuntimeTask.isCancelled())
											{
												serverRuntimeTask.cancel(true);
											}
										}
										serverRuntimeTask = new ServerRuntimeTask(CirculationTabBar.this);
										serverRuntimeTask.execute(currentUser.getToken());
									}
									else
									{
										Toast.makeText(
												CirculationTabBar.this.getContext(),
												R.string.no_active_user_suggestion,
												Toast.LENGTH_SHORT).show();
									}
								}
							}
						});
						v = newBtn;
					}
					else if (id == 3)
					{
						Button newBtn = new Button(CirculationTabBar.this.getContext());
						newBtn.setText("好吃佬");
						newBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, FONT_SIZE * mDm.density);
						newBtn.setBackgroundResource(android.R.color.transparent);
						newBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.fm927_food, 0, 0);
						newBtn.setOnClickListener(new OnClickListener()
						{
							
							@Override
							public void onClick(View v)
							{
								playClickSound();
								Intent intent = new Intent(CirculationTabBar.this.getContext(), LocationsAct.class);
								int[] types = {1};
								intent.putExtra("types", types);
								CirculationTabBar.this.getContext().startActivity(intent);
							}
						});
						newBtn.setLayoutParams(params);
						v = newBtn;
					}
				}
				else
				{
					// Text size, background and layout params are the same for all five buttons,
					// so a recycled button keeps them; only its label, icon and click listener are
					// replaced to match the new id.
					Button newBtn = (Button)convertView;
						if(id==0)
						{
							newBtn.setText("爆一爆");
							newBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.fm927_tipoff, 0, 0);
							newBtn.setOnClickListener(new OnClickListener(){

								@Override
								public void onClick(View v)
								{
									playClickSound();
									Intent intent = new Intent(CirculationTabBar.this.getContext(), NewsListAct.class);
									CirculationTabBar.this.getContext().startActivity(intent);
								}
								
							});
							v = newBtn;
						}
						else if(id == 2)
						{
							newBtn.setText("听一听");
							newBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.fm927_fm, 0, 0);
							newBtn.setOnClickListener(new OnClickListener(){

								@Override
								public void onClick(View v)
								{
									playClickSound();
									Intent intent = new Intent(CirculationTabBar.this.getContext(), FMAct.class);
									CirculationTabBar.this.getContext().startActivity(intent);
								}
								
							});
							v = newBtn;
						}
						else if(id == 1)
						{
							newBtn.setText("看一看");
							newBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.fm927_traffic, 0, 0);
							newBtn.setOnClickListener(new OnClickListener(){

								@Override
								public void onClick(View v)
								{
									playClickSound();
									Intent intent = new Intent(CirculationTabBar.this.getContext(), FM927BaiduMapAct.class);
									CirculationTabBar.this.getContext().startActivity(intent);
								}
								
							});
							v = newBtn;
						}
						else if (id == 4)
						{
							newBtn.setText("畅畅摇");
							newBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.fm927_lottery, 0, 0);
							newBtn.setOnClickListener(new OnClickListener()
							{
								
								@Override
								public void onClick(View v)
								{
									playClickSound();
									IUserService usrSvr = (IUserService)DefaultServiceLocator.singleton().findService("FM927_USER_SERVICE");
									if(usrSvr != null)
									{
										User currentUser = usrSvr.getCurrentUser();
										if(currentUser != null)
										{
											if(serverRuntimeTask != null)
											{
												if(!serverRuntimeTask.isCancelled())
												{
													serverRuntimeTask.cancel(true);
												}
											}
											serverRuntimeTask = new ServerRuntimeTask(CirculationTabBar.this);
											serverRuntimeTask.execute(currentUser.getToken());
										}
										else
										{
											Toast.makeText(
													CirculationTabBar.this.getContext(),
													R.string.no_active_user_suggestion,
													Toast.LENGTH_SHORT).show();
										}
									}
								}
							});
							v = newBtn;
						}
						else if (id == 3)
						{
							newBtn.setText("好吃佬");
							newBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.fm927_food, 0, 0);
							newBtn.setOnClickListener(new OnClickListener()
							{
								
								@Override
								public void onClick(View v)
								{
									playClickSound();
									Intent intent = new Intent(CirculationTabBar.this.getContext(), LocationsAct.class);
									int[] types = {1};
									intent.putExtra("types", types);
									CirculationTabBar.this.getContext().startActivity(intent);
								}
							});
							v = newBtn;
						}
						
				}
			
			return v;
		}
		
	}
	
	/**
	 * Package-private field shared by both lottery click paths; holds the most recent task so a
	 * repeated click can cancel it.
	 */
	ServerRuntimeTask serverRuntimeTask;
	
	/**
	 * A getR() of 0 opens FM927ShakeAct with getSt() as the "st" extra; any other code shows
	 * getM() as a short toast, and a null result is ignored.
	 */
	public void updateTime(ServerRuntimeResult serverRuntimeResult)
	{
		if(serverRuntimeResult != null)
		{
			if(serverRuntimeResult.getR() == 0)
			{
				Intent intent = new Intent(CirculationTabBar.this.getContext(), FM927ShakeAct.class);
				intent.putExtra("st", serverRuntimeResult.getSt());
				CirculationTabBar.this.getContext().startActivity(intent);
			}
			else
			{
				Toast.makeText(CirculationTabBar.this.getContext(), serverRuntimeResult.getM(), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Looks up the media service and stops whatever it is playing.
	 */
	private void stopScrollSound()
	{
		IMediaService mediaSvr = (IMediaService)DefaultServiceLocator.singleton().findService("MEDIA_SERVICE");
		mediaSvr.stop();
	}
	
	
}
