/*
 * Settings tab. It builds a SettingListViewAdapter row by row: gap and line rows act as
 * separators, and switch, item and value rows are tagged with the adapter's action constants. The
 * free-flow row's tag and value text are chosen once from FreeFlowManager's isOrder when the view
 * is created. The title buttons open the side panels, and the right button shows the login state
 * through a UserManager listener attached in onActivityCreated and detached in onDestroyView.
 */
package InternetRadio.all;

import InternetRadio.all.lib.BaseCenterFragment;
import InternetRadio.all.lib.LoginStateInterface;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.soltetro.FreeFlow.FreeFlowManager;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.UserManager;

/**
 * 设置(tab 6): SettingListViewAdapter的各行
 */
public class Setting extends BaseCenterFragment implements LoginStateInterface {
	private ImageView leftButton, rightButton;
	private TextView titleText;
	private ListView listView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.setting_center, null);
		leftButton = (ImageView) mView.findViewById(R.id.leftButton);
		rightButton = (ImageView) mView.findViewById(R.id.rightButton);
		titleText = (TextView) mView.findViewById(R.id.title_text);
		listView = (ListView) mView.findViewById(R.id.setting_list);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		titleText.setText(R.string.left_menu_setting);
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
		// Both arguments are the host activity.
		SettingListViewAdapter a = new SettingListViewAdapter(getActivity(), getActivity());
		// Rows appear in the order they are added; separator rows carry empty text and zero
		// values.
		a.add(SettingListViewAdapter.TYPE_GAP, "", 0, 0);
		a.add(SettingListViewAdapter.TYPE_SWITCH, getString(R.string.setting_show_all_channel), 0, 0, SettingListViewAdapter.CHANNEL_DISPLAY);
		a.add(SettingListViewAdapter.TYPE_LINE, "", 0, 0);
		a.add(SettingListViewAdapter.TYPE_SWITCH, getString(R.string.setting_net_remind), 0, 0, SettingListViewAdapter.NET_REMIND);
		a.add(SettingListViewAdapter.TYPE_GAP, "", 0, 0);
		a.add(SettingListViewAdapter.TYPE_ITEM, getString(R.string.setting_play_buffer), 0, 0, SettingListViewAdapter.PLAY_BUFFER);
		a.add(SettingListViewAdapter.TYPE_ITEM, getString(R.string.flow_title), 0, 0, SettingListViewAdapter.FLOW_MONITOR);
		// Read only here; a later change in the subscription state shows only when the view is
		// rebuilt.
		boolean order = FreeFlowManager.getInstance().mFreeFlowBean.isOrder;
		a.add(SettingListViewAdapter.TYPE_VALUE, getString(R.string.setting_free_flow), 0, 0, order ? SettingListViewAdapter.UNICON_OK
				: SettingListViewAdapter.UNICON_NO, getString(order ? R.string.setting_free_flow_on : R.string.setting_free_flow_off));
		a.add(SettingListViewAdapter.TYPE_GAP, "", 0, 0);
		a.add(SettingListViewAdapter.TYPE_ITEM, getString(R.string.user_talk), 0, 0, SettingListViewAdapter.USER_COMM);
		a.add(SettingListViewAdapter.TYPE_ITEM, getString(R.string.new_Action), 0, 0, SettingListViewAdapter.YOU_TING);
		a.add(SettingListViewAdapter.TYPE_GAP, "", 0, 0);
		a.add(SettingListViewAdapter.TYPE_ITEM, getString(R.string.setting_auto_update), 0, 0, SettingListViewAdapter.AUTO_UPDATE);
		a.add(SettingListViewAdapter.TYPE_ITEM, getString(R.string.setting_check_now), 0, 0, SettingListViewAdapter.NOW_CHECK);
		a.add(SettingListViewAdapter.TYPE_ITEM, getString(R.string.version_title), 0, 0, SettingListViewAdapter.VERSION_INFO);
		a.add(SettingListViewAdapter.TYPE_ITEM, getString(R.string.help_title), 0, 0, SettingListViewAdapter.PROBLEM);
		a.add(SettingListViewAdapter.TYPE_GAP, "", 0, 0);
		a.add(SettingListViewAdapter.TYPE_ITEM, getString(R.string.setting_exit), 0, 0, SettingListViewAdapter.EXIT);
		listView.setAdapter(a);
		setViewPagerIndex(true);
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
		UserManager.getInstance().detach(this);
	}
}
