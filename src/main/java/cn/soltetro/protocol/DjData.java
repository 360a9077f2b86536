/*
 * DJ record: parse adds sex, rank, comment count and a Sina Weibo id to the GeneralBaseData fields
 * and sets type 4. A null object keeps all defaults, including comment_count "0".
 */
package cn.soltetro.protocol;

import cn.soltetro.utils.JsonUtils;

import org.json.JSONObject;

/**
 * DJ(主持人)信息
 */
public class DjData extends GeneralBaseData {

	private static final long serialVersionUID = 1L;
	public String sex = "";//male / female
	public String rank = "";//star:明星DJ
	public String comment_count = "0";
	public String sina_weibo_id = "";

	@Override
	public void parse(JSONObject jo)
	{
		if (jo != null)
		{
			super.parse(jo);
			type = 4;
			sex = JsonUtils.getString(jo, "sex");
			rank = JsonUtils.getString(jo, "rank");
			comment_count = JsonUtils.getString(jo, "comment_count");
			sina_weibo_id = JsonUtils.getString(jo, "sina_weibo_id");
		}
	}

	@Override
	public String getKey()
	{
		return null;
	}
}
