/*
 * Shows an album's chapter list in a sticky-header list, fed by an AlbumDetailsPage built from the
 * ID and URL intent extras. onCreate renders whatever the page already holds and then calls
 * refresh. The page reports back through mHandler, which rebuilds the adapter on success and
 * updates the failure text on every message. showData is the one place the title and adapter are
 * set, so the first render and each successful load both go through it.
 */
package InternetRadio.all;

import InternetRadio.all.lib.AlbumInfoListAdapter;
import InternetRadio.all.lib.BaseSecondFragmentActivity;
import InternetRadio.all.lib.SecondActivityTitleFragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import cn.soltetro.protocol.AlbumDetailsPage;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;

/**
 * 专辑详情(ActivityUtils.startAlbumDetailsActivity): 专辑的章节列表, 点一章播放, 展开的一行可分享、评论、下载
 */
@SuppressLint("HandlerLeak")
public class AlbumDetailsActivity extends BaseSecondFragmentActivity {
	public static final String S_ID = "ID";
	public static final String S_URL = "URL";
	private AlbumDetailsPage mPage;
	private AlbumInfoListAdapter mAdapter;
	private SecondActivityTitleFragment fragment;
	private StickyListHeadersListView stickyList;
	private View failText;

	/**
	 * Runs on the main thread and ignores messages once the activity is finishing. The failure
	 * text is updated for every message, not only success: a failed load with an empty list shows
	 * it, and a failed reload over existing rows hides it.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isFinishing()) {
				return;
			}
			if (msg.what == AlbumDetailsPage.MSG_WHAT_OK) {
				showData();
			}
			failText.setVisibility(mPage.mData.mList.size() == 0 ? View.VISIBLE : View.GONE);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.album_details);
		fragment = (SecondActivityTitleFragment) getSupportFragmentManager().findFragmentById(R.id.title);
		fragment.setTitleText(getString(R.string.collection_tab_album));
		failText = findViewById(R.id.failText);
		stickyList = (StickyListHeadersListView) findViewById(R.id.list);
		String id = getIntent().getStringExtra(S_ID);
		mPage = new AlbumDetailsPage(getIntent().getStringExtra(S_URL), id, mHandler, this, true);
		// Renders the page's current data before the network refresh returns, so the list has an
		// adapter from the start.
		showData();
		mPage.refresh(id);
	}

	private void showData() {
		// An empty album name leaves the generic album tab title from onCreate in place.
		if (mPage.mData.album.name.length() > 0) {
			fragment.setTitleText(mPage.mData.album.name);
		}
		// Each call builds a new adapter instead of notifying the old one.
		mAdapter = new AlbumInfoListAdapter(this, mPage.mData);
		stickyList.setAdapter(mAdapter);
	}
}
