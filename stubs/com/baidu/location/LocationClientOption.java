// Stand-in written for this project, replacing the Baidu location SDK: the settings of a
// LocationClient. scanSpan is the repeat interval in ms (0 or less: one fix only); isNeedAddress
// asks for a Geocoder address. Mode and coordinate type are kept but change nothing: fixes are
// reported in the platform's own (WGS84) coordinates.
package com.baidu.location;

public class LocationClientOption {
	public enum LocationMode {
		Hight_Accuracy
	}

	LocationMode locationMode = LocationMode.Hight_Accuracy;
	String coorType;
	int scanSpan;
	boolean isNeedAddress;

	public void setLocationMode(LocationMode mode) {
		locationMode = mode;
	}

	public void setCoorType(String type) {
		coorType = type;
	}

	public void setScanSpan(int millis) {
		scanSpan = millis;
	}

	public void setIsNeedAddress(boolean need) {
		isNeedAddress = need;
	}
}
