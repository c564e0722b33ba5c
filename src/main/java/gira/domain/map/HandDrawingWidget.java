/*
 * A marker on a hand-drawn map that points at one Location. The handdrawingMap back reference is
 * transient, so it is left out of serialization and is null after loading.
 */
package gira.domain.map;

import gira.domain.GiraObject;
import gira.domain.Location;

/**
 * 手绘地图上的标注，指向一个旅游地
 */
@SuppressWarnings("serial")
public class HandDrawingWidget extends GiraObject {

	private Location location;
	private transient HandDrawingMap handdrawingMap;// 反向引用，不序列化

	public Location getLocation() {
		return location;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	public HandDrawingMap getHanddrawingMap() {
		return handdrawingMap;
	}

	public void setHanddrawingMap(HandDrawingMap handdrawingMap) {
		this.handdrawingMap = handdrawingMap;
	}
}
