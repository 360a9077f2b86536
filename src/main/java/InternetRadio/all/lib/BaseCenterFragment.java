/*
 * Base for the main screen's centre pages. Every helper forwards to the hosting activity, which
 * must be a SolteTroMainActivity or the cast in getSlidingActivity fails.
 */
package InternetRadio.all.lib;

import InternetRadio.all.SolteTroMainActivity;

/**
 * 主屏中间页(各tab)的基类: 通过主界面打开左菜单/右面板, 并告诉三栏能向哪边滑动。
 */
public abstract class BaseCenterFragment extends BaseFragment {

	/** 按中间页ViewPager的当前页设置能滑开的一边(islock: 只有一页时锁定为single) */
	public abstract void setViewPagerIndex(boolean islock);

	public SolteTroMainActivity getSlidingActivity() {
		// getActivity returns null while detached, so these helpers must only run while the
		// fragment is attached.
		return (SolteTroMainActivity) getActivity();
	}

	public void showLeft() {
		getSlidingActivity().showLeft();
	}

	public void showRight() {
		getSlidingActivity().showRight();
	}

	public void setLeftOrRight(int LorR) {
		getSlidingActivity().setLeftOrRight(LorR);
	}

	public void setIsSingle(boolean isSingle) {
		getSlidingActivity().setIsSingle(isSingle);
	}
}
