/*
 * Runs one server request per refresh. getRequestUrl builds the address from the subclass's action
 * and extra parameter, and a new thread fetches it. parserJson turns the bytes into data, setData
 * stores it, and every registered Handler then gets a message whose object is this page. Pages
 * that support a cache file save each parsed response under a name made from the action and the
 * parameter, can load it in the constructor, and answer from it when the network returns nothing.
 * The constructor already calls supportCacheFile, getExtParam, parserJson and setData, so those
 * overrides run before the subclass's own field initializers.
 */
package cn.soltetro.protocol;

import InternetRadio.all.R;
import InternetRadio.all.lib.BaseFragmentActivity;
import InternetRadio.all.lib.SolteTroApplication;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.NetUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 协议页的基类: 在线程中请求 action=getActionName(), 解析结果, 通过Handler通知
 * (getMsgWhatOk / getMsgWhatError / getMsgWhatDataNotChange)。支持缓存文件的页在网络失败时用缓存回答,
 * 内容与缓存相同时, 只对已收到该数据的Handler发送"数据未变化", 其余Handler收到getMsgWhatOk()。
 */
public abstract class BaseProtocolPage implements Serializable {
	private static final long serialVersionUID = 1L;
	protected String mUrl;
	protected Object mParam;
	private transient Vector<Handler> mHandlers = new Vector<Handler>();
	private transient Vector<Handler> mHandlersShown = new Vector<Handler>(); // 已用getMsgWhatOk()收到当前数据的Handler
	private transient BaseFragmentActivity mActivity;
	private transient ProgressDialog mWaitDialog;
	/**
	 * Read each time a request starts; false keeps the progress dialog off for this and later
	 * requests.
	 */
	private boolean mShowWaitDialog = true;

	public BaseProtocolPage(String url, Object param, Handler h, BaseFragmentActivity a) {
		this(url, param, h, a, false);
	}

	/**
	 * @param loadCache 为true时先用缓存文件的内容填充数据
	 */
	public BaseProtocolPage(String url, Object param, Handler h, BaseFragmentActivity a, boolean loadCache) {
		mUrl = url;
		mParam = param;
		addHandler(h);
		mActivity = a;
		// mUrl and mParam must already be set here, because the cache file name comes from
		// getExtParam(mParam).
		if (loadCache && supportCacheFile()) {
			byte[] cache = readCache();
			if (cache != null) {
				Object data = parserJson(cache);
				if (data != null) {
					setData(data);
				}
			}
		}
	}

	public abstract boolean supportCacheFile();

	public abstract int getMsgWhatOk();

	public abstract int getMsgWhatError();

	public abstract int getMsgWhatDataNotChange();

	public abstract String getActionName();

	public abstract String getExtParam(Object param);

	public abstract Object parserJson(byte[] response);

	abstract void setData(Object data);

	public void setShowWaitDialogState(boolean show) {
		mShowWaitDialog = show;
	}

	public void addHandler(Handler h) {
		// Null handlers and handlers already listed are ignored, so each handler gets at most one
		// message per request.
		if (h != null && !mHandlers.contains(h)) {
			mHandlers.add(h);
		}
	}

	public void removeHandler(Handler h) {
		mHandlers.remove(h);
	}

	public void delAllHandler() {
		mHandlers.clear();
	}

	public void delAllActivity() {
		mActivity = null;
	}

	public void refresh(Object param) {
		// A new param also selects a different cache file for the reads and writes that follow.
		mParam = param;
		startRequest();
	}

	public void refresh(String url, Object param, Handler h, BaseFragmentActivity a) {
		// Null arguments keep the earlier url, param and activity, so refresh(null, null, null,
		// null) repeats the last request.
		if (url != null) {
			mUrl = url;
		}
		if (param != null) {
			mParam = param;
		}
		addHandler(h);
		if (a != null) {
			mActivity = a;
		}
		startRequest();
	}

	// 返回结果中的 result 数组, errcode 不是100000时返回null
	public JSONArray getJsonArray(byte[] response) {
		try {
			// A null response, or text that is not a JSON object, throws here and ends in the
			// catch, which returns null.
			JSONObject jo = new JSONObject(new String(response, "utf-8"));
			// A missing errcode counts as success. Any value other than "100000" gives null.
			if (jo.has("errcode") && !"100000".equals(jo.getString("errcode"))) {
				return null;
			}
			// Gives null when "result" is missing or is not an array.
			return jo.optJSONArray("result");
		} catch (Exception e) {
			LogUtils.PST(e);
			return null;
		}
	}

	String getRequestUrl() {
		String ext = getExtParam(mParam);
		// The extra part and its "&" are added only when non-empty, for example the common
		// parameters plus "&aoi=5". The whole string then passes through CommUtils.GetEncryptPara,
		// while action and format stay readable.
		String para = CommUtils.GetCommonParameter() + (TextUtils.isEmpty(ext) ? "" : "&" + ext);
		String query = "action=" + getActionName() + "&" + CommUtils.GetEncryptPara(para) + "&format=json";
		// Host and port come from NetUtils each time this runs, not from mUrl.
		return "http://" + NetUtils.GetServerIPSync() + ":" + NetUtils.getServerPort() + "/api/ServiceCenter.do?" + query;
	}

	private void startRequest() {
		// Built on the calling thread before the worker starts, so the address is fixed at this
		// point.
		final String url = getRequestUrl();
		showWaitDialog();
		new Thread() {
			@Override
			public void run() {
				byte[] data = NetUtils.GetHttpData(url, false);
				int what = getMsgWhatError();
				if (data != null) {
					// Read before the write below, so the new bytes are compared with the previous
					// response rather than with themselves.
					byte[] cache = supportCacheFile() ? readCache() : null;
					Object res = parserJson(data);
					if (res != null) {
						setData(res);
						// Bytes identical to the saved file give DataNotChange. With no cache, the
						// null array never compares equal, so the result is Ok.
						what = Arrays.equals(data, cache) ? getMsgWhatDataNotChange() : getMsgWhatOk();
						// Only responses that parsed are written, so a failed reply never replaces
						// a good cache.
						if (supportCacheFile()) {
							writeCache(data);
						}
					}
				} else if (supportCacheFile()) {
					// Network failure: the cached data is delivered as a normal Ok so that callers
					// can still show it.
					byte[] cache = readCache();
					Object res = cache == null ? null : parserJson(cache);
					if (res != null) {
						setData(res);
						what = getMsgWhatOk();
					}
				}
				dismissWaitDialog();
				if (what == getMsgWhatOk()) {
					// New data resets the record of who has seen it. An error or DataNotChange
					// keeps the old record.
					mHandlersShown.clear();
				}
				// Iterates over a copy, so handlers added or removed meanwhile do not disturb the
				// loop.
				for (Handler h : new Vector<Handler>(mHandlers)) {
					// Example: handler A saw the last data and handler B was added since. An
					// unchanged response sends DataNotChange to A and Ok to B, and B is then
					// recorded as shown.
					int w = what == getMsgWhatDataNotChange() && !mHandlersShown.contains(h) ? getMsgWhatOk() : what;
					if (w == getMsgWhatOk()) {
						mHandlersShown.add(h);
					}
					// The page itself is the message object, and receivers read the subclass's
					// mData from it.
					h.sendMessage(h.obtainMessage(w, BaseProtocolPage.this));
				}
			}
		}.start();
	}

	private void showWaitDialog() {
		final BaseFragmentActivity a = mActivity;
		// Shows nothing when the flag is off or when the activity is missing or finishing.
		if (!mShowWaitDialog || a == null || a.isFinishing()) {
			return;
		}
		// Posted to the main looper because Android dialogs must be created on the UI thread,
		// whichever thread called refresh.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (mWaitDialog == null || !mWaitDialog.isShowing()) { // one dialog for overlapping requests
					// Indeterminate, and the user can cancel it.
					mWaitDialog = ProgressDialog.show(a, null, a.getString(R.string.rec_loading), true, true);
				}
			}
		});
	}

	private void dismissWaitDialog() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (mWaitDialog != null && mWaitDialog.isShowing()) {
					mWaitDialog.dismiss();
				}
				// Cleared even when the dialog is not showing, so the next request creates a new
				// one.
				mWaitDialog = null;
			}
		});
	}

	// 缓存文件: 每个action与参数一个文件
	private File getCacheFile() {
		// One file per action and parameter, named from the hex string hash of the extra
		// parameter, for example "getDjDetails_<hex>.cache". String.valueOf turns a null extra
		// into "null".
		String name = getActionName() + "_" + Integer.toHexString(String.valueOf(getExtParam(mParam)).hashCode()) + ".cache";
		return new File(SolteTroApplication.gFilePath + "cache/" + name);
	}

	private byte[] readCache() {
		File f = getCacheFile();
		if (!f.exists()) {
			return null;
		}
		try {
			// The array is sized from the file length. The loop repeats because read may return
			// fewer bytes than asked for, and it stops when read returns no bytes.
			byte[] b = new byte[(int) f.length()];
			FileInputStream in = new FileInputStream(f);
			int off = 0, n;
			while (off < b.length && (n = in.read(b, off, b.length - off)) > 0) {
				off += n;
			}
			in.close();
			return b;
		} catch (Exception e) {
			LogUtils.PST(e);
			return null;
		}
	}

	private void writeCache(byte[] data) {
		try {
			File f = getCacheFile();
			// Creates the cache folder on first use. The false flag opens the file for
			// overwriting, not appending.
			f.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(f, false);
			out.write(data);
			out.close();
		} catch (Exception e) {
			LogUtils.PST(e);
		}
	}
}
