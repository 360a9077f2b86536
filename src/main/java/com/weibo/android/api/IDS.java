/*
 * Turns the server's array of Weibo id entries into a Serializable list of Items, so the result
 * can travel in a Bundle. Every field is read as a string through JsonUtils.getString.
 */
package com.weibo.android.api;

import cn.soltetro.utils.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 电台的微博id(getRadioWeiboIds): Name为sina_topic(话题), weibo_from(来源)或dj(主播的微博uid)
 */
public class IDS implements Serializable {

	private static final long serialVersionUID = 1L;
	public ArrayList<Item> currentIDS = new ArrayList<Item>();

	public static class Item implements Serializable {
		private static final long serialVersionUID = 1L;
		public String ID = "";
		public String Name = "";
		public String RealName = "";
		public String Praise_count = "";
		public String OwnerID = "";
	}

	public void parse(JSONArray array) {
		// Appends to currentIDS, so parsing twice into the same object collects the entries of
		// both calls.
		for (int i = 0; i < array.length(); i++) {
			JSONObject jo = array.optJSONObject(i);
			Item item = new Item();
			item.ID = JsonUtils.getString(jo, "ID");
			item.Name = JsonUtils.getString(jo, "Name");
			item.RealName = JsonUtils.getString(jo, "RealName");
			item.Praise_count = JsonUtils.getString(jo, "Praise_count");
			item.OwnerID = JsonUtils.getString(jo, "OwnerID");
			currentIDS.add(item);
		}
	}
}
