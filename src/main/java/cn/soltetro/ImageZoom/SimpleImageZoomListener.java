/*
 * Touch listener that writes pan and zoom into an ImageZoomState and calls notifyObservers after
 * each move. setZoomState must be called before touches arrive. It keeps the last pointer position
 * for panning and the last finger spacing for pinching.
 */
package cn.soltetro.ImageZoom;

import android.view.MotionEvent;
import android.view.View;

/**
 * 触摸改变ImageZoomState: 一指拖动平移图片, 两指分开/合拢放大/缩小(不小于1倍)
 */
public class SimpleImageZoomListener implements View.OnTouchListener {

	private ImageZoomState mState;
	private float mX;
	private float mY;
	private float mSpacing;

	public void setZoomState(ImageZoomState state) {
		mState = state;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mX = event.getX();
			mY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			mSpacing = spacing(event);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// 剩下的一指从当前位置接着拖动
			int rest = event.getActionIndex() == 0 ? 1 : 0;
			mX = event.getX(rest);
			mY = event.getY(rest);
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() > 1) {
				float spacing = spacing(event);
				if (mSpacing > 0) {
					// Scales by the ratio of new to old spacing. Example: 200 to 300 px at zoom 1
					// gives 1.5, and pinching below 1 clamps to 1. The mSpacing > 0 check avoids
					// dividing by zero.
					mState.setZoom(Math.max(1f, mState.getZoom() * spacing / mSpacing));
				}
				mSpacing = spacing;
			} else if (v.getWidth() > 0 && v.getHeight() > 0) {
				float zoom = mState.getZoom();
				// Converts pixels to a fraction. Example: a 100 px drag on a 400-wide view at zoom
				// 2 lowers panX by 100 / 800 = 0.125.
				mState.setPanX(mState.getPanX() - (event.getX() - mX) / (v.getWidth() * zoom));
				mState.setPanY(mState.getPanY() - (event.getY() - mY) / (v.getHeight() * zoom));
				mX = event.getX();
				mY = event.getY();
			}
			mState.notifyObservers();
			break;
		}
		// Returns true so the rest of the gesture keeps coming here.
		return true;
	}

	private static float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
}
