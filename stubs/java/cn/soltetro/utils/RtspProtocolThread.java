/*
 * Stand-in for the app's RTSP stream client (rtsp:// live streams), which no available package provides.
 * It connects to nothing: it answers the way an unusable protocol is answered, so DataSupportLiveThread
 * falls back to the station's next address (-1) or, when the station has no other address, stops with
 * "unsupported" (-2).
 */
package cn.soltetro.utils;

public class RtspProtocolThread {
	public static int runTask(PlaybackEngine playbackEngine, PlayEngineData playData, DataSupportLiveThread thread) {
		return playData.playUrlList.size() > 1 ? -1 : -2;
	}
}
