/*
 * Decodes live AAC payloads into PCM on its own thread. run waits out pauses and takes the next
 * payload from the engine manager. It initializes the engine's AAC decoder from the first payload,
 * decodes each payload with AnalyseAAcFrame and queues any PCM returned as a block. A decode
 * error, an init failure or an exception ends the thread through DecodeError.
 */
package cn.soltetro.utils;

import InternetRadio.all.bean.SolteTro_ItemPayload;
import InternetRadio.all.bean.SolteTro_PcmBlock;

public class DecodeLiveAACThread extends DataDecodeThread
{
	public DecodeLiveAACThread(PlayEngineManager enginemanager,PlaybackEngine eg,PlayEngineData pData)
	{
		super(enginemanager,eg,pData);
		LogUtils.DebugLog("PlayEngineManager DecodeLiveAACThread construct");
		// run initializes the decoder again only while iInitAACDecoder is 0, using the first
		// payload it gets.
		playbackEngine.freeAACDecoder();
	}
	
	
	// 等待直到获取数据（或被停止跳出）。
	private SolteTro_ItemPayload getData()
	{
		SolteTro_ItemPayload hd;
		do
		{
			// Polls with no sleep of its own; stop is the only way out while getBuffer keeps
			// returning null.
			hd = playEngineManager.getBuffer(-1);
			if (hd != null)
			{
				return hd;
			}
		} while (!stop);
		LogUtils.DebugLog("PlayEngineManager DecodeLiveAACThread getdata stop ");
		return null;
	}
	
	// 生产者，不停获取数据，并解码，解码后数据放入已解码的缓冲区。
	public void run()
	{
		LogUtils.DebugLog("PlayEngineManager DecodeLiveAACThread run begin "+this);
		CommUtils.setThreadPriorityHigh() ;	
		try 
		{
			while (!stop)
			{		
				checkPauseAndWait();	// 检测暂停
				
				if(stop)
				{
					break;
				}
				
				SolteTro_ItemPayload dbBuffer = getData();		// 无数据时锁定
				// 进行解码  
				if(dbBuffer == null)
				{
					break ;
				}
				if(playbackEngine.iInitAACDecoder == 0)
    			{
     				// The output format is fixed to mono 16-bit at the sample rate looked up from
     				// aacSample_Index, while InitAAcFile receives nChannels_decoder and the first
     				// payload.
     				playbackEngine.nSamplesPerSec = playbackEngine.getSampleRate(playbackEngine.aacSample_Index);
     		        playbackEngine.nChannels =  1 ;
     		        playbackEngine.wBitsPerSample = 16 ;
     		        int res = playbackEngine.InitAAcFile(playbackEngine.aacSample_Index,
     		        		playbackEngine.nChannels_decoder,
     		        		dbBuffer.data,
     		        		dbBuffer.getLen());
     		       if(res != 0)  
     		       {
     		           DecodeError();
     		           return ;
     		       }
	        		playbackEngine.iInitAACDecoder = 1 ;
    			}
				
				
				// A last block is decoded with a minimum buffer size of 0, and its flag is carried
				// into the queued PCM block.
				if (dbBuffer.lastBlock)
				{
					m_minBufSize = 0;
					LogUtils.DebugLog("PlayEngineManager 播放最后一帧 dbBuffer.itemPayload.payloadlen"+dbBuffer.getLen()+" m_minBufSize "+m_minBufSize);
				}
				if(decodeError)
				{
					LogUtils.DebugLog("DecodeLiveAACThread decodeError thread end");
					release();
					DecodeError();
					return ;
				}	
				
				playbackEngine.aacDecodeError = 0 ;
				byte[] pcmBuf = playbackEngine.AnalyseAAcFrame(dbBuffer.data,dbBuffer.getLen(),m_minBufSize);
				if(playbackEngine.aacDecodeError == 1)
				{
				}
	
				if(pcmBuf != null)
				{
					// Checked again after decoding, so no PCM is queued once stop is set.
					if (stop)
					{
						break;
					}
					SolteTro_PcmBlock itemPcm = new SolteTro_PcmBlock(pcmBuf,playbackEngine.PCMLen,0,dbBuffer.lastBlock,playbackEngine) ;
					addPcmBuffer(itemPcm);	// 放入已解码缓冲区
				}
				
				dbBuffer.data = null ;
			}
		} catch (Exception e) 
		{
			release();
			DecodeError();
			return ;
		}
		
		release();
		LogUtils.DebugLog("DecodeLiveAACThread DecodeLiveAACThread run end "+this);	}

	
	public int getDemandWholeTime()
	{
		return 0 ;
	}
	public int getSeekPos()
	{
		return 0 ;
	}
}
