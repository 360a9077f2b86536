/*
 * Shows one chapter's details (name, listen count, size, duration) in a list header, with the
 * chapter's comments as list rows beneath it. The launching intent's URL and ID extras start a
 * ChapterDetailsPage load whose results reach mHandler, which fills the header and then asks a
 * CommentPage for the first comment page. Comment results arrive on commentHandler and are
 * appended to commData, the list the adapter draws from. A footer control fetches the next page
 * after the last loaded comment, and a CHAPTER_DETAILS_FLASH broadcast reloads the comments from
 * the start.
 */
package InternetRadio.all;

import InternetRadio.all.downloadmanager.DownloadManager;
import InternetRadio.all.lib.BaseSecondFragmentActivity;
import InternetRadio.all.lib.SecondActivityTitleFragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.soltetro.protocol.AlbumChaptersListData;
import cn.soltetro.protocol.ChapterDetailsPage;
import cn.soltetro.protocol.ChapterDetailsPageData;
import cn.soltetro.protocol.CommentData;
import cn.soltetro.protocol.CommentPage;
import cn.soltetro.protocol.UploadCommentData;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.UserManager;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;

import java.util.ArrayList;

public class NewChapterDetailsActivity extends BaseSecondFragmentActivity implements AdapterView.OnItemClickListener, StickyListHeadersListView.OnHeaderClickListener, View.OnClickListener {

	private StickyListHeadersListView stickyList;
	private ChapterInfoListAdapter mAdapter = null;
	private SecondActivityTitleFragment fragment;
	
	private ImageView bt_download;
	private TextView tv_listen_nums, tv_size, tv_duration;
	private Button bt_play_aod;
	

	/**
	 * Intent extra keys read in initIntent; callers must put both or the chapter request gets null
	 * values.
	 */
	public static final String S_ID = "ID";
	public static final String S_URL = "URL";
	
	private String id;
	private String url;
	
	// 分享评论相关
	private LinearLayout commentLayout;
	private LinearLayout moreLayout;
	private RelativeLayout failLayout;
	// 增加信息
	private TextView add_msg;
	private LinearLayout loading;
	
	private boolean more_show_flag = false;
	
	private int textViewLine = 1;

	private ChapterDetailsPage mPage;
	private CommentPage commPage;

	/**
	 * Shared with mAdapter, so every change here must be followed by notifyDataSetChanged before
	 * the list reflects it.
	 */
	private ArrayList<CommentData> commData = new ArrayList<CommentData>();
	
	private TextView tv_name1;
	private View headView;
	/**
	 * Broadcast action that makes mReceiver reload the comment list from the start.
	 */
	public static final String CHAPTER_DETAILS_FLASH = "android.chapter.action.flash";
	/**
	 * Chapter name cached by initData and handed to the share activity when the comment bar is
	 * tapped.
	 */
	private String name = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aod_information1);
		initView();
		initIntent(getIntent());
		setClickListener();
		
		// Registered for the activity's whole life and unregistered in onDestroy.
		IntentFilter intentFilter = new IntentFilter(CHAPTER_DETAILS_FLASH);
		registerReceiver(mReceiver, intentFilter);
	}

	private void  initView(){
		stickyList = (StickyListHeadersListView) findViewById(R.id.list);
		failLayout = (RelativeLayout) findViewById(R.id.failLayout);
		stickyList.setOnItemClickListener(this);
		stickyList.setOnHeaderClickListener(this);
		stickyList.setDividerHeight(0);//去掉listview分割线
		
		// The header holds the chapter fields and the play and download buttons, so their views
		// are looked up in headView rather than in the activity layout.
		headView = LayoutInflater.from(this).inflate(R.layout.chapter_info_list_header, null);
		stickyList.addHeaderView(headView);
		// 增加底部
		View footView = LayoutInflater.from(this).inflate(R.layout.bottom_item_addmore, null);
		moreLayout = (LinearLayout) footView.findViewById(R.id.moreLayout);
		add_msg = (TextView) footView.findViewById(R.id.add_msg);
		loading = (LinearLayout) footView.findViewById(R.id.loading);
		stickyList.addFooterView(footView);
		
		
		// Built on commData itself, so later clears and appends reuse this same list instead of
		// replacing the adapter's data.
		mAdapter = new ChapterInfoListAdapter(this,commData,new String[]{""});
		stickyList.setAdapter(mAdapter);
		
		
		// 标题栏的初始化
		fragment = (SecondActivityTitleFragment) getSupportFragmentManager()
				.findFragmentById(R.id.title);
		fragment.setTitleText("章节信息");
		
		tv_name1 = (TextView) headView.findViewById(R.id.tv_name1);
		bt_download = (ImageView) headView.findViewById(R.id.bt_download);
		tv_listen_nums= (TextView) headView.findViewById(R.id.tv_listen_nums);
		tv_duration= (TextView) headView.findViewById(R.id.tv_duration);
		tv_size= (TextView) headView.findViewById(R.id.tv_size);
		bt_play_aod = (Button) headView.findViewById(R.id.bt_play_aod);
		bt_play_aod.setText(getString(R.string.play_chapter));
		
		
		
		//评论
		commentLayout = (LinearLayout) findViewById(R.id.commentLayout);
		commentLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!UserManager.getInstance().isLogin()) {
					CommUtils.LoginDialog(NewChapterDetailsActivity.this, getString(R.string.send_comment_no_login));
				} else if(mPage.mData.size() > 0){
					UploadCommentData upLoadCommentData = new UploadCommentData();
					upLoadCommentData.rid = id;
					upLoadCommentData.rtp = "chapter";
					ActivityUtils.startShareActivity(NewChapterDetailsActivity.this, upLoadCommentData, name);
				}
			}
		});
		add_msg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				add_msg.setVisibility(View.GONE);
				UploadCommentData uploadCommentData = new UploadCommentData();
				uploadCommentData.rtp = "chapter";
				uploadCommentData.rid = id;
				// The request cursor is the id of the last loaded comment, so with comments
				// "a","b","c" loaded the next page is asked for after "c"; with none loaded "-1"
				// is sent, as in a fresh load.
				if (commData.size() > 0) {
					uploadCommentData.mcd = commData.get(commData.size() - 1).id;
				} else {
					uploadCommentData.mcd = "-1";
				}
				// A new CommentPage replaces commPage on every request, and its results go to
				// commentHandler, which appends rather than clears.
				commPage = new CommentPage(null, uploadCommentData, commentHandler, NewChapterDetailsActivity.this);
				commPage.setShowWaitDialogState(false);
				commPage.refresh(uploadCommentData);
			}
		});
				
		stickyList.setOnTouchListener(this);
		headView.setOnTouchListener(this);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		initIntent(intent);
	}

	private void initIntent(Intent intent){
		// Clearing first keeps the previous chapter's comments from showing while a new intent's
		// data loads.
		commData.clear();
		mAdapter.notifyDataSetChanged();
		Bundle b = intent.getExtras();
		if (b != null){
			showWaitDialog();
			url = b.getString(S_URL);
			id = b.getString(S_ID);
			mPage = new ChapterDetailsPage(url, id, mHandler, this,true);
			// Fills the header at once if the new page already holds data, before the refresh
			// answers through mHandler.
			initData();
			mPage.refresh(id);
		}else{
			LogUtils.DebugLog("请传入正确的参数：URL ID");
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	public void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition, long headerId, boolean currentlySticky) {

	}
	
	
	private void setClickListener(){
		bt_play_aod.setOnClickListener(this);
		bt_download.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.bt_play_aod:
			// Plays the single loaded chapter as a one-item list starting at index 0.
			if(mPage.mData.size() > 0){
				ActivityUtils.startPlayActivity(NewChapterDetailsActivity.this,AlbumChaptersListData.createListData(mPage.mData.get(0).chapter),0);
			}
			break;
		case R.id.bt_download:
			if(!UserManager.getInstance().isLogin()){
				CommUtils.LoginDialog(this, getString(R.string.send_comment_no_login));
			}else{
				if(mPage.mData.size() > 0) {
					// A loaded entry can still lack a chapter, in which case a toast is shown
					// instead of queuing a download.
					if(mPage.mData.get(0).chapter != null){
						DownloadManager.getInstance().add(mPage.mData.get(0).chapter, this);
						mPage.mData.get(0).chapter.printMe();
					}else{
						// chapter is null here, so there is no download url to show
						Toast.makeText(this, "url is null", Toast.LENGTH_SHORT).show();
					}
				}
			}
			break;
		}
	}
	

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(mReceiver != null)
			unregisterReceiver(mReceiver);
	}

	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive after the activity began finishing are dropped, so no views are
			// touched then.
			if(!isFinishing()){
				hideWaitDialog();
				LogUtils.DebugLog("ChapterDetailsActivity msg.what:" + msg.what);
				switch (msg.what) {
				// Both refill the header and then restart the comment list from the first page.
				case ChapterDetailsPage.MSG_WHAT_OK:
				case ChapterDetailsPage.MSG_WHAT_DATA_NOT_CHANGE:
					initData();
					getCommentData();
					break;
				case ChapterDetailsPage.MSG_WHAT_FAIL:
					// The failure view is shown only when no chapter data is held; earlier data
					// stays visible if a refresh fails.
					if(mPage == null || mPage.mData.size() == 0){
						failLayout.setVisibility(View.VISIBLE);
					}else{
						failLayout.setVisibility(View.GONE);
					}
					break;
				}
				super.handleMessage(msg);
			}
			
		}
	};

	/**
	 * Fills the header from the first page entry and does nothing while the page is empty.
	 */
	private void initData() {
		LogUtils.DebugLog("mPage.mData.size(): "+mPage.mData.size());
		if(mPage.mData.size() > 0){
			ChapterDetailsPageData data=  mPage.mData.get(0);
			name = data.chapter.name;
			// The title is fitted to three quarters of the screen width, for example 810 pixels on
			// a 1080-pixel-wide screen.
			CommUtils.autoAdjustSetText(tv_name1, data.chapter.name, CommUtils.getScreenWidth() * 3/4);
			tv_listen_nums.setText(data.chapter.listened_count);
			tv_size.setText(data.chapter.size);
			tv_duration.setText(data.chapter.duration);
			Drawable drawable = getResources().getDrawable(R.drawable.play_icon_in_button_false);
			bt_play_aod.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
			mAdapter.notifyDataSetChanged();
		}
	}
	
	public Handler commentHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!isFinishing()) {
				switch (msg.what) {
				case CommentPage.MSG_WHAT_OK:
					add_msg.setVisibility(View.VISIBLE);
					initCommentData();
					break;
				case CommentPage.MSG_WHAT_FAIL:
					// A failed comment request shows the failure view only when this comment page
					// returned nothing; add_msg is made visible again in both cases.
					if (commPage.mData == null || commPage.mData.size() <= 0) {
						hideWaitDialog();
						//无数据
						failLayout.setVisibility(View.VISIBLE);
					} else {
						hideWaitDialog();
						failLayout.setVisibility(View.GONE);
					}
					add_msg.setVisibility(View.VISIBLE);
					break;
				}
				super.handleMessage(msg);
			}

		}
	};
	
	// 初始化评论信息
	private void initCommentData() {
		// A lone entry with id "-100" is the empty-list placeholder added below; it is removed
		// before real comments are appended.
		if (commData.size() == 1 && commData.get(0).id.equals("-100")) {
			LogUtils.d("*", "移除空layout");
			commData.remove(0);
		}
		if (commPage.mData.size() > 0) {
			for (int i = 0; i < commPage.mData.size(); i++) {
				// Entries marked "more" are paging markers, not comments, so they are never added
				// to the list.
				if (!commPage.mData.get(i).moryType.equals("more")) {
					commData.add(commPage.mData.get(i));
				}
			}
			mAdapter.notifyDataSetChanged();
		}
		
		if (commData.size() > 0) {
			// The footer stays visible only when the latest page ends with a "more" marker,
			// meaning further comments can be fetched.
			if (commPage.mData.size() > 0 && commPage.mData.get(commPage.mData.size() - 1).moryType.equals("more")) {
				moreLayout.setVisibility(View.VISIBLE);
			} else {
				moreLayout.setVisibility(View.GONE);
			}
		} else {
			// With no comments at all, a placeholder entry with id "-100" is added so the adapter
			// has a row to show for the empty state.
			CommentData commentData = new CommentData();
			commentData.id = "-100";
			commData.add(commentData);
			mAdapter.notifyDataSetChanged();
			moreLayout.setVisibility(View.GONE);
		}
	}
	BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			
			// Reloads comments from the start exactly as getCommentData does, but leaves the
			// footer visibility unchanged.
			commData.clear();
			mAdapter.notifyDataSetChanged();

			UploadCommentData upLoadCommentData = new UploadCommentData();
			upLoadCommentData.rtp = "chapter";
			upLoadCommentData.rid = id;
			upLoadCommentData.mcd = "-1";
			commPage = new CommentPage(null, upLoadCommentData, commentHandler, NewChapterDetailsActivity.this);
			commPage.setShowWaitDialogState(false);
			commPage.refresh(upLoadCommentData);
		}
	};
	/**
	 * Called after each chapter result to restart the comment list from the beginning with cursor
	 * "-1".
	 */
	private void getCommentData() {
		commData.clear();
		mAdapter.notifyDataSetChanged();

		UploadCommentData upLoadCommentData = new UploadCommentData();
		upLoadCommentData.rtp = "chapter";
		upLoadCommentData.rid = id;
		upLoadCommentData.mcd = "-1";
		commPage = new CommentPage(null, upLoadCommentData, commentHandler, NewChapterDetailsActivity.this);
		commPage.setShowWaitDialogState(false);
		commPage.refresh(upLoadCommentData);
		// The footer is shown with add_msg hidden while loading; commentHandler makes add_msg
		// visible again when the answer arrives.
		moreLayout.setVisibility(View.VISIBLE);
		add_msg.setVisibility(View.GONE);
	}
}
