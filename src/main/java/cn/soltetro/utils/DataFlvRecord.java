/*
 * Records a stream as FLV. Each call to writeFile(frame, metaLen, firstByte, timeStamp) appends
 * one audio tag to the temporary file fosRecord, and writeFile(int) writes a single byte.
 * produceFile then, on its own thread, closes the temporary file, writes a header carrying the
 * duration and, in AAC mode, the AAC configuration, copies the recorded tags after it and deletes
 * the temporary file. The byte[] overloads write nothing.
 */
package cn.soltetro.utils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 
 * @description Flv录制处理类
 */

public class DataFlvRecord extends DataRecordBaseThread {

	public DataFlvRecord(PlaybackEngine playbackEngine, PlayEngineData data) {
		super(playbackEngine, data);
	}

	@Override
	public boolean isRecord() {
		return isrecord;
	}

	@Override
	public void writeFile(byte[] data) {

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
		if (fosRecord != null) {
			try {

				// 8 is the FLV tag type for audio.
				fosRecord.write(8); // 写入标记

				// Big-endian 24-bit length: metaLen 300 (0x12C) gives 00 01 2C. Bits above 24 are
				// dropped.
				byte[] framesize = new byte[3]; // 三个字节的长度
				int temp = metaLen;
				for (int i = framesize.length - 1; i > -1; i--) {
					framesize[i] = Integer.valueOf(temp & 0xFF).byteValue();
					temp = temp >> 8;
				}
				fosRecord.write(framesize); // 写入这段flv数据长度

				// The tag timestamp is the running total kept in playbackEngine, so each call adds
				// its delta. produce divides this total by 1000 to get seconds.
				playbackEngine.flvStandardTimeStamp += timeStamp;
				byte[] timeHeader = new byte[3]; // 用来记录时间戳的头部
				temp = playbackEngine.flvStandardTimeStamp;
				for (int i = timeHeader.length - 1; i > -1; i--) {
					timeHeader[i] = Integer.valueOf(temp & 0xFF).byteValue();
					temp = temp >> 8;
				}
				fosRecord.write(timeHeader); // 写入时间戳
				// One extended-timestamp byte followed by a three-byte stream id, all zero.
				fosRecord.write(0); // 时间戳的扩展和流ID
				fosRecord.write(0);
				fosRecord.write(0);
				fosRecord.write(0);

				fosRecord.write(firstByte); // 写入第一个字节数据
				fosRecord.write(frame); // 写入flv视频或音频数据

				byte[] metainsize = new byte[4];
				// Trailing previous-tag size equals the data size plus the 11-byte tag header, so
				// 300 gives 311, written as 00 00 01 37.
				temp = metaLen + 11; // 加上 11字节的tag头部
				for (int i = metainsize.length - 1; i > -1; i--) {
					metainsize[i] = Integer.valueOf(temp & 0xFF).byteValue();
					temp = temp >> 8;
				}
				fosRecord.write(metainsize); // 写入这段flv数据长度+11

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	private void produce() {
		// Cleared first so that isRecord reports false while the file is being produced.
		isrecord = false;
		DataInputStream din = null;
		FileOutputStream recordput = null;
		try {
			if (fosRecord != null) {
				fosRecord.close();
				fosRecord = null;
				// Spaces are removed from the stored path, so the temporary file is opened under
				// that path.
				playbackEngine.myRecordFilePath = playbackEngine.myRecordFilePath.replaceAll(" ", "");
				File recordFile = new File(playbackEngine.myRecordFilePath);                                                          
				// The output is named after the temporary path plus "_", the current date and
				// ".flv", and is opened in append mode.
				String recordFileName = playbackEngine.myRecordFilePath + "_" + playbackEngine.getNowDate() + ".flv";
				
				FileInputStream fis = new FileInputStream(recordFile);                                                                  
				din = new DataInputStream(fis);  
				                                                                                                
				recordput = new FileOutputStream(recordFileName, true);       
				           
 			    // The duration in seconds is taken as IEEE 754 double bits in hex, so 2500 ms
 			    // gives 2.5 and 4004000000000000.
 			    String duration = Long.toHexString(Double.doubleToLongBits(playbackEngine.flvStandardTimeStamp / 1000.0)); 

 				byte[] hexDur = playbackEngine.hexStringToBytes(duration);
  				// Reset so the next recording's timestamps start from zero.
  				playbackEngine.flvStandardTimeStamp = 0;
   				recordput.write(playbackEngine.GetFlvStandardHeader(hexDur));
				if (playbackEngine.m_audioMode == PlaybackEngine.AUDIO_MODE_AAC) { // AAC模式需写入配置数据
					recordput.write(playbackEngine.flvRealFile);
				}
				// Copies in 1024-byte chunks, with the last one sized to what remains. For 2500
				// bytes that is 1024, 1024, then 452.
				long fileLen = recordFile.length(); 
				while (true) {
					if (fileLen < 1024) {
						byte[] buf = new byte[(int)fileLen];
						din.read(buf);
						recordput.write(buf);
						break;
					} else {
						byte[] buf = new byte[1024];
						fileLen -= 1024;
						if (din.read(buf) == -1) { // 读完文件退出
							break;
						}
						recordput.write(buf);
					}
				} 
				if (recordFile.exists()){
					recordFile.delete();
				}
				return;
			}
		} catch (Exception e) {
			LogUtils.PST(e);
		} finally {
			FileUtils.close(din, recordput);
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
