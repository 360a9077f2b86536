/*
 * Parses a radio-details response: the radio object fills the prebuilt RadioData and each program
 * entry becomes a ProgramData appended to program. getCurProgram then scans that list in order for
 * the first entry whose isCurProgram is true.
 */
package cn.soltetro.protocol;

import cn.soltetro.utils.JsonUtils;
import cn.soltetro.utils.LogUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 电台详情页返回数据: 电台信息与节目单
 */
public class RadioDetailsPageData implements Serializable {

	private static final long serialVersionUID = 1L;
	public RadioData radio = new RadioData();
	public ArrayList<ProgramData> program = new ArrayList<ProgramData>();

	public void parse(JSONObject jo)
	{
		if (null != jo)
		{
			// radio is parsed in place, and program is never cleared here, so each further parse
			// call appends more programs.
			radio.parse(JsonUtils.getJSONObject(jo, "radio"));
			try {
				JSONArray jsonArray = JsonUtils.getJSONArray(jo, "program");
				if (null != jsonArray && jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						ProgramData item = new ProgramData();
						program.add(item);
						item.parse((JSONObject) jsonArray.get(i));
					}
				}
			} catch (JSONException e) {
				LogUtils.PST(e);
			}
		}
	}

	//当前时间正在播出的节目, 没有时为null
	public ProgramData getCurProgram()
	{
		// Returns the first match in list order, or null when the list is empty or nothing
		// matches.
		for (int i = 0; i < program.size(); i++)
		{
			if (program.get(i).isCurProgram())
			{
				return program.get(i);
			}
		}
		return null;
	}
}
