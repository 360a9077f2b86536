package cn.soltetro.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.soltetro.protocol.GeneralBaseData;

/**
 * 打开与关闭界面
 */
public class ActivityUtils {

	public static void startActivity(Context context, Intent intent) {
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static void startActivity(Context context, Class<?> cls) {
		startActivity(context, new Intent(context, cls));
	}

	public static void finishActivity(Activity activity) {
		if (activity != null) {
			activity.finish();
		}
	}
	// ---- [B] playback ----
	// 播放data的第index项(没有播放界面); data为null时播放照旧
	public static void startPlayActivity(Context context, cn.soltetro.protocol.BaseListData data, int index) {
		if (data != null) {
			PlayManager.getInstance().play(data, index, context);
		}
	}

	public static void startHistoryPlayActivity(Context context) {
		startActivity(context, InternetRadio.all.NewHistoryPlayActivity.class);
	}
	// ---- [C] account ----
	public static void startLoginActivity(Context context) {
		startActivity(context, InternetRadio.all.LoginActivity.class);
	}
	// ---- [D] categories and stations ----
	// 分类列表页(ClassifyMain): url为列表的接口名, id为分类id
	public static void startGeneralListActivity(Context context, String title, String id, String url) {
		Intent intent = new Intent(context, InternetRadio.all.ClassifyMain.class);
		intent.putExtra("TITLE", title);
		intent.putExtra("ID", id);
		intent.putExtra("URL", url);
		startActivity(context, intent);
	}

	// 电台详情页(ChannelInformation)
	public static void startRadioDetailsActivity(Context context, GeneralBaseData data) {
		Intent intent = new Intent(context, InternetRadio.all.ChannelInformation.class);
		intent.putExtra("TITLE", data.name);
		intent.putExtra("ID", data.id);
		intent.putExtra("URL", data.url);
		startActivity(context, intent);
	}

	// 添加自定义电台(CustomRadio)
	public static void startCustomRadioActivity(Context context) {
		Intent intent = new Intent(context, InternetRadio.all.CustomRadio.class);
		startActivity(context, intent);
	}
	// ---- [F] weibo ----
	// 电台的微博(MicroblogDJ): 经getRadioWeiboIds取电台第一位主播的微博帐号; 没有时不打开
	public static void startMicroBlogMainActivity(final Context context, String radioId) {
		String para = CommUtils.GetEncryptPara(CommUtils.GetCommonParameter("chi=" + CommUtils.ToEncoder(radioId)));
		new com.weibo.android.api.StatusesAPI(null).getCurrentDJArray("action=getRadioWeiboIds&" + para + "&format=json",
				new android.os.Handler(android.os.Looper.getMainLooper()) {
					public void handleMessage(android.os.Message msg) {
						com.weibo.android.api.IDS ids = (com.weibo.android.api.IDS) msg.getData().getSerializable("currentIDS");
						for (int i = 0; ids != null && i < ids.currentIDS.size(); i++) {
							com.weibo.android.api.IDS.Item item = ids.currentIDS.get(i);
							if ("dj".equals(item.Name)) {
								com.weibo.android.model.User user = new com.weibo.android.model.User();
								user.setUid(item.ID);
								user.setName(item.RealName);
								user.setOwnerID(item.OwnerID);
								user.setRaiseType("dj");
								Intent intent = new Intent(context, com.weibo.android.ui.MicroblogDJ.class);
								intent.putExtra("com.weibo.android.user", user);
								startActivity(context, intent);
								return;
							}
						}
					}
				});
	}
	// ---- [G] web pages ----
	// 联通免流量的网页(订购、退订、查询), 在Unicon_Web中打开
	public static void startWap(Context context, String url) {
		Intent intent = new Intent(context, InternetRadio.all.Unicon_Web.class);
		intent.putExtra("internetradio.all.action_page", url);
		startActivity(context, intent);
	}

	// 系统浏览器
	public static void startWapBrowser(Context context, String url) {
		startActivity(context, new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(url)));
	}

	// 应用内网页(活动页等)
	public static void startWebView(Context context, String url, String title) {
		Intent intent = new Intent(context, InternetRadio.all.SolteTro_Action.class);
		intent.putExtra("internetradio.all.action_page", url);
		intent.putExtra("internetradio.all.action_title", title);
		startActivity(context, intent);
	}
	// ---- [I] timers ----
	// 定时播放的设定界面
	public static void startTimerPlaySetActivity(Context context) {
		startActivity(context, InternetRadio.all.alarm.SetAlarm.class);
	}
	// ---- [J] comments ----
	public static void startAodDetailsActivity(Context context, cn.soltetro.protocol.GeneralBaseData data) {
		Intent intent = new Intent(context, InternetRadio.all.NewDemandDetailsActivity.class);
		intent.putExtra("URL", ""); // 详情页的请求地址, 空时请求服务器
		intent.putExtra("ID", data.id);
		startActivity(context, intent);
	}

	public static void startChapterDetailsActivity(Context context, cn.soltetro.protocol.GeneralBaseData data) {
		Intent intent = new Intent(context, InternetRadio.all.NewChapterDetailsActivity.class);
		intent.putExtra("URL", ""); // 详情页的请求地址, 空时请求服务器
		intent.putExtra("ID", data.id);
		startActivity(context, intent);
	}

	// 评论列表(AlbumCommentActivity): type为aod, chapter, album, program, dj
	public static void startCommentActivity(Context context, String id, String name, String type) {
		Intent intent = new Intent(context, InternetRadio.all.AlbumCommentActivity.class);
		intent.putExtra("ID", id);
		intent.putExtra("Name", name);
		intent.putExtra("Type", type);
		startActivity(context, intent);
	}

	// 发表评论(ShareActivity): data为评论对象(rid, rtp), name为对象的名称
	public static void startShareActivity(Context context, cn.soltetro.protocol.UploadCommentData data, String name) {
		Intent intent = new Intent(context, InternetRadio.all.ShareActivity.class);
		intent.putExtra("data", data);
		intent.putExtra("Name", name);
		startActivity(context, intent);
	}
	// ---- [K] main screen ----
	// 专辑详情页(AlbumDetailsActivity): url为专辑地址, id为专辑id
	public static void startAlbumDetailsActivity(Context context, String url, String id) {
		Intent intent = new Intent(context, InternetRadio.all.AlbumDetailsActivity.class);
		intent.putExtra("URL", url);
		intent.putExtra("ID", id);
		startActivity(context, intent);
	}
}
