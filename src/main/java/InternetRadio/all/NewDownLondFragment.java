/*
 * Download center screen: a ViewPager holding one child list fragment, plus title buttons that
 * switch that child between normal and edit mode. mChangeFlag records the mode. Entering edit mode
 * tells SolteTroMainActivity to block side swiping, turns the right button into a pause control,
 * and shows the delete icon and the select-all row. Leaving edit mode undoes each of these steps
 * and clears the selection. Between onActivityCreated and onDestroyView the fragment is attached
 * to UserManager and swaps the right button's background on login changes.
 */
package InternetRadio.all;

import InternetRadio.all.lib.BaseCenterFragment;
import InternetRadio.all.lib.BaseFragment;
import InternetRadio.all.lib.LoginStateInterface;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.UserManager;

import java.util.ArrayList;

public class NewDownLondFragment extends BaseCenterFragment implements LoginStateInterface
{
	private ViewPager pager = null;
	private ImageView leftButton;
	private ImageView mEdite_iView = null;
	private ImageView mDelete_iView = null;
	private ImageView rightButton;
	private RadioGroup tabGroup;
	/**
	 * True while not in edit mode; the right button and the edit icon both branch on it.
	 */
	private boolean mChangeFlag = true;
	private LinearLayout checkBoxLayout;
	private CheckBox selectAllBt;
	private Handler handler;
	/**
	 * One child instance kept for this fragment's lifetime; the pager and every button handler act
	 * on this same object.
	 */
	private DownLondFragment_Child fragment = new DownLondFragment_Child();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View mView = inflater.inflate(R.layout.new_download_center, null);
		pager = (ViewPager) mView.findViewById(R.id.pager);
		mEdite_iView = (ImageView) mView.findViewById(R.id.editeIcon);
		mDelete_iView = (ImageView) mView.findViewById(R.id.left_por);
		leftButton = (ImageView) mView.findViewById(R.id.leftButton);
		rightButton = (ImageView) mView.findViewById(R.id.rightButton);
		tabGroup = (RadioGroup) mView.findViewById(R.id.tabGroup);
		selectAllBt = (CheckBox) mView.findViewById(R.id.check_box);
		checkBoxLayout = (LinearLayout) mView.findViewById(R.id.checkbox_layout);

		// Receives the delayed select-all message posted by the select-all box. Unchecking the box
		// removes the pending message, so select(true) only runs if the box is still checked 500
		// ms later.
		handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				fragment.select(true);
			}
		};
		
		return mView;
	}

	private ArrayList<BaseFragment> fragments = new ArrayList<>();
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		this.getSlidingActivity().setContentViewPager(pager);
		bindListener();
		CommUtils.setViewBackgroundResource(mEdite_iView, R.drawable.page_6_02);
		// Clearing before adding keeps exactly one page, even if onActivityCreated runs again with
		// the same list and child.
		fragments.clear();
		fragments.add(fragment);
		DownloadPagerAdapter adapter = new DownloadPagerAdapter(getChildFragmentManager(), fragments);
		pager.setAdapter(adapter);
		pager.setCurrentItem(0);
		setViewPagerIndex(true);
		// Attached here and detached in onDestroyView, so login callbacks only arrive while the
		// view exists; the check below sets the look for the login state at attach time.
		UserManager.getInstance().attach(NewDownLondFragment.this);
		if (UserManager.getInstance().isLogin())
		{
			CommUtils.setViewBackgroundResource(rightButton, R.drawable.action_bar_right_1_login);
		}
		rightButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// In normal mode this opens the right-side menu; in edit mode the button shows the
				// pause image and pauses downloads instead.
				if (mChangeFlag)
				{
					showRight();
				}
				else{
					fragment.pause();
				}

			}
		});
		mDelete_iView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				fragment.delete();
			}
		});
	}

	private void bindListener()
	{
		// Always leaves edit mode, even when not in it, and then opens the left-side menu.
		leftButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				((SolteTroMainActivity) getActivity()).setDownLoaderEdit(false);
				((SolteTroMainActivity) getActivity()).setCanMoveToLeftOrRight(true);
				mChangeFlag = true;
				CommUtils.setViewBackgroundResource(mEdite_iView, R.drawable.page_6_02);
				mDelete_iView.setVisibility(View.GONE);
				rightButton.setImageBitmap(null);
				rightButton.setBackgroundResource(R.drawable.action_bar_right_1);
				checkBoxLayout.setVisibility(View.GONE);
				fragment.select(false);
				// Unchecking fires the select-all listener, which also removes any pending delayed
				// select(true) from handler.
				selectAllBt.setChecked(false);
				fragment.edite(false);
				fragment.refreshList();
				showLeft();
			}
		});
		mEdite_iView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (mChangeFlag)
				{
					((SolteTroMainActivity) getActivity()).setDownLoaderEdit(true);
					((SolteTroMainActivity) getActivity()).setCanMoveToLeftOrRight(false);
					mChangeFlag = false;
					mDelete_iView.setVisibility(View.VISIBLE);
					rightButton.setImageResource(R.drawable.pause_down);
					rightButton.setBackgroundDrawable(null);
					CommUtils.setViewBackgroundResource(mEdite_iView, R.drawable.page_6_01);
					// True for a count of one or more; with no downloads the select-all row stays
					// hidden.
					if (fragment.mDownload_adapter.getCount() > 1 ||fragment.mDownload_adapter.getCount()==1)
					{
						checkBoxLayout.setVisibility(View.VISIBLE);
					}
					fragment.edite(true);
					fragment.refreshList();
				}
				else{
					leftButton.setEnabled(true);
					((SolteTroMainActivity) getActivity()).setDownLoaderEdit(false);
					((SolteTroMainActivity) getActivity()).setCanMoveToLeftOrRight(true);
					mChangeFlag = true;
					CommUtils.setViewBackgroundResource(mEdite_iView, R.drawable.page_6_02);
					mDelete_iView.setVisibility(View.GONE);
					rightButton.setImageBitmap(null);
					rightButton.setBackgroundResource(R.drawable.action_bar_right_1);
					checkBoxLayout.setVisibility(View.GONE);
					fragment.select(false);
					selectAllBt.setChecked(false);
					fragment.edite(false);
					fragment.refreshList();
				}

			}
		});
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{

			@Override
			public void onPageScrollStateChanged(int state)
			{

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{

			}

			@Override
			public void onPageSelected(int position)
			{
				// Keeps the tab radio button in step with the page and tells the slider whether
				// the page is first (0), last (2) or in between (1); with the single page here,
				// position 0 gives 0.
				RadioButton rb = (RadioButton) tabGroup.getChildAt(position);
				rb.setChecked(true);
				if (position == 0)
				{
					setLeftOrRight(0);
				}
				else if (position == (pager.getAdapter().getCount() - 1))
				{
					setLeftOrRight(2);
				}
				else
				{
					setLeftOrRight(1);
				}
			}
		});
		
		selectAllBt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// Checking pauses downloads at once and leaves select(true) to handler after 500
				// ms.
				if (isChecked)
				{
					fragment.pause();
					selectAllBt.setText("取消全选");
					handler.sendEmptyMessageDelayed(0, 500);
				}else{
					selectAllBt.setText("全选");
					handler.removeMessages(0); // a select-all still pending is dropped
					fragment.select(false);
				}
			}
		}); 
		
		checkBoxLayout.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
			}
		});
	

	}

	/**
	 * With a single page, islock only chooses between setIsSingle(true) and setIsSingle(false).
	 * Otherwise the current item maps to 0, 2 or 1 as in onPageSelected. Nothing happens before
	 * the adapter is set.
	 */
	@Override
	public void setViewPagerIndex(boolean islock)
	{
		if (pager != null && pager.getAdapter() != null)
		{
			if (pager.getAdapter().getCount() == 1)
			{
				if (islock)
				{
					setIsSingle(true);
				}
				else
				{
					setIsSingle(false);
				}
			}
			else if (pager.getCurrentItem() == 0)
			{
				setLeftOrRight(0);
			}
			else if (pager.getCurrentItem() == (pager.getAdapter().getCount() - 1))
			{
				setLeftOrRight(2);
			}
			else
			{
				setLeftOrRight(1);
			}
		}
	}
	public ViewPager getViewPager(){
		return pager;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		UserManager.getInstance().detach(NewDownLondFragment.this);
	}

	private static class DownloadPagerAdapter extends FragmentStatePagerAdapter
	{
		/**
		 * Holds the caller's list by reference, so getCount and getItem follow any later change to
		 * it.
		 */
		private ArrayList<BaseFragment> fragments;

		public DownloadPagerAdapter(FragmentManager fm, ArrayList<BaseFragment> fragments)
		{
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public Fragment getItem(int position)
		{
			return fragments.get(position);
		}

		@Override
		public int getCount()
		{
			return fragments.size();
		}
	}

	/**
	 * Passes the refresh straight through to the child list.
	 */
	public void refreshList()
	{
		fragment.refreshList();
	}
	
	//退出编辑状态
	public void exitEditState()
	{
		leftButton.setEnabled(true);
		((SolteTroMainActivity) getActivity()).setDownLoaderEdit(false);
		((SolteTroMainActivity) getActivity()).setCanMoveToLeftOrRight(true);
		mChangeFlag = true;
		CommUtils.setViewBackgroundResource(mEdite_iView, R.drawable.page_6_02);
		mDelete_iView.setVisibility(View.GONE);
		rightButton.setImageBitmap(null);
		rightButton.setBackgroundResource(R.drawable.action_bar_right_1);
		checkBoxLayout.setVisibility(View.GONE);
		fragment.select(false);
		selectAllBt.setChecked(false);
		fragment.edite(false);
		fragment.refreshList();
	}
	
	@Override
	public void update(boolean isLogin)
	{
		if (isLogin)
		{
			CommUtils.setViewBackgroundResource(rightButton, R.drawable.action_bar_right_1_login);
		}
		else
		{
			CommUtils.setViewBackgroundResource(rightButton, R.drawable.action_bar_right_1);
		}
	}
}
