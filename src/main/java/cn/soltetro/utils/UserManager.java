/*
 * Holds the logged-in user's session state as a lazily created singleton. The state covers the
 * login and bind flags, their previous values for change checks, third-party login flags, token
 * fields and user info. Network actions build a page object around the caller's handler and call
 * refresh, and results are read back from that page's mData. setLogin passes each new login state
 * to the attached LoginStateInterface observers. userCancel reports logout to them and then resets
 * the session fields.
 */
package cn.soltetro.utils;

import InternetRadio.all.lib.BaseFragment;
import InternetRadio.all.lib.BaseFragmentActivity;
import InternetRadio.all.lib.LoginStateInterface;

import android.content.SharedPreferences;
import android.os.Handler;

import cn.soltetro.protocol.UpLoginByThirdPartyData;
import cn.soltetro.protocol.UpUserInfoPage;
import cn.soltetro.protocol.UploadUserInfoData;
import cn.soltetro.protocol.UserInfoData;
import cn.soltetro.protocol.UserInfoPage;
import cn.soltetro.protocol.UserLoginByThirdPartyPage;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

/** 
 * 类名：UserManager
 * 
 * 功能：用户表示类
 *         1，登录
 *         2，第三方登录
 *         3，修改信息 
 *         4，获取用户信息
 */

public class UserManager {
	
	private static UserManager gInstance = null;// 实例
	
	/**
	 * Only stored and returned here; nothing in this class sets it on its own.
	 */
	private boolean isChangeUserInfo = false;  // 用户信息 是否改变了
	// 登录状态相关
	private boolean isLogin = false;
	/**
	 * Starts equal to isLogin, so isLoginStateChange is false until setLogin or setOldLoginState
	 * changes one of them.
	 */
	private boolean oldLoginState = isLogin;   // 以前的登录状态
	private boolean isBind = false;     // 是否绑定
    private boolean isBindQQ = false;     // 是否绑定qq账号
	private boolean oldBindState = isBind;  // 以前的绑定状态
	private boolean isLoginByThird = false;   // 是否为第三方登录
	/**
	 * Token and ID start empty rather than null, and userCancel returns them to empty.
	 */
	private String Token = "";
	private String uID = "";
	private String expires_in = "";
	
	//用户名和密码持久化
	private String userName = null;
	private String password = null;
	//标识是否是QQ登录
	private boolean isQQLogin = false;   
	//标识是否是SINA登录
	private boolean isSinaLogin = false;
	
	//标识是否是第三方登录
	private boolean myLoginByThird = false;
	
	// 用户信息
	private ArrayList<UserInfoData> userInfoData = new ArrayList<UserInfoData>();
	// 登录接口
	private UserLoginByThirdPartyPage loginPage;
	private UpUserInfoPage mUpUserInfoPage;
	public 	UserInfoPage mUserInfoPage;

	/** 
     * 保存qq登录的第三方返回数据
     */
	public String  head  = "";
	/**
	 * The QQ result fields are public and are not cleared by userCancel.
	 */
	public String  openid  = "";
	public String  qqtoken = "";
	public String  qqName  = "";
	public String  sex  = "";
	
	//存储要通知的观察者对象
	private Vector <LoginStateInterface> observersVector = new Vector <LoginStateInterface> ();
	
	 /** 
     * 单例模式，返回本类的唯一实例来获取user信息
     */
	public static UserManager getInstance(){
		if(gInstance == null)
			gInstance = new UserManager();
		return gInstance;
	}
	
	
	/** 
     * 设置本类唯一的实例
     */
	public static void setInstance(UserManager Instance) {
		UserManager.gInstance = Instance;
	}
	
	
	public boolean isLogin() {
		return isLogin;
	}


	public boolean isBind() {
		return isBind;
	}

	
	
	
	// 登录状态相关
	public void setLogin(boolean isLogin) {
		// The old value is recorded on every call, so setting the same state again makes
		// isLoginStateChange false, yet observers are still notified.
		oldLoginState = this.isLogin;
		this.isLogin = isLogin;
		
		//回调观察者们，回调其update接口
    	notifyObservers(this.isLogin);
	}
	
	public void setBind(boolean isBind) {
		// Unlike setLogin, the old value is kept when the state is unchanged: after false to true,
		// a second setBind(true) still reports a change.
		if(isBind != this.isBind){
			oldBindState = this.isBind;
			this.isBind = isBind;
		}
	}
	
	/**
	 * Stays true until a later setLogin, setOldLoginState or userCancel makes the two values
	 * equal.
	 */
	public boolean isLoginStateChange(){
		return oldLoginState != isLogin;
	}
	
	public boolean isBindStateChange(){
		return oldBindState != isBind;
	}
	
	
	public boolean isMyLoginByThird() {
		return myLoginByThird;
	}
	
	public void setMyLoginByThird(boolean myLoginByThird) {
		this.myLoginByThird = myLoginByThird;
	}

	public  ArrayList<UserInfoData> getmUserInfoPageData() {
		// Never null: an empty list is returned when no user-info request has been made.
		return (mUserInfoPage != null) ? mUserInfoPage.mData : new ArrayList<UserInfoData>();
	}

	public ArrayList<UserInfoData> getUserInfoData() {
		return userInfoData;
	}

	public void setUserInfoData(ArrayList<UserInfoData> userInfoData) {
		this.userInfoData = userInfoData;
	}
	
	public boolean isQQLogin() {
		return isQQLogin;	
	}

	public void setQQLogin(boolean isQQLogin) {
		this.isQQLogin = isQQLogin;
	}
	
	/***************************************************************************************************************
	 *
	 * 功能函数类
	 */
	// 获得用户信息
	public void getUserInfo(Handler handler, BaseFragmentActivity activity) {
		// Each call replaces the previous page, so getmUserInfoPageData then reads the new page's
		// data.
		mUserInfoPage = new UserInfoPage(null, handler, activity);
		//设置非带动画模式
		mUserInfoPage.setShowWaitDialogState(false);
		mUserInfoPage.refresh(null);
	}  

	// 修改用户信息
	public void UpUserInfo(Handler handler, UploadUserInfoData uploadData,  BaseFragmentActivity activity) {
		// Replaces any earlier upload page; refresh receives the upload data.
		mUpUserInfoPage = new UpUserInfoPage(handler, activity);
		//设置非带动画模式
		mUpUserInfoPage.setShowWaitDialogState(false);
		mUpUserInfoPage.refresh(uploadData);
	} 
	
	public String getToken() {
		return Token;
	}

	public void setToken(String token) {
		Token = token;
	}

	public String getuID() {
		return uID;
	}

	public void setuID(String uID) {
		this.uID = uID;
	}

	public String getExpires_in() {
		return expires_in;
	}

	public void setExpires_in(String expires_in) {
		this.expires_in = expires_in;
	}

	public void setOldBindState(boolean oldBindState) {
		this.oldBindState = oldBindState;
	}

	public void setOldLoginState(boolean oldLoginState) {
		this.oldLoginState = oldLoginState;
	}

	public boolean isLoginByThird() {
		return isLoginByThird;
	}

	public void setLoginByThird(boolean isLoginByThird) {
		this.isLoginByThird = isLoginByThird;
	}

	public boolean isChangeUserInfo() {
		return isChangeUserInfo;	
	}

	public void setChangeUserInfo(boolean isChangeUserInfo) {
		this.isChangeUserInfo = isChangeUserInfo;
	}
	
	public boolean isSinaLogin() {
		return isSinaLogin;	
	}

	public void setSinaLogin(boolean isSinaLogin) {
		this.isSinaLogin = isSinaLogin;
	}

	public String getUserName() {
		// Comes from CommUtils, not from the userName field.
		return CommUtils.getUserName();
	}
	
	public String getUserPassword() {
		return CommUtils.getUserPassword();
	}
	
	// 注销用户
	public void userCancel() {
		//将观察者在用户登录的情况下都重置为默认状态，即为未登录的状态，在主页面有可能展示相关的信息
		//用户注销了，所以状态设定为false
		setLogin(false);
		
		// Setting the old state equal right after the logout notification makes isLoginStateChange
		// false after a logout.
		oldLoginState = isLogin;
		isBind = false;
		oldBindState = isBind;
		// A page with no handler or activity replaces the earlier upload page.
		mUpUserInfoPage = new UpUserInfoPage(null, null);
		Token = "";
		uID = "";
		// A fresh list is made, so callers still holding the old list keep the old entries.
		userInfoData = new ArrayList<UserInfoData>();
		myLoginByThird = false;
		isQQLogin = false;
		isLoginByThird = false;
		isBindQQ = false;
		isSinaLogin = false;
	}

	// 登录接口
	public void userLoginByThirdParty(SharedPreferences preferences, Handler handler, BaseFragment baseFragment, String tpf, String ats, String uid)
	{
		// The fragment's activity must be a BaseFragmentActivity, or the cast throws
		// ClassCastException.
		loginPage = new UserLoginByThirdPartyPage(null, handler, (BaseFragmentActivity) baseFragment.getActivity());
		//设置非带动画模式
		loginPage.setShowWaitDialogState(false);
		UpLoginByThirdPartyData param = new UpLoginByThirdPartyData();
		// The three values are committed before the request starts, so they are stored even if the
		// login fails.
		preferences.edit().putString("tpf", tpf).commit();
		preferences.edit().putString("ats", ats).commit();
		preferences.edit().putString("uid", uid).commit();
		param.tpf = tpf;
		param.ats = ats;
		param.uid = uid;
		loginPage.refresh(param);
	}
	
	// 登录接口
	public void userLoginByThirdParty(SharedPreferences preferences, Handler handler, BaseFragmentActivity activity, String tpf, String ats, String uid)
	{
		// Same steps as the fragment overload, taking the activity directly.
		loginPage = new UserLoginByThirdPartyPage(null, handler, activity);
		//设置非带动画模式
		loginPage.setShowWaitDialogState(false);
		UpLoginByThirdPartyData param = new UpLoginByThirdPartyData();
		preferences.edit().putString("tpf", tpf).commit();
		preferences.edit().putString("ats", ats).commit();
		preferences.edit().putString("uid", uid).commit();
		param.tpf = tpf;
		param.ats = ats;
		param.uid = uid;
		loginPage.refresh(param);
		
	}	
	
	/***************************************************************************************************************
	 * 观察者模式接口实现
	 */
	
	//添加观察者
	public void attach(LoginStateInterface observer){
		// Duplicates are allowed; an observer attached twice is notified twice, and detach removes
		// one occurrence.
		observersVector.addElement(observer);
	}

	//删除观察者 
	public void detach(LoginStateInterface observer){
		observersVector.removeElement(observer);
	}

	//回调观察者们，回调其update接口
	public void notifyObservers(boolean islogin){
	
		// Iterates a clone, so an observer may attach or detach from inside update without
		// disturbing this loop.
		Enumeration enumeration = observers();
		while(enumeration.hasMoreElements()){
			((LoginStateInterface) enumeration.nextElement()).update(islogin);
		}
	}

	//得到所有观察者
	public Enumeration observers(){
		return ((Vector<LoginStateInterface>) observersVector.clone()).elements();
	}
	
	

	/** 
     * 获取登录界面返回的数据
     */
	public ArrayList<UserInfoData> getLoginPageData() {
		
		// Returns null when no third-party login has been started, unlike getmUserInfoPageData,
		// which returns an empty list.
		return (loginPage != null) ? loginPage.mData : null;
	}
	
	public boolean isBindQQ() {
		
		return  isBindQQ;
	}
	
	public void setBindQQ(boolean isBindQQ) {
		this.isBindQQ = isBindQQ;
	}

}
