/*
 * Holds one playback address; parse replaces url with the url key of the given object.
 */
package cn.soltetro.protocol;

import cn.soltetro.utils.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 一个播放地址(电台、章节的备用地址列表项)
 */
public class PlayUrlData implements Serializable {

	private static final long serialVersionUID = 1L;
	public String url = "";

	public void parse(JSONObject jo)
	{
		url = JsonUtils.getString(jo, "url");
	}
}
