/*
 * Holds one special. parse fills the inherited id and name plus intro and pic_url, and
 * JsonUtils.parseActionArray adds the click actions from the same object to actionList.
 */
package cn.soltetro.protocol;

import cn.soltetro.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 一个专场: 名称、简介、图片与点击动作
 */
public class SpecialData extends BaseData {

	private static final long serialVersionUID = 1L;
	public String intro = "";
	public String pic_url = "";
	public ArrayList<Action> actionList = new ArrayList<Action>();

	public void parse(JSONObject jo)
	{
		id = JsonUtils.getString(jo, "id");
		name = JsonUtils.getString(jo, "name");
		intro = JsonUtils.getString(jo, "intro");
		pic_url = JsonUtils.getString(jo, "pic_url");
		JsonUtils.parseActionArray(actionList, jo);
	}
}
