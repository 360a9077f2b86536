/*
 * Pulls PCM blocks from the decode thread and writes them to an AudioTrack on a high-priority
 * thread, keeping writes at most one second ahead of real time. Pause, Resume and Stop run on
 * other threads; they set flags and wake the loop through the shared waitForPause monitor.
 * initAudio must be called before start, because run uses audioTrack without a null check. After
 * the block flagged lastBlock is written, the engine is told playback is complete.
 */
package cn.soltetro.utils;

import InternetRadio.all.bean.SolteTro_PcmBlock;

import android.media.AudioTrack;

/**
 * 播放线程: 从解码线程取PCM块写入AudioTrack, 最后一块播完时通知播放结束
 */
public class PlayPcmThread extends Thread {
	private static final int MaxAheadTime = 1000; // 写入最多领先播放1秒
	private PlaybackEngine playbackEngine;
	private DataDecodeThread decodeThread;
	private AudioTrack audioTrack = null;
	private int minBufSize = 0;
	private boolean pause = false;
	private boolean stop = false;
	private final Object waitForPause = new Object();

	public PlayPcmThread(PlaybackEngine playbackEngine, DataDecodeThread decodeThread) {
		this.playbackEngine = playbackEngine;
		this.decodeThread = decodeThread;
	}

	public void setMinbufSize(int size) {
		minBufSize = size;
	}

	public void initAudio(int streamType, int sampleRate, int channels, int encoding, int bufSize, int mode) {
		audioTrack = new AudioTrack(streamType, sampleRate, channels, encoding, bufSize, mode);
	}

	@Override
	public void run() {
		CommUtils.setThreadPriorityHigh();
		// Bytes of PCM per second of audio: 44100 Hz, 2 channels and 16 bits give 176400.
		int bytesPerSec = playbackEngine.nSamplesPerSec * playbackEngine.nChannels * playbackEngine.wBitsPerSample / 8;
		long startTime = System.currentTimeMillis();
		long written = 0;
		if (!pause) {
			audioTrack.play();
		}
		while (!stop) {
			if (pause) {
				// After waking, the clock restarts from zero so time spent paused is not counted
				// as played time.
				ObjectUtils.Wait(waitForPause);
				startTime = System.currentTimeMillis();
				written = 0;
				continue;
			}
			SolteTro_PcmBlock block = decodeThread.getPcmBuffer();
			if (block == null || stop) {
				// 缓冲不足时等过了, 重新计时
				startTime = System.currentTimeMillis();
				written = 0;
				continue;
			}
			if (block.getLen() > 0) {
				audioTrack.write(block.data, block.offset, block.getLen());
				playbackEngine.m_playedPcmLen += block.getLen();
				written += block.getLen();
				playbackEngine.SendPlayState(4); // 播放中
				// AudioTrack缓冲满时write会等待; 不等待时(写得比播得快)在这里等
				long ahead = written * 1000 / bytesPerSec - (System.currentTimeMillis() - startTime);
				if (ahead > MaxAheadTime) {
					ObjectUtils.WaitForTime(waitForPause, ahead - MaxAheadTime);
				}
			}
			if (block.lastBlock) {
				playbackEngine.playComplete();
				break;
			}
		}
		// Reached both after Stop and after the last block, so the track is released by this
		// thread in both cases.
		audioTrack.release();
	}

	public void Pause() {
		pause = true;
		try {
			if (audioTrack != null) {
				audioTrack.pause();
			}
		} catch (IllegalStateException e) {
			LogUtils.PST(e);
		}
	}

	public void Resume() {
		pause = false;
		try {
			if (audioTrack != null) {
				audioTrack.play();
			}
		} catch (IllegalStateException e) {
			LogUtils.PST(e);
		}
		ObjectUtils.NotifyAll(waitForPause);
	}

	public boolean isPause() {
		return pause;
	}

	public void Stop() {
		stop = true;
		ObjectUtils.NotifyAll(waitForPause);
	}
}
