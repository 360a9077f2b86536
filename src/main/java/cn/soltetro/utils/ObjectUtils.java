/*
 * Saves and loads one Java-serialized object per file, returning false or null when anything
 * fails. Also wraps wait and notifyAll, so callers need not take the monitor themselves.
 */
package cn.soltetro.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 对象序列化存取, 线程等待与唤醒
 */
public class ObjectUtils {

	public static boolean saveObjectData(Object data, String path) {
		try {
			File f = new File(path);
			// Parent folders are created first; a bare file name has no parent to create.
			if (f.getParentFile() != null) {
				f.getParentFile().mkdirs();
			}
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(f));
			out.writeObject(data);
			out.close();
			return true;
		} catch (Exception e) {
			LogUtils.PST(e);
			return false;
		}
	}

	// 文件不存在或不可读时返回null
	public static Object loadObjectData(String path) {
		File f = new File(path);
		if (!f.exists()) {
			return null;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(f));
			Object o = in.readObject();
			in.close();
			return o;
		} catch (Exception e) {
			LogUtils.PST(e);
			return null;
		}
	}

	public static void Wait(Object o) {
		synchronized (o) {
			try {
				o.wait();
			} catch (InterruptedException e) {
				// The interrupt flag is restored rather than lost, so the caller can still see it;
				// Wait returns on a notify, a spurious wakeup or an interrupt.
				Thread.currentThread().interrupt();
			}
		}
	}

	public static void WaitForTime(Object o, long time) {
		synchronized (o) {
			try {
				o.wait(time);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	public static void NotifyAll(Object o) {
		synchronized (o) {
			o.notifyAll();
		}
	}
}
