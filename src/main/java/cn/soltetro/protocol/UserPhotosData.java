/*
 * Holds one preset avatar; parse fills only the inherited id and url.
 */
package cn.soltetro.protocol;

import cn.soltetro.utils.JsonUtils;

import org.json.JSONObject;

/**
 * 系统预定义头像: id 与图片地址
 */
public class UserPhotosData extends BaseData {

	private static final long serialVersionUID = 1L;

	public void parse(JSONObject jo)
	{
		id = JsonUtils.getString(jo, "id");
		url = JsonUtils.getString(jo, "url");
	}
}
