/*
 * Fetches the app's server configuration and caches the resources it points to on local storage. A
 * background thread first runs ReadKey, which loads stored credentials or requests a fresh
 * configuration through GetKey, and parserConfig fills the path and address fields from the
 * response. UpDateV then reports any version or channel change. After that, GetChannelList,
 * HttpGetAudioPack, HttpGetTimingAudioPack, GetWelcomePicture and GetWeiboSendPics download into
 * cache files, using the paths parsed earlier. Fields are written on worker threads and read
 * through the getters. CheckNewVersion repeats only the key and version steps and then posts
 * message 8 to UpdateHandler.
 */
package cn.soltetro.utils;

import InternetRadio.all.lib.SolteTroApplication;

import android.os.Handler;
import android.text.TextUtils;

import com.weibo.android.ui.Values;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every construction, including the one in getInstance, starts a background refresh at once.
 * Fields read right after construction may still hold their empty defaults.
 */
public class GetConf implements Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * Created lazily by getInstance; later calls reuse the same object and its cached fields.
	 */
	private static GetConf gGetConf = null;
	private String FullAreaPath = "";
	private String FullChannelPath = "";
	private String FullChannelCTPath = "";
	private String FullAlbumtypePath = "";
	private String FullAodChannelPath = "";
	/**
	 * UserID and Pwd come from the key file and are then overwritten by the userid and passwd
	 * values in the configuration response.
	 */
	private String UserID = "";
	private String Pwd = "";
	private String ActionPagePath = "";
	private String HotSearchPath = "";
	private String DiscussAddress = "";
	private String WelcomePath = "";
	private String LocalArea = "";
	private String AudioPack = "";
	private String RegisterAddress = "";// 注册网页的URL
	private String Interface = "";
	private String TimingAudioPack = "";
	private String DefaultChannel = "";
	private String ApkFilePath = "";
	private String ForceUpdate = "";
	private String updateContext = "";
	/**
	 * Rebuilt on every GetWeiboSendPics call; the URL at index i is cached as pic_i.jpg.
	 */
	private ArrayList<String> urlData;
	private int playMode = 1;
	/**
	 * Pipe-separated key line "userid|pwd|version|channel|center"; UpDateV needs at least five
	 * fields in it.
	 */
	private String m_KeyInfoString = "";
	private InitDataThread loadThread;
	/**
	 * Static, so one handler is shared by every instance; InitDataThread sends message 8 to it.
	 */
	public static Handler UpdateHandler = null;
	/**
	 * Most helpers return ERROR_UPDATEV (-1) on failure and 1 or NO_ERROR (0) on success.
	 */
	public final int ERROR_UPDATEV = -1;
	public final int NO_ERROR = 0;
	/**
	 * Type codes for GetChannelList; types 2 and 3 are handled there as bare literals.
	 */
	private final int AREA_LIST = 1;
	private final int ALL_CHANNEL_LIST = 4;
	private final int HOTSEARCH_LIST = 8;

	public GetConf() {
		refreshData();
	}

	public static GetConf getInstance() {
		if (gGetConf == null) {
			gGetConf = new GetConf();
		}
		return gGetConf;
	}

	/**
	 * 线程异步更新数据
	 */
	synchronized public void refreshData() {
		LogUtils.DebugLog("执行getconfig");
		Thread Th = new Thread() {
			@Override
			public void run() {
				CommUtils.setThreadPriorityNormal();
				try {
					ReadKey();
					UpDateV();

					//获取地区列表
					GetChannelList(FullAreaPath, AREA_LIST);
					//获取热词列表
					GetChannelList(HotSearchPath,HOTSEARCH_LIST);
					//全部频道列表
					GetChannelList(FullChannelPath,ALL_CHANNEL_LIST);
					//获取音频包信息
					HttpGetAudioPack();
					HttpGetTimingAudioPack();
					//欢迎页图片
					GetWelcomePicture();
					GetWeiboSendPics();//预先下载微博发送界面中用到的图片
				} catch (Exception ex) {

				}
			}
		};
		Th.start();
	}

	
	/**
	 * Requests action getWeiboSendPics, collects each pic_url and caches every image. Returns 1
	 * when the requests were made, or -1 on a null response, a non-100000 errcode or any
	 * exception.
	 */
	private int GetWeiboSendPics() {
		try {
			//微博发送界面中用到的图片
			urlData = new ArrayList<String>();
			InetAddress serverAddr = InetAddress.getByName(NetUtils.GetServerIPSync());
			String para1 = CommUtils.GetCommonParameter();
			String para = CommUtils.GetEncryptPara(para1);
			byte[] data = CommUtils.GetHttpURLData(serverAddr.getHostAddress(), "api/ServiceCenter.do",
									"action=" + "getWeiboSendPics" + "&" + para + "&"
													+ "format=json");
			if(data == null){
				return ERROR_UPDATEV;
			}
			String SearchResult = new String(data, "utf-8"); 
			JSONObject jsonObject = new JSONObject(SearchResult);
			// A response without errcode is treated as success.
			if (jsonObject.has("errcode")) {
				String errcode = jsonObject.getString("errcode");
				if (!errcode.equals("100000")) {
					return  ERROR_UPDATEV;
				}
            }
            JSONArray array = jsonObject.getJSONArray("result");
			int len = array.length();
			for (int i = 0; i < len; i++) {
				JSONObject jsonObjConf = array.getJSONObject(i);
				if(jsonObjConf.has("pic_url")){
					urlData.add(jsonObjConf.getString("pic_url"));
				}
			}
		} catch (Exception ex) {
			LogUtils.PST(ex);
			return ERROR_UPDATEV;
		}
		// 预加载发送微博时使用的图片
		if(urlData != null){
			for(int i = 0;i < urlData.size();i++){
				// Names follow list order: the third URL is stored as pic_2.jpg, so cached names
				// change if the server reorders the list.
				String src = "pic_" + i + ".jpg";
				String PicturefilePath = SolteTroApplication.gFilePath + src;
				NetUtils.getHttpDataUseCache(urlData.get(i),PicturefilePath);
			}
		} else {
			return ERROR_UPDATEV;
		}
		return 1;
	}

	private int GetWelcomePicture() {
		// Always returns 1; the result of the download is not checked.
		String PicturefilePath = SolteTroApplication.gFilePath + "welcome.dat";
		NetUtils.getHttpDataUseCache(WelcomePath,PicturefilePath);
		return 1;
	}

	private int HttpGetTimingAudioPack() {
		String filePath = SolteTroApplication.gFilePath + "timingAudio" + ".mp3";
		NetUtils.getHttpDataUseCache(TimingAudioPack,filePath);
		return 1;
	}

    /**
     * The pack is a sequence of records: a 4-byte ID, 4 skipped bytes, a 4-byte length, then that
     * many data bytes. Each record becomes a file named audio_<ID> in the same folder. Parsing
     * stops at ID 999999, at a short ID read, or at a length that is negative or larger than the
     * bytes left. Returns -1 if unpacking throws, otherwise 1.
     */
    private int HttpGetAudioPack() throws IOException {
		// The pack is downloaded into the folder this call empties, so old audio_<ID> files never
		// mix with new ones.
		DeleteAudioPack();//重新下载先清除原来的音频包文件
		String filePath = SolteTroApplication.gFileFolderAudioPack + "/" + "audiopack";
		File myFilePath = new File(filePath);
		NetUtils.getHttpDataUseCache(AudioPack,filePath);
		if(myFilePath.exists()){
			InputStream in = new FileInputStream(myFilePath);
			try {
				while (true) {
					byte[] tempbytes = new byte[4];
					if (in.read(tempbytes) < 4)  //文件不完整, 没有结束标志
						break;
					int ID = PlaybackEngine.GetIntFromBytes(tempbytes);

					// 999999 marks the last record and ends parsing.
					if (ID == 999999)  //结束标志
						break;

					tempbytes = new byte[4];
					// The second 4-byte field is read and discarded.
					in.read(tempbytes);

					tempbytes = new byte[4];
					in.read(tempbytes);
					int len = PlaybackEngine.GetIntFromBytes(tempbytes); //文件长度
					// Checking against available() stops a truncated record before a partial audio
					// file is written.
					if (len < 0 || len > in.available())
						break;
					tempbytes = new byte[len];
					in.read(tempbytes);

					// For example, a record with ID 12 is written to audio_12.
					String audiofilePath = SolteTroApplication.gFileFolderAudioPack + "/" + "audio_" + ID;
					File myAudioFilePath = new File(audiofilePath);
					if (!myAudioFilePath.exists()) {
						myAudioFilePath.createNewFile();
					}

					// Opening with append=false overwrites any earlier file for the same ID.
					FileOutputStream fos = new FileOutputStream(myAudioFilePath, false);

					fos.write(tempbytes);
					fos.close();
				}
			}catch (Exception e){
					LogUtils.PST(e);
					return ERROR_UPDATEV;
				}
			// The container is removed after unpacking, so only the audio_<ID> files remain. An
			// exception returns early and leaves the container in place.
			if(myFilePath.exists()){
				myFilePath.delete();
			}
		}
		return 1;
	}

	public String getForceUpdate() {
		return ForceUpdate;
	}

	public String getApkFilePath() {
		return ApkFilePath;
	}

	public String getDiscussAddress() {
		return DiscussAddress;
	}

	public String getUpdateContext() {
		return updateContext;
	}

	public int getPlayMode() {
		return playMode;
	}

	/**
	 * The file is rewritten only when the mode actually changes. WriteDefaultRadioFile writes
	 * DefaultChannel, not the mode value.
	 */
	public void setPlayMode(int mode) {
		if (playMode != mode) {
			playMode = mode;
			WriteDefaultRadioFile();
		}
	}

	public String getRegisterAddress() {
		return RegisterAddress;
	}

	public String getInterface() {
		return Interface;
	}

	public String getActionPagePath() {
		return ActionPagePath;
	}

	/**
	 * The key file is <gFilePath><gIntSysID>_idpwd.key. If it is missing, GetKey runs. If its
	 * first line contains "|", the credentials are read and the configuration is fetched here.
	 * Otherwise GetKey runs too. Returns 1 on success and -1 on failure; JSON errors are caught
	 * inside and do not fail the call.
	 */
	public int ReadKey() {
		try {
			// 查找key文件
			String filePath = SolteTroApplication.gFilePath + SolteTroApplication.gIntSysID + "_idpwd.key";

			File myFilePath = new File(filePath);
			if (!myFilePath.exists()) {
				LogUtils.DebugLog("soltetro ReadKey() no key file " + myFilePath.toString());
				int ret = GetKey();
				if (ret < 0) {
					LogUtils.DebugLog("soltetro GetKey() faild!");
					return -1;
				}
			} else {
				BufferedReader creader = new BufferedReader(new FileReader(filePath));
				String tempString = creader.readLine();
				int ret = NO_ERROR;
				// readLine returns null for an empty file, which takes the GetKey branch.
				if (tempString != null && tempString.indexOf("|") >= 0) {
					// 文件中有帐号和密码
					m_KeyInfoString = tempString;
					// 获得userid和pwd
					String[] pValues = new String[2];
					// split drops trailing empty strings, so a line "abc|" yields one element and
					// returns -1.
					pValues = tempString.split("\\|");
					if (pValues.length < 2) {
						return ERROR_UPDATEV;
					}
					UserID = pValues[0];
					Pwd = pValues[1];

					// 删除音频包，默认电台
					boolean needDelAudioTrack = true;
					boolean needDelDefaultRadio = true;
					boolean needDelTimingAudioTrack = true;


					InetAddress serverAddr = InetAddress.getByName(NetUtils.GetServerIPSync());
					String para1 = CommUtils.GetCommonParameter();
					String para = CommUtils.GetEncryptPara(para1);
					byte[] SearchResult = CommUtils
							.GetHttpURLData(serverAddr.getHostAddress(), "api/ServiceCenter.do",
									"action=" + "getConf" + "&" + para + "&" + "format=json");
					// An empty or null response returns before any cached file is deleted.
					if(SearchResult == null || SearchResult.length <= 0){
						return ERROR_UPDATEV;
					}
					String data = new String(SearchResult, "utf-8");
                    LogUtils.DebugLog("json readkey: " + data.length());
					try {
						JSONObject jsonObject = new JSONObject(data);
						if (jsonObject.has("errcode")) {
                            LogUtils.DebugLog("jsonObj.getString(errcode) = " + jsonObject.getString("errcode"));
							if (!jsonObject.getString("errcode").equals("100000")) {
								return ERROR_UPDATEV;
							}
                        }
						// parserConfig overwrites the UserID and Pwd just read from the file, but
						// m_KeyInfoString keeps the file's line.
						parserConfig(jsonObject);

						if(!TextUtils.isEmpty(AudioPack)){
							needDelAudioTrack = false;
						}
						if(!TextUtils.isEmpty(TimingAudioPack)){
							needDelTimingAudioTrack = false;
						}
						if(!TextUtils.isEmpty(DefaultChannel)){
							needDelDefaultRadio = false;
						}
					} catch (Exception e) {
						LogUtils.PST(e);
					}


					if (needDelAudioTrack) {
						DeleteAudioPack();
					}
					if(needDelTimingAudioTrack){
						DeleteTimingAudioPack();
					}

					// Without a default channel, the radio list file <gIntSysID>_radiolist.dat is
					// removed.
					if (needDelDefaultRadio) {
						String fileRadioPath = SolteTroApplication.gFilePath + SolteTroApplication.gIntSysID
								+ "_radiolist.dat";
						File RadioFilePath = new File(fileRadioPath);

						boolean ret1 = RadioFilePath.exists();
						if (ret1) {
							ret1 = RadioFilePath.delete();
						}
					}
				} else {
					// key文件中没有帐号密码，向服务器请求帐号密码
					ret = GetKey();
					if (ret < 0) {
						return ERROR_UPDATEV;
					}
				}
			}
		} catch (UnknownHostException e1) {
			LogUtils.PST(e1);
			return ERROR_UPDATEV;
		} catch (IOException e2) {
			LogUtils.PST(e2);
			return ERROR_UPDATEV;
		}
		return 1;
	}

	/**
	 * Only the first element of result is read; an empty array leaves every field unchanged.
	 * sinaredirect is read with JSONObject.getString, which throws when the key is absent. That
	 * skips the remaining assignments and the radio file write.
	 */
	private void parserConfig(JSONObject jsonObject) throws Exception {
		JSONArray array = jsonObject.getJSONArray("result");
		if(array != null && array.length()!=0){
			ConfigUrlData cud = ConfigUrlData.getInstance();

			JSONObject jo = array.getJSONObject(0);
			UserID = JsonUtils.getString(jo,"userid");
			Pwd = JsonUtils.getString(jo,"passwd");
			FullAreaPath = JsonUtils.getString(jo,"fullarea");

			cud.setM_recommend_page_list(JsonUtils.getString(jo, "recommend_page_list"));
			cud.setM_category_root(JsonUtils.getString(jo, "category_root"));
			cud.setM_play_pages(JsonUtils.getString(jo,"play_pages"));

			ActionPagePath = JsonUtils.getString(jo,"list_active");
			HotSearchPath = JsonUtils.getString(jo,"hotsearch");
			FullChannelPath = JsonUtils.getString(jo,"fullchannel");
			WelcomePath = JsonUtils.getString(jo,"welcome");
			DiscussAddress = JsonUtils.getString(jo,"discussurl");
			FullChannelCTPath = JsonUtils.getString(jo,"fullchannelCT");
			LocalArea = JsonUtils.getString(jo,"localarea");
			AudioPack = JsonUtils.getString(jo,"audiopack");

			// A value "a|b" sets key a and secret b; fewer than two parts keep the previous static
			// values.
			String[] pValues2 = JsonUtils.getString(jo,"sinakey").split("\\|");
			if(pValues2.length >= 2){
				Values.SINA_CONSUMER_KEY = pValues2[0];
				Values.SINA_CONSUMER_SECRET = pValues2[1];
			}
			Values.URL_ACTIVITY_CALLBACK = jo.getString("sinaredirect");

			pValues2 = JsonUtils.getString(jo,"tencentkey").split("\\|");
			if(pValues2.length >= 2){
				Values.TENCENT_CONSUMER_KEY = pValues2[0];
				Values.TENCENT_CONSUMER_SECRET = pValues2[1];
			}
			// For example, "x|y" sets RegisterAddress to x and Interface to y.
			pValues2 = JsonUtils.getString(jo,"regurl").split("\\|");
			if(pValues2.length >= 2){
				RegisterAddress = pValues2[0];
				Interface = pValues2[1];
			}

			TimingAudioPack = JsonUtils.getString(jo,"fulltimingaudio");
			DefaultChannel = JsonUtils.getString(jo,"defaultradio");
			ApkFilePath = JsonUtils.getString(jo,"fullapk");
			ForceUpdate = JsonUtils.getString(jo,"force");
			updateContext = JsonUtils.getString(jo,"updatestr");
			// Every full parse rewrites the radio list file with the new DefaultChannel.
			WriteDefaultRadioFile();

		}
	}


	/**
	 * Compares the version and channel stored in m_KeyInfoString with the running app. On a
	 * mismatch it calls UpdateVer, and after success it rewrites the key with the current IDs
	 * while keeping the center field. Returns -1 when the key string is empty or has fewer than
	 * five fields; otherwise returns NO_ERROR.
	 */
	private int UpDateV() {
		int result = ERROR_UPDATEV;

		String[] pValues = new String[5];
		if (!TextUtils.isEmpty(m_KeyInfoString)) {
			// A limit of -1 keeps trailing empty fields, so "u|p|3|7|" written by GetKey splits
			// into five parts with an empty center.
			pValues = m_KeyInfoString.split("\\|", -1);

			if (pValues.length >= 5) {
				String useid = pValues[0];
				String pwd = pValues[1];
				String version = pValues[2];
				String channelId = pValues[3];
				String centerNum = pValues[4];
				if ((SolteTroApplication.gIntVersionID != CommUtils.convert2int(version) || SolteTroApplication.gIntChannelID != CommUtils
						.convert2int(channelId))) {
					// 与新版本更新channelServ/updateV信息
					result = UpdateVer();
					if (result > 0) {
						String keyInfo = "";
						// For example, "u|p|3|7|" with current version 4 and channel 7 becomes
						// "u|p|4|7|".
						keyInfo = useid + "|" + pwd + "|" + SolteTroApplication.gIntVersionID + "|"
								+ SolteTroApplication.gIntChannelID + "|" + centerNum;
						try {
							result = WriteKey(keyInfo);
							if (result < 0) {
								return ERROR_UPDATEV;
							}
						} catch (IOException e) {
							LogUtils.PST(e);
							return ERROR_UPDATEV;
						}
					}
				} else {
					return NO_ERROR;
				}
			} else {
				// 文件中没有key信息
				return ERROR_UPDATEV;
			}
		} else {
			// 文件中没有key信息
			return ERROR_UPDATEV;
		}

		return NO_ERROR;
	}

	/**
	 * Maps the type to a cache file name under gFilePath; an unknown type leaves filePath empty.
	 * Always returns 1.
	 */
	private int GetChannelList(String path, int Type) throws IOException {
		String filePath = "";
		switch (Type) {
		case AREA_LIST:
			filePath = SolteTroApplication.gFilePath + SolteTroApplication.gIntSysID + "_arealist.dat";
			break;
		case 2:
			filePath = SolteTroApplication.gFilePath + SolteTroApplication.gIntSysID + "_recommend.dat";

			break;
		case 3:
			filePath = SolteTroApplication.gFilePath + SolteTroApplication.gIntSysID + "_hotshow.dat";
			break;
		case ALL_CHANNEL_LIST:
			filePath = SolteTroApplication.gFilePath + SolteTroApplication.gIntSysID + "_list.zip";
			break;
		case HOTSEARCH_LIST:
			filePath = SolteTroApplication.gFilePath + SolteTroApplication.gIntSysID + "_hotsearch.dat";
			break;
		}

		NetUtils.getHttpDataUseCache(path,filePath);

		return 1;
	}

	/**
	 * 与新版本更新channelServ/updateV信息
	 */
	private int UpdateVer() {
		// Posts action channelServ/updateV with the encrypted common parameters. Returns 1 when
		// UpLoadData succeeds and -1 otherwise.
		try {
			//向服务器发送新版本信息
			String hostAddress = "";
			String FunctionName = "channelServ/updateV";
			String InputParam = "";
			InetAddress serverAddr = InetAddress.getByName(NetUtils.GetServerIPSync());
			hostAddress = serverAddr.getHostAddress();
			String para1 = CommUtils.GetCommonParameter();
			String para = CommUtils.GetEncryptPara(para1);
			InputParam = para;

			int ret = UpLoadData(hostAddress, FunctionName, InputParam);
			// 判断上传是否成功
			if (ret >= 0) {
				return 1;
			} else {
				return ERROR_UPDATEV;
			}
		} catch (UnknownHostException e) {
			LogUtils.PST(e);
			return ERROR_UPDATEV;
		} catch (Exception e) {
			return ERROR_UPDATEV;
		}
	}

	/**
	 * Success means errcode is 100000 or absent. A null response makes the String constructor
	 * throw, which is caught and returns -1.
	 */
	private int UpLoadData(String hostAddress, String ServiceName, String InputParam) {
		try {
			byte[] data = CommUtils.GetHttpURLData(hostAddress, "api/ServiceCenter.do",
					"action=" + ServiceName + "&" + InputParam + "&" + "format=json");
			String Result = new String(data, "utf-8");
			// 检测返回格式
			JSONObject jsonObject = new JSONObject(Result);
				if (jsonObject.has("errcode")) {
					String errcode = jsonObject.getString("errcode");
					if (errcode.equals("100000")) {
						return 1;
					} else {
						return ERROR_UPDATEV;
					}
				} else{
					return 1;
				}
		} catch (Exception ex) {
			LogUtils.PST(ex);
			return ERROR_UPDATEV;
		}
		
	}

	/**
	 * Runs the same getConf request and cleanup as ReadKey, then stores a new key line whose
	 * center field is empty. Returns 1 only when WriteKey succeeds.
	 */
	private int GetKey() {
		try {
			// 删除音频包，默认电台
			boolean needDelAudioTrack = true;
			boolean needDelDefaultRadio = true;
			boolean needDelTimingAudioTrack = true;

			InetAddress serverAddr = InetAddress.getByName(NetUtils.GetServerIPSync());
			String para1 = CommUtils.GetCommonParameter();
			String para = CommUtils.GetEncryptPara(para1);

			byte[] SearchResult = CommUtils.GetHttpURLData(serverAddr.getHostAddress(),"api/ServiceCenter.do","action=" + "getConf" + "&" + para + "&" + "format=json");
			if(SearchResult == null || SearchResult.length <= 0){
				return ERROR_UPDATEV;
			}
			String data = new String(SearchResult, "utf-8");
            LogUtils.DebugLog("json getkey" + data.length());
			try {
				JSONObject jsonObject = new JSONObject(data);
				if (jsonObject.has("errcode")) {
                    LogUtils.DebugLog("jsonObj.getString(errcode) = " + jsonObject.getString("errcode"));
					if (!jsonObject.getString("errcode").equals("100000")) {
						return ERROR_UPDATEV;
					}
                }

				parserConfig(jsonObject);

				if(!TextUtils.isEmpty(AudioPack)){
					needDelAudioTrack = false;
				}
				if(!TextUtils.isEmpty(TimingAudioPack)){
					needDelTimingAudioTrack = false;
				}
				if(!TextUtils.isEmpty(DefaultChannel)){
					needDelDefaultRadio = false;
				}
			} catch (Exception e) {
				LogUtils.PST(e);
			}

			if (needDelAudioTrack) {	
				DeleteAudioPack();
			}
			if(needDelTimingAudioTrack){
				DeleteTimingAudioPack();
			}

			if (needDelDefaultRadio) {
				String fileRadioPath = SolteTroApplication.gFilePath + SolteTroApplication.gIntSysID
						+ "_radiolist.dat";
				File RadioFilePath = new File(fileRadioPath);
				boolean ret = RadioFilePath.exists();
				if (ret) {
					ret = RadioFilePath.delete();
				}
			}
			// The trailing "|" produces the fifth, empty field that UpDateV needs in order to
			// accept the line.
			m_KeyInfoString = UserID + "|" + Pwd + "|" + SolteTroApplication.gIntVersionID + "|"
					+ SolteTroApplication.gIntChannelID + "|";

			int ret = WriteKey(m_KeyInfoString);
			if (ret < 0) {
				return ERROR_UPDATEV;
			} else {
				return 1;
			}

		} catch (UnknownHostException e1) {
			LogUtils.PST(e1);
			return ERROR_UPDATEV;
		} catch (IOException e2) {
			LogUtils.PST(e2);
			return ERROR_UPDATEV;
		}
	}

	/**
	 * Opening the stream with append=false truncates the file before the checks. So when the text
	 * contains "IDerror" or "passwordError", the key file is left empty and -1 is returned. The
	 * next ReadKey then finds no "|" and calls GetKey.
	 */
	private int WriteKey(String InParam) throws IOException {
		int result = -1;
		try {
			String filePath = SolteTroApplication.gFilePath + SolteTroApplication.gIntSysID + "_idpwd.key";
			File myFilePath = new File(filePath);
			if (!myFilePath.exists()) {
				myFilePath.createNewFile();
            }
        	FileOutputStream fos = new FileOutputStream(myFilePath, false);
			int ret = -1;
			ret = InParam.indexOf("IDerror");
			LogUtils.DebugLog("write key");
			if (ret >= 0) {
            	fos.close();
				return -1;
            }
			ret = InParam.indexOf("passwordError");
        	if (ret >= 0) {
            	fos.close();
            	return -1;
            }

            fos.write(InParam.getBytes());
			
			fos.close();		
			result = 1;		
		} catch (UnknownHostException e1) {
			LogUtils.PST(e1);
		} catch (IOException e2) {
			LogUtils.PST(e2);
		}
        return result;
	}

	/**
	 * Removes the cached timing audio downloaded by HttpGetTimingAudioPack.
	 */
	private void DeleteTimingAudioPack() {
		String filePath = SolteTroApplication.gFilePath + "timingAudio" + ".mp3";
		File f = new File(filePath);
		if (f.exists()) {
			f.delete();
		}
	}

	/**
	 * 删除音频包
	 */
	private void DeleteAudioPack() {
		// Deletes every entry in the folder but not the folder itself; File.delete fails on
		// non-empty subdirectories.
		String filePath = SolteTroApplication.gFileFolderAudioPack + "/";
		File f = new File(filePath);
		if (f.exists()) {
			File[] files = f.listFiles();
			if(files != null){
				int count=files.length;  
				for (int i = 0; i < count; i++) {  
					files[i].delete();  
				}
			}
		}
	}

	/**
	 * Writes DefaultChannel with the platform default charset and returns 1 even when an
	 * IOException is logged.
	 */
	private int WriteDefaultRadioFile() {
		try {
			String filePath = SolteTroApplication.gFilePath + SolteTroApplication.gIntSysID + "_radiolist.dat";
			File myFilePath = new File(filePath);
			if (!myFilePath.exists()) {
				myFilePath.createNewFile();
                LogUtils.DebugLog("Create file for default radio " + filePath);
            }
			FileOutputStream fos = new FileOutputStream(myFilePath, false);
			fos.write(DefaultChannel.getBytes());
			fos.close();
		} catch (IOException e) {
			LogUtils.PST(e);
		}
		return 1;
	}

	/**
	 * Runs only ReadKey and UpDateV on a named thread. It must be called before CancelThread,
	 * since loadThread is null until then.
	 */
	public void CheckNewVersion() {
		loadThread = new InitDataThread();
		loadThread.setName("init data");
		loadThread.start();
	}

	public void CancelThread() {
		// interrupt only sets the thread's flag; the network and file calls here do not check it.
		loadThread.interrupt();
	}

	/**
	 * Set this before CheckNewVersion so the completion message has a target; the field is static
	 * and shared.
	 */
	public void SetHandler(Handler handler) {
		UpdateHandler = handler;
	}

	public class InitDataThread extends Thread {
		@Override
		public void run() {
			CommUtils.setThreadPriorityNormal();
			try {
				ReadKey();
				UpDateV();
				// Message 8 is sent whatever ReadKey and UpDateV return; it is skipped only when
				// an exception escapes them.
				CommUtils.SendMessage(UpdateHandler, 8, 0);
			} catch (Exception ex) {
				return;
			}
		}
	}
}
