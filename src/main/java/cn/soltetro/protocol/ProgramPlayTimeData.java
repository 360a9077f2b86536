/*
 * Holds one weekly broadcast slot. parse overwrites week from the week key and the two time
 * strings from start_time and end_time.
 */
package cn.soltetro.protocol;

import cn.soltetro.utils.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 节目的一个播出时段: 星期(0为周日)与"HH:mm"起止时间
 */
public class ProgramPlayTimeData implements Serializable {

	private static final long serialVersionUID = 1L;
	public int week;
	public String start_time = "";
	public String end_time = "";

	public void parse(JSONObject jo)
	{
		week = JsonUtils.getInt(jo, "week");
		start_time = JsonUtils.getString(jo, "start_time");
		end_time = JsonUtils.getString(jo, "end_time");
	}
}
