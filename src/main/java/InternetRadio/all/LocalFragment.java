/*
 * Hosts a two-page local pager and keeps a row of radio-button tabs in step with it. Page 0 is the
 * download list (dfragment) and page 1 is the recordings page (recordfragment). One shared flag,
 * mChangeFlag, records whether edit/delete mode is on. The edit icon toggles it, and the delete
 * icon acts on the visible page. The left and right bar buttons, exitEditState and page changes
 * all bring both child pages and the host activity back in line with that flag. Views are bound in
 * onCreateView and must exist before onActivityCreated wires the adapter and listeners; login
 * state from UserManager sets the right button's icon.
 */
package InternetRadio.all;

import InternetRadio.all.lib.BaseCenterFragment;
import InternetRadio.all.lib.BaseFragment;
import InternetRadio.all.lib.LoginStateInterface;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.UserManager;

import java.util.ArrayList;

/**
 * 本地播放的容器，子Fragment
 *
 */
public class LocalFragment extends BaseCenterFragment implements LoginStateInterface {
	private ViewPager pager = null;
	private ImageView mEdite_iView = null ;
	private ImageView mDelete_iView = null ;
	private ImageView leftButton;// 选项卡左边的按钮
	private ImageView rightButton;// 选项卡右边的按钮
	private RadioGroup tabGroup;
	private RadioButton tabBtn1;
	private RadioButton tabBtn2;

	/**
	 * true means edit mode is off: the edit icon shows page_6_02 and the delete icon is hidden.
	 * false means edit mode is on: page_6_01 is shown and the delete icon is visible. Every
	 * handler that flips it also updates those views and the activity's
	 * setDownLoaderEdit/setCanMoveToLeftOrRight.
	 */
	private boolean mChangeFlag = true ;//为true 时候 编辑按钮背景 设成编辑背景  反之删除.
	/**
	 * Both child instances live as long as this fragment, so the handlers below call them directly
	 * and the adapter hands out these same objects.
	 */
	private NewDownLondFragment_Child dfragment = new NewDownLondFragment_Child();
	private RecordFragmentView recordfragment = new RecordFragmentView();
	/**
	 * Shared by reference with the adapter, so its order sets the page indexes: 0 is dfragment, 1
	 * is recordfragment.
	 */
	private ArrayList<BaseFragment> fragments = new ArrayList<BaseFragment>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.local_center, null);
		pager = (ViewPager) mView.findViewById(R.id.pager);

		mEdite_iView = (ImageView) mView.findViewById(R.id.editeIcon) ;
		mDelete_iView = (ImageView) mView.findViewById(R.id.left_por);
		leftButton = (ImageView) mView.findViewById(R.id.leftButton);
		rightButton = (ImageView) mView.findViewById(R.id.rightButton);
		tabGroup = (RadioGroup) mView.findViewById(R.id.tabGroup);
		tabBtn1 = (RadioButton) mView.findViewById(R.id.tabBtn1);
		tabBtn2 = (RadioButton) mView.findViewById(R.id.tabBtn2);



		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Registers this fragment's pager with the sliding host activity; the pager must already
		// be bound by onCreateView.
		getSlidingActivity().setContentViewPager(pager);

		CommUtils.setViewBackgroundResource(mEdite_iView, R.drawable.page_6_02);

		// Cleared first because the list is a field that outlives the view; if onActivityCreated
		// runs again for a new view, the two children would otherwise be added a second time and
		// the adapter would report four pages.
		fragments.clear();
		fragments.add(dfragment);
		fragments.add(recordfragment);
		DownloadPagerAdapter adapter = new DownloadPagerAdapter(getChildFragmentManager(), fragments);
		pager.setAdapter(adapter);

		Bundle bundle = getArguments();
		if (bundle != null) {
			// Bundle.getInt returns 0 when the key is absent, so arguments without "index" open
			// page 0.
			int index = bundle.getInt("index");
			// Tabs are picked by child position, so tabGroup's children must be in page order; for
			// example index 1 shows recordfragment and checks child 1. A value of 2 or more falls
			// back to the first page.
			if (index < 2) {
				pager.setCurrentItem(index);
				RadioButton bt = (RadioButton) tabGroup.getChildAt(index);
				bt.setChecked(true);
			} else {// 超出范围，默认选择第一个
				pager.setCurrentItem(0);
				tabBtn1.setChecked(true);
			}
		} else {
			pager.setCurrentItem(0);
			tabBtn1.setChecked(true);
		}

		// Runs after setAdapter because setViewPagerIndex returns early while the pager has no
		// adapter; with two pages it sets the arrow state for whichever end is current.
		setViewPagerIndex(true);
		// Subscribes to login-state callbacks delivered to update(); the matching detach is in
		// onDestroyView.
		UserManager.getInstance().attach(this);
		// 设置用户登录图标
		if (UserManager.getInstance().isLogin()) {
			CommUtils.setViewBackgroundResource(rightButton, R.drawable.action_bar_right_1_login);
		}
		// Leaves edit mode on both pages, re-enables leftButton and lets the activity move
		// left/right again, then calls showRight.
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mChangeFlag = true ;
				recordfragment.setDeleteFlag(false);
				recordfragment.refresh();
				mDelete_iView.setVisibility(View.GONE);
				CommUtils.setViewBackgroundResource(mEdite_iView, R.drawable.page_6_02);

				leftButton.setEnabled(true) ;
				((SolteTroMainActivity) LocalFragment.this.getActivity()).setDownLoaderEdit(false);
				((SolteTroMainActivity) LocalFragment.this.getActivity()).setCanMoveToLeftOrRight(true);
				CommUtils.setViewBackgroundResource(mEdite_iView, R.drawable.page_6_02);
				mDelete_iView.setVisibility(View.GONE);
				dfragment.hideCheckLayout();

				dfragment.select(false);
				dfragment.setChecked(false);
				dfragment.edite(false);
				dfragment.refreshList();

				showRight();
			}
		});
		// Only visible while edit mode is on; it reads the current page at click time to choose
		// which child performs the delete.
		mDelete_iView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pager.getCurrentItem() == 0) {
                    dfragment.delete();
                } else {
                    recordfragment.deleteAll();
                }
            }
        });
		bindListener();
	}

	/**
	 * 给控件绑定事件
	 */
	private void bindListener() {
		// Resets edit mode on both child pages, the icons and the activity's edit and swipe flags,
		// then calls showLeft.
		leftButton.setOnClickListener(new View.OnClickListener() {
			/**
			 * 退出编辑状态并显示左侧页面
			 */
			@Override
			public void onClick(View arg0) {
				((SolteTroMainActivity) LocalFragment.this.getActivity()).setDownLoaderEdit(false);
				((SolteTroMainActivity) LocalFragment.this.getActivity()).setCanMoveToLeftOrRight(true);
				mChangeFlag = true ;
				CommUtils.setViewBackgroundResource(mEdite_iView, R.drawable.page_6_02);
				mDelete_iView.setVisibility(View.GONE);
				dfragment.hideCheckLayout();
				dfragment.select(false);
				dfragment.setChecked(false);
				dfragment.edite(false);
				dfragment.refreshList();
				recordfragment.setDeleteFlag(false);
				recordfragment.refresh();
				mDelete_iView.setVisibility(View.GONE);
				CommUtils.setViewBackgroundResource(mEdite_iView, R.drawable.page_6_02);
				showLeft();
			}
		});

		// Toggles edit mode for the visible page only; the other page is brought into line later
		// by OnPageChangeUpData when it is selected. Entering edit mode also stops the activity
		// from moving left/right.
		mEdite_iView.setOnClickListener(new View.OnClickListener(){  //编辑 ，删除的设置
                    @Override
                    public void onClick(View v) {
                        if (pager.getCurrentItem() == 0) {
                            if (mChangeFlag == true) {
                                ((SolteTroMainActivity) LocalFragment.this.getActivity()).setDownLoaderEdit(true);
                                ((SolteTroMainActivity) LocalFragment.this.getActivity()).setCanMoveToLeftOrRight(false);
                                mChangeFlag = false;
                                mDelete_iView.setVisibility(View.VISIBLE);
                                CommUtils.setViewBackgroundResource(mEdite_iView, R.drawable.page_6_01);
                                // The count test means "at least one item", so an empty download
                                // list enters edit mode without showing the check layout.
                                if(dfragment.mDownload_adapter.getCount()>1||dfragment.mDownload_adapter.getCount()==1){
                                    dfragment.showCheckLayout();
                                }
                                dfragment.edite(true);
                                dfragment.refreshList();
                            } else {
                                // Leaving edit mode on page 0 clears selection and checked state
                                // in dfragment before its list is refreshed.
                                leftButton.setEnabled(true);
                                ((SolteTroMainActivity) LocalFragment.this.getActivity()).setDownLoaderEdit(false);
                                ((SolteTroMainActivity) LocalFragment.this.getActivity()).setCanMoveToLeftOrRight(true);
                                mChangeFlag = true;
                                CommUtils.setViewBackgroundResource(mEdite_iView, R.drawable.page_6_02);
                                mDelete_iView.setVisibility(View.GONE);
                                dfragment.hideCheckLayout();
                                dfragment.select(false);
                                dfragment.setChecked(false);
                                dfragment.edite(false);
                                dfragment.refreshList();
                            }
                        } else {
                            // Page 1 has no check layout; edit mode there is only the record
                            // fragment's delete flag followed by a refresh.
                            if (mChangeFlag == true) {
                                ((SolteTroMainActivity) LocalFragment.this.getActivity()).setDownLoaderEdit(true);
                                ((SolteTroMainActivity) LocalFragment.this.getActivity()).setCanMoveToLeftOrRight(false);
                                mChangeFlag = false;
                                recordfragment.setDeleteFlag(true);
                                recordfragment.refresh();
                                mDelete_iView.setVisibility(View.VISIBLE);
                                CommUtils.setViewBackgroundResource(mEdite_iView, R.drawable.page_6_01);
                            } else {
                                mChangeFlag = true;
                                leftButton.setEnabled(true);
                                ((SolteTroMainActivity) LocalFragment.this.getActivity()).setDownLoaderEdit(false);
                                ((SolteTroMainActivity) LocalFragment.this.getActivity()).setCanMoveToLeftOrRight(true);
                                recordfragment.setDeleteFlag(false);
                                recordfragment.refresh();
                                mDelete_iView.setVisibility(View.GONE);
                                CommUtils.setViewBackgroundResource(mEdite_iView, R.drawable.page_6_02);
                            }
                        }
                    }
                }
		);

		// 当选项卡切换时，切换中间的View，并修改选项卡按钮为正确状态
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int index) {
				// Checking the radio button at the page's position fires the tabGroup listener,
				// which calls setCurrentItem for the page already shown.
				RadioButton bt = (RadioButton) tabGroup.getChildAt(index);
				bt.setChecked(true);
				// Chooses the arrow state by position: the first page gives 0, the last gives 2,
				// any middle page 1. With two pages, only 0 and 2 occur.
				if (index == 0) {
					// 禁用tab左箭头
					setLeftOrRight(0);
				} else if (index == (pager.getAdapter().getCount() - 1)) {
					// 禁用tab右箭头
					setLeftOrRight(2);
				} else {
					setLeftOrRight(1);
				}

				// Carries the current edit mode over to the newly shown page.
				OnPageChangeUpData();
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// Any checked id other than tabBtn1 maps to page 1, which matches the two tabs and two
		// pages set up above.
		tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == tabBtn1.getId()) {
					pager.setCurrentItem(0, true);
				} else {
					pager.setCurrentItem(1, true);
				}
			}
		});
	}

	/**
	 * 设置是否启用左右箭头
	 *
	 * @param islock
	 *            ture 禁用，false 启用
	 */
	@Override
	public void setViewPagerIndex(boolean islock) {
		// Returns without effect until onCreateView has bound the pager and onActivityCreated has
		// given it an adapter.
		if(pager==null||pager.getAdapter()==null){
			return;
		}
		// With a single page, the arrows follow islock through setIsSingle. Otherwise islock is
		// ignored and the arrows follow the current page, as in onPageSelected.
		if (pager.getAdapter().getCount() == 1) {// 只有一个界面时，禁用左右按钮
			if (islock) {
				setIsSingle(true);
			} else {
				setIsSingle(false);
			}
		} else if (pager.getCurrentItem() == 0) {
			setLeftOrRight(0);
		} else if (pager.getCurrentItem() == (pager.getAdapter().getCount() - 1)) {
			setLeftOrRight(2);
		} else {
			setLeftOrRight(1);
		}
	}

	/**
	 * 获得本地下载的ViewPager
	 */
	public ViewPager getViewPager() {
		return pager;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the attach in onActivityCreated, so update() is not delivered after this
		// fragment's views are gone.
		UserManager.getInstance().detach(this);
	}

	/**
	 * Static, so it holds no reference to the fragment. It serves pages from the shared list
	 * rather than creating them, so getItem returns the same instance for an index every time.
	 */
	private static class DownloadPagerAdapter extends FragmentStatePagerAdapter {
		private ArrayList<BaseFragment> fragments;

		public DownloadPagerAdapter(FragmentManager fm,
				ArrayList<BaseFragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public Fragment getItem(int index) {
			return fragments.get(index);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
	}

	/**
	 * Lets callers refresh the download list without reaching into the child fragment.
	 */
	public void refreshList(){
		dfragment.refreshList();
	}
	/*退出编辑状态*/
	public void exitEditState(){
		// Unlike the bar buttons, this does not call showLeft or showRight. It only resets both
		// pages, the icons, leftButton and the activity's edit and swipe flags.
		leftButton.setEnabled(true);
		((SolteTroMainActivity) LocalFragment.this.getActivity()).setDownLoaderEdit(false);
		((SolteTroMainActivity) LocalFragment.this.getActivity()).setCanMoveToLeftOrRight(true);
		mChangeFlag = true ;
		CommUtils.setViewBackgroundResource(mEdite_iView, R.drawable.page_6_02);
		mDelete_iView.setVisibility(View.GONE);
		dfragment.hideCheckLayout();
		dfragment.select(false);
		dfragment.setChecked(false);
		dfragment.edite(false);
		dfragment.refreshList();
		recordfragment.setDeleteFlag(false);
		recordfragment.refresh();
		mDelete_iView.setVisibility(View.GONE);
		CommUtils.setViewBackgroundResource(mEdite_iView, R.drawable.page_6_02);
	}
	/**
	 * LoginStateInterface callback from UserManager; it picks the right button icon from the new
	 * login state.
	 */
	@Override
	public void update(boolean isLogin) {
		if(isLogin){
			CommUtils.setViewBackgroundResource(rightButton, R.drawable.action_bar_right_1_login);
		}else{
			CommUtils.setViewBackgroundResource(rightButton, R.drawable.action_bar_right_1);
		}
	}

	/**
	 * Reconciles the newly selected page with mChangeFlag and acts only when they disagree. Page 0
	 * is compared with dfragment.ismIsOperate() and page 1 with recordfragment.getDeleteFlag().
	 * For example, if edit mode is turned on while page 1 is shown and the user then swipes to
	 * page 0, mChangeFlag is false and ismIsOperate() is false, so the download list is switched
	 * into edit mode as well.
	 */
	public void OnPageChangeUpData() {

		if (pager.getCurrentItem() == 0) {
			// Edit mode is off, but the download list still reports ismIsOperate(), so it is taken
			// out of edit mode.
			if (mChangeFlag == true) {
				if(dfragment.ismIsOperate()){
					leftButton.setEnabled(true);
					((SolteTroMainActivity) LocalFragment.this.getActivity()).setDownLoaderEdit(false);
					((SolteTroMainActivity) LocalFragment.this.getActivity()).setCanMoveToLeftOrRight(true);
					CommUtils.setViewBackgroundResource(mEdite_iView,R.drawable.page_6_02);
					mDelete_iView.setVisibility(View.GONE);
					dfragment.hideCheckLayout();
					dfragment.select(false);
					dfragment.setChecked(false);
					dfragment.edite(false);
					dfragment.refreshList();
				}
			} else {
				// Edit mode is on, but the list is not operating, so it gets the same setup as the
				// edit icon applies on page 0.
				if(!dfragment.ismIsOperate()){
					((SolteTroMainActivity) LocalFragment.this.getActivity()).setDownLoaderEdit(true);
					((SolteTroMainActivity) LocalFragment.this.getActivity()).setCanMoveToLeftOrRight(false);
					mDelete_iView.setVisibility(View.VISIBLE);
					CommUtils.setViewBackgroundResource(mEdite_iView,R.drawable.page_6_01);
					if(dfragment.mDownload_adapter.getCount()>1||dfragment.mDownload_adapter.getCount()==1){
						dfragment.showCheckLayout();
					}
					dfragment.edite(true);
					dfragment.refreshList();
				}
			}
		} else {
			// Edit mode is off, so a record page still flagged for delete is reset and the delete
			// icon hidden.
			if (mChangeFlag == true) {
				if (recordfragment.getDeleteFlag() == true) {
					recordfragment.setDeleteFlag(false) ;
					recordfragment.refresh();
					mDelete_iView.setVisibility(View.GONE);
					CommUtils.setViewBackgroundResource(mEdite_iView, R.drawable.page_6_02);
				}
			} else {
				// Edit mode is on, so the record page is switched into delete mode if it is not in
				// it already.
				if (recordfragment.getDeleteFlag() != true) {
					mDelete_iView.setVisibility(View.VISIBLE);
					CommUtils.setViewBackgroundResource(mEdite_iView, R.drawable.page_6_01);
					recordfragment.setDeleteFlag(true);
					recordfragment.refresh();
				}
			}
		}
	}
}
