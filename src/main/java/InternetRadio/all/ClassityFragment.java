/*
 * Builds the category tab as a two-level page. One GeneralListPage loads the configured root
 * categories; for each root, showRoot adds a title and an empty section, then starts a child page
 * whose reply fills that section with tiles. Every page reports to the same handler, which tells
 * them apart by msg.obj: the root page gets special handling, and child pages are looked up in
 * sections. waitText shows progress and also works as the retry button for the root request.
 * Pending messages are cleared and the login listener is detached in onDestroyView.
 */
package InternetRadio.all;

import InternetRadio.all.lib.BaseCenterFragment;
import InternetRadio.all.lib.BaseFragmentActivity;
import InternetRadio.all.lib.LoginStateInterface;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soltetro.protocol.CategoryData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.GeneralListPage;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.ConfigUrlData;
import cn.soltetro.utils.GetView;
import cn.soltetro.utils.UserManager;

import java.util.HashMap;

/**
 * 分类(tab 1): 根分类(配置的category_root)各一个标题, 标题下是它的子分类方块; 点方块打开该分类的列表(ClassifyMain)
 */
@SuppressLint("HandlerLeak")
public class ClassityFragment extends BaseCenterFragment implements LoginStateInterface {
	/**
	 * Tiles per row; the last row is padded with blank views up to this count.
	 */
	private static final int COLUMNS = 4;
	private ImageView leftButton, rightButton;
	private TextView titleText, waitText;
	private LinearLayout contentLayout;
	private GeneralListPage rootPage;
	// 子分类页 -> 放它的方块的区域
	private HashMap<GeneralListPage, LinearLayout> sections = new HashMap<GeneralListPage, LinearLayout>();

	/**
	 * Returns early once the fragment is detached or its activity is finishing, so views are not
	 * touched after teardown. A root failure switches waitText to the reload prompt. Child
	 * failures are ignored, which leaves that section empty. A child message whose page is no
	 * longer in sections is dropped.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (getActivity() == null || getActivity().isFinishing()) {
				return;
			}
			if (msg.obj == rootPage) {
				if (msg.what == GeneralListPage.MSG_WHAT_OK) {
					waitText.setVisibility(View.GONE);
					showRoot();
				} else {
					waitText.setText(R.string.rec_reload);
				}
			} else if (msg.what == GeneralListPage.MSG_WHAT_OK && sections.containsKey(msg.obj)) {
				GeneralListPage page = (GeneralListPage) msg.obj;
				showTiles(sections.get(page), page);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.classity_center, null);
		leftButton = (ImageView) mView.findViewById(R.id.leftButton);
		rightButton = (ImageView) mView.findViewById(R.id.rightButton);
		titleText = (TextView) mView.findViewById(R.id.title_text);
		waitText = (TextView) mView.findViewById(R.id.waitText);
		contentLayout = (LinearLayout) mView.findViewById(R.id.contentLayout);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		titleText.setText(R.string.left_menu_classify);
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
		waitText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				waitText.setText(R.string.rec_loading);
				// Tapping the wait text re-requests the root list and shows the loading text until
				// the handler replies.
				rootPage.refresh(ConfigUrlData.getInstance().getM_category_root(), "", null, null);
			}
		});
		setViewPagerIndex(true);
		rootPage = new GeneralListPage(ConfigUrlData.getInstance().getM_category_root(), "", handler,
				(BaseFragmentActivity) getActivity(), false);
		// The root request shows no wait dialog; waitText shows its progress instead.
		rootPage.setShowWaitDialogState(false);
		rootPage.refresh("");
	}

	// 每个根分类: 标题, 再请求它的子分类
	private void showRoot() {
		// Clearing both the views and the map makes each successful root load rebuild from
		// scratch. Earlier child pages drop out of sections, so their late replies fail the
		// containsKey check.
		contentLayout.removeAllViews();
		sections.clear();
		for (GeneralBaseData d : rootPage.mData) {
			// Entries that are not CategoryData are skipped and get neither a title nor a section.
			if (d instanceof CategoryData) {
				contentLayout.addView(GetView.getTitleView((CategoryData) d, getActivity()));
				LinearLayout section = new LinearLayout(getActivity());
				section.setOrientation(LinearLayout.VERTICAL);
				contentLayout.addView(section);
				GeneralListPage page = new GeneralListPage(d.url, d.id, handler, null, false);
				page.setShowWaitDialogState(false);
				sections.put(page, section);
				page.refresh(d.id);
			}
		}
	}

	// 子分类方块, 每行COLUMNS个, 最后一行用空格补齐
	private void showTiles(LinearLayout section, GeneralListPage page) {
		section.removeAllViews();
		LinearLayout row = null;
		for (GeneralBaseData d : page.mData) {
			if (!(d instanceof CategoryData))
				continue;
			// Starts a new row when the current one is full. Example: 10 categories give rows of
			// 4, 4 and 2. Each tile has zero width and weight 1, so the columns share the width
			// equally.
			if (row == null || row.getChildCount() == COLUMNS) {
				row = new LinearLayout(getActivity());
				section.addView(row);
			}
			row.addView(GetView.getView((CategoryData) d, getActivity()), new LinearLayout.LayoutParams(0,
					ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		// With the 10 categories above, two blank views fill the last row so its tiles keep the
		// same width as full rows. row stays null when there is no category data, so an empty
		// section gets no padding row.
		while (row != null && row.getChildCount() < COLUMNS) {
			row.addView(GetView.getNullView(null), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
	}

	// 只有一页: 两边都能滑开
	@Override
	public void setViewPagerIndex(boolean islock) {
		setIsSingle(islock);
	}

	@Override
	public void update(boolean isLogin) {
		CommUtils.setViewBackgroundResource(rightButton, isLogin ? R.drawable.action_bar_right_1_login
				: R.drawable.action_bar_right_1);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops pending replies from the root and child pages so the handler never reaches the
		// destroyed views.
		handler.removeCallbacksAndMessages(null);
		UserManager.getInstance().detach(this);
	}
}
