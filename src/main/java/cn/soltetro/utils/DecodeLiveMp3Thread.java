/*
 * Decodes live MP3 payloads into PCM on its own thread. The constructor frees the engine's decoder
 * and initializes the MP3 decoder when iInitMp3Decoder is 0. run then waits out pauses, takes
 * payloads from the engine manager, decodes each with DecodeRecordMp3File using the engine's
 * channel count, and queues any PCM as a block. A decode error or an exception ends the thread
 * through DecodeError.
 */
package cn.soltetro.utils;

import InternetRadio.all.bean.SolteTro_ItemPayload;
import InternetRadio.all.bean.SolteTro_PcmBlock;

public class DecodeLiveMp3Thread  extends DataDecodeThread
{	
	public DecodeLiveMp3Thread(PlayEngineManager enginemanager,PlaybackEngine eg,PlayEngineData pData)
	{
		super(enginemanager,eg,pData);
		final int m_mp3Mtaint = 16000 ;
        playbackEngine.FreeDecoder();	
        if(playbackEngine.iInitMp3Decoder == 0)
        {
            playbackEngine.InitMp3Decoder(m_mp3Mtaint);
            // Setting the flag stops later constructions from initializing again while it stays 1.
            playbackEngine.iInitMp3Decoder = 1 ;
        }	
		LogUtils.DebugLog("DecodeLiveMp3Thread DecodeLiveMp3Thread construct");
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
		return null;
	}
	
	// 生产者，不停获取数据，并解码，解码后数据放入已解码的缓冲区。
	public void run()
	{
		LogUtils.DebugLog("DecodeLiveMp3Thread DecodeLiveMp3Thread run begin "+this);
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
				
				// A last block is decoded with a minimum buffer size of 0 and marks the queued PCM
				// block as last.
				if (dbBuffer.lastBlock)
				{
					m_minBufSize = 0;
					LogUtils.DebugLog("DecodeLiveMp3Thread 播放最后一帧 dbBuffer.itemPayload.payloadlen"+dbBuffer.getLen()+" m_minBufSize "+m_minBufSize);
				}
				
	
				if(decodeError)
				{
					LogUtils.DebugLog("DecodeLiveMp3Thread decodeError thread end");
					release();
					DecodeError();
					return ;
				}
	
				playbackEngine.mp3DecodeError = 0 ;
				byte[] pcmBuf = playbackEngine.DecodeRecordMp3File(dbBuffer.data,
						dbBuffer.getLen(),
						m_minBufSize,
						playbackEngine.nChannels);
				
				if(dbBuffer.lastBlock)
				{
					LogUtils.DebugLog("DecodeLiveMp3Thread pcmBuf "+pcmBuf);
				}
				if(playbackEngine.mp3DecodeError == 1)
				{
				}

				if(pcmBuf != null)
				{
					// Checked after decoding, so no PCM is queued once stop is set.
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

		LogUtils.DebugLog("DecodeLiveMp3Thread DecodeLiveMp3Thread run end "+this);
	}
	
	public int getDemandWholeTime()
	{
		return 0 ;
	}
	public int getSeekPos()
	{
		return 0;
	}
}
