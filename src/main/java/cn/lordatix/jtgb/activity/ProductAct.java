/*
 * Shows one travel product passed in as a JSON string under the "data" extra: a swipeable strip of
 * location pictures on top and a five-page detail pager below (travel dates, daily arrangement,
 * fees, service provider, other notes). onCreate parses the JSON into a map, and loadData flattens
 * its days into the location and all-day item lists that the adapters read. The two PagerAdapter
 * inner classes build every page up front and hand the same View objects to their ViewPager. The
 * tab buttons and the detail pager stay in step through onBtnClicked and onPageSelected, which
 * both rely on the fixed page order 0 to 4 set in the ProductDetailsAdapter constructor. Prices
 * appear only when a login user id is stored in shared preferences, and a font size offset read in
 * onResume is added to list text, forcing the list adapters to be rebuilt when it changes.
 */
package cn.lordatix.jtgb.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lordatix.jtgb.R;
import cn.lordatix.jtgb.util.JSONUtil;
import cn.lordatix.jtgb.util.ResolutionUtil;
import cn.lordatix.jtgb.util.SimpleCalendar;
import cn.lordatix.jtgb.util.SimpleCalendar.DateListener;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import com.google.analytics.tracking.android.EasyTracker;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The inner adapter classes are non-static, so they read product, locations, alldayItems,
 * fontSizeOffset and isLogin straight from this activity; they must be constructed only after
 * loadData has filled the lists.
 */
public class ProductAct extends Activity {
	
	private ViewPager vpLocations;
	private ViewPager vpDetails;
	private Button btnArrange;
	private Button btnFee;
	private Button btnTravelDate;
	private Button btnOthers;
	/**
	 * Raw JSON from the "data" extra; product holds its parsed form and stays null when the extra
	 * is missing or empty.
	 */
	private String jsonProduct;
	private Map<String, Object> product;
	/**
	 * Every location of every item of every day, in day then item order; one picture page is built
	 * per entry.
	 */
	private ArrayList<Map<String, Object>> locations;
	/**
	 * Only the items whose allDayFlag is true; each becomes one row of the arrangement list.
	 */
	private ArrayList<Map<String, Object>> alldayItems;
	private Button btnProvider;
	private boolean canBeBooked = false;
	/**
	 * Pixel amount added to the layout text size of newly inflated list rows; starts at 0 and is
	 * refreshed from preferences on every resume.
	 */
	private int fontSizeOffset;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product);
		
		vpLocations = (ViewPager)findViewById(R.id.vpLocations);
		vpDetails = (ViewPager)findViewById(R.id.vpDetails);
		btnArrange = (Button)findViewById(R.id.btnArrange);
		btnFee = (Button)findViewById(R.id.btnFee);
		btnTravelDate = (Button)findViewById(R.id.btnTravelDate);
		btnOthers = (Button)findViewById(R.id.btnOthers);
		btnProvider = (Button)findViewById(R.id.btnProvider);
		
		// Travel date is page 0 of the detail pager, so its button is marked before any page has
		// been shown.
		refreshBtnUI(R.id.btnTravelDate);
		
		jsonProduct = getIntent().getStringExtra("data");
		canBeBooked = getIntent().getBooleanExtra("canBeBooked", false);
		// Without data neither pager gets an adapter, which onResume allows for by checking for a
		// null adapter.
		if (!TextUtils.isEmpty(jsonProduct)) {
			product = JSONUtil.toHashMap(jsonProduct);
			loadData();
			
			// Both adapters build all their pages inside their constructors, so every page exists
			// before the first one is displayed.
			LocationPageAdapter locationPageAdapter = new LocationPageAdapter();
			vpLocations.setAdapter(locationPageAdapter);
			vpLocations.setBackgroundResource(R.drawable.image_rect_bg);
			
			ProductDetailsAdapter productDetailsAdapter = new ProductDetailsAdapter();
			vpDetails.setAdapter(productDetailsAdapter);
			// The details adapter also listens for page changes so that swiping keeps the tab
			// buttons highlighted in step.
			vpDetails.setOnPageChangeListener(productDetailsAdapter);
		}
	}
	
	/**
	 * Walks dayPros, then each day's itemPros, keeping the JSON order; a day without itemPros or
	 * an item without locations is skipped. Example: day one with item A (all-day, 2 locations)
	 * and item B (not all-day, 1 location), day two with item C (all-day, no locations), gives
	 * alldayItems [A, C] and three locations.
	 */
	private void loadData() {
		// New lists are created on each call, so a second call rebuilds rather than appends.
		locations = new ArrayList<Map<String, Object>>();
		alldayItems = new ArrayList<Map<String, Object>>();
		@SuppressWarnings("unchecked")
		List<Map<String, Object>> days = (List<Map<String, Object>>)product.get("dayPros");
		if (days != null) {
			for (int i=0; i<days.size(); i++) {
				@SuppressWarnings("unchecked")
				List<Map<String, Object>> items = (List<Map<String, Object>>)days.get(i).get("itemPros");
				if (items != null) {
					for (int j=0; j<items.size(); j++) {
						Map<String, Object> item = items.get(j);
						Boolean allDayFlag = (Boolean)item.get("allDayFlag");
						if (allDayFlag) {
							alldayItems.add(item);
						}
						@SuppressWarnings("unchecked")
						List<Map<String, Object>> locations = (List<Map<String, Object>>)item.get("locations");
						if (locations != null) {
							for (int k=0; k<locations.size(); k++) {
								this.locations.add(locations.get(k));
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Returns the value, via toString, of the first productMetas entry whose key equals the given
	 * text, or null when the list is absent or nothing matches. Callers pass localized string
	 * resources, so the keys in the data must match those resource texts exactly.
	 */
	private String findProductMeta(String key) {
		@SuppressWarnings("unchecked")
		List<Map<String, Object>> metas = (List<Map<String, Object>>)product.get("productMetas");
		if (metas != null) {
			for (int i=0; i<metas.size(); i++) {
				Map<String, Object> meta = metas.get(i);
				if (key.equals(meta.get("key"))) {
					return meta.get("value").toString();
				}
			}
		}
		return null;
	}

	public void onHome(View view) {
	}
	
	/**
	 * Each tab maps to a fixed detail page index: travel date 0, arrangement 1, fee 2, provider 3,
	 * others 4; these must match the order pages are added in ProductDetailsAdapter.
	 */
	public void onBtnClicked(View view) {
		switch (view.getId()) {
		case R.id.btnArrange:
			vpDetails.setCurrentItem(1, true);
			break;
		case R.id.btnFee:
			vpDetails.setCurrentItem(2, true);
			break;
		case R.id.btnTravelDate:
			vpDetails.setCurrentItem(0, true);
			break;
		case R.id.btnProvider:
			vpDetails.setCurrentItem(3, true);
			break;
		case R.id.btnOthers:
			vpDetails.setCurrentItem(4, true);
			break;
		}
		// When the page actually changes, onPageSelected also fires and picks the same button, so
		// both paths leave the same highlight.
		refreshBtnUI(view.getId());
	}
	
	public void onBack(View view) {
		this.finish();
	}
	
	public void onSettings(View v) {
		Intent intent = new Intent(this, SettingsAct.class);
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Reads the offset stored under gira_fontsize_offset, 0 if unset; when it differs from the
		// value the current rows were built with, the list adapters are replaced so rows are
		// inflated again at the new size.
		int newFontSizeOffset = PreferenceManager.getDefaultSharedPreferences(this).getInt("gira_fontsize_offset", 0);
		if (newFontSizeOffset != fontSizeOffset) {
			ProductDetailsAdapter adapter = (ProductDetailsAdapter)vpDetails.getAdapter();
			if (adapter != null) {
				adapter.resetAdapters();
			}
		}
		// Assigned after resetAdapters; the new adapters inflate their rows in the next layout
		// pass, after this method returns, so they pick up this value.
		fontSizeOffset = newFontSizeOffset;
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Gives the one button whose id equals checkedId the highlight colour and every other tab the
	 * neutral colour; an id matching no tab leaves all five neutral.
	 */
	private void refreshBtnUI(int checkedId) {
		if (btnArrange.getId() == checkedId) {
			btnArrange.setBackgroundColor(0xfff09f1f);
		} else {
			btnArrange.setBackgroundColor(0xfff0f0f0);
		}
		if (btnFee.getId() == checkedId) {
			btnFee.setBackgroundColor(0xfff09f1f);
		} else {
			btnFee.setBackgroundColor(0xfff0f0f0);
		}
		if (btnTravelDate.getId() == checkedId) {
			btnTravelDate.setBackgroundColor(0xfff09f1f);
		} else {
			btnTravelDate.setBackgroundColor(0xfff0f0f0);
		}
		if (btnProvider.getId() == checkedId) {
			btnProvider.setBackgroundColor(0xfff09f1f);
		} else {
			btnProvider.setBackgroundColor(0xfff0f0f0);
		}
		if (btnOthers.getId() == checkedId) {
			btnOthers.setBackgroundColor(0xfff09f1f);
		} else {
			btnOthers.setBackgroundColor(0xfff0f0f0);
		}
	}
	
	/**
	 * A user counts as logged in when a non-empty login_user_id is stored in the default shared
	 * preferences; the check is read afresh on each call.
	 */
	private boolean isLogin() {
		return !TextUtils.isEmpty(PreferenceManager.getDefaultSharedPreferences(this).getString("login_user_id", ""));
	}

	/**
	 * Builds one page per entry of locations in its constructor and keeps them in pages;
	 * instantiateItem only attaches an existing view, so the whole set stays in memory for the
	 * adapter's life.
	 */
	private class LocationPageAdapter extends PagerAdapter {

		private ArrayList<View> pages = new ArrayList<View>();
		
		public LocationPageAdapter() {
			for (int i=0; i<locations.size(); i++) {
				Map<String, Object> location = locations.get(i);
				View view = getLayoutInflater().inflate(R.layout.product_page_location, null);
				// The location map is kept as the view's tag so the click listener below can read
				// it back from the clicked view.
				view.setTag(location);
				ImageView ivLocation = (ImageView)view.findViewById(R.id.ivLocation);
				Object icon2 = location.get("icon2");
				// Without an icon2 URL the placeholder drawable is shown; with one, that drawable
				// stands in until the image has loaded.
				if (icon2 != null) {
					String url = icon2.toString();
					UrlImageViewHelper.setUrlDrawable(ivLocation, url, R.drawable.image_rect_bg);
				} else {
					ivLocation.setImageResource(R.drawable.image_rect_bg);
				}
				
				TextView tvLocationName = (TextView)view.findViewById(R.id.tvLocationName);
				tvLocationName.setText(location.get("name").toString());
				
				TextView tvProductName = (TextView)view.findViewById(R.id.tvProductName);
				// Every location page repeats the product name; the pages differ only in picture
				// and location name.
				tvProductName.setText(product.get("name").toString());
				
				TextView tvProductPrice = (TextView)view.findViewById(R.id.tvProductPrice);
				// Example: adultPrice 1299 shows as 1299.00; a value that does not parse as a
				// float shows empty text, and a logged-in user with no adultPrice keeps the
				// layout's default text.
				if (isLogin()) {
					if (product.get("adultPrice") != null) {
						try {
							float price = Float.parseFloat(product.get("adultPrice").toString());
							tvProductPrice.setText(String.format("%.2f", price));
						} catch (Exception ex) {
							tvProductPrice.setText("");
						}
					}
				} else {
					tvProductPrice.setText("");
				}
				
				view.setOnClickListener(new OnClickListener() {

					@SuppressWarnings("unchecked")
					@Override
					public void onClick(View v) {
						Long.parseLong(((Map<String, Object>)v.getTag()).get("id").toString());
					}
					
				});

				pages.add(view);
			}
		}
		
		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			// The page view itself is returned as the key object, which is why isViewFromObject
			// compares by identity.
			View page = pages.get(position);
			((ViewPager)view).addView(page, 0);
			return page;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}
	}
	
	/**
	 * Holds the five detail pages and also serves as the pager's page listener and the calendar's
	 * date listener.
	 */
	private class ProductDetailsAdapter extends PagerAdapter implements OnPageChangeListener, DateListener {

		private ArrayList<View> pages = new ArrayList<View>(4);
		
		/**
		 * The call order fixes the page indices used by onBtnClicked and onPageSelected: date 0,
		 * arrangement 1, fee 2, provider 3, others 4; reordering these calls would make the tabs
		 * open the wrong page.
		 */
		public ProductDetailsAdapter() {
			initEnrollDate();
			initArrage();
			initFee();
			initProvider();
			initOthers();
		}
		
		/**
		 * Puts a fresh adapter of the same kind on every ListView page so all rows are inflated
		 * again with the current fontSizeOffset, since rows apply the offset only when first
		 * inflated. The calendar page and a logged-out provider page are not ListViews and stay as
		 * they are.
		 */
		public void resetAdapters() {
			for (int i=0; i<pages.size(); i++) {
				View v = pages.get(i);
				if (v instanceof ListView) {
					ListAdapter adapter = ((ListView)v).getAdapter();
					if (adapter instanceof ArrageAdapter) {
						((ListView)v).setAdapter(new ArrageAdapter());
					} else if (adapter instanceof FeeAdapter) {
						((ListView)v).setAdapter(new FeeAdapter());
					} else if (adapter instanceof ProviderAdapter) {
						((ListView)v).setAdapter(new ProviderAdapter());
					} else if (adapter instanceof OthersAdapter) {
						((ListView)v).setAdapter(new OthersAdapter());
					}
				}
			}
		}

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			View page = pages.get(position);
			((ViewPager)view).addView(page, 0);
			return page;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}
		
		/**
		 * Arrangement page: a divider-less ListView of alldayItems filling the pager.
		 */
		private void initArrage() {
			ListView lvArrage = new ListView(ProductAct.this);
			lvArrage.setAdapter(new ArrageAdapter());
			ListView.LayoutParams params = new ListView.LayoutParams(
					ListView.LayoutParams.MATCH_PARENT,
					ListView.LayoutParams.MATCH_PARENT);
			lvArrage.setLayoutParams(params);
			lvArrage.setDivider(null);
			pages.add(lvArrage);
		}
		
		private void initFee() {
			ListView lvFee = new ListView(ProductAct.this);
			lvFee.setAdapter(new FeeAdapter());
			ListView.LayoutParams params = new ListView.LayoutParams(
					ListView.LayoutParams.MATCH_PARENT,
					ListView.LayoutParams.MATCH_PARENT);
			lvFee.setLayoutParams(params);
			lvFee.setDivider(null);
			pages.add(lvFee);
		}
		
		/**
		 * Builds the travel date page: a small coloured square with id 579, a hint text to its
		 * right and bottom-aligned with it, and a SimpleCalendar below it; the id is the anchor
		 * these RelativeLayout rules refer to.
		 */
		private void initEnrollDate() {
			RelativeLayout rlContainer = new RelativeLayout(ProductAct.this);
			ListView.LayoutParams params = new ListView.LayoutParams(
					ListView.LayoutParams.MATCH_PARENT,
					ListView.LayoutParams.MATCH_PARENT);
			rlContainer.setLayoutParams(params);
			
			View view = new View(ProductAct.this);
			// The square's size and margins are raw pixels, not dp.
			RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(36, 36);
			view.setBackgroundColor(0xffffa500);
			rlParams.setMargins(10, 10, 10, 0);
			view.setLayoutParams(rlParams);
			view.setId(579);
			rlContainer.addView(view);
			
			TextView tvHint = new TextView(ProductAct.this);
			RelativeLayout.LayoutParams rlParams1 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			rlParams1.addRule(RelativeLayout.ALIGN_BOTTOM, 579);
			rlParams1.addRule(RelativeLayout.RIGHT_OF, 579);
			tvHint.setLayoutParams(rlParams1);	
			tvHint.setText(R.string.product_enroll_date_available);
			tvHint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			rlContainer.addView(tvHint);
			
			SimpleCalendar simpleCalendar = new SimpleCalendar(ProductAct.this);
			RelativeLayout.LayoutParams rlParams2 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			rlParams2.addRule(RelativeLayout.BELOW, 579);
			simpleCalendar.setLayoutParams(rlParams2);
			rlContainer.addView(simpleCalendar);
			
			Calendar calToday = Calendar.getInstance();
			// The calendar opens at the current month; the same Calendar is then cut to midnight
			// for comparing plan dates.
			simpleCalendar.setFirstMonth(calToday.get(Calendar.YEAR), calToday.get(Calendar.MONTH));
			
			// Truncating to midnight keeps a plan dated today from counting as past. Example: at
			// 15:00, a plan parsed as today 00:00 is not before today's midnight, so it is
			// highlighted.
			calToday.set(Calendar.HOUR_OF_DAY, 0);
			calToday.set(Calendar.MINUTE, 0);
			calToday.set(Calendar.SECOND, 0);
			calToday.set(Calendar.MILLISECOND, 0);

			@SuppressWarnings("unchecked")
			List<Map<String, Object>> travelPlans = (List<Map<String, Object>>)product.get("travelPlans");
			if (travelPlans != null) {
				for (int i=0; i<travelPlans.size(); i++) {
					Map<String, Object> travelPlan = travelPlans.get(i);
					if (travelPlan.get("travelDate") != null) {
						String travelDate = travelPlan.get("travelDate").toString();
						Calendar cal = Calendar.getInstance();
						cal.setTimeInMillis(Date.parse(travelDate));
						
						// Unboxed directly, so every plan with a travelDate must carry an integer
						// status.
						int status = (Integer)travelPlan.get("status");
						
						// Only plans dated today or later whose status is not -1 are highlighted,
						// and only highlighted days respond in onDateClicked.
						if (!cal.before(calToday) && status != -1) {
							simpleCalendar.setHighlight(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), true);
						}
					}
				}
			}
			simpleCalendar.setDateLister(this);
			
			pages.add(rlContainer);
		}
		
		/**
		 * Chosen by login state at construction time: a ListView of provider fields when logged
		 * in, otherwise a centred login hint. resetAdapters does not change a hint page into a
		 * list.
		 */
		private void initProvider() {
			if (isLogin()) {
				ListView lv = new ListView(ProductAct.this);
				lv.setAdapter(new ProviderAdapter());
				ListView.LayoutParams params = new ListView.LayoutParams(
						ListView.LayoutParams.MATCH_PARENT,
						ListView.LayoutParams.MATCH_PARENT);
				lv.setLayoutParams(params);
				lv.setDivider(null);
				pages.add(lv);
			} else {
				TextView tvHint = new TextView(ProductAct.this);
				ListView.LayoutParams params = new ListView.LayoutParams(
						ListView.LayoutParams.MATCH_PARENT,
						ListView.LayoutParams.MATCH_PARENT);
				tvHint.setLayoutParams(params);
				tvHint.setText(R.string.login_hint);
				tvHint.setGravity(Gravity.CENTER);
				pages.add(tvHint);
			}
		}
		
		/**
		 * Others page: product number and three notes, as a divider-less ListView.
		 */
		private void initOthers() {
			ListView lv = new ListView(ProductAct.this);
			lv.setAdapter(new OthersAdapter());
			ListView.LayoutParams params = new ListView.LayoutParams(
					ListView.LayoutParams.MATCH_PARENT,
					ListView.LayoutParams.MATCH_PARENT);
			lv.setLayoutParams(params);
			lv.setDivider(null);
			pages.add(lv);
		}
		

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int pos) {
			switch (pos) {
			case 0:
				refreshBtnUI(R.id.btnTravelDate);
				break;
			case 1:
				refreshBtnUI(R.id.btnArrange);
				break;
			case 2:
				refreshBtnUI(R.id.btnFee);
				break;
			case 3:
				refreshBtnUI(R.id.btnProvider);
				break;
			case 4:
				refreshBtnUI(R.id.btnOthers);
				break;
			}
		}

		@Override
		public void onDateClicked(SimpleCalendar parent, AdapterView<?> grid, View view, int position, long id, Calendar calendar) {
			if (!parent.isHighlight(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))) {
				return;
			}
			
			Map<String, Object> travelPlan = findTravelPlanByCalendar(calendar);
			if (travelPlan == null) {
				return;
			}
			
			@SuppressWarnings("unchecked")
			List<Map<String, Object>> travelerTypes = (List<Map<String, Object>>)travelPlan.get("travelerTypes");
			if (travelerTypes == null || travelerTypes.size() <= 0) {
				return;
			}
			
			Long.parseLong(travelPlan.get("id").toString());
			
			// Only the first traveler type supplies the price.
			Map<String, Object> travelerType = travelerTypes.get(0);
			if (travelerType.get("suggestedRetailPrice") == null) {
				return;
			}
			
			TextView tv = new TextView(ProductAct.this);
			tv.setTextColor(0xffffffff);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			tv.setGravity(Gravity.CENTER);
			
			// Logged-in users see the price with two decimals, e.g. 880 as 880.00, or empty text
			// if it does not parse; others see a login hint instead.
			if (isLogin()) {
				if (travelerType.get("suggestedRetailPrice") != null) {
					try {
						float price = Float.parseFloat(travelerType.get("suggestedRetailPrice").toString());
						tv.setText(String.format("%.2f", price));
					} catch (Exception ex) {
						tv.setText("");
					}
				}
			} else {
				tv.setText(R.string.login_hint2);
			}
				
			// Window coordinates of the tapped day cell; the popup is placed directly above it,
			// height pixels higher.
			int[] location = new int[2];
			view.getLocationInWindow(location);
			
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			int wwidth = metrics.widthPixels;
			
			// 108 by 48 dp, converted to pixels for the current screen density.
			int width = ResolutionUtil.dp2px(ProductAct.this, 108);
			int height = ResolutionUtil.dp2px(ProductAct.this, 48);
			final PopupWindow popupWindow = new PopupWindow(tv, width, height, false);
			
			// Centred over the cell unless that would push the popup past the left or right screen
			// edge. Example: a cell at x 10, 60 px wide, with a 216 px popup gives 10 + (60 - 216)
			// / 2 = -68, so the popup aligns to the cell's left edge with the left-pointing
			// background.
			if (location[0] + (view.getMeasuredWidth() - width) / 2 < 0) {
				popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.popup_window_left_bg));
				popupWindow.showAtLocation(grid, Gravity.TOP | Gravity.LEFT, location[0], location[1] - height);
			} else if (location[0] + (view.getMeasuredWidth() + width) / 2 > wwidth) {
				popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.popup_window_right_bg));
				popupWindow.showAtLocation(grid, Gravity.TOP | Gravity.LEFT, location[0] + view.getMeasuredWidth() - width, location[1] - height);
			} else {
				popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.popup_window_bg));
				popupWindow.showAtLocation(grid, Gravity.TOP | Gravity.LEFT, location[0] + (view.getMeasuredWidth() - width) / 2, location[1] - height);
			}
			// Returning true consumes touches on the popup so its own touch handling does not run;
			// the timer below closes it.
			popupWindow.setTouchInterceptor(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
			
			// The Handler is bound to the thread running this click callback, the UI thread, so
			// dismiss runs there after 2000 ms.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						popupWindow.dismiss();
					} catch (Exception e) {
						// Dont care
					}
				}
			}, 2000);
		}
		
		/**
		 * Returns the first plan whose travelDate falls on the same year, month and day as cal in
		 * the local calendar, or null; the time of day is ignored and plans without a travelDate
		 * are skipped.
		 */
		private Map<String, Object> findTravelPlanByCalendar(Calendar cal) {
			@SuppressWarnings("unchecked")
			List<Map<String, Object>> travelPlans = (List<Map<String, Object>>)product.get("travelPlans");
			if (travelPlans != null) {
				for (int i=0; i<travelPlans.size(); i++) {
					Map<String, Object> travelPlan = travelPlans.get(i);
					if (travelPlan.get("travelDate") != null) {
						String travelDate = travelPlan.get("travelDate").toString();
						Calendar theCal = Calendar.getInstance();
						theCal.setTimeInMillis(Date.parse(travelDate));
						
						if (cal.get(Calendar.YEAR) == theCal.get(Calendar.YEAR) &&
							cal.get(Calendar.MONTH) == theCal.get(Calendar.MONTH) &&
							cal.get(Calendar.DAY_OF_MONTH) == theCal.get(Calendar.DAY_OF_MONTH)) {
							return travelPlan;
						}
					}
				}
			}
			return null;
		}
	}

	/**
	 * Row holders stored as each row's tag so getView finds its TextViews without searching again.
	 */
	private static class MetaViewHolder {
		TextView tvTitle;
		TextView tvContent;
	}
	private static class ArrangeViewHolder {
		TextView tvDay;
		TextView tvName;
		TextView tvDesc;
	}
	/**
	 * Arrangement rows, one per all-day item in loadData order.
	 */
	private class ArrageAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return alldayItems.size();
		}

		@Override
		public Object getItem(int position) {
			return alldayItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("unchecked")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.product_arrange_list_item, null);
				ArrangeViewHolder holder = new ArrangeViewHolder();
				holder.tvDay = (TextView)convertView.findViewById(R.id.tvDay);
				// The offset is added only here, when a row is first inflated; recycled rows keep
				// their size, which is why resetAdapters builds new adapters.
				holder.tvDay.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.tvDay.getTextSize() + fontSizeOffset);
				holder.tvName = (TextView)convertView.findViewById(R.id.tvName);
				holder.tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.tvName.getTextSize() + fontSizeOffset);
				holder.tvDesc = (TextView)convertView.findViewById(R.id.tvDesc);
				holder.tvDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.tvDesc.getTextSize() + fontSizeOffset);
				convertView.setTag(holder);
			}
			
			Map<String, Object> item = (Map<String, Object>)getItem(position);
			
			ArrangeViewHolder holder = (ArrangeViewHolder)convertView.getTag();
			// The label counts all-day items, not the day holding them: the first row reads 第1天
			// and the second 第2天, whichever day entries held those items.
			holder.tvDay.setText("第" + (position + 1) + "天");
			holder.tvName.setText(item.get("name").toString());
			holder.tvDesc.setText(item.get("description").toString().trim());
			return convertView;
		}
	}

	/**
	 * Four fixed rows: product number, then three notes looked up in productMetas by the same
	 * string resources that title the rows.
	 */
	private class OthersAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return 4;
		}

		@Override
		public Object getItem(int position) {
			String content = null;
			switch (position) {
			case 0:
				long id = Long.parseLong(product.get("id").toString());
				// Example: id 42 becomes C0000000042, the number zero-padded to ten digits.
				content = String.format("C%010d", id);
				break;
			case 1:
				content = findProductMeta(getString(R.string.product_speciality));
				break;
			case 2:
				content = findProductMeta(getString(R.string.product_tips));
				break;
			case 3:
				content = findProductMeta(getString(R.string.product_tourist_comments));
				break;
			}
			// Missing or empty values show the placeholder 无, and every value is trimmed.
			if (TextUtils.isEmpty(content)) {
				content = "无";
			}
			return content.trim();
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.product_meta_list_item, null);
				MetaViewHolder holder = new MetaViewHolder();
				holder.tvTitle = (TextView)convertView.findViewById(R.id.tvTitle);
				holder.tvContent = (TextView)convertView.findViewById(R.id.tvContent);
				holder.tvContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.tvContent.getTextSize() + fontSizeOffset);
				convertView.setTag(holder);
			}
			
			MetaViewHolder holder = (MetaViewHolder)convertView.getTag();
			switch (position) {
			case 0:
				holder.tvTitle.setText(R.string.product_no);
				break;
			case 1:
				holder.tvTitle.setText(R.string.product_speciality);
				break;
			case 2:
				holder.tvTitle.setText(R.string.product_tips);
				break;
			case 3:
				holder.tvTitle.setText(R.string.product_tourist_comments);
				break;
			}
			// Content comes through getItem, so the title switch here and the content switch in
			// getItem must keep the same position order.
			holder.tvContent.setText(getItem(position).toString());
			return convertView;
		}
		
	}
	
	/**
	 * Shows fields of the first serviceProviders entry only; with no provider, all five rows show
	 * the placeholder.
	 */
	private class ProviderAdapter extends BaseAdapter {
		Map<String, Object> provider = null;
		
		@SuppressWarnings("unchecked")
		public ProviderAdapter() {
			List<Map<String, Object>> providers = (List<Map<String, Object>>)product.get("serviceProviders");
			if (providers != null && providers.size() > 0) {
				provider = providers.get(0);
			}
		}

		
		@Override
		public int getCount() {
			return 5;
		}

		@Override
		public Object getItem(int position) {
			String content = null;
			if (provider != null) {
				switch (position) {
				case 0:
					content = provider.get("name").toString();
					break;
				case 1:
					content = provider.get("contact").toString();
					break;
				case 2:
					content = provider.get("telephone").toString();
					break;
				case 3:
					// The tag field is shown under the provider_qq title set in getView.
					content = provider.get("tag").toString();
					break;
				case 4:
					content = provider.get("comments").toString();
					break;
				}
			}
			if (TextUtils.isEmpty(content)) {
				content = "无";
			}
			return content.trim();
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.product_meta_list_item, null);
				MetaViewHolder holder = new MetaViewHolder();
				holder.tvTitle = (TextView)convertView.findViewById(R.id.tvTitle);
				holder.tvContent = (TextView)convertView.findViewById(R.id.tvContent);
				holder.tvContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.tvContent.getTextSize() + fontSizeOffset);
				convertView.setTag(holder);
			}
			
			MetaViewHolder holder = (MetaViewHolder)convertView.getTag();
			switch (position) {
			case 0:
				holder.tvTitle.setText(R.string.provider_name);
				break;
			case 1:
				holder.tvTitle.setText(R.string.provider_contact);
				break;
			case 2:
				holder.tvTitle.setText(R.string.provider_phone);
				break;
			case 3:
				holder.tvTitle.setText(R.string.provider_qq);
				break;
			case 4:
				holder.tvTitle.setText(R.string.provider_comments);
				break;
			}
			holder.tvContent.setText(getItem(position).toString());
			return convertView;
		}
		
	}
	
	/**
	 * Five fee rows: the serviceStandard field, then four productMetas entries keyed by the string
	 * resources that title them.
	 */
	private class FeeAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return 5;
		}

		@Override
		public Object getItem(int position) {
			String content = null;
			switch (position) {
			case 0:
				// Checked for null here because toString is called on the field directly; the meta
				// rows return null instead and fall through to the placeholder below.
				if (product.get("serviceStandard") == null) {
					content = "无";
				} else {
					content = product.get("serviceStandard").toString();
				}
				break;
			case 1:
				content = findProductMeta(getString(R.string.product_fee_include));
				break;
			case 2:
				content = findProductMeta(getString(R.string.product_fee_exclude));
				break;
			case 3:
				content = findProductMeta(getString(R.string.product_fee_self));
				break;
			case 4:
				content = findProductMeta(getString(R.string.product_shop));
				break;
			}
			if (TextUtils.isEmpty(content)) {
				content = "无";
			}
			return content.trim();
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.product_meta_list_item, null);
				MetaViewHolder holder = new MetaViewHolder();
				holder.tvTitle = (TextView)convertView.findViewById(R.id.tvTitle);
				holder.tvContent = (TextView)convertView.findViewById(R.id.tvContent);
				holder.tvContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.tvContent.getTextSize() + fontSizeOffset);
				convertView.setTag(holder);
			}
			
			MetaViewHolder holder = (MetaViewHolder)convertView.getTag();
			switch (position) {
			case 0:
				holder.tvTitle.setText(R.string.product_services);
				break;
			case 1:
				holder.tvTitle.setText(R.string.product_fee_include);
				break;
			case 2:
				holder.tvTitle.setText(R.string.product_fee_exclude);
				break;
			case 3:
				holder.tvTitle.setText(R.string.product_fee_self);
				break;
			case 4:
				holder.tvTitle.setText(R.string.product_shop);
				break;
			}
			holder.tvContent.setText(getItem(position).toString());
			return convertView;
		}
		
	}

	/**
	 * onStart and onStop bracket the activity for one analytics tracker, as onResume and onPause
	 * do for the other.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
}
