/*
 * Lists the recent posts of one DJ's Weibo account. onCreate reads the User from the Intent and
 * sets the title. It then either shows the no-token tip or starts an asynchronous userTimeline
 * request. The reply comes back as a message to mHandler, which fills StatusAdapter. showTip reads
 * the adapter count, so it must run after the items are set.
 */
package com.weibo.android.ui;

import InternetRadio.all.R;
import InternetRadio.all.lib.BaseSecondFragmentActivity;
import InternetRadio.all.lib.SecondActivityTitleFragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.soltetro.utils.UserManager;

import com.weibo.android.api.StatusesAPI;
import com.weibo.android.model.Status;
import com.weibo.android.model.StatusAdapter;
import com.weibo.android.model.User;
import com.weibo.net.AccessToken;
import com.weibo.net.Weibo;

import java.util.ArrayList;

/**
 * 主播的新浪微博: 用当前用户绑定的新浪微博token(没有时用Weibo中的)取主播(extra "com.weibo.android.user"
 * 的uid)最新的微博, 用StatusAdapter显示, 点图片用BigImageViewer看大图。没有授权或取不到时显示提示。
 */
public class MicroblogDJ extends BaseSecondFragmentActivity {

	/**
	 * Posts asked for per request; only page 1 is ever fetched here.
	 */
	private static final int COUNT = 20;
	private TextView tipText;
	private StatusAdapter mAdapter;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A reply that arrives after the screen began finishing is dropped so it never touches
			// a closing activity; messages of any other kind are ignored too.
			if (isFinishing() || msg.what != StatusesAPI.MSG_USER_TIMELINE) {
				return;
			}
			hideWaitDialog();
			// A negative arg1 means the request failed; msg.obj is then left unread and the list
			// keeps what it already showed.
			if (msg.arg1 >= 0) {
				mAdapter.setItems((ArrayList<Status>) msg.obj);
				mAdapter.notifyDataSetChanged();
			}
			// The tip text is set on every reply, but showTip only makes it visible when the
			// adapter is empty: a success with 0 posts shows the empty text, a success with 20
			// hides it.
			showTip(msg.arg1 < 0 ? R.string.microblog_fail : R.string.microblog_empty);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.microblog_dj);
		// The extra is required: user is used on the next line with no null check.
		User user = (User) getIntent().getSerializableExtra("com.weibo.android.user");
		((SecondActivityTitleFragment) getSupportFragmentManager().findFragmentById(R.id.title))
				.setTitleText(user.getName());
		tipText = (TextView) findViewById(R.id.tipText);
		mAdapter = new StatusAdapter(this);
		((ListView) findViewById(R.id.listView)).setAdapter(mAdapter);

		String token = UserManager.getInstance().getToken();
		// Loading goes ahead if either the user's own bound token or the Weibo singleton's token
		// exists.
		if (TextUtils.isEmpty(token) && Weibo.getInstance().getAccessToken() == null) {
			showTip(R.string.microblog_no_token);
			return;
		}
		showWaitDialog(getString(R.string.microblog_loading));
		// An empty user token becomes a null AccessToken rather than one with empty text; the
		// check above ensures that Weibo holds a token in that case.
		new StatusesAPI(TextUtils.isEmpty(token) ? null : new AccessToken(token, Values.SINA_CONSUMER_SECRET))
				.userTimeline(this, user.getUid(), COUNT, 1, mHandler);
	}

	// 列表为空时显示提示
	private void showTip(int resid) {
		tipText.setText(resid);
		tipText.setVisibility(mAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
	}
}
