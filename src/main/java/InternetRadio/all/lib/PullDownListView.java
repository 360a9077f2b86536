/*
 * Wraps a ListView built in code with a hidden header tip and a footer tip. Touch events on the
 * list drive pull-to-refresh, and scroll events drive load-more. mLoading blocks repeat onLoadMore
 * calls until the caller invokes onLoadMoreComplete. Both callbacks go to the one listener, and
 * nothing fires while that listener is null.
 */
package InternetRadio.all.lib;

import InternetRadio.all.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 可下拉刷新、上拉加载更多的列表。mListView带一个下拉提示头(数据行从位置1开始)和一个"加载更多"尾:
 * setRefresh打开下拉刷新, setMore打开加载更多(滚到底或点尾部), setHasMore(false)在尾部显示没有更多;
 * 结果交给OnRefreshListioner, 加载完后调用onLoadMoreComplete。
 */
public class PullDownListView extends FrameLayout implements AbsListView.OnScrollListener, View.OnTouchListener {

	public interface OnRefreshListioner {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * Public so callers can set the adapter and item listeners on it directly.
	 */
	public ListView mListView;
	private TextView mHeaderText;
	private TextView mFooterText;
	private OnRefreshListioner mListener;
	private boolean mRefresh = true;
	private boolean mMore = true;
	/**
	 * True from loadMore until onLoadMoreComplete. While it is true, further scroll-to-end events
	 * and footer clicks are ignored.
	 */
	private boolean mLoading = false;
	/**
	 * Recomputed on every onScroll. Example: first 10, visible 5, total 15 gives 15 >= 15, so
	 * true. totalItemCount includes the header and footer rows.
	 */
	private boolean mAtEnd = false;
	private float mDownY;

	public PullDownListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mListView = new ListView(context);
		mHeaderText = tip(context, R.string.pull_release_refresh);
		mHeaderText.setVisibility(View.GONE);
		// Passing isSelectable false keeps the header row from acting as a clickable item.
		mListView.addHeaderView(wrap(context, mHeaderText), null, false);
		mFooterText = tip(context, R.string.pull_load_more);
		mFooterText.setId(R.id.loadMore);
		mFooterText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		mListView.addFooterView(wrap(context, mFooterText), null, false);
		mListView.setOnScrollListener(this);
		mListView.setOnTouchListener(this);
		addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	private static TextView tip(Context context, int text) {
		TextView t = new TextView(context);
		t.setText(text);
		t.setGravity(Gravity.CENTER);
		// Converts 12dp to pixels; at density 2 the padding is 24 px.
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		t.setPadding(pad, pad, pad, pad);
		return t;
	}

	// 头尾隐藏时包着它的行高度为0
	private static View wrap(Context context, View child) {
		LinearLayout l = new LinearLayout(context);
		l.addView(child, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		return l;
	}

	public void setRefreshListioner(OnRefreshListioner listener) {
		mListener = listener;
	}

	public void setRefresh(boolean refresh) {
		mRefresh = refresh;
	}

	public void setMore(boolean more) {
		mMore = more;
		mFooterText.setText(R.string.pull_load_more);
		mFooterText.setVisibility(more ? View.VISIBLE : View.GONE);
	}

	public void setHasMore(boolean hasMore) {
		mFooterText.setText(hasMore ? R.string.pull_load_more : R.string.pull_no_more);
		// The footer is hidden only when hasMore is true and load-more is off. The "no more" text
		// shows even when load-more is disabled.
		mFooterText.setVisibility(hasMore && !mMore ? View.GONE : View.VISIBLE);
	}

	/**
	 * Must follow each onLoadMore. Otherwise mLoading stays true and load-more never fires again.
	 */
	public void onLoadMoreComplete() {
		mLoading = false;
		mFooterText.setText(R.string.pull_load_more);
	}

	private void loadMore() {
		// Checking mMore here makes footer clicks do nothing when load-more is turned off.
		if (mMore && !mLoading && mListener != null) {
			mLoading = true;
			mFooterText.setText(R.string.rec_loading);
			mListener.onLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		mAtEnd = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads only once scrolling stops at the end, not on every scroll frame.
		if (scrollState == SCROLL_STATE_IDLE && mAtEnd) {
			loadMore();
		}
	}

	// 在顶部下拉超过60dp后松开即刷新, 取消则不刷新
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// The header is armed only when the first visible position is 0 and the pull passes
			// the threshold. Once shown, it stays visible until up or cancel, even if the finger
			// moves back.
			if (mRefresh && mListView.getFirstVisiblePosition() == 0
					&& event.getY() - mDownY > 60 * getResources().getDisplayMetrics().density) {
				mHeaderText.setVisibility(View.VISIBLE);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Header visibility doubles as the armed flag for the refresh.
			if (mHeaderText.getVisibility() == View.VISIBLE) {
				mHeaderText.setVisibility(View.GONE);
				if (event.getAction() == MotionEvent.ACTION_UP && mListener != null) {
					mListener.onRefresh();
				}
			}
			break;
		}
		// Returns false so the ListView still scrolls and handles clicks normally.
		return false;
	}
}
