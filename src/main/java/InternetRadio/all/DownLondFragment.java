/*
 * Shows two download lists as pages of a ViewPager, with a RadioGroup of tabs kept in step with
 * the current page in both directions. Clicking the edit icon flips mChangeFlag into edit mode.
 * That tells the host activity to stop side sliding, shows the delete icon and, when the current
 * page has entries, the select-all bar, and puts both child pages into edit mode. Every way out of
 * edit mode (edit icon again, left button, right button, exitEditState) clears selections and edit
 * state in both children and refreshes them. Delete and select-all act only on the page being
 * shown. Login changes come through update, from the UserManager registration made in
 * onActivityCreated and ended in onDestroyView.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.UserManager;

import java.util.ArrayList;

/**
 * Implements LoginStateInterface so that, once attached to UserManager, login changes arrive
 * through update.
 */
public class DownLondFragment extends BaseCenterFragment implements LoginStateInterface {
    private ViewPager pager = null;
    private ImageView mEdite_iView = null;
    private ImageView mDelete_iView = null;
    /**
     * True means not in edit mode; only an edit-icon click sets it false, and every exit path sets
     * it back to true.
     */
    private boolean mChangeFlag = true;

    private LinearLayout checkBoxLayout;
    private ImageView leftButton;
    private ImageView rightButton;
    private RadioGroup tabGroup;
    private CheckBox selectAllBt;

    /**
     * Both child pages are created once with this fragment and reused whenever the pager is
     * rebuilt.
     */
    private DownLondFragment_Child1 fragment1 = new DownLondFragment_Child1();
    private DownLondFragment_Child2 fragment2 = new DownLondFragment_Child2();

    /**
     * The adapter keeps this same list object, so the clear-and-add in onActivityCreated decides
     * which pages it serves.
     */
    private ArrayList<BaseFragment> fragments = new ArrayList<BaseFragment>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.download_center, null);
        pager = (ViewPager) mView.findViewById(R.id.pager);
        mEdite_iView = (ImageView) mView.findViewById(R.id.editeIcon);
        mDelete_iView = (ImageView) mView.findViewById(R.id.left_por);

        leftButton = (ImageView) mView.findViewById(R.id.leftButton);
        rightButton = (ImageView) mView.findViewById(R.id.rightButton);
        tabGroup = (RadioGroup) mView.findViewById(R.id.tabGroup);
        selectAllBt = (CheckBox) mView.findViewById(R.id.check_box);
        checkBoxLayout = (LinearLayout) mView.findViewById(R.id.checkbox_layout);

        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Hands the pager to the sliding activity before the adapter is set.
        getSlidingActivity().setContentViewPager(pager);
        initTabGroup();
        bindListener();

        CommUtils.setViewBackgroundResource(mEdite_iView, R.drawable.page_6_02);

        // Clearing first keeps exactly two pages if onActivityCreated runs again on this instance;
        // without it the list would grow to four and the adapter would report four pages.
        fragments.clear();
        fragments.add(fragment1);
        fragments.add(fragment2);

        // Uses the child fragment manager because the pages are fragments nested inside this one.
        DownloadPagerAdapter adapter = new DownloadPagerAdapter(getChildFragmentManager(), fragments);
        pager.setAdapter(adapter);
        pager.setCurrentItem(0);
        // With two pages and item 0 selected, setViewPagerIndex takes the first-page branch and
        // calls setLeftOrRight(0).
        setViewPagerIndex(true);

        UserManager.getInstance().attach(this);
        // Only the logged-in image is set here; when logged out the right button keeps the image
        // from the layout.
        if (UserManager.getInstance().isLogin()) {
            CommUtils.setViewBackgroundResource(rightButton, R.drawable.action_bar_right_1_login);
        }

        rightButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Edit mode is left before showRight, so the other panel never opens while the
                // activity still has edit set and side moves disabled.
                exitEditState();
                showRight();
            }
        });

        mDelete_iView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends delete to the child of the visible page; any other index is ignored.
                if (pager.getCurrentItem() == 0) {
                    fragment1.delete();
                } else if (pager.getCurrentItem() == 1) {
                    fragment2.delete();
                }
            }
        });
    }

    private void bindListener() {
        // Runs the same reset as exitEditState, except for re-enabling itself, and then opens the
        // left panel.
        leftButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                ((SolteTroMainActivity) getActivity()).setDownLoaderEdit(false);
                ((SolteTroMainActivity) getActivity()).setCanMoveToLeftOrRight(true);
                mChangeFlag = true;
                CommUtils.setViewBackgroundResource(mEdite_iView, R.drawable.page_6_02);
                mDelete_iView.setVisibility(View.GONE);
                checkBoxLayout.setVisibility(View.GONE);
                fragment2.select(false);
                fragment1.select(false);
                selectAllBt.setChecked(false);
                fragment1.edite(false);
                fragment2.edite(false);
                fragment1.refreshList();
                fragment2.refreshList();
                showLeft();
            }
        });
        mEdite_iView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles edit mode: entering locks the activity's sliding and shows the edit
                // controls; leaving undoes all of it.
                if (mChangeFlag) {
                    ((SolteTroMainActivity) getActivity()).setDownLoaderEdit(true);
                    ((SolteTroMainActivity) getActivity()).setCanMoveToLeftOrRight(false);
                    mChangeFlag = false;
                    mDelete_iView.setVisibility(View.VISIBLE);
                    CommUtils.setViewBackgroundResource(mEdite_iView, R.drawable.page_6_01);
                    // Show "select all" only when the current page has selectable entries
                    if ((pager.getCurrentItem() == 0 && (fragment1.mDownload_adapter1.getCount() > 1
                            || (fragment1.mDownload_adapter1.getCount() == 1 && !(fragment1.mFileList
                            .get(0).isBackPath))))
                            || (pager.getCurrentItem() == 1 && fragment2.mDownload_adapter2
                                    .getCount() > 0)) {
                        // Example: on page 0 with one entry that is the back path, the bar stays
                        // hidden; with two entries it shows. Page 1 needs at least one entry.
                        checkBoxLayout.setVisibility(View.VISIBLE);
                    }
                    fragment1.edite(true);
                    fragment2.edite(true);
                    fragment1.refreshList();
                    fragment2.refreshList();
                } else {
                    leftButton.setEnabled(true);
                    ((SolteTroMainActivity) getActivity()).setDownLoaderEdit(false);
                    ((SolteTroMainActivity) getActivity()).setCanMoveToLeftOrRight(true);
                    mChangeFlag = true;
                    CommUtils.setViewBackgroundResource(mEdite_iView, R.drawable.page_6_02);
                    mDelete_iView.setVisibility(View.GONE);
                    checkBoxLayout.setVisibility(View.GONE);
                    // Both children are deselected first. Unchecking the select-all box then fires
                    // its listener only if it was checked, which resets its label and deselects
                    // the current page again.
                    fragment2.select(false);
                    fragment1.select(false);
                    selectAllBt.setChecked(false);
                    fragment1.edite(false);
                    fragment2.edite(false);
                    fragment1.refreshList();
                    fragment2.refreshList();
                }
            }
        });
        // Checking the tab for the new page fires the tab listener, which sets the same page again
        // and, for page 0, refreshes the first list. With two pages, page 0 gives
        // setLeftOrRight(0) and page 1, being last, gives 2.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
                ((RadioButton) tabGroup.getChildAt(arg0)).setChecked(true);
                if (arg0 == 0) {
                    setLeftOrRight(0);
                } else if (arg0 == pager.getAdapter().getCount() - 1) {
                    setLeftOrRight(2);
                } else {
                    setLeftOrRight(1);
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        // The box's state is not reset on page change, so a checked box only covers the page where
        // it was checked.
        selectAllBt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Label shown while checked; the unchecked branch restores the other label.
                    selectAllBt.setText("取消全选");
                    if (pager.getCurrentItem() == 0) {
                        fragment1.select(true);
                    } else if (pager.getCurrentItem() == 1) {
                        fragment2.select(true);
                    }
                } else {
                    selectAllBt.setText("全选");
                    if (pager.getCurrentItem() == 0) {
                        fragment1.select(false);
                    } else if (pager.getCurrentItem() == 1) {
                        fragment2.select(false);
                    }
                }
            }
        });
        // Consumes clicks so they don't reach the views underneath
        checkBoxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Tab clicks switch pages without animation. Only the first tab also refreshes its list, and
     * unknown ids fall through.
     */
    private void initTabGroup() {
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.tabBtn1:
                        pager.setCurrentItem(0, false);
                        fragment1.refreshList();
                        break;
                    case R.id.tabBtn2:
                        pager.setCurrentItem(1, false);
                        break;
                }
            }
        });
    }

    @Override
    public void setViewPagerIndex(boolean islock) {
        // Nested null checks make this a no-op if called before the view or the adapter exists.
        if (pager != null) {
            if (pager.getAdapter() != null) {
                // With a single page the lock flag goes straight to setIsSingle. Otherwise the
                // position maps to 0 for first, 2 for last, 1 for any middle page; for example,
                // item 1 of 2 gives 2.
                if (pager.getAdapter().getCount() == 1) {
                    if (islock) {
                        setIsSingle(true);
                    } else {
                        setIsSingle(false);
                    }
                } else if (pager.getCurrentItem() == 0) {
                    setLeftOrRight(0);
                } else if (pager.getCurrentItem() == pager.getAdapter().getCount() - 1) {
                    setLeftOrRight(2);
                } else {
                    setLeftOrRight(1);
                }
            }
        }
    }

    /**
     * Returns null until onCreateView has run.
     */
    public ViewPager getViewPager() {
        return pager;
    }

    /**
     * Static, so it holds no reference to this fragment; it serves pages from the given list.
     */
    private static class DownloadPagerAdapter extends FragmentStatePagerAdapter {
        private ArrayList<BaseFragment> fragments;

        public DownloadPagerAdapter(FragmentManager fm, ArrayList<BaseFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int arg0) {
            // Returns the existing child instances instead of creating new ones, so the references
            // in fragment1 and fragment2 stay the same objects the pager uses.
            return fragments.get(arg0);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Ends the UserManager registration made in onActivityCreated, since update touches
        // rightButton, which belongs to this view.
        UserManager.getInstance().detach(this);
    }

    /**
     * Reloads both lists without changing edit or selection state.
     */
    public void refreshList(){
    	fragment1.refreshList();
    	fragment2.refreshList();
    }
    /**
     * Public exit from edit mode with the same steps as the edit icon's second click. It casts
     * getActivity, so it must only be called while attached to SolteTroMainActivity.
     */
    public void exitEditState() {
        leftButton.setEnabled(true);
        ((SolteTroMainActivity) getActivity()).setDownLoaderEdit(false);
        ((SolteTroMainActivity) getActivity()).setCanMoveToLeftOrRight(true);
        mChangeFlag = true;
        CommUtils.setViewBackgroundResource(mEdite_iView, R.drawable.page_6_02);
        mDelete_iView.setVisibility(View.GONE);
        checkBoxLayout.setVisibility(View.GONE);
        fragment2.select(false);
        fragment1.select(false);
        selectAllBt.setChecked(false);
        fragment1.edite(false);
        fragment2.edite(false);
        fragment1.refreshList();
        fragment2.refreshList();
    }

    @Override
    public void update(boolean isLogin) {
        // Picks the right button image from the login flag; both states are handled, unlike the
        // one-sided check in onActivityCreated.
        if (isLogin)
            CommUtils.setViewBackgroundResource(rightButton, R.drawable.action_bar_right_1_login);
        else
            CommUtils.setViewBackgroundResource(rightButton, R.drawable.action_bar_right_1);
    }
}
