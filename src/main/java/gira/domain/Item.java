/*
 * An item of a journey day that links a set of locations. Its day back reference is transient, so
 * it is null after deserialization.
 */
package gira.domain;

import java.util.Set;

/**
 * 行程一天中的一个项目，关联若干旅游地
 */
@SuppressWarnings("serial")
public class Item extends GiraObject {

	private Set<Location> locations;
	private transient Day day;// 所属的一天（反向引用，不序列化）

	public Set<Location> getLocations() {
		return locations;
	}

	public void setLocations(Set<Location> locations) {
		this.locations = locations;
	}

	public Day getDay() {
		return day;
	}

	public void setDay(Day day) {
		this.day = day;
	}
}
