// Stand-in for the Baidu Location SDK LocationClientOption: the stand-in client reports one fixed position, so options change nothing.
package com.baidu.location;

public class LocationClientOption {
	public enum LocationMode {
		Hight_Accuracy
	}

	public void setLocationMode(LocationMode mode) {
	}

	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int scanSpan) {
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
	}

	public void setNeedDeviceDirect(boolean needDeviceDirect) {
	}
}
