/*
 * Shows one on-demand audio item: a details header with play and download buttons, and a paged
 * list of comments below it. Details come from an AodDetailsPage whose results reach mHandler. On
 * success or unchanged data, mHandler fills the header and starts a fresh comment load through a
 * CommentPage. That page's results reach commentHandler, and initCommentData merges them into
 * commData. commData is the list the adapter renders, and it holds one placeholder entry with id
 * "-100" whenever there are no comments. A DEMAND_DETAILS_FLASH broadcast clears the comments and
 * reloads them from the first page.
 */
package InternetRadio.all;

import InternetRadio.all.downloadmanager.DownloadManager;
import InternetRadio.all.lib.BaseSecondFragmentActivity;
import InternetRadio.all.lib.SecondActivityTitleFragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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

import cn.soltetro.protocol.AodDetailsPage;
import cn.soltetro.protocol.AodDetailsPageData;
import cn.soltetro.protocol.AodListData;
import cn.soltetro.protocol.CommentData;
import cn.soltetro.protocol.CommentPage;
import cn.soltetro.protocol.UploadCommentData;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.UserManager;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;

import java.util.ArrayList;

public class NewDemandDetailsActivity extends BaseSecondFragmentActivity implements AdapterView.OnItemClickListener,
		StickyListHeadersListView.OnHeaderClickListener, View.OnClickListener
{
	/**
	 * Extra keys read by initIntent; callers put the details URL and the item id under these.
	 */
	public static final String S_URL = "URL";
	public static final String S_ID = "ID";
	/**
	 * Broadcast action that makes mReceiver drop the loaded comments and reload them from the
	 * first page, while this activity is registered.
	 */
	public static final String DEMAND_DETAILS_FLASH = "android.demand.action.flash";
	private StickyListHeadersListView stickyList;// 列表
	private View headView;
	private RelativeLayout failLayout;
	private Button bt_play_aod;
	private ImageView bt_download;
	private String url;
	private String id;
	private TextView tv_name1;
	private TextView tv_name2;
	private TextView tv_listen_nums;
	private TextView tv_duration;
	private TextView tv_size;
	private SecondActivityTitleFragment fragment;
	private LinearLayout commentLayout;
	private LinearLayout loading;
	private LinearLayout moreLayout;

	private boolean more_show_flag = false;
	private int textViewLine = 1;
	/**
	 * Backing list of mAdapter, filled by initCommentData and cleared before each full reload;
	 * when there are no comments it holds a single placeholder whose id is "-100".
	 */
	private ArrayList<CommentData> commData = new ArrayList<CommentData>(); // 首页commment布局
	private ChapterInfoListAdapter mAdapter;
	/**
	 * Item name copied from the details in initData and passed to the share activity when writing
	 * a comment; it stays empty until details have loaded.
	 */
	private String name = "";
	private TextView add_msg;// 更多评论：加载更多

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aod_information1);
		
		// initView must run before initIntent, because initIntent calls initData, which writes
		// into the header views looked up in initView.
		initView();
		initIntent(getIntent());
		setClickListener();
		IntentFilter intentFilter = new IntentFilter(DEMAND_DETAILS_FLASH);
		// Registered here and unregistered in onDestroy, so the reload broadcast is only handled
		// while this activity exists.
		registerReceiver(mReceiver, intentFilter);
	}

	private void initView()
	{
		stickyList = (StickyListHeadersListView) findViewById(R.id.list);
		failLayout = (RelativeLayout) findViewById(R.id.failLayout);
		stickyList.setOnItemClickListener(this);
		stickyList.setOnHeaderClickListener(this);
		stickyList.setDividerHeight(0);

		// The details block is added as a list header view, so it scrolls together with the
		// comments.
		headView = LayoutInflater.from(this).inflate(R.layout.chapter_info_list_header, null);
		stickyList.addHeaderView(headView);

		View footView = LayoutInflater.from(this).inflate(R.layout.bottom_item_addmore, null);
		moreLayout = (LinearLayout) footView.findViewById(R.id.moreLayout);
		add_msg = (TextView) footView.findViewById(R.id.add_msg);
		stickyList.addFooterView(footView);

		// The adapter receives commData itself, not a copy, so every change to commData must be
		// followed by notifyDataSetChanged.
		mAdapter = new ChapterInfoListAdapter(this, commData, new String[] { "点播评论" });
		stickyList.setAdapter(mAdapter);
		fragment = (SecondActivityTitleFragment) getSupportFragmentManager().findFragmentById(
				R.id.title);
		fragment.setTitleText("点播信息");

		tv_name1 = (TextView) headView.findViewById(R.id.tv_name1);
		bt_download = (ImageView) headView.findViewById(R.id.bt_download);
		tv_listen_nums = (TextView) headView.findViewById(R.id.tv_listen_nums);
		tv_duration = (TextView) headView.findViewById(R.id.tv_duration);
		tv_size = (TextView) headView.findViewById(R.id.tv_size);
		bt_play_aod = (Button) headView.findViewById(R.id.bt_play_aod);

		commentLayout = (LinearLayout) findViewById(R.id.commentLayout);
		// Opening the comment editor needs a logged-in user and loaded details; if the details
		// list is still empty the tap does nothing.
		commentLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (!UserManager.getInstance().isLogin())
				{
					CommUtils.LoginDialog(NewDemandDetailsActivity.this, getString(R.string.send_comment_no_login));
				}
				else if(mPage.mData.size() > 0)
				{
					UploadCommentData upLoadCommentData = new UploadCommentData();// 发布评论的数据
					upLoadCommentData.rid = id;
					upLoadCommentData.rtp = "aod";
					ActivityUtils.startShareActivity(NewDemandDetailsActivity.this, upLoadCommentData,name);
				}

			}
		});

		add_msg.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				// Hidden while a page loads so it can't be tapped twice. commentHandler shows it
				// again on MSG_WHAT_OK or MSG_WHAT_FAIL.
				add_msg.setVisibility(View.GONE);
				UploadCommentData uploadCommentData = new UploadCommentData(); // 每次重新load更多评论开始位置＋分页加载时要先刷新相应的分页
				uploadCommentData.rtp = "aod";
				uploadCommentData.rid = id;

				if (commData.size() > 0)
				{
					uploadCommentData.mcd = commData.get(commData.size() - 1).id; // 最后一条评论的id
				}
				else
				{
					// "-1" asks for the first page, as getCommentData does.
					uploadCommentData.mcd = "-1";
				}
				// Each request builds a new CommentPage, so commPage always refers to the latest
				// load, which initCommentData reads when commentHandler gets MSG_WHAT_OK.
				commPage = new CommentPage(null, uploadCommentData, commentHandler,NewDemandDetailsActivity.this);
				commPage.setShowWaitDialogState(false);
				commPage.refresh(uploadCommentData);
			}
		});
		stickyList.setOnTouchListener(this);
		headView.setOnTouchListener(this);
	}

	/**
	 * Reads the URL and id extras, builds an AodDetailsPage that reports to mHandler, shows any
	 * details it already holds and asks for a refresh. Without extras it only logs, leaving url,
	 * id and mPage as they were.
	 */
	private void initIntent(Intent intent)
	{
		Bundle b = intent.getExtras();
		if (b != null)
		{
			url = b.getString(S_URL);
			id = b.getString(S_ID);
			mPage = new AodDetailsPage(url, id, mHandler, this, true);
			initData();
			mPage.refresh(id);
		}
		else
		{
			LogUtils.DebugLog("请传入正确的参数：URL ID");
		}
	}

	/**
	 * Merges the latest comment page into commData. It drops the placeholder, appends every entry
	 * whose moryType is not "more", and shows moreLayout only if the page's last entry is a "more"
	 * marker. Example: a page [c1, c2, more] adds c1 and c2 and shows moreLayout, and a page [c1]
	 * hides it. An empty page on an empty list puts the placeholder back and hides moreLayout.
	 */
	private void initCommentData()
	{
		//判断是否为空阵列，是，则移出空布局
		if (commData.size() == 1 && commData.get(0).id.equals("-100"))
		{
			LogUtils.d("*", "移除空layout");
			commData.remove(0);
		}

		if (commPage.mData.size() > 0)
		{
			for (int i = 0; i < commPage.mData.size(); i++)
			{
				if (!commPage.mData.get(i).moryType.equals("more"))
				{
					commData.add(commPage.mData.get(i));
				}
			}
			mAdapter.notifyDataSetChanged();
		}
		//判断是否为空阵列，不是，则判评论数据中的最后一组数据，是否有more标记，有则显示添加更多多，没有则隐藏，
		//否则有添加空布局，隐藏添加更多布局
		if (commData.size() > 0)
		{
			if (commPage.mData.size() > 0)
			{
				if (commPage.mData.get(commPage.mData.size() - 1).moryType.equals("more"))
				{
					moreLayout.setVisibility(View.VISIBLE);
				}
				else
				{
					moreLayout.setVisibility(View.GONE);
				}
			}
			else
			{
				moreLayout.setVisibility(View.GONE);
			}
		}
		else
		{
			CommentData commentData = new CommentData();
			commentData.id = "-100";
			commData.add(commentData);
			mAdapter.notifyDataSetChanged();
			moreLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Clearing first makes the reload replace the list instead of appending to it; mcd "-1"
	 * requests the first page, and commentHandler merges the reply.
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			commData.clear();
			mAdapter.notifyDataSetChanged();
			UploadCommentData uploadCommentData = new UploadCommentData(); // 每次重新load更多评论开始位置＋分页加载时要先刷新相应的分页
			uploadCommentData.rtp = "aod";

			uploadCommentData.rid = id;
			uploadCommentData.mcd = "-1";
			commPage = new CommentPage(null, uploadCommentData, commentHandler,NewDemandDetailsActivity.this);
			commPage.setShowWaitDialogState(false);
			commPage.refresh(uploadCommentData);
			initCommentData();
		}
	};

	@Override
	protected void onNewIntent(Intent intent)
	{
		// A new item sent to this running activity gets a fresh AodDetailsPage from the new
		// extras; its comments reload once mHandler receives the result.
		initIntent(intent);
		super.onNewIntent(intent);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
	}

	@Override
	public void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition,
			long headerId, boolean currentlySticky)
	{

	}

	private void setClickListener()
	{
		bt_play_aod.setOnClickListener(this);
		bt_download.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		// Plays the first details entry with its aod, DJ name and program name; before details
		// have loaded the tap does nothing.
		case R.id.bt_play_aod://播放点播
			if(mPage.mData.size() > 0)
			{
				AodListData aodListData = AodListData.createListData(mPage.mData.get(0).aod);
				aodListData.djName = mPage.mData.get(0).djName;
				aodListData.programName = mPage.mData.get(0).program.name;
				ActivityUtils.startPlayActivity(NewDemandDetailsActivity.this,
						aodListData, 0);	
			}
			
			break;
		// Download needs a logged-in user and loaded details; the entry's aod is handed to
		// DownloadManager together with this activity.
		case R.id.bt_download://点播下载
			if (!UserManager.getInstance().isLogin())
			{
				CommUtils.LoginDialog(this, getString(R.string.send_comment_no_login));
			}
			else
			{
				if(mPage.mData.size() > 0)
				{
					if (mPage.mData.get(0).aod != null)
					{
						DownloadManager.getInstance().add(mPage.mData.get(0).aod,this);
						mPage.mData.get(0).aod.printMe();
					}
					else 
					{
						Toast.makeText(NewDemandDetailsActivity.this, "url is "+mPage.mData.get(0).aod, Toast.LENGTH_SHORT).show();
					}
				}
				
			}	
			break;
		}
	}

	/**
	 * Drops queued mHandler messages so no details result reaches the views after destroy,
	 * detaches the adapter from the list, and unregisters the receiver from onCreate.
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (mHandler != null)
		{
			mHandler.removeCallbacksAndMessages(null);
		}
		if (stickyList != null)
		{
			stickyList.setAdapter(null);
		}
		if (mReceiver != null)
		{
			unregisterReceiver(mReceiver);
		}
	}

	/**
	 * Fills the header from the first details entry and stores its name for the comment editor;
	 * the size is shown in megabytes, so a size of 12 appears as "12MB".
	 */
	private void initData()
	{
		// Does nothing while details are empty. It runs again on MSG_WHAT_OK and
		// MSG_WHAT_DATA_NOT_CHANGE, once data has arrived.
		if(mPage.mData.size() > 0)
		{
			AodDetailsPageData data = mPage.mData.get(0);
			name = data.aod.name;
			tv_name1.setText(data.aod.name);
			tv_listen_nums.setText(data.aod.listened_count);
			tv_size.setText(data.aod.size + "MB");
			tv_duration.setText(data.aod.duration);

			bt_play_aod.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(
					R.drawable.play_icon_in_button_false), null, null, null);
			mAdapter.notifyDataSetChanged();
		}
	}
    /**
     * 获取评论
     */
	private CommentPage commPage; // Comment 数据更多位置
    /**
     * Starts a fresh first-page comment load. commData is cleared so the reply replaces the old
     * comments. add_msg stays hidden inside the visible moreLayout until commentHandler shows it
     * again.
     */
    private void getCommentData(){		
    	commData.clear();
    	mAdapter.notifyDataSetChanged();
    	UploadCommentData uploadCommentData = new UploadCommentData(); // 每次重新load更多评论开始位置＋分页加载时要先刷新相应的分页  		    	
    	uploadCommentData.rtp = "aod";
    	uploadCommentData.rid = id;
    	uploadCommentData.mcd = "-1";   	   	    	
    	commPage = new CommentPage(null, uploadCommentData, commentHandler,this);
    	commPage.setShowWaitDialogState(false);
    	commPage.refresh(uploadCommentData); 
    	moreLayout.setVisibility(View.VISIBLE);
    	add_msg.setVisibility(View.GONE);
	}
    /**
     * aod页面部分数据
     */
	private AodDetailsPage mPage;
	/**
	 * Handles AodDetailsPage results. MSG_WHAT_OK and MSG_WHAT_DATA_NOT_CHANGE both refill the
	 * header and reload comments. MSG_WHAT_FAIL shows failLayout only when no details are
	 * available.
	 */
	public Handler mHandler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			// Results that arrive after finish() are ignored, so the views of a closing activity
			// are left alone.
			if (!NewDemandDetailsActivity.this.isFinishing())
			{
				hideWaitDialog();
				LogUtils.DebugLog("ChapterDetailsActivity msg.what:" + msg.what);

				switch (msg.what)
				{
				case AodDetailsPage.MSG_WHAT_OK:
					initData();
					getCommentData();
					break;
				case AodDetailsPage.MSG_WHAT_FAIL:
					if (mPage == null || mPage.mData.size() == 0)
					{
						failLayout.setVisibility(View.VISIBLE);
					}
					else
					{
						failLayout.setVisibility(View.GONE);
					}
					break;
				case AodDetailsPage.MSG_WHAT_DATA_NOT_CHANGE:
					initData();
					getCommentData();
					break;
				}
				super.handleMessage(msg);
			}
		};
	};
	/**
	 * 评论页消息队列处理
	 * 
	 */
	public Handler commentHandler = new Handler()
	{
		// Handles CommentPage results. Both MSG_WHAT_OK and MSG_WHAT_FAIL show add_msg again,
		// and only MSG_WHAT_OK merges data.
		public void handleMessage(android.os.Message msg)
		{
			if (!NewDemandDetailsActivity.this.isFinishing())
			{
				switch (msg.what)
				{
				case CommentPage.MSG_WHAT_OK:

					LogUtils.DebugLog("刷新章节信息界面数据");
					// add_msg is shown again before the merge; initCommentData then decides
					// whether the whole moreLayout row stays visible.
					add_msg.setVisibility(View.VISIBLE);
					initCommentData();
					break;

				case CommentPage.MSG_WHAT_FAIL:
					//判断是否为空阵列				
					if (commPage.mData != null && commPage.mData.size() > 0)
					{
					}
					add_msg.setVisibility(View.VISIBLE);
					break;
				}
				super.handleMessage(msg);
			}

		};
	};
}
