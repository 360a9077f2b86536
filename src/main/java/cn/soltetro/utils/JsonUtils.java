/*
 * Null-tolerant readers over org.json: a null object or a missing key yields "", 0 or null instead
 * of an exception. parseActionArray builds Action objects from an "action" array.
 */
package cn.soltetro.utils;

import cn.soltetro.protocol.Action;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON 取值, 缺少时返回空值
 */
public class JsonUtils {

	public static String getString(JSONObject jo, String key) {
		// isNull is checked first because optString would return the text "null" for a JSON null
		// value.
		if (null == jo || jo.isNull(key)) {
			return "";
		}
		return jo.optString(key, "");
	}

	public static int getInt(JSONObject jo, String key) {
		return null == jo ? 0 : jo.optInt(key, 0);
	}

	public static long getLong(JSONObject jo, String key) {
		return null == jo ? 0 : jo.optLong(key, 0);
	}

	public static JSONArray getJSONArray(JSONObject jo, String key) {
		return null == jo ? null : jo.optJSONArray(key);
	}

	public static JSONObject getJSONObject(JSONObject jo, String key) {
		return null == jo ? null : jo.optJSONObject(key);
	}

	public static JSONArray getJsonArray(JSONArray array, int index) {
		return null == array ? null : array.optJSONArray(index);
	}
	// 把jo中"action"数组的动作加入list
	public static void parseActionArray(ArrayList<Action> list, JSONObject jo) {
		JSONArray array = getJSONArray(jo, "action");
		for (int i = 0; array != null && i < array.length(); i++) {
			Action a = new Action();
			// An element that is not an object reaches Action.parse as null, and an Action is
			// still appended for that index.
			a.parse(array.optJSONObject(i));
			list.add(a);
		}
	}
}
