/*
 * On any broadcast it receives, while the app runs and free flow is usable, starts FreeFlowManager
 * authorization when there is no order or the key is empty; otherwise it shows a toast.
 */
package InternetRadio.all;

import InternetRadio.all.lib.SolteTroApplication;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.soltetro.FreeFlow.FreeFlowManager;
import cn.soltetro.utils.CommUtils;

public class NetBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (SolteTroApplication.mRunning && CommUtils.isFreeFlowUsable(SolteTroApplication.mContext)) {
            if (!FreeFlowManager.getInstance().isOrder() || FreeFlowManager.getInstance().mFreeFlowBean.key.equals("")) {
                FreeFlowManager.getInstance().startAuth();
            } else {
                CommUtils.showToast(SolteTroApplication.mContext, "开启联通免流量");
            }
        }
    }
}
