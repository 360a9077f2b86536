/*
 * A single shared receiver turns media mount, unmount and eject broadcasts into an available or
 * unavailable flag and pushes it to every attached SDCardStateInterface. Observers live in a
 * Vector; notification walks a copy of it, so an observer may attach or detach during update
 * without disturbing the loop. Registration and unregistration go through the shared gInstance, so
 * getInstance should be called before either.
 */
package InternetRadio.all;

import InternetRadio.all.lib.SDCardStateInterface;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import cn.soltetro.utils.LogUtils;

import java.util.Enumeration;
import java.util.Vector;

/**
 * 监听sdcard插拔广播，并通知已添加的观察者。
 * 方法：1.unRegisterReceiver(Context context) -- 取消接收广播 2.registerReceiver(Context context) -- 开始接收广播
 * 3.attach(SDCardStateInterface observer) -- 添加监听 4.detach(SDCardStateInterface observer) -- 删除监听
 * 5.notifyObservers(boolean isAvailable) -- 监听通知
 */
public class SDCardBroadcastReceiver extends BroadcastReceiver
{
    /**
     * Created lazily by getInstance; registerReceiver and unRegisterReceiver pass this shared
     * instance to the Context, not the object they are called on.
     */
    private static SDCardBroadcastReceiver gInstance;
    private Vector<SDCardStateInterface> observersVector = new Vector<SDCardStateInterface>();
    
    public static SDCardBroadcastReceiver getInstance()
    {
        if (gInstance == null)
        {
            gInstance = new SDCardBroadcastReceiver();
        }
        return gInstance;
    }
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // sdcard状态获取
        String action = intent.getAction();
        // Unmount and eject both mean the card is unavailable, mount means available, and any
        // other action is ignored. Notification always goes through getInstance(), so the shared
        // observer list is used whichever receiver instance got the broadcast.
        if (action.equals("android.intent.action.MEDIA_UNMOUNTED")
                || action.equals("android.intent.action.MEDIA_EJECT"))
        {
            // 通知所有的观察者 sdcard不可用
            getInstance().notifyObservers(false);
        }
        else if (action.equals("android.intent.action.MEDIA_MOUNTED"))
        {
            getInstance().notifyObservers(true);
        }
    }
    
    @SuppressWarnings("deprecation")
    public void registerReceiver(Context context)
    {
        // 实例化过滤器并设置要过滤的广播
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        // 设置该广播的优先级高
        intentFilter.setPriority(1000);
        intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        // Media broadcasts carry a file: URI as their data, so without this scheme the filter
        // would not match them.
        intentFilter.addDataScheme("file");
        // 注册广播
        context.registerReceiver(gInstance, intentFilter);
    }
    
    public void unRegisterReceiver(Context context)
    {
        LogUtils.d("*", "\u505c\u6b62\u76d1\u542c");
        registerReceiver(context);
        context.unregisterReceiver(gInstance);
    }
    
    public void attach(SDCardStateInterface observer)
    {
        observersVector.addElement(observer);
    }
    
    public void detach(SDCardStateInterface observer)
    {
        observersVector.removeElement(observer);
    }
    
    private void notifyObservers(boolean isAvailable)
    {
        Enumeration enumeration = observers();
        while (enumeration.hasMoreElements())
            ((SDCardStateInterface) enumeration.nextElement()).update(isAvailable);
    }
    
    private Enumeration observers()
    {
        // Iterating over a clone means changes made by attach or detach inside update take effect
        // only on the next notification.
        return ((Vector) observersVector.clone()).elements();
    }
    
}
