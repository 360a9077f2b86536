/*
 * End-to-end checks of the QQ and Weibo features against ServerTest's server: QQ sign-in and
 * binding, the QQ row of the sync chooser, a DJ's Weibo statuses, pinch zoom in the big picture
 * viewer, and the login prompt. Background work is awaited with waitFor conditions on user state
 * or on the server's records, and qqPosted reads its record of Open API calls. Tests that change
 * the server's QQ account (nickname or openid) put it back in finally, because later tests expect
 * the default account, whose openid is QQ_OPENID.
 */
package InternetRadio.all;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import cn.soltetro.ImageZoom.ImageZoomView;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.NetUtils;
import cn.soltetro.utils.UserManager;

import com.weibo.android.model.User;
import com.weibo.android.ui.BigImageViewer;
import com.weibo.android.ui.MicroblogDJ;

public class WeiboQQTest extends ServerTest {
    /**
     * The openid of the server's default QQ account; a test that swaps it restores this value.
     */
    private static final String QQ_OPENID = "8C4E2F0A9B7D41E6A3F5C2B1D0E9F871";

    private static String get(String path) {
        byte[] b = NetUtils.GetHttpData(server.base() + path, false);
        // null when GetHttpData returns no bytes; otherwise the body decoded as UTF-8.
        return b == null ? null : new String(b, StandardCharsets.UTF_8);
    }

    /** Whether the QQ stand-in has kept a call to that Open API path by that QQ user. */
    private static boolean qqPosted(String path, String openid) {
        JSONArray posts = (JSONArray) server.data("qq_posts");
        // Linear scan of the kept calls; true on the first entry matching both path and openid,
        // false for an empty list.
        for (int i = 0; i < posts.length(); i++) {
            JSONObject p = posts.optJSONObject(i);
            if (path.equals(p.optString("path")) && openid.equals(p.optString("openid"))) return true;
        }
        return false;
    }

    @Test
    public void qqLoginSignsInWithTheQQTokenAndGetsAnAccount() {
        QQLogin a = Robolectric.buildActivity(QQLogin.class).setup().get();
        // The assertions below only hold once QQLogin has closed after its sign-in round trip.
        waitFor(a::isFinishing);
        assertTrue(UserManager.getInstance().isLogin());
        assertTrue(UserManager.getInstance().isQQLogin());
        assertEquals(QQ_OPENID, UserManager.getInstance().openid);
        assertEquals("电波小站", UserManager.getInstance().qqName);
        // the account the server made (or found) for this QQ user takes the password it handed back
        assertEquals("Success", get("/userLogin.jsp?uname=" + CommUtils.getUserName() + "&pwd=" + CommUtils.getUserPassword()));
    }

    @Test
    public void qqBindUploadsTheTokenForTheLoggedInUser() throws Exception {
        // A fresh user name per run, e.g. nanoTime 12345678901234 gives "b678901234"; the %40 in
        // the address is an encoded @.
        String name = "b" + System.nanoTime() % 1000000000L;
        assertEquals("Success", get("/userRegister.jsp?uname=" + name + "&pwd=secret1&eml=" + name + "%40radio.cn"));
        logIn(name);
        // a profile without a nickname fails: the wait dialog goes, the screen closes, nothing is bound
        JSONObject account = ((JSONObject) server.data("qq")).getJSONObject("account");
        // remove hands back the old nickname for the finally block; if there was none, putting
        // null back removes the key again, leaving the account as it was.
        Object nickname = account.remove("nickname");
        try {
            QQBind failed = fromAccountPanel(R.id.right_bind_qq, QQBind.class);
            waitFor(failed::isFinishing);
            // The latest dialog is the wait dialog the bind screen showed; it must be gone even
            // when binding fails.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertFalse(UserManager.getInstance().isBindQQ());
        } finally {
            account.put("nickname", nickname);
        }
        // Second attempt, with the nickname restored, is expected to succeed.
        QQBind a = fromAccountPanel(R.id.right_bind_qq, QQBind.class);
        waitFor(a::isFinishing);
        assertTrue(UserManager.getInstance().isBindQQ());
        assertEquals(QQ_OPENID, UserManager.getInstance().openid);
        // first binding: follows the app's accounts and shares to QQ zone
        waitFor(() -> qqPosted("relation/add_idol", QQ_OPENID) && qqPosted("share/add_share", QQ_OPENID));
    }

    @Test
    public void qqRowOfTheChooserLogsInAtTheStandInAndSharesOnFirstLogin() throws Exception {
        JSONObject account = ((JSONObject) server.data("qq")).getJSONObject("account");
        // An openid the app's server has not seen makes this a first login, which is what triggers
        // the share checked at the end.
        String openid = "NEW" + System.nanoTime(); // a QQ user the app's server has not seen
        account.put("openid", openid);
        try {
            SolteTroMainActivity main = Robolectric.buildActivity(SolteTroMainActivity.class).setup().get();
            // Route to the chooser: the collection tab, tab3's sync button, the confirm dialog's
            // positive button, then the QQ row; idling the main looper lets the fragment and the
            // next dialog appear.
            main.findViewById(R.id.btn_collection).performClick();
            ShadowLooper.idleMainLooper();
            main.getSupportFragmentManager().findFragmentByTag("tab3").getView().findViewById(R.id.syncButton).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            ShadowDialog.getLatestDialog().findViewById(R.id.qqWeiBoLogin).performClick();
            WebView web = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.webView);
            // the WebView's part: load the sign-in page (spaces escaped as a browser does), hand on where it redirects
            HttpURLConnection c = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl().replace(" ", "%20")).openConnection();
            // Redirects are not followed so the Location header can be handed to the WebView's
            // client, the way the page's redirect would reach it.
            c.setInstanceFollowRedirects(false);
            assertEquals(302, c.getResponseCode());
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, c.getHeaderField("Location"));
            waitFor(() -> UserManager.getInstance().isLogin());
            assertEquals("电波小站", UserManager.getInstance().qqName);
            TextView shown = (TextView) main.rightFragment.getView().findViewById(R.id.right_user_name);
            // The right panel names a QQ user "qq_" plus the openid.
            waitFor(() -> ("qq_" + openid).equals(shown.getText().toString()));
            waitFor(() -> qqPosted("share/add_share", openid));
        } finally {
            account.put("openid", QQ_OPENID);
        }
    }

    @Test
    public void microblogDJShowsTheDJsStatusesAndOpensAPicture() throws Exception {
        // a Sina token, as the Weibo sign-in leaves it
        UserManager.getInstance().setToken(new JSONObject(get("/weibo/oauth2/authorize")).getString("access_token"));
        User dj = new User();
        dj.setUid("1000301");
        dj.setName("主持人林晓");
        // The DJ travels as the "com.weibo.android.user" extra, and the rows must show its name.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MicroblogDJ.class).putExtra("com.weibo.android.user", dj);
        MicroblogDJ a = Robolectric.buildActivity(MicroblogDJ.class, intent).setup().get();
        ListView list = (ListView) a.findViewById(R.id.listView);
        // The statuses load in the background; the server answers with two.
        waitFor(() -> list.getAdapter().getCount() == 2);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("周末早安节目的直播间，欢迎收听。", ((TextView) row.findViewById(R.id.tv_wb_item_text)).getText().toString());
        assertEquals("主持人林晓", ((TextView) row.findViewById(R.id.tv_wb_item_uname)).getText().toString());
        // Only the suffix is checked, since the count of days depends on the day the test runs.
        assertTrue(((TextView) row.findViewById(R.id.tv_wb_item_createtime)).getText().toString().endsWith("天前"));

        row.findViewById(0).performClick(); // the picture, whose id is its row
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(BigImageViewer.class.getName(), next.getComponent().getClassName());
        // The viewer gets the original picture's full address in the "OriginalPic" extra.
        assertEquals(server.base() + "/files/share_pic.png", next.getStringExtra("OriginalPic"));
    }

    /**
     * Dispatches one event with a pointer per x,y pair in xy, ids from 0 upward; four values make
     * two pointers, and an odd last value is ignored. Down time and event time are both now.
     */
    private static void touch(View v, int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long t = SystemClock.uptimeMillis();
        // After the coordinates: meta and button state 0, precision 1 on both axes, then device,
        // edge flags, source and flags all 0.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private static float scale(ImageZoomView v) {
        float[] m = new float[9];
        v.getImageMatrix().getValues(m);
        // Only the x scale is read.
        return m[Matrix.MSCALE_X];
    }

    @Test
    public void bigImageViewerZoomsWithTwoFingers() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BigImageViewer.class)
                .putExtra("Thumbnail", "").putExtra("OriginalPic", server.base() + "/files/share_pic.png");
        BigImageViewer a = Robolectric.buildActivity(BigImageViewer.class, intent).setup().get();
        ImageZoomView v = (ImageZoomView) a.findViewById(R.id.ivBigImage);
        // Waits until the picture has arrived, the view is laid out and a fitted matrix is set;
        // that scale is the baseline.
        waitFor(() -> v.getDrawable() != null && v.getWidth() > 0 && scale(v) > 0);
        float fit = scale(v);
        touch(v, MotionEvent.ACTION_DOWN, 100, 200);
        // Second finger down: pointer index 1 goes in the action's index bits.
        touch(v, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 200, 140, 200);
        // The fingers start 40 apart (100 and 140) and move to 120 apart (60 and 180), so the
        // pinch ratio is 120/40 = 3 and the scale should be three times the fitted one.
        touch(v, MotionEvent.ACTION_MOVE, 60, 200, 180, 200);
        assertEquals(3 * fit, scale(v), 0.01f);
    }

    @Test
    public void loginDialogOffersMyDialogWhoseAppRowOpensTheLoginScreen() {
        Activity host = Robolectric.setupActivity(FragmentActivity.class);
        CommUtils.LoginDialog(host, host.getString(R.string.send_comment_no_login));
        // The positive button leads on to the sign-in choices; idling the looper lets that dialog
        // show.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Dialog choices = ShadowDialog.getLatestDialog();
        assertTrue(choices instanceof MyDialog);
        choices.findViewById(R.id.radioLogin).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        // Choosing the app's own login also dismisses the choice dialog.
        assertFalse(choices.isShowing());
    }
}
