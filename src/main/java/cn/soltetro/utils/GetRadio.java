/*
 * Builds the station list on a background thread and hands it to the caller's Handler. Saved
 * favourites, if any, seed the list. The bundled list then passes through files in the app folder,
 * each prefixed with the system ID. The XOR-masked _list.zip is copied from the asset list.zip
 * when absent and unmasked into _ulist.zip. That file's first zip entry is extracted to _list.dat,
 * which is read as GBK text with one station per line. Both intermediate files are deleted after
 * use, so each run starts again from _list.zip.
 */
package cn.soltetro.utils;

import InternetRadio.all.bean.RadioItemBean;
import InternetRadio.all.lib.SolteTroApplication;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class GetRadio {
	private Handler mHandler;
	private Context mContext = null;
	
	/**
	 * Value of Message.what for the one message sent when loading ends; its obj is the station
	 * Vector.
	 */
	public final static int READ_OVER  = 1;

	/**
	 * Replaced by the favourites vector when that is non-empty, so parsed stations are appended
	 * after the favourites.
	 */
	private Vector<RadioItemBean> AllRadio = new Vector<RadioItemBean>();
	
	/**
	 * The handler must be non-null, since the worker thread posts to it unconditionally. The
	 * context is only used to copy the asset list. The constructor returns at once and the list
	 * arrives later as a READ_OVER message.
	 */
	public GetRadio(Handler handler, Context context){
		mHandler = handler;
		mContext = context;

		refreshData();
	}
	
	private void refreshData(){
		new Thread(){
			public void run() {			
				CommUtils.setThreadPriorityNormal();
				ReadRadio();
				
				// The list steps catch and log their own failures, so this message is still sent
				// after a failed read, and obj may then hold only the favourites or nothing.
				Message msg = Message.obtain();
				msg.what = READ_OVER;
				msg.obj = AllRadio;
	        	mHandler.sendMessage(msg);
			};
		}.start();
	}
	
	private void ReadRadio(){
		Vector<RadioItemBean> temp = CommUtils.ReadFavorates();
		if(temp != null && temp.size() > 0){
			AllRadio = temp;
		}
		GetAllRadioList();
	}
	
	private void GetAllRadioList(){
		// Order matters: each step reads the file the previous one wrote.
		UnZipFile();
		DecryptionZip();
		AnalyseData();
	}
		
	private void UnZipFile(){
		String zipsrcFilePath = SolteTroApplication.gFilePath + SolteTroApplication.gIntSysID + "_list.zip";
		String zipdstFilePath = SolteTroApplication.gFilePath + SolteTroApplication.gIntSysID + "_ulist.zip";;
		File zipsrcListFile = new File(zipsrcFilePath);
		File unzipListFile = new File(zipdstFilePath);
		
		// On a first run, or after a failed run, the masked list is missing, so it is restored
		// from assets before unmasking.
		if(!zipsrcListFile.exists()) {
			CopyRadioListFile();
			LogUtils.DebugLog("soltetro no file copy:" + zipsrcFilePath);
			if(!zipsrcListFile.exists()) {
				LogUtils.DebugLog("soltetro copy file faild:" + zipsrcFilePath);
				return;
			}
		}
		LogUtils.DebugLog("soltetro found file:" + zipsrcFilePath);
		FileInputStream is = null;
		FileOutputStream out = null;
		try {
			is = new FileInputStream(zipsrcFilePath);
			out = new FileOutputStream(zipdstFilePath);
			byte[] buffer;
			int len = (int) zipsrcListFile.length();
			buffer = new byte[len];
			// A zero-length file never yields -1 here, because a zero-byte read returns 0, so the
			// len check breaks out instead of looping forever.
			while (is.read(buffer, 0, len) != -1) {
				if(len > 0)
					buffer = decrypt(buffer);
				else
					break;
			}
			out.write(buffer);
			out.close();
			is.close();
		} catch (IOException e) {
			// Both the source and any partial output are removed so the next run copies a fresh
			// list from assets.
			DelFile(zipsrcListFile);
			DelFile(unzipListFile);
			LogUtils.DebugLog("soltetro UnZipFile faild");
			LogUtils.PST(e);
		}catch (Exception e) {
			DelFile(zipsrcListFile);
			DelFile(unzipListFile);
			LogUtils.DebugLog("soltetro UnZipFile faild");
			LogUtils.PST(e);
		} finally {
			FileUtils.close(is, out);
		}
	}
	
	private void DelFile(File file){
		if(file.exists())
			file.delete();
	}
	
	private void CopyRadioListFile(){
		String fname = SolteTroApplication.gFilePath + SolteTroApplication.gIntSysID + "_list.zip";
		File myFilePath = new File(fname); 
		String fileName = "list.zip";
		if (myFilePath.exists())
			myFilePath.delete();
		if(mContext != null){
			try {
				myFilePath.createNewFile(); 
				InputStream inReadFile = mContext.getAssets().open(fileName);
				// available() is taken as the full asset size, and the asset is read in a single
				// call.
				int size = inReadFile.available();
				byte[] buffer = new byte[size]; 
				LogUtils.DebugLog("not exist open :" + fileName + " size:" + size);
				inReadFile.read(buffer); 
				FileOutputStream fos = new FileOutputStream(myFilePath, false);
				fos.write(buffer);
				fos.close(); 
				inReadFile.close();
			} catch (Exception e) {
				DelFile(myFilePath); // 不留下空的列表文件, 下次重新复制
				LogUtils.PST(e);
			}
		}else{
			LogUtils.DebugLog("CopyRadioListFile mcontext is null");
		}
	}
	
	private void DecryptionZip(){
		String zipdstFilePath = SolteTroApplication.gFilePath + SolteTroApplication.gIntSysID + "_ulist.zip";
		String pFilePath = SolteTroApplication.gFilePath + SolteTroApplication.gIntSysID + "_list.dat";;
		File unzipListFile = new File(zipdstFilePath);
		File ListFile = new File(pFilePath);
		// If unmasking left no _ulist.zip, the copy and unmask are retried once before giving up.
		if(!unzipListFile.exists()) {
			LogUtils.DebugLog("soltetro no file " + zipdstFilePath);
			CopyRadioListFile();
			UnZipFile();
			if(!unzipListFile.exists()) {
				LogUtils.DebugLog("soltetro DecryptionZip faild");
				return;
			}
		}
		try{
			Unzip(zipdstFilePath, pFilePath);
		}catch(Exception e){
			DelFile(unzipListFile);
			DelFile(ListFile);
			LogUtils.DebugLog("soltetro DecryptionZip Exception");
			LogUtils.PST(e);
		}
		// Runs whether or not extraction succeeded, so the plain zip is not left on disk.
		DelFile(unzipListFile);
	}
	
	private void AnalyseData(){
		String pFilePath = SolteTroApplication.gFilePath + SolteTroApplication.gIntSysID + "_list.dat";;
		File ListFile = new File(pFilePath);
		String tempString = "";
		try{
			// Lines that CommUtils.GetRadioBean turns into null are skipped. If the file is
			// missing, the exception leaves the list as it was.
			InputStreamReader read = new InputStreamReader(new FileInputStream(pFilePath),"gbk");
			BufferedReader reader = new BufferedReader(read);                 
            while((tempString = reader.readLine()) != null){
            	RadioItemBean Items = CommUtils.GetRadioBean(tempString);
            	if(Items != null)
            		AllRadio.addElement(Items);
            }
            read.close();
            reader.close();
		}catch(Exception e){
			DelFile(ListFile);
			LogUtils.PST(e);
		}
		DelFile(ListFile);
	}
	  	
	/**
	 * Extracts only the first entry of zipFile and writes it to the file path targetDir whatever
	 * the entry is named, creating parent folders first. Errors are logged, not thrown.
	 */
	private static void Unzip(String zipFile, String targetDir) {
		int BUFFER = 4096;
		LogUtils.DebugLog("Unzip start");
		String strEntry; 
		File unzipfile;
		try {
			BufferedOutputStream dest = null; 
			FileInputStream fis = new FileInputStream(zipFile);
			ZipInputStream zis = new ZipInputStream(
					new BufferedInputStream(fis));
			ZipEntry entry; 
			int count = 0;
			if ((entry = zis.getNextEntry()) != null) {
				try{
					byte data[] = new byte[BUFFER];
					strEntry = entry.getName();
					unzipfile = new File(targetDir);
					File rootdir = new File(unzipfile.getParent());
					if (!rootdir.exists()) {
						rootdir.mkdirs();
					}
					FileOutputStream fos = new FileOutputStream(unzipfile); 
					dest = new BufferedOutputStream(fos, BUFFER);
					while ((count = zis.read(data, 0, BUFFER)) > 0) {
						dest.write(data, 0, count);
					}
					dest.flush();
					dest.close();
				}catch(Exception e){
					LogUtils.DebugLog("soltetro Unzip Exception");
					LogUtils.PST(e);
				}
			}
			if(count == -1){
				zis.closeEntry();
				zis.close();
			}		
		} catch (Exception e) {
			LogUtils.DebugLog("soltetro Unzip Exception");
		}
		LogUtils.DebugLog("soltetro Unzip ok");
	}

	/**
	 * XORs each byte in place with a fixed mask and returns the same array; applying it twice
	 * gives back the original bytes.
	 */
	private byte[] decrypt(byte[] bytes) {
		int len = bytes.length;
		for (int i = 0; i < len; i++) {
			bytes[i] ^= 110;
		}
		return bytes;
	}
	
}
