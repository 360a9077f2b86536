/*
 * Holds one real-time ad: its id, picture address, target address and ad_add. parse overwrites all
 * four from keys of the same names.
 */
package cn.soltetro.protocol;

import cn.soltetro.utils.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 实时广告; ad_add 标示广告的分区, 统计时带上
 */
public class RealAdData implements Serializable {
	private static final long serialVersionUID = 1L;
	public String ad_id = "";
	public String ad_pic = "";
	public String ad_url = "";
	public String ad_add = "";

	public void parse(JSONObject jo) {
		ad_id = JsonUtils.getString(jo, "ad_id");
		ad_pic = JsonUtils.getString(jo, "ad_pic");
		ad_url = JsonUtils.getString(jo, "ad_url");
		ad_add = JsonUtils.getString(jo, "ad_add");
	}
}
