/*
 * Records a WMA stream. The base createFile opens the working file, writeFile(byte[]) appends raw
 * packets and counts them and their timestamps on the engine, and produceFile builds a finished
 * .wma file on a new thread. That thread closes the working file and writes ASF header objects,
 * built by the engine from the packet count, packet length and summed duration. It then copies the
 * packets after them and deletes the working file. The counts live on the engine and are reset by
 * produce, which is why the base createFile joins the static producer thread first.
 */
package cn.soltetro.utils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class DataWmaRecord extends DataRecordBaseThread{
	public DataWmaRecord(PlaybackEngine eg,PlayEngineData pData)
	{
		super(eg,pData);
	}

	public boolean isRecord()
	{
		return isrecord;
	}
	@Override
	public void writeFile(byte[] result) 
	{
		if (fosRecord != null)
		{
			try
			{				
				fosRecord.write(result);
				
				// m_packetNums and m_durationTime feed the file object built in produce; a packet
				// whose write throws is not counted.
				playbackEngine.m_packetNums++;
				playbackEngine.m_durationTime += playbackEngine.timeStamp;
			} catch (IOException e)
			{
		        e.printStackTrace();
			}
		}		
	}
	
	/**
	 * Writes nothing; packets reach the working file only through writeFile(byte[]) and
	 * writeFile(int).
	 */
	@Override
	public void writeFile(byte[] result, int resultLen)
	{
		
	}

	private void produce()
	{
		isrecord = false ;
		DataInputStream din = null;
		FileOutputStream recordput = null;
		try{
			if (fosRecord != null)
			{
				fosRecord.close();
				// Cleared so that later writeFile calls skip the closed stream.
				fosRecord = null;
				LogUtils.DebugLog("PlayEngineManager produce playbackEngine.m_durationTime "+playbackEngine.m_durationTime+" playbackEngine.m_packetNums "+playbackEngine.m_packetNums);
				if (playbackEngine.wmaHeader == null || playbackEngine.m_packetNums == 0 || playbackEngine.m_recordPacketLen == 0) {	// 如果没有分配头结构内存，或没有录制到数据，则不形成完整文件
					// With nothing usable, the working file is deleted and no .wma file is
					// created; the finally block still runs, with both streams null.
					File recordFile = new File(playbackEngine.myRecordFilePath);
					if (recordFile.exists())
					{
						recordFile.delete() ;
					}
					
					return;
				}
				
				// 去掉路径中的空格
				playbackEngine.myRecordFilePath = playbackEngine.myRecordFilePath.replaceAll(" ", "");
				
				File recordFile = new File(playbackEngine.myRecordFilePath);
				
				String recordFileName = playbackEngine.myRecordFilePath+"_"+playbackEngine.getNowDate()+".wma";
				
				// The working file is opened before the output, so if it is missing the exception
				// is logged and no .wma file is created.
				FileInputStream fis = new FileInputStream(recordFile);
				din = new DataInputStream(fis);

				recordput = new FileOutputStream(recordFileName,true); 
				
				// 写入头结构
				// The header objects are written in this fixed order: header, file, header
				// extension, extended content description, stream, codec list, data. Each one is
				// skipped when its getter returns null.
				byte[] headerObject = playbackEngine.GetHeaderObject();
				if (headerObject != null) {
					recordput.write(headerObject);
				}
				
				// The size is the packet bytes plus a fixed 542, so 100 packets of 3200 bytes give
				// 320542.
				int filesize = playbackEngine.m_packetNums*playbackEngine.m_recordPacketLen + 492 + 50;
				byte[] fileObject = playbackEngine.GetFileObject(filesize, playbackEngine.m_packetNums, playbackEngine.nAvgBytesPerSec, playbackEngine.m_durationTime, playbackEngine.m_recordPacketLen);
				if (fileObject != null) {
					recordput.write(fileObject);
				}
				
				byte[] headerExtension = playbackEngine.GetHeaderExtensionObject();
				if (headerExtension != null) {
					recordput.write(headerExtension);
				}
				
				byte[] headerExtend = playbackEngine.GetHeaderExtendedContentDesObject();
				if (headerExtend != null) {
					recordput.write(headerExtend);
				}
				
				byte[] headerStream = playbackEngine.GetStreamObject(playbackEngine.wmaHeader, playbackEngine.wmaHeaderLen);
				if (headerStream != null) {
					recordput.write(headerStream);
				}
				
				byte[] headerCodecList = playbackEngine.GetHeaderCodecListObject();
				if (headerCodecList != null) {
					recordput.write(headerCodecList);
				}
				
				// The data object gets the same packet byte total (320000 in that example) and the
				// packet count.
				byte[] dataObject = playbackEngine.GetDataObject(playbackEngine.m_packetNums * playbackEngine.m_recordPacketLen, playbackEngine.m_packetNums);
				if (dataObject != null) {
					recordput.write(dataObject);
				}

				// The counts are cleared only after every header object that needs them has been
				// written.
				playbackEngine.m_packetNums = 0;
				playbackEngine.m_durationTime = 0;

				
				byte[] buf = null ;
				long fileLen = recordFile.length();		
				while(true)
				{
	                // This is the same 1024-byte countdown copy as the .ama output; an exception
	                // anywhere jumps to the log and leaves the working file undeleted.
	                if(fileLen < 1024)
	                {	                	
	                    buf = new byte[(int)fileLen];
	                    din.read(buf);
	                    recordput.write(buf);
	                    break;
	                }
	                else
	                {
	                	buf = new byte[1024];
	                	 fileLen -= 1024;				 
	    			    if(din.read(buf) == -1)
	    			    {
	    			    	break;
	    			    }
	                    recordput.write(buf);
	                }
				}
				
				if (recordFile.exists())
				{
					recordFile.delete() ;
				}			
				LogUtils.DebugLog("playEngineManager produce End");
			}		
		}
		catch(Exception e)
		{
			LogUtils.PST(e);
		}
		finally
		{
			FileUtils.close(din, recordput);
		}		
	}
	
	@Override
	public void produceFile()
	{	
		// Kept in the static producer field so the next recording's createFile can join this
		// thread.
		producer = new Thread(){			
			@Override
			public void run()
			{
				produce();
			}
		};
		producer.start();
	}
	@Override
	public void writeFile(int result) {
		if (fosRecord != null)
		{
			try
			{
				fosRecord.write(result);
			} catch (IOException e)
			{
		        e.printStackTrace();
			}
		}			
	}
	@Override
	public void writeFile(byte[] result, int length, int needPreBufferLen, int preBufLen) {
		
	}
}
