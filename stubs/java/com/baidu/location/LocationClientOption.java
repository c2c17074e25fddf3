/*
 * Stand-in for the Baidu location SDK's LocationClientOption: the options of a LocationClient.
 */
package com.baidu.location;

/**
 * Only the two address flags act here; Baidu's SDK also honours coorType and scanSpan.
 */
public class LocationClientOption {
	boolean openGps;
	String coorType;
	int scanSpan;
	boolean needAddress;
	boolean needLocationDescribe;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setIsNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}

	public void setIsNeedLocationDescribe(boolean needLocationDescribe) {
		this.needLocationDescribe = needLocationDescribe;
	}
}
