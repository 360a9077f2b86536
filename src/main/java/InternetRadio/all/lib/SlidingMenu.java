/*
 * A ViewGroup whose left and right children are measured to the menu width and whose centre child
 * fills the width and is kept on top. Opening a side slides the centre view with translationX
 * instead of re-laying it out, so layout positions stay fixed. mPage holds the target page. Touch
 * handling takes horizontal drags, moves the centre within one side while the finger moves, then
 * snaps to the nearer page on release.
 */
package InternetRadio.all.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * 主屏三栏: 左菜单和右面板叠在中间页下面, 中间页右移露出左菜单, 左移露出右面板。
 * 页码(getCurrentpage): 0 左菜单, 1 中间, 2 右面板。
 * 横向滑动能打开哪一边由中间页的ViewPager告知: setLeftOrRight(0 第一页: 只能打开左边, 2 最后一页: 只能打开右边,
 * 1 中间的页: 都不能), setIsSingle(true) 只有一页: 两边都能打开; setCanMoveToLeftOrRight(false) 禁止滑动打开。
 * 按钮调用的showLeftView/showRightView/hideMenu不受这些限制。
 */
public class SlidingMenu extends ViewGroup {
	private View mLeftView, mRightView, mCenterView;
	/**
	 * Set at the start of moveTo, before the animation finishes.
	 */
	private int mPage = 1;
	private int mLeftOrRight = 0;
	private boolean mIsSingle = false;
	private boolean mCanMove = true;

	/**
	 * Horizontal movement in pixels that must be exceeded before a drag starts.
	 */
	private final int mTouchSlop;
	private float mDownX, mDownY;
	/**
	 * mDragLeft is true when the drag runs between the centre and the left menu (offset 0..menuW).
	 * It is false for the right side (-menuW..0).
	 */
	private boolean mDragging, mDragLeft;
	/**
	 * Centre offset minus the down x, so the offset during a drag is mDragStart plus the current
	 * x. Example: page 1, down at 100 gives -100; the finger at 250 gives offset 150.
	 */
	private float mDragStart;

	public SlidingMenu(Context context) {
		this(context, null);
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setLeftView(View view) {
		mLeftView = replace(mLeftView, view);
	}

	public void setRightView(View view) {
		mRightView = replace(mRightView, view);
	}

	public void setCenterView(View view) {
		mCenterView = replace(mCenterView, view);
	}

	/**
	 * Removes the old child and adds the new one. The centre is raised again so side views added
	 * later stay underneath it.
	 */
	private View replace(View old, View view) {
		if (old != null)
			removeView(old);
		addView(view);
		if (mCenterView != null && view != mCenterView)
			bringChildToFront(mCenterView);
		return view;
	}

	/** 菜单宽度: 打开时中间页露出60dp */
	private int menuWidth() {
		// Example: width 1080 at density 3 gives 1080 - 180 = 900.
		return Math.max(0, getWidth() - (int) (60 * getResources().getDisplayMetrics().density));
	}

	private int offsetOf(int page) {
		// A positive offset shifts the centre right to uncover the left menu; a negative one
		// uncovers the right panel.
		return page == 0 ? menuWidth() : page == 2 ? -menuWidth() : 0;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(w, h);
		// Same formula as menuWidth, but taken from the measure spec because getWidth may not be
		// set yet during measuring.
		int menuW = Math.max(0, w - (int) (60 * getResources().getDisplayMetrics().density));
		int hs = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int cw = child == mCenterView ? w : menuW;
			child.measure(MeasureSpec.makeMeasureSpec(cw, MeasureSpec.EXACTLY), hs);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r - l, h = b - t;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// The right view is aligned to the right edge, so it sits under the area uncovered
			// when the centre moves left.
			int left = child == mRightView ? w - child.getMeasuredWidth() : 0;
			child.layout(left, 0, left + child.getMeasuredWidth(), h);
		}
		// Reapplies the page offset after a layout change, since a new width changes menuWidth.
		if (changed && mCenterView != null)
			mCenterView.setTranslationX(offsetOf(mPage));
	}

	public void showLeftLayout() {
		// Only the side being opened is visible. The other becomes INVISIBLE and keeps its layout
		// size.
		setVisible(mLeftView, true);
		setVisible(mRightView, false);
	}

	public void showRightLayout() {
		setVisible(mLeftView, false);
		setVisible(mRightView, true);
	}

	private static void setVisible(View v, boolean visible) {
		if (v != null)
			v.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	public void showLeftView() {
		showLeftLayout();
		moveTo(0);
	}

	public void showRightView() {
		showRightLayout();
		moveTo(2);
	}

	public void hideMenu() {
		moveTo(1);
	}

	private void moveTo(int page) {
		mPage = page;
		if (mCenterView != null)
			mCenterView.animate().translationX(offsetOf(page)).setDuration(250).start();
	}

	public int getCurrentpage() {
		return mPage;
	}

	public void setLeftOrRight(int leftOrRight) {
		mLeftOrRight = leftOrRight;
	}

	public void setIsSingle(boolean isSingle) {
		mIsSingle = isSingle;
	}

	public void setCanMoveToLeftOrRight(boolean canMove) {
		mCanMove = canMove;
	}

	/** 在中间页时向右(left=true)或向左滑动能否打开那一边 */
	private boolean canOpen(boolean left) {
		// Example: with mLeftOrRight 0 and not single, a rightward swipe (left=true) may open, a
		// leftward one may not.
		return mCanMove && (mIsSingle || mLeftOrRight == (left ? 0 : 2));
	}

	/** 菜单打开时, 按在中间页露出的部分上 */
	private boolean onCenter(float x) {
		// Uses the visual position including translation, because the layout position never moves.
		return mCenterView != null && x >= mCenterView.getLeft() + mCenterView.getTranslationX()
				&& x < mCenterView.getRight() + mCenterView.getTranslationX();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDragging = false;
			// With a menu open, a press on the exposed strip of the centre is taken here, so the
			// tap closes the menu instead of reaching the centre's children.
			return mPage != 1 && onCenter(mDownX);
		case MotionEvent.ACTION_MOVE:
			return startDrag(ev);
		}
		return false;
	}

	private boolean startDrag(MotionEvent ev) {
		if (!mDragging) {
			float dx = ev.getX() - mDownX;
			// The move must exceed the slop and be more horizontal than vertical. Otherwise the
			// children keep the events, for example for vertical list scrolling.
			if (Math.abs(dx) <= mTouchSlop || Math.abs(dx) <= Math.abs(ev.getY() - mDownY))
				return false;
			// Only a drag from the centre is checked and reveals the panel for its direction. From
			// an open side, dragging back is always allowed.
			if (mPage == 1) {
				if (!canOpen(dx > 0))
					return false;
				if (dx > 0)
					showLeftLayout();
				else
					showRightLayout();
			}
			mDragging = true;
			// Page 2, or page 1 with a leftward move, gives false.
			mDragLeft = mPage == 0 || (mPage == 1 && dx > 0);
			mDragStart = offsetOf(mPage) - mDownX;
			if (mCenterView != null)
				mCenterView.animate().cancel();
		}
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDragging = false;
			// Returning true on down makes later moves arrive here when no child took them.
			return true;
		case MotionEvent.ACTION_MOVE:
			if (startDrag(ev) && mCenterView != null) {
				// 只在中间和拖动的那一边之间移动
				int menuW = menuWidth();
				float tx = mDragStart + ev.getX();
				// Clamps to the side being dragged. Example: menuW 900 on the left side, tx 1000
				// becomes 900 and tx -50 becomes 0.
				mCenterView.setTranslationX(mDragLeft ? Math.max(0, Math.min(menuW, tx)) : Math.max(-menuW, Math.min(0, tx)));
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging && mCenterView != null) {
				float tx = mCenterView.getTranslationX();
				int half = menuWidth() / 2;
				// Snaps to the nearer page. Example: menuW 900 gives half 450; tx 500 goes to page
				// 0 and tx -200 back to page 1.
				if (tx > half)
					moveTo(0);
				else if (tx < -half)
					moveTo(2);
				else
					moveTo(1);
			} else if (mPage != 1 && onCenter(mDownX)) {
				hideMenu();
			}
			mDragging = false;
			return true;
		}
		return true;
	}
}
