/*
 * Shows a filterable, sortable list of locations for one category, chosen by the "types" intent
 * extra, above a pager of top recommended locations that flips pages by itself. onCreate builds a
 * LocationCriteria from that extra, reads the category's menu definition from the
 * LocationMenu.json asset, lays out one menu button per entry and fills the list through
 * resetList. Menu taps, sub-menu taps, the search box and the recommended toggle each change the
 * shared locationCriteria or the sort field. They then call resetList to re-query the
 * LocationFacade or sortList to reorder, and LocationAdapter redraws from the shared locations
 * list. Between onResume and onPause a Handler re-posts itself every 3000 ms to move the pager
 * forward.
 */
package cn.lordatix.jtgb.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.lordatix.jtgb.GirandroidApplication;
import cn.lordatix.jtgb.R;
import cn.lordatix.jtgb.criteria.LocationCriteria;
import cn.lordatix.jtgb.facade.LocationFacade;
import cn.lordatix.jtgb.factory.LocationFactory;
import cn.lordatix.jtgb.map.view.LocationsOverlayBuilder;
import cn.lordatix.jtgb.util.BitmapUtils;
import cn.lordatix.jtgb.util.LocationComparator;
import cn.lordatix.jtgb.util.TextUtils;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import cn.lordatix.jtgb.view.RankView;
import cn.lordatix.jtgb.view.SubMenuView;

import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.google.analytics.tracking.android.EasyTracker;
import com.umeng.analytics.MobclickAgent;

import gira.domain.Location;
import gira.domain.pojo.EarthPoint;
import gira.domain.util.CalculateDistance;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocationsAct extends FragmentActivity implements View.OnClickListener, SubMenuView.SubMenuListener,
        AdapterView.OnItemClickListener, ViewPager.OnPageChangeListener {
    /**
     * Number of recommended locations that initViewPager asks the facade for, one pager page each.
     */
    public static final int TOP_RANK = 6;
    private LinearLayout llMenu;
    /**
     * Array for the current mainType read from the asset; each element is read for "name", "label"
     * and an optional "sub" array. It stays null when the asset or the key is absent, and then no
     * menu buttons are built.
     */
    private JSONArray menuArray;
    private ScrollView svSubMenu;
    /**
     * Menu button views in layout order; onClick uses membership in this list to tell menu buttons
     * from other views.
     */
    private ArrayList<View> menus;
    /**
     * Menu button whose sub-menu is showing in svSubMenu, or null when none is open; tapping the
     * same button again closes it.
     */
    private View openedMenu;
    /**
     * First element of the "types" extra. Positive values are category types and -100 switches to
     * promotion mode; it picks the title, the menu key, the default sort, the row layout and the
     * screen opened on item click.
     */
    private int mainType;
    private ListView lvLocations;
    /**
     * Current query result, shared with LocationAdapter, onItemClick and onMap; resetList replaces
     * it and sortList reorders it in place.
     */
    private ArrayList<Location> locations;
    private TextView tvTitle;
    private TextView tvUpcomingSoon;
    private LocationCriteria locationCriteria;
    /**
     * Last known device position, refreshed before each query and each sort; null when the
     * application has no fix.
     */
    private EarthPoint myPoint;
    /**
     * Name of the chosen "order" sub-menu entry; empty means default ordering.
     */
    private String sort = "";
    private LinearLayout llSearch;
    private EditText etKey;
    private LocationFacade locationFacade;
    private ViewPager vpImages;
    private ImageView[] ivImages;
    private TextView tvImagesIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.act_locations);

        llMenu = (LinearLayout) findViewById(R.id.llMenu);
        svSubMenu = (ScrollView) findViewById(R.id.svSubMenu);
        lvLocations = (ListView) findViewById(R.id.lvLocations);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvUpcomingSoon = (TextView) findViewById(R.id.tvUpcomingSoon);
        llSearch = (LinearLayout) findViewById(R.id.llSearch);
        vpImages = (ViewPager) findViewById(R.id.vpImages);
        tvImagesIndex = (TextView) findViewById(R.id.tvImagesIndex);
        etKey = (EditText) findViewById(R.id.etKey);

        lvLocations.setCacheColorHint(Color.TRANSPARENT);
        // The adapter is attached before any data loads; getCount returns 0 while locations is
        // null.
        lvLocations.setAdapter(new LocationAdapter());
        lvLocations.setOnItemClickListener(this);

        menus = new ArrayList<View>();

        locationCriteria = new LocationCriteria();
        // Everything below needs a non-empty types extra; without one the facade is never looked
        // up and the list stays empty.
        int[] types = this.getIntent().getIntArrayExtra("types");
        if (types != null && types.length > 0) {
            mainType = types[0];
            // Positive types filter the query by the whole passed array. -100 sets the promotion
            // flag and leaves types null, and any other value leaves the criteria unfiltered.
            if (mainType > 0) {
                this.locationCriteria.types = types;
            } else if (mainType == -100) {
                this.locationCriteria.promotion = true;
            }

            // The facade comes from the application's factory registry by key and must be set
            // before resetList and initViewPager, which both query it.
            LocationFactory factory = (LocationFactory) ((GirandroidApplication) this.getApplication())
                    .getGirandroidFactory("LOCATION_FACTORY");
            this.locationFacade = (LocationFacade) factory.getFacade();

            layoutTitle();

            // initMenuObject must run before layoutMenus because it fills menuArray for the
            // current mainType.
            initMenuObject();
            layoutMenus();

            resetList();

            this.initViewPager();
        }
    }

    /**
     * Maps mainType to the title string. Case 3 also hides the footer and -100 hides the map
     * button; an unmatched value leaves the title null.
     */
    private void layoutTitle() {
        String title = null;
        switch (mainType) {
        case 1:
            title = this.getString(R.string.food);
            break;
        case 2:
            title = this.getString(R.string.room);
            break;
        case 3:
            title = this.getString(R.string.rentcar);
            findViewById(R.id.llFooter).setVisibility(View.GONE);
            break;
        case 4:
            title = this.getString(R.string.commodity);
            break;
        case 5:
            title = this.getString(R.string.fun);
            break;
        case 6:
            title = this.getString(R.string.view);
            break;
        case -100:
            title = this.getString(R.string.promotion_location);
            findViewById(R.id.btnMap).setVisibility(View.GONE);
            break;
        }
        tvTitle.setText(title);
    }

    /**
     * Each button takes an equal share of the row (width 0, weight 1) and stores its JSONObject as
     * the view tag, which onMenuClicked, openMenu and onSubMenuClicked read back. The icon is the
     * drawable whose resource name equals the entry's "name".
     */
    private void layoutMenus() {
        if (menuArray != null) {
            for (int i = 0; i < menuArray.length(); i++) {
                JSONObject object = menuArray.optJSONObject(i);
                String label = object.optString("label");
                String name = object.optString("name");
                View view = this.getLayoutInflater().inflate(R.layout.ci_menu, null);
                TextView tv = (TextView) view.findViewById(R.id.tvLabel);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                tv.setText(label);
                ImageView iv = (ImageView) view.findViewById(R.id.ivLabel);
                // getIdentifier returns 0 when no drawable has that name.
                iv.setImageResource(this.getResources().getIdentifier(name, "drawable", this.getPackageName()));
                view.setTag(object);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.FILL_PARENT);
                params.weight = 1;
                llMenu.addView(view, params);
                // Hiding the first button's divider leaves dividers only between buttons.
                if (i == 0) {
                    view.findViewById(R.id.vSplit).setVisibility(View.GONE);
                }
                this.menus.add(view);
                view.setOnClickListener(this);
            }
        }
    }

    /**
     * Reads the whole asset into a string and takes the array stored under mainType as text, so
     * mainType 2 reads key "2". A read or parse failure is printed and leaves menuArray null, and
     * the finally block closes the stream in every case.
     */
    private void initMenuObject() {
        InputStream is = null;
        try {
            is = this.getAssets().open("LocationMenu.json");
            if (is != null) {
                String jsonString = TextUtils.stringFromStream(is);
                if (!android.text.TextUtils.isEmpty(jsonString)) {
                    JSONObject object = new JSONObject(jsonString);
                    menuArray = object.optJSONArray(String.valueOf(mainType));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Full refresh: update the position, re-query with the current criteria, show tvUpcomingSoon
     * when the result is null or empty, then sort and redraw. Every filter method ends by calling
     * this.
     */
    private void resetList() {
        this.setMyPoint();

        this.locations = this.locationFacade.findLocationsByCriteria(this.locationCriteria);
        if (this.locations != null && this.locations.size() > 0) {
            tvUpcomingSoon.setVisibility(View.GONE);
        } else {
            tvUpcomingSoon.setVisibility(View.VISIBLE);
        }
        sortList();
        LocationAdapter adapter = (LocationAdapter) lvLocations.getAdapter();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Only the menu buttons are registered with this listener, in layoutMenus.
        if (this.menus.contains(v)) {
            onMenuClicked(v);
        }
    }

    /**
     * An entry named "chengetuijian" acts as a toggle and opens no sub-menu. It flips
     * onlyRecommended, re-queries, then recolours its label and swaps its icon to match the new
     * state, and returns without touching openedMenu. Any other button opens its sub-menu or
     * closes it if already open.
     */
    public void onMenuClicked(View v) {
        if (v != null) {
            JSONObject object = (JSONObject) v.getTag();
            String name = object.optString("name");
            if ("chengetuijian".equals(name)) {
                filterLocationOnlyRecommended(!locationCriteria.onlyRecommended);
                TextView tvLabel = (TextView) v.findViewById(R.id.tvLabel);
                ImageView iv = (ImageView) v.findViewById(R.id.ivLabel);
                if (locationCriteria.onlyRecommended) {
                    tvLabel.setTextColor(0xFFEAEB6F);
                    iv.setImageResource(R.drawable.chengetuijian_filter);
                } else {
                    tvLabel.setTextColor(Color.WHITE);
                    iv.setImageResource(R.drawable.chengetuijian);
                }
                return;
            }
        }

        if (this.openedMenu == v) {
            closeMenu();
        } else {
            openMenu(v);
        }
    }

    /**
     * Clears the previous sub-menu and every button's background, marks v with the arrow
     * background and builds a SubMenuView from the entry's "sub" array. It passes 3 to reset for
     * the entry named "regiontag" and 4 for all others.
     */
    private void openMenu(View v) {
        svSubMenu.removeAllViews();
        for (View view : menus) {
            view.setBackgroundColor(Color.TRANSPARENT);
        }
        this.openedMenu = v;
        this.svSubMenu.setVisibility(View.VISIBLE);
        v.setBackgroundResource(R.drawable.btn_with_arrow);
        SubMenuView subMenu = new SubMenuView(this);
        JSONObject object = (JSONObject) v.getTag();
        String name = object.optString("name");
        JSONArray array = object.optJSONArray("sub");
        if ("regiontag".equals(name)) {
            subMenu.reset(array, 3);
        } else {
            subMenu.reset(array, 4);
        }
        subMenu.setListener(this);
        this.svSubMenu.addView(subMenu);
    }

    /**
     * Also called from onPause, so a sub-menu is closed when the activity comes back.
     */
    public void closeMenu() {
        for (View view : menus) {
            view.setBackgroundColor(Color.TRANSPARENT);
        }

        this.svSubMenu.setVisibility(View.GONE);
        this.openedMenu = null;
    }

    /**
     * The parent menu's "name" selects which criterion changes, and the tapped child's "name" is
     * the new value. An empty value resets that filter and puts the parent's own label back on the
     * button; otherwise the button shows the child's label. Nothing happens when no menu is open
     * or the child has no tag.
     */
    @Override
    public void onSubMenuClicked(View v) {
        if (this.openedMenu != null) {
            JSONObject tag = (JSONObject) this.openedMenu.getTag();
            String name = tag.optString("name");

            JSONObject object = (JSONObject) v.getTag();
            if (object != null) {
                String menuName = object.optString("name");

                TextView tvLabel = (TextView) this.openedMenu.findViewById(R.id.tvLabel);
                if (tvLabel != null) {
                    // Sorting reorders the current list without a new query.
                    if ("order".equals(name)) {
                        sort = menuName;
                        sortList();
                        LocationAdapter adapter = (LocationAdapter) lvLocations.getAdapter();
                        adapter.notifyDataSetChanged();
                    } else if ("price".equals(name)) {
                        filterPrice(menuName);
                    } else if ("region".equals(name)) {
                        filterRegion(menuName);
                    } else if ("location_type".equals(name)) {
                        filterLocationType(menuName);
                    } else if ("chengetuijian".equals(name)) {
                        // toggled directly in onMenuClicked
                    } else {
                        // Any other parent name becomes a key in criteria.tags, with the child's
                        // name as its value.
                        filterTags(name, menuName);
                    }

                    // When tvLabel is missing, no criterion changes, but the menu still closes.
                    if (android.text.TextUtils.isEmpty(menuName)) {
                        tvLabel.setText(tag.optString("label"));
                    } else {
                        tvLabel.setText(object.optString("label"));
                    }
                }
                closeMenu();
            }
        }
    }

    /**
     * An empty value removes the key. The "type" key is special-cased: value "promotion" removes
     * any stored type tag and sets the promotion flag, and any other value clears the flag and
     * stores the tag. For example, ("type", "promotion") leaves tags without "type" and promotion
     * true, and ("type", "") sets promotion false and removes the tag.
     */
    private void filterTags(String name, String menuName) {
        if (android.text.TextUtils.isEmpty(menuName)) {
            if ("type".equals(name)) {
                this.locationCriteria.promotion = false;
            }
            this.locationCriteria.tags.remove(name);
        } else {
            if ("type".equals(name)) {
                if ("promotion".equals(menuName)) {
                    this.locationCriteria.tags.remove(name);
                    this.locationCriteria.promotion = true;
                } else {
                    this.locationCriteria.promotion = false;
                    this.locationCriteria.tags.put(name, menuName);
                }
            } else {
                this.locationCriteria.tags.put(name, menuName);
            }
        }

        resetList();
    }

    /**
     * The value has the form "min-max": "50-100" gives minPrice 50.0 and maxPrice 100.0, and both
     * parts must parse as doubles. Empty values, or any value that does not split into exactly two
     * parts, set both bounds to -1.
     */
    private void filterPrice(String name) {
        if (!android.text.TextUtils.isEmpty(name)) {
            String[] prices = name.split("-");
            if (prices != null && prices.length == 2) {
                this.locationCriteria.minPrice = Double.parseDouble(prices[0]);
                this.locationCriteria.maxPrice = Double.parseDouble(prices[1]);
                resetList();
                return;
            }
        }

        this.locationCriteria.minPrice = -1;
        this.locationCriteria.maxPrice = -1;
        resetList();
    }

    /**
     * Region values are numeric ids written as text, so "12" sets regionId 12; an empty value sets
     * -1.
     */
    private void filterRegion(String name) {
        if (android.text.TextUtils.isEmpty(name)) {
            this.locationCriteria.regionId = -1;
        } else {
            this.locationCriteria.regionId = Integer.parseInt(name);
        }
        resetList();
    }

    /**
     * Replaces the whole types array with one type, so "3" gives {3}. An empty value sets types to
     * null, which also drops any types passed in the intent.
     */
    private void filterLocationType(String name) {
        if (android.text.TextUtils.isEmpty(name)) {
            this.locationCriteria.types = null;
        } else {
            this.locationCriteria.types = new int[1];
            this.locationCriteria.types[0] = Integer.valueOf(name);
        }
        resetList();
    }

    private void filterLocationOnlyRecommended(boolean onlyRecommended) {
        this.locationCriteria.onlyRecommended = onlyRecommended;
        resetList();
    }

    /**
     * Copies altitude, latitude and longitude from the application's last known fix into a new
     * EarthPoint. It runs before every query and every sort so that distances match the current
     * position.
     */
    private void setMyPoint() {
        GirandroidApplication application = (GirandroidApplication) this.getApplication();
        android.location.Location location = application.getLastKnownLocation();
        if (location != null) {
            this.myPoint = new EarthPoint();
            myPoint.setAltitude(location.getAltitude());
            myPoint.setLatitude(location.getLatitude());
            myPoint.setLongitude(location.getLongitude());
        } else {
            this.myPoint = null;
        }
    }

    /**
     * Sorts in place. An empty sort uses the default comparator with the device position, or the
     * discount comparator in -100 mode. "dianping" sorts by rating and "distance" by distance from
     * the position; any other value keeps the query order. A null GeoPoint is passed when there is
     * no fix.
     */
    private void sortList() {
        if (this.locations != null) {
            setMyPoint();

            if (android.text.TextUtils.isEmpty(sort)) {
                if (this.mainType != -100) {
                    GeoPoint gp = null;
                    if (this.myPoint != null) {
                        // GeoPoint takes integer microdegrees: latitude 31.2304 becomes 31230400,
                        // with any further digits truncated by the int cast.
                        gp = new GeoPoint((int) (this.myPoint.getLatitude() * 1E6),
                                (int) (this.myPoint.getLongitude() * 1E6));
                    }
                    Collections.sort(locations,
                            LocationComparator.getComparatorOfDefault(gp));
                } else {
                    Collections.sort(locations,
                            LocationComparator.getComparatorOfDiscount());
                }
            } else if ("dianping".equals(sort)) {
                Collections.sort(locations,
                        LocationComparator.getComparatorOfRating());
            } else if ("distance".equals(sort)) {
                GeoPoint gp = null;
                if (this.myPoint != null) {
                    gp = new GeoPoint((int) (this.myPoint.getLatitude() * 1E6),
                            (int) (this.myPoint.getLongitude() * 1E6));
                }
                Collections.sort(locations,
                        LocationComparator.getComparatorOfDistance(gp));
            }
        }
    }

    public void onReturn(View v) {
        this.finish();
    }

    /**
     * Shows the search bar if it is hidden, and hides it if it is showing.
     */
    public void onShowSearch(View v) {
        if (llSearch.getVisibility() == View.VISIBLE) {
            llSearch.setVisibility(View.GONE);
        } else {
            llSearch.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Re-queries only when the keyword actually changes. An empty box clears an existing keyword,
     * and submitting the same text again does nothing.
     */
    public void onSearch(View v) {
        String key = etKey.getText().toString();
        if (android.text.TextUtils.isEmpty(key)) {
            if (!android.text.TextUtils.isEmpty(locationCriteria.keyword)) {
                locationCriteria.keyword = null;
                resetList();
            }
        } else {
            if (!key.equals(locationCriteria.keyword)) {
                locationCriteria.keyword = key;
                resetList();
            }
        }
    }

    /**
     * Passes the first criteria type as the "type" extra. When types is null (promotion mode, or
     * after clearing the location_type filter) no extra is sent.
     */
    public void onYaoyao(View v) {
        Intent intent = new Intent(this, YaoYaoAct.class);

        if (locationCriteria != null && locationCriteria.types != null && locationCriteria.types.length > 0) {
            intent.putExtra("type", locationCriteria.types[0]);
        }

        this.startActivity(intent);
    }

    public void onToolbox(View v) {
        Intent intent = new Intent(this, ToolboxAct.class);
        this.startActivity(intent);
    }

    public void onDownload(View v) {
        Intent intent = new Intent(this, SettingsAct.class);
        intent.putExtra("gotoDownload", true);
        this.startActivity(intent);
    }

    /**
     * The map screen gets only the title through the intent; the location list and both markers
     * are handed to the shared LocationsOverlayBuilder singleton first. Bounds are set to each
     * drawable's intrinsic size so the markers draw at natural size. Nothing happens while the
     * list is empty.
     */
    public void onMap(View v) {
        if (locations != null && locations.size() > 0) {
            LocationsOverlayBuilder builder = LocationsOverlayBuilder.singleton();
            builder.setLocations(locations);

            Drawable marker = this.getResources().getDrawable(R.drawable.location_unselected);
            marker.setBounds(0, 0, marker.getIntrinsicWidth(), marker.getIntrinsicHeight());
            builder.setDefaultMarker(marker);

            marker = this.getResources().getDrawable(R.drawable.location_selected);
            marker.setBounds(0, 0, marker.getIntrinsicWidth(), marker.getIntrinsicHeight());
            builder.setOtherMarker(marker);

            Intent intent = new Intent(this, BaiduMapActivity.class);
            intent.putExtra("title", tvTitle.getText().toString());
            startActivity(intent);
        }
    }

    /**
     * position indexes the same locations list the adapter reads. Positive mainType opens
     * LocationAct, -100 opens LocationPromotionAct, and any other value does nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Location location = locations.get(position);
        if (location != null) {
            if (this.mainType > 0) {
                Intent intent = new Intent(this, LocationAct.class);
                intent.putExtra("location", location);
                startActivity(intent);
            } else if (this.mainType == -100) {
                Intent intent = new Intent(this, LocationPromotionAct.class);
                intent.putExtra("location", location);
                startActivity(intent);
            }
        }
    }

    /**
     * Builds one ImageView per recommended location from its first slide image id. It tries the
     * local rectangle thumbnail first and otherwise loads from the server path with an "_R"
     * suffix, showing image_rect_bg until then. Each view carries its Location as tag for the
     * click listener, and the index label starts at page 0. ivImages stays null when nothing is
     * recommended, and onResume checks for that.
     */
    private void initViewPager() {
        // This local list shadows the locations field, so the pager content is independent of the
        // filtered list.
        ArrayList<Location> locations = this.locationFacade.findLocationsofRecommendRank(TOP_RANK);
        if (locations != null && locations.size() > 0) {
            ivImages = new ImageView[locations.size()];
            int i = 0;
            for (Location location : locations) {
                ivImages[i] = new ImageView(this);
                Bitmap bitmap = null;
                if (location.getSlideImagesId() != null && location.getSlideImagesId().length > 0) {
                    long imageId = location.getSlideImagesId()[0];
                    ivImages[i].setScaleType(ImageView.ScaleType.FIT_XY);
                    bitmap = BitmapUtils.getRectThumbnail(imageId);
                    if (bitmap == null) {
                        UrlImageViewHelper.setUrlDrawable(ivImages[i], cn.lordatix.jtgb.GirandroidConfig.toServer("http://203.0.113.58/GiraImage/")
                                + "bitmapcache927/" + imageId + "_R", R.drawable.image_rect_bg);
                    } else {
                        ivImages[i].setImageBitmap(bitmap);
                    }
                } else {
                    ivImages[i].setImageBitmap(bitmap);
                }

                ivImages[i].setTag(location);
                ivImages[i].setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Location location = (Location) v.getTag();
                        if (location != null) {
                            Intent intent = new Intent(LocationsAct.this, LocationAct.class);
                            intent.putExtra("location", location);
                            LocationsAct.this.startActivity(intent);
                        }
                    }
                });
                i++;
            }

            vpImages.setAdapter(new MyPagerAdapter());
            vpImages.setOnPageChangeListener(this);
            updatePageIndex(0);
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    /**
     * Keeps the index label in step with both swipes and handler-driven page changes.
     */
    @Override
    public void onPageSelected(int arg0) {
        updatePageIndex(arg0);
    }

    /**
     * Page 0 of 6 images shows "<1/6>".
     */
    private void updatePageIndex(int page) {
        tvImagesIndex.setText("<" + (page + 1) + "/" + ivImages.length + ">");
    }

    /**
     * Pages are the prebuilt ivImages views. instantiateItem adds the existing view and returns it
     * as its key, so isViewFromObject compares identity, and destroyItem only detaches the view.
     * The views are reused, never recreated.
     */
    private class MyPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return ivImages.length;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ViewPager pager = (ViewPager) container;
            pager.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ViewPager pager = (ViewPager) container;
            pager.addView(ivImages[position], 0);
            return ivImages[position];
        }

    }

    /**
     * Reads the activity's locations field directly, so the list shows new data after resetList
     * replaces the field and calls notifyDataSetChanged.
     */
    private class LocationAdapter extends BaseAdapter {
        /**
         * Replaced in the constructor by now minus one calendar day; the discount badge shows only
         * when the discount ends after this cutoff, which is fixed when the adapter is built.
         */
        private long yesterday = System.currentTimeMillis();

        public LocationAdapter() {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(System.currentTimeMillis());
            cal.add(Calendar.DATE, -1);
            yesterday = cal.getTimeInMillis();
        }

        @Override
        public int getCount() {
            return LocationsAct.this.locations == null ? 0 : LocationsAct.this.locations.size();
        }

        @Override
        public Object getItem(int position) {
            return LocationsAct.this.locations != null ? LocationsAct.this.locations.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates a row only when there is no recycled view and caches its child views in a
         * holder. The RankView is created in code and added to llRating at inflation only, so a
         * recycled row never gets a second one.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LocationsAct.this.getLayoutInflater().inflate(R.layout.li_location, null);
                AdapterViewHolder holder = new AdapterViewHolder();
                holder.ivLocation = (ImageView) convertView.findViewById(R.id.ivLocation);
                holder.tvLabel1 = (TextView) convertView.findViewById(R.id.tvLabel1);
                holder.tvLabel2 = (TextView) convertView.findViewById(R.id.tvLabel2);
                holder.tvLabel3 = (TextView) convertView.findViewById(R.id.tvLabel3);
                holder.tvLabel4 = (TextView) convertView.findViewById(R.id.tvLabel4);
                holder.tvLabel5 = (TextView) convertView.findViewById(R.id.tvLabel5);
                holder.tvLabel6 = (TextView) convertView.findViewById(R.id.tvLabel6);
                LinearLayout llRating = (LinearLayout) convertView.findViewById(R.id.llRating);
                holder.rvRank = new RankView(LocationsAct.this);
                holder.tvLabel7 = (TextView) convertView.findViewById(R.id.tvLabel7);
                llRating.addView(holder.rvRank);
                holder.ivDiscount = (ImageView) convertView.findViewById(R.id.ivDiscount);
                convertView.setTag(holder);
            }
            AdapterViewHolder holder = (AdapterViewHolder) convertView.getTag();
            Location location = (Location) this.getItem(position);

            // An id above 0 uses the local square thumbnail, or loads from the server showing
            // image_square_bg until it arrives. Other ids get the placeholder directly; every path
            // sets the image, so a recycled row never keeps an earlier row's picture.
            long locationImageId = location.getImageId();
            if (locationImageId > 0) {
                Bitmap bitmap = BitmapUtils.getSquareThumbnail(locationImageId);
                if (bitmap == null) {
                    UrlImageViewHelper.setUrlDrawable(holder.ivLocation,
                            cn.lordatix.jtgb.GirandroidConfig.toServer("http://203.0.113.58/GiraImage/") + "bitmapcache927/" + locationImageId,
                            R.drawable.image_square_bg);
                } else {
                    holder.ivLocation.setImageBitmap(bitmap);
                }
            } else {
                holder.ivLocation.setImageDrawable(LocationsAct.this.getResources().getDrawable(
                        R.drawable.image_square_bg));
            }

            String tag = "";

            // Only the first space-separated word is shown, so "hotpot spicy" becomes "hotpot".
            if (!android.text.TextUtils.isEmpty(location.getTag())) {
                String[] tags = location.getTag().split(" ");
                if (tags != null && tags.length > 0) {
                    tag = tags[0];
                }
            }

            StringBuilder sbDistance = new StringBuilder();
            // Distance is shown only with a fix whose latitude and longitude are both non-zero and
            // a location whose place has an earth point. The code treats the result as metres:
            // 850.7 shows "850m", and 2345 becomes 2.345 and shows "2.3km".
            if (LocationsAct.this.myPoint != null && LocationsAct.this.myPoint.getLatitude() != 0
                    && LocationsAct.this.myPoint.getLongitude() != 0 && location.getPlace() != null
                    && location.getPlace().getEarthPoint() != null) {
                double distance = CalculateDistance.calculate(LocationsAct.this.myPoint, location.getPlace()
                        .getEarthPoint());

                if (distance < 1000) {
                    sbDistance.append((int) distance);
                    sbDistance.append("m");
                } else {
                    distance = distance / 1000;
                    sbDistance.append(String.format("%.1f", distance));
                    sbDistance.append("km");
                }
            }

            // Category rows choose labels by place type: 6 shows the view-price label, 2 the
            // room-price label and also shows tvLabel7, 1 or 5 the cost label. Any other type puts
            // the tag in tvLabel3 and blanks the price fields. Every branch sets tvLabel6
            // visibility, because rows are recycled.
            if (LocationsAct.this.mainType > 0) {
                holder.tvLabel1.setText(location.getName());
                holder.tvLabel5.setText(location.getAddr());
                holder.tvLabel7.setVisibility(View.GONE);
                if (location.getPlace().getType() == 6) {
                    holder.tvLabel2.setText(tag);
                    holder.tvLabel3.setText(R.string.location_view_price);
                    holder.tvLabel4.setText(String.format("%.2f", location.getPrice()));
                    if (sbDistance.length() > 0) {
                        holder.tvLabel6.setVisibility(View.VISIBLE);
                        holder.tvLabel6.setText(sbDistance.toString());
                    } else {
                        holder.tvLabel6.setVisibility(View.GONE);
                    }
                } else if (location.getPlace().getType() == 2) {
                    holder.tvLabel2.setText(tag);
                    holder.tvLabel3.setText(R.string.location_room_price);
                    holder.tvLabel4.setText(String.format("%.2f", location.getPrice()));
                    if (sbDistance.length() > 0) {
                        holder.tvLabel6.setVisibility(View.VISIBLE);
                        holder.tvLabel6.setText(sbDistance.toString());
                    } else {
                        holder.tvLabel6.setVisibility(View.GONE);
                    }
                    holder.tvLabel7.setVisibility(View.VISIBLE);
                } else if (location.getPlace().getType() == 1
                        || location.getPlace().getType() == 5) {
                    holder.tvLabel2.setText(tag);
                    holder.tvLabel3.setText(R.string.location_cost);
                    holder.tvLabel4.setText(String.format("%.2f", location.getPrice()));
                    if (sbDistance.length() > 0) {
                        holder.tvLabel6.setVisibility(View.VISIBLE);
                        holder.tvLabel6.setText(sbDistance.toString());
                    } else {
                        holder.tvLabel6.setVisibility(View.GONE);
                    }
                } else {
                    holder.tvLabel2.setText("");
                    holder.tvLabel3.setText(tag);
                    holder.tvLabel4.setText("");
                    if (sbDistance.length() > 0) {
                        holder.tvLabel6.setVisibility(View.VISIBLE);
                        holder.tvLabel6.setText(sbDistance.toString());
                    } else {
                        holder.tvLabel6.setVisibility(View.GONE);
                    }
                }
                holder.rvRank.setRank(location.getDianpingRank());
                // The discount badge needs a non-empty discount name and an end time after the
                // cutoff in yesterday.
                if (!android.text.TextUtils.isEmpty(location.getDiscountName())
                        && location.getDiscountEndTime() > yesterday) {
                    holder.ivDiscount.setVisibility(View.VISIBLE);
                } else {
                    holder.ivDiscount.setVisibility(View.GONE);
                }
            } else if (LocationsAct.this.mainType == -100) {
                holder.tvLabel1.setText(location.getName());

                if (sbDistance.length() > 0) {
                    holder.tvLabel6.setVisibility(View.VISIBLE);
                    holder.tvLabel6.setText(sbDistance.toString());
                } else {
                    holder.tvLabel6.setVisibility(View.GONE);
                }

                holder.rvRank.setRank(location.getDianpingRank());
                holder.tvLabel3.setText(location.getDiscountName());
                holder.tvLabel4.setText("");
                // A new formatter is built for each row, using the default time zone.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                holder.tvLabel5.setText(sdf.format(new Date(location.getDiscountStartTime())) + "至"
                        + sdf.format(new Date(location.getDiscountEndTime())));
                holder.tvLabel7.setVisibility(View.GONE);
            }

            return convertView;
        }
    }

    /**
     * Caches a row's child views so getView does not call findViewById on recycled rows.
     */
    static class AdapterViewHolder {
        ImageView ivLocation;
        TextView tvLabel1;
        TextView tvLabel2;
        TextView tvLabel3;
        TextView tvLabel4;
        TextView tvLabel5;
        TextView tvLabel6;
        TextView tvLabel7;
        ImageView ivDiscount;
        RankView rvRank;
    }

    /**
     * Message 1 moves the pager one page forward with animation and wraps from the last page to
     * the first (6 images at item 5 go to item 0). It then re-posts itself after 3000 ms, which
     * makes a loop that only removeMessages(1) in onPause stops.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                int totalcount = ivImages.length;
                int currentItem = vpImages.getCurrentItem();
                int i = (currentItem + 1 == totalcount ? 0 : currentItem + 1);
                vpImages.setCurrentItem(i, true);
                this.sendEmptyMessageDelayed(1, 3000);
                break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Auto-advance starts only with more than one image; the null check matters because the
        // handler reads ivImages.length.
        if (ivImages != null && ivImages.length > 1) {
            mHandler.sendEmptyMessageDelayed(1, 3000);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        this.closeMenu();

        // Stops the advance loop while paused; onResume starts it again, so only one chain of
        // messages runs at a time.
        mHandler.removeMessages(1);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Google Analytics
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Google Analytics
        EasyTracker.getInstance(this).activityStop(this);
    }

}
