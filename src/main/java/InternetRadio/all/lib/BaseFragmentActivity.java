/*
 * Gives every screen a single modal progress dialog and an ad helper. showWaitDialog always
 * dismisses the previous dialog first, so at most one dialog is tracked.
 */
package InternetRadio.all.lib;

import android.app.ProgressDialog;
import android.support.v4.app.FragmentActivity;

import InternetRadio.all.R;

/**
 * 所有界面的基类
 */
public class BaseFragmentActivity extends FragmentActivity {
	private ProgressDialog mWaitDialog;
	protected boolean mIsHome = false; // 主屏

	// 显示等待对话框(可按返回键取消)
	public void showWaitDialog(String text) {
		hideWaitDialog();
		// The dialog is indeterminate and cancelable, so Back dismisses it without the caller
		// being notified.
		mWaitDialog = ProgressDialog.show(this, null, text, true, true);
	}

	public void showWaitDialog() {
		showWaitDialog(getString(R.string.please_wait));
	}

	// 在界面中id为resId的AdView上显示广告位locId的广告
	public void showADFragment(String locId, int resId) {
		((AdView) findViewById(resId)).showAd(locId);
	}

	public void hideWaitDialog() {
		if (mWaitDialog != null && mWaitDialog.isShowing()) {
			mWaitDialog.dismiss();
		}
		// The reference is cleared even if the dialog was already closed, e.g. by Back.
		mWaitDialog = null;
	}
}
