/*
 * Gets a one-shot location fix through the Baidu LocationClient and reports it to a caller's
 * Handler. The constructor creates the client and registers the listener, and startLocation
 * applies the options and starts periodic requests. The listener fills the shared LocationItem
 * singleton and sends a MSG_WHAT_LOCATION message carrying it. It stops the client after the first
 * non-null fix. A null fix sends an error message and leaves the client running.
 */
package InternetRadio.all;

import InternetRadio.all.bean.LocationItem;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.soltetro.utils.LogUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 获取地理位置信息
 *
 *
 */
public class Location {
	/**
	 * Message contract: what is MSG_WHAT_LOCATION. arg1 is MSG_ARG1_OK with the item under the
	 * "locationitem" key, or MSG_ARG1_ERROR with an empty bundle.
	 */
	public static final int MSG_WHAT_LOCATION = 800;
	public static final int MSG_ARG1_OK = 0;
	public static final int MSG_ARG1_ERROR = -1;

	private LocationClient mLocationClient = null;
	private MyLocationListenner myListener = new MyLocationListenner();
	private Handler mHandler;

	/**
	 * The handler may be null; the listener then updates LocationItem without sending any message.
	 */
	public Location(Context context, Handler handler) {
		createLocation(context);
		mHandler = handler;
	}

	/**
	 * 开启定位
	 */
	public void startLocation() {
		LogUtils.DebugLog("Location.startLocation");
		// A second call while running only logs; options are applied only when the client is not
		// yet started.
		if (mLocationClient.isStarted()) {
			LogUtils.DebugLog("Location.startLocation isStarted");
		} else {
			setLocationOption() ;
			mLocationClient.start();
		}
	}

	/**
	 * 停止定位
	 */
	public void stopLocation() {
		LogUtils.DebugLog("Location.stopLocation");
		// The listener also calls this after a good fix, so a caller needs it only to cancel
		// before a fix arrives.
		mLocationClient.stop();
	}

	/**
	 * 实例化
	 * @param context
	 */
	private void createLocation(Context context) {
		// 定位初始化
		mLocationClient = new LocationClient(context.getApplicationContext());
		// Registered once here; every later start/stop cycle reuses this same listener.
		mLocationClient.registerLocationListener(myListener);

	}

	/**设置百度定位参数*/
	private void setLocationOption(){
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(false); // 是否打开GPS
		option.setAddrType("all");// 设置返回定位信息中的地址，可选值：all/全部,city/城市,poi/POI
		option.setCoorType("bd09ll"); // 设置返回定位结果的坐标系，可选值：gcj02/国测局加密，bd09ll/百度经纬度，bd09/百度墨卡托，默认为gcj02
		// A 500 ms interval makes the client keep requesting fixes until stopLocation runs.
		option.setScanSpan(500); // 设置发起定位请求的间隔时间，单位ms，如果设置为0，则不是循环定位。
		mLocationClient.setLocOption(option);
	}

    /**
     * 百度定位事件
     */
    private class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            LogUtils.DebugLog("loc onReceiveLocation location" + location);
            // No stop is made on a null result, so the next 500 ms request tries again.
            if (location == null) {
                if (mHandler != null) {
                    Message msg = new Message();
                    msg.what = MSG_WHAT_LOCATION;
                    Bundle bundle = new Bundle();
                    msg.arg1 = MSG_ARG1_ERROR;
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                }
            } else {
                // One shared instance is overwritten in place, so other holders of it see the new
                // values too.
                LocationItem item = LocationItem.getInstance();
                item.setTime(location.getTime());// 返回时间
                item.setLocType(location.getLocType());// 定位结果
                item.setLatitude(location.getLatitude());// 返回纬度
                item.setLongitude(location.getLongitude());// 返回经度
                item.setRadius(location.getRadius());// 返回精度半径，单位米
                // Address fields are set only for network fixes; other fix types leave the earlier
                // values on the shared item.
                if (location.getLocType() == BDLocation.TypeNetWorkLocation) {// 返回网络定位
                    item.setProvince(location.getProvince());// 返回省
                    item.setCity(location.getCity());// 返回市
                    item.setDistrict(location.getDistrict());// 返回区县
                    item.setAddrStr(location.getAddrStr());// 返回详细地址信息
                }
                item.printMe();// 写入日志
                if (mHandler != null) // 发消息返回给UI
                {
                    Message msg = new Message();
                    msg.what = MSG_WHAT_LOCATION;
                    Bundle bundle = new Bundle();
                    msg.arg1 = MSG_ARG1_OK;
                    bundle.putSerializable("locationitem", item);
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                }
                // Stopping after the first delivered fix makes each startLocation call produce one
                // result.
                stopLocation();
            }
        }

        /**
         * Only logs the POI result; nothing is sent to the handler.
         */
        @Override
        public void onReceivePoi(BDLocation poiLocation) {
            LogUtils.DebugLog("loc onReceivePoi location" + poiLocation);
            if (poiLocation == null) {
                return;
            }
            StringBuffer sb = new StringBuffer(256);
            sb.append("Poi time : ");
            sb.append(poiLocation.getTime());
            sb.append("\nerror code : ");
            sb.append(poiLocation.getLocType());
            sb.append("\nlatitude : ");
            sb.append(poiLocation.getLatitude());
            sb.append("\nlontitude : ");
            sb.append(poiLocation.getLongitude());
            sb.append("\nradius : ");
            sb.append(poiLocation.getRadius());
            if (poiLocation.getLocType() == BDLocation.TypeNetWorkLocation) {
                sb.append("\naddr : ");
                sb.append(poiLocation.getAddrStr());
            }
            if (poiLocation.hasPoi()) {
                sb.append("\nPoi:");
                sb.append(poiLocation.getPoi());
            } else {
                sb.append("noPoi information");
            }
            LogUtils.DebugLog("loc2=" + sb.toString());
        }
    }
}
