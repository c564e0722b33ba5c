/*
 * A journey's data: days, departure and visited regions, description, tips, start date, owning
 * user and group. getLocations walks the days, then each day's items, and collects their locations
 * into one ordered set without duplicates. Organization and group names are not fields; they are
 * read from the props text through getProp.
 */
package gira.domain;

import gira.domain.place.Region;

import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 行程：由若干天(Day)组成，每天含若干项目(Item)，每项关联若干旅游地(Location)。
 */
@SuppressWarnings("serial")
public class Journey extends GiraObject {

	private Set<Day> days;
	private Region departureRegion;// 出发地区
	private Set<JourneyRegion> journeyRegions;
	private String description;
	private String tips;
	private Date travelDate;// 出发日期
	private User user;
	/**
	 * The group is typed as the base GiraObject, so any entity can be set as the group.
	 */
	private GiraObject group;// 所属用户组

	public Set<Day> getDays() {
		return days;
	}

	public void setDays(Set<Day> days) {
		this.days = days;
	}

	public Region getDepartureRegion() {
		return departureRegion;
	}

	public void setDepartureRegion(Region departureRegion) {
		this.departureRegion = departureRegion;
	}

	public Set<JourneyRegion> getJourneyRegions() {
		return journeyRegions;
	}

	public void setJourneyRegions(Set<JourneyRegion> journeyRegions) {
		this.journeyRegions = journeyRegions;
	}

	/**
	 * 行程中所有天的所有旅游地，去重且保持顺序；没有时为空集合。
	 */
	public Set<Location> getLocations() {
		// This relies on Day.getLocations never returning null. A journey with no days, or only
		// empty days, yields an empty set rather than null.
		Set<Location> locations = new LinkedHashSet<Location>();
		if (days != null) {
			for (Day day : days) {
				locations.addAll(day.getLocations());
			}
		}
		return locations;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getTips() {
		return tips;
	}

	public void setTips(String tips) {
		this.tips = tips;
	}

	public Date getTravelDate() {
		return travelDate;
	}

	public void setTravelDate(Date travelDate) {
		this.travelDate = travelDate;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public void setGroup(GiraObject group) {
		this.group = group;
	}

	// 组织和用户组名称保存在 props 中
	public String getOrgName() {
		return getProp("orgName");
	}

	public String getGroupName() {
		return getProp("groupName");
	}
}
