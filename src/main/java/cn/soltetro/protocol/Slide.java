/*
 * Holds one focus image. parse reads the picture address and hint text, and
 * JsonUtils.parseActionArray fills actionList from the same object.
 */
package cn.soltetro.protocol;

import cn.soltetro.utils.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 焦点图: 图片、提示文字与点击动作
 */
public class Slide implements Serializable {

	private static final long serialVersionUID = 1L;
	public String pic_url = "";
	public String hint_text = "";
	public ArrayList<Action> actionList = new ArrayList<Action>();

	public void parse(JSONObject jo)
	{
		pic_url = JsonUtils.getString(jo, "pic_url");
		hint_text = JsonUtils.getString(jo, "hint_text");
		JsonUtils.parseActionArray(actionList, jo);
	}
}
