/*
 * Records an RA stream to a working file, then turns it into a finished .ama file. createFile
 * opens the working file and writes a text header of key=value lines, followed by the stream
 * header. Each writeFile(byte[], int) call appends an "RTL=" line and the data, and adds timeStamp
 * to the engine's m_durationTime. produceFile runs produce on a new thread kept in the shared
 * static producer field. produce closes the working file, writes a duration line and the working
 * file's bytes into the .ama file, then deletes the working file.
 */
package cn.soltetro.utils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

public class DataRARecord extends DataRecordBaseThread
{
	public DataRARecord(PlaybackEngine eg,PlayEngineData pData)
	{
		super(eg,pData);
	}

	public boolean isRecord()
	{
		return isrecord;
	}
	@Override
	public void createFile()
	{
		isrecord = true ;
		// The start time is taken once and also stored in the engine's mHourBegin, mMinuteBegin
		// and mSecBegin; Calendar.MONTH counts from 0, so January becomes 1 on the next line.
		Calendar c = Calendar.getInstance();
		playbackEngine.mHourBegin = c.get(Calendar.HOUR_OF_DAY);
		playbackEngine.mMinuteBegin = c.get(Calendar.MINUTE);
		playbackEngine.mSecBegin = c.get(Calendar.SECOND) ;
		int month = c.get(Calendar.MONTH)+1 ;
		String startTime = c.get(Calendar.YEAR)+"."+month+"."+c.get(Calendar.DAY_OF_MONTH)+" "+
		CommUtils.getDoubleTime(playbackEngine.mHourBegin+"")+":"+CommUtils.getDoubleTime(playbackEngine.mMinuteBegin+"")+
		":"+CommUtils.getDoubleTime(playbackEngine.mSecBegin+"");
		String filePara = "nSamplesPerSec="+playbackEngine.nSamplesPerSec+"\n"+"nChannels="+playbackEngine.nChannels+"\n"+
		"startTime="+startTime+"\n"+"channelName="+playbackEngine.m_channel_name+"\n"+"channelEnName="+playbackEngine.m_channel_enname+"\n"+
		"ID="+playbackEngine.m_channel_ID+"\n";
		playbackEngine.myRecordFilePath = playbackEngine.m_channel_RecordPath+"/"+playbackEngine.m_channel_name;

		try
		{
			// The file is opened in append mode, so an existing file with this name keeps its
			// bytes and the new header follows them.
			fosRecord = new FileOutputStream(
					playbackEngine.myRecordFilePath,true);
			try
			{
				fosRecord.write(filePara.getBytes());				
				
				String raheader = "HeaderLen=" + playbackEngine.raAsfHeaderLength + "\n" + playbackEngine.raAsfHeader + "\n";
				fosRecord.write(raheader.getBytes());				
			} catch (IOException e)
			{
				LogUtils.PST(e);
			}
		} catch (FileNotFoundException e1)
		{
			LogUtils.PST(e1);
		}
	}
	
	@Override
	public void writeFile(byte[] result, int resultLen)
	{
		if (fosRecord != null)
		{
			try
			{				
				LogUtils.DebugLog("playEngineManager writeFile");
				// Each record is one text line, such as "RTL=40|512" for timeStamp 40 and
				// resultLen 512, followed directly by the result array.
				String filePara = "RTL="+playbackEngine.timeStamp+"|"+resultLen+"\n" ;
				fosRecord.write(filePara.getBytes());
				fosRecord.write(result);
				playbackEngine.m_durationTime += playbackEngine.timeStamp;
			} catch (IOException e)
			{
		        e.printStackTrace();
			}
		}		
	}

		
	
	private void produce()
	{
		// isRecord reports false from here on, even while the copy below is still running.
		isrecord = false ;
		DataInputStream din = null;
		FileOutputStream recordput = null;
		try{
			if (fosRecord != null)
			{
				fosRecord.close();
			
				
				File recordFile = new File(playbackEngine.myRecordFilePath);
				
				String recordFileName = playbackEngine.myRecordFilePath+"_"+playbackEngine.getNowDate()+".ama";
				
				FileInputStream fis = new FileInputStream(recordFile);
				din = new DataInputStream(fis);

				recordput = new FileOutputStream(recordFileName,true); 

				// The .ama output starts with "RA=1" and the summed duration; the counter is reset
				// right after, so the next recording starts from 0.
				String dur = "RA=1\n"+"duration="+playbackEngine.m_durationTime+"\n" ;
				recordput.write(dur.getBytes());
				playbackEngine.m_durationTime = 0 ;
				
				byte[] buf = null ;
				// The copy runs in 1024-byte steps counted down from the working file's length:
				// for 2500 bytes, two full buffers leave 452, and the last pass reads and writes a
				// 452-byte buffer and stops.
				long fileLen = recordFile.length();		
				while(true)
				{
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
				
				// The working file is deleted only after its contents have been copied; an
				// exception earlier skips this and leaves the file in place.
				if (recordFile.exists())
				{
					recordFile.delete() ;
				}			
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
		// The thread is stored in the static producer field shared by every DataRecordBaseThread
		// subclass, so a later createFile in the base class can join it.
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
				// OutputStream.write(int) stores only the low 8 bits of result as one byte.
				fosRecord.write(result);
			} catch (IOException e)
			{
		        e.printStackTrace();
			}
		}			
	}
	/**
	 * Writes nothing; in this class only writeFile(byte[], int) and writeFile(int) put bytes into
	 * the working file.
	 */
	@Override
	public void writeFile(byte[] result, int length, int needPreBufferLen, int preBufLen) {
		
	}
	@Override
	public void writeFile(byte[] result) {
		
	}
}
