/*
 * Carries ad-statistics fields; aot starts at 0 and the strings start empty.
 */
package cn.soltetro.protocol;

/**
 * 广告统计: rtp 播放类型, aid 广告id, aot 0显示 1消失 2点击叉号 3点击广告, rid 播放项id, add 实时广告的分区
 */
public class UploadAccessAdData {
	public String rtp = "";
	public String aid = "";
	public int aot = 0;
	public String rid = "";
	public String add = "";
}
