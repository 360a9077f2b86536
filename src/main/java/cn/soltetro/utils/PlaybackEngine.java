/*
 * Holds the state of one playback: audio format, buffering and reconnect counters, recording
 * fields and two streaming decoders. A data thread calls checkAudioMode on the first bytes to pick
 * MP3 or AAC, then feeds raw chunks to DecodeRecordMp3File or AnalyseAAcFrame. Each decoder keeps
 * partial frames in a ByteQueue between calls and returns little-endian 16-bit PCM, which
 * PlayPcmThread plays. The event methods copy manager into a local before checking it, so clearing
 * the field between the check and the call cannot cause a null dereference.
 */
package cn.soltetro.utils;

import InternetRadio.all.lib.SolteTroApplication;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;

/**
 * 播放引擎: 一次播放的参数与状态, MP3(jlayer)与AAC(jaad)解码为16位PCM, 播放状态经PlayEngineManager通知
 */
public class PlaybackEngine {
	public static final int AUDIO_MODE_AAC = 1001;
	public static final int AUDIO_MODE_MP3 = 1002;
	/**
	 * Indexed by the ADTS sampling frequency index, so index 4 is 44100 Hz.
	 */
	private static final int[] AAC_SAMPLE_RATES = { 96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000,
			12000, 11025, 8000, 7350 };
	/**
	 * MPEG-1 rates by header index; mp3FrameLength halves them for MPEG-2 and quarters them for
	 * MPEG-2.5.
	 */
	private static final int[] MP3_SAMPLE_RATES = { 44100, 48000, 32000 };
	/**
	 * Layer III bitrates in kbps by the 4-bit header index; mp3FrameLength rejects index 0 and
	 * index 15 before the lookup.
	 */
	private static final int[] MP3_KBPS_V1 = { 0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320 };
	private static final int[] MP3_KBPS_V2 = { 0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160 };

	/** 统计用的播放参数 */
	public static class HeartPara {
		public String realUrl = "";
		public String protocol = "";
		public String audio_BitPerSample = "";
		public String audio_Channels = "";
		public String audio_SampleRate = "";
	}

	public PlayEngineData para = new PlayEngineData();
	public HeartPara heartPara = new HeartPara();
	PlayEngineManager manager; // 停止后为null, 旧线程的通知不再传出

	// 音频格式
	public int nChannels = 0;
	public int wBitsPerSample = 16;
	public int nSamplesPerSec = 0;
	public int nBlockAlign = 0;
	public int nAvgBytesPerSec = 0;
	public int nChannels_decoder = 0;
	public int aacSample_Index = 0;
	public int bitRate = 0; // MP3码率(bps)
	public int m_audioMode = 0; // AUDIO_MODE_AAC / AUDIO_MODE_MP3
	// 缓冲与重连
	public int m_limitTime = 1; // 直播开始播放前缓冲的秒数
	public int coefficient = 1;
	public int hls_flag = 0;
	public int reconnectCount = 0;
	public int errorType = 0;
	public int m_shoutcastUrlIndex = 0;
	public int getAddressbyName = 0;
	public int playUrlIndex = 0;
	// 解码
	public int PCMLen = 0;
	public int mp3DecodeError = 0;
	public int aacDecodeError = 0;
	public int iInitMp3Decoder = 0;
	public int iInitAACDecoder = 0;
	public long m_playedPcmLen = 0; // 已写入AudioTrack的PCM字节数
	public long m_downloadLen = 0; // 已下载的字节数
	// 录音
	public String myRecordFilePath = "";
	public String m_channel_RecordPath = "";
	public String m_channel_name = "";
	public String m_channel_enname = "";
	public String m_channel_ID = "";
	public int flvStandardTimeStamp = 0;
	public byte[] flvRealFile = new byte[0];
	public int m_durationTime = 0;
	public int timeStamp = 0;
	public int m_packetNums = 0;
	public int m_recordPacketLen = 0;
	public int mHourBegin, mMinuteBegin, mSecBegin;
	public int raAsfHeaderLength = 0;
	public String raAsfHeader = "";
	public byte[] wmaHeader = null;
	public int wmaHeaderLen = 0;

	/**
	 * volatile, so a change made on one thread is seen on others without locking.
	 */
	private volatile boolean audioBufState = false;
	private int minBufSize = 0;
	private Decoder mp3Decoder = null;
	private Bitstream mp3Stream = null;
	private ByteQueue mp3In = new ByteQueue(); // 未分帧的MP3数据
	private ByteQueue mp3Frames = new ByteQueue(); // 整帧的MP3数据, jlayer从这里读
	private net.sourceforge.jaad.aac.Decoder aacDecoder = null;
	private net.sourceforge.jaad.aac.SampleBuffer aacBuffer = null;
	private ByteQueue aacIn = new ByteQueue();

	// 4字节大端序整数
	public static int GetIntFromBytes(byte[] b) {
		// Bytes 00 00 01 00 give 256; masking with 0xff keeps bytes above 0x7f from sign-extending
		// into the higher bits.
		return ((b[0] & 0xff) << 24) | ((b[1] & 0xff) << 16) | ((b[2] & 0xff) << 8) | (b[3] & 0xff);
	}

	/** 字节队列: 末尾追加, 从头读取; 空时read返回-1 */
	private static class ByteQueue extends InputStream {
		byte[] buf = new byte[8192];
		int start = 0;
		int end = 0;

		void append(byte[] b, int off, int len) {
			// When the tail has no room, the live bytes move to the front, and the array doubles
			// only if they still don't fit; with 8192 bytes, start 6000, end 8000 and 1000 more
			// bytes, the 2000 live bytes slide to 0 and the new bytes go to 2000..3000.
			if (end + len > buf.length) {
				int n = end - start;
				byte[] nb = n + len > buf.length ? new byte[(n + len) * 2] : buf;
				System.arraycopy(buf, start, nb, 0, n);
				buf = nb;
				start = 0;
				end = n;
			}
			System.arraycopy(b, off, buf, end, len);
			end += len;
		}

		int size() {
			return end - start;
		}

		void drop(int n) {
			// No bounds check, so callers must pass at most size().
			start += n;
		}

		@Override
		public int read() {
			// Masking returns 0..255, so a 0xff byte is never confused with the -1 end marker.
			return start < end ? buf[start++] & 0xff : -1;
		}

		@Override
		public int read(byte[] b, int off, int len) {
			if (start >= end) {
				return -1;
			}
			int n = Math.min(len, end - start);
			System.arraycopy(buf, start, b, off, n);
			start += n;
			return n;
		}

		@Override
		public int available() {
			return end - start;
		}
	}

	// MPEG Layer III 帧长度, 不是帧头时返回0
	private static int mp3FrameLength(byte[] b, int i) {
		int b1 = b[i + 1] & 0xff, b2 = b[i + 2] & 0xff;
		// Reads three bytes from i. Requires the 11 sync bits and the layer bits 01, which mark
		// Layer III.
		if ((b[i] & 0xff) != 0xff || (b1 & 0xe0) != 0xe0 || (b1 & 0x06) != 0x02) {
			return 0;
		}
		int version = (b1 >> 3) & 3; // 3: MPEG1, 2: MPEG2, 0: MPEG2.5
		int bitrateIndex = b2 >> 4, rateIndex = (b2 >> 2) & 3;
		// Version 1 is reserved, and sample-rate index 3 is invalid, so either one means this is
		// not a frame header.
		if (version == 1 || bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) {
			return 0;
		}
		// MPEG-2 with index 0 gives 44100 >> 1 = 22050.
		int rate = MP3_SAMPLE_RATES[rateIndex] >> (version == 3 ? 0 : version == 2 ? 1 : 2);
		int kbps = (version == 3 ? MP3_KBPS_V1 : MP3_KBPS_V2)[bitrateIndex];
		// MPEG-1 at 128 kbps and 44100 Hz: 144 * 128000 / 44100 = 417 bytes, plus one if the
		// padding bit is set.
		return (version == 3 ? 144 : 72) * kbps * 1000 / rate + ((b2 >> 1) & 1);
	}

	// ADTS(AAC)帧长度, 不是帧头时返回0
	private static int adtsFrameLength(byte[] b, int i) {
		// Reads six bytes from i. The 0xf6 mask ignores the MPEG version and protection bits,
		// leaving only the sync bits and a layer of 00.
		if ((b[i] & 0xff) != 0xff || (b[i + 1] & 0xf6) != 0xf0) {
			return 0;
		}
		// The 13-bit frame length, header included, spans bytes 3 to 5.
		int n = ((b[i + 3] & 3) << 11) | ((b[i + 4] & 0xff) << 3) | ((b[i + 5] & 0xff) >> 5);
		// A length under 10 cannot hold a header plus data, so it counts as no frame.
		return n > 9 ? n : 0;
	}

	/**
	 * 识别流的格式: 找到连续两个MP3或ADTS帧头时设置m_audioMode(AAC时还有采样率序号与声道数)并返回它;
	 * 数据不够判断时返回0
	 */
	public int checkAudioMode(byte[] b, int len) {
		// Tests every offset, ADTS first. Requiring a second header exactly where the first frame
		// ends keeps stray 0xFF bytes from passing as a frame, and the 10-byte margin keeps the
		// header reads inside len.
		for (int i = 0; i + 10 <= len; i++) {
			int n = adtsFrameLength(b, i);
			if (n > 0 && i + n + 10 <= len && adtsFrameLength(b, i + n) > 0) {
				// Sampling frequency index from bits 5..2 of the third header byte.
				aacSample_Index = (b[i + 2] >> 2) & 0xf;
				// The 3-bit channel configuration is split between bytes 2 and 3.
				nChannels_decoder = ((b[i + 2] & 1) << 2) | ((b[i + 3] >> 6) & 3);
				m_audioMode = AUDIO_MODE_AAC;
				return m_audioMode;
			}
			n = mp3FrameLength(b, i);
			if (n > 0 && i + n + 10 <= len && mp3FrameLength(b, i + n) > 0) {
				m_audioMode = AUDIO_MODE_MP3;
				return m_audioMode;
			}
		}
		return 0;
	}

	public int getSampleRate(int index) {
		return index >= 0 && index < AAC_SAMPLE_RATES.length ? AAC_SAMPLE_RATES[index] : 44100;
	}

	public void FreeDecoder() {
		mp3Decoder = null;
		mp3Stream = null;
		mp3In = new ByteQueue();
		mp3Frames = new ByteQueue();
		iInitMp3Decoder = 0;
	}

	public void InitMp3Decoder(int mtaint) {
		mp3Decoder = new Decoder();
	}

	/**
	 * 解码一段MP3数据(可含不完整的帧, 余下部分留到下一次), 返回16位PCM; 没有解码器或数据时返回null
	 */
	public byte[] DecodeRecordMp3File(byte[] data, int len, int minBufSize, int channels) {
		if (mp3Decoder == null || data == null) {
			return null;
		}
		mp3In.append(data, 0, len);
		ByteArrayOutputStream pcm = new ByteArrayOutputStream();
		// Skips one byte at a time until a valid header. It stops when a frame is incomplete, so
		// those bytes wait for the next call, and otherwise moves the whole frame to mp3Frames.
		while (mp3In.size() >= 4) {
			int n = mp3FrameLength(mp3In.buf, mp3In.start);
			if (n == 0) {
				mp3In.drop(1); // 找下一个帧头
				continue;
			}
			if (mp3In.size() < n) {
				break;
			}
			mp3Frames.append(mp3In.buf, mp3In.start, n);
			mp3In.drop(n);
			try {
				if (mp3Stream == null) {
					// Created once over mp3Frames, which only ever receives whole frames, so each
					// readFrame sees a complete frame.
					mp3Stream = new Bitstream(mp3Frames);
				}
				Header h = mp3Stream.readFrame();
				if (h == null) {
					continue;
				}
				SampleBuffer out = (SampleBuffer) mp3Decoder.decodeFrame(h, mp3Stream);
				mp3Stream.closeFrame();
				// The format is taken from each decoded header, so it follows changes within the
				// stream.
				nSamplesPerSec = h.frequency();
				nChannels = h.mode() == Header.SINGLE_CHANNEL ? 1 : 2;
				bitRate = h.bitrate();
				writeShorts(pcm, out.getBuffer(), out.getBufferLength());
			} catch (Exception e) {
				// A bad frame sets the error flag and is skipped; closeFrame lets the Bitstream go
				// on to the next frame.
				mp3DecodeError = 1;
				if (mp3Stream != null) {
					mp3Stream.closeFrame();
				}
			}
		}
		byte[] ret = pcm.toByteArray();
		// With no complete frame in the input, the result is an empty array and PCMLen is 0.
		PCMLen = ret.length;
		return ret;
	}

	private static void writeShorts(ByteArrayOutputStream out, short[] s, int n) {
		for (int i = 0; i < n; i++) {
			// Low byte first: -2 (0xFFFE) is written as FE then FF.
			out.write(s[i] & 0xff);
			out.write((s[i] >> 8) & 0xff);
		}
	}

	public void freeAACDecoder() {
		aacDecoder = null;
		aacIn = new ByteQueue();
		iInitAACDecoder = 0;
	}

	/**
	 * 按采样率序号与声道数建立AAC解码器(profile取自数据开头的ADTS头, 否则为LC), 成功返回0
	 */
	public int InitAAcFile(int sampleIndex, int channels, byte[] data, int len) {
		// Profile 2 is AAC LC; ADTS stores the profile minus one, hence the +1.
		int profile = 2;
		if (data != null && len > 3 && (data[0] & 0xff) == 0xff && (data[1] & 0xf6) == 0xf0) {
			profile = ((data[2] >> 6) & 3) + 1;
		}
		// Two-byte AudioSpecificConfig: 5 bits of object type, 4 bits of frequency index, 4 bits
		// of channel configuration; LC, index 4 and 2 channels give 0x12 0x10.
		byte[] asc = { (byte) ((profile << 3) | (sampleIndex >> 1)), (byte) (((sampleIndex & 1) << 7) | (channels << 3)) };
		try {
			aacDecoder = new net.sourceforge.jaad.aac.Decoder(asc);
			aacBuffer = new net.sourceforge.jaad.aac.SampleBuffer();
			// Little-endian output matches the byte order of the MP3 path.
			aacBuffer.setBigEndian(false);
			return 0;
		} catch (Exception e) {
			LogUtils.PST(e);
			return -1;
		}
	}

	/**
	 * 解码一段ADTS格式的AAC数据(不完整的帧留到下一次), 返回16位PCM, nChannels为1时混为单声道
	 */
	public byte[] AnalyseAAcFrame(byte[] data, int len, int minBufSize) {
		if (aacDecoder == null || data == null) {
			return null;
		}
		aacIn.append(data, 0, len);
		ByteArrayOutputStream pcm = new ByteArrayOutputStream();
		// Seven bytes is the shortest ADTS header.
		while (aacIn.size() >= 7) {
			int n = adtsFrameLength(aacIn.buf, aacIn.start);
			if (n == 0) {
				aacIn.drop(1);
				continue;
			}
			if (aacIn.size() < n) {
				break;
			}
			// With protection_absent set to 1 the header has 7 bytes; otherwise a 2-byte CRC makes
			// it 9. Only the payload after the header goes to the decoder.
			int head = (aacIn.buf[aacIn.start + 1] & 1) == 1 ? 7 : 9;
			byte[] frame = new byte[n - head];
			System.arraycopy(aacIn.buf, aacIn.start + head, frame, 0, frame.length);
			aacIn.drop(n);
			try {
				aacDecoder.decodeFrame(frame, aacBuffer);
				nSamplesPerSec = aacBuffer.getSampleRate();
				byte[] b = aacBuffer.getData();
				if (aacBuffer.getChannels() == 2 && nChannels == 1) {
					for (int i = 0; i + 3 < b.length; i += 4) {
						// Averages the left and right 16-bit samples: 1000 and -200 give 400,
						// written low byte first.
						int m = ((short) ((b[i] & 0xff) | (b[i + 1] << 8)) + (short) ((b[i + 2] & 0xff) | (b[i + 3] << 8))) / 2;
						pcm.write(m & 0xff);
						pcm.write((m >> 8) & 0xff);
					}
				} else {
					pcm.write(b, 0, b.length);
				}
			} catch (Exception e) {
				// The frame has already been dropped from aacIn, so decoding continues with the
				// next one.
				aacDecodeError = 1;
			}
		}
		byte[] ret = pcm.toByteArray();
		PCMLen = ret.length;
		return ret;
	}

	public void SendPlayState(int state) {
		PlayEngineManager m = manager;
		if (m != null) {
			m.onPlayState(state);
		}
	}

	// type 1: 重连等待秒数, 2: 缓冲秒数, 14: PCM数据速率
	public void SendPlayInfo(int type, int value) {
		PlayEngineManager m = manager;
		if (m != null) {
			m.onPlayInfo(type, value);
		}
	}

	// 数据线程识别出格式(AAC/MP3)或出错(负数)
	void notifyHaveDataType(DataSupportBaseThread from, int type) {
		PlayEngineManager m = manager;
		if (m != null) {
			m.onDataType(from, type);
		}
	}

	// 最后一块PCM已播放
	void playComplete() {
		PlayEngineManager m = manager;
		if (m != null) {
			m.onComplete();
		}
	}

	// 正在播放回铃音广告时为true
	public boolean getAudioBufState() {
		return audioBufState;
	}

	public void setAudioBufState(boolean state) {
		audioBufState = state;
	}

	public void setMinbufSize(int size) {
		minBufSize = size;
	}

	// 下载流量计数
	private static FlowManager gFlowManager = null;
	private int m_unflushedLen = 0;

	// 收到的数据量, 每16KB记入流量统计(FlowManager)
	public void sendCapacityToUI(int len) {
		m_downloadLen += len;
		m_unflushedLen += len;
		// With 5000-byte chunks, the flush happens on the fourth chunk, at 20000 bytes, and the
		// counter restarts at 0.
		if (m_unflushedLen >= 16 * 1024) {
			if (gFlowManager == null) {
				gFlowManager = new FlowManager();
			}
			// Refreshes the day index before the flush, so the bytes are counted on the current
			// day.
			FlowManager.curIndex = FlowManager.getCurDayIndex();
			gFlowManager.FlushFlow(SolteTroApplication.mContext, m_unflushedLen);
			m_unflushedLen = 0;
		}
	}

	// 录音文件名用的时间
	public String getNowDate() {
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());
	}

	public byte[] hexStringToBytes(String hex) {
		if (hex == null) {
			return null;
		}
		if (hex.length() % 2 == 1) {
			// An odd length gets a leading zero, so "abc" becomes the bytes 0x0a and 0xbc.
			hex = "0" + hex;
		}
		byte[] b = new byte[hex.length() / 2];
		for (int i = 0; i < b.length; i++) {
			// Integer.parseInt throws NumberFormatException on a pair that is not hex.
			b[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return b;
	}

	// FLV文件头(只有音频)与第一个PreviousTagSize
	public byte[] GetFlvStandardHeader(byte[] duration) {
		return new byte[] { 'F', 'L', 'V', 1, 4, 0, 0, 0, 9, 0, 0, 0, 0 };
	}

	// 以下ASF(WMA)头对象只来自MMS流; MMS在这里没有实现(见stubs中的MmsProtocolThread), 所以都没有
	public byte[] GetHeaderObject() {
		return null;
	}

	public byte[] GetFileObject(int fileSize, int packets, int avgBytesPerSec, int duration, int packetLen) {
		return null;
	}

	public byte[] GetHeaderExtensionObject() {
		return null;
	}

	public byte[] GetHeaderExtendedContentDesObject() {
		return null;
	}

	public byte[] GetStreamObject(byte[] header, int len) {
		return null;
	}

	public byte[] GetHeaderCodecListObject() {
		return null;
	}

	public byte[] GetDataObject(int size, int packets) {
		return null;
	}
}
