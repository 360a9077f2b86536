/*
 * Shows one DJ's details screen: a header with photo, name, rank, gender, praise and comment
 * counts, above a list that switches between introduction, programs and history through three
 * radio tabs. initIntent reads the URL and ID extras and builds a DjDetailsPage on a background
 * thread, which posts InitLocalDataFinish to mHandler; mHandler then draws the header with
 * initData and calls refresh, whose MSG_WHAT_OK or MSG_WHAT_FAIL reply comes back to the same
 * handler. initData also sends three requests: weibo ids (stored in the static ids), the DJ's
 * weibo screen name (stored in weiboName) and the current praise state. The praise button uses
 * praise_status_flag, which raiseQueryHandler and raiseHandler set from server replies. A praise
 * also posts a weibo message built from ids and weiboName.
 */
package InternetRadio.all;

import InternetRadio.all.lib.SolteTroApplication;
import InternetRadio.all.lib.BaseSecondFragmentActivity;
import InternetRadio.all.lib.DJPhotoImageView;
import InternetRadio.all.lib.SecondActivityTitleFragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.soltetro.protocol.DjDetailsPage;
import cn.soltetro.protocol.DjDetailsPageData;
import cn.soltetro.protocol.ProgramData;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.UserManager;

import com.weibo.android.api.IDS;
import com.weibo.android.api.StatusesAPI;
import com.weibo.android.model.User;
import com.weibo.android.ui.MicroblogDJ;
import com.weibo.android.ui.Values;
import com.weibo.net.AccessToken;
import com.weibo.net.MyRequestListener;
import com.weibo.net.Oauth2AccessTokenHeader;
import com.weibo.net.Utility;
import com.weibo.net.Weibo;
import com.weibo.org.json.JSONArray;
import com.weibo.org.json.JSONException;
import com.weibo.org.json.JSONObject;

import java.util.ArrayList;

public class NewDJDetailsActivity extends BaseSecondFragmentActivity implements
		View.OnClickListener {
	/**
	 * Intent extra keys read by initIntent; both values go to the DjDetailsPage constructor, and
	 * the id is passed again to refresh.
	 */
	public static final String S_URL = "URL";
	public static final String S_ID = "ID";
	/**
	 * Message codes for mHandler. They must differ from 1 and from DjDetailsPage.MSG_WHAT_OK and
	 * MSG_WHAT_FAIL, which mHandler also handles in its switch.
	 */
	private final int InitLocalDataFinish = 100;
	/**
	 * Passed to getWeiboScreenName as the reply code; mHandler reads "screen_name" from that
	 * message into weiboName.
	 */
	public final int BindSuccessNoShowMessage = 1002;

	private View headView;
	private ListView listView;
	/**
	 * "-1" is the starting value and is also set while a praise request is out, so taps then only
	 * show a toast; "0" means not praised yet; any other value counts as already praised. Server
	 * replies set it from "my_praise".
	 */
	private String praise_status_flag = "-1";
	private String praise_count = "0";
	private String url = "";
	private String id = "";
	/**
	 * Empty until the screen-name reply arrives. When set, it replaces the DJ name in the
	 * MicroblogDJ user and selects the weibo_default_content template in Raise2WeiBo.
	 */
	private String weiboName = "";
	private RelativeLayout failLayout;
	private ImageView iv_dj_rank;
	private DJPhotoImageView iv_dj_photo;
	private RelativeLayout head_layout;
	private ImageView iv_dj_gender_indicator;
	private TextView tv_name;
	private LinearLayout iv_sina_weibo_logo;
	private LinearLayout zanYiXia;
	private ImageView zanImageView;
	private TextView zanText;
	private TextView comment_count;
	private LinearLayout djComment;
	private SecondActivityTitleFragment fragment;
	private RadioGroup group;
	private RadioButton tabBtn1;
	private RadioButton tabBtn2;
	private RadioButton tabBtn3;
	private DjDetailsPage mPage;
	private DjInfoListAdapter mAdapter;
	/**
	 * Static, so it is shared across instances of this activity and kept between them. It stays
	 * null until mHandler gets a code-1 reply; GetTopic and GetDefaultContent return "" while it
	 * is null.
	 */
	private static IDS ids;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);

		setContentView(R.layout.new_dj_information);
		// Every later step, initIntent included, uses the views these two calls assign, so they
		// must run first.
		findViewById();
		findHeaderViewById();
		ListSetAdapter();
		setClickListener();
		setRadioGroupListener();
		initIntent(getIntent());
	}

	private void setRadioGroupListener() {
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// A tab change before any data has loaded does nothing; initData later applies
				// whichever tab is checked.
				if (mPage != null && mPage.mData != null
						&& mPage.mData.size() > 0) {
					DjDetailsPageData data = mPage.mData.get(0);
					if (checkedId == tabBtn1.getId()) {
						mAdapter.setIntro(data.dj.introduction);
						mAdapter.setType(DjInfoListAdapter.DJ_Intro);
						mAdapter.notifyDataSetChanged();
					} else if (checkedId == tabBtn2.getId()) {
						mAdapter.setProgram(data.program);
						mAdapter.setType(DjInfoListAdapter.DJ_Pro);
						mAdapter.notifyDataSetChanged();
					} else {
						mAdapter.setAodListData(data.aodListData);
						mAdapter.setType(DjInfoListAdapter.DJ_His);
						mAdapter.notifyDataSetChanged();
					}
				}
			}
		});

	}

	@Override
	protected void onNewIntent(Intent intent) {
		// When an existing instance is reused for another DJ, initIntent resets weiboName, the
		// praise icon and the tab, then reloads using the new extras.
		initIntent(intent);
		super.onNewIntent(intent);
	}

	private void initIntent(Intent intent) {
		weiboName = "";
		zanImageView.setImageResource(R.drawable.good);
		tabBtn1.setChecked(true);
		Bundle b = intent.getExtras();
		if (b != null) {
			url = b.getString(S_URL);
			id = b.getString(S_ID);
			LogUtils.DebugLog("DJDetailsActivity.initIntent: url: " + url
					+ " id: " + id);
			initLocalData(url, id);
		} else {
			LogUtils.DebugLog("请传入正确的参数：URL ID");
		}
	}

	private void setClickListener() {
		iv_sina_weibo_logo.setOnClickListener(this);
		zanYiXia.setOnClickListener(this);
		djComment.setOnClickListener(this);
	}

	/**
	 * Fills the header from the first page entry and starts the praise query, the weibo id request
	 * and the screen-name lookup. Their replies arrive later on raiseQueryHandler and mHandler.
	 */
	protected void initData() {
		// With no entries the method returns without changing failLayout; mHandler decides whether
		// the failure view shows.
		if (mPage.mData.size() > 0) {
			failLayout.setVisibility(View.GONE);
			DjDetailsPageData data = mPage.mData.get(0);
			iv_dj_photo.setLogo(data.dj.logo);
			CommUtils.SetImage(iv_dj_photo, data.dj.logo,2);
			tv_name.setText(data.dj.name);
			comment_count.setText("评论(" + data.dj.comment_count + ")");
			// The weibo-id request needs the first program's radio id. Without it ids keeps its
			// earlier value, or stays null.
			if (data.program != null && data.program.size() > 0) {
				if (data.program.get(0).radio != null) {
					InitMicroBlog(data.program.get(0).radio.id);
				}
			}
			QueryRaise2Server(data.dj.id, 0);
			CommUtils.getWeiboScreenName(this,
					UserManager.getInstance().getToken(), data.dj.sina_weibo_id,
					mHandler, BindSuccessNoShowMessage, 0);

			// A sex value other than "male" or "female" leaves the indicator image as it was.
			if ("male".equals(data.dj.sex)) {
				CommUtils.setCacheImageResource(this, iv_dj_gender_indicator,
						R.drawable.male);
			} else if ("female".equals(data.dj.sex)) {
				CommUtils.setCacheImageResource(this, iv_dj_gender_indicator,
						R.drawable.pro_info_dj_female);
			}

			if ("star".equals(data.dj.rank)) {
				CommUtils.setCacheImageResource(this, iv_dj_rank,
						R.drawable.indicator_star_dj);
			} else {
				CommUtils.setCacheImageResource(this, iv_dj_rank,
						R.drawable.indicator_dj);
			}
			
			// Reapplies the checked tab so that a refresh updates whichever list is currently
			// shown.
			if(tabBtn1.isChecked()){
				mAdapter.setIntro(data.dj.introduction);
				mAdapter.setType(DjInfoListAdapter.DJ_Intro);
				mAdapter.notifyDataSetChanged();
			} else if(tabBtn2.isChecked()){
				mAdapter.setProgram(data.program);
				mAdapter.setType(DjInfoListAdapter.DJ_Pro);
				mAdapter.notifyDataSetChanged();
			}else {
				mAdapter.setAodListData(data.aodListData);
				mAdapter.setType(DjInfoListAdapter.DJ_His);
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	private void ListSetAdapter() {
		// The header is added only when getScreenOrientation returns true; its views are still
		// bound either way. addHeaderView comes before setAdapter, which older Android versions
		// require.
		if (SolteTroApplication.getScreenOrientation()) {
			listView.addHeaderView(headView);
		}
		mAdapter = new DjInfoListAdapter(this);
		listView.setAdapter(mAdapter);
	}

	private void findHeaderViewById() {
		// Inflated with no parent so ListView can attach it as a header.
		headView = LayoutInflater.from(this).inflate(R.layout.dj_info_list_header, null);

		iv_dj_rank = (ImageView)headView.findViewById(R.id.iv_dj_rank);
		iv_dj_photo = (DJPhotoImageView) headView.findViewById(R.id.iv_dj_photo);
		head_layout = (RelativeLayout) headView.findViewById(R.id.head_layout);
		iv_dj_photo.setBack(head_layout);
		iv_dj_gender_indicator = (ImageView) headView.findViewById(R.id.iv_dj_gender_indicator);
		tv_name = (TextView) headView.findViewById(R.id.tv_name);
		zanYiXia = (LinearLayout) headView.findViewById(R.id.zanYiXia);
		zanImageView = (ImageView) headView.findViewById(R.id.zanImageView);
		zanText = (TextView) headView.findViewById(R.id.zanText);
		comment_count = (TextView) headView.findViewById(R.id.comment_count);
		iv_sina_weibo_logo = (LinearLayout) headView.findViewById(R.id.iv_sina_weibo_logo);
		djComment = (LinearLayout) headView.findViewById(R.id.djComment);
		
		group = (RadioGroup) headView.findViewById(R.id.group);
		
		tabBtn1 = (RadioButton) headView.findViewById(R.id.tabBtn1);
		tabBtn2 = (RadioButton) headView.findViewById(R.id.tabBtn2);
		tabBtn3 = (RadioButton) headView.findViewById(R.id.tabBtn3);
		tabBtn1.setChecked(true);

	}

	private void findViewById() {
		listView = (ListView) findViewById(R.id.listView);
		failLayout = (RelativeLayout) findViewById(R.id.failLayout);
		fragment = (SecondActivityTitleFragment) getSupportFragmentManager()
				.findFragmentById(R.id.title);
		fragment.setTitleText("DJ信息");
	}

	/**
	 * Praise query sent with flag 0 on load and on resume. Its reply goes to raiseQueryHandler,
	 * which shows no wait dialog and no failure toast.
	 */
	private void QueryRaise2Server(String id, final int flag) {
		// Builds the same request as SendRaise2Server, with the result going to raiseQueryHandler.
		// For id "42" and flag 0, the string before encryption is "ari=42&aro=dj&arv=0&" plus the
		// common parameters, each value first run through ToEncoder. The encrypted result is then
		// wrapped with action=appraiseRadio and format=json.
		StatusesAPI statusApi = new StatusesAPI(null);
		String para1 = CommUtils.GetCommonParameter();
		String raiseType = "dj";
		String paraRaise = "ari=" + CommUtils.ToEncoder(id) + "&aro="
				+ CommUtils.ToEncoder(raiseType) + "&arv="
				+ CommUtils.ToEncoder(Integer.toString(flag)) + "&" + para1;
		paraRaise = CommUtils.GetEncryptPara(paraRaise);
		paraRaise = "action=appraiseRadio&" + paraRaise + "&format=json";
		LogUtils.DebugLog("paraRaise = " + paraRaise);
		statusApi.appRaiseRadio(paraRaise, raiseQueryHandler);
	}

	private void initLocalData(final String url, final String id) {
		// DjDetailsPage is built off the main thread. mPage is assigned here and read on the main
		// thread only after InitLocalDataFinish arrives.
		new Thread() {
			@Override
			public void run() {
				super.run();
				mPage = new DjDetailsPage(url, id, mHandler,
						NewDJDetailsActivity.this);
				// Posted after the constructor returns, so mHandler sees mPage already assigned.
				mHandler.sendEmptyMessage(InitLocalDataFinish);
			}
		}.start();
	}

	private void InitMicroBlog(String ChannelID) {
		String para1 = CommUtils.GetCommonParameter();
		StatusesAPI statusApi = new StatusesAPI(null);
		// The channel id is encoded and combined with the common parameters, then encrypted and
		// wrapped with action=getRadioWeiboIds. The reply goes to mHandler.
		String paraDj = "chi=" + CommUtils.ToEncoder(ChannelID) + "&" + para1;
		String paraRealDj = CommUtils.GetEncryptPara(paraDj);
		paraRealDj = "action=getRadioWeiboIds&" + paraRealDj + "&format=json";
		LogUtils.DebugLog("paraRealDj ="+ paraRealDj);
		statusApi.getCurrentDJArray(paraRealDj, mHandler);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.djComment: // 评论
			// Ignored until page data exists.
			if (mPage != null && mPage.mData.size() > 0) {
				DjDetailsPageData data = mPage.mData.get(0);
				ActivityUtils.startCommentActivity(this,
						data.dj.id,
						data.dj.name, "dj");
			}
			break;

		case R.id.zanYiXia:
			// Login comes first. After that the flag decides: "-1" shows the connecting toast, "0"
			// sends a praise, and anything else reports a repeat praise.
			if (!UserManager.getInstance().isLogin()) {
				CommUtils.LoginDialog(this,
						getString(R.string.send_comment_no_login));
			} else if (praise_status_flag.equals("-1")) {
				LogUtils.ShowToast(getApplicationContext(),
						R.string.repeat_praise_info_connect_to_sever,
						Toast.LENGTH_LONG);
			} else if (praise_status_flag.equals("0")) {// 还没赞过，则赞一下
				// Set before sending so a second tap during the request only shows the connecting
				// toast; raiseHandler sets the final value.
				praise_status_flag = "-1";
				if (mPage.mData.size() > 0) {
					DjDetailsPageData data = mPage.mData.get(0);
					SendRaise2Server(data.dj.id, 1);
					Raise2WeiBo();
					// The icon turns yellow at once. raiseHandler turns it back and resets the
					// flag to "0" if the server rejects the praise.
					zanImageView.setImageResource(R.drawable.yellow_zan);
				}
			} else {// 已经赞过
				LogUtils.ShowToast(getApplicationContext(),
						R.string.repeat_praise_info, Toast.LENGTH_LONG);
				zanImageView.setImageResource(R.drawable.yellow_zan);
			}
			break;

		case R.id.iv_sina_weibo_logo: // @
		case R.id.talkImage: // @
			if (mPage != null && mPage.mData.size() > 0) {
				DjDetailsPageData data = mPage.mData.get(0);
				if (data != null) {
					User user = new User();
					String uid = data.dj.sina_weibo_id;
					String id = data.dj.id;
					String name = data.dj.name;
					user.setFromDJ(0);
					// fromDJ stays 0 when the DJ's own name is used and becomes -1 when the weibo
					// screen name is known and used instead.
					if (!TextUtils.isEmpty(weiboName)) {
						name = weiboName;
						user.setFromDJ(-1);
					}

					String url = data.dj.logo;
					LogUtils.DebugLog("用户id：" + uid);
					LogUtils.DebugLog("用户名：" + name);
					LogUtils.DebugLog("用户头像地址：" + url);
					user.setUid(uid);
					user.setOwnerID(id);
					user.setName(name);
					user.setAvatar_large(url);
					user.setRaiseType("dj");
					ArrayList<ProgramData> program = data.program;
					if (program != null && program.size() > 0) {
						ProgramData prog = program.get(0);
						if (prog != null) {
							user.setCurrentProgramme(prog.name);
						}
					}
					// Values.djUsers is cleared and holds only this user when MicroblogDJ starts;
					// the same user is also sent as an intent extra.
					com.weibo.android.ui.Values.djUsers.clear();
					com.weibo.android.ui.Values.djUsers.add(user);
					Intent intent = new Intent(NewDJDetailsActivity.this,
							MicroblogDJ.class);
					intent.putExtra("com.weibo.android.user", user);
					startActivity(intent);
				}
			}
			break;

		default:
			break;
		}

	}

	private void Raise2WeiBo() {
		// Without a token no weibo post is made, though the server praise from SendRaise2Server is
		// still sent.
		if (!TextUtils.isEmpty(UserManager.getInstance()
				.getToken())) {
			// 授权赞一下
			Utility.setAuthorization(new Oauth2AccessTokenHeader());
			AccessToken accessToken = new AccessToken(UserManager.getInstance()
					.getToken(), Values.SINA_CONSUMER_SECRET);
			Weibo weibo = Weibo.getInstance();
			weibo.setAccessToken(accessToken);
			StringBuffer content = new StringBuffer();
			content.append(GetTopic());
			String t = "";
			// "#1" becomes the app's weibo name and "#2" becomes the DJ's screen name. Without a
			// screen name, the other template gets the DJ name appended instead.
			if (!TextUtils.isEmpty(weiboName)) {
				t = getString(R.string.weibo_default_content).replaceAll("#1",
						Values.AppWeiboName);
				t = t.replaceAll("#2", weiboName);
			} else {
				t = getString(R.string.weibo_default_content1).replaceAll("#1",
						Values.AppWeiboName);
				if (mPage.mData.size() > 0) {
					DjDetailsPageData data = mPage.mData.get(0);
					t = t + data.dj.name;
				}
			}
			content.append(t);
			// The final post is the topic, then the template text, then the weibo_from id.
			content.append(GetDefaultContent());
			LogUtils.DebugLog(content.toString());
			CommUtils.updateRaiseThread(weibo, Weibo.getAppKey(),
					content.toString(), new MyRequestListener());
		}
	}

	private String GetDefaultContent() {
		String result = "";
		if (ids != null) {
			// With several entries named weibo_from the last one wins; with none the result is "".
			for (int i = 0; i < ids.currentIDS.size(); i++) {
				if (ids.currentIDS.get(i).Name.equals("weibo_from")) {
					result = ids.currentIDS.get(i).ID;
				}
			}
		}
		return result;
	}

	public String GetTopic() {
		String s = "";
		if (ids != null) {
			int n = 0;
			int count = ids.currentIDS.size();
			LogUtils.DebugLog("weibo currentIDS count:" + count);
			for (int i = 0; i < count; i++) {
				// Any name containing "sina_topic" counts. One match with ID "X" gives "#X# ". Two
				// or more matches, or none, give "" because n must equal 1.
				if (ids.currentIDS.get(i).Name.indexOf("sina_topic") >= 0) {
					n++;
					s += "#" + ids.currentIDS.get(i).ID + "# ";
				}
			}
			if (n != 1) {
				s = "";
			}
		}
		return s;
	}

	private void SendRaise2Server(String id, final int flag) {
		// Only a praise the user triggers shows the wait dialog; raiseHandler hides it.
		showWaitDialog("请稍后...");
		StatusesAPI statusApi = new StatusesAPI(null);
		String para1 = CommUtils.GetCommonParameter();
		String raiseType = "dj";
		String paraRaise = "ari=" + CommUtils.ToEncoder(id) + "&aro="
				+ CommUtils.ToEncoder(raiseType) + "&arv="
				+ CommUtils.ToEncoder(Integer.toString(flag)) + "&" + para1;
		paraRaise = CommUtils.GetEncryptPara(paraRaise);
		paraRaise = "action=appraiseRadio&" + paraRaise + "&format=json";
		LogUtils.DebugLog("paraRaise = " + paraRaise);
		statusApi.appRaiseRadio(paraRaise, raiseHandler);
	}

	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Replies that arrive after the activity is finishing are dropped.
			if (!isFinishing()) {
				switch (msg.what) {
				case 1:
					// A negative arg1 logs the failure and keeps the earlier ids.
					if (msg.arg1 >= 0) {
						ids = (IDS) msg.getData().getSerializable("currentIDS");
						int count = ids.currentIDS.size();
						LogUtils.DebugLog("weibodata DJ count: " + count);
						for (int i = 0; i < count; i++) {
							LogUtils.DebugLog("weibodata ID " + ids.currentIDS.get(i).ID);
							LogUtils.DebugLog("weibodata Name " + ids.currentIDS.get(i).Name);
							LogUtils.DebugLog("weibodata RealName "
									+ ids.currentIDS.get(i).RealName);
							LogUtils.DebugLog("weibodata Praise_count "
									+ ids.currentIDS.get(i).Praise_count);
							LogUtils.DebugLog("weibodata OwnerID "
									+ ids.currentIDS.get(i).OwnerID);
						}
					} else {
						LogUtils.DebugLog("Miro 获取微博引导失败");
					}

					break;

				case BindSuccessNoShowMessage:
					Bundle b = msg.getData();
					if (b != null) {
						// getString returns null if the key is missing. TextUtils.isEmpty treats
						// null as empty, so the DJ name is still used.
						weiboName = b.getString("screen_name");
					}
					break;

				// initData first shows whatever the page already holds. The wait dialog is shown
				// only when nothing is there. refresh then reports back with MSG_WHAT_OK or
				// MSG_WHAT_FAIL.
				case InitLocalDataFinish:{
					initData();
					if (mPage == null || mPage.mData.size() == 0) {
						showWaitDialog();
					}
					mPage.refresh(id);
					break;
				}
				case DjDetailsPage.MSG_WHAT_OK:
					hideWaitDialog();
					// Hides failLayout even if initData finds no entries.
					failLayout.setVisibility(View.GONE);
					initData();
					break;

				case DjDetailsPage.MSG_WHAT_FAIL: {
					hideWaitDialog();
					// The failure view shows only when there is nothing to display; data already
					// loaded stays on screen after a failed refresh.
					if (mPage == null || mPage.mData.size() == 0) {
						failLayout.setVisibility(View.VISIBLE);
					} else {
						failLayout.setVisibility(View.GONE);
					}
					break;
				}
				}
			}
		}

	};

	public Handler raiseQueryHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			LogUtils.DebugLog("用户get: " + msg.what + " msg.arg1: " + msg.arg1
					+ "msg.getData(): " + msg.getData());
			if (!isFinishing()) {
				switch (msg.what) {
				// Code 9 carries a JSON string under "praise". It is accepted when there is no
				// errcode or the errcode is "100000", and then the first "result" element is read.
				// For example, my_praise "1" with praise_count "5" sets the flag to "1", the label
				// to "赞(5)" and, for a logged-in user, the icon to yellow.
				case 9:
					if (msg.arg1 >= 0) {
						try {
							JSONObject jsonObj = new JSONObject(msg.getData()
									.getString("praise"));
							if (!jsonObj.has("errcode")
									|| jsonObj.getString("errcode").equals(
											"100000")) {
								JSONArray array = jsonObj.getJSONArray("result");
								LogUtils.DebugLog("raiseHandler = "
										+ msg.getData());
								JSONObject jsonObjRadio = array
										.getJSONObject(0);
								praise_status_flag = jsonObjRadio
										.getString("my_praise");
								praise_count = jsonObjRadio
										.getString("praise_count");
								if (!TextUtils.isEmpty(praise_count)) {
									zanText.setText("赞(" + praise_count
											+ ")");
								} else {
									zanText.setText("赞(0)");
								}

								// This reply only ever turns the icon yellow and never resets it;
								// initIntent and raiseHandler set the plain icon.
								if (UserManager.getInstance()
										.isLogin()) {
									if (!praise_status_flag.equals("0")) {
										// 用户赞过了
										zanImageView
										.setImageResource(R.drawable.yellow_zan);
									}
								}
							}
						} catch (JSONException e) {
							LogUtils.PST(e);
						}

					}
					break;
				}
			}
		}
	};

	public Handler raiseHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			LogUtils.DebugLog("用户get: " + msg.what + " msg.arg1: " + msg.arg1
					+ "msg.getData(): " + msg.getData());
			if (!isFinishing()) {
				// Hidden for every message, including codes other than 9, because SendRaise2Server
				// showed it.
				hideWaitDialog();
				switch (msg.what) {
				case 9:
					if (msg.arg1 >= 0) {
						try {
							JSONObject jsonObj = new JSONObject(msg.getData()
									.getString("praise"));
							if (!jsonObj.has("errcode")
									|| jsonObj.getString("errcode").equals(
											"100000")) {
								JSONArray array = jsonObj.getJSONArray("result");
								LogUtils.DebugLog("raiseHandler = "
										+ msg.getData());
								JSONObject jsonObjRadio = array
										.getJSONObject(0);
								praise_status_flag = jsonObjRadio
										.getString("my_praise");
								praise_count = jsonObjRadio
										.getString("praise_count");
								if (!TextUtils.isEmpty(praise_count)) {
									zanText.setText("赞(" + praise_count
											+ ")");
								} else {
									zanText.setText("赞(0)");
								}
								if (!praise_status_flag.equals("0")) {
									// 用户赞过了
									zanImageView
											.setImageResource(R.drawable.yellow_zan);
								}
							} else {
								// A rejected praise sets the flag back to "0" so the user can tap
								// again, and restores the plain icon.
								praise_status_flag = "0";
								zanImageView.setImageResource(R.drawable.good);
								CommUtils.showToast(
										NewDJDetailsActivity.this, "赞失败");
							}
						} catch (JSONException e) {
							LogUtils.PST(e);
						}
					} else {
						// A negative arg1 is treated like a rejection.
						praise_status_flag = "0";
						zanImageView.setImageResource(R.drawable.good);
						CommUtils.showToast(
								NewDJDetailsActivity.this, "赞失败");
					}
					break;
				}
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Requeries the praise state each time the screen returns to the foreground. It is skipped
		// until page data exists, and initData sends the first query.
		if (mPage != null && mPage.mData != null && mPage.mData.size() > 0) {
			DjDetailsPageData data = mPage.mData.get(0);
			QueryRaise2Server(data.dj.id, 0);
		}
	}
}
