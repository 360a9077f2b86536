/*
 * Setters mark the state changed only when the value differs. Observers run only when the caller
 * invokes notifyObservers, so several setters can be batched into one redraw.
 */
package cn.soltetro.ImageZoom;

import java.util.Observable;

/**
 * 图片缩放的状态: zoom为相对于适合视图大小的倍数(1为整张可见), panX/panY为视图中心对准的图片位置
 * (占图片宽高的比例, 0.5为图片中心)。改动后notifyObservers()通知视图。
 */
public class ImageZoomState extends Observable {

	private float mZoom = 1f;
	private float mPanX = 0.5f;
	private float mPanY = 0.5f;

	public float getZoom() {
		return mZoom;
	}

	/**
	 * No clamping is done here; SimpleImageZoomListener keeps zoom at 1 or above.
	 */
	public void setZoom(float zoom) {
		if (zoom != mZoom) {
			mZoom = zoom;
			setChanged();
		}
	}

	public float getPanX() {
		return mPanX;
	}

	public void setPanX(float panX) {
		if (panX != mPanX) {
			mPanX = panX;
			setChanged();
		}
	}

	public float getPanY() {
		return mPanY;
	}

	public void setPanY(float panY) {
		if (panY != mPanY) {
			mPanY = panY;
			setChanged();
		}
	}
}
