/*
 * Covers timed playback, programme reminders and push messages, each of which ends with
 * PlayManager playing a station from the local server. The station is parsed from the server's own
 * stations data, so the expected names and URLs follow what it serves. A favourite copy under
 * another name tells the favourites apart from the bundled list in SelectRadio. Alarms are read
 * and fired through the shadow AlarmManager and notifications through the shadow
 * NotificationManager. PlayManager is a shared singleton, stopped after every test.
 */
package InternetRadio.all;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import InternetRadio.all.alarm.AddedTimer;
import InternetRadio.all.alarm.SelectRadio;
import InternetRadio.all.alarm.SetAlarm;
import InternetRadio.all.bean.RadioItemBean;

import cn.soltetro.protocol.Action;
import cn.soltetro.protocol.ProgramData;
import cn.soltetro.protocol.ProgramDetailsPageData;
import cn.soltetro.protocol.ProgramPlayTimeData;
import cn.soltetro.protocol.PushMsgData;
import cn.soltetro.protocol.RadioData;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.PlayManager;

public class TimerPushTest extends ServerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final PlayManager pm = PlayManager.getInstance();
    /**
     * Shadow of the app's AlarmManager, so scheduled alarms can be inspected and their
     * PendingIntents sent by hand.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    @After
    public void stopPlaying() {
        pm.stop();
    }

    private RadioData station() throws Exception {
        RadioData r = new RadioData();
        // Parses the first entry of the server's stations array.
        r.parse(((JSONArray) server.data("stations")).getJSONObject(0));
        return r;
    }

    /** SelectRadio with a favourite (the stand-in's first station under another name) before the bundled list. */
    private SelectRadio selectRadio(Intent intent) throws Exception {
        RadioItemBean fav = RadioItemBean.convert2RadioItemBean(station());
        // A name unlike any bundled station's, so row 0 can only be the favourite.
        fav.ChannelName = "我的早间台";
        CommUtils.AddChanneltoFavorateFile(fav);
        SelectRadio a = Robolectric.buildActivity(SelectRadio.class, intent).setup().get();
        ListView list = (ListView) a.findViewById(R.id.ListChannels);
        // Three rows: the favourite, then the two bundled stations.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        return a;
    }

    /**
     * Reads through whatever adapter the list has at the moment, so after filtering it reads the
     * filtered rows.
     */
    private static String row(SelectRadio a, int i) {
        return ((RadioItemBean) ((ListView) a.findViewById(R.id.ListChannels)).getAdapter().getItem(i)).ChannelName;
    }

    @Test
    public void selectRadioListsFavouritesAndBundledListAndFilters() throws Exception {
        SelectRadio a = selectRadio(new Intent());
        assertEquals("我的早间台", row(a, 0));
        assertEquals("城市之声", row(a, 1));
        assertEquals("曲艺广播", row(a, 2));
        EditText key = (EditText) a.findViewById(R.id.search_key_id);
        // The filter applies as soon as the text changes, with no looper run needed, leaving a
        // single matching row.
        key.setText("曲艺");
        ListAdapter shown = ((ListView) a.findViewById(R.id.ListChannels)).getAdapter();
        assertEquals(1, shown.getCount());
        assertEquals("曲艺广播", row(a, 0));
        // A keyword that matches nothing keeps all three rows and shows the no_found_retry toast.
        key.setText("爵士");
        assertEquals(3, shown.getCount());
        assertEquals(a.getString(R.string.no_found_retry), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void timedStationPlaysWhenTheAlarmComes() throws Exception {
        ActivityUtils.startTimerPlaySetActivity(app);
        SetAlarm set = Robolectric.buildActivity(SetAlarm.class, shadowOf(app).getNextStartedActivity()).setup().get();
        TextView label = (TextView) set.findViewById(R.id.alarm_station);
        label.performClick();
        SelectRadio pick = selectRadio(shadowOf(set).getNextStartedActivity());
        ListView list = (ListView) pick.findViewById(R.id.ListChannels);
        // Tapping the favourite finishes SelectRadio, and its name shows on SetAlarm's label
        // without the test passing any activity result back.
        shadowOf(list).performItemClick(0);
        assertTrue(pick.isFinishing());
        assertEquals("我的早间台", label.getText().toString());

        TimePicker time = (TimePicker) set.findViewById(R.id.alarm_time);
        time.setCurrentHour(7);
        time.setCurrentMinute(30);
        set.findViewById(R.id.alarm_set).performClick();
        // getNextScheduledAlarm also removes the alarm from the shadow's list; its trigger must be
        // the next 07:30 still ahead, which may fall tomorrow.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis());

        // Sending the PendingIntent delivers what the alarm would, and one looper run starts the
        // chosen station under the favourite's name.
        alarm.operation.send();
        ShadowLooper.idleMainLooper();
        assertEquals("我的早间台", pm.getCurPlayData().name);
        assertEquals(station().url, pm.getPlayUrl());
    }

    @Test
    public void programReminderIsSetFoundCancelledAndRemindsAtTheStart() throws Exception {
        ProgramData prog = new ProgramData();
        prog.name = "清晨新闻";
        prog.radio = station();
        ProgramPlayTimeData slot = new ProgramPlayTimeData();
        // DAY_OF_WEEK runs from 1 for Sunday to 7, and taking it mod 7 yields tomorrow in the
        // slot's numbering. On a Wednesday, 4, week is 4 and the alarm lands on DAY_OF_WEEK 5,
        // Thursday; on a Saturday week is 0 and the alarm lands on 1, Sunday.
        slot.week = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) % 7; // tomorrow
        slot.start_time = "06:00";
        prog.play_time.add(slot);

        // checkAlarm gives 1 while no reminder exists for "1" at 06:00, and 2 once one does.
        assertEquals(1, AddedTimer.checkAlarm(app, "1", "06:00"));
        assertEquals(1, AddedTimer.Add(app, prog));
        assertEquals(2, AddedTimer.checkAlarm(app, "1", "06:00"));
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarms.peekNextScheduledAlarm().triggerAtTime);
        assertEquals(slot.week + 1, at.get(Calendar.DAY_OF_WEEK));
        assertEquals(6, at.get(Calendar.HOUR_OF_DAY));

        ProgramDetailsPageData page = new ProgramDetailsPageData();
        page.program = prog;
        page.radio = prog.radio;
        Button b = new Button(app);
        // The Button overload toggles. With the reminder already set it cancels it, returns 0 and
        // leaves no scheduled alarm; the next call sets it again, returns 1 and puts the ordered
        // text on the button.
        assertEquals(0, AddedTimer.Add(app, b, page)); // already set: cancelled
        assertEquals(1, AddedTimer.checkAlarm(app, "1", "06:00"));
        assertEquals(0, alarms.getScheduledAlarms().size());
        assertEquals(1, AddedTimer.Add(app, b, page));
        assertEquals(app.getString(R.string.ordered), b.getText().toString());

        // Once the reminder fires, its record is gone and checkAlarm is back to 1; a notification
        // titled with the programme name is posted, and its content intent plays the programme's
        // station.
        alarms.getNextScheduledAlarm().operation.send();
        ShadowLooper.idleMainLooper();
        assertEquals(1, AddedTimer.checkAlarm(app, "1", "06:00"));
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("清晨新闻", shadowOf(n).getContentTitle());
        n.contentIntent.send();
        ShadowLooper.idleMainLooper();
        assertEquals(station().url, pm.getPlayUrl());
    }

    @Test
    public void bootStartsPushAndAPushMessageRunsItsAction() throws Exception {
        // The boot broadcast is what starts push here; the wait covers the server round trip
        // before the notification is posted.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(nm).size() > 0);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("城市之声", shadowOf(n).getContentTitle());

        // The notification opens SolteTroMainActivity with the push data as a Serializable extra,
        // and the test then runs that data's actions itself.
        n.contentIntent.send();
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals("InternetRadio.all.SolteTroMainActivity", main.getComponent().getClassName());
        // what SolteTroMainActivity does with the push data it is started with
        PushMsgData d = (PushMsgData) main.getSerializableExtra("internetradio.all.action_pushdata");
        Action.actionOnClick(d.actionList, app);
        assertEquals(station().url, pm.getPlayUrl());
    }
}
