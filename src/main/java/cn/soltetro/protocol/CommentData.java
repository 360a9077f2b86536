/*
 * One comment read from JSON. Besides the GeneralBaseData fields it takes nickname, photo,
 * creation time and text, and reads the "mory_type" key into moryType. parse does not set type,
 * and getKey gives null.
 */
package cn.soltetro.protocol;

import cn.soltetro.utils.JsonUtils;

import org.json.JSONObject;

/**
 * 一条评论. moryType为"more"的项不是评论, 只表示还有下一页
 */
public class CommentData extends GeneralBaseData {

	private static final long serialVersionUID = 1L;
	public String nickname = "";
	public String photo = "";
	public String create_time = "";//yyyy-MM-dd HH:mm:ss
	public String content = "";
	public String moryType = "";

	@Override
	public void parse(JSONObject jo)
	{
		if (jo != null)
		{
			super.parse(jo);
			nickname = JsonUtils.getString(jo, "nickname");
			photo = JsonUtils.getString(jo, "photo");
			create_time = JsonUtils.getString(jo, "create_time");
			content = JsonUtils.getString(jo, "content");
			moryType = JsonUtils.getString(jo, "mory_type");
		}
	}

	@Override
	public String getKey()
	{
		return null;
	}
}
