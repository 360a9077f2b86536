/*
 * One block of the recommended page. parse reads position, DJ name and sex, then six Item blocks,
 * each with text, a picture url and an action list filled by JsonUtils.parseActionArray. Each Item
 * is created along with the Content and is only filled by parse, never replaced, so the Item
 * references are never null.
 */
package cn.soltetro.protocol;

import cn.soltetro.utils.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 推荐页的一个内容块: 标题、副标题、角标、背景图和快捷按钮, 各带文字、图片与点击动作
 */
public class Content implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * 栏位: 明星DJ页中0为轮播兼列表, 1只轮播, 2只列表; 界面自加的-100为底部留白, -101为空栏位
	 */
	public int position;
	public String name = "";//DJ名字
	public String sex = "";//DJ性别 male / female
	public Item title = new Item();
	public Item subtitle1 = new Item();
	public Item subtitle2 = new Item();
	public Item corner_ne = new Item();//右上角标
	public Item background = new Item();
	public Item shortcut = new Item();

	public void parse(JSONObject jo)
	{
		position = JsonUtils.getInt(jo, "position");
		name = JsonUtils.getString(jo, "name");
		sex = JsonUtils.getString(jo, "sex");
		title.parse(JsonUtils.getJSONObject(jo, "title"));
		subtitle1.parse(JsonUtils.getJSONObject(jo, "subtitle1"));
		subtitle2.parse(JsonUtils.getJSONObject(jo, "subtitle2"));
		corner_ne.parse(JsonUtils.getJSONObject(jo, "corner_ne"));
		background.parse(JsonUtils.getJSONObject(jo, "background"));
		shortcut.parse(JsonUtils.getJSONObject(jo, "shortcut"));
	}

	/**
	 * The shape shared by all six parts. parse receives whatever JsonUtils.getJSONObject returned
	 * for that part's key.
	 */
	public static class Item implements Serializable {

		private static final long serialVersionUID = 1L;
		public String text = "";
		public String pic_url = "";
		public ArrayList<Action> actionList = new ArrayList<Action>();

		public void parse(JSONObject jo)
		{
			text = JsonUtils.getString(jo, "text");
			pic_url = JsonUtils.getString(jo, "pic_url");
			JsonUtils.parseActionArray(actionList, jo);
		}
	}
}
