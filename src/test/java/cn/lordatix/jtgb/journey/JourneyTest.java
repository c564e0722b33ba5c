/*
 * Exercises the search screen (local, remote with paging, advanced conditions) and the journey,
 * day, location and item screens against the app's facades and the stub server. search and names
 * are public static so other test classes can use them to run a search and read the result names.
 * A remote result opened from the list is saved locally, which the tests show by reading the
 * journey or location through the facades after opening it.
 */
package cn.lordatix.jtgb.journey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import cn.lordatix.jtgb.AppTest;
import cn.lordatix.jtgb.GirandroidConfig;
import cn.lordatix.jtgb.R;
import cn.lordatix.jtgb.activity.AdvancedSearchSeetingActivity;
import cn.lordatix.jtgb.activity.BaiduMapActivity;
import cn.lordatix.jtgb.activity.DayActivity;
import cn.lordatix.jtgb.activity.ImageGalleryActivity;
import cn.lordatix.jtgb.activity.ItemActivity;
import cn.lordatix.jtgb.activity.ItemEditActivity;
import cn.lordatix.jtgb.activity.JourneyActivity;
import cn.lordatix.jtgb.activity.LocationActivity;
import cn.lordatix.jtgb.activity.OptionsAct;
import cn.lordatix.jtgb.activity.SearchActivity;
import cn.lordatix.jtgb.facade.JourneyFacade;
import cn.lordatix.jtgb.facade.MapFacade;
import cn.lordatix.jtgb.place.PlacesTest;
import com.baidu.mapapi.map.OverlayItem;
import gira.domain.Day;
import gira.domain.GiraObject;
import gira.domain.Item;
import gira.domain.Journey;
import gira.domain.Location;
import gira.domain.MediaFile;
import gira.domain.pojo.SearchResult;

/** J36–J37: search (local, remote with more pages, advanced) and the journey, location, day and item screens. */
public class JourneyTest extends AppTest {

	/**
	 * Returns the journey facade from the factory registry.
	 */
	static JourneyFacade journeys() {
		return (JourneyFacade) app().getGirandroidFactory("JOURNEY_FACTORY").getFacade();
	}

	/** Types the key, taps the search icon and waits until the local and the remote search are done. */
	public static SearchActivity search(SearchActivity act, String key) throws Exception {
		// The search counts as done once the progress bar is no longer visible.
		act.<android.widget.EditText> findViewById(R.id.etSearchInput).setText(key);
		act.findViewById(R.id.ivSearch).performClick();
		waitFor(() -> act.findViewById(R.id.pbSearching).getVisibility() != android.view.View.VISIBLE);
		return act;
	}

	/**
	 * Only SearchResult items are collected, so footer rows such as the loading row are skipped;
	 * an empty adapter gives an empty list.
	 */
	public static List<String> names(ListView lv) {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (lv.getAdapter().getItem(i) instanceof SearchResult) {
				l.add(((SearchResult) lv.getAdapter().getItem(i)).getName());
			}
		}
		return l;
	}

	@Test
	public void localSearchOpensJourneyAndLocation() throws Exception {
		// The local search for 武汉 lists a location and then a journey.
		SearchActivity act = search(start(SearchActivity.class, null), "武汉");
		ListView lv = act.findViewById(R.id.lvSearchResults);
		assertEquals("[武汉国际广场, 武汉过早两日游]", names(lv).toString());

		// Row 1 is the journey, so its intent targets JourneyActivity with _id 1. Row 0 is the
		// location, so its intent carries a subjects list whose first entry is location 1103.
		lv.performItemClick(null, 1, 1);
		Intent journey = nextStarted(act);
		assertEquals(JourneyActivity.class.getName(), journey.getComponent().getClassName());
		assertEquals(1L, journey.getLongExtra("_id", 0));
		lv.performItemClick(null, 0, 0);
		ArrayList<?> subjects = (ArrayList<?>) nextStarted(act).getSerializableExtra("subjects");
		assertEquals(1103L, ((Location) subjects.get(0)).getId());
	}

	@Test
	public void searchWithNoResult() throws Exception {
		// Counting SearchWS requests first lets the test check that the remote tap adds exactly
		// one.
		int asked = server.received("/SearchWS").size();
		SearchActivity act = search(start(SearchActivity.class, null), "没有这个词");
		ListView lv = act.findViewById(R.id.lvSearchResults);
		assertEquals(0, lv.getAdapter().getCount());
		// With no remote result, only the loading footer row is left, and names returns nothing.
		act.findViewById(R.id.remoteSearchLayout).performClick();
		assertEquals(1, lv.getAdapter().getCount());// 只有底部的“加载中”一行
		assertEquals(0, names(lv).size());
		assertEquals(asked + 1, server.received("/SearchWS").size());
	}

	@Test
	public void remoteSearchMorePagesAndJourneyFetchedIntoGiraDb() throws Exception {
		int asked = server.received("/SearchWS").size();
		SearchActivity act = search(start(SearchActivity.class, null), "美食");
		act.findViewById(R.id.remoteSearchLayout).performClick();
		ListView lv = act.findViewById(R.id.lvSearchResults);
		assertEquals("[江城美食两日游]", names(lv).toString());

		// 滚到底部停下：取下一页（从第 20 条起）
		Field f = SearchActivity.class.getDeclaredField("remoteScrollListner");
		f.setAccessible(true);
		lv.layout(0, 0, 480, 800);
		((AbsListView.OnScrollListener) f.get(act)).onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> server.received("/SearchWS").size() == asked + 2);
		// The second request is the next page; its arg2 is 20, the offset after the first page.
		assertEquals("20", server.received("/SearchWS").get(asked + 1).fields.get("arg2"));

		// Journey 2 is not stored before the click. Opening the result stores it with its days,
		// items and locations, then starts a screen with _id 2.
		assertEquals(null, journeys().getJourney(2));
		lv.performItemClick(null, 0, 0);
		Intent next = waitStarted(act);
		assertEquals(2L, next.getLongExtra("_id", 0));
		Journey journey = journeys().getJourney(2);
		assertEquals("江城美食两日游", journey.getName());
		Day day = journey.getDays().iterator().next();
		Item item = day.getItems().iterator().next();
		assertEquals(211L, item.getId());
		assertEquals(2001L, item.getLocations().iterator().next().getId());
	}

	@Test
	public void advancedSearchAndLocationFetched() throws Exception {
		SearchActivity act = start(SearchActivity.class, null);
		act.findViewById(R.id.btnSearchAdvanced).performClick();
		// The request is kept for the result, and the same start is also taken from the plain list
		// so it is not read by a later nextStarted.
		IntentForResult req = shadowOf(act).getNextStartedActivityForResult();
		nextStarted(act);// 同一次启动也在普通的列表里
		AdvancedSearchSeetingActivity adv = start(AdvancedSearchSeetingActivity.class, req.intent);
		adv.findViewById(R.id.rbLocation).performClick();
		adv.findViewById(R.id.tvGrade).performClick();// 星级在 OptionsAct 里选
		IntentForResult pick = shadowOf(adv).getNextStartedActivityForResult();
		nextStarted(adv);
		// Row 4 of the options is the 4-star choice shown as 4星及以上.
		OptionsAct options = start(OptionsAct.class, pick.intent);
		ListView list = options.findViewById(R.id.lvOptions);
		list.performItemClick(list.getChildAt(4), 4, 4);
		find(options.getWindow().getDecorView(), "确定").performClick();
		// Each result is handed back with receiveResult, matched to its request intent.
		shadowOf(adv).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(options).getResultIntent());
		assertEquals("4星及以上", text(adv, R.id.tvGrade));
		adv.findViewById(R.id.btnConfirm).performClick();
		shadowOf(act).receiveResult(req.intent, Activity.RESULT_OK, shadowOf(adv).getResultIntent());
		assertEquals("搜索条件 景点 4星及以上", text(act, R.id.search_condition_show));

		int asked = server.received("/SearchWS").size();
		search(act, "");// 没有关键字时只做远程的高级搜索
		ListView lv = act.findViewById(R.id.lvSearchResults);
		assertEquals("[户部巷, 吉庆街]", names(lv).toString());
		// arg1 carries the conditions as JSON, and the picked grade shows there as 4.
		assertTrue(server.received("/SearchWS").get(asked).fields.get("arg1").contains("\"grade\":4"));

		lv.performItemClick(null, 0, 0);
		Intent next = waitStarted(act);
		assertEquals(LocationActivity.class.getName(), next.getComponent().getClassName());
		MapFacade maps = (MapFacade) app().getGirandroidFactory(" MAP_FACTORY").getFacade();
		// Opening the remote location stored it, so the facade now finds 2001 by id.
		assertEquals("户部巷", maps.findLocationById(2001).getName());
	}

	/**
	 * Counts the application's registered receivers whose filter includes the download-done
	 * action.
	 */
	private static long doneReceivers() {
		return shadowOf(app()).getRegisteredReceivers().stream()
				.filter(r -> r.intentFilter.hasAction("cn.lordatix.jtgb.intent.action.DOWNLOAD_LOCATION_DONE")).count();
	}

	@Test
	public void journeyLocationAndDayScreens() throws Exception {
		JourneyActivity act = start(JourneyActivity.class, new Intent().putExtra("_id", 1L));
		assertEquals("武汉过早两日游", text(act, R.id.tvTitle));
		ListView summary = tab(act, "summary").findViewById(R.id.summary_journey_listview);
		assertEquals("交通台旅行社 过早一团", text(summary.getAdapter().getView(6, null, summary), R.id.tvMiddle));
		ExpandableListAdapter days = ((ExpandableListView) tab(act, "details").findViewById(R.id.detailsList)).getExpandableListAdapter();
		assertEquals("第一天", ((Day) days.getGroup(0)).getName());
		assertEquals("蔡林记吃热干面", ((Item) days.getChild(0, 1)).getName());
		Activity places = tab(act, "location");
		assertEquals(3, ((ListView) places.findViewById(R.id.lvLocations)).getAdapter().getCount());
		// paused and resumed: the download receiver is registered once, not once per resume; destroyed: let go
		android.app.Instrumentation screens = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
		// Pausing and resuming must leave exactly one receiver; destroying must leave none.
		screens.callActivityOnPause(places);
		screens.callActivityOnResume(places);
		assertEquals(1, doneReceivers());
		screens.callActivityOnPause(places);
		screens.callActivityOnDestroy(places);
		assertEquals(0, doneReceivers());

		// The journey's days go in as subjects with currentIndex 1, and the title must be that
		// day's travel date formatted as yyyy-MM-dd.
		ArrayList<GiraObject> subjects = new ArrayList<GiraObject>(journeys().getJourney(1).getDays());
		DayActivity day = start(DayActivity.class, new Intent().putExtra("subjects", subjects).putExtra("currentIndex", 1));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(((Day) subjects.get(1)).getTravelDate()), text(day, R.id.tvTitle));

		subjects = new ArrayList<GiraObject>();
		subjects.add(((MapFacade) app().getGirandroidFactory(" MAP_FACTORY").getFacade()).findLocationById(1001));
		LocationActivity loc = start(LocationActivity.class, new Intent().putExtra("subjects", subjects));
		// The location screen has a mediafiles tab.
		assertNotNull(shadowOf(loc.getTabHost()).getSpecByTag("mediafiles"));
		Activity tab = tab(loc, "details");
		ExpandableListView lv = tab.findViewById(R.id.detailsList);
		ExpandableListAdapter details = lv.getExpandableListAdapter();
		// Group 0 of the details holds the text, and group 1 holds the images.
		assertTrue(((String) details.getChild(0, 0)).startsWith("老通城始创于1929年"));
		assertEquals(2, details.getChildrenCount(1));// 两张图片
		// 已下载的图片在图库中打开
		File image = new File(GirandroidConfig.DOWNLOAD_ROOT_DIRECTORY + "/media/" + ((MediaFile) details.getChild(1, 0)).getId());
		// An empty file named after the media file's id in the media folder marks it as
		// downloaded, so the click opens the gallery, whose JSON extra names id 71003.
		image.getParentFile().mkdirs();
		image.createNewFile();
		((ExpandableListView.OnChildClickListener) details).onChildClick(lv, lv, 1, 0, 0);
		Intent gallery = nextStarted(tab);
		assertEquals(ImageGalleryActivity.class.getName(), gallery.getComponent().getClassName());
		assertTrue(gallery.getStringExtra("mediaFiles").contains("\"id\":71003"));

		// 景观：所在地图里的景点(类型 7)
		subjects.set(0, ((MapFacade) app().getGirandroidFactory(" MAP_FACTORY").getFacade()).findLocationById(1106));
		// Location 1106's view tab lists one place in its grid.
		GridView views = tab(start(LocationActivity.class, new Intent().putExtra("subjects", subjects)), "view").findViewById(R.id.locationGridView);
		assertEquals(1, views.getAdapter().getCount());
		assertEquals("搁笔亭", ((Location) views.getAdapter().getItem(0)).getName());
	}

	/** J27: a journey's 地图 shows that journey's places and name, whatever an earlier map left. */
	@Test
	public void journeyMapShowsItsPlaces() throws Exception {
		// A map is opened first from the food screen, so a journey map that kept that map's places
		// would fail the comparison below.
		start(BaiduMapActivity.class, PlacesTest.click(PlacesTest.food(), "地图"));
		JourneyActivity act = start(JourneyActivity.class, new Intent().putExtra("_id", 1L));
		((View) find(act.getWindow().getDecorView(), "地图").getParent()).performClick();
		BaiduMapActivity map = start(BaiduMapActivity.class, waitStarted(act));
		assertEquals("武汉过早两日游", text(map, R.id.tvTitle));
		List<Integer> shown = new ArrayList<Integer>();
		for (OverlayItem o : PlacesTest.overlay(map).getAllItem()) {
			// Overlay latitudes are integers in millionths of a degree. The journey's latitudes
			// are scaled by 1E6 and cast, so 30.569958 becomes 30569958, and the two lists must
			// match in order.
			shown.add(o.getPoint().getLatitudeE6());
		}
		List<Integer> places = new ArrayList<Integer>();
		for (Location l : journeys().getJourney(1).getLocations()) {
			places.add((int) (l.getPlace().getEarthPoint().getLatitude() * 1E6));
		}
		assertEquals(3, places.size());
		assertEquals(places, shown);
	}

	@Test
	public void itemEditedAndSaved() throws Exception {
		// The items of the journey's first day are passed as subjects.
		ArrayList<GiraObject> items = new ArrayList<GiraObject>(journeys().getJourney(1).getDays().iterator().next().getItems());
		ItemActivity act = start(ItemActivity.class, new Intent().putExtra("subjects", items));
		act.findViewById(R.id.btnEdit).performClick();
		IntentForResult req = shadowOf(act).getNextStartedActivityForResult();
		nextStarted(act);// 同一次启动也在普通的列表里
		ItemEditActivity edit = start(ItemEditActivity.class, req.intent);
		edit.<android.widget.EditText> findViewById(R.id.etName).setText("老通城吃三鲜豆皮");
		edit.findViewById(R.id.btnSave).performClick();
		// Saving finishes the edit screen.
		assertTrue(edit.isFinishing());

		// After the result, the item screen starts one whose first subject carries the new name.
		// The stored item is renamed too, and its location 1001 is kept.
		shadowOf(act).receiveResult(req.intent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
		Item shown = (Item) ((ArrayList<?>) nextStarted(act).getSerializableExtra("subjects")).get(0);
		assertEquals("老通城吃三鲜豆皮", shown.getName());
		assertEquals("老通城吃三鲜豆皮", journeys().getJourney(1).getDays().iterator().next().getItems().iterator().next().getName());
		assertEquals(1001L, shown.getLocations().iterator().next().getId());
	}
}
