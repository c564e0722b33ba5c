/*
 * Holds a rectangle as its top-left and bottom-right geographic points.
 */
package cn.lordatix.jtgb.map.domain;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * 储存一矩形的地理坐标，该矩形由两个geopoint组成，其中一个是左上的坐标，一个是右下的坐标。
 */
public class GeoArea {
	public GeoPoint leftTop;
	public GeoPoint rightBottom;

}
