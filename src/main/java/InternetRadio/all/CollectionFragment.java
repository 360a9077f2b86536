/*
 * Hosts the favourites tab as a two-page ViewPager, with radio favourites at index 0 and albums at
 * index 1, under a custom tab strip. The two child fragments are created with this fragment and
 * returned by the adapter, so the sync button can call startSync on whichever page is current.
 * This fragment takes the pager's page listener and forwards each callback to the tab strip's own
 * listener. Each page change also recalculates which side panel may be swiped open. Login changes
 * only restyle the right button.
 */
package InternetRadio.all;

import InternetRadio.all.lib.BaseCenterFragment;
import InternetRadio.all.lib.CustomPagerTabStrip;
import InternetRadio.all.lib.LoginStateInterface;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.UserManager;

/**
 * 我的收藏(tab 2): 收藏的电台(CollectionFragment_Child)与专辑(CollectionFragment_Child_Album)两页;
 * 同步按钮把当前页与云端同步(需登录)
 */
public class CollectionFragment extends BaseCenterFragment implements LoginStateInterface {
	private ViewPager pager;
	private CustomPagerTabStrip compagertab;
	private ImageView leftButton, rightButton, syncButton;
	private TextView titleText;
	/**
	 * Kept as fields so the adapter hands out these same instances and the sync button reaches the
	 * fragment actually shown.
	 */
	private CollectionFragment_Child radioFragment = new CollectionFragment_Child();
	private CollectionFragment_Child_Album albumFragment = new CollectionFragment_Child_Album();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.collection_center, null);
		pager = (ViewPager) mView.findViewById(R.id.pager);
		compagertab = (CustomPagerTabStrip) mView.findViewById(R.id.compagertab);
		compagertab.setTabIndicatorColor(Color.RED);
		compagertab.setDrawFullUnderline(false);
		compagertab.setBackgroundResource(R.color.color1);
		compagertab.setViewPager(pager);
		leftButton = (ImageView) mView.findViewById(R.id.leftButton);
		rightButton = (ImageView) mView.findViewById(R.id.rightButton);
		syncButton = (ImageView) mView.findViewById(R.id.syncButton);
		titleText = (TextView) mView.findViewById(R.id.title_text);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getSlidingActivity().setContentViewPager(pager);
		titleText.setText(R.string.left_menu_collection);
		// Applies the current login state once; later changes arrive through update after the
		// attach below.
		update(UserManager.getInstance().isLogin());
		UserManager.getInstance().attach(this);
		leftButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showLeft();
			}
		});
		rightButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showRight();
			}
		});
		syncButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// When not logged in, sync is replaced by a login prompt; otherwise the current
				// page index picks which child syncs.
				if (!UserManager.getInstance().isLogin()) {
					CommUtils.LoginDialog(getActivity(), getString(R.string.send_comment_no_login));
				} else if (pager.getCurrentItem() == 0) {
					radioFragment.startSync();
				} else {
					albumFragment.startSync();
				}
			}
		});
		// Uses the child fragment manager because the pages are nested inside this fragment.
		FragmentStatePagerAdapter adapter = new FragmentStatePagerAdapter(getChildFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return position == 0 ? radioFragment : albumFragment;
			}

			@Override
			public int getCount() {
				return 2;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return getString(position == 0 ? R.string.collection_tab_radio : R.string.collection_tab_album);
			}
		};
		pager.setAdapter(adapter);
		compagertab.updateAdapter(null, adapter);
		setViewPagerIndex(true);
		// Setting this listener takes over the pager's listener slot, so each callback is passed
		// on to the tab strip to keep its indicator following swipes.
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageSelected(int position) {
				compagertab.mPageListener.onPageSelected(position);
				// The allowed swipe edge depends on the page, so it is recalculated on every
				// selection.
				setViewPagerIndex(true);
			}

			public void onPageScrolled(int position, float offset, int offsetPixels) {
				compagertab.mPageListener.onPageScrolled(position, offset, offsetPixels);
			}

			public void onPageScrollStateChanged(int state) {
				compagertab.mPageListener.onPageScrollStateChanged(state);
			}
		});
	}

	// 0 第一页: 只能滑开左菜单, 2 最后一页: 只能滑开右面板
	@Override
	public void setViewPagerIndex(boolean islock) {
		// The islock argument is ignored: the current page alone picks the edge, with page 0
		// giving 0 and page 1 giving 2. The null checks make this a no-op until the adapter is
		// set.
		if (pager != null && pager.getAdapter() != null) {
			setLeftOrRight(pager.getCurrentItem() == 0 ? 0 : 2);
		}
	}

	@Override
	public void update(boolean isLogin) {
		CommUtils.setViewBackgroundResource(rightButton, isLogin ? R.drawable.action_bar_right_1_login
				: R.drawable.action_bar_right_1);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		UserManager.getInstance().detach(this);
		pager.setAdapter(null);
	}
}
