/*
 * Drives the app's launcher activity under Robolectric and checks what it does against the stub
 * server from ServerTest: the start tab and left menu, the back key, the mobile-data and update
 * dialogs, tabs and playback opened from intent extras, the left-menu buttons, and the category
 * and topics entries. Every test goes through launch(), which builds the activity from the
 * manifest's launcher intent, and dialog checks go through latestAlert(). SettingManager and
 * PlayManager are singletons that outlive a test instance, so @Before and @After reset them. Tests
 * that edit the objects returned by server.data put the old values back in a finally block, so
 * later launches see the usual replies.
 */
package InternetRadio.all;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import cn.soltetro.protocol.RadioData;
import cn.soltetro.protocol.RadioListData;
import cn.soltetro.utils.ConfigUrlData;
import cn.soltetro.utils.GetConf;
import cn.soltetro.utils.PlayManager;
import cn.soltetro.utils.SettingManager;
import cn.soltetro.utils.UpdateService;

/** The main screen, started as the manifest's launcher, with the back-end stand-in. */
public class MainScreenTest extends ServerTest {
    /**
     * Robolectric's application, used for the package manager lookup, string resources and the
     * record of started activities and services.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void noMobileDataPrompt() {
        // With this setting on, a launch shows the Warn_Message alert (see
        // mobileDataPromptOnlyWhenSettingIsOn), and latestAlert in other tests would pick that
        // alert up.
        SettingManager.getInstance().setServiceProvider(false);
    }

    @After
    public void restoreSettings() {
        // Puts the setting back to on, the value mobileDataPromptOnlyWhenSettingIsOn turns on
        // itself.
        SettingManager.getInstance().setServiceProvider(true);
        // intentOpensTabAndPlaysRequest leaves the shared player running; stopping here keeps that
        // playback out of the next test.
        PlayManager.getInstance().stop();
    }

    /**
     * Builds the same intent the system would send for the launcher icon, then runs the activity
     * through setup(), which takes it through create, start and resume before returning it.
     */
    private SolteTroMainActivity launch(Intent extras) {
        Intent i = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Requires the manifest to declare a MAIN/LAUNCHER activity in this package; otherwise
        // resolveActivity returns null and this line throws.
        ActivityInfo info = app.getPackageManager().resolveActivity(i, 0).activityInfo;
        i.setClassName(info.packageName, info.name);
        // Extras are merged into the launcher intent, so the activity sees them in the intent it
        // starts with.
        if (extras != null) {
            i.putExtras(extras);
        }
        return Robolectric.buildActivity(SolteTroMainActivity.class, i).setup().get();
    }

    // the last alert shown, past the pages' wait dialogs
    private static AlertDialog latestAlert() {
        // Stays null when no alert has been shown; the loop keeps overwriting it, so the last one
        // shown wins.
        AlertDialog last = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // ProgressDialog is a subclass of AlertDialog, so it must be excluded by name or a
            // page's wait dialog would count as the latest alert.
            if (d instanceof AlertDialog && !(d instanceof ProgressDialog)) {
                last = (AlertDialog) d;
            }
        }
        return last;
    }

    @Test
    public void startShowsRecommendTabThenOpensLeftMenu() throws Exception {
        SolteTroMainActivity a = launch(null);
        Fragment tab = a.getSupportFragmentManager().findFragmentByTag("tab1");
        assertTrue(tab instanceof RecommendFragment);
        // The expected title is the first recommend page's title text, read from the same data the
        // server sends.
        String first = ((JSONArray) server.data("recommend_pages")).getJSONObject(0).getJSONObject("title").getString("text");
        TextView title = (TextView) tab.getView().findViewById(R.id.title_text);
        waitFor(() -> first.equals(title.getText().toString()));
        // Page 1 is the centre tab right after the title appears.
        assertEquals(1, a.getCurrentpage());
        // Runs the main-looper tasks due within one second; something posted with such a delay
        // moves the screen to page 0, the left menu.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(0, a.getCurrentpage());
    }

    @Test
    public void backOpensLeftMenuThenAsksToExit() {
        SolteTroMainActivity a = launch(null);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press is consumed and only opens the left menu.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(0, a.getCurrentpage());
        // A back press while already on page 0 shows the exit alert instead.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        AlertDialog d = latestAlert();
        assertEquals(a.getString(R.string.exit_message), shadowOf(d).getMessage().toString());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The click's work is posted, so the looper must run before finishing can be seen.
        ShadowLooper.idleMainLooper();
        assertTrue(a.isFinishing());
    }

    @Test
    public void mobileDataPromptOnlyWhenSettingIsOn() {
        SettingManager.getInstance().setServiceProvider(true);
        launch(null);
        AlertDialog prompt = latestAlert();
        assertEquals(app.getString(R.string.Warn_Message), shadowOf(prompt).getMessage().toString());
        SettingManager.getInstance().setServiceProvider(false);
        launch(null);
        // With the setting off, the second launch adds no alert, so the latest one is still the
        // same instance.
        assertSame(prompt, latestAlert());
    }

    @Test
    public void offeredUpdateShowsDialogAndForcedOneOnlyOk() throws Exception {
        JSONObject update = (JSONObject) server.data("update");
        try {
            // Version 9 with force "0" makes the server offer an optional update.
            update.put("ver", 9).put("force", "0");
            launch(null); // fetches the config; the next start checks it
            // The first launch only stores the config; this waits until the fetched file path and
            // force flag are in GetConf, because the second launch reads them.
            waitFor(() -> GetConf.getInstance().getApkFilePath().length() > 15 && "0".equals(GetConf.getInstance().getForceUpdate()));
            launch(null);
            AlertDialog d = latestAlert();
            assertEquals(app.getString(R.string.Install_title), shadowOf(d).getTitle().toString());
            // An optional update keeps the negative button, so the user can decline.
            assertEquals(View.VISIBLE, d.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());

            update.put("force", "1");
            launch(null);
            // GetConf still holds "0" from the previous round; without this wait the next launch
            // could show the optional dialog again.
            waitFor(() -> "1".equals(GetConf.getInstance().getForceUpdate()));
            launch(null);
            d = latestAlert();
            assertTrue(shadowOf(d).getMessage().toString().endsWith("新版本\n修正已知问题\n"));
            // A forced update hides the negative button, leaving only OK.
            assertEquals(View.GONE, d.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
            d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            // Pressing OK starts UpdateService rather than an activity.
            assertEquals(UpdateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        } finally {
            // Puts back ver 0 and force "0", so no update dialog appears in other tests' launches.
            update.put("ver", 0).put("force", "0");
        }
    }

    @Test
    public void intentOpensTabAndPlaysRequest() throws Exception {
        RadioData station = new RadioData();
        // Parses a copy of the first server station into the object that is sent in the extras.
        station.parse(new JSONObject(((JSONArray) server.data("stations")).getJSONObject(0).toString()));
        // TabIndex counts from 0 and tab tags from 1, so index 5 opens tag "tab6"; the play extras
        // ask for item 0 of a one-station list.
        Intent extras = new Intent().putExtra("TabIndex", 5).putExtra(SolteTroMainActivity.ParamStartPlayActivity, true)
                .putExtra(SolteTroMainActivity.ParamStartPlayData, RadioListData.createListData(station))
                .putExtra(SolteTroMainActivity.ParamStartPlayIndex, 0);
        SolteTroMainActivity a = launch(extras);
        assertTrue(a.getSupportFragmentManager().findFragmentByTag("tab6") instanceof NewDownLondFragment);
        // Playback starts during launch itself, with no further step.
        assertFalse(PlayManager.getInstance().isStop());
        assertEquals(station.id, PlayManager.getInstance().getCurPlayData().id);
    }

    @Test
    public void leftMenuButtonsPutTheirTabsInTheCentre() {
        SolteTroMainActivity a = launch(null);
        int[] buttons = {R.id.btn_classify, R.id.btn_collection, R.id.btn_search, R.id.btn_setting, R.id.btn_local,
                R.id.btn_download, R.id.btn_record, R.id.btn_dj, R.id.btn_special, R.id.btn_rec};
        // Tags line up with the buttons by position; the local, download and record buttons all
        // open tag "tab8", and the last button returns to "tab1".
        String[] tags = {"tab2", "tab3", "tab4", "tab7", "tab8", "tab8", "tab8", "tab11", "tab12", "tab1"};
        Class<?>[] tabs = {ClassityFragment.class, CollectionFragment.class, SearchFragment.class, Setting.class,
                LocalFragment.class, LocalFragment.class, LocalFragment.class, StarDJFragment.class, SpecialFragment.class,
                RecommendFragment.class};
        for (int i = 0; i < buttons.length; i++) {
            a.findViewById(buttons[i]).performClick();
            // Lets the fragment switch posted by the click complete before the tag is looked up.
            ShadowLooper.idleMainLooper();
            // The tag is the failure message, so a failing run names the button that went wrong.
            assertTrue(tags[i], tabs[i].isInstance(a.getSupportFragmentManager().findFragmentByTag(tags[i])));
        }
    }

    @Test
    public void categoryOpenedShowsAmongRecentOnes() {
        SolteTroMainActivity a = launch(null);
        // Waits for the category root from the config; without it the classify tab would have
        // nothing to list.
        waitFor(() -> ConfigUrlData.getInstance().getM_category_root().length() > 0);
        a.findViewById(R.id.btn_classify).performClick();
        View tab = a.getSupportFragmentManager().findFragmentByTag("tab2").getView();
        waitFor(() -> tab.findViewById(R.id.click_item) != null);
        // findViewById returns the first tile; its parent also holds the name label that is read
        // below.
        View tile = (View) tab.findViewById(R.id.click_item).getParent();
        String name = ((TextView) tile.findViewById(R.id.name)).getText().toString();
        tile.findViewById(R.id.click_item).performClick();
        // Opening a category also adds its name to the recent row, whose first slot is classiy_1.
        assertEquals(name, ((TextView) a.findViewById(R.id.classiy_1)).getText().toString());
        Intent list = shadowOf(app).getNextStartedActivity();
        assertEquals(ClassifyMain.class.getName(), list.getComponent().getClassName());
        assertEquals(name, list.getStringExtra(ClassifyMain.S_TITLE));
    }

    @Test
    public void topicsTabAsksForTheTopics() throws Exception {
        SolteTroMainActivity a = launch(null);
        // Makes sure the cached topics list has loaded before the server data is changed.
        waitFor(() -> a.findViewById(R.id.btn_special).getVisibility() == View.VISIBLE); // the cached list is this one
        JSONArray topics = ((JSONObject) server.data("specials")).getJSONArray("special");
        // Appends a copy of the first topic with id "99", so the count check only passes if the
        // click fetches the list again.
        topics.put(new JSONObject(topics.getJSONObject(0).toString()).put("id", "99"));
        try {
            a.findViewById(R.id.btn_special).performClick();
            ShadowLooper.idleMainLooper();
            GridView grid = (GridView) a.findViewById(R.id.gridview_dj);
            waitFor(() -> grid.getAdapter().getCount() == topics.length());
        } finally {
            // Removes the appended topic, so the server's list is back to its earlier length.
            topics.remove(topics.length() - 1);
        }
    }

    @Test
    public void topicsEntryOnlyWhenShowIsOn() throws Exception {
        View special = launch(null).findViewById(R.id.btn_special);
        // The first launch shows that the entry appears under "on", so the GONE seen below comes
        // from the setting.
        waitFor(() -> special.getVisibility() == View.VISIBLE);
        JSONObject specials = (JSONObject) server.data("specials");
        try {
            // Only the second launch gets "off" in its reply.
            specials.put("is_show", "off");
            View hidden = launch(null).findViewById(R.id.btn_special);
            for (int i = 0; i < 50; i++) { // the reply comes in well within a second
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
                // Checking on every pass means a brief appearance would also fail the test, not
                // only a final visible state.
                assertEquals(View.GONE, hidden.getVisibility());
            }
        } finally {
            // Puts "on" back for the other topics tests.
            specials.put("is_show", "on");
        }
    }
}
