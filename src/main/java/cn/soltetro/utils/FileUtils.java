/*
 * Static helpers for the app's storage. They create the base and download folders on demand, list
 * a folder as FileData items for a file browser, delete recursively, copy assets into the base
 * folder and read a byte range of a local file into a payload. Errors are logged through LogUtils
 * and turned into false or null results instead of being thrown.
 */
package cn.soltetro.utils;

import InternetRadio.all.bean.SolteTro_ItemPayload;
import InternetRadio.all.lib.SolteTroApplication;

import android.content.Context;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * 文件与目录操作
 */
public class FileUtils {

	/** 依次关闭流(跳过null), 出错时记录异常 */
	public static void close(Closeable... streams) {
		try {
			for (Closeable stream : streams)
				if (stream != null)
					stream.close();
		} catch (IOException e) {
			LogUtils.PST(e);
		}
	}

	/** 目录列表中的一项(文件或文件夹) */
	public static class FileData implements Serializable {
		private static final long serialVersionUID = 1L;
		public String filePath = "";
		public String fileName = "";
		public long length;
		public boolean isPath; // 是文件夹
		public boolean isBackPath; // 返回上一级的项
		public boolean mIsDelete; // 已选中删除
		public int fileCount; // 文件夹内的文件数
		public int floderCount; // 文件夹内的文件夹数
	}

	/**
	 * mkdirs runs on every request, so callers can write into the returned folder right away.
	 */
	public static String getAppBasePath() {
		String path = SolteTroApplication.gFilePath;
		new File(path).mkdirs();
		return path;
	}

	public static String getDownloadPath() {
		// The trailing slash lets callers append a file name directly.
		String path = SolteTroApplication.gFileFolderDownload + "/";
		new File(path).mkdirs();
		return path;
	}

	// 列出(下载)目录下的文件夹与下载完成的文件(.mp3; 下载中的.tmp和down.cnf不列), 文件夹在前;
	// 下载目录的子目录先列一个返回上一级的项
	public static ArrayList<FileData> getFileList(String path) {
		ArrayList<FileData> dirs = new ArrayList<FileData>();
		ArrayList<FileData> files = new ArrayList<FileData>();
		// File.equals compares path names, so only the download folder itself gets no '..' item;
		// that item carries the current folder's absolute path, not its parent's.
		if (!new File(path).equals(new File(getDownloadPath()))) {
			FileData back = new FileData();
			back.filePath = new File(path).getAbsolutePath();
			back.fileName = "..";
			back.isPath = back.isBackPath = true;
			dirs.add(back);
		}
		File[] list = new File(path).listFiles();
		if (list != null) {
			for (File f : list) {
				FileData d = new FileData();
				d.filePath = f.getAbsolutePath();
				d.fileName = f.getName();
				d.length = f.length();
				d.isPath = f.isDirectory();
				// Folders count only their direct children, one level deep. Plain files other than
				// .mp3 are dropped, and because files are appended to dirs at the end, folders
				// always come first.
				if (d.isPath) {
					File[] sub = f.listFiles();
					for (int i = 0; sub != null && i < sub.length; i++) {
						if (sub[i].isDirectory()) {
							d.floderCount++;
						} else {
							d.fileCount++;
						}
					}
					dirs.add(d);
				} else if (d.fileName.endsWith(".mp3")) {
					files.add(d);
				}
			}
		}
		dirs.addAll(files);
		return dirs;
	}

	/**
	 * Children are deleted first because File.delete fails on a folder that is not empty; the
	 * returned value reflects only the top entry.
	 */
	public static boolean deleteFileOrPath(String path) {
		File f = new File(path);
		File[] list = f.listFiles();
		for (int i = 0; list != null && i < list.length; i++) {
			deleteFileOrPath(list[i].getAbsolutePath());
		}
		return f.delete();
	}

	// 删除应用目录下的文件
	public static boolean deleteFile(String name) {
		return new File(getAppBasePath() + name).delete();
	}

	// 把assets中的文件复制到应用目录
	public static boolean copyAssetsFile(Context context, String assetName, String name) {
		try {
			InputStream in = context.getAssets().open(assetName);
			FileOutputStream out = new FileOutputStream(getAppBasePath() + name);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			out.close();
			return true;
		} catch (Exception e) {
			LogUtils.PST(e);
			return false;
		}
	}

	// url转为可用作文件名的字符串
	public static String convertFilenameFromUrl(String url) {
		return url == null ? "" : url.replaceAll("[^A-Za-z0-9._-]", "_");
	}

	// 读本地文件的[start, end]字节(end含在内, 超过文件末尾时读到末尾); rangeSize为文件长度; 读不了时返回null
	public static SolteTro_ItemPayload GetFileDataRange(String path, int start, int end) {
		try {
			RandomAccessFile f = new RandomAccessFile(path, "r");
			SolteTro_ItemPayload hd = new SolteTro_ItemPayload();
			hd.rangeSize = (int) f.length();
			// The length is clamped to the file end and never goes negative: for a 100-byte file,
			// start 90 and end 199 read 10 bytes (90..99), while start 120 gives an empty array.
			int len = Math.max(0, Math.min(end, hd.rangeSize - 1) - start + 1);
			hd.data = new byte[len];
			f.seek(start);
			f.readFully(hd.data);
			f.close();
			return hd;
		} catch (Exception e) {
			LogUtils.PST(e);
			return null;
		}
	}
}
