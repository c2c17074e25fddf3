/*
 * Computes the great-circle distance in metres between two longitude/latitude points, treating the
 * earth as a sphere with the equatorial radius.
 */
package com.bellatro.tcrm.utils;

/**
 * 地图工具类
 *
 */
public class MapUtil {

	/** 地球赤道半径，米 */
	private static final double EARTH_RADIUS = 6378137.0;

	/**
	 * 两个经纬度之间的距离（米），按球面大圆计算
	 */
	public static double GetLongDistance(double lon1, double lat1, double lon2, double lat2) {
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double a = radLat1 - radLat2;
		double b = Math.toRadians(lon1) - Math.toRadians(lon2);
		// Haversine form: s is the central angle in radians, so multiplying it by the radius gives
		// the arc length.
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
		return s * EARTH_RADIUS;
	}
}
