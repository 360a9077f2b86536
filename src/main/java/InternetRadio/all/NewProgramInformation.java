/*
 * Shows the details of one radio program: its name, play time, comment count, introduction, DJ
 * pictures, and a list fed by NewProgramInforAdapter below a header view. onCreate binds the
 * header and list views and wires the click listeners. It then reads the URL and ID extras and
 * builds a ProgramDetailsPage on a background thread. The page reports back through mHandler:
 * InitLocalDataFinish draws whatever was loaded and starts a refresh, and the refresh answers with
 * MSG_WHAT_OK (redraw) or MSG_WHAT_FAIL (failure layout when empty). Every drawing and click path
 * reads only mPage.mData.get(0).
 */
package InternetRadio.all;

import InternetRadio.all.alarm.AddedTimer;
import InternetRadio.all.lib.SolteTroApplication;
import InternetRadio.all.lib.BaseSecondFragmentActivity;
import InternetRadio.all.lib.SecondActivityTitleFragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.soltetro.protocol.DjData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.ProgramData;
import cn.soltetro.protocol.ProgramDetailsPage;
import cn.soltetro.protocol.ProgramDetailsPageData;
import cn.soltetro.protocol.RadioData;
import cn.soltetro.protocol.RadioListData;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.UserManager;

import com.weibo.android.api.IDS;
import com.weibo.android.api.StatusesAPI;
import com.weibo.org.json.JSONArray;
import com.weibo.org.json.JSONException;
import com.weibo.org.json.JSONObject;

import java.text.ParseException;
import java.util.Vector;

/** 新版本 节目信息界面
 *
 */
public class  NewProgramInformation extends BaseSecondFragmentActivity {
	private LinearLayout mLinearLayout;
	private ListView listView;
	private NewProgramInforAdapter mAdapter;
	private TextView tv_program_name;
	private SecondActivityTitleFragment fragment;
	private ProgramDetailsPage mPage;
	private RelativeLayout nullLayout;
	private LinearLayout radioLayout;
	private LinearLayout programComment;
	private LinearLayout KeepMoving;
	private LinearLayout bt_play_nexttime;
	private View headView;
	private TextView play_time;
	private TextView comment_count;
	private ImageView WeakUPLayoutImage;
	private TextView tv_introduction_details;
	private RelativeLayout ll_introduction;
	private ImageView intro_control;
	private TextView tmp_textview;
	private TextView nexttime_text;
	/**
	 * Message code passed with each DJ screen-name request; mHandler gets the reply under this
	 * code and adds the name to djName.
	 */
	public final int BindSuccessNoShowMessage = 1002;

	/**
	 * This must not clash with the other message codes the same handler receives:
	 * ProgramDetailsPage.MSG_WHAT_OK, MSG_WHAT_FAIL, 1 and 1002.
	 */
	private final int InitLocalDataFinish = 100;
	/**
	 * The url and id come from the latest intent; id is also handed to mPage.refresh once the
	 * first load finishes.
	 */
	private String url;
	private String id;
	/**
	 * Static, so it is shared by every instance of this screen; only message 1 in mHandler writes
	 * it.
	 */
	private static IDS ids;
	/**
	 * Gathers DJ screen names from the replies. initIntent clears it so a new intent starts empty,
	 * and mHandler skips names already present.
	 */
	private Vector<String> djName = new Vector<String>();
	/**
	 * initAlarm sets it when the current time falls inside the next play slot; while it is true,
	 * the next-time button starts playback instead of setting an alarm.
	 */
	private boolean isToPlay = false;//判断节目是否正在播出
	/**
	 * Holds the introduction's character count, not its line count; initData compares it against
	 * 80.
	 */
	private int textViewLine = 1;

	/**
	 * Extras keys read by initIntent; callers must supply both under these names.
	 */
	public static final String S_URL = "URL";
	public static final String S_ID = "ID";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.new_program_infomation_8_2);

		findHeadViewById();
		findViewById();
		ListSetAdapter();

		setListener();
		initIntent(getIntent());
	}

	/**
	 * The listeners that check mPage do nothing while it is null or has no entries, because the
	 * first entry is their only data source.
	 */
	private void setListener() {
		radioLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPage != null && mPage.mData != null && mPage.mData.size() > 0) {
					// The first entry may lack a radio; a toast shows instead of opening the radio
					// details.
					if (mPage.mData.get(0).radio == null) {
						LogUtils.ShowToast(NewProgramInformation.this, getString(R.string.no_radio_info), Toast.LENGTH_SHORT);
						return;
					}
					//进入电台信息界面
					ProgramDetailsPageData data = mPage.mData.get(0);
					GeneralBaseData gb = data.radio;
					ActivityUtils.startRadioDetailsActivity(NewProgramInformation.this, gb);
				}
			}
		});
		programComment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPage != null && mPage.mData.size() > 0) {
					ProgramData data = mPage.mData.get(0).program;
					ActivityUtils.startCommentActivity(NewProgramInformation.this,
							data.id, data.name, "program");
				}
			}
		});
		KeepMoving.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPage != null && mPage.mData.size() > 0) {
					ProgramData data = mPage.mData.get(0).program;
					//进入微博信息界面
					ActivityUtils.startMicroBlogMainActivity(NewProgramInformation.this, data.radio.id);
				}
			}
		});
		bt_play_nexttime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPage != null && mPage.mData.size() > 0) {
					// There are three cases. While the program is on air, its radio opens in the
					// player at position 0. Without a radio, a toast shows. Otherwise
					// AddedTimer.Add runs with the first entry.
					if (isToPlay) {//在播放中
						RadioData d = mPage.mData.get(0).radio;
						ActivityUtils.startPlayActivity(NewProgramInformation.this, RadioListData.createListData(d), 0);
						return;
					} else if (mPage.mData.get(0).radio == null) {
						LogUtils.ShowToast(NewProgramInformation.this, getString(R.string.no_radio_info), Toast.LENGTH_SHORT);
					} else {
						ProgramDetailsPageData data = mPage.mData.get(0);
						// A new Button that is never placed on screen is handed to AddedTimer.Add.
						int i = AddedTimer.Add(NewProgramInformation.this, new Button(NewProgramInformation.this), data);
						// A result of -1 or 1 shows the clock image; any other result shows
						// clock_false.
						if (i != -1 && i != 1) {
							WeakUPLayoutImage.setImageResource(R.drawable.clock_false);
						} else {
							WeakUPLayoutImage.setImageResource(R.drawable.clock);
						}
					}
				}
			}
		});

		// Starts unclickable; initData makes it clickable only for introductions over 80
		// characters, and only when getScreenOrientation() is true.
		tv_introduction_details.setClickable(false);

		tv_introduction_details.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ProgramDetailsPageData data = mPage.mData.get(0);
				// more_show_flag true means the text is collapsed, so the click expands it to the
				// full text with the close icon. Otherwise it collapses the text: eight spaces
				// plus the introduction, cut to 80 characters, then "...". For a 100-character
				// introduction, that shows its first 72 characters.
				if (more_show_flag) {
					more_show_flag = false;
					String tempstring = "        " + data.program.introduction;
					tv_introduction_details.setText(tempstring);
					// Clearing the ellipsize setting lets the expanded text show in full instead
					// of being cut by the view.
					tv_introduction_details.setEllipsize(null);
					CommUtils.setCacheImageResource(NewProgramInformation.this, intro_control, R.drawable.intro_close);
				} else {
					more_show_flag = true;
					String tempstring = "        " + data.program.introduction;
					tempstring = tempstring.substring(0, 80) + "...";
					tv_introduction_details.setText(tempstring);

					CommUtils.setCacheImageResource(NewProgramInformation.this, intro_control, R.drawable.intro_open);

				}
			}

		});


	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Reloads for the new extras before handing the intent to the base class.
		initIntent(intent);
		super.onNewIntent(intent);
	}

	private void initIntent(Intent intent) {
		// Old names are dropped so a different program's DJs don't mix in.
		djName.clear();
		Bundle b = intent.getExtras();
		// Without extras nothing loads; only a log line is written.
		if (b != null) {
			url = b.getString(S_URL);
			LogUtils.DebugLog("My_program_S_URL:" + url);
			id = b.getString(S_ID);
			LogUtils.DebugLog("My_program_S_ID:" + id);
			initLocalData(url, id);
		} else
			LogUtils.DebugLog("请传入正确的参数：URL ID");
	}

	/**
	 * The ProgramDetailsPage is built off the main thread, and the finish message is posted after
	 * mPage is assigned. This way the handler sees the built page and does the view work on the
	 * main thread.
	 */
	private void initLocalData(final String url, final String id) {
		new Thread() {
			public void run() {
				super.run();
				mPage = new ProgramDetailsPage(url, id, mHandler, NewProgramInformation.this, true);
				mHandler.sendEmptyMessage(InitLocalDataFinish);
			}
		}.start();
	}

	/**
	 * Called after the first load and after each successful refresh; each call overwrites the
	 * header from the first entry. With no entries nothing is touched.
	 */
	protected void initData() {
		if (mPage.mData.size() > 0) {
			nullLayout.setVisibility(View.GONE);
			ProgramDetailsPageData data = mPage.mData.get(0);
			LogUtils.DebugLog("节目名称：" + data.program.name);
			tv_program_name.setText(data.program.name);
			comment_count.setText("评论(" + data.program.comment_count + ")");
			// Shows the next play slot as start-end, with both parts taken from
			// getNextProgramPlayTimeData().
			play_time.setText("播出时间:" + data.program.getNextProgramPlayTimeData().start_time + "-" + data.program.getNextProgramPlayTimeData().end_time);
			// An empty introduction leaves ll_introduction as it was, because only this branch
			// makes it visible.
			if (!"".equals(data.program.introduction)) {
				tv_introduction_details.setText(data.program.introduction);
				tmp_textview.setText(data.program.introduction);
				LogUtils.DebugLog("节目简介：" + data.program.introduction);
				// This counts characters: an 81-character introduction passes the 80 limit below,
				// and an 80-character one does not.
				textViewLine = tmp_textview.getText().toString().length();
				tmp_textview.setVisibility(View.GONE);
				// The activity itself serves as the touch listener for both text views.
				tv_introduction_details.setOnTouchListener(this);
				tmp_textview.setOnTouchListener(this);
				
				// Long introductions are collapsed to 80 characters when getScreenOrientation() is
				// true, which matches the starting value of more_show_flag. Otherwise the full
				// text shows and the expand icon is hidden.
				if (textViewLine > 80) {
					if (SolteTroApplication.getScreenOrientation()){
						tv_introduction_details.setClickable(true);
						String tempstring = "        " +data.program.introduction;
						tempstring = tempstring.substring(0, 80) + "...";
						tv_introduction_details.setText(tempstring);
						CommUtils.setCacheImageResource(this, intro_control, R.drawable.intro_open);
					}else{
						tv_introduction_details.setClickable(false);
						String tempstring = "        " +data.program.introduction;
						SpannableString tSS=new SpannableString(tempstring);
						tv_introduction_details.setText(tSS);
						intro_control.setVisibility(View.GONE);
					}
				} else
					tv_introduction_details.setClickable(false);

				ll_introduction.setVisibility(View.VISIBLE);
			}

			// The list below the header shows the first entry's own mData.
			mAdapter.setAodListData(data.mData);
			mAdapter.notifyDataSetChanged();
			addDjInfo();
			initAlarm();
		}
	}

	/**
	 * Rebuilds the DJ strip. Old views are removed only when there are DJs, so an empty DJ list
	 * keeps the previous strip. Each DJ gets a screen-name request and one inflated view: the
	 * landscape layout when getScreenOrientation() is false, the other layout when it is true.
	 */
	private void addDjInfo() {
		final ProgramDetailsPageData data = mPage.mData.get(0);
		if (data.dj != null && data.dj.size() > 0) {
			mLinearLayout.removeAllViews();
			for (int i = 0; i < data.dj.size(); i++) {
				DjData dj1 = data.dj.get(i);
				// Replies come back to mHandler under BindSuccessNoShowMessage, one per DJ, in no
				// fixed order.
				CommUtils.getWeiboScreenName(this, UserManager.getInstance().getToken(), dj1.sina_weibo_id, mHandler, BindSuccessNoShowMessage, 0);
				if(!SolteTroApplication.getScreenOrientation()){
					View view = View.inflate(this, R.layout.pro_info_dj_header_image_landspace, null);
					RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.dj_detail_layout);
					DjData dj = data.dj.get(i);
					ImageView iv_dj_photo = (ImageView) view.findViewById(R.id.iv_dj_photo);
					LogUtils.DebugLog("DJ_PIC" + dj.logo + "+++");
					CommUtils.SetImage(iv_dj_photo, dj.logo, 2);
					// The index is stored in the tag because the anonymous listener cannot capture
					// the changing loop variable i. On release the tag picks the DJ from the same
					// list.
					view.setTag(i);
					view.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							if (event.getAction() == MotionEvent.ACTION_UP) {
								Integer index = (Integer) v.getTag();
								DjData d = data.dj.get(index);
								if (d != null)
									d.onClick(NewProgramInformation.this);
							}
							// Consuming every event, not only ACTION_UP, keeps the gesture on this
							// view, so the release reaches it.
							return true;
						}
					});
					mLinearLayout.addView(view);
				}else{
					View view = View.inflate(this, R.layout.pro_info_dj_header_image, null);
					RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.dj_detail_layout);
					DjData dj = data.dj.get(i);
					ImageView iv_dj_photo = (ImageView) view.findViewById(R.id.iv_dj_photo);
					LogUtils.DebugLog("DJ_PIC" + dj.logo + "+++");
					CommUtils.SetImage(iv_dj_photo, dj.logo, 2);
					view.setTag(i);
					view.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							if (event.getAction() == MotionEvent.ACTION_UP) {
								Integer index = (Integer) v.getTag();
								DjData d = data.dj.get(index);
								if (d != null)
									d.onClick(NewProgramInformation.this);
							}
							return true;
						}
					});
					mLinearLayout.addView(view);
				}
			}
		}
	}

	/**
	 * Must run after findHeadViewById; the header is added before setAdapter, which older Android
	 * versions require.
	 */
	private void ListSetAdapter() {
		listView.addHeaderView(headView);
		mAdapter = new NewProgramInforAdapter(this);
		listView.setAdapter(mAdapter);
	}

	/**
	 * This overload takes no argument, so the calls inside go to the framework's
	 * findViewById(int), not back to itself.
	 */
	private void findViewById() {
		listView = (ListView) findViewById(R.id.listView);
		nullLayout = (RelativeLayout) findViewById(R.id.failLayout);
		fragment = (SecondActivityTitleFragment) getSupportFragmentManager().findFragmentById(R.id.title);
		// Finds the title fragment in the activity layout and sets its title text.
		fragment.setTitleText("节目信息");
	}

	/**
	 * The header is inflated with no parent, so its children are found through headView rather
	 * than the activity layout.
	 */
	private void findHeadViewById() {
		headView = LayoutInflater.from(this).inflate(R.layout.pro_info_list_header, null);
		mLinearLayout = (LinearLayout) headView.findViewById(R.id.mLinearLayout);
		tv_program_name = (TextView) headView.findViewById(R.id.tv_program_name);
		play_time = (TextView) headView.findViewById(R.id.play_time);
		comment_count = (TextView) headView.findViewById(R.id.comment_count);
		radioLayout = (LinearLayout) headView.findViewById(R.id.radioLayout);
		programComment = (LinearLayout) headView.findViewById(R.id.programComment);
		KeepMoving = (LinearLayout) headView.findViewById(R.id.KeepMoving);
		bt_play_nexttime = (LinearLayout) headView.findViewById(R.id.bt_play_nexttime_lqayout);
		WeakUPLayoutImage = (ImageView) headView.findViewById(R.id.bt_play_nexttime_lqayout_image);


		ll_introduction = (RelativeLayout) headView.findViewById(R.id.ll_introduction);
		tv_introduction_details = (TextView) headView.findViewById(R.id.tv_introduction_details);
		intro_control = (ImageView) headView.findViewById(R.id.intro_control);
		tmp_textview = (TextView) headView.findViewById(R.id.tmp_textview);
		nexttime_text = (TextView) headView.findViewById(R.id.nexttime_text);

	}

	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Messages arriving after the screen starts finishing are ignored, so no views are
			// updated on a closing screen.
			if (!NewProgramInformation.this.isFinishing()) {
				switch (msg.what) {
					// First shows whatever the page loaded locally, then asks for fresh data. The
					// answer comes back as MSG_WHAT_OK (data) or MSG_WHAT_FAIL (nothing). The wait
					// dialog appears only when there was no local data to show.
					case InitLocalDataFinish:
						initData();
						mPage.refresh(id);
						if (mPage == null || mPage.mData.size() == 0) {
							showWaitDialog();
						}
						break;
					case ProgramDetailsPage.MSG_WHAT_OK: // 数据请求成功
						hideWaitDialog();
						initData();
						// After fresh data, a logged-in user's client sends QueryRaise2Server with
						// flag 0 for the program id.
						if (UserManager.getInstance().isLogin() && mPage.mData.size() > 0) {
							ProgramDetailsPageData data = mPage.mData.get(0);
							QueryRaise2Server(data.program.id, 0);
						}
						break;
					case ProgramDetailsPage.MSG_WHAT_FAIL: // 请求不到数据时的显示
						hideWaitDialog();
						// A failure shows failLayout only when nothing was loaded; otherwise the
						// loaded data stays on screen.
						if (mPage == null || mPage.mData.size() == 0) {
							nullLayout.setVisibility(View.VISIBLE);
						} else {
							nullLayout.setVisibility(View.GONE);
						}
						break;
					case BindSuccessNoShowMessage:
						Bundle bundle1 = msg.getData();
						// Replies without a screen_name string, and repeated names, are skipped.
						if (bundle1 != null && bundle1.getString("screen_name") != null && !djName.contains(bundle1.getString("screen_name")))
							djName.add(bundle1.getString("screen_name"));
						break;

					case 1:
						// A non-negative arg1 stores the serialized IDS from "currentIDS" in the
						// static ids and logs each entry; a negative arg1 only logs.
						if (msg.arg1 >= 0) {
							ids = (IDS) msg.getData().getSerializable("currentIDS");

							int count = ids.currentIDS.size();
							LogUtils.DebugLog("weibodata DJ count: " + count);
							for (int i=0; i < count; i++)
							{
								LogUtils.DebugLog("weibodata ID "+ ids.currentIDS.get(i).ID);
								LogUtils.DebugLog("weibodata Name "+ ids.currentIDS.get(i).Name);
								LogUtils.DebugLog("weibodata RealName "+ ids.currentIDS.get(i).RealName);
								LogUtils.DebugLog("weibodata Praise_count "+ ids.currentIDS.get(i).Praise_count);
								LogUtils.DebugLog("weibodata OwnerID "+ ids.currentIDS.get(i).OwnerID);
							}
						} else
						{
							LogUtils.DebugLog("Lumo 获取微博引导失败");
						}

				}
			}
		}
	};

	/**
	 * Receives the reply to QueryRaise2Server under code 9. It parses the "praise" string as JSON
	 * and reads the first object of its "result" array; nothing on screen changes here.
	 */
	public Handler raiseQueryHandler = new Handler() {
		public void handleMessage(Message msg) {
			LogUtils.DebugLog("用户get: " + msg.what + " msg.arg1: " + msg.arg1 + "msg.getData(): " + msg.getData());
			if (!NewProgramInformation.this.isFinishing()) {
				switch (msg.what) {
					case 9: // 点赞结果
						if (msg.arg1 >= 0) {
							JSONObject jsonObj;
							try {
								jsonObj = new JSONObject(msg.getData().getString("praise"));
								// A reply with no errcode counts as success; any errcode other
								// than "100000" ends handling.
								if (jsonObj.has("errcode") && !jsonObj.getString("errcode").equals("100000")) {// 服务器处理失败
									break;
								}
								JSONArray array = jsonObj.getJSONArray("result");
								LogUtils.DebugLog("raiseHandler = " + msg.getData());
								JSONObject jsonObj1 = array.getJSONObject(0);
							} catch (JSONException e) {
								// Bad JSON is only logged.
								LogUtils.PST(e);
							}
						}
						break;
					default:
						break;
				}
			}
		}
	};

	/**
	 * True while the introduction shows collapsed; it starts true because initData collapses long
	 * text.
	 */
	private boolean more_show_flag = true;

	/**
	 * Builds ari, aro and arv as encoded pairs plus the common parameters, then runs the whole
	 * string through GetEncryptPara. The action and format are added outside the encrypted part.
	 * With flag 0 the plain text is "ari=<id>&aro=program&arv=0&<common>". The reply goes to
	 * raiseQueryHandler.
	 */
	private void QueryRaise2Server(String id, int flag) {
		StatusesAPI statusApi = new StatusesAPI(null);
		String para1 = CommUtils.GetCommonParameter();
		String raiseType = "program";
		String paraRaise = "ari=" + CommUtils.ToEncoder(id) + "&aro=" + CommUtils.ToEncoder(raiseType) + "&arv="
				+ CommUtils.ToEncoder(Integer.toString(flag)) + "&" + para1;
		paraRaise = CommUtils.GetEncryptPara(paraRaise);
		paraRaise = "action=appraiseRadio&" + paraRaise + "&format=json";
		LogUtils.DebugLog("paraRaise = " + paraRaise);
		statusApi.appRaiseRadio(paraRaise, raiseQueryHandler);
	}

	/**
	 * Sets the alarm image from checkAlarm for the radio id and the next start time: -1 or 1 gives
	 * clock_false, 2 gives clock, and any other value leaves the image as it was.
	 */
	private void initAlarm() {
		if (mPage.mData.size() > 0) {
			ProgramDetailsPageData data = mPage.mData.get(0);
			int rid = AddedTimer.checkAlarm(this, data.radio.id, data.program.getNextProgramPlayTimeData().start_time);
			LogUtils.DebugLog("查询是否预约 ："+rid);
			if (rid != -1 && rid != 1) {
				if (rid == 2) {
					WeakUPLayoutImage.setImageResource(R.drawable.clock);
				}
			} else {
				WeakUPLayoutImage.setImageResource(R.drawable.clock_false);
			}
			LogUtils.DebugLog("节目开始时间："+data.program.getNextProgramPlayTimeData().start_time);
			LogUtils.DebugLog("节目结束时间："+data.program.getNextProgramPlayTimeData().end_time);
			try {
				// Inside the play slot, the play arrow and the label "播放" replace the alarm state.
				// Outside it, only isToPlay is cleared; the label is not reset here.
				if (CommUtils.isCurrentTimeBetween(data.program.getNextProgramPlayTimeData().start_time,
						data.program.getNextProgramPlayTimeData().end_time)) {
					WeakUPLayoutImage.setImageResource(R.drawable.bt_demand_arr);
					nexttime_text.setText("播放");
					isToPlay = true;
				} else
					isToPlay = false;
			} catch (ParseException e) {
				LogUtils.PST(e);
			}
		}
	}
}
