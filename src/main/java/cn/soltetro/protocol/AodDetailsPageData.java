/*
 * One getAodDetails result: the aod, program and radio objects are parsed into their own types,
 * and the program's DJ names are joined into djName.
 */
package cn.soltetro.protocol;

import cn.soltetro.utils.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 点播详情页返回数据: 点播、所属节目及电台, 节目DJ的名字
 */
public class AodDetailsPageData implements Serializable {

	private static final long serialVersionUID = 1L;
	public AodData aod = new AodData();
	public ProgramData program = new ProgramData();
	public RadioData radio = new RadioData();
	public String djName = "";//dj名字

	public void parse(JSONObject jo)
	{
		if (null != jo)
		{
			// Each sub-parser receives whatever JsonUtils.getJSONObject returns. The DJ loop must
			// come after program.parse because it reads program.dj.
			aod.parse(JsonUtils.getJSONObject(jo, "aod"));
			program.parse(JsonUtils.getJSONObject(jo, "program"));
			radio.parse(JsonUtils.getJSONObject(jo, "radio"));
			// As in ProgramDetailsPageData: names A and B give " A B".
			for (int i = 0; i < program.dj.size(); i++)
			{
				djName += " " + program.dj.get(i).name;
			}
		}
	}
}
