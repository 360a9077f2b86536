/*
 * Album record: parse fills the shared GeneralBaseData fields and then sets type to 6. A null
 * object leaves everything unchanged, and getKey gives null.
 */
package cn.soltetro.protocol;

import org.json.JSONObject;

/**
 * 专辑信息
 */
public class AlbumData extends GeneralBaseData {

	private static final long serialVersionUID = 1L;

	@Override
	public void parse(JSONObject jo)
	{
		if (jo != null)
		{
			super.parse(jo);
			type = 6;
		}
	}

	@Override
	public String getKey()
	{
		return null;
	}
}
