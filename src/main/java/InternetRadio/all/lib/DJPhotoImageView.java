/*
 * Mirrors a loaded DJ portrait into a separate background view. Each time a drawable is set, its
 * bitmap is copied to mBack's background, but only if a back view and a non-empty logo address
 * were given.
 */
package InternetRadio.all.lib;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * DJ头像: 头像图片加载后同时作为背景视图(setBack)的背景; 没有头像地址(setLogo)时背景不变
 */
public class DJPhotoImageView extends ImageView {
	private View mBack;
	private String mLogo = "";

	public DJPhotoImageView(Context context) {
		super(context);
	}

	public DJPhotoImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBack(View back) {
		mBack = back;
	}

	public void setLogo(String logo) {
		// null becomes "", so the emptiness check treats both alike.
		mLogo = logo == null ? "" : logo;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		if (mBack != null && !TextUtils.isEmpty(mLogo) && drawable instanceof BitmapDrawable) {
			// A new BitmapDrawable wraps the same bitmap so the two views do not share one
			// drawable's bounds and state; drawables that are not bitmaps leave the background
			// unchanged.
			mBack.setBackgroundDrawable(new BitmapDrawable(getResources(), ((BitmapDrawable) drawable).getBitmap()));
		}
	}
}
