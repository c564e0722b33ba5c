package cn.lordatix.jtgb.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.junit.Test;

import com.google.gson.Gson;

import cn.lordatix.jtgb.AppTest;
import cn.lordatix.jtgb.GirandroidApplication;
import cn.lordatix.jtgb.criteria.LocationCriteria;
import cn.lordatix.jtgb.facade.JourneyFacade;
import cn.lordatix.jtgb.facade.LocationFacade;
import cn.lordatix.jtgb.facade.MediaFacade;
import cn.lordatix.jtgb.facade.UserFacade;
import cn.lordatix.jtgb.fm927.service.IMonitorPointService;
import cn.lordatix.jtgb.fm927.service.impl.DefaultServiceLocator;
import gira.domain.Day;
import gira.domain.FavoriteItem;
import gira.domain.GiraObject;
import gira.domain.Item;
import gira.domain.Journey;
import gira.domain.Location;
import gira.domain.MediaFile;

/** The queries of the bundled gira.db and favorite.db that the jobs rest on, through the facades (issue 5). */
public class DataQueriesTest extends AppTest {

	private static Object facade(String factory) {
		return app().getGirandroidFactory(factory).getFacade();
	}

	private static LocationFacade locations() {
		return (LocationFacade) facade(GirandroidApplication.LOCATION_FACTORY);
	}

	private static List<Long> ids(Collection<? extends GiraObject> l) {
		List<Long> ids = new ArrayList<Long>();
		for (GiraObject o : l) {
			ids.add(o.getId());
		}
		return ids;
	}

	private static List<Long> ids(GiraObject[] a) {
		return ids(Arrays.asList(a));
	}

	/** Several types, every tag, a region, a keyword bound as a value; no filter gives every row; by region. */
	@Test
	public void locationsByCriteriaAndRegion() {
		LocationFacade f = locations();
		LocationCriteria c = new LocationCriteria();
		assertEquals(21, f.findLocationsByCriteria(c).size());
		c.types = new int[] { 1, 6 };
		c.tags.put("taste", "小吃");
		c.tags.put("meal", "早点");
		assertEquals(Arrays.asList(1001L, 1002L, 1006L), ids(f.findLocationsByCriteria(c)));
		c.regionId = 5242;
		assertEquals(Arrays.asList(1006L), ids(f.findLocationsByCriteria(c)));

		c = new LocationCriteria();
		c.types = new int[] { 2, 3, 4, 5, 6 };
		c.keyword = "黄鹤";
		assertEquals(Arrays.asList(1106L), ids(f.findLocationsByCriteria(c)));
		c.keyword = "黄鹤' OR '1'='1";
		assertNull(f.findLocationsByCriteria(c));

		assertEquals(Arrays.asList(1005L, 1006L, 1106L, 1107L), ids(f.getLocationsOfRegionId(5242)));
		assertEquals(Arrays.asList(92701L, 92706L), ids(f.getLocationsOfRegionId(524)));
		assertEquals(0, f.getLocationsOfRegionId(9999).length);
	}

	/** A monitor point (type 927) with its angle prop, region and guide info with the voice notice; other types are not points. */
	@Test
	public void monitorPointOfType927() {
		IMonitorPointService points = (IMonitorPointService) DefaultServiceLocator.singleton().findService("MONITOR_POINT_SERVICE");
		Location p = points.findPointById(92702);
		assertEquals("江汉一桥", p.getName());
		assertEquals("60", p.getProp("icon_angle"));
		assertEquals(5241, p.getRegion().getId());
		assertEquals("前方江汉一桥，上下班高峰易拥堵。", p.getGuideInfo().getScript());
		MediaFile voice = p.getGuideInfo().getMediaFile();
		assertTrue(voice.getURL().endsWith("/GiraImage/voice/70002.mp3"));
		assertEquals("audio/mpeg", voice.getMimeType());
		assertNull(points.findPointById(1001));
	}

	/** The media files of a place; those of several places once each, in first-seen order; none gives null. */
	@Test
	public void mediaFilesOfLocation() {
		MediaFacade media = (MediaFacade) facade(GirandroidApplication.MEDIA_FACTORY);
		Location l1001 = locations().getLocationById(1001), l1002 = locations().getLocationById(1002);
		assertEquals(Arrays.asList(71002L, 71003L), ids(media.findMediaFilesOfLocation(l1001)));
		assertEquals(0, media.findMediaFilesOfLocation(l1002).length);
		assertEquals(Arrays.asList(71002L, 71003L),
				ids(media.getMediaFilesOfLocations(new Location[] { l1001, l1002, locations().getLocationById(1001) })));
		assertNull(media.getMediaFilesOfLocations(new Location[] { l1002 }));
	}

	/** Favourites are found by class and id together: a journey favourite with the bundled place's id stays apart. */
	@Test
	public void favouritesByClassAndId() {
		UserFacade users = (UserFacade) facade(GirandroidApplication.USER_FACTORY);
		String place = Location.class.getName(), journey = Journey.class.getName();
		FavoriteItem[] places = users.getAllFavouritesByItemClass(place);
		assertEquals(1, places.length);
		assertEquals(1002, places[0].getItemId());
		assertNull(users.getAllFavouritesByItemClass(journey));

		// as the search list favourites a journey
		FavoriteItem f = new FavoriteItem();
		f.setUuid(UUID.randomUUID().toString());
		f.set_class(journey);
		f.setItemId(1002);
		f.setName("江城美食两日游");
		f.setClientStatus(5);
		users.createFavoriteItem(f);
		assertEquals("江城美食两日游", users.getFavoriteOfClassNameAndId(journey, 1002).getName());
		assertEquals("蔡林记热干面", users.getFavoriteOfClassNameAndId(place, 1002).getName());
		assertEquals(1, users.getAllFavouritesByItemClass(place).length);
		assertEquals(2, users.getAllFavorites().length);
		assertNull(users.getFavoriteOfClassNameAndId(place, 1001));
	}

	/** The journey with its regions, days and items joined both ways; an item's JSON leaves the back-references out; journeys of a place. */
	@Test
	public void journeyWithDaysAndItems() {
		JourneyFacade journeys = (JourneyFacade) facade(GirandroidApplication.JOURNEY_FACTORY);
		Journey j = journeys.getJourney(1);
		assertEquals("武汉", j.getDepartureRegion().getName());
		assertEquals("江汉区", j.getJourneyRegions().iterator().next().getRegion().getName());
		List<Day> days = new ArrayList<Day>(j.getDays());
		assertEquals(Arrays.asList(11L, 12L), ids(days));
		assertEquals(Arrays.asList(111L, 112L), ids(days.get(0).getItems()));
		Item item = days.get(1).getItems().iterator().next();
		assertEquals(121, item.getId());
		assertSame(days.get(1), item.getDay());
		assertSame(j, item.getDay().getJourney());

		String json = new Gson().toJson(item);
		assertTrue(json, json.contains("\"id\":1003"));
		assertFalse(json, json.contains("上午汤包"));

		assertEquals(Arrays.asList(1L), ids(journeys.getJourneysOfLocation(item.getLocations().iterator().next())));
		assertTrue(journeys.getJourneysOfLocation(locations().getLocationById(1005)).isEmpty());
	}
}
