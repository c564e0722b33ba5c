/*
 * Robolectric tests of the fm927 traffic map: markers checked against the server's statuses,
 * expiry by valid time, the fields each poll sends, and a driving-route search walked through four
 * screens. setUp moves the stub server's clock to 1 s past a 20 s boundary, sets the device clock
 * to match and binds the polling service, which tearDown destroys. Map checks compare two maps
 * keyed by location id: arrows read by reflection from the view's markers, and arrows derived from
 * a fresh server answer. Each screen started for result is launched by hand from the intent its
 * caller recorded, and back() returns the result to the caller.
 */
package cn.lordatix.jtgb.traffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.mapapi.search.MKRoute;
import com.baidu.mapapi.search.MKSuggestionInfo;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import cn.lordatix.jtgb.AppTest;
import cn.lordatix.jtgb.R;
import cn.lordatix.jtgb.fm927.component.FM927BaiduMapAct;
import cn.lordatix.jtgb.fm927.component.FM927PointSearchAct;
import cn.lordatix.jtgb.fm927.component.FM927RoadSearchAct;
import cn.lordatix.jtgb.fm927.component.FM927SelectPoiAct;
import cn.lordatix.jtgb.fm927.component.FM927TrafficAService;
import cn.lordatix.jtgb.fm927.domain.TrafficInfo;
import cn.lordatix.jtgb.fm927.domain.net.TrafficDeltaResult;
import cn.lordatix.jtgb.fm927.service.IResourceCacheService;
import cn.lordatix.jtgb.fm927.service.impl.DefaultServiceLocator;
import cn.lordatix.jtgb.fm927.service.impl.FM927TrafficService;
import cn.lordatix.jtgb.map.domain.AnimatedMarker;
import cn.lordatix.jtgb.map.domain.BlinkMarker;
import cn.lordatix.jtgb.map.view.BMAMapView;

import stubserver.StubServer.Request;

/**
 * J11–J12: the traffic map and route search. The app's fm927 classes read the device clock
 * (System.currentTimeMillis) from Robolectric's clock, set to the server's, so the looper's time moves both.
 */
@Config(instrumentedPackages = "cn.lordatix.jtgb.fm927")
public class TrafficMapTest extends AppTest {

	/**
	 * Indexed by traffic status: 1 gives arrow_green and 4 gives arrow_red; slot 0 holds 0, and
	 * any status above 4 makes arrows() throw ArrayIndexOutOfBoundsException.
	 */
	private static final int[] ARROWS = { 0, R.drawable.arrow_green, R.drawable.arrow_yellow, R.drawable.arrow_dark_red,
			R.drawable.arrow_red };

	/**
	 * Bound anew in every setUp and destroyed in tearDown, so no test reuses another's service
	 * instance.
	 */
	private FM927TrafficAService poller;

	@Before
	public void setUp() {
		// 语音都是 50 ms 的短片
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(50, 0));
		// 离上一次路况变化(每 20 s 一个点)刚过 1 s，设备时钟与服务器一致
		server.advance(20000 - Math.floorMod(server.now(), 20000) + 1000);
		// Set after the advance so the device clock equals the server's new time. Example: with
		// the server at 45 500 ms, floorMod gives 5 500, so it advances 20 000 − 5 500 + 1 000 =
		// 15 500 ms to 61 000, 1 s past the 60 000 boundary.
		SystemClock.setCurrentTimeMillis(server.now());
		poller = bindable(FM927TrafficAService.class, new Intent(app(), FM927TrafficAService.class));
	}

	@After
	public void tearDown() {
		poller.onDestroy();
	}

	private static FM927TrafficService traffic() {
		// Reads the app's own traffic service from the singleton locator, so tests see the
		// statuses and update time the app holds rather than a copy.
		return (FM927TrafficService) DefaultServiceLocator.singleton().findService("FM927_TRAFFIC_SERVICE");
	}

	/** The map as the tab bar's "看一看" opens it. */
	private static BMAMapView openMap() {
		// A null intent, so the map opens without extras.
		return mapOf(start(FM927BaiduMapAct.class, null));
	}

	private static BMAMapView mapOf(Activity act) {
		// Assumes the map view is the first child of the content frame; any other layout fails the
		// cast.
		return (BMAMapView) ((ViewGroup) act.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** Location id → status as the server answers right now. */
	private static Map<Long, Integer> serverStatuses() {
		TrafficDeltaResult delta = new TrafficDeltaResult();
		// Asks the server itself, not the app, so the expected statuses come straight from its
		// current answer.
		web().getLatestTrafficDelta(null, 1, 0, 0, 0, 0).getContent(delta);
		Map<Long, Integer> m = new HashMap<Long, Integer>();
		for (TrafficInfo t : delta.getTrafficInfors()) {
			// Widened to long because marker tags are Long; with Integer keys, equals() between
			// the two maps would always fail.
			m.put((long) t.getLocationId(), t.getStatus());
		}
		return m;
	}

	/** Location id → the arrow each marker shows. */
	private static Map<Long, Integer> markers(BMAMapView map) throws Exception {
		// mBitmapResId is private, so it is read by reflection; every marker must be a BlinkMarker
		// or getInt throws.
		Field res = BlinkMarker.class.getDeclaredField("mBitmapResId");
		res.setAccessible(true);
		Map<Long, Integer> m = new HashMap<Long, Integer>();
		for (AnimatedMarker marker : map.getAllAnimatedMarkers()) {
			// Two markers with the same tag would leave only the later one in the map.
			m.put((Long) marker.getTag(), res.getInt(marker));
		}
		return m;
	}

	private static Map<Long, Integer> arrows(Map<Long, Integer> statuses) {
		Map<Long, Integer> m = new HashMap<Long, Integer>();
		for (Map.Entry<Long, Integer> e : statuses.entrySet()) {
			// Example: status 3 becomes ARROWS[3], arrow_dark_red.
			m.put(e.getKey(), ARROWS[e.getValue()]);
		}
		return m;
	}

	/** Like waitFor, with the looper's clock moving on 100 ms a round (media clips end). */
	private static void playUntil(Callable<Boolean> condition) throws Exception {
		// At most 200 rounds, 20 s of looper time in all; the 20 ms of real sleep lets other
		// threads run between rounds.
		for (int i = 0; i < 200 && !condition.call(); i++) {
			idleFor(100);
			Thread.sleep(20);
		}
		// Checks once more after the loop, so a condition that never came true fails here.
		assertTrue(condition.call());
	}

	@Test
	public void mapShowsMonitorPointsInServerStatusAndFollowsTheServer() throws Exception {
		((IResourceCacheService) DefaultServiceLocator.singleton().findService("RESOURCE_CACHE_SERVICE")).startService();
		final BMAMapView map = openMap();
		// The test expects six monitor points; waiting first keeps the comparison from running
		// while markers are still being added.
		waitFor(() -> map.getAllAnimatedMarkers().size() == 6);
		Map<Long, Integer> before = markers(map);
		assertEquals(arrows(serverStatuses()), before);

		// 公告板: 第一个点的名称与路况，语音提示下载播放后接着播状态提示，再换下一个点
		playUntil(() -> "武汉长江大桥".equals(text(map, R.id.tvNoticeContent)));
		// The status is taken from entry 0 of the app's list and must show the matching label,
		// e.g. status 2 must read 缓行.
		int status = traffic().getTrafficInfo().get(0).getStatus();
		assertEquals(new String[] { "", "畅通", "缓行", "拥堵", "非常拥堵" }[status], text(map, R.id.tv_status));
		playUntil(() -> "江汉一桥".equals(text(map, R.id.tvNoticeContent)));
		// Exactly one request for the clip: the voice was fetched once, not per play.
		assertEquals(1, server.received("/GiraImage/voice/70001.mp3").size());

		// 两分钟后每个点都换了路况
		server.advance(120000);
		// Both clocks move together: the server's so its statuses change, and the looper's, which
		// the device clock follows, so the app's pending polls come due and device time stays
		// equal to server time.
		idleFor(120000);
		// Waits for any change first; the next lines then require the whole map to match the
		// server.
		waitFor(() -> !markers(map).equals(before));
		Map<Long, Integer> after = markers(map);
		assertEquals(arrows(serverStatuses()), after);
		for (Long id : before.keySet()) {
			assertNotEquals(before.get(id), after.get(id));
		}
	}

	@Test
	public void statusesPastTheirValidTimeShowNoMarker() throws Exception {
		// 设备时钟比服务器快 9 分钟: 有效期 10 分钟，发布超过 1 分钟的路况已过期
		long now = server.now() + 9 * 60000;
		// Only the device clock jumps; the server keeps its time, so every status looks 9 minutes
		// older to the app than to the server.
		SystemClock.setCurrentTimeMillis(now);
		final BMAMapView map = openMap();
		waitFor(() -> traffic().getTrafficInfo().size() == 6);
		idle();
		int valid = 0;
		for (TrafficInfo t : traffic().getTrafficInfo()) {
			boolean shown = markers(map).containsKey((long) t.getLocationId());
			// Example with a 10-minute valid time: a status from 30 s before server time T ends at
			// T + 570 000 ms, later than now (T + 540 000), so it is shown; one from 90 s before
			// ends at T + 510 000 and has no marker.
			assertEquals(t.getUpdateTime() + t.getValidTime() * 60000 > now, shown);
			valid += shown ? 1 : 0;
		}
		// Requires at least one shown and one expired point, so both outcomes are checked.
		assertTrue(valid > 0 && valid < 6);
	}

	@Test
	public void pollAsksForEverythingFirstThenForWhatChangedSinceTheLastUpdate() throws Exception {
		final List<Request> polls = server.received("/rest/traffic/trafficDelta");
		// Counts the polls made before this test opens the map, so index n and later pick out only
		// this test's requests.
		final int n = polls.size();
		openMap();
		waitFor(() -> traffic().getTrafficInfo().size() == 6);
		assertEquals(n + 1, server.received("/rest/traffic/trafficDelta").size());
		// The first poll after opening sends no fields at all.
		assertTrue(server.received("/rest/traffic/trafficDelta").get(n).fields.isEmpty());
		long last = traffic().getLastUpdateTime();

		// 30 s of looper time brings the next poll due; waitFor then lets it reach the server.
		idleFor(30000);
		waitFor(() -> server.received("/rest/traffic/trafficDelta").size() == n + 2);
		Map<String, String> f = server.received("/rest/traffic/trafficDelta").get(n + 1).fields;
		// The follow-up poll starts from the update time of the first answer (b) and ends at least
		// the 30 s waited past it (e).
		assertEquals(String.valueOf(last), f.get("b"));
		assertTrue(Long.parseLong(f.get("e")) >= last + 30000);
		assertEquals("0.0", f.get("j"));
		assertFalse(f.containsKey("t"));
	}

	@Test
	public void routeBetweenTwoNamedPlacesIsDrawn() throws Exception {
		// Kept as an activity, not via openMap, because its request intent and the final result
		// are needed at the end.
		FM927BaiduMapAct mapAct = start(FM927BaiduMapAct.class, null);
		BMAMapView map = mapOf(mapAct);
		map.findViewById(R.id.btn_route).performClick();
		// The started screen is not launched on its own; its request is taken here and started by
		// hand.
		ShadowActivity.IntentForResult toRoad = shadowOf(mapAct).getNextStartedActivityForResult();
		final FM927RoadSearchAct road = start(FM927RoadSearchAct.class, toRoad.intent);

		// 起点: 输入"武汉"后确定
		ShadowActivity.IntentForResult req = tap(road, R.id.tv_start_pos);
		FM927PointSearchAct point = start(FM927PointSearchAct.class, req.intent);
		((EditText) point.findViewById(R.id.et_input)).setText("武汉");
		point.findViewById(R.id.btn_ok).performClick();
		back(point, road, req);
		// 终点: 搜索历史里有"武汉"; 输入"黄鹤"，一秒后的建议里选"黄鹤楼"
		req = tap(road, R.id.tv_end_pos);
		point = start(FM927PointSearchAct.class, req.intent);
		ListView list = (ListView) point.findViewById(R.id.lv_suggestion);
		assertEquals("武汉", ((MKSuggestionInfo) list.getItemAtPosition(1)).key);
		((EditText) point.findViewById(R.id.et_input)).setText("黄鹤");
		// Suggestions come after a one-second delay; idleFor passes it and idle runs the answer
		// the search posted to the main looper.
		idleFor(1000);
		idle();
		assertEquals("黄鹤楼", ((MKSuggestionInfo) list.getItemAtPosition(1)).key);
		// Position 1 is the row just checked to hold 黄鹤楼.
		list.performItemClick(null, 1, 1);
		back(point, road, req);
		assertEquals("武汉", text(road, R.id.tv_start_pos));
		assertEquals("黄鹤楼", text(road, R.id.tv_end_pos));

		// "武汉"有几处: 选其中的武汉站，路线随即查出
		road.findViewById(R.id.btn_search).performClick();
		// 武汉 matches several places, so the route cannot start from the name alone and the road
		// screen starts a place picker; waitFor runs the looper until it does.
		waitFor(() -> shadowOf(road).peekNextStartedActivityForResult() != null);
		req = shadowOf(road).getNextStartedActivityForResult();
		FM927SelectPoiAct select = start(FM927SelectPoiAct.class, req.intent);
		ListView pois = (ListView) select.findViewById(R.id.lv_pois);
		int at = 0;
		// Scans for 武汉站; if it is absent the index runs past the list end and getItemAtPosition
		// throws.
		while (!"武汉站".equals(((MKPoiInfo) pois.getItemAtPosition(at)).name)) {
			at++;
		}
		assertTrue(pois.getCount() > 1);
		pois.performItemClick(null, at, at);
		back(select, road, req);
		// Picking the place lets the search finish the road screen, and only then is its result
		// available to pass back.
		waitFor(() -> road.isFinishing());

		// 地图画出武汉站到黄鹤楼的驾车路线
		shadowOf(mapAct).receiveResult(toRoad.intent, shadowOf(road).getResultCode(), null);
		RouteOverlay route = null;
		// If several RouteOverlays are present, the last one wins.
		for (Overlay o : ((MapView) map.getChildAt(0)).getOverlays()) {
			if (o instanceof RouteOverlay) {
				route = (RouteOverlay) o;
			}
		}
		// RouteOverlay keeps its route privately, so reflection reads it.
		Field f = RouteOverlay.class.getDeclaredField("mRoute");
		f.setAccessible(true);
		List<GeoPoint> leg = ((MKRoute) f.get(route)).getArrayPoints().get(0);
		// 30613900 and 30550400 are the E6 latitudes of 武汉站 and 黄鹤楼 in the search's place table: a
		// straight two-point leg between the chosen places.
		assertEquals(30613900, leg.get(0).getLatitudeE6());
		assertEquals(30550400, leg.get(1).getLatitudeE6());
	}

	private static ShadowActivity.IntentForResult tap(Activity act, int id) {
		act.findViewById(id).performClick();
		// Returns the request the click started, to be launched by hand.
		return shadowOf(act).getNextStartedActivityForResult();
	}

	/** Hands the finished screen's result back to the one that asked for it, as Android would. */
	private static void back(Activity from, Activity to, ShadowActivity.IntentForResult req) {
		assertTrue(from.isFinishing());
		// Passing the request intent lets the receiver match the result to its request code; idle
		// then runs whatever handling the result posted.
		shadowOf(to).receiveResult(req.intent, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		idle();
	}
}
