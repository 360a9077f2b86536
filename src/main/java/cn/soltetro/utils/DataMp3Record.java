/*
 * Records a stream as MP3 by appending raw bytes to the temporary file fosRecord through
 * writeFile(byte[]) or writeFile(int); the other two overloads write nothing. produceFile then, on
 * its own thread, closes the file and renames it to the temporary path plus "_", the current date
 * and ".mp3".
 */
package cn.soltetro.utils;

import java.io.File;
import java.io.IOException;

/**
 * 
 * @description Mp3录制文件处理类
 */

public class DataMp3Record extends DataRecordBaseThread {

	public DataMp3Record(PlaybackEngine playbackEngine, PlayEngineData data) {
		super(playbackEngine, data);
	}

	@Override
	public boolean isRecord() {
		return isrecord;
	}

	@Override
	public void writeFile(byte[] data) {
		if (fosRecord != null) {
			try {
				LogUtils.DebugLog("playEngineManager writeFile");
				fosRecord.write(data);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void writeFile(int data) {
		if (fosRecord != null) {
			try {
				fosRecord.write(data);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void writeFile(byte[] data, int len) {
	 
	}
	
	@Override
	public void writeFile(byte[] frame, int metaLen, int firstByte, int timeStamp) { 
	 
	}

	private void produce() {
		// Cleared first so that isRecord reports false while the file is being produced.
		isrecord = false;
		try {
			if (fosRecord != null) {
				fosRecord.close();
				fosRecord = null;
				playbackEngine.myRecordFilePath = playbackEngine.myRecordFilePath.replaceAll(" ", "");
				File recordFile = new File(playbackEngine.myRecordFilePath);
				String recordFileName = playbackEngine.myRecordFilePath + "_" + playbackEngine.getNowDate() + ".mp3";
				// The temporary file itself becomes the result and no data is copied, so after a
				// successful rename the temporary path no longer exists.
				recordFile.renameTo(new File(recordFileName));
			}
		} catch (Exception e) {
			LogUtils.PST(e);
		}
	}

	@Override
	public void produceFile() {
		// Runs produce on its own thread, stored in producer.
		producer = new Thread() {
			@Override
			public void run() {
				produce();
 			}
		};
		producer.start();
	}

}
