/*
 * Stores downloaded map graphs in the local database, using one data helper per table, and reads
 * them back for display. downloadMap first clears any stored copy of a map along with its
 * polylines, points and locations. It then writes the new map, its polylines and points, its
 * locations with their guide info and media files, and its hand-drawn map with widgets. getMap
 * rebuilds the same graph without widgets, which getHandDrawingWidgetsOfHandDrawingMap loads
 * separately. Maps and locations carry a numeric client status that these methods set and filter
 * on, and location scans read database cursors that are closed before returning.
 */
package cn.lordatix.jtgb.facade;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import cn.lordatix.jtgb.GirandroidConfig;
import cn.lordatix.jtgb.GirandroidFacade;
import cn.lordatix.jtgb.GirandroidFactory;
import cn.lordatix.jtgb.datahelper.GuideInfoDataHelper;
import cn.lordatix.jtgb.datahelper.HandDrawingMapDataHelper;
import cn.lordatix.jtgb.datahelper.HandDrawingWidgetDataHelper;
import cn.lordatix.jtgb.datahelper.LatLngDataHelper;
import cn.lordatix.jtgb.datahelper.LocationDataHelper;
import cn.lordatix.jtgb.datahelper.MapDataHelper;
import cn.lordatix.jtgb.datahelper.MediaFileDataHelper;
import cn.lordatix.jtgb.datahelper.PolylineDataHelper;

import gira.domain.GuideInfo;
import gira.domain.Location;
import gira.domain.MediaFile;
import gira.domain.map.HandDrawingMap;
import gira.domain.map.HandDrawingWidget;
import gira.domain.map.LatLng;
import gira.domain.map.Map;
import gira.domain.map.Polyline;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * One instance holds one helper per table, all built from the factory's application in the
 * constructor and shared by every method below.
 */
public class MapFacade extends GirandroidFacade {
	private static final String TAG = MapFacade.class.getSimpleName();
	
	private MapDataHelper mapDataHelper;
	private PolylineDataHelper polylineDataHelper;
	private LatLngDataHelper latLngDataHelper;
	private LocationDataHelper locationDataHelper;
	private HandDrawingMapDataHelper handDrawingMapDataHelper;
	private HandDrawingWidgetDataHelper handDrawingWidgetDataHelper;
	private GuideInfoDataHelper guideInfoDataHelper;
	private MediaFileDataHelper mediaFileDataHelper;

	public MapFacade(GirandroidFactory factory) {
		super(factory);

		mapDataHelper = new MapDataHelper(factory.getApplication());
		polylineDataHelper = new PolylineDataHelper(factory.getApplication());
		latLngDataHelper = new LatLngDataHelper(factory.getApplication());
		locationDataHelper = new LocationDataHelper(factory.getApplication());
		handDrawingMapDataHelper = new HandDrawingMapDataHelper(factory.getApplication());
		handDrawingWidgetDataHelper = new HandDrawingWidgetDataHelper(factory.getApplication());
		guideInfoDataHelper = new GuideInfoDataHelper(factory.getApplication());
		mediaFileDataHelper = new MediaFileDataHelper(factory.getApplication());
	}

	public void downloadMap(Map map) {
		// When a copy of this map is already stored, its child rows are removed before the map row
		// itself. Points are deleted per polyline first, because the polyline set is read from the
		// database and could no longer be found once deleteOfMap has run.
		Map oldMap = mapDataHelper.findById(map.getId());
		if (oldMap != null) {
			//删除所有的polyline
			Set<Polyline> oldPolylines = polylineDataHelper.findPolylinesOfMap(oldMap);
			if (oldPolylines != null) {
				for (Polyline oldPolyline : oldPolylines) {
					latLngDataHelper.deleteOfPolyline(oldPolyline);
				}
			}
			polylineDataHelper.deleteOfMap(oldMap);
			//删除所有关联的location
			locationDataHelper.deleteOfMap(oldMap);
			//删除map
			mapDataHelper.delete(oldMap);
		}

		// The fresh map row is written with client status 3, whatever status the incoming map
		// carried.
		map.setClientStatus(3);
		mapDataHelper.insert(map);

		// Each polyline and point gets its parent reference set here, because the bulk inserts
		// below receive only the flat polyline set and one flattened list of points across all
		// polylines. Example: two polylines with 5 and 7 points produce a single list of 12
		// points.
		Set<Polyline> polylines = map.getPolylines();
		if (polylines != null) {
			ArrayList<LatLng> latlngs = new ArrayList<LatLng>();
			for (Polyline polyline : polylines) {
				polyline.setMap(map);
				Set<LatLng> latlngSet = polyline.getLatLngs();
				if (latlngSet != null) {
					for (LatLng lt : latlngSet) {
						lt.setPolyline(polyline);
						latlngs.add(lt);
					}
				}
			}
			polylineDataHelper.bulkInsertOrUpdate(polylines);//先插入並檢查Polyline是否已經存在
			latLngDataHelper.bulkInsertOrUpdate(latlngs);
		}

		Set<Location> locations = map.getLocations();
		if (locations != null) {
			for (Location l : locations) {
				l.setMap(map);
				l.setClientStatus(4);

				// Every location of the map is stored with client status 4. A new id is inserted
				// and an existing one is updated, except that an incoming location of type 6
				// leaves the stored row as it was.
				Location oldLocation = locationDataHelper.findById(l.getId());
				if (oldLocation == null) {
					locationDataHelper.insert(l);
				} else {
					// type为6的location不更新
					if (l.getType() != 6) {
						locationDataHelper.update(l);
					}
				}

				GuideInfo guideInfo = l.getGuideInfo();
				if (guideInfo != null) {
					// The guide info is replaced rather than updated: any stored row with the same
					// id is deleted and the incoming one inserted.
					final GuideInfo oldGuideInfo = guideInfoDataHelper.findById(guideInfo.getId());
					if (oldGuideInfo != null) {
						guideInfoDataHelper.delete(oldGuideInfo);
					}
					guideInfoDataHelper.insert(guideInfo);

					MediaFile mediaFile = guideInfo.getMediaFile();
					if (mediaFile != null) {
						// The guide's media file is inserted only when its id is new. An existing
						// row is left untouched, so the status 1 set here reaches the database
						// only on insert.
						mediaFile.setClientStatus(1);

						MediaFile oldMediaFile = mediaFileDataHelper.findById(mediaFile.getId());
						if (oldMediaFile == null) {
							mediaFileDataHelper.insert(mediaFile);
						}
					}
				}

				if (l.getMediaFiles() != null) {
					for (MediaFile mf : l.getMediaFiles()) {
						// Each of the location's own media files replaces any stored row with its
						// id and is inserted with status 1. When the insert returns a row, it is
						// bound to this one location only, since the set passed to
						// bindLocationsOfMediaFile holds just l.
						final MediaFile old = mediaFileDataHelper.findById(mf.getId());
						if (old != null) {
							mediaFileDataHelper.delete(old);
						}

						mf.setClientStatus(1);
						final MediaFile inserted = mediaFileDataHelper.insert(mf);
						if (inserted != null) {
							// 记录每个MediaFile绑定下来的Locations。
							final LinkedHashSet<Location> mediaFileLocs = new LinkedHashSet<Location>();
							mediaFileLocs.add(l);
							inserted.setLocations(mediaFileLocs);
							mediaFileDataHelper.bindLocationsOfMediaFile(inserted, inserted.getLocations());
						}
					}
				}
			}
		}

		HandDrawingMap handDrawingMap = map.getHanddrawingMap();
		if (handDrawingMap != null) {
			handDrawingMap.setMap(map);
			
			// The hand-drawn map, and below it each widget, is upserted by id: updated when a row
			// exists, inserted otherwise. Back-references are set first.
			HandDrawingMap oldHandDrawingMap = handDrawingMapDataHelper.findById(handDrawingMap.getId());
			if (oldHandDrawingMap != null) {
				handDrawingMapDataHelper.update(handDrawingMap);
			}
			else {
				handDrawingMapDataHelper.insert(handDrawingMap);
			}
			
			if (handDrawingMap.getWidgets() != null) {
				for(HandDrawingWidget w: handDrawingMap.getWidgets()) {
					w.setHanddrawingMap(handDrawingMap);
					HandDrawingWidget oldWidget = handDrawingWidgetDataHelper.findById(w.getId());
					if (oldWidget != null) {
						handDrawingWidgetDataHelper.update(w);
					}
					else {
						handDrawingWidgetDataHelper.insert(w);
					}
				}
			}
		}	
	}

	/**
	 * Removes the map's polylines and points but keeps the map row and its locations, writing the
	 * row back with client status 1. A null map does nothing.
	 */
	public void deleteMap(Map map) {
		if (map != null) {

			//删除所有的polyline
			Set<Polyline> oldPolylines = polylineDataHelper.findPolylinesOfMap(map);
			if (oldPolylines != null) {
				for (Polyline oldPolyline : oldPolylines) {
					latLngDataHelper.deleteOfPolyline(oldPolyline);
				}
			}
			polylineDataHelper.deleteOfMap(map);

			map.setClientStatus(1);
			mapDataHelper.update(map);
		}
	}

	/**
	 * Replaces each map row by id: any stored row is deleted and the given map is inserted with
	 * client status 1. Polylines, points and locations are left untouched, and a null array does
	 * nothing.
	 */
	public void syncMaps(Map[] maps) {
		if (maps != null) {
			for (Map m : maps) {
				Map oldMap = mapDataHelper.findById(m.getId());
				if (oldMap != null) {
					mapDataHelper.delete(oldMap);
				}
				m.setClientStatus(1);
				mapDataHelper.insert(m);
			}
		}
	}

	/**
	 * Returns null when no map has this id. Otherwise it attaches the stored polylines, each
	 * filled with its points, and the stored locations, keeping the incoming sets when a helper
	 * returns null. The hand-drawn map is always assigned, so a map without one ends with null
	 * there.
	 */
	public Map getMap(long mapId) {
		Map result = mapDataHelper.findById(mapId);
		if (result != null) {
			Set<Polyline> polylines = polylineDataHelper.findPolylinesOfMap(result);
			if (polylines != null) {
				result.setPolylines(polylines);
				for(Polyline polyline : polylines) {
					Set<LatLng> latLngs = latLngDataHelper.findLatLansOfPolyline(polyline);
					polyline.setLatLngs(latLngs);
				}
			}

			Set<Location> locations = locationDataHelper.findLocationsOfMap(result);
			if (locations != null) {
				result.setLocations(locations);
			}
			
			HandDrawingMap handDrawingMap = handDrawingMapDataHelper.findMapId(mapId);
			result.setHanddrawingMap(handDrawingMap);
		}
		return result;
	}

	/**
	 * The maps that hold these locations, each loaded as getMap loads it; null when there are none.
	 */
	public Map[] getMapsOfLocations(Set<Location> locations) {
		// locations must be non-null; its ids are copied in iteration order.
		long[] locationIds = new long[locations.size()];
		int i = 0;
		for (Location l : locations) {
			locationIds[i++] = l.getId();
		}
		Map[] maps = mapDataHelper.findByLocactionIds(locationIds);
		// Each map found through the location ids is replaced by a full getMap load.
		for (i = 0; maps != null && i < maps.length; i++) {
			maps[i] = getMap(maps[i].getId());
		}
		return maps;
	}

	/**
	 * Builds the same graph as getMap, but without the hand-drawn map.
	 */
	private Map getUnSyncedMap(long mapId) {
		Map result = mapDataHelper.findById(mapId);
		if (result != null) {
			Set<Polyline> polylines = polylineDataHelper.findPolylinesOfMap(result);
			if (polylines != null) {
				result.setPolylines(polylines);
				for(Polyline polyline : polylines) {
					Set<LatLng> latLngs = latLngDataHelper.findLatLansOfPolyline(polyline);
					polyline.setLatLngs(latLngs);
				}
			}

			Set<Location> locations = locationDataHelper.findLocationsOfMap(result);
			if (locations != null) {
				result.setLocations(locations);
			}
		}
		return result;
	}

	/**
	 * With null ids, this queries maps in client status 2, 1 or 3 directly; otherwise it filters
	 * the maps of those locations to the same statuses. It returns null rather than an empty array
	 * when nothing matches.
	 */
	private Map[] findUndownloadedMaps(long[] locationIds) {
		Map[] result = null;
		if (locationIds == null) {
			result = mapDataHelper.findByClientStatus(new int[] { 2, 1, 3 });
		}
		else {
			Map[] maps = mapDataHelper.findByLocactionIds(locationIds);
			if (maps != null && maps.length > 0) {
				ArrayList<Map> list = new ArrayList<Map>();
				for (Map m : maps) {
					if (m.getClientStatus() == 2 ||
							m.getClientStatus() == 1 ||
							m.getClientStatus() == 3) {
						list.add(m);
					}
				}
				if (list.size() > 0) {
					result = new Map[list.size()];
					result = list.toArray(result);
				}
			}
		}

		return result;
	}

	/**
	 * Follows the same pattern as findUndownloadedMaps, but keeps only client status 4.
	 */
	private Map[] findDownloadedMaps(long[] locationIds) {
		Map[] result = null;
		if (locationIds == null) {
			result = mapDataHelper.findByClientStatus(new int[] { 4 });
		}
		else {
			Map[] maps = mapDataHelper.findByLocactionIds(locationIds);
			if (maps != null && maps.length > 0) {
				ArrayList<Map> list = new ArrayList<Map>();
				for (Map m : maps) {
					if (m.getClientStatus() == 4) {
						list.add(m);
					}
				}
				if (list.size() > 0) {
					result = new Map[list.size()];
					result = list.toArray(result);
				}
			}
		}

		return result;
	}

	/**
	 * The hand-drawn map of the location's map, read as getMap reads it; null when it has none.
	 */
	public HandDrawingMap getHandDrawingMapOfLocation(Location location) {
		// A location with no map yields null without any database lookup.
		if (location.getMap() == null) {
			return null;
		}
		return handDrawingMapDataHelper.findMapId(location.getMap().getId());
	}

	/**
	 * Each widget's location reference is swapped for the full row looked up by its id; if no row
	 * has that id, the widget's location becomes null. hdmap must be non-null.
	 */
	public HandDrawingWidget[] getHandDrawingWidgetsOfHandDrawingMap(HandDrawingMap hdmap) {
		HandDrawingWidget[] widgets = handDrawingWidgetDataHelper.findByHandDrawingMapId(hdmap.getId());
		if (widgets != null) {
			for(HandDrawingWidget widget: widgets) {
				if (widget.getLocation() != null) {
					Location location = locationDataHelper.findById(widget.getLocation().getId());
					widget.setLocation(location);
				}
			}
		}		
		return widgets;
	}

	/**
	 * Scans every location row in one pass and keeps the row closest to the given point,
	 * converting a row to an object only when it becomes the new nearest. Returns null when there
	 * are no rows.
	 */
	public Location findNearestLocation(double offsetLatitude, double offsetLongitude) {
		Cursor c = null;
		Location nearestLocation = null;
		float results[] = null, minDistance = Float.MAX_VALUE;
		try {
			c = locationDataHelper.findLocationsCursor();
			if (c != null && c.moveToFirst()) {
				do {
					results = new float[3];
					// A row's position is its stored latitude and longitude minus its stored
					// offsets.
					double loctionLatitude = c.getDouble(c.getColumnIndex("LOCATION_LATITUDE")) - 
							c.getDouble(c.getColumnIndex("LOCATION_OFFSET_LATITUDE"));
					double loctionLongitude = c.getDouble(c.getColumnIndex("LOCATION_LONGITUDE")) - 
							c.getDouble(c.getColumnIndex("LOCATION_OFFSET_LONGITUDE"));
					
					// distanceBetween writes the distance in meters into results[0]. The strict
					// less-than below keeps the first of several equal distances.
					android.location.Location.distanceBetween(offsetLatitude, offsetLongitude, loctionLatitude, loctionLongitude, results);
					if (results[0] < minDistance) {
						minDistance = results[0];
						nearestLocation = locationDataHelper.cursor2Object(c);
					}
				}
				while(c.moveToNext());
			}
		}
		finally {
			// The cursor is closed even when reading a row throws.
			if (c != null) {
				c.close();
			}
		}
		return nearestLocation;
	}

	public Location[] findAllLocations() {
		Cursor c = null;
		Location[] locations = null;
		try {
			c = locationDataHelper.findLocationsCursor();
			if (c != null && c.moveToFirst()) {
				// The array is sized from the cursor's row count. With no rows, the method returns
				// null rather than an empty array.
				locations = new Location[c.getCount()];
				int index = 0;
				do {
					locations[index++] = locationDataHelper.cursor2Object(c);
				}
				while(c.moveToNext());
			}
		}
		finally {
			if (c != null) {
				c.close();
			}
		}
		return locations;
	}

	public Location[] findLocationsWithMediaZip(int[] clientStatus) {
		Location[] locationWithMediaZip = locationDataHelper.findLocationsCursorWithMediaZip(clientStatus);
		return locationWithMediaZip;
	}

	public boolean syncLocationsClientStatus() {
		// For each location in client status 2, 1 or 3, a stored MD5 prop that matches the first
		// line of its MD5 file sets status 4 and clears download_error, saved through
		// updateLocation. Locations that do not match keep their status.
		Location[] locations = locationDataHelper.findLocationsCursorWithMediaZip(new int[] { 2, 1, 3 });
		if (locations != null) {
			for (Location loc : locations) {
				boolean noNeedToDownload = compareMD5(loc.getProp("MD5"), loc.getZipMd5File());
				if(noNeedToDownload) {
					Log.d(TAG, "no need to download location again: id = " + loc.getId());
					loc.setClientStatus(4);
					loc.setProp("download_error", "");
					updateLocation(loc);
				}
			}
			return true;
		} 
		return true;
	}

	/**
	 * Returns true only when both strings are non-empty, the file exists under the download root's
	 * media directory, and its first line equals value exactly. Any IOException yields false, and
	 * the reader is closed in finally.
	 */
	private boolean compareMD5(String value, String MD5FileName) {
		boolean noNeedToDownload = false;
		try {
			if(!TextUtils.isEmpty(value) && !TextUtils.isEmpty(MD5FileName)) {
				File file = new File(GirandroidConfig.DOWNLOAD_ROOT_DIRECTORY + File.separator + "media" + File.separator + MD5FileName);
				if(file.exists()) {
					BufferedReader reader= new BufferedReader(new FileReader(file));
					try {
						String line = reader.readLine();
						if(value.equals(line)) {
							noNeedToDownload = true;
						}
					} finally {
						reader.close();
					}
				}
			}
		} catch (IOException e) {
			noNeedToDownload =false;
		}
		return noNeedToDownload;
	}

	/**
	 * Sums the ZIPSIZE props of the locations found, skipping missing ids and absent or empty
	 * values, then divides by 1,000,000 and formats two decimals with an M suffix. Example:
	 * 2500000 and 1250000 give 3.75M. A non-numeric ZIPSIZE makes Long.parseLong throw out of this
	 * method.
	 */
	public String getZipSizeOfLocations(ArrayList<Integer> locationIDS) {
		double zipSize = 0;
		for (int id : locationIDS) {
			Location location = locationDataHelper.findById(id);
			if (location != null && location.getProp("ZIPSIZE") != null && !location.getProp("ZIPSIZE").equals("")) {
				zipSize += Long.parseLong(location.getProp("ZIPSIZE"));
			}
		}
		zipSize = zipSize / 1000000;
		String size = String.valueOf(String.format("%.2f", zipSize));
		return new StringBuilder(size).append("M").toString();
	}

	public Location findLocationById(long id) {
		return locationDataHelper.findById(id);
	}

	public int updateLocation(Location loc) {
		return locationDataHelper.update(loc);
	}

	public int updateMap(Map rustMap) {
		return mapDataHelper.update(rustMap);
	}
}
