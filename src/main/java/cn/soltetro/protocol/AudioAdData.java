/*
 * One ring-back ad: the id and the audio url, both overwritten by parse from the keys of the same
 * name.
 */
package cn.soltetro.protocol;

import cn.soltetro.utils.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 回铃音广告: 电台播放前先播放的音频
 */
public class AudioAdData implements Serializable {
	private static final long serialVersionUID = 1L;
	public String ad_id = "";
	public String ad_url = "";

	public void parse(JSONObject jo) {
		ad_id = JsonUtils.getString(jo, "ad_id");
		ad_url = JsonUtils.getString(jo, "ad_url");
	}
}
