/*
 * Loads images from urls into ImageViews through three tiers: an in-memory LruCache, files under
 * gFilePath + "imgcache" named by convertFilenameFromUrl, and the network through
 * NetUtils.GetHttpData. The display methods show an optional placeholder, then load checks memory
 * on the calling thread and otherwise hands the work to a pool of three threads, which post the
 * result to the main looper. mViewUrl remembers the latest url per view, so a late result for a
 * reused view is dropped. pauseWork can hold pool tasks before they start.
 */
package cn.soltetro.utils;

import InternetRadio.all.lib.SolteTroApplication;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络图片加载: 内存缓存, 磁盘缓存, 加载完成前显示默认图片
 */
public class FinalBitmap {
	/**
	 * Without a sizeOf override LruCache counts entries, so at most 40 bitmaps are kept whatever
	 * their size.
	 */
	private final LruCache<String, Bitmap> mMemory = new LruCache<String, Bitmap>(40);
	private final ExecutorService mPool = Executors.newFixedThreadPool(3);
	private final Handler mMain = new Handler(Looper.getMainLooper());
	// 每个视图最后要显示的地址(视图的tag留给使用者, 如列表项的动作列表)
	private final Map<ImageView, String> mViewUrl = new WeakHashMap<ImageView, String>();
	private final Object mPauseLock = new Object();
	private boolean mPauseWork = false;

	// 暂停时加载线程等待, 恢复后继续(列表快速滑动时暂停)
	public void pauseWork(boolean pause) {
		synchronized (mPauseLock) {
			mPauseWork = pause;
			if (!pause) {
				mPauseLock.notifyAll();
			}
		}
	}

	private File getCacheFile(String url) {
		File dir = new File(SolteTroApplication.gFilePath + "imgcache");
		dir.mkdirs();
		return new File(dir, FileUtils.convertFilenameFromUrl(url));
	}

	public Bitmap getBitmapFromDiskCache(String url) {
		if (url == null) {
			return null;
		}
		File f = getCacheFile(url);
		return f.exists() ? BitmapFactory.decodeFile(f.getAbsolutePath()) : null;
	}

	public void clearCache(String url) {
		if (url != null) {
			mMemory.remove(url);
			getCacheFile(url).delete();
		}
	}

	public void display(ImageView iv, String url, Bitmap loadingBitmap) {
		if (loadingBitmap != null) {
			iv.setImageBitmap(loadingBitmap);
		}
		load(iv, url, 0);
	}

	// 加载前不显示默认图片, 失败时显示failRes
	public void displayNODefualtImage(ImageView iv, String url, int size, Bitmap loadingBitmap, int failRes) {
		if (loadingBitmap != null) {
			iv.setImageBitmap(loadingBitmap);
		}
		load(iv, url, failRes);
	}

	private void load(final ImageView iv, final String url, final int failRes) {
		mViewUrl.put(iv, url);
		// The url is recorded before the empty check, so a pending result for an older url on this
		// view is discarded as well.
		if (url == null || url.length() == 0) {
			if (failRes != 0) {
				iv.setImageResource(failRes);
			}
			return;
		}
		Bitmap b = mMemory.get(url);
		if (b != null) {
			iv.setImageBitmap(b);
			return;
		}
		mPool.execute(new Runnable() {
			public void run() {
				// The pause flag is checked once, before the work starts; a task already past this
				// point finishes even if pauseWork(true) is called.
				synchronized (mPauseLock) {
					while (mPauseWork) {
						try {
							mPauseLock.wait();
						} catch (InterruptedException e) {
							return;
						}
					}
				}
				Bitmap bitmap = getBitmapFromDiskCache(url);
				if (bitmap == null) {
					byte[] data = NetUtils.GetHttpData(url, false);
					if (data != null) {
						bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
						if (bitmap != null) {
							// Only bytes that decoded into a bitmap are written to disk, so the
							// disk cache holds no undecodable responses.
							try {
								FileOutputStream out = new FileOutputStream(getCacheFile(url));
								out.write(data);
								out.close();
							} catch (Exception e) {
								LogUtils.PST(e);
							}
						}
					}
				}
				final Bitmap result = bitmap;
				if (result != null) {
					mMemory.put(url, result);
				}
				mMain.post(new Runnable() {
					public void run() {
						// The memory cache is already filled at this point, so a later request for
						// this url is served at once even when this view has moved on.
						if (!url.equals(mViewUrl.get(iv))) {
							return; // 视图已被复用
						}
						if (result != null) {
							iv.setImageBitmap(result);
						} else if (failRes != 0) {
							iv.setImageResource(failRes);
						}
					}
				});
			}
		});
	}
}
