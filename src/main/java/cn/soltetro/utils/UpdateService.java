/*
 * Downloads the update package on a background thread into update.apk in the app's file directory.
 * Back on the main thread it either opens the package installer or shows an error toast, and stops
 * itself in both cases. START_NOT_STICKY means the system does not restart a download that was
 * killed.
 */
package cn.soltetro.utils;

import InternetRadio.all.R;
import InternetRadio.all.lib.SolteTroApplication;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 下载新版本安装包(GetConf的fullapk), 完成后打开安装界面
 */
public class UpdateService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final String url = GetConf.getInstance().getApkFilePath();
		final File apk = new File(SolteTroApplication.gFilePath + "update.apk");
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				byte[] data = NetUtils.GetHttpData(url, false);
				boolean ok = data != null;
				if (ok) {
					try {
						// false truncates, so any earlier update.apk is overwritten.
						FileOutputStream out = new FileOutputStream(apk, false);
						out.write(data);
						out.close();
					} catch (Exception e) {
						LogUtils.PST(e);
						ok = false;
					}
				}
				final boolean done = ok;
				main.post(new Runnable() {
					public void run() {
						if (done) {
							Intent install = new Intent(Intent.ACTION_VIEW);
							install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
							ActivityUtils.startActivity(UpdateService.this, install);
						} else {
							CommUtils.showToast(UpdateService.this, getString(R.string.to_error));
						}
						// Called on success and on failure, so the service never outlives the
						// download.
						stopSelf();
					}
				});
			}
		}.start();
		return START_NOT_STICKY;
	}
}
