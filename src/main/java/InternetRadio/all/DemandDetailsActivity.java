/*
 * Shows the details and the comments for one on-demand audio item, chosen by the URL and ID
 * extras. initIntent runs from both onCreate and onNewIntent. It starts an AodDetailsPage load,
 * answered on mHandler, and a CommentPage load, answered on commentHandler. Each handler redraws
 * its part of the screen through initData or initCommentData. m_ChapterID holds the current ID, so
 * the refresh receiver and the release-comment button both target the item on screen, while play
 * and download act on the first details entry.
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
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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

/*
 * 点播信息,包括评论功能,从里边进入分享也在DemandDetailsActivity,注意
 * 传入的Intent中一定要包含: URL ID
 */
public class DemandDetailsActivity extends BaseSecondFragmentActivity implements View.OnClickListener {
	/**
	 * These are the extra keys initIntent reads; a caller must put both into the Intent.
	 */
	public static final String S_URL = "URL";
	public static final String S_ID = "ID";
	private AodDetailsPage mPage;
	private SecondActivityTitleFragment fragment;
	private RelativeLayout nullLayout;
	private ImageView bt_download;
	private LinearLayout failLayout;
	private TextView tv_listen_nums;
	private TextView tv_size;
	private TextView tv_duration;
	private TextView tv_program_name;
	private RelativeLayout rl_release_comment;
	private Button bt_play_aod;
	private TextView tv_name1;// 点播名称
	private TextView tv_name2;
	private LinearLayout ll_comment_details;
	private CommentPage commPage;
	private ListView lv_comment_list;
	private ScrollView sv;
	public static final String DEMAND_DETAILS_FLASH = "android.demand.action.flash";// 从分享界面进入本界面时重置评论列表
	private String id;

		/**
		 * Handles replies from AodDetailsPage and drops any that arrive once the activity is
		 * finishing. Either reply hides the wait dialog shown in initIntent. A failure keeps
		 * details that were already loaded on screen and shows the empty layout only when nothing
		 * has been loaded.
		 */
		public Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (isFinishing()) {
					return;
				}
				hideWaitDialog();
				switch (msg.what) {
				case AodDetailsPage.MSG_WHAT_FAIL:
					if (mPage == null || mPage.mData.size() == 0) {
						nullLayout.setVisibility(View.VISIBLE);
					} else {
						nullLayout.setVisibility(View.GONE);
					}
					break;
				case AodDetailsPage.MSG_WHAT_OK:
					nullLayout.setVisibility(View.GONE);
					initData();
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
		
		/**
		 * Handles replies from CommentPage. A failure shows the release-comment entry only when no
		 * comments are loaded and hides it otherwise; a success leaves that entry as it is and
		 * redraws the list.
		 */
		public Handler commentHandler=new Handler(){
			public void handleMessage(Message msg){
				if (isFinishing()) {
					return;
				}
				switch (msg.what) {
				case CommentPage.MSG_WHAT_OK:
					initCommentData();
					break;
				case CommentPage.MSG_WHAT_FAIL:
					if (commPage.mData==null||commPage.mData.size()<=0) {
						rl_release_comment.setVisibility(View.VISIBLE);
					}else {
						rl_release_comment.setVisibility(View.GONE);
					}
					break;

				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
		/**
		 * ID of the item now shown. initIntent updates it, and both the comment reload and the
		 * new-comment action reuse it.
		 */
		private String m_ChapterID="";
		/**
		 * A DEMAND_DETAILS_FLASH broadcast replaces commPage with a new page for m_ChapterID and
		 * reloads it, so the list reflects comments posted elsewhere.
		 */
		BroadcastReceiver mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				UploadCommentData uploadCommentData = new UploadCommentData();
				uploadCommentData.rtp = "aod";
				uploadCommentData.rid = m_ChapterID;
				commPage = new CommentPage(null, uploadCommentData,commentHandler,DemandDetailsActivity.this);
				commPage.refresh(uploadCommentData);
				// Renders whatever commPage holds right now. The OK reply rebuilds the list again when
				// the load finishes.
				initCommentData();
				return;
			}
		};

		@Override
		protected void onCreate(Bundle arg0) {
			super.onCreate(arg0);
			setContentView(R.layout.aod_information);

			nullLayout = (RelativeLayout) findViewById(R.id.nullLayout);
			failLayout = (LinearLayout) findViewById(R.id.failLayout);
			fragment = (SecondActivityTitleFragment) getSupportFragmentManager()
					.findFragmentById(R.id.title);
			fragment.setTitleText("点播信息");
			tv_name1 = (TextView) findViewById(R.id.tv_name1);
			bt_download = (ImageView) findViewById(R.id.bt_download);
			tv_listen_nums = (TextView) findViewById(R.id.tv_listen_nums);
			tv_duration = (TextView) findViewById(R.id.tv_duration);
			tv_size = (TextView) findViewById(R.id.tv_size);
			bt_play_aod = (Button) findViewById(R.id.bt_play_aod);
			tv_program_name = (TextView) findViewById(R.id.tv_program_name);
			rl_release_comment = (RelativeLayout) findViewById(R.id.rl_release_comment);
			ll_comment_details = (LinearLayout) findViewById(R.id.ll_comment_details);
			sv=(ScrollView) findViewById(R.id.sv);

			View.OnTouchListener onTouchListener=new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
										if (event.getAction() == MotionEvent.ACTION_DOWN) {
											CommUtils.setViewBackgroundResource(v,
													R.drawable.comm_pressed);
										} else if (event.getAction() == MotionEvent.ACTION_UP) {
											CommUtils.setViewBackgroundResource(v,
													R.drawable.comm_unpressed);
										}
										return false;
				}};
			
			
			setClickListener();
			// The receiver is registered once here and unregistered in onDestroy, so refresh
			// broadcasts reach the activity for as long as it exists.
			IntentFilter intentFilter = new IntentFilter(DEMAND_DETAILS_FLASH);
			registerReceiver(mReceiver, intentFilter);
			initIntent(getIntent());
		}

		@Override
		protected void onNewIntent(Intent intent) {
			// A reused instance reloads details and comments for the new extras, replacing both
			// page objects and m_ChapterID.
			initIntent(intent);
			super.onNewIntent(intent);
		}

		/**
		 * @param intent
		 *            包含URL和ID的Intent
		 */
		private void initIntent(Intent intent) {
			// Without extras nothing is loaded; only a debug message is logged and the previous
			// pages stay in place.
			Bundle b = intent.getExtras();
			if (b != null) {
			String url = b.getString(S_URL);
			LogUtils.DebugLog("My_aod_S_URL:"+url);
			String id = b.getString(S_ID);
			m_ChapterID=id;
			LogUtils.DebugLog("My_aod_S_id:"+id);
			// The details load starts first. The wait dialog shown next is hidden by mHandler when
			// either the OK or the fail reply arrives.
			mPage = new AodDetailsPage(url, id, mHandler, DemandDetailsActivity.this, true);
			mPage.refresh(id);
			showWaitDialog();
			UploadCommentData uploadCommentData = new UploadCommentData();
			uploadCommentData.rtp = "aod";
			uploadCommentData.rid = id;
			commPage = new CommentPage(null, uploadCommentData,commentHandler,DemandDetailsActivity.this);
			commPage.refresh(uploadCommentData);
			
			
			// Renders at once. If no comments are loaded yet, the fail layout shows until
			// CommentPage.MSG_WHAT_OK arrives.
			initCommentData();
			} else {
				LogUtils.DebugLog("请传入正确的参数：URL ID");
			}
		}

		/**
		 * 根据评论列表的List<CommentData>动态添加View
		 */
		private void initCommentData() {
			// Each call clears the container before inflating one comment_item row per entry, so
			// repeated calls from the handler, the receiver and initIntent never stack duplicate
			// rows. Each row's tag holds its CommentData, and the click listener passes the click
			// on to that entry.
			if (commPage.mData!=null&&commPage.mData.size()>0) {
				failLayout.setVisibility(View.GONE);
				ll_comment_details.removeAllViews();
				for (int i = 0; i < commPage.mData.size(); i++) {
					View view = View.inflate(this, R.layout.comment_item, null);
					CommentData data=commPage.mData.get(i);
					ImageView vi_photo = (ImageView) view.findViewById(R.id.iv_photo);
					CommUtils.SetImage(vi_photo, data.photo,2);
					TextView tv_nickname = (TextView) view.findViewById(R.id.tv_nickname);
					tv_nickname.setText(data.nickname);
					TextView tv_create_time = (TextView) view.findViewById(R.id.tv_create_time);
					tv_create_time.setText(data.create_time);
					TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
					tv_content.setText(data.content);
					view.setTag(data);
					view.setOnTouchListener(DemandDetailsActivity.this);
					view.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							CommentData d=(CommentData) v.getTag();
							if (d!=null) {
								d.onClick(DemandDetailsActivity.this);
							}
						}
					});
					ll_comment_details.addView(view);
				}
			}else {
				failLayout.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * 当请求到的AodDetailsPage的mData不为空时,使用其中第一个元素填充布局,否则显示空布局
		 */
		private void initData() {
			
			if (mPage.mData.size() > 0) {
				nullLayout.setVisibility(View.GONE);
				LogUtils.DebugLog("process initData");
				AodDetailsPageData data = mPage.mData.get(0);
				LogUtils.DebugLog("process initData data.aod.name="
						+ data.aod.name);
				tv_name1.setText(data.aod.name);
				tv_listen_nums.setText(data.aod.listened_count);
				// The size text is the raw value with MB appended; for example, a size of 3.2
				// displays as 3.2MB.
				tv_size.setText(data.aod.size+"MB");
				tv_duration.setText(data.aod.duration);
				tv_program_name.setText(data.radio.name);
				bt_play_aod.setCompoundDrawablesWithIntrinsicBounds(getResources()
						.getDrawable(R.drawable.play_icon_in_button_false), null, null, null);
			} else {
				nullLayout.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected void onDestroy() {
			super.onDestroy();
			// mReceiver is set when the object is built, so this always unregisters the receiver
			// that onCreate registered.
			if (mReceiver != null) {
				unregisterReceiver(mReceiver);
			}
		}

		private void setClickListener() {
			bt_play_aod.setOnClickListener(this);
			rl_release_comment.setOnClickListener(this);
			bt_download.setOnClickListener(this);
			sv.setOnTouchListener(this);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bt_play_aod:
				// Play turns the first entry's aod into list data with AodListData.createListData
				// and starts playback at position 0; with no details loaded the tap does nothing.
				if (mPage.mData.size() > 0) {
					ActivityUtils.startPlayActivity(DemandDetailsActivity.this,
							AodListData.createListData(mPage.mData.get(0).aod),
							0);
				}
				break;
			case R.id.bt_download:
				// Download queues the first entry's aod with the shared DownloadManager; a null
				// aod only shows a toast.
				if (mPage.mData.size() > 0) {
				if (mPage.mData.get(0).aod!=null) {
					DownloadManager.getInstance().add(
							mPage.mData.get(0).aod, DemandDetailsActivity.this);
					mPage.mData.get(0).aod.printMe();
				} else {
					Toast.makeText(this, "url is "+mPage.mData.get(0).aod, Toast.LENGTH_SHORT).show();
				}
				}
				break;
			case R.id.rl_release_comment:
				// Posting a comment needs a signed-in user; otherwise a login dialog opens. The
				// share screen receives the current m_ChapterID with type "aod".
				if (!UserManager.getInstance().isLogin()) {//登录
					CommUtils.LoginDialog(DemandDetailsActivity.this,getString(R.string.send_comment_no_login));
				}else{
				UploadCommentData upLoadCommentData=new UploadCommentData();
				upLoadCommentData.rid=m_ChapterID;
				upLoadCommentData.rtp="aod";
				ActivityUtils.startShareActivity(DemandDetailsActivity.this,upLoadCommentData,"");
				}
				break;
			default:
				break;
			}
		}
}
