/*
 * Stand-in for the Baidu location SDK's BDLocation: one position fix as LocationClient reports it
 * (taken from Android's own LocationManager, so in its WGS-84 coordinates).
 */
package com.baidu.location;

public class BDLocation {
	/** A fix from the GPS provider. */
	public static final int TypeGpsLocation = 61;
	/** No fix could be had (no provider enabled, no permission, or no last known location). */
	public static final int TypeCriteriaException = 62;
	/** A fix from any other provider (network, passive, fused). */
	public static final int TypeNetWorkLocation = 161;
	/** A fix the SDK kept from before; this stand-in never reports it. */
	public static final int TypeCacheLocation = 65;
	/** A fix made offline; this stand-in never reports it. */
	public static final int TypeOffLineLocation = 66;

	private int locType = TypeCriteriaException;
	private double latitude;
	private double longitude;
	private float radius;
	private String addrStr;
	private String locationDescribe;

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRadius() {
		return radius;
	}

	/** The address of the fix when the option asked for it and Android's Geocoder gave one; else null. */
	public String getAddrStr() {
		return addrStr;
	}

	/** The name of the place at the fix when the option asked for it and Geocoder gave one; else null. */
	public String getLocationDescribe() {
		return locationDescribe;
	}

	void setFix(int locType, double latitude, double longitude, float radius) {
		this.locType = locType;
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
	}

	void setAddrStr(String addrStr) {
		this.addrStr = addrStr;
	}

	void setLocationDescribe(String locationDescribe) {
		this.locationDescribe = locationDescribe;
	}
}
