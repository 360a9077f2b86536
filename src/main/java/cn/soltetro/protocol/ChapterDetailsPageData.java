/*
 * One getChapterDetails result: the "chapter" object is parsed into a ChaptersData. A null object
 * leaves the empty chapter in place.
 */
package cn.soltetro.protocol;

import cn.soltetro.utils.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 章节详情页返回数据: 章节(含所属专辑)
 */
public class ChapterDetailsPageData implements Serializable {

	private static final long serialVersionUID = 1L;
	public ChaptersData chapter = new ChaptersData();

	public void parse(JSONObject jo)
	{
		if (null != jo)
		{
			chapter.parse(JsonUtils.getJSONObject(jo, "chapter"));
		}
	}
}
