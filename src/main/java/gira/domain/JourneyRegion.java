/*
 * Links a journey to one region it passes through. The journey back reference is transient, so it
 * is skipped when the object is serialized.
 */
package gira.domain;

import gira.domain.place.Region;

/**
 * 行程经过的地区
 */
@SuppressWarnings("serial")
public class JourneyRegion extends GiraObject {

	private Region region;
	private transient Journey journey;// 反向引用，不序列化

	public Region getRegion() {
		return region;
	}

	public void setRegion(Region region) {
		this.region = region;
	}

	public Journey getJourney() {
		return journey;
	}

	public void setJourney(Journey journey) {
		this.journey = journey;
	}
}
