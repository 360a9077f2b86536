/*
 * Holds one ad-slot entry read from JSON: parse overwrites all five fields from the keys of the
 * same name, reading ad_type as an int and the rest as strings.
 */
package cn.soltetro.protocol;

import cn.soltetro.utils.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 广告位的广告: ad_type 1 图片广告, 2 实时广告(显示时再向服务器取, 见RealAdProtocol)
 */
public class AdData implements Serializable {
	private static final long serialVersionUID = 1L;
	public String ad_id = "";
	public String ad_loc = ""; // 广告位id
	/**
	 * Stays 0 until parse runs; the class comment gives the meaning of 1 and 2.
	 */
	public int ad_type = 0;
	public String ad_pic = "";
	public String ad_url = "";

	public void parse(JSONObject jo) {
		ad_id = JsonUtils.getString(jo, "ad_id");
		ad_loc = JsonUtils.getString(jo, "ad_loc");
		ad_type = JsonUtils.getInt(jo, "ad_type");
		ad_pic = JsonUtils.getString(jo, "ad_pic");
		ad_url = JsonUtils.getString(jo, "ad_url");
	}
}
