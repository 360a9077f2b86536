/*
 * Requests getComments with the query from UploadCommentData.getUploadString and parses every
 * result object into a CommentData. There is no cache, so each request ends in Ok or Fail. A
 * successful request replaces the list in mData rather than appending to it.
 */
package cn.soltetro.protocol;

import InternetRadio.all.lib.BaseFragmentActivity;

import android.os.Handler;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 评论列表页: 一个对象(rid, rtp)从mcd之后的一页评论, 最后一项moryType为"more"时还有下一页
 */
public class CommentPage extends BaseProtocolPage {

	private static final long serialVersionUID = 1L;
	public static final int MSG_WHAT_OK = 230;
	public static final int MSG_WHAT_FAIL = 231;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 232;
	public ArrayList<CommentData> mData = new ArrayList<CommentData>();

	//参数为评论请求数据
	public CommentPage(String url, UploadCommentData param, Handler h, BaseFragmentActivity a)
	{
		super(url, param, h, a);
	}

	public boolean supportCacheFile()
	{
		return false;
	}

	public int getMsgWhatOk()
	{
		return MSG_WHAT_OK;
	}

	public int getMsgWhatDataNotChange()
	{
		return MSG_WHAT_DATA_NOT_CHANGE;
	}

	public int getMsgWhatError()
	{
		return MSG_WHAT_FAIL;
	}

	public String getActionName()
	{
		return "getComments";
	}

	public String getExtParam(Object param)
	{
		// A null param sends no extra parameters, and getRequestUrl then leaves out the "&" as
		// well.
		return param == null ? "" : ((UploadCommentData) param).getUploadString();
	}

	public Object parserJson(byte[] response)
	{
		return parseComments(getJsonArray(response));
	}

	/**
	 * Static and package-private, so other classes in this package can call it without a page. A
	 * null array gives null, which marks the response as failed.
	 */
	static ArrayList<CommentData> parseComments(JSONArray jsonArray)
	{
		ArrayList<CommentData> res = null;
		if (null != jsonArray)
		{
			res = new ArrayList<CommentData>();
			for (int i = 0; i < jsonArray.length(); i++)
			{
				CommentData data = new CommentData();
				data.parse(jsonArray.optJSONObject(i));
				res.add(data);
			}
		}
		return res;
	}

	@SuppressWarnings("unchecked")
	void setData(Object data)
	{
		mData = (ArrayList<CommentData>) data;
	}
}
