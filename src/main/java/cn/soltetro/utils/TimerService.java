/*
 * Declares a service whose only method, onBind, returns null, so clients cannot bind to it.
 */
package cn.soltetro.utils;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

//定时运行的服务
public class TimerService extends Service {

	@Override
	public IBinder onBind(Intent arg0) 
	{
		return null;
	}
}
