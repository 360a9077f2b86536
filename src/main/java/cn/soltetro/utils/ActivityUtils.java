/*
 * Helpers that build Intents for the app's screens and send them all through one startActivity,
 * which adds FLAG_ACTIVITY_NEW_TASK when the context is not an Activity. Most helpers set the
 * TITLE, ID and URL extras the target screens read; the comment helpers use ID, Name and Type, or
 * a serialized UploadCommentData. startMicroBlogMainActivity is asynchronous: it asks for the
 * radio's weibo ids and opens MicroblogDJ from a main-thread callback. startPlayActivity opens no
 * screen and hands playback to PlayManager.
 */
package cn.soltetro.utils;

import InternetRadio.all.AlbumCommentActivity;
import InternetRadio.all.AlbumDetailsActivity;
import InternetRadio.all.ChannelInformation;
import InternetRadio.all.ClassifyMain;
import InternetRadio.all.CustomRadio;
import InternetRadio.all.LoginActivity;
import InternetRadio.all.NewChapterDetailsActivity;
import InternetRadio.all.NewDemandDetailsActivity;
import InternetRadio.all.NewHistoryPlayActivity;
import InternetRadio.all.ShareActivity;
import InternetRadio.all.SolteTro_Action;
import InternetRadio.all.Unicon_Web;
import InternetRadio.all.alarm.SetAlarm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.soltetro.protocol.BaseListData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.UploadCommentData;

import com.weibo.android.api.IDS;
import com.weibo.android.api.StatusesAPI;
import com.weibo.android.model.User;
import com.weibo.android.ui.MicroblogDJ;

/**
 * 打开与关闭界面
 */
public class ActivityUtils {

	public static void startActivity(Context context, Intent intent) {
		// Android refuses to start an activity from a non-Activity context unless
		// FLAG_ACTIVITY_NEW_TASK is set, so the flag is added only then. An Activity context keeps
		// the task it is already in.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static void startActivity(Context context, Class<?> cls) {
		startActivity(context, new Intent(context, cls));
	}

	public static void finishActivity(Activity activity) {
		// A null activity is ignored, so callers may pass one that is absent.
		if (activity != null) {
			activity.finish();
		}
	}

	// 播放data的第index项(没有播放界面); data为null时播放照旧
	public static void startPlayActivity(Context context, BaseListData data, int index) {
		// A null list does nothing; index is passed to PlayManager unchecked.
		if (data != null) {
			PlayManager.getInstance().play(data, index, context);
		}
	}

	public static void startHistoryPlayActivity(Context context) {
		startActivity(context, NewHistoryPlayActivity.class);
	}

	public static void startLoginActivity(Context context) {
		startActivity(context, LoginActivity.class);
	}

	// 分类列表页(ClassifyMain): url为列表的接口名, id为分类id
	public static void startGeneralListActivity(Context context, String title, String id, String url) {
		Intent intent = new Intent(context, ClassifyMain.class);
		intent.putExtra("TITLE", title);
		intent.putExtra("ID", id);
		intent.putExtra("URL", url);
		startActivity(context, intent);
	}

	// 电台详情页(ChannelInformation)
	public static void startRadioDetailsActivity(Context context, GeneralBaseData data) {
		// Sets the same extras as GeneralBaseData.onClick does for type 2, so both paths open
		// ChannelInformation the same way.
		Intent intent = new Intent(context, ChannelInformation.class);
		intent.putExtra("TITLE", data.name);
		intent.putExtra("ID", data.id);
		intent.putExtra("URL", data.url);
		startActivity(context, intent);
	}

	// 添加自定义电台(CustomRadio)
	public static void startCustomRadioActivity(Context context) {
		Intent intent = new Intent(context, CustomRadio.class);
		startActivity(context, intent);
	}

	// 电台的微博(MicroblogDJ): 经getRadioWeiboIds取电台第一位主播的微博帐号; 没有时不打开
	public static void startMicroBlogMainActivity(final Context context, String radioId) {
		// The radio id is encoded, added to the common parameters and then encrypted by CommUtils.
		// The action name and format are put around it on the next line.
		String para = CommUtils.GetEncryptPara(CommUtils.GetCommonParameter("chi=" + CommUtils.ToEncoder(radioId)));
		new StatusesAPI(null).getCurrentDJArray("action=getRadioWeiboIds&" + para + "&format=json",
				new Handler(Looper.getMainLooper()) {
					public void handleMessage(Message msg) {
						IDS ids = (IDS) msg.getData().getSerializable("currentIDS");
						// A null IDS or a list with no dj entry ends the loop without opening
						// anything.
						for (int i = 0; ids != null && i < ids.currentIDS.size(); i++) {
							IDS.Item item = ids.currentIDS.get(i);
							// Only the first dj entry is used; the return after startActivity
							// stops later entries from opening more screens.
							if ("dj".equals(item.Name)) {
								User user = new User();
								user.setUid(item.ID);
								user.setName(item.RealName);
								user.setOwnerID(item.OwnerID);
								user.setRaiseType("dj");
								Intent intent = new Intent(context, MicroblogDJ.class);
								intent.putExtra("com.weibo.android.user", user);
								startActivity(context, intent);
								return;
							}
						}
					}
				});
	}

	// 联通免流量的网页(订购、退订、查询), 在Unicon_Web中打开
	public static void startWap(Context context, String url) {
		Intent intent = new Intent(context, Unicon_Web.class);
		intent.putExtra("internetradio.all.action_page", url);
		startActivity(context, intent);
	}

	// 系统浏览器
	public static void startWapBrowser(Context context, String url) {
		startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	// 应用内网页(活动页等)
	public static void startWebView(Context context, String url, String title) {
		// Uses the same action_page extra key as startWap, plus a title key.
		Intent intent = new Intent(context, SolteTro_Action.class);
		intent.putExtra("internetradio.all.action_page", url);
		intent.putExtra("internetradio.all.action_title", title);
		startActivity(context, intent);
	}

	// 定时播放的设定界面
	public static void startTimerPlaySetActivity(Context context) {
		startActivity(context, SetAlarm.class);
	}

	public static void startAodDetailsActivity(Context context, GeneralBaseData data) {
		// Only ID is passed; unlike onClick, no TITLE extra is set.
		Intent intent = new Intent(context, NewDemandDetailsActivity.class);
		intent.putExtra("URL", ""); // 详情页的请求地址, 空时请求服务器
		intent.putExtra("ID", data.id);
		startActivity(context, intent);
	}

	public static void startChapterDetailsActivity(Context context, GeneralBaseData data) {
		Intent intent = new Intent(context, NewChapterDetailsActivity.class);
		intent.putExtra("URL", ""); // 详情页的请求地址, 空时请求服务器
		intent.putExtra("ID", data.id);
		startActivity(context, intent);
	}

	// 评论列表(AlbumCommentActivity): type为aod, chapter, album, program, dj
	public static void startCommentActivity(Context context, String id, String name, String type) {
		Intent intent = new Intent(context, AlbumCommentActivity.class);
		intent.putExtra("ID", id);
		intent.putExtra("Name", name);
		intent.putExtra("Type", type);
		startActivity(context, intent);
	}

	// 发表评论(ShareActivity): data为评论对象(rid, rtp), name为对象的名称
	public static void startShareActivity(Context context, UploadCommentData data, String name) {
		Intent intent = new Intent(context, ShareActivity.class);
		// UploadCommentData is Serializable, so this uses the Serializable overload of putExtra
		// and the screen receives it under "data".
		intent.putExtra("data", data);
		intent.putExtra("Name", name);
		startActivity(context, intent);
	}

	// 专辑详情页(AlbumDetailsActivity): url为专辑地址, id为专辑id
	public static void startAlbumDetailsActivity(Context context, String url, String id) {
		// Unlike onClick for type 6, no TITLE extra is set.
		Intent intent = new Intent(context, AlbumDetailsActivity.class);
		intent.putExtra("URL", url);
		intent.putExtra("ID", id);
		startActivity(context, intent);
	}
}
