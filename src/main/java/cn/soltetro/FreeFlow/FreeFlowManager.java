/*
 * Drives a free-data subscription check against the app's own server. A serializable bean holding
 * the subscriber's number, order flag, key and request parameters is loaded from disk, used to
 * build request URLs, and written back after each change. Network steps run on background threads
 * and report back through the shared mHandler, whose switch picks the next step (number lookup,
 * first order query, second authorization) or ends in showDialog. Ordering, cancelling, flow
 * detail and SMS lookup instead open a page in the browser. All steps share the singleton's bean
 * and its isHome and isTestOK flags.
 */
package cn.soltetro.FreeFlow;

import InternetRadio.all.R;
import InternetRadio.all.lib.Base64;
import InternetRadio.all.lib.SolteTroApplication;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.FileUtils;
import cn.soltetro.utils.JsonUtils;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.NetUtils;
import cn.soltetro.utils.ObjectUtils;
import cn.soltetro.utils.PlayManager;

import java.io.File;
import java.net.InetAddress;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Suppresses the lint warning about the anonymous Handler below holding a reference to this
 * instance.
 */
@SuppressLint("HandlerLeak")
public class FreeFlowManager {


    
	/**
	 * The what codes posted to mHandler, paired as success and failure. Only codes with a case in
	 * the handler's switch lead to a next step; the order and ip-operator codes fall to default
	 * and only close the progress dialog.
	 */
	public static final int MsgWhatNetNumberOK = 100;
	public static final int MsgWhatNetNumberFaild = 101;
	public static final int MsgWhatNetNumberOKByTest = 110;
	public static final int MsgWhatNetNumberFaildByTest = 111;

	public static final int MsgWhatOrderOK = 200;
	public static final int MsgWhatOrderFaild = 201;
	
	public static final int MsgWhatIpOperatorOK = 300;
	public static final int MsgWhatIpOperatorFaild = 301;
	
	public static final int MsgWhatQueryOrderOK = 400;
	public static final int MsgWhatQueryOrderFaild = 401;

	public static final int MsgWhatQueryPoll = 500;

	public static final int MsgIsHome = 120;
	public static final int MsgIsNotHome = 121;

	public static final int Msg1AuthOK = 700;
	public static final int Msg1AuthFaild = 701;
	
	public static final int Msg2AuthOK = 600;
	public static final int Msg2AuthFaild = 601;
	
	public static final int QueryPollTimes = 10000;	
	
	
	private static final long serialVersionUID = 1L;

    /**
     * Not set by the constructor, so setContext must be called before any method that shows a
     * dialog, a toast or a browser page.
     */
    public Context mContext;

    /**
     * Starts as a default bean and is replaced in initOrder when a saved file loads. Background
     * threads write its fields and then call saveOrder, and the URL builders and startAuth read
     * it.
     */
    public FreeFlowBean mFreeFlowBean = new FreeFlowBean();

    /**
     * Created lazily by getInstance; the UI callbacks and the handler reach the manager through
     * it.
     */
    private static FreeFlowManager gInstance = null; 
    private AlertDialog mProgressDialog;


    private int count = 0;
    
    /**
     * Looked up once, when the instance is built, and used only by queryUserOrder and
     * getIpOperator; the URL builders call GetServerIPSync again on every use.
     */
    private String testIP = NetUtils.GetServerIPSync();
	/**
	 * Chooses what showDialog does after a failed check: when true the choice dialog is shown,
	 * otherwise the check is re-posted every five seconds.
	 */
	private boolean isHome = false;
	private int isTestFinish = 0;
	/**
	 * Set by the handler just before showDialog to record whether the last auth chain ended in
	 * success.
	 */
	private boolean isTestOK = false;

    /**
     * Loads the saved bean at once so every later step sees the last persisted number, key and
     * order flag.
     */
    public FreeFlowManager() {
        super();
        initOrder();
    }

    public void setContext(Context context) {
        this.mContext = context;
    }

    /**
     * Keeps the dialog in mProgressDialog so the handler can dismiss it after the next message
     * arrives. The dialog can also be dismissed by touching outside it.
     */
    public void Dialog(String message) {
        LayoutInflater inflater = LayoutInflater
                .from(mContext);
        View DialogView = inflater.inflate(R.layout.sync_update_wait, null);
        TextView title = (TextView) DialogView.findViewById(R.id.textView1);
        title.setText(message);

        mProgressDialog = new AlertDialog.Builder(mContext).setView(DialogView)
                .create();

        mProgressDialog.setCanceledOnTouchOutside(true);
        mProgressDialog.show();
    }

    /**
     * Shows the three-choice prompt only while SolteTroApplication.mRunning is true. The positive
     * choice opens a progress dialog and starts the number lookup, the neutral one stops playback,
     * and the negative one only closes the prompt. Any exception while building or showing it is
     * printed and swallowed.
     */
    public void FreeFlowDialog() {
        if (SolteTroApplication.mRunning == true)
        {
            try {
                new AlertDialog.Builder(mContext)
                        .setTitle(R.string.set_Warning)
                        .setMessage(
                                R.string.free_flow)
                        .setPositiveButton(R.string.custom_services,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										// 定制联通服务
										// 取号
                                        Dialog(mContext.getString(R.string.searching_services));
                                        // Goes through the singleton; netNumber's reply reaches
                                        // mHandler as MsgWhatNetNumberOK or MsgWhatNetNumberFaild.
                                        FreeFlowManager.getInstance().netNumber();
									}

                                }).setNeutralButton(R.string.stop_play, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // 停止播放
                                PlayManager pm = PlayManager
                                        .getInstance();
                                pm.stop();
                            }

                        })
                        .setNegativeButton(R.string.Warn_No1,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {

                                    }

                                }).show();
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the instance on the first call, so the constructor's disk read and the handler's
     * looper binding happen on whichever thread calls first.
     */
    public static FreeFlowManager getInstance() {
        if (gInstance == null) {
            gInstance = new FreeFlowManager();
        }
        return gInstance;
    }

    /**
     * 初始化当前订单数据
     */
    public void initOrder()
    {
        // Must name the same file as saveOrder, or saved state would not be found on the next
        // start.
        String savePath = FileUtils.getAppBasePath() + "freeflow.dat";

        File myFilePath = new File(savePath);

        if (myFilePath.exists()) {
            // If the load returns null the default bean is kept. The cast assumes the file holds a
            // FreeFlowBean.
            Object data = ObjectUtils.loadObjectData(savePath);
            if(data != null)
            {
                mFreeFlowBean = (FreeFlowBean) data;
            }
            // mFreeFlowBean is either kept or replaced by non-null data here, so this logs false.
            LogUtils.DebugLog("initOrder: " + (mFreeFlowBean == null));
            LogUtils.DebugLog("init mFreeFlowBean: " + mFreeFlowBean.toString());
        }
        else
        {
            LogUtils.DebugLog("initOrder: no " + savePath);
        }
    }

    /**
     * 保存当前订单数据：各种会影响订单数据的操作后
     */
    public void saveOrder()
    {
        // Serializes the whole bean, overwriting the file; the background tasks call it right
        // after changing a field and before posting their result.
        String savePath = FileUtils.getAppBasePath() + "freeflow.dat";
        FreeFlowBean object = mFreeFlowBean;
        ObjectUtils.saveObjectData(object, savePath);
    }
	
	/**
	 * 打开订单查询页面
	 */
	private void queryUseExplorer() {
		ActivityUtils.startWap(mContext, getQueryUserOrderUrl());
	}

	/**
	 * 查询订购状态:json返回
	 * 
	 */
	public void queryUserOrder() {
		// First authorization: sends the stored number, wrapped by the common-parameter and
		// encryption helpers, to the service endpoint and reads the first entry of "result".
		// Msg1AuthOK is posted only when that entry's status is "order". A null reply, an errcode
		// other than the accepted value, an empty array or any exception posts Msg1AuthFaild. A
		// first entry with another status posts no message, so the handler does not run.
		Thread thread = new Thread() {	

			public void run() {
				try {

					InetAddress serverAddr;
					// Resolves testIP so its numeric address string can be passed as the host to
					// GetHttpURLData.
					serverAddr = InetAddress.getByName( testIP);
					// 获取任何参数
					String para1 = CommUtils.GetCommonParameter("usermob=" + mFreeFlowBean.usermob);
					String para = CommUtils.GetEncryptPara(para1);
					byte[] data = CommUtils.GetHttpURLData(serverAddr
							.getHostAddress(), "api/ServiceCenter.do",
							"action=getUserOrder&" + para + "&format=json");
					if(data == null){
						LogUtils.DebugLog("getIpOperator is null:" + data);
						mHandler.sendEmptyMessage(Msg1AuthFaild);
					}
					else{						
						String SearchResult = new String(data, "utf-8");
						LogUtils.DebugLog("getIpOperator: " + SearchResult);

						// 解析
						JSONObject jsonObject = new JSONObject(SearchResult);

						// 异常
						if (jsonObject.has("errcode")
								&& !jsonObject.getString("errcode").equals(
										"100000")) {
							mHandler.sendEmptyMessage(Msg1AuthFaild);
							return;
						}
						
						JSONArray array = jsonObject.getJSONArray("result");	
						
						// 长度为0:没有订购
						if(array.length() == 0){
							mHandler.sendEmptyMessage(Msg1AuthFaild);
						}
						else if (array.length() > 0){
							// 状态
							String status = JsonUtils.getString(array.getJSONObject(0), "status");
							// 密钥
							JsonUtils.getString(array.getJSONObject(0), "key");
							// 更新本地数据：改到2次鉴权的地方处理
							if("order".equals(status)){
								mHandler.sendEmptyMessage(Msg1AuthOK);
							}
						}
						else{
							mHandler.sendEmptyMessage(Msg1AuthFaild);
						}
					}
				} catch (Exception e) {
					LogUtils.PST(e);
					mHandler.sendEmptyMessage(Msg1AuthFaild);
				}
			}
		};
		thread.start();
	}
	
	/** 
	 * 用浏览器取消订单
	 */
	public void cancelUseExplorer(){
		ActivityUtils.startWap(mContext, getCancelOrderUrl());
	}

	/**
	 * 取消订单
	 */
	public void cancelOrder() {
		// Requests the cancel URL directly. A null reply or an exception posts MsgWhatOrderFaild,
		// and an empty pay field returns without a message. Only pay equal to "3" clears the order
		// flag, saves, and posts MsgWhatOrderOK; any other value posts nothing.
		Thread thread = new Thread() {

			public void run() {
				try {
					
					byte[] data = NetUtils.GetHttpData(getCancelOrderUrl(), false);
					if (data == null) {						
						NetUtils.SendMessageEx(mHandler, MsgWhatOrderFaild, -1);
					} else {
						String SearchResult = new String(data, "utf-8");
						
						// 解析
						JSONObject jsonObject = new JSONObject(SearchResult);
						JsonUtils.getString(jsonObject, "usermob");
						String pay = JsonUtils.getString(jsonObject, "pay");
						// pay为空
						if (TextUtils.isEmpty(pay)) {
							return;
						}
						
						if ( pay.equals("3")){
							// 更新本地数据
							mFreeFlowBean.isOrder = false;
							saveOrder();							
							NetUtils.SendMessageEx(mHandler, MsgWhatOrderOK, 0);
						}
					}
				} catch (Exception e) {
					LogUtils.PST(e);
					NetUtils.SendMessageEx(mHandler, MsgWhatOrderFaild, -1);
				}
			}
		};
		thread.start();
	}
	
	/**
	 * 查询号码
	 * 
	 */
	public void netNumber() {
		// Fetches the subscriber number for the purchase path. The number and the flow warning are
		// stored and saved before MsgWhatNetNumberOK is posted, so the handler's toast and Order()
		// read the new number.
		Thread thread = new Thread() {

			public void run() {
				try {
					
					byte[] data = NetUtils.GetHttpData(getNetNumberUrl(), false);
					if (data == null) {						
						NetUtils.SendMessageEx(mHandler, MsgWhatNetNumberFaild, -1);
					} else {
						String SearchResult = new String(data, "utf-8");
						
						// 解析
						JSONObject jsonObject = new JSONObject(SearchResult);
						String usermob = JsonUtils.getString(jsonObject, "usermob");
						String flowwarn = JsonUtils.getString(jsonObject, "flowwarn");
						// 手机号为空
						if (usermob.equals("null")) {
							NetUtils.SendMessageEx(mHandler, MsgWhatNetNumberFaild, -1);
							return;
						}
						
						// 更新本地数据
						mFreeFlowBean.usermob = usermob;
						mFreeFlowBean.flowwarn = flowwarn;
						saveOrder();
						
						NetUtils.SendMessageEx(mHandler, MsgWhatNetNumberOK, 0);
					}
				} catch (Exception e) {
					LogUtils.PST(e);
					NetUtils.SendMessageEx(mHandler, MsgWhatNetNumberFaild, -1);
				}
			}
		};
		thread.start();
	}
	
	/**
	 * 查询号码（检测用）
	 * 
	 */
	public void netNumberByTest() {
		// Same lookup as netNumber, but posts the ByTest codes, so the handler continues to
		// queryUserOrder and showDialog instead of opening the order or SMS page.
		Thread thread = new Thread() {

			public void run() {
				try {
					
					byte[] data = NetUtils.GetHttpData(getNetNumberUrl(), false);
					if (data == null) {						
						NetUtils.SendMessageEx(mHandler, MsgWhatNetNumberFaildByTest, -1);
					} else {
						String SearchResult = new String(data, "utf-8");
						
						// 解析
						JSONObject jsonObject = new JSONObject(SearchResult);
						String usermob = JsonUtils.getString(jsonObject, "usermob");
						String flowwarn = JsonUtils.getString(jsonObject, "flowwarn");
						// 手机号为空
						if (usermob.equals("null")) {
							NetUtils.SendMessageEx(mHandler, MsgWhatNetNumberFaildByTest, -1);
							return;
						}
						
						// 更新本地数据
						mFreeFlowBean.usermob = usermob;
						mFreeFlowBean.flowwarn = flowwarn;
						saveOrder();
						
						NetUtils.SendMessageEx(mHandler, MsgWhatNetNumberOKByTest, 0);
					}
				} catch (Exception e) {
					LogUtils.PST(e);
					NetUtils.SendMessageEx(mHandler, MsgWhatNetNumberFaildByTest, -1);
				}
			}
		};
		thread.start();
	}
	
	/**
	 * 获取短信端口
	 * 
	 */
	public void smsNumber() {
		// Opened by the handler when the automatic number lookup fails, so the user can obtain the
		// number by SMS.
		ActivityUtils.startWap(mContext, getSmsNumberUrl());
	}

	/**
	 * 订购
	 * 
	 */
	public void Order() {
		ActivityUtils.startWap(mContext, getOrderUrl());

	}

	/**
	 * 获取远程服务器IP，根据IP获取运营商，这里用的是远程服务器实现
	 * 
	 */
	public void getIpOperator() {
		// Asks the service endpoint which operator the client's IP belongs to. Success is posted
		// only when the first result's operator equals the one accepted string. An errcode
		// mismatch, an empty result, a null reply or an exception posts the failure code.
		Thread thread = new Thread() {

			public void run() {
				try {

					InetAddress serverAddr;
					serverAddr = InetAddress.getByName( testIP);
					// 获取任何参数
					String para1 = CommUtils.GetCommonParameter();
					String para = CommUtils.GetEncryptPara(para1);
					byte[] data = CommUtils.GetHttpURLData(serverAddr
							.getHostAddress(), "api/ServiceCenter.do",
							"action=getIpOperator&" + para + "&format=json");
					if(data == null){
						LogUtils.DebugLog("getIpOperator is null:" + data);
						NetUtils.SendMessageEx(mHandler, MsgWhatIpOperatorFaild, -1);
						
					}
					else{						
						String SearchResult = new String(data, "utf-8");
						LogUtils.DebugLog("getIpOperator: " + SearchResult);

						// 解析
						JSONObject jsonObject = new JSONObject(SearchResult);

						// 异常
						if (jsonObject.has("errcode")
								&& !jsonObject.getString("errcode").equals(
										"100000")) {
							NetUtils.SendMessageEx(mHandler, MsgWhatIpOperatorFaild, -1);
							return;
						}
						
						JSONArray array = jsonObject.getJSONArray("result");	

						if (array.length() > 0){
							// 运营商
							String operator = JsonUtils.getString(array.getJSONObject(0), "operator");
							if("China_Unicom".equals(operator)){
								// 运营商验证通过
								NetUtils.SendMessageEx(mHandler, MsgWhatIpOperatorOK, 0);
							}
							else{
								NetUtils.SendMessageEx(mHandler, MsgWhatIpOperatorFaild, -1);
							}
						}
						else{
							NetUtils.SendMessageEx(mHandler, MsgWhatIpOperatorFaild, -1);
						}
					}
				} catch (Exception e) {
					LogUtils.PST(e);
					NetUtils.SendMessageEx(mHandler, MsgWhatIpOperatorFaild, -1);
				}
			}
		};
		thread.start();
	}
	
	/**
	 * 流量查看
	 * 
	 */
	public void FlowDetail() {
		ActivityUtils.startWap(mContext, getFlowDetailUrl());
	}

	// 是否需要再次鉴权:含订购验证和获取key
	public void to2Auth(){
		// Runs only when the bean is marked ordered or holds a non-empty number. Otherwise it
		// returns without posting anything. It is reached from Msg1AuthOK and from startAuth.
		if(mFreeFlowBean.isOrder || !mFreeFlowBean.usermob.equals("")){
			Thread thread = new Thread() {

				public void run() {
					try {
						
						// Uses the channel, memberid, pwd, number, apid and app values stored in
						// the bean, so these must be filled before this call.
						byte[] data = NetUtils.GetHttpData(getQueryUserOrderUrl(), false);
						if (data == null) {						
							NetUtils.SendMessageEx(mHandler, Msg2AuthFaild, -1);
						} else {
							String SearchResult = new String(data, "utf-8");
							
							// 解析
							JSONObject jsonObject = new JSONObject(SearchResult);
							String resultcode = JsonUtils.getString(jsonObject, "resultcode");
							// 超限制
							JsonUtils.getString(jsonObject, "overstep");
							String isorder = JsonUtils.getString(jsonObject, "isorder");
							// 提醒
							JsonUtils.getString(jsonObject, "remindurl");								

			    			// 密钥
			    			String key = JsonUtils.getString(jsonObject, "key");
			    					    			
							// 说明尚未开通流量包或其他异常情况
							if (resultcode.equals("1")) {
								NetUtils.SendMessageEx(mHandler, Msg2AuthFaild, -1);
								return;
							}
							
							// 正常订购:含key
							if(isorder.equals("0")){
								// 更新本地数据
								mFreeFlowBean.isOrder = true;		
								mFreeFlowBean.key = key;		
								saveOrder();		
								
								NetUtils.SendMessageEx(mHandler, Msg2AuthOK, 0);
							}
							// 没有订购/订购取消：需要更新本地数据
							else{ 
								// 更新本地数据
								mFreeFlowBean.isOrder = false;
								mFreeFlowBean.key = "";
								saveOrder();
								
								NetUtils.SendMessageEx(mHandler, Msg2AuthFaild, -1);
							}
						}
					} catch (Exception e) {
						LogUtils.PST(e);
						NetUtils.SendMessageEx(mHandler, Msg2AuthFaild, -1);
					}
				}
			};
			thread.start();
		}
	}
	
    
    /**
     * Bound to the looper of the thread that builds the instance, so the background tasks' results
     * are handled there. After any message, handled or not, the current progress dialog is
     * dismissed.
     */
    public Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {// handle message
            switch (msg.what) {
                // Opens the SMS page before the toast, as the fallback when the number cannot be
                // read automatically.
                case MsgWhatNetNumberFaild: {
					smsNumber();
                    // 打开短信取号页面
                    LogUtils.ShowToast(mContext, "取号失败", 1);
                    break;
                }
                              
                // With a number now stored, the order page is opened with it as userid.
                case MsgWhatNetNumberOK: {
                	// 取号成功后订购
                	LogUtils.ShowToast(mContext, "取号成功: " + FreeFlowManager.getInstance().mFreeFlowBean.usermob , 1);
                	Order();
                	break;
                }
                case MsgWhatNetNumberFaildByTest: {
                	isTestOK = false;
                	showDialog();
                	break;
                }
                case MsgWhatNetNumberOKByTest: {
                	// 取号成功后查询订购状态
                	LogUtils.ShowToast(mContext, "取号成功: " + FreeFlowManager.getInstance().mFreeFlowBean.usermob , 1);
                	queryUserOrder();
                	break;
                }
	
                // Posted by showDialog to itself. While isHome stays false and no check succeeds,
                // showDialog runs again every five seconds.
                case MsgIsNotHome: {
                	showDialog();
                	break;
                }
                case Msg1AuthFaild: {
                	isTestOK = false;
                	showDialog();
                	break;
                }
                case Msg1AuthOK: {
                	to2Auth();
                	break;
                }
                case Msg2AuthFaild: {
                	LogUtils.ShowToast(mContext, "联通免流量鉴权失败", 1);
                	isTestOK = false;
                	showDialog();
                	break;
                }
                // Example chain: no stored number → netNumberByTest → MsgWhatNetNumberOKByTest →
                // queryUserOrder → Msg1AuthOK → to2Auth → Msg2AuthOK, which lands here and shows
                // the success toast.
                case Msg2AuthOK: {
                	isTestOK = true;
                	showDialog();
                	break;
                }
                
                default:
                    break;
            }

            // 关闭进度条
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            super.handleMessage(msg);
            
        }
    };

    /**
     * 获取号码的验证服务的地址
     */
    private String getNetNumberUrl() {
        String url = "http://" + NetUtils.GetServerIPSync() + ":" + NetUtils.getServerPort() + "/unicom/netNumber.do?" + "apid="
                + getApID() + "&timestamp=" + getTimeStamp() + "&response="
                + getResponse() + "&app=" + getApp();
        
		LogUtils.DebugLog("getNetNumberUrl :" + url);
        
        return url;
    }

    /**
     * 获取接收短信的端口号码和短信内容的地址
     */
    private String getSmsNumberUrl() {
        String url = "http://" + NetUtils.GetServerIPSync() + ":" + NetUtils.getServerPort() + "/unicom/smsNumber.do?" + "apid="
                + getApID() + "&apptype=app";
        
		LogUtils.DebugLog("getNetNumberUrl :" + url);
		
        return url;
    }

    /**
     * 订购地址，syncurl为base64后的回调地址
     */
    public String getOrderUrl() {
        // The syncurl value is the Base64 of the server's orderUpdate callback address on the same
        // host and port, so the server reports the purchase result there.
        String url = "http://" + NetUtils.GetServerIPSync() + ":" + NetUtils.getServerPort() + "/unicom/order.do?" + "apid="
                + getApID() + "&userid=" + getUserMobile() + "&app=" + getApp()
                + "&syncurl=" + Base64.encode(("http://" + NetUtils.GetServerIPSync() + ":" + NetUtils.getServerPort() + "/api/webservice/orderUpdate.do").getBytes());
        
        return url;
    }

    /**
     * 查询订购状态的地址
     */
    private String getQueryUserOrderUrl() {
        // The stored member credentials go in the query string; to2Auth and queryUseExplorer both
        // use this address.
        String url = "http://" + NetUtils.GetServerIPSync() + ":" + NetUtils.getServerPort() + "/unicom/queryUserOrder.do?" + "channel="
                + getChannel() + "&memberid=" + getMemberid() + "&pwd="
                + getPwd() + "&usermob=" + getUserMobile() + "&apid="
                + getApID() + "&app=" + getApp();
		
        return url;
    }

    /**
     * 取消订购的地址，syncurl为base64后的回调地址
     */
    private String getCancelOrderUrl() {
        // Carries the same Base64 callback as getOrderUrl, followed by apid, number and app.
        String url = "http://" + NetUtils.GetServerIPSync() + ":" + NetUtils.getServerPort() + "/unicom/cancelOrder.do?" + "syncurl="
                + Base64.encode(("http://" + NetUtils.GetServerIPSync() + ":" + NetUtils.getServerPort() + "/api/webservice/orderUpdate.do").getBytes()) + "&apid="
                + getApID() + "&userid=" + getUserMobile() + "&app=" + getApp();
		
        return url;
    }

    /**
     * 流量详情的地址
     */
    private String getFlowDetailUrl() {
        String url = "http://" + NetUtils.GetServerIPSync() + ":" + NetUtils.getServerPort() + "/unicom/flowDetail.do?" + "userid="
                + getUserMobile() + "&apid=" + getApID();
		
        return url;
    }
    
    public String getFlowWarn(){
    	return mFreeFlowBean.flowwarn;
    }
    
    public boolean isOrder(){
    	return mFreeFlowBean.isOrder;
    }
    
    /**
     * Changes only the in-memory bean; saveOrder must be called for the change to outlive a
     * restart.
     */
    public void setOrder(boolean isOrder){
    	mFreeFlowBean.isOrder = isOrder;
    }
    
    private String getChannel(){
    	return mFreeFlowBean.channel;
    }
    
    private String getMemberid(){
    	return mFreeFlowBean.memberid;
    }
    
    private String getPwd(){
    	return mFreeFlowBean.pwd;
    }

    private String getUserMobile(){
    	return mFreeFlowBean.usermob;
    }
    
    private String getApID(){
    	return mFreeFlowBean.apid;
    }
    
    private String getApp(){
    	return mFreeFlowBean.app;
    }

    // 加密后再base64编码的回调地址
    private String getSyncUrl(){
		byte[] buffer=CommUtils.Encrypt(mFreeFlowBean.syncurl.getBytes());  
		String Base64str=new String(Base64.encode(buffer));
    	
    	return Base64str;
    }
    
    private String getTimeStamp(){
    	
    	return mFreeFlowBean.timeStamp;
    }
    
    private String getResponse(){

    	return mFreeFlowBean.response;
    }

    
    
    // 当前时间（毫秒）
    private String getTimeInMillis(){
    	// Returns the current epoch time in milliseconds as a decimal string.
    	Calendar c1 = Calendar.getInstance();
    	long time = c1.getTimeInMillis();
    	
    	return String.valueOf(time);
    }
    
	/**
	 * Four outcomes: success shows the toast whether or not isHome is set; failure with isHome
	 * shows the choice dialog; failure without isHome re-posts MsgIsNotHome after 5000 ms,
	 * repeating until a later call finds isHome set or isTestOK true.
	 */
	private void showDialog() {
		if (isHome) {
			if (isTestOK) {
				LogUtils.ShowToast(mContext, "已开启免流量功能:", 1);
			} else {
				FreeFlowDialog();
			}
		} else {
			if (isTestOK) {
				LogUtils.ShowToast(mContext, "已开启免流量功能:", 1);
			} else {
        		mHandler.sendEmptyMessageDelayed(MsgIsNotHome, 5000);
			}
		}
	}

	/**
	 * Entry point that picks the first step from saved state. A stored number with the order flag
	 * goes straight to to2Auth. A stored number without it starts at queryUserOrder. With no
	 * number, the lookup runs first. The bean's number must not be null, since equals is called on
	 * it.
	 */
	public void startAuth() {
		if(mFreeFlowBean.isOrder && !mFreeFlowBean.usermob.equals(""))
		{
			to2Auth();
		}
		else if(!mFreeFlowBean.isOrder && !mFreeFlowBean.usermob.equals(""))
		{
			queryUserOrder();
		}
		else
		{
			netNumberByTest();
		}
	}

	public boolean isHome() {
		return isHome;
	}

	/**
	 * Read by showDialog; setting it while MsgIsNotHome is being re-posted makes the next failed
	 * round show the choice dialog instead.
	 */
	public void setHome(boolean isHome) {
		this.isHome = isHome;
	}
}
