/*
 * Holds the comment target, paging position and text. It is Serializable so it can travel as an
 * Intent extra, and getUploadString builds the shared rid, rtp and mcd part of comment requests,
 * leaving content out.
 */
package cn.soltetro.protocol;

import cn.soltetro.utils.CommUtils;

import java.io.Serializable;

/**
 * 评论请求数据: 评论对象的id(rid)与类型(rtp: aod, chapter, album, program, dj),
 * 分页位置(mcd: 已显示的最后一条评论的id, "-1"为第一页), 发布评论时的内容
 */
public class UploadCommentData implements Serializable {

	private static final long serialVersionUID = 1L;
	public String rid = "";
	public String rtp = "";
	public String mcd = "-1";
	public String content = "";

	public String getUploadString()
	{
		// Aod "5" from the start gives "rid=5&rtp=aod&mcd=-1".
		return "rid=" + CommUtils.ToEncoder(rid) + "&rtp=" + CommUtils.ToEncoder(rtp) + "&mcd=" + CommUtils.ToEncoder(mcd);
	}
}
