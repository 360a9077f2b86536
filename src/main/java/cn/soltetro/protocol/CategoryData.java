/*
 * Category record: parse fills the GeneralBaseData fields and sets type 5. A null object changes
 * nothing, and getKey gives null.
 */
package cn.soltetro.protocol;

import org.json.JSONObject;

/**
 * 分类信息, url为该分类列表的地址
 */
public class CategoryData extends GeneralBaseData {

	private static final long serialVersionUID = 1L;

	@Override
	public void parse(JSONObject jo)
	{
		if (jo != null)
		{
			super.parse(jo);
			type = 5;
		}
	}

	@Override
	public String getKey()
	{
		return null;
	}
}
