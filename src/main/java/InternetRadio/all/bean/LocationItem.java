/*
 * Keeps one process-wide record of the latest location fix. getInstance lazily creates the shared
 * object, writers fill it through the setters, and printMe logs every field on one debug line.
 */
package InternetRadio.all.bean;

import cn.soltetro.utils.LogUtils;

import java.io.Serializable;

/**
 * 最近一次定位的结果(Location写入, 全局一份)
 */
public class LocationItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private static LocationItem instance = null;
	private String time, province, city, district, addrStr;
	private int locType;
	private double latitude, longitude;
	private float radius;

	/**
	 * Synchronized so that two first callers cannot create two instances; the setters themselves
	 * are not synchronized.
	 */
	public static synchronized LocationItem getInstance() {
		if (instance == null) {
			instance = new LocationItem();
		}
		return instance;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setLocType(int locType) {
		this.locType = locType;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setRadius(float radius) {
		this.radius = radius;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public void setAddrStr(String addrStr) {
		this.addrStr = addrStr;
	}

	public void printMe() {
		// Province, city and district are joined with no separator, and strings never set print as
		// "null".
		LogUtils.DebugLog("LocationItem time=" + time + " type=" + locType + " lat=" + latitude + " lon=" + longitude
				+ " radius=" + radius + " " + province + city + district + " " + addrStr);
	}
}
