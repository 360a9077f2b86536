/*
 * Drives the main activity under Robolectric against the shared server to check jobs the running
 * app does: the settings rows, the stop-playback timer, Sina login and binding, headset-button
 * broadcasts, SD card removal and location fixes. PlayManager, SettingManager and the
 * LocationClient fix are singletons or statics shared by every test, so they are reset after each
 * test. Helpers start the launcher and advance the main looper's clock so delayed posts run.
 * Results produced by network work are awaited with waitFor on a condition rather than read at
 * once.
 */
package InternetRadio.all;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import InternetRadio.all.alarm.SetAlarm;
import InternetRadio.all.bean.LocationItem;
import InternetRadio.all.lib.SDCardStateInterface;

import cn.soltetro.protocol.RadioData;
import cn.soltetro.protocol.RadioListData;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.NetUtils;
import cn.soltetro.utils.PlayManager;
import cn.soltetro.utils.PrefUtils;
import cn.soltetro.utils.SettingManager;
import cn.soltetro.utils.UserManager;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.weibo.android.ui.AuthorizeActivity;
import com.weibo.android.ui.AuthorizeLoginActivity;

/** Jobs from the running app: settings tab, left-menu timers, Sina, device events. */
public class DeviceJobsTest extends ServerTest {
    /**
     * Shared by every helper that reads resources, preferences or broadcasts at application level.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The player singleton persists across tests, so its state and pending timer messages must be
     * cleared in reset.
     */
    private final PlayManager pm = PlayManager.getInstance();

    /**
     * Without removing the stop-timer message, a timer set in one test could fire in the middle of
     * a later one. Clearing the SettingManager instance makes the next getInstance reload from the
     * file. Clearing the fix means the next location test starts with no position.
     */
    @After
    public void reset() {
        pm.removeCheckTimerStopMessage();
        pm.stop();
        SettingManager.setInstance(null);
        LocationClient.setFix(null);
    }

    /** The launcher screen, one second on: the left menu is open. */
    private ActivityController<SolteTroMainActivity> start() {
        // setup() runs create, start and resume, so the activity is already on screen when the
        // looper is idled.
        ActivityController<SolteTroMainActivity> c = Robolectric.buildActivity(SolteTroMainActivity.class).setup();
        // 1300 ms passes the one-second delay before the left menu opens, with a margin, so its
        // buttons can be tapped.
        ShadowLooper.idleMainLooper(1300, TimeUnit.MILLISECONDS);
        return c;
    }

    private static String opened(Activity a) {
        // Pops the next queued start from the activity's shadow, so each call must match exactly
        // one tap that started an activity; with none queued this throws a NullPointerException.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /** Taps the settings row with that title (its switch, or the row itself). */
    private void tap(ListView list, int title) {
        // Each row is built fresh through the adapter with no convertView, so rows off screen are
        // found too.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Rows lay out their title in either itemName1 or itemName; whichever exists is
            // compared with the resource text.
            View name = row.findViewById(R.id.itemName1) != null ? row.findViewById(R.id.itemName1) : row.findViewById(R.id.itemName);
            if (name != null && app.getString(title).equals(((TextView) name).getText().toString())) {
                (row.findViewById(R.id.imageButton) != null ? row.findViewById(R.id.imageButton) : row).performClick();
                // Click handlers may post work to the main looper; idling lets it run before the
                // caller asserts.
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // Fails loudly if the title is not in the list, instead of silently skipping the step.
        throw new AssertionError("no row " + app.getString(title));
    }

    @Test
    public void settingsTabRowsDoTheirJobs() {
        // Drops any instance left by earlier tests, so the manager is rebuilt from the settings
        // file this run writes.
        SettingManager.setInstance(null); // this run's settings file
        SolteTroMainActivity a = start().get();
        a.findViewById(R.id.btn_setting).performClick();
        // The settings fragment is looked up by the tag the main activity gives it, which is tab7.
        Setting tab = (Setting) a.getSupportFragmentManager().findFragmentByTag("tab7");
        ListView list = (ListView) tab.getView().findViewById(R.id.setting_list);

        tap(list, R.string.setting_show_all_channel);
        tap(list, R.string.setting_net_remind);
        tap(list, R.string.setting_auto_update);
        // A fresh instance reads the file again, so these asserts prove the toggles were saved and
        // not just held in memory. Flipping the three switches from their defaults gives true,
        // false, false.
        SettingManager.setInstance(null); // read back from the file
        assertTrue(SettingManager.getInstance().isAvailableChannel());
        assertFalse(SettingManager.getInstance().isServiceProvider());
        assertFalse(SettingManager.getInstance().isCheckUpdate());

        // Each row that opens a screen is checked by popping exactly the one start it queued.
        tap(list, R.string.setting_play_buffer);
        assertEquals(PlayBuffer.class.getName(), opened(a));
        tap(list, R.string.flow_title);
        assertEquals(FlowMonitor.class.getName(), opened(a));
        tap(list, R.string.version_title);
        assertEquals(Version_Info.class.getName(), opened(a));
        tap(list, R.string.help_title);
        assertEquals(HelpInfo.class.getName(), opened(a));
        tap(list, R.string.user_talk);
        Intent forum = shadowOf(a).getNextStartedActivity();
        assertEquals(SolteTro_Forum.class.getName(), forum.getComponent().getClassName());
        // The forum address comes from the config the server handed out, with a p query parameter
        // appended.
        assertTrue(forum.getStringExtra("internetradio.all.action_page").startsWith(server.base() + "/files/forum.html?p="));
        tap(list, R.string.new_Action);
        Intent event = shadowOf(a).getNextStartedActivity();
        assertEquals(SolteTro_Action.class.getName(), event.getComponent().getClassName());
        assertEquals(server.base() + "/files/active.html", event.getStringExtra("internetradio.all.action_page"));

        tap(list, R.string.setting_free_flow); // not ordered: the offer
        // With no order in place, the free-flow row shows an alert whose message is the free_flow
        // string.
        assertEquals(app.getString(R.string.free_flow), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        tap(list, R.string.setting_check_now);
        // The update check goes to the server off the main thread, so the toast is awaited and not
        // read at once.
        waitFor(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        tap(list, R.string.setting_exit);
        // Confirming the exit dialog's positive button finishes the activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(a.isFinishing());
    }

    private TimePickerDialog stopTimerPicker(SolteTroMainActivity a) {
        // With no timer set, the stop button opens a TimePickerDialog. With a timer set it opens
        // an AlertDialog instead, and the cast below would fail.
        a.findViewById(R.id.time_stop).performClick();
        ShadowLooper.idleMainLooper();
        return (TimePickerDialog) ShadowDialog.getLatestDialog();
    }

    /** The launcher screen with the first station playing. */
    private SolteTroMainActivity playingStation() throws Exception {
        SolteTroMainActivity a = start().get();
        RadioData r = new RadioData();
        // The first entry of the server's stations data is parsed into the same RadioData the app
        // builds from the network.
        r.parse(((JSONArray) server.data("stations")).getJSONObject(0));
        // A one-item list opened at position 0 makes that station the one played.
        ActivityUtils.startPlayActivity(a, RadioListData.createListData(r), 0);
        // Play state 4 is what these tests wait on as the playing state once the stream has
        // started.
        waitFor(() -> pm.getPlayState() == 4);
        return a;
    }

    @Test
    public void stopTimerStopsPlaybackAtItsTimeAndAlarmScreenOpens() throws Exception {
        SolteTroMainActivity a = playingStation();

        // The picker takes only hour and minute, so the stop falls at the start of the minute two
        // ahead. For example, started at 10:00:40 the target is 10:02:00, 80 s away. From any
        // second the stop is 60 to 120 s off.
        Calendar at = Calendar.getInstance();
        at.add(Calendar.MINUTE, 2);
        TimePickerDialog picker = stopTimerPicker(a);
        picker.updateTime(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
        picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        // 55 s is short of the earliest possible stop at 60 s, so playback must still be running.
        ShadowLooper.idleMainLooper(55, TimeUnit.SECONDS);
        assertFalse(pm.isStop());
        // 55 + 70 = 125 s passes the latest possible stop at 120 s.
        ShadowLooper.idleMainLooper(70, TimeUnit.SECONDS); // past the chosen minute
        assertTrue(pm.isStop());
        // The default "x" tells a missing key apart from the empty string the player writes once
        // the timer has fired.
        assertEquals("", PrefUtils.getPrefString(app, "stopHour", "x")); // the timer is spent

        a.findViewById(R.id.time_play).performClick();
        assertEquals(SetAlarm.class.getName(), opened(a));
    }

    @Test
    public void aSetStopTimerCanBeDeleted() {
        SolteTroMainActivity a = start().get();
        // Sets the timer straight on the player, so the stop button finds it and shows the delete
        // dialog instead of the picker.
        pm.setTimerStop(6, 30);
        a.findViewById(R.id.time_stop).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The time is shown zero-padded with a full-width colon, and the test matches that exact
        // form.
        assertTrue(shadowOf(d).getMessage().toString().contains("06：30"));
        // The neutral button deletes the timer and clears the stored stopHour.
        d.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("", PrefUtils.getPrefString(app, "stopHour", "x"));
        assertTrue(stopTimerPicker(a).isShowing()); // no timer: the picker opens at once
    }

    @Test
    public void sinaLoginFromTheLoginChoicesLogsTheUserIn() {
        SolteTroMainActivity a = start().get();
        // The favourites tab is tab3; its sync button with nobody logged in first asks for
        // confirmation.
        a.findViewById(R.id.btn_collection).performClick();
        a.getSupportFragmentManager().findFragmentByTag("tab3").getView().findViewById(R.id.syncButton).performClick();
        // Confirming opens the dialog of login choices, found below as the latest dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.woLogin).performClick(); // MyDialog's Sina row
        Intent next = shadowOf(a).getNextStartedActivity();
        // The started intent is replayed into a real AuthorizeLoginActivity, which talks to the
        // server and finishes when authorization ends.
        AuthorizeLoginActivity login = Robolectric.buildActivity(AuthorizeLoginActivity.class, next).setup().get();
        waitFor(login::isFinishing);
        assertTrue(UserManager.getInstance().isLogin());
        assertTrue(UserManager.getInstance().isSinaLogin());
        // the account the server keeps for this Sina user, with the password it handed back
        assertEquals("Success", get("/userLogin.jsp?uname=" + CommUtils.getUserName() + "&pwd=" + CommUtils.getUserPassword()));
    }

    private static String get(String path) {
        // Goes through the app's own NetUtils, so requests use the same client code as the app,
        // and decodes the body as UTF-8.
        return new String(NetUtils.GetHttpData(server.base() + path, false), StandardCharsets.UTF_8);
    }

    @Test
    public void authorizeActivityBindsSinaToTheLoggedInUser() {
        // Taking nanoTime modulo 10^9 gives an "s" plus up to nine digits, so reruns against the
        // same server data don't hit an already registered name.
        String name = "s" + System.nanoTime() % 1000000000L;
        assertEquals("Success", get("/userRegister.jsp?uname=" + name + "&pwd=secret1&eml=" + name + "%40radio.cn"));
        logIn(name);
        AuthorizeActivity a = fromAccountPanel(R.id.right_bind_sina, AuthorizeActivity.class);
        waitFor(a::isFinishing);
        assertTrue(UserManager.getInstance().isBind());
        // The user info request carries the encrypted common parameters, as the app's own calls
        // do. The JSON must show the Sina id equal to the user id UserManager holds after binding.
        String info = get("/api/ServiceCenter.do?action=getUserInfo&" + CommUtils.GetEncryptPara(CommUtils.GetCommonParameter()) + "&format=json");
        assertTrue(info.contains("\"sina_weibo_id\":\"" + UserManager.getInstance().getuID() + "\""));
    }

    /** The headset button, held that long. */
    private void headset(long heldMillis) {
        long t = SystemClock.uptimeMillis();
        // The receiver can only tell press length from the gap between downTime and eventTime.
        // Here that gap is heldMillis, and only the ACTION_UP event is sent.
        KeyEvent up = new KeyEvent(t - heldMillis, t, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK, 0);
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, up));
        // Delivers the broadcast to registered receivers before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void headsetLongPressReachesTheMainScreenAsExit() {
        start();
        // Starting twice must not register the headset listener twice; the single start checked
        // below proves it.
        ActivityController<SolteTroMainActivity> main = start(); // a second start adds no second listener
        // 2000 ms counts as a long press, which the app turns into starting the main activity with
        // an exit intent.
        headset(2000);
        Intent exit = shadowOf(app).getNextStartedActivity();
        assertEquals(SolteTroMainActivity.class.getName(), exit.getComponent().getClassName());
        // A second queued start would mean a duplicate listener.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        // Delivering the exit intent to the running activity makes it finish.
        main.newIntent(exit);
        assertTrue(main.get().isFinishing());
    }

    @Test
    public void headsetShortPressPausesAndResumesThePlayingStation() throws Exception {
        playingStation();
        // 100 ms counts as a short press, which toggles pause on the playing station.
        headset(100);
        assertTrue(pm.isPause());
        headset(100);
        assertFalse(pm.isPause());
        // After resuming, the stream must reach the playing state again, not just clear the pause
        // flag.
        waitFor(() -> pm.getPlayState() == 4);
    }

    @Test
    public void sdCardRemovalReachesTheObservers() {
        ArrayList<Boolean> got = new ArrayList<Boolean>();
        // The observer records every boolean the receiver sends, so both the count and the value
        // are checked.
        SDCardStateInterface observer = got::add;
        SDCardBroadcastReceiver.getInstance().attach(observer);
        try {
            // to the manifest's receiver (Robolectric matches manifest receivers on their actions only: no data)
            app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED));
            ShadowLooper.idleMainLooper();
            assertEquals(1, got.size());
            assertFalse(got.get(0));
        } finally {
            // Detaching in finally keeps this observer off the singleton receiver for later tests,
            // even when an assert fails.
            SDCardBroadcastReceiver.getInstance().detach(observer);
        }
    }

    @Test
    public void locationReportsErrorsUntilTheFixThenStops() {
        ArrayList<Message> got = new ArrayList<Message>();
        Location loc = new Location(app, new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                // The looper recycles a message after handleMessage returns, so a copy is kept for
                // the asserts.
                got.add(Message.obtain(msg));
            }
        });
        loc.startLocation();
        // 600 ms covers the first report at start and one retry at 500 ms, giving exactly two
        // messages; the retry must carry the error arg1.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS); // no fix yet: asks again after 500 ms
        assertEquals(2, got.size());
        assertEquals(Location.MSG_ARG1_ERROR, got.get(1).arg1);
        // From here on the client returns this fixed position to the next request.
        LocationClient.setFix(new BDLocation(39.9, 116.4, 30, "北京市", "北京市", "东城区", "北京市东城区"));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // Exactly three messages after two more seconds means one success message and no further
        // retries in that span.
        assertEquals(3, got.size());
        assertEquals(Location.MSG_WHAT_LOCATION, got.get(2).what);
        assertEquals(Location.MSG_ARG1_OK, got.get(2).arg1);
        // The bundle carries the LocationItem singleton itself, filled from the fix.
        assertEquals(LocationItem.getInstance(), got.get(2).getData().getSerializable("locationitem"));
    }
}
