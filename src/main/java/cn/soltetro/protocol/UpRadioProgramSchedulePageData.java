/*
 * Holds the radio id and week of a schedule request and formats them into a query string. chi is
 * not encoded, and week starts at -1.
 */
package cn.soltetro.protocol;

import java.io.Serializable;

/**
 * 电台节目单请求数据: 电台id与星期(0为周日, -1为整周)
 */
public class UpRadioProgramSchedulePageData implements Serializable {

	private static final long serialVersionUID = 1L;
	public String chi = "";
	public int week = -1;

	public String getUploadString()
	{
		// Radio "12" for Monday gives "chi=12&week=1".
		return "chi=" + chi + "&week=" + week;
	}
}
