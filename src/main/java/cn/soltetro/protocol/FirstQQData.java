/*
 * Content shared to QQ on the first QQ login. parse copies title, url, comment, summary, images,
 * site and fromurl, each from the key of the same name, into string fields that start empty.
 */
package cn.soltetro.protocol;

import cn.soltetro.utils.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * QQ首次登录(绑定)时分享到QQ空间的内容
 */
public class FirstQQData implements Serializable {

	private static final long serialVersionUID = 1L;
	public String title = "";
	public String url = "";
	public String comment = "";
	public String summary = "";
	public String images = "";
	public String site = "";
	public String fromurl = "";

	public void parse(JSONObject jo)
	{
		title = JsonUtils.getString(jo, "title");
		url = JsonUtils.getString(jo, "url");
		comment = JsonUtils.getString(jo, "comment");
		summary = JsonUtils.getString(jo, "summary");
		images = JsonUtils.getString(jo, "images");
		site = JsonUtils.getString(jo, "site");
		fromurl = JsonUtils.getString(jo, "fromurl");
	}
}
