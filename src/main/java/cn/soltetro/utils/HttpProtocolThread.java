/*
 * Runs one HTTP connection for a live stream on the caller's thread and returns a code telling the
 * caller what to do next. A playlist response, recognized by content type or a .m3u/.pls path, is
 * not played; its first http address goes into m_shoutcastUrl. Otherwise data is read in 4 KB
 * chunks, and until checkAudioMode recognizes the format the bytes pile up in head. Once the
 * format is known, the engine is told the type, the whole head goes out as the first payload, and
 * each later chunk is passed on as it arrives.
 */
package cn.soltetro.utils;

import InternetRadio.all.bean.SolteTro_ItemPayload;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP直播流: 连接后识别MP3/AAC, 通知数据类型, 把收到的数据放入缓冲区。
 * 返回值(DataSupportLiveThread按它重连或停止): 负数出错(-2 不支持的格式), 1008 重新连接playData.m_shoutcastUrl
 * (播放列表文件, 或暂停后), 0 已停止
 */
public class HttpProtocolThread {
	private static final int ConnectTimeOut = 15000;
	private static final int ReadTimeOut = 15000;
	private static final int MaxCheckLen = 32 * 1024; // 这么多数据里还认不出格式就不支持

	public static int runTask(PlaybackEngine playbackEngine, PlayEngineData playData, DataSupportLiveThread thread) {
		HttpURLConnection hc = null;
		playbackEngine.SendPlayState(1); // 连接中
		try {
			hc = (HttpURLConnection) new URL(playData.url_t).openConnection();
			hc.setConnectTimeout(ConnectTimeOut);
			hc.setReadTimeout(ReadTimeOut);
			// Any status outside 200-299 counts as a failed connection (-1), the same code as a
			// broken stream or an exception.
			if (hc.getResponseCode() / 100 != 2) {
				return -1;
			}
			playbackEngine.SendPlayState(2); // 交互中
			InputStream is = hc.getInputStream();
			// String.valueOf turns a missing content type into the text "null", so the contains
			// checks cannot throw.
			String type = String.valueOf(hc.getContentType()).toLowerCase();
			String path = playData.m_path.toLowerCase();
			if (type.contains("mpegurl") || type.contains("scpls") || path.endsWith(".m3u") || path.endsWith(".pls")) {
				playData.m_shoutcastUrl = firstUrl(is);
				return playData.m_shoutcastUrl == null ? -2 : 1008;
			}
			ByteArrayOutputStream head = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			boolean known = false;
			while (!thread.isStop()) {
				if (thread.pause) {
					// 暂停时断开, 恢复后重新连接
					playData.m_shoutcastUrl = playData.url_t;
					return 1008;
				}
				int n = is.read(buf);
				if (n < 0) {
					return -1; // 直播流断了: 重连
				}
				playbackEngine.sendCapacityToUI(n);
				SolteTro_ItemPayload item = new SolteTro_ItemPayload();
				if (known) {
					item.data = new byte[n];
					System.arraycopy(buf, 0, item.data, 0, n);
				} else {
					head.write(buf, 0, n);
					// Each check looks at the whole head again from its start: e.g. three
					// unrecognized 4096-byte reads give a 12288-byte head, and the stream is
					// rejected once a failed check sees more than MaxCheckLen (32768) bytes.
					if (playbackEngine.checkAudioMode(head.toByteArray(), head.size()) == 0) {
						if (head.size() > MaxCheckLen) {
							return -2;
						}
						continue;
					}
					known = true;
					thread.notifyHaveDataType(playbackEngine.m_audioMode);
					item.data = head.toByteArray();
				}
				thread.addItemPayload(item);
			}
			return 0;
		} catch (Exception e) {
			LogUtils.PST(e);
			return -1;
		} finally {
			if (hc != null) {
				hc.disconnect();
			}
		}
	}

	// m3u/pls列表中的第一个地址
	private static String firstUrl(InputStream is) throws Exception {
		BufferedReader r = new BufferedReader(new InputStreamReader(is, "UTF-8"));
		String line;
		while ((line = r.readLine()) != null) {
			int i = line.indexOf("http://");
			if (i >= 0) {
				return line.substring(i).trim();
			}
		}
		return null;
	}
}
