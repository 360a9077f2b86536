/*
 * Keeps per-day data-usage totals, split into mobile (G23) and Wi-Fi, in a static Vector shared by
 * every instance, and mirrors them to a GBK text file named from gFilePath and gIntSysID. The
 * constructor loads the file. FlushFlow adds an amount to the record at curIndex, rewrites the
 * whole file and notifies an optional Handler. The reporting getters pick records by testing
 * whether their Date contains a formatted day or month string. The warning checks compare the
 * summed mobile total against settings scaled by 1024 * 1024. getCurDayIndex finds today's record,
 * appending one if absent.
 */
package cn.soltetro.utils;

import InternetRadio.all.bean.FlowItemBean;
import InternetRadio.all.lib.SolteTroApplication;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

// 记录用户流量数据
public class FlowManager {
	/**
	 * Receives MSG_WHAT_FLOW_CHANGE after each FlushFlow.
	 */
	private Handler fHandler;
	/**
	 * Once delFlowHandler sets this, addFlowHandler is ignored for the rest of this instance's
	 * life.
	 */
	private boolean cancel = false;
	// 控制流量更新显示变更
	public static final int MSG_WHAT_FLOW_CHANGE = 101;
	public static final int MSG_WHAT_FLOW_WARNING = 200;

	/**
	 * One FlowItemBean per day, shared by all instances; EmptyFlow sets it to null, and the next
	 * getTotalFlow or FlushFlow reloads it.
	 */
	private static Vector<FlowItemBean> gFlowListItems;
	/**
	 * Written as the first line of the file. It splits into only two fields, so the reader skips
	 * it when loading.
	 */
	private static String oldFlow = "0.0|0.0";
	/**
	 * Last non-zero mobile total found by the warning checks; EmptyFlow resets it to 0.
	 */
	private static double total = 0.0;

	/**
	 * Doubles as the loop counter in getCurDayIndex, so it is left at the found index or at the
	 * list size.
	 */
	public static int gFlowListItemsSize;
	/**
	 * Index of the record that FlushFlow and getTodayFlow use; both do nothing with it when it is
	 * out of range.
	 */
	public static int curIndex;

	public FlowManager() {
		LogUtils.DebugLog("实例读流量:");
		ReadFlowFromFile();
	}

	public void delFlowHandler() {
		if (!this.cancel) {
			this.fHandler = null;
			this.cancel = true;
		}
	}

	public void addFlowHandler(Handler fhandler) {
		if (!this.cancel) {
			this.fHandler = fhandler;
			this.cancel = false;
		}
	}

	public class	FlowData{
		public double	flowGprs = 0;
		public double	flowWifi = 0;
	}
	
	// 当日流量：flowGprs 为 2G/3G，flowWifi 为 wifi
	public FlowData todayFlow = new FlowData();
	

	@SuppressLint("SimpleDateFormat")
	private static String getTimeString(Date d) {
		// A new formatter is built on each call, and every day string has the form yyyy-MM-dd.
		DateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
		String date = format1.format(d);
		return date;
	}

	private static String getCurDayString() {
		Calendar c = Calendar.getInstance();
		String date = getTimeString(c.getTime());
		LogUtils.DebugLog("getCurDayString: " + date);
		return date;
	}

	private String getPreDayString() {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, -1);
		String date = getTimeString(c.getTime());
		return date;
	}

	private String getCurMonthString() {
		String date = getCurDayString();
		// Drops the trailing "-dd", leaving "yyyy-MM", which matches every day of the month in the
		// contains tests.
		return date.substring(0, date.length() - 3);
	}

	private String getPreMonthString() {
		Calendar c = Calendar.getInstance();
		// Calendar rolls the year back when the current month is January.
		c.add(Calendar.MONTH, -1);
		String date = getTimeString(c.getTime());
		return date.substring(0, date.length() - 3);
	}

	// 获取前一天的流量
	public FlowData getYesterdayFlow() {
		FlowData ret = new FlowData();
		// 获得前一天日期
		String preDay = getPreDayString();
		if (gFlowListItems != null) {
			for (int i = 0; i < gFlowListItems.size(); i++) {
				FlowItemBean fi = gFlowListItems.get(i);
				// The first record whose Date contains yesterday's string wins; with no match,
				// both values stay 0.
				if (fi.Date.contains(preDay)) {
					ret.flowGprs = fi.G23;
					ret.flowWifi = fi.Wifi;
					return ret;
				}
			}
		}

		return ret;
	}

	// 获取当日的流量
	public FlowData getTodayFlow() {
		// todayFlow is shared and returned on each call. An all-zero record for today leaves the
		// earlier values in place.
		if (gFlowListItems != null && curIndex < gFlowListItems.size()) {
			
			FlowItemBean fi = gFlowListItems.get(curIndex);

				if(fi.G23 != 0.0 || fi.Wifi != 0.0)
				{
					todayFlow.flowGprs = 0;
					todayFlow.flowWifi = 0;
					todayFlow.flowGprs = fi.G23;
					todayFlow.flowWifi = fi.Wifi;
				}
			
		}
		return todayFlow;
	}

	// 获取本月流量
	public FlowData getCurMonthFlow() {
		FlowData ret = new FlowData();
		String curMonth = getCurMonthString();
		if (gFlowListItems != null) {
			for (int i = 0; i < gFlowListItems.size(); i++) {
				FlowItemBean fi = gFlowListItems.get(i);
				if (fi.Date.contains(curMonth)) {
					ret.flowGprs += fi.G23;
					ret.flowWifi += fi.Wifi;
				}
			}
		}
		
		return ret;
	}

	// 获取上月流量
	public FlowData getPreMonthFlow() {
		FlowData ret = new FlowData();
		String preMonth = getPreMonthString();
		if (gFlowListItems != null) {
			for (int i = 0; i < gFlowListItems.size(); i++) {
				FlowItemBean fi = gFlowListItems.get(i);
				if (fi.Date.contains(preMonth)) {
					ret.flowGprs += fi.G23;
					ret.flowWifi += fi.Wifi;
				}
			}
		}
		return ret;
	}

	// 获取统计总流量
	public FlowData getTotalFlow() {
		FlowData ret = new FlowData();
		// Reloads after EmptyFlow has cleared the list; the reload recreates the file with a zero
		// record for today.
		if (gFlowListItems == null) {
			ReadFlowFromFile();
		}
		if (gFlowListItems != null) {
			for (int i = 0; i < gFlowListItems.size(); i++) {
				FlowItemBean fi = gFlowListItems.get(i);
				if(fi.G23 != 0.0 || fi.Wifi != 0.0)
				{
					ret.flowGprs += fi.G23;
					ret.flowWifi += fi.Wifi;
				}
			}
		}
		return ret;
	}

	public static int getCurDayIndex()

	{
		// Needs gFlowListItems loaded. When no record matches today, saveDefaultData appends one
		// and writes the file, and its index, the last one, is returned.
		for (gFlowListItemsSize = 0; gFlowListItemsSize < gFlowListItems.size(); gFlowListItemsSize++)
			if (gFlowListItems.get(gFlowListItemsSize).Date
					.contains(getCurDayString())) {
				return gFlowListItemsSize;
			}
		LogUtils.DebugLog("FlowManager getCurDayIndex");
		saveDefaultData();
		return gFlowListItems.size()-1;
	}

	public void FlushFlow(Context context, double flow) {
		if (gFlowListItems == null) {
			ReadFlowFromFile();
		}

		if (gFlowListItems != null && curIndex < gFlowListItems.size()) {
			// The amount goes to Wi-Fi or to mobile according to the network in use at the moment
			// of the call.
			boolean wifi = CommUtils.isWifi(context);
			if (wifi) {
				gFlowListItems.get(curIndex).Wifi += flow;
			} else {
				gFlowListItems.get(curIndex).G23 += flow;
			}
			// Rewrites the entire file on every call.
			WriteFlowToFile();
			if (fHandler != null) {
				Message msg = fHandler.obtainMessage();
				msg.what = MSG_WHAT_FLOW_CHANGE;
				fHandler.sendMessage(msg);
			}
		}
	}

	public boolean WarnningOverflow() {
		// The setting is scaled by 1024 * 1024, e.g. 30 gives 31457280. Only mobile usage is
		// compared, and a zero total keeps the previously cached total.
		double wf = SettingManager.getInstance().getTRAFFIC_WARNING_NUMBER()  * 1024 * 1024f;
		if (getTotalFlow().flowGprs != 0) {
			total = getTotalFlow().flowGprs;
		}
		LogUtils.DebugLog("WarnningOverflow 统计总的流量：" + total + "警告流量：" + wf);
		if (total >= wf) {
			return true;
		}
		return false;
	}

	public boolean OverflowMax() {
		// Same comparison as WarnningOverflow, but against the maximum setting.
		double max = SettingManager.getInstance().getAvailable_TRAFFIC_MAX_NUMBER() * 1024 * 1024;
		if (getTotalFlow().flowGprs != 0) {
			total = getTotalFlow().flowGprs;
		}
		LogUtils.DebugLog("OverflowMax 统计总的流量：" + total + "警告流量：" + max);
		if (total >= max) {
			return true;
		}
		return false;
	}

	public static void WriteFlowToFile() {
		String filePath = SolteTroApplication.gFilePath
				+ SolteTroApplication.gIntSysID + "_capacity.dat";
		// Nothing is written while the list is null.
		if (gFlowListItems != null)
			FlowVectorToFile(gFlowListItems, filePath);
	}

	private static void FlowVectorToFile(Vector<FlowItemBean> fvrtItems,
			String pFilePath) {
		FlowItemBean fTmp;
		BufferedWriter output = null;
		try {
			File fWrite = new File(pFilePath);
			// If the file is missing and cannot be created, the method returns without writing.
			if (fWrite.exists()) {
			} else {
				if (fWrite.createNewFile() == false) {
					return;
				}
			}

			OutputStreamWriter write = new OutputStreamWriter(
					new FileOutputStream(pFilePath, false), "gbk");

			output = new BufferedWriter(write);
			int len;

			if (fvrtItems != null) {
				output.write(oldFlow + "\n");
				len = fvrtItems.size();
				for (int i = 0; i < len; i++) {
					fTmp = fvrtItems.get(i);
					// Each record becomes one line of the form G23|Wifi|Date, for example
					// "1024.0|0.0|" followed by the day string.
					String str = fTmp.G23 + "|" + fTmp.Wifi + "|" + fTmp.Date
							+ "\n";
					output.write(str);
				}
			}
			output.close();
			write.close();
		} catch (Exception e) {
			LogUtils.PST(e);
			FileUtils.close(output);
		}
	}

	@SuppressLint("SimpleDateFormat")
	private void ReadFlowFromFile() {
		try {
			// The list is always replaced, so in-memory records not yet written are discarded.
			gFlowListItems = new Vector<FlowItemBean>();
			DateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
			String date = format1.format(new Date());

			FlowItemBean tmpItem;
			String filePath = SolteTroApplication.gFilePath
					+ SolteTroApplication.gIntSysID
					+ "_capacity.dat";
			File myFilePath;
			myFilePath = new File(filePath);
			if (myFilePath.exists()) {
				InputStreamReader read = new InputStreamReader(
						new FileInputStream(myFilePath), "gbk");
				BufferedReader reader = new BufferedReader(read);
				String tempString;
				String pValues[];
				while ((tempString = reader.readLine()) != null) {
					if (tempString.indexOf("|") >= 0) {
						pValues = tempString.split("\\|");
						tmpItem = new FlowItemBean();
						// Only lines with at least three fields are parsed. A line whose numbers
						// fail to parse is logged and not added.
						if (pValues.length >= 3) {
							LogUtils.DebugLog("pValues.length >=3");
							tmpItem.Date = pValues[2];
							try {
								tmpItem.G23 = Double.parseDouble(pValues[0]
										.toString());
								tmpItem.Wifi = Double.parseDouble(pValues[1]
										.toString());
								gFlowListItems.addElement(tmpItem);
							} catch (Exception e) {
								LogUtils.PST(e);
							}
						} else {
							LogUtils.DebugLog("app.oldFlow=" + oldFlow);
						}
					}
				}
				reader.close();
				read.close();
				if (gFlowListItems != null) {
					boolean found = false;
					int len = gFlowListItems.size();
					for (int i = 0; i < len; i++) {
						if (gFlowListItems.get(i).Date.contains(date)) {
							found = true;
						}
					}
				} else {
					saveDefaultData();
				}
			} else {
				LogUtils.DebugLog("FlowManager .exists()");
				// When no file exists, a zero record for today is added and written out.
				saveDefaultData();
			}
		} catch (IOException e) {
			LogUtils.PST(e);
		}
	}

	public static void saveDefaultData() {
		FlowItemBean tmpItem;
		String date = getCurDayString();
		tmpItem = new FlowItemBean();
		tmpItem.Date = date;
		tmpItem.G23 = 0;
		tmpItem.Wifi = 0;
		// It does not check whether today already has a record, and the lookups by date take the
		// first match.
		gFlowListItems.addElement(tmpItem);
		WriteFlowToFile();
	}

	public static void EmptyFlow() {
		String filePath = SolteTroApplication.gFilePath
				+ SolteTroApplication.gIntSysID + "_capacity.dat";
		File myFilePath;
		myFilePath = new File(filePath);
		// Clearing the list and total makes the next getTotalFlow or FlushFlow start from a fresh
		// file.
		gFlowListItems = null;
		total = 0;
		if (myFilePath.exists()) {
			myFilePath.delete();
		}
	}
}
