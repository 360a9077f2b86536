/*
 * Robolectric checks of the app's web screens: the version screen's texts, a "web" action opening
 * SolteTro_Action on its URL, the forum's address extra, and the Unicom page's JavaScript bridge
 * saving an order. The shadow WebView fetches nothing and only records the last URL loaded, so
 * each test compares that URL and raises load errors by calling the page's WebViewClient itself.
 * The Unicom test drives one FreeFlowManager through three bridge messages in order, each relying
 * on the state the previous one left.
 */
package InternetRadio.all;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.soltetro.FreeFlow.FreeFlowManager;
import cn.soltetro.protocol.Action;
import cn.soltetro.utils.JsonUtils;

@RunWith(RadioTestRunner.class)
public class WebPagesTest {
    /**
     * Compared only as text; no test ever fetches it.
     */
    private static final String PAGE = "http://127.0.0.1:1/files/active.html";

    @Test
    public void versionInfoShowsTheVersion() {
        Version_Info a = Robolectric.setupActivity(Version_Info.class);
        assertEquals("当前版本：1.0", ((TextView) a.findViewById(R.id.version_cur_version)).getText().toString());
        assertEquals("更新时间：2014-01-01", ((TextView) a.findViewById(R.id.version_update)).getText().toString());
    }

    @Test
    public void webActionOpensTheEventPageAndShows404OnError() throws Exception {
        ArrayList<Action> list = new ArrayList<Action>();
        // A one-item action list in the shape parseActionArray reads: an "action" array whose
        // entry runs "web" with the page in data.url.
        JsonUtils.parseActionArray(list, new JSONObject("{\"action\":[{\"run\":\"web\",\"data\":{\"url\":\"" + PAGE + "\"}}]}"));
        Application app = RuntimeEnvironment.getApplication();
        Action.actionOnClick(list, app);
        // The intent actionOnClick started is replayed to build SolteTro_Action, so the URL must
        // travel inside that intent.
        Intent i = shadowOf(app).getNextStartedActivity();
        SolteTro_Action a = Robolectric.buildActivity(SolteTro_Action.class, i).setup().get();
        WebView web = (WebView) a.findViewById(R.id.webview);
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
        // -2 is WebViewClient.ERROR_HOST_LOOKUP; the activity's client must answer a failed load
        // by showing the bundled 404 asset.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "unreachable", PAGE);
        assertEquals("file:///android_asset/404.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void forumLoadsItsAddressOrThe404Page() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SolteTro_Forum.class);
        i.putExtra("internetradio.all.action_page", PAGE);
        WebView web = (WebView) Robolectric.buildActivity(SolteTro_Forum.class, i).setup().get().findViewById(R.id.webview);
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
        // Without the "internetradio.all.action_page" extra the forum has no address and falls
        // back to the 404 asset.
        web = (WebView) Robolectric.setupActivity(SolteTro_Forum.class).findViewById(R.id.webview);
        assertEquals("file:///android_asset/404.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void unicomPageBridgeStoresTheOrder() {
        Unicon_Web a = Robolectric.setupActivity(Unicon_Web.class);
        WebView web = (WebView) a.findViewById(R.id.webview);
        // The bridge is fetched under the name "handler" that the activity registered it with.
        Unicon_Web.Handler bridge = (Unicon_Web.Handler) shadowOf(web).getJavascriptInterface("handler");
        FreeFlowManager m = FreeFlowManager.getInstance();
        bridge.show("{\"usermob\":\"18600000009\",\"flowwarn\":\"80\"}");
        assertEquals("80", m.getFlowWarn());
        assertEquals(m.getOrderUrl(), shadowOf(web).getLastLoadedUrl()); // number taken: on to the order page
        // A reply carrying a key marks the number as ordered; fresh FreeFlowManager instances read
        // the stored bean, so the next check proves the key was persisted, not just held by the
        // singleton.
        bridge.show("{\"usermob\":\"18600000009\",\"key\":\"k1\"}");
        assertTrue(m.isOrder());
        assertEquals("k1", new FreeFlowManager().mFreeFlowBean.key); // saved
        // A pay value of "3" cancels: the order flag and key clear while the phone number stays.
        bridge.show("{\"pay\":\"3\"}");
        assertFalse(m.isOrder());
        assertEquals("", new FreeFlowManager().mFreeFlowBean.key);
        assertEquals("18600000009", new FreeFlowManager().mFreeFlowBean.usermob);
    }
}
