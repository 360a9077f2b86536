/*
 * On-demand data threads also report the total size, the starting position and the detected data
 * type.
 */
package cn.soltetro.utils;

/**
 * 点播数据线程基类: 有总长度与开始位置
 */
public abstract class DataSupportDemandThread extends DataSupportBaseThread {

	public DataSupportDemandThread(PlaybackEngine playbackEngine, PlayEngineData pData) {
		super(playbackEngine, pData);
	}

	public abstract int getTotalSize();

	public abstract int getSeekPos();

	public abstract int getDataType();
}
