/*
 * Posts a comment with sendComment. The UploadCommentData given to the constructor supplies both
 * the target and the text. The response goes through CommentPage.parseComments into the
 * CommentData list kept in mData. Results are not file-cached and use codes 220 to 222.
 */
package cn.soltetro.protocol;

import InternetRadio.all.lib.BaseFragmentActivity;

import android.os.Handler;

import cn.soltetro.utils.CommUtils;

import java.util.ArrayList;

/**
 * 发布评论: 以当前登录用户发布UploadCommentData的content, 成功时mData为发布的评论
 */
public class SendCommentPage extends BaseProtocolPage {

	private static final long serialVersionUID = 1L;
	public static final int MSG_WHAT_OK = 220;
	public static final int MSG_WHAT_FAIL = 221;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 222;
	public ArrayList<CommentData> mData = new ArrayList<CommentData>();

	public SendCommentPage(UploadCommentData param, Handler h, BaseFragmentActivity a)
	{
		super(null, param, h, a);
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
		return "sendComment";
	}

	public String getExtParam(Object param)
	{
		UploadCommentData d = (UploadCommentData) param;
		// The rid, rtp and mcd part comes from getUploadString, and the encoded content follows as
		// cmt.
		return d.getUploadString() + "&cmt=" + CommUtils.ToEncoder(d.content);
	}

	public Object parserJson(byte[] response)
	{
		// Reuses the comment-list parser, so the posted comment comes back in the same form as a
		// listed one.
		return CommentPage.parseComments(getJsonArray(response));
	}

	@SuppressWarnings("unchecked")
	void setData(Object data)
	{
		mData = (ArrayList<CommentData>) data;
	}
}
