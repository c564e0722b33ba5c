/*
 * Four zoom bands with non-overlapping bounds, each assigned in static blocks.
 */
package cn.lordatix.jtgb.map.domain;

/**
 * 这个类指的是地图显示的等级范围
 * 
 * 如果在国家级范围 minZoom-maxZoom之间则为国家级
 * 
 */
public class MapLevel {
	
	public float maxZoom;
	public float minZoom;
	public static final MapLevel COUNTRY = new MapLevel();//国家
	public static final MapLevel CITY = new MapLevel();//省市

	static {
		COUNTRY.minZoom = 1;
		COUNTRY.maxZoom = 10;
	}
	
	public static final MapLevel TOWN = new MapLevel();//城镇
	
	static {
		CITY.minZoom = 11;
		CITY.maxZoom = 30;
	}
	
	public static final MapLevel STREET = new MapLevel();//街道
	
	static {
		// Static blocks run in source order, so this one must follow TOWN's declaration.
		TOWN.minZoom = 31;
		TOWN.maxZoom = 100;
	}

	static {
		STREET.minZoom = 101;
		STREET.maxZoom = 200;
	}
}
