/*
 * A downloadable map bundling its locations, polylines and one hand-drawn map. Within this
 * package, the simple name Map refers to this class, not java.util.Map.
 */
package gira.domain.map;

import gira.domain.GiraObject;
import gira.domain.Location;

import java.util.Set;

/**
 * 地图：含若干旅游地、折线及手绘地图。<br/>
 * clientStatus 1 待下载, 2 下载失败, 3 下载中, 4 已下载。
 */
@SuppressWarnings("serial")
public class Map extends GiraObject {

	private Set<Location> locations;
	private Set<Polyline> polylines;
	private HandDrawingMap handdrawingMap;

	public Set<Location> getLocations() {
		return locations;
	}

	public void setLocations(Set<Location> locations) {
		this.locations = locations;
	}

	public Set<Polyline> getPolylines() {
		return polylines;
	}

	public void setPolylines(Set<Polyline> polylines) {
		this.polylines = polylines;
	}

	public HandDrawingMap getHanddrawingMap() {
		return handdrawingMap;
	}

	public void setHanddrawingMap(HandDrawingMap handdrawingMap) {
		this.handdrawingMap = handdrawingMap;
	}

	/**
	 * DOWNLOAD_ROOT/media 下的 md5 文件名，如 id 为 42 时为 "map_42.md5"
	 */
	public String getZipMd5File() {
		// The map_ prefix keeps this file name apart from HandDrawingMap's handdrawingmap_ file
		// when both have the same id.
		return "map_" + this.getId() + ".md5";
	}
}
