/*
 * Carries the play type and radio id strings for an audio-ad request; both start empty.
 */
package cn.soltetro.protocol;

/**
 * 取回铃音广告的参数: 播放类型与电台id
 */
public class UpAudioAdData {
	public String rtp = "";
	public String rid = "";
}
