/*
 * Broadcast receiver that starts push-message handling at most once per running process. On boot
 * it clears the stored running flag. Every broadcast then calls startReceiverPush, which checks
 * that flag together with the static push manager. If push is not running, it records the flag,
 * creates the install receiver, sets the channel code and calls startPush. startPush creates the
 * PushMsgManager or restarts the existing one. The static fields are shared by all receiver
 * instances and survive only as long as the process does.
 */
package cn.soltetro.utils;

import InternetRadio.all.lib.SolteTroApplication;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import cn.soltetro.protocol.PushMsgData;

// 定时自动运行系统
public class TimerReceiver extends BroadcastReceiver {
	/**
	 * Shared-preferences file and key that hold the push-running flag across process restarts.
	 */
	public static final String PREFS_NAME = "PrefsPushFile"; 	//SharedPreferences文件名称
	public static final String PUSH_RUN = "push_run";
	public static final String BootedStart = "BootedStart"; 
    private static Context mContext = null;
	private static PushMsgManager mPushMsgManager = null;
	private static InstallReceiver mInstallReceiver = null;
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		String action = intent.getAction();
			
		// A broadcast can arrive before the application has set its context, so this one fills it
		// in.
		if(SolteTroApplication.mContext == null){
			SolteTroApplication.mContext = context;
		}
		
		LogUtils.DebugLog("TimerReceiver onReceive action" + action);
		
		// Clears the flag after a reboot, because no push manager can still be running.
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			// 设置状态
            SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0); 
            SharedPreferences.Editor editor = settings.edit();  
            editor.putBoolean(PUSH_RUN, false);   
            // commit writes synchronously, so startReceiverPush below reads the cleared value.
            editor.commit();   
		}
		
        startReceiverPush(context);
	}
	
	public static void startReceiverPush(Context context){
		if(mContext == null)
			mContext = context;
		// 检查运行状态
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0); 
        // The stored flag counts only while this process holds the push manager: a process the
        // system killed left the flag set, and push starts again in the new one.
        SolteTroApplication.mRunningPushManager = settings.getBoolean(PUSH_RUN, false) && mPushMsgManager != null;
		// Runs the setup only when the combined check above is false.
		if(SolteTroApplication.mRunningPushManager == false){ // 尚未运行时启动推送
			LogUtils.DebugLog("TimerReceiver startTimerService");
			// start services
			mContext = context;
			
			// The running flag is stored before push starts, so a second broadcast in this process
			// skips setup.
			SolteTroApplication.mRunningPushManager = true;
			
	        SharedPreferences.Editor editor = settings.edit();   
	        editor.putBoolean(PUSH_RUN, SolteTroApplication.mRunningPushManager);   
	        editor.commit();   
	        
	        //设置安装监听接口
	        mInstallReceiver = new InstallReceiver(mContext.getApplicationContext());

			if(SolteTroApplication.mContext == null){
				SolteTroApplication.mContext = mContext;
			}
			
			//设置辅助运营ID
			SolteTroApplication.setIntChannelIDCode(mContext);
			
			startPush();
        
		}
		else
		{
			LogUtils.DebugLog("TimerReceiver TimerService is runing");
		}		
	}
	
	public static void startPush()
	{
		LogUtils.DebugLog("TimerReceiver startPush()" + mContext);
		// Falls back to the application's context when no receiver context has been stored; with
		// neither, nothing starts.
		Context c = mContext;
		if(c == null)
			c = SolteTroApplication.mContext;
		if(c != null)
		{
			// The first call constructs the manager; later calls restart the existing one with
			// start().
			if(mPushMsgManager == null)
				mPushMsgManager = new PushMsgManager(c);
			else
				mPushMsgManager.start();
		}
	}
	
	// 检测安装监听接口
	public static void setMonitorInstallPushData(Context context, PushMsgData data)
	{
		// Only delegates to InstallReceiver.
		InstallReceiver.setPushData(context, data);
	}
}
