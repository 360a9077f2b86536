package cn.soltetro.utils;

/**
 * 播放引擎
 */
public class PlaybackEngine {

	// 4字节大端序整数
	public static int GetIntFromBytes(byte[] b) {
		return ((b[0] & 0xff) << 24) | ((b[1] & 0xff) << 16) | ((b[2] & 0xff) << 8) | (b[3] & 0xff);
	}
}
