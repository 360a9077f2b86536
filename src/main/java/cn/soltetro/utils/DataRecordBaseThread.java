package cn.soltetro.utils;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * Base class for recorders. It holds the working-file stream and the recording flag. Each subclass
 * decides which writeFile overloads act and how produceFile finishes the file.
 */
public abstract class DataRecordBaseThread {
	public abstract void writeFile(byte[] result);
	public abstract void writeFile(byte[] frame , int metaLen , int fristByte, int timestamp);
	public abstract void writeFile(byte[] result, int resultLen);
	public abstract void writeFile(int result);
	public abstract boolean isRecord();
	public abstract void produceFile();
	protected boolean isrecord = false;
	protected PlaybackEngine playbackEngine;
	protected PlayEngineData playData;	 // 播放属性数据
	protected FileOutputStream fosRecord = null;
	protected static Thread producer = null; // 最近一次produceFile的线程, 录音共用工作文件和引擎的计数
	
	public DataRecordBaseThread(PlaybackEngine eg,PlayEngineData pData){
		playbackEngine = eg;
		playData = pData;
		isrecord = false ;
	}
	
	/**
	 * Opens "<record path>/<channel name>" in append mode with spaces removed. isrecord is set
	 * even if opening fails. In that case fosRecord keeps its previous value, which is null on the
	 * first call. It first waits for the file of the last recording to be produced, as that
	 * copies and deletes the same working file and resets the engine's counts.
	 */
	public void createFile()
	{
		if (producer != null) {
			try {
				producer.join();
			} catch (InterruptedException e) {
				LogUtils.PST(e);
			}
		}
		isrecord = true ;
		playbackEngine.myRecordFilePath = playbackEngine.m_channel_RecordPath+"/"+playbackEngine.m_channel_name;
		// 去掉路径中的空格
		playbackEngine.myRecordFilePath = playbackEngine.myRecordFilePath.replaceAll(" ", "");
		LogUtils.DebugLog("playEngineManager record File :"+playbackEngine.myRecordFilePath);
		try{
			fosRecord = new FileOutputStream(
					playbackEngine.myRecordFilePath,true);
		}
		catch(FileNotFoundException e1)
		{
			LogUtils.PST(e1);
		}
	}
}
