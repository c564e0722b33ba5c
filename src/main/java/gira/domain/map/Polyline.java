/*
 * A map line made of LatLng vertices held in a Set, so vertex order follows whichever Set
 * implementation is assigned. The map back reference is transient.
 */
package gira.domain.map;

import gira.domain.GiraObject;

import java.util.Set;

/**
 * 地图上的折线
 */
@SuppressWarnings("serial")
public class Polyline extends GiraObject {

	private Set<LatLng> latLngs;
	private transient Map map;// 反向引用，不序列化

	public Set<LatLng> getLatLngs() {
		return latLngs;
	}

	public void setLatLngs(Set<LatLng> latLngs) {
		this.latLngs = latLngs;
	}

	public Map getMap() {
		return map;
	}

	public void setMap(Map map) {
		this.map = map;
	}
}
