/*
 * ImageView that observes an ImageZoomState. It rebuilds its image matrix when the state notifies,
 * the drawable changes or the view is resized.
 */
package cn.soltetro.ImageZoom;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.Observable;
import java.util.Observer;

/**
 * 按ImageZoomState显示图片的ImageView: 图片先缩放到适合视图, 再乘以zoom, 并把(panX, panY)处放在视图中心
 */
public class ImageZoomView extends ImageView implements Observer {

	private ImageZoomState mState;

	public ImageZoomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	public void setZoomState(ImageZoomState state) {
		if (mState != null) {
			// Detaches from the previous state so that state no longer redraws this view.
			mState.deleteObserver(this);
		}
		mState = state;
		mState.addObserver(this);
		updateMatrix();
	}

	@Override
	public void update(Observable observable, Object data) {
		updateMatrix();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		updateMatrix();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateMatrix();
	}

	private void updateMatrix() {
		Drawable d = getDrawable();
		// Skipped when there is no state or drawable, or the drawable has no intrinsic size, such
		// as a color drawable.
		if (mState == null || d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		float dw = d.getIntrinsicWidth();
		float dh = d.getIntrinsicHeight();
		// Fit scale times zoom. Example: view 400x800 and image 200x100 give min(2, 8) = 2; zoom
		// 1.5 makes it 3.
		float scale = Math.min(getWidth() / dw, getHeight() / dh) * mState.getZoom();
		Matrix m = new Matrix();
		m.setScale(scale, scale);
		// Moves image point (panX, panY) to the view centre. Example: panX 0.5, dw 200 and scale 3
		// put image x 300 at 200, so the x shift is 200 - 300 = -100.
		m.postTranslate(getWidth() / 2f - mState.getPanX() * dw * scale, getHeight() / 2f - mState.getPanY() * dh * scale);
		setImageMatrix(m);
	}
}
