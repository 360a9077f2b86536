/*
 * Describes one page of a recommend list. parse reads ui_style, the title (into the prebuilt
 * RecommendPageTitle) and data_url, while the constructor creates the RecommendPage that fetches
 * the page content.
 */
package cn.soltetro.protocol;

import cn.soltetro.utils.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 推荐页列表中的一页: 显示方式(ui_style)、标题, 以及取该页内容的RecommendPage
 */
public class RecommendPageItem implements Serializable {

	private static final long serialVersionUID = 1L;
	public String ui_style = "";
	public RecommendPageTitle title = new RecommendPageTitle();
	public String data_url = "";//web_view页的网址
	public RecommendPage mPage;

	//index为该页在列表中的位置, 也是取该页内容的参数
	public RecommendPageItem(int index)
	{
		// The page gets no url, handler or activity here; index is its only parameter.
		mPage = new RecommendPage(null, index, null, null);
	}

	public void parse(JSONObject jo)
	{
		ui_style = JsonUtils.getString(jo, "ui_style");
		title.parse(JsonUtils.getJSONObject(jo, "title"));
		data_url = JsonUtils.getString(jo, "data_url");
	}
}
