/*
 * Thread-safe FIFO of payloads between one data thread and one decode thread, guarded by this
 * object's monitor. mLen counts the queued bytes. addBuffer holds the writer while more than
 * MAX_BUF bytes wait, and getArrayBuffer waits briefly for the reader. Every change calls
 * notifyAll, so taking, clearing or stopping wakes the other side.
 */
package cn.soltetro.utils;

import InternetRadio.all.bean.SolteTro_ItemPayload;

import java.util.LinkedList;

/**
 * 下载数据的缓冲区: 数据线程放入, 解码线程取出。点播时缓冲满了(MAX_BUF)下载线程等待
 */
public class DownloadCacheManager {
	private static final int MAX_BUF = 1024 * 1024;
	private static final int WAIT_TIME = 100;
	private final LinkedList<SolteTro_ItemPayload> mBufs = new LinkedList<SolteTro_ItemPayload>();
	private final DataSupportBaseThread owner;
	private int mLen = 0;
	private boolean stop = false;

	public DownloadCacheManager(DataSupportBaseThread owner) {
		this.owner = owner;
	}

	public synchronized void addItemPayload(SolteTro_ItemPayload item) {
		mBufs.add(item);
		mLen += item.getLen();
		notifyAll();
	}

	// 点播: 放入数据并前移下载位置; 缓冲满时等到被取走、清空或停止
	public synchronized void addBuffer(SolteTro_ItemPayload item, DownloadMp3Thread.FileDataInfo info) {
		// The timed wait re-checks both stop flags every WAIT_TIME ms even if no notify arrives;
		// an interrupt returns without queuing the item or moving startPos.
		while (mLen > MAX_BUF && !stop && !owner.isStop()) {
			try {
				wait(WAIT_TIME);
			} catch (InterruptedException e) {
				return;
			}
		}
		info.startPos += item.getLen();
		addItemPayload(item);
	}

	// 取出最早的一块, 没有数据时最多等WAIT_TIME毫秒, 仍没有或已停止时返回null
	public synchronized SolteTro_ItemPayload getArrayBuffer(int len) {
		// Waits at most once: if the queue is still empty after the timeout, null comes back and
		// the caller must poll again.
		if (mBufs.isEmpty() && !stop) {
			try {
				wait(WAIT_TIME);
			} catch (InterruptedException e) {
				return null;
			}
		}
		if (stop || mBufs.isEmpty()) {
			return null;
		}
		SolteTro_ItemPayload item = mBufs.removeFirst();
		mLen -= item.getLen();
		notifyAll();
		return item;
	}

	public synchronized int getBufLenght() {
		return mLen;
	}

	public synchronized void NotifyGetBuffer() {
		notifyAll();
	}

	public synchronized void clearBuf() {
		mBufs.clear();
		mLen = 0;
		notifyAll();
	}

	public synchronized void Stop() {
		stop = true;
		notifyAll();
	}
}
