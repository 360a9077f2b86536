/*
 * Shows a picture full screen with touch zoom. InitView links an ImageZoomView and a
 * SimpleImageZoomListener through one ImageZoomState. It then reads the Thumbnail and OriginalPic
 * extras and has FinalBitmap display the original, using the cached thumbnail as a placeholder.
 * onDestroy releases the thumbnail and the cached original, and the dialog opened by Progress is
 * closed by mHandler message 1.
 */
package com.weibo.android.ui;

import InternetRadio.all.R;
import InternetRadio.all.lib.SolteTroApplication;
import InternetRadio.all.lib.BaseSecondFragmentActivity;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cn.soltetro.ImageZoom.ImageZoomState;
import cn.soltetro.ImageZoom.ImageZoomView;
import cn.soltetro.ImageZoom.SimpleImageZoomListener;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.LogUtils;

public class BigImageViewer extends BaseSecondFragmentActivity {

	/**
	 * Shared by the view and the touch listener, so gestures change what the view draws.
	 */
	private ImageZoomState mZoomState;
	private SimpleImageZoomListener mZoomListener;
	private ImageZoomView mivBigImage;// 大图控件
	
	private String Thumbnail;
	private String OriginalPic;
	private Bitmap  bitmap;
	private AlertDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weibo_big_image_viewer);

		InitView();
	}

	private void InitView() {

		// Finishing does not return from this method, so the setup below still runs without a
		// connection.
		if (!CommUtils.isConnect(this)) {
			LogUtils.ShowToast(this, this.getString(R.string.Warn_isp), Toast.LENGTH_LONG);
			ActivityUtils.finishActivity(this);
		}

		mivBigImage = (ImageZoomView) findViewById(R.id.ivBigImage);
		mZoomState = new ImageZoomState();
		mivBigImage.setZoomState(mZoomState);
		mZoomListener = new SimpleImageZoomListener();
		mZoomListener.setZoomState(mZoomState);
		mivBigImage.setOnTouchListener(mZoomListener);
		
		// 下载数据
		Thumbnail = getIntent().getStringExtra("Thumbnail");
		OriginalPic = getIntent().getStringExtra("OriginalPic");
		LogUtils.DebugLog("Thumbnail "+Thumbnail);
		LogUtils.DebugLog("OriginalPic "+OriginalPic);
		
		// May be null if the thumbnail is not in the disk cache; it is only a placeholder while
		// the original loads.
		bitmap = SolteTroApplication.getFinalBitmap().getBitmapFromDiskCache(Thumbnail);
		ViewPicture(mivBigImage, OriginalPic, bitmap);
		
		
	}

	@Override
	protected void onDestroy() {

		// The view lets go of the image before the thumbnail is recycled.
		if (mivBigImage != null)
			mivBigImage.setImageBitmap(null);
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}

		// The original is removed from the cache when the screen closes.
		SolteTroApplication.getFinalBitmap().clearCache(OriginalPic);
		super.onDestroy();
	}
	
	private void ViewPicture(ImageView iv, String url,Bitmap bitmap) {

		// OriginalPic must be present, because a missing extra gives null and length() throws; an
		// empty string shows a toast instead.
		if (url.length()>0) {
			SolteTroApplication.getFinalBitmap().display(iv, url,bitmap);
		} else {
			LogUtils.ShowToast(this, this.getString(R.string.no_get_pic), Toast.LENGTH_LONG);
		}
		
	}
	
	public Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Messages are ignored once the activity is finishing.
			if(!isFinishing()) {
				switch (msg.what) {
				// Code 1 closes the Progress dialog; if Progress never ran, dialog is null and
				// only a log line is written.
				case 1:
					if(dialog!=null)
					{
						dialog.dismiss();
						LogUtils.DebugLog("取消图片加载对话框");
					}
					else
						LogUtils.DebugLog("已经取消啦");
					break;
				}
				super.handleMessage(msg);
			}
		}
	};

	protected void Progress() {
		View DialogView = LayoutInflater.from(this).inflate(R.layout.loading_pic_wait, null);
		dialog = new AlertDialog.Builder(this).setView(DialogView).create();
		// Touching outside the dialog also closes it.
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

}
