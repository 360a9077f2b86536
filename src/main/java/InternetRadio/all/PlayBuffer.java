/*
 * Shows a vertical buffer-length picker for the portrait layout, with five labels placed beside a
 * background image and a custom vertical seek bar. onCreate hides the container and wires the
 * views. It then queues two UI-thread tasks: a View.post task that records the status bar height,
 * and a task delayed 150 ms that sizes and positions everything from the background bitmap's
 * dimensions and reveals the container. The layout task reads statusBarHeight, so the value it
 * sees depends on whether the posted task ran first.
 */
package InternetRadio.all;

import InternetRadio.all.lib.SolteTroApplication;
import InternetRadio.all.lib.BaseSecondFragmentActivity;
import InternetRadio.all.lib.SecondActivityTitleFragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soltetro.utils.CommUtils;

public class PlayBuffer extends BaseSecondFragmentActivity {
	Handler handler = new Handler();
	private SecondActivityTitleFragment fragment;
	private PlayBufferVerticalSeekBar playBufferVerticalSeekBar;
	/**
	 * Screen height minus the status bar and twice the title fragment's height; written by the
	 * delayed layout task.
	 */
	private int contentHeight = 0;
	/**
	 * Top of the window's visible frame; stays 0 until viewInited runs.
	 */
	private int statusBarHeight = 0;
	private ImageView seek_back_iView = null;
	
	private TextView tv_item1;
	private TextView tv_item2;
	private TextView tv_item3;
	private TextView tv_item4;
	private TextView tv_item5;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.play_buffer_main);
		if (SolteTroApplication.getScreenOrientation()) {
			playBufferVerticalSeekBar = null;
			tv_item1 = null;
			tv_item2 = null;
			tv_item3 = null;
			tv_item4 = null;
			tv_item5 = null;
		}
		playBufferVerticalSeekBar = (PlayBufferVerticalSeekBar) findViewById(R.id.play_buffer_progress_bar);
		RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.play_buffer_seekbar_main);
		relativeLayout.setVisibility(View.INVISIBLE);//先设置为隐藏，等所有元素都找好了之后再设置为显示
		seek_back_iView = (ImageView) findViewById(R.id.seek_back);
		fragment = (SecondActivityTitleFragment) getSupportFragmentManager().findFragmentById(R.id.title);
		fragment.setTitleText("播放缓冲时长");

		// The seek bar is initialised before it gets the activity as its touch listener.
		playBufferVerticalSeekBar.initSeekbar();
		playBufferVerticalSeekBar.setOnTouchListener(this);
		tv_item1 = (TextView) findViewById(R.id.item1);
		tv_item2 = (TextView) findViewById(R.id.item2);
		tv_item3 = (TextView) findViewById(R.id.item3);
		tv_item4 = (TextView) findViewById(R.id.item4);
		tv_item5 = (TextView) findViewById(R.id.item5);
		// View.post runs on the UI thread once tv_item1 is attached, so the window frame can be
		// queried at that point.
		tv_item1.post(new Runnable() {

			@Override
			public void run() {
				CommUtils.setThreadPriorityNormal();
				viewInited();
			}
		});
		
		Runnable runnable = new Runnable() {
			public void run() {
				CommUtils.setThreadPriorityNormal();
				// Returns the bitmap's decoded pixel size, [width, height], which drives every
				// margin below.
				int[] arr = getPicSize(R.drawable.play_buffer_seekbar_back);
				float[] loc = null;
				int w = arr[0];
				int h = arr[1];
				int topH = fragment.getHeight();
				// Example: screen height 800, status bar 25, title height 50 gives 800 - 25 - 100
				// = 675.
				contentHeight = CommUtils.getScreenHeight() - statusBarHeight - topH * 2;
				loc = getPicPos(contentHeight, CommUtils.getScreenWidth(), h, w);
				int left_margin = (int) loc[0];
				int top_margin = (int) loc[1];
				ViewGroup.MarginLayoutParams mlp0;
				ViewGroup.MarginLayoutParams mlp6;
				int per;
				int per_five;
				// If the image fits, the background keeps its own height and the seek bar gets
				// height h. Otherwise both are clamped to contentHeight and pushed down 4 px. In
				// both cases per is 1/28 and per_five is 1/5 of the height used.
				if (contentHeight > h) {
					per = h / 28;
					per_five = h / 5;
					mlp0 = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);
					mlp6 = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT, h);
					mlp0.setMargins(left_margin, top_margin, 0, 0);
					// The seek bar sits one fifth of the image width right of the image's left
					// edge.
					mlp6.setMargins(w / 5 + left_margin, top_margin, 0, 0);
				} else {
					per = contentHeight / 28;
					per_five = contentHeight / 5;
					mlp0 = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT, contentHeight);
					mlp6 = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT, contentHeight);
					mlp0.setMargins(left_margin, top_margin + 4, 0, 0);
					mlp6.setMargins(w / 5 + left_margin, top_margin + 4, 0, 0);
				}
				RelativeLayout.LayoutParams lp0 = new RelativeLayout.LayoutParams(mlp0);
				RelativeLayout.LayoutParams lp6 = new RelativeLayout.LayoutParams(mlp6);
				seek_back_iView.setLayoutParams(lp0);
				playBufferVerticalSeekBar.setLayoutParams(lp6);
				
				ViewGroup.MarginLayoutParams mlp1 = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);
				// Every label sits 20 px to the right of the image's right edge.
				mlp1.setMargins(w + left_margin + 20, top_margin + per, 0, 0);
				RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(mlp1);
				tv_item1.setLayoutParams(lp1);
				
				ViewGroup.MarginLayoutParams mlp2 = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);
				// Label k sits (per/3 + per_five)*(k-1) + per below the top margin, plus small
				// fixed tweaks. Example h = 560: per = 20, per_five = 112, step 118, so labels
				// fall at top+20, +140 (with the +2), +256, +374 and +487 (with the -5).
				mlp2.setMargins(w + left_margin + 20, per / 3 + per_five + top_margin + per + 2, 0, 0);
				RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(mlp2);
				tv_item2.setLayoutParams(lp2);
				
				ViewGroup.MarginLayoutParams mlp3 = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);
				mlp3.setMargins(w + left_margin + 20, (per / 3 + per_five) * 2 + top_margin + per, 0, 0);
				RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(mlp3);
				tv_item3.setLayoutParams(lp3);
				
				ViewGroup.MarginLayoutParams mlp4 = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);
				mlp4.setMargins(w + left_margin + 20, (per / 3 + per_five) * 3 + top_margin + per, 0, 0);
				RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams(mlp4);
				tv_item4.setLayoutParams(lp4);
				
				ViewGroup.MarginLayoutParams mlp5 = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);
				mlp5.setMargins(w + left_margin + 20, (per / 3 + per_five) * 4 + top_margin + per - 5, 0, 0);
				RelativeLayout.LayoutParams lp5 = new RelativeLayout.LayoutParams(mlp5);
				tv_item5.setLayoutParams(lp5);
				
				// Revealed only now, so the views are never shown at their unpositioned defaults.
				relativeLayout.setVisibility(View.VISIBLE);
			}
		};
		handler.postDelayed(runnable, 150);
	}

	/**
	 * Captures the status bar height as the top offset of the window's visible display frame.
	 */
	private void viewInited() {
		Rect frame = new Rect();
		tv_item1.getWindowVisibleDisplayFrame(frame);
		statusBarHeight = frame.top;
	}

	/**
	 * Decodes the whole resource to read its size, so the numbers are the density-scaled bitmap
	 * dimensions.
	 */
	private int[] getPicSize(int id) {
		int[] arr = new int[2];
		Bitmap bt = BitmapFactory.decodeResource(getResources(), id);
		arr[0] = bt.getWidth();
		arr[1] = bt.getHeight();
		return arr;
	}

	/**
	 * Returns [left, top] as floats, computed with integer arithmetic.
	 */
	private float[] getPicPos(int con_height, int con_width, int pic_height, int pic_width) {
		float[] loc = new float[2];
		// Example: width 480, image width 60 gives (480 - 180) / 3 = 100.
		loc[0] = ((con_width - pic_width * 3) / 3);
		if (con_height > pic_height) {
			// Centres vertically: container height 675 and image height 400 give (675 - 400) / 2 =
			// 137. If the image does not fit, the top is 0.
			loc[1] = (con_height - pic_height) / 2;
		} else {
			loc[1] = 0;
		}
		return loc;
	}
	
	
}
