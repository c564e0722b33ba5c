/*
 * Describes one place on a map by holding its coordinates, address, description, code, latitude
 * and longitude offsets and the region it belongs to, together with integer codes for place types
 * and statuses. Annotations control each output format: `@Expose` marks fields for Gson,
 * `@Element(required = false)` lets Simple XML read or write a place with any of those fields
 * absent, and `@JSON(serialize = false)` on a getter drops that property from Struts2 JSON output.
 * The accessors store and return values as given, without checks.
 */
package gira.domain.place;

import com.google.gson.annotations.Expose;

import gira.domain.GiraObject;
import gira.domain.pojo.Address;
import gira.domain.pojo.EarthPoint;

import org.apache.struts2.json.annotations.JSON;
import org.simpleframework.xml.Element;

/**
 * 地点是一个基础的地图元素，是旅游图上的基础地图元素。
 * <li>可译为英文：place</li> <li>代表了一个真实世界里的一个封闭的空间，用户将空间内的的位置统一称为地点 <li>
 * 地点是一个基础的地图元素，是旅游图上的基础地图元素</li>
 */
public class Place extends GiraObject {

	// 餐饮
	public static final int TYPE_RESTAURANT = 1; // 餐厅
	/**
	 * Type codes are grouped by category rather than sorted by value, so a new code must be
	 * checked against every group for a clash; the values in use are 0 to 20 and 30 to 32.
	 */
	public static final int TYPE_CATERING = 18; // 餐饮服务
	// 交通运输
	public static final int TYPE_STATION = 3; // 车站
	public static final int TYPE_TRAFFIC = 15; // 交通枢纽
	public static final int TYPE_SALE = 11; // 售票
	public static final int TYPE_GAS = 17; // 加油站
	// 购物
	public static final int TYPE_SHOP = 4; // 购物
	public static final int TYPE_STORE = 8; // 商店
	// 景点
	public static final int TYPE_TOURSERVICE = 14; // 景区服务
	public static final int TYPE_VIEW = 6; // 景点
	public static final int TYPE_PARK = 10; // 公园
	public static final int TYPE_SCENERYREGION = 7; // 自然“景区”（非人工综合路线）
	public static final int TYPE_REGION_VIDEO = 31; // “专辑”视频
	public static final int TYPE_REGION_IMAGE = 32; // “专辑”图片
	public static final int TYPE_ENTERANCE = 12; // 入口
	// 其他
	public static final int TYPE_POLICE = 16;
	public static final int TYPE_MEDICAL = 13; // 医疗
	public static final int TYPE_HOTEL = 2; // 住宿
	public static final int TYPE_WC = 9;
	public static final int TYPE_DEFAULT = 0;
	public static final int TYPE_REST = 19;// 休息区
	// 3D地点
	public static final int TYPE_VIEW3 = 20;// 3D

	// 扩展地点
	public static final int TYPE_REGION_GUIDE = 30;// 目的地“专辑”的“导览/游记”
	public static final int TYPE_ENTERTAINMENT = 5;// 目的地“专辑”

	/**
	 * Pause is the only negative status, and normal is 0, so an int status that was never set
	 * reads as normal.
	 */
	public static final int STATUS_NORMAL = 0;
	public static final int STATUS_MAINT = 1;
	public static final int STATUS_PAUSE = -1;

	/**
	 * 地点所处的区域
	 */
	private Region region;

	/**
	 * Struts2 JSON output leaves the region out, and the region field has no Gson or XML
	 * annotation either.
	 */
	@JSON(serialize = false)
	public Region getRegion() {
		return region;
	}

	public void setRegion(Region region) {
		this.region = region;
	}

	@Expose
	@Element(required = false)
	private EarthPoint earthPoint;

	public EarthPoint getEarthPoint() {
		return earthPoint;
	}

	public void setEarthPoint(EarthPoint earthPoint) {
		this.earthPoint = earthPoint;
	}

	@Expose
	@Element(required = false)
	private Address address;

	/**
	 * The address is left out of Struts2 JSON output even though its field is still annotated for
	 * Gson and XML.
	 */
	@JSON(serialize = false)
	public Address getAddress() {
		return address;
	}

	public void setAddress(Address address) {
		this.address = address;
	}

	@Expose
	@Element(required = false)
	private String description;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public String toString() {
		// `name` comes from the superclass; an unset name prints as "Place[null]".
		return "Place[" + name + "]";
	}

	@Expose
	@Element(required = false)
	private String code;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * The offsets are primitive doubles, so a place read without them, or never given them, holds
	 * 0.0 rather than null.
	 */
	@Expose
	@Element(required = false)
	private double offsetLatitude;

	public double getOffsetLatitude() {
		return offsetLatitude;
	}

	public void setOffsetLatitude(double offsetLatitude) {
		this.offsetLatitude = offsetLatitude;
	}

	@Expose
	@Element(required = false)
	private double offsetLongitude;

	public double getOffsetLongitude() {
		return offsetLongitude;
	}

	public void setOffsetLongitude(double offsetLongitude) {
		this.offsetLongitude = offsetLongitude;
	}
}
