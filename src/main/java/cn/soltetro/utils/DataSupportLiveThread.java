/*
 * Runs the download side of live playback. A loop picks a protocol handler from playData's
 * protocol name, runs it until it returns, then uses the return code to decide whether to
 * reconnect or end. Protocol errors are queued in downloadCacheMgr as error payloads through
 * addItemPayload, and getBuffer takes data back out of that cache. Pause, Resume and Stop set the
 * pause and stop flags that run checks at the top of each pass. They also notify the two monitor
 * objects that the loop or waitForHls may be waiting on.
 */
package cn.soltetro.utils;

import InternetRadio.all.bean.SolteTro_ItemPayload;
import InternetRadio.all.bean.SolteTro_M3u8List;

import java.util.Vector;

public class DataSupportLiveThread extends DataSupportBaseThread{
	/**
	 * These are monitor objects: run waits on waitForPause while paused, and waitForHls backs
	 * waitForHls(long); Stop and Resume notify both.
	 */
	private Object waitForPause = null;
	private Object waitForHls = null;
	public Vector<SolteTro_M3u8List> iM3uUrlItems = null;
	public int curM3U8Index = 0;
	protected int pls_Flag = 0;
    protected int hls_Flag = 0;	
	public int m_getInitPara = 0 ;

	
	public DataSupportLiveThread(PlaybackEngine playbackEngine,PlayEngineData pData){
		
		super(playbackEngine,pData);
		waitForPause = new Object();
		waitForHls = new Object();
		m_getInitPara = 0 ;	
		iM3uUrlItems = new Vector<SolteTro_M3u8List>();
		this.playbackEngine.m_shoutcastUrlIndex = 0 ;
		
		curM3U8Index = 0;
		pls_Flag = 0 ;
	    hls_Flag = 0 ;
	    this.playbackEngine.hls_flag = 0 ;

	}
	
	/**
	 * Stays null until setRecordThread is called.
	 */
	protected DataRecordBaseThread recordThread = null ;
	
	
	//设置录制对象
	public void setRecordThread(DataRecordBaseThread record)
	{		
		recordThread = record ;	
	}
	
	@Override
	public void Stop(){
		// The flag is set before notifying, so a thread woken from either monitor sees stop and
		// leaves its loop.
		stop = true ;
		ObjectUtils.NotifyAll(waitForPause);
		ObjectUtils.NotifyAll(waitForHls);
		downloadCacheMgr.Stop();
	}
	
	@Override
	public void Pause()
	{
		// This only sets the flag; run notices it at the top of its next pass, so a protocol task
		// that is already running keeps going.
		pause = true ;  
		LogUtils.DebugLog("PlayEngineManager Pause");
	}
	
	@Override
	public void  Resume(){
		pause = false ;
		ObjectUtils.NotifyAll(waitForPause);
		ObjectUtils.NotifyAll(waitForHls);
	}
	
	// 将接受的Buffer放入缓冲区
	protected void addItemPayload(SolteTro_ItemPayload itemPay)
	{
		downloadCacheMgr.addItemPayload(itemPay);
	}
	
	
	//播放从缓冲区中取数据
	public synchronized SolteTro_ItemPayload getBuffer(int datalen)
	{
		SolteTro_ItemPayload itemPayload = null ;
		// In MP3 mode, with a negative error pending and no more than datalen bytes
		// buffered, the caller gets a payload that carries only the error code and no buffered
		// data.
		if(this.playbackEngine.m_audioMode == PlaybackEngine.AUDIO_MODE_MP3 && playbackEngine.errorType < 0 && downloadCacheMgr.getBufLenght() <= datalen)
		{
			LogUtils.DebugLog("DataSupportLiveThread error reconect");
			itemPayload = new SolteTro_ItemPayload();
			itemPayload.errorcode = playbackEngine.errorType ;
			return itemPayload;
		}
		itemPayload = downloadCacheMgr.getArrayBuffer(datalen);
		return itemPayload;
	}
	
	
    public void ProtocolError(int type)
    {
    	// The error is stored on the engine before the error payload is queued, so getBuffer's MP3
    	// check can see errorType once buffered data runs low.
    	this.notifyHaveDataType(type);
		playbackEngine.errorType = type;
		LogUtils.DebugLog("PlayEngineManager add error "+type);
		SolteTro_ItemPayload itemPayload = new SolteTro_ItemPayload();
		itemPayload.errorcode = type ;
		addItemPayload(itemPayload);
		downloadCacheMgr.NotifyGetBuffer() ;
    }
    
	public void  waitForHls(long time){
		ObjectUtils.WaitForTime(waitForHls, time);
	}
    
	public void run()
	{	
		CommUtils.setThreadPrioritySecHigh() ;		
		// errorbreak only records why the loop ended, for the final log: 1 for an unknown
		// protocol, 2 for a -2 result, 3 for any other non-negative result except 1003 and 1008.
		int errorbreak = 0  ;
		pls_Flag = 0 ;		
		playbackEngine.m_shoutcastUrlIndex = 0 ;
		do
		{

			if (pause)
			{
				ObjectUtils.Wait(waitForPause);
			}
			if (stop)
			{
				break;
			}
			int ret = 0 ;	
			// Refreshed on every pass, because the reconnect branches below parse playData again
			// and may change url_t.
			playbackEngine.heartPara.realUrl = playData.url_t ;
			if(CommUtils.equalsIgnoreCase(playData.m_protocol,"http"))
			{
			    playbackEngine.heartPara.protocol = "http" ;
				ret = HttpProtocolThread.runTask(playbackEngine,playData,this);
				LogUtils.DebugLog("PlayEngineManager HttpProtocolThread ret "+ret);
			}
			else if(CommUtils.equalsIgnoreCase(playData.m_protocol,"mms"))
			{
			    playbackEngine.heartPara.protocol = "mms" ;
				ret =MmsProtocolThread.runTask(playbackEngine,playData,this);
				LogUtils.DebugLog("PlayEngineManager MmsProtocolThread ret "+ret);
			}
			else if(CommUtils.equalsIgnoreCase(playData.m_protocol,"rtsp"))
			{
			    playbackEngine.heartPara.protocol = "rtsp" ;
				ret = RtspProtocolThread.runTask(playbackEngine,playData,this);
				LogUtils.DebugLog("PlayEngineManager RtspProtocolThread ret "+ret);
			}
			else if(CommUtils.equalsIgnoreCase(playData.m_protocol,"rtmp"))
			{
			    playbackEngine.heartPara.protocol = "rtmp" ;
				ret = RtmpProtocolThread.runTask(playbackEngine,playData,this);
				LogUtils.DebugLog("PlayEngineManager RtmpProtocolThread ret "+ret);
			}
			else
			{
				// A protocol name that matches none of the four ends the thread after posting
				// error -2.
				ProtocolError(-2);
				errorbreak = 1  ;	
				break;
			}
			
			
			// Negative results other than -2 are retried: the URL goes through deleteProtocol and
			// changeProtocol and is parsed again, then the thread waits out the back-off before
			// the next pass.
			if (ret < 0 )
			{	
				if(ret != -2)
				{	
					deleteProtocol(playData.url_t);
					changeProtocol();
					PlayEngineManager.ParserUrl(playbackEngine,playData,playData.url_t,"");
					LogUtils.DebugLog("PlayEngineManager changeurl this.playData.url_t: "+playData.url_t+"  playData.m_host: "+playData.m_host);
					
					errAndRepeatDelay();
				}
				else
				{
					ProtocolError(-2);
					errorbreak = 2  ;	
					break;					
				}
			}
			else if (ret == 1003) 
			{
				// 1003 parses the shoutcast URL again with the current host and getAddressbyName
				// set to 1; 1008 parses it again with an empty host.
				playbackEngine.getAddressbyName = 1;
				PlayEngineManager.ParserUrl(playbackEngine,playData,playData.m_shoutcastUrl,playData.m_host);
				LogUtils.DebugLog("PlayEngineManager reconnect parser end m_protocol: "+playData.m_protocol);	
				continue;// 不计算次数,立即重连				
			}
			else if (ret == 1008)
			{
				PlayEngineManager.ParserUrl(playbackEngine,playData,playData.m_shoutcastUrl,"");
				LogUtils.DebugLog("PlayEngineManager reconnect parser end m_protocol: "+playData.m_protocol);	
				continue;// 不计算次数,立即重连				
			}
			else 
			{
				// Every other result, including 0, ends the thread without posting an error.
				errorbreak = 3  ;	
				break;
			}

		}while(true);

		
		LogUtils.DebugLog("PlayEngineManager DataSupportLiveThread end errorbreak "+errorbreak);
	
	}
	
    public void seek(double duration) {
    }
    
	// 等待重连延时，被停止时返回 true
	private boolean errAndRepeatDelay()
	{
		boolean ret = false ;
		playbackEngine.m_limitTime = 1 ;
		long startTime = System.currentTimeMillis()/1000;		
		// The back-off grows every five reconnects: reconnectCount 12 gives count 2 and a 4 s
		// delay, 20 gives 16 s, and 25 or more gives 30 s.
		int count = playbackEngine.reconnectCount/5;
		long delayTime = 0 ;
		if(count < 5)
		{
			delayTime = (long)Math.pow(2.0, count);
		}
		else
		{
			delayTime = 30 ;
		}
		
		if(delayTime > 30)
		{
			delayTime = 30 ;
		}
		LogUtils.DebugLog("PlayEngineManager DataSupportLiveThread errAndRepeatDelay delayTime "+delayTime+" count "+count+"playbackEngine.reconnectCount "+playbackEngine.reconnectCount);
		// Reports the delay in seconds with info code 1, and play state -1, before waiting.
		playbackEngine.SendPlayInfo(1,(int)delayTime);
		
		playbackEngine.SendPlayState(-1);
		
		while(!stop)
		{
			try
			{
				Thread.sleep(500);
			} catch (InterruptedException e)
			{
				LogUtils.PST(e);
			}
			long now = System.currentTimeMillis()/1000;
			// Seconds are truncated and compared strictly, so a 4 s delay ends once the
			// whole-second clock has moved by 5, which is roughly 4 to 5.5 s of real time given
			// the 500 ms sleeps.
			if(now - startTime > delayTime)
			{
				return ret ;
			}
		}
		// Reached only when stop was set during the wait.
		ret = true ;
		return ret ;
	}
	
	public boolean isStop()
	{
		return stop ;
	}
}
