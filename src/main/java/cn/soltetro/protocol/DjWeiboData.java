/*
 * The DJ's Sina Weibo account: uid and screen name, both overwritten by parse from the keys of the
 * same name.
 */
package cn.soltetro.protocol;

import cn.soltetro.utils.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * DJ的新浪微博帐号
 */
public class DjWeiboData implements Serializable {

	private static final long serialVersionUID = 1L;
	public String uid = "";
	public String screen_name = "";

	public void parse(JSONObject jo)
	{
		uid = JsonUtils.getString(jo, "uid");
		screen_name = JsonUtils.getString(jo, "screen_name");
	}
}
