/*
 * One day of a journey, holding its items, schedule text and travel date. The back reference to
 * the owning Journey is transient, so both Java serialization and Gson's defaults leave it out.
 */
package gira.domain;

import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 行程中的一天
 */
@SuppressWarnings("serial")
public class Day extends GiraObject {

	private Set<Item> items;
	private transient Journey journey;// 所属行程（反向引用，不序列化）
	private String schedule;// 日程安排
	private Date travelDate;

	public Set<Item> getItems() {
		return items;
	}

	public void setItems(Set<Item> items) {
		this.items = items;
	}

	public Journey getJourney() {
		return journey;
	}

	public void setJourney(Journey journey) {
		this.journey = journey;
	}

	/**
	 * 当天所有项目的旅游地，去重且保持顺序；没有时为空集合。
	 */
	public Set<Location> getLocations() {
		// The LinkedHashSet drops a location shared by two items and keeps first-seen order; items
		// whose locations are null are skipped.
		Set<Location> locations = new LinkedHashSet<Location>();
		if (items != null) {
			for (Item item : items) {
				if (item.getLocations() != null) {
					locations.addAll(item.getLocations());
				}
			}
		}
		return locations;
	}

	public String getSchedule() {
		return schedule;
	}

	public void setSchedule(String schedule) {
		this.schedule = schedule;
	}

	public Date getTravelDate() {
		return travelDate;
	}

	public void setTravelDate(Date travelDate) {
		this.travelDate = travelDate;
	}
}
