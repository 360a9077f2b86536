/*
 * Feeds a Gallery with slide images in an endless loop. The count is reported as Integer.MAX_VALUE
 * whenever there is at least one slide, and each position maps to a slide by taking it modulo the
 * list size. A Runnable on a main-thread handler moves the selection forward by one and
 * reschedules itself, so start and stop bracket the auto-scroll.
 */
package InternetRadio.all;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import cn.soltetro.protocol.Slide;
import cn.soltetro.utils.CommUtils;

import java.util.ArrayList;

/**
 * 推荐页头部焦点图(Gallery): 位置对图片数取余, 可无限滑动; start后每5秒自动移到下一张
 */
@SuppressWarnings("deprecation")
public class HeadGalleryAdapter extends BaseAdapter {
	private static final long INTERVAL = 5000;
	private Context mContext;
	private ArrayList<Slide> slideList;
	private Gallery gallery;
	private Handler handler = new Handler();
	private Runnable next = new Runnable() {
		public void run() {
			// With no slides the move is skipped but the runnable still reschedules; only stop
			// ends the loop.
			if (getCount() > 0) {
				gallery.setSelection(gallery.getSelectedItemPosition() + 1, true);
			}
			handler.postDelayed(this, INTERVAL);
		}
	};

	public HeadGalleryAdapter(Context context, ArrayList<Slide> slideList, Gallery gallery) {
		mContext = context;
		this.slideList = slideList;
		this.gallery = gallery;
	}

	@Override
	public int getCount() {
		// Example: with 3 slides, position 7 shows slide 7 % 3 = 1.
		return slideList.isEmpty() ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		return slideList.get(position % slideList.size());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView image = (ImageView) convertView;
		if (image == null) {
			image = new ImageView(mContext);
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			image.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		// Views are recycled, so the image is set on every call, not only when the view is
		// created.
		CommUtils.SetImage(image, slideList.get(position % slideList.size()).pic_url);
		return image;
	}

	public void start() {
		// Removing the runnable first keeps a second start from queuing a second copy, which would
		// advance twice per interval.
		stop();
		handler.postDelayed(next, INTERVAL);
	}

	public void stop() {
		handler.removeCallbacks(next);
	}
}
