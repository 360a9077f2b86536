/*
 * Pauses the shared image loader while a list flings and resumes it in any other scroll state.
 */
package InternetRadio.all.lib;

import android.widget.AbsListView;

/**
 * 列表快速滑动(fling)时暂停网络图片加载, 停下或手指拖动时继续
 */
public class MyOnScrollListener implements AbsListView.OnScrollListener {

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Idle and touch-scroll both pass false, so loading restarts as soon as the fling ends.
		SolteTroApplication.getFinalBitmap().pauseWork(scrollState == SCROLL_STATE_FLING);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
