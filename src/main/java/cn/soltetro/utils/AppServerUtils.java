/*
 * Holds a lazily created singleton whose one method fetches the application server IP
 * synchronously through NetUtils.
 */
package cn.soltetro.utils;

/**
 * 应用服务器(登录等)的地址: 即服务器设置中的主机
 */
public class AppServerUtils {
	private static AppServerUtils gInstance = null;

	public static AppServerUtils getInstance() {
		if (gInstance == null) {
			gInstance = new AppServerUtils();
		}
		return gInstance;
	}

	public String getServerIpFromServer() {
		return NetUtils.GetServerIPSync();
	}
}
