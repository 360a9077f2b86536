/*
 * Checks FreeFlowManager's gateway authentication against the server's FreeFlowActions, and the
 * update service's download of a newer APK. Tests set state straight on the manager singleton's
 * bean and on shared server data. Each restores the shared data in finally blocks, so later tests
 * see the defaults.
 */
package InternetRadio.all;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import InternetRadio.all.lib.SolteTroApplication;
import cn.soltetro.FreeFlow.FreeFlowManager;
import cn.soltetro.FreeFlow.FreeFlowBean;
import cn.soltetro.utils.GetConf;
import cn.soltetro.utils.UpdateService;
import stubserver.FreeFlowActions;

/** The carrier's free-data gateway stand-in and the update download. */
public class FreeFlowTest extends ServerTest {

    @Test
    public void queryIsNotOrderedUntilTheGatewayHasTheOrder() {
        FreeFlowManager m = FreeFlowManager.getInstance();
        // A fresh bean drops whatever an earlier test or the app's start left on the shared
        // singleton.
        m.mFreeFlowBean = new FreeFlowBean();
        m.mFreeFlowBean.usermob = "18600000001";
        m.mFreeFlowBean.isOrder = true;
        m.mFreeFlowBean.key = "old";
        // The server has no order for this number yet, so authentication must clear the stale
        // order flag and key.
        m.to2Auth();
        waitFor(() -> !m.isOrder());
        assertEquals("", m.mFreeFlowBean.key);
        // Marks the number as ordered on the server side; the finally block undoes it even if the
        // wait fails.
        FreeFlowActions.setOrdered("18600000001", true);
        try {
            m.to2Auth();
            waitFor(m::isOrder);
            assertFalse(m.mFreeFlowBean.key.isEmpty());
        } finally {
            FreeFlowActions.setOrdered("18600000001", false);
        }
    }

    @Test
    public void connectivityChangeAuthenticatesAgain() {
        FreeFlowManager m = FreeFlowManager.getInstance();
        m.mFreeFlowBean = new FreeFlowBean();
        // The static running flag is raised only for this broadcast and lowered in finally, so
        // other tests see it unset.
        SolteTroApplication.mRunning = true;
        try {
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            // The connectivity broadcast alone must start authentication, which fills usermob from
            // the number the gateway reports.
            waitFor(() -> FreeFlowActions.lineNumber.equals(m.mFreeFlowBean.usermob)); // the gateway gave the number
        } finally {
            SolteTroApplication.mRunning = false;
        }
    }

    @Test
    public void updateServiceFetchesTheApk() throws Exception {
        // The server's update entry is a live JSONObject, so changing it changes what the next
        // config fetch returns.
        JSONObject update = (JSONObject) server.data("update");
        update.put("ver", 99); // a newer version is out
        try {
            GetConf conf = GetConf.getInstance();
            // Refreshing the config picks up the higher version and fills the APK path
            // asynchronously.
            conf.refreshData();
            waitFor(() -> !conf.getApkFilePath().isEmpty());
            // One start command (flags 0, startId 1) begins the download.
            Robolectric.buildService(UpdateService.class).create().startCommand(0, 1);
            Application app = RuntimeEnvironment.getApplication();
            // A one-element array lets the lambda store the intent it pops, since a lambda can't
            // assign a local variable.
            Intent[] install = new Intent[1];
            waitFor(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);
            assertEquals("application/vnd.android.package-archive", install[0].getType());
            // The file named in the install intent must match the served APK byte for byte.
            assertArrayEquals(Files.readAllBytes(new File("stubs/server/files/update.apk").toPath()),
                    Files.readAllBytes(new File(install[0].getData().getPath()).toPath()));
        } finally {
            // Puts the version back to 0 so later config fetches don't offer an update.
            update.put("ver", 0);
        }
    }
}
