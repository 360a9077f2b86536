/*
 * Holds a recommend page title; parse replaces text with the text key of the given object.
 */
package cn.soltetro.protocol;

import cn.soltetro.utils.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 推荐页标题
 */
public class RecommendPageTitle implements Serializable {

	private static final long serialVersionUID = 1L;
	public String text = "";

	public void parse(JSONObject jo)
	{
		text = JsonUtils.getString(jo, "text");
	}
}
