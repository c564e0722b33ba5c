/*
 * Computes great-circle distance on a sphere of radius 6,371,000 m from two EarthPoints given in
 * degrees; altitude is ignored.
 */
package gira.domain.util;

import gira.domain.pojo.EarthPoint;

/**
 * 两点间的球面距离（米），按 haversine 公式计算
 */
public class CalculateDistance {

	private static final double EARTH_RADIUS = 6371000;// 地球平均半径（米）

	public static double calculate(EarthPoint from, EarthPoint to) {
		double lat1 = Math.toRadians(from.getLatitude());
		double lat2 = Math.toRadians(to.getLatitude());
		double dLat = lat2 - lat1;
		double dLon = Math.toRadians(to.getLongitude() - from.getLongitude());
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		// Clamping sqrt(a) to 1 keeps asin defined when rounding pushes a just above 1 for nearly
		// antipodal points.
		return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(a)));
	}
}
