/*
 * Plays live stations and on-demand items through the shared PlayManager against the stub server,
 * measuring real decoding by adding up the bytes that Robolectric's ShadowAudioTrack reports
 * written. The tests check the play-state bar text, falling back to another address, saving a
 * position and resuming from it with an HTTP Range request, editing the history list, the
 * play-buffer bar, and ad display and reporting. The pcm counter is shared by all plays in a test,
 * so each play sets it to 0 first, and the listener that feeds it is registered in @Before and
 * removed in @After, after the player has been stopped.
 */
package InternetRadio.all;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLooper;

import InternetRadio.all.lib.AdView;
import InternetRadio.all.lib.PlayStateFragment;
import InternetRadio.all.lib.SolteTroApplication;

import cn.soltetro.protocol.AodData;
import cn.soltetro.protocol.AodListData;
import cn.soltetro.protocol.PlayUrlData;
import cn.soltetro.protocol.RadioData;
import cn.soltetro.protocol.RadioListData;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.FlowManager;
import cn.soltetro.utils.NewHistoryPlayPage;
import cn.soltetro.utils.PlayManager;
import cn.soltetro.utils.PlayPosLog;
import cn.soltetro.utils.SettingManager;
import stubserver.PlaybackActions;

public class PlaybackTest extends ServerTest {
    /**
     * Total PCM bytes written to any AudioTrack since it was last set to 0.
     */
    private final AtomicLong pcm = new AtomicLong();
    private final ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> pcm.addAndGet(data.length);
    private final PlayManager pm = PlayManager.getInstance();

    @Before
    public void listen() {
        // The listener registration is static on ShadowAudioTrack, so it is added per test and
        // removed in stopPlaying.
        ShadowAudioTrack.addAudioDataListener(listener);
    }

    @After
    public void stopPlaying() {
        // Stops playback before the listener is removed, and stops the singleton player from
        // carrying over into the next test.
        pm.stop();
        ShadowAudioTrack.removeAudioDataListener(listener);
    }

    /**
     * Each call builds a new RadioData from server station i, so a test can edit the fields of the
     * copy it gets.
     */
    private RadioData station(int i) throws Exception {
        RadioData r = new RadioData();
        r.parse(((JSONArray) server.data("stations")).getJSONObject(i));
        return r;
    }

    private ActivityController<NewHistoryPlayActivity> historyScreen() {
        // Starts the history screen the way the app does, then builds the activity from the intent
        // Robolectric recorded.
        ActivityUtils.startHistoryPlayActivity(RuntimeEnvironment.getApplication());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Returns the controller rather than the activity, so a test can pause and resume the
        // screen.
        return Robolectric.buildActivity(NewHistoryPlayActivity.class, next).setup();
    }

    private static TextView barTitle(NewHistoryPlayActivity a) {
        // The bar is the PlayStateFragment placed at R.id.playstatebar.
        PlayStateFragment f = (PlayStateFragment) a.getSupportFragmentManager().findFragmentById(R.id.playstatebar);
        return (TextView) f.getView().findViewById(R.id.title);
    }

    @Test
    public void liveMp3AndAacStationsPlayAndTheBarFollows() throws Exception {
        NewHistoryPlayActivity a = historyScreen().get();
        TextView title = barTitle(a);
        // Uses a new pcm count and a new expected title for each station; both must hold before
        // the loop moves on.
        for (int i = 0; i < 2; i++) { // 1.mp3, then 2.aac
            RadioData r = station(i);
            pcm.set(0);
            ActivityUtils.startPlayActivity(a, RadioListData.createListData(r), 0);
            // The title is a state prefix, an ideographic space (U+3000), then the station name.
            waitFor(() -> pcm.get() > 44100 && title.getText().toString().equals("播放中\u3000" + r.name));
        }
        FlowManager flow = new FlowManager(); // what the stream brings counts as today's traffic
        // FlowManager is read again on each check, so it sees traffic recorded after it was
        // created.
        waitFor(() -> flow.getTodayFlow().flowGprs + flow.getTodayFlow().flowWifi > 0);
        pm.pause();
        waitFor(() -> title.getText().toString().startsWith("已暂停"));
        assertTrue(pm.isPause());
        pm.resume();
        waitFor(() -> title.getText().toString().startsWith("播放中"));
        pm.stop();
        waitFor(() -> title.getText().toString().startsWith("已停止"));
        assertTrue(pm.isStop());
    }

    @Test
    public void liveStreamFallsBackToNextAddressOrEndsInErrorState() throws Exception {
        RadioData r = station(0);
        // Puts an mms address ahead of the station's own addresses, so the player has to move on
        // to the next entry in playUrlList.
        r.playUrlList.add(0, new PlayUrlData());
        r.playUrlList.get(0).url = "mms://127.0.0.1/live/1";
        r.url = r.playUrlList.get(0).url;
        ActivityUtils.startPlayActivity(RuntimeEnvironment.getApplication(), RadioListData.createListData(r), 0);
        waitFor(() -> pm.getPlayState() == 4);

        RadioData gone = station(0);
        gone.id = "9";
        gone.url = server.base() + "/live/9.mp3";
        // With the list cleared, the single url is the only address to try, with none to fall back
        // on.
        gone.playUrlList.clear();
        ActivityUtils.startPlayActivity(RuntimeEnvironment.getApplication(), RadioListData.createListData(gone), 0);
        waitFor(() -> pm.getPlayState() == -1); // 连接失败, 重试中
    }

    @Test
    public void onDemandSavesPositionAndResumesThereWithRange() throws Exception {
        AodData aod = aod("510", "tone.mp3"); // a key no other test leaves a position under
        ActivityUtils.startPlayActivity(RuntimeEnvironment.getApplication(), AodListData.createListData(aod), 0);
        waitFor(() -> pcm.get() > 44100 * 3 / 2); // 1.5 s of PCM
        pm.stop();
        assertTrue(PlayPosLog.getInstance().getPosTime(aod) > 0);
        // The saved rate is the fraction used below to compute the resume offset.
        double rate = PlayPosLog.getInstance().getPosRate(aod);
        // Taken as the byte length of tone.mp3: for a rate of 0.25, 12225 × 0.25 = 3056.25, which
        // the int cast cuts to the header "bytes=3056-".
        int size = 12225;
        ActivityUtils.startPlayActivity(RuntimeEnvironment.getApplication(), AodListData.createListData(aod), 0);
        waitFor(() -> ("bytes=" + (int) (size * rate) + "-").equals(server.lastRange("tone.mp3")));
    }

    private AodData aod(String id, String file) {
        AodData aod = new AodData();
        aod.id = id;
        aod.name = "点播" + id;
        // Every item points at a file under /files/ on the stub server; the id keeps the saved
        // positions of different items apart.
        aod.url = server.base() + "/files/" + file;
        return aod;
    }

    private void play(AodData aod, int pcmBytes) {
        // Sets the count to 0 first, so only this play's output counts toward pcmBytes.
        pcm.set(0);
        ActivityUtils.startPlayActivity(RuntimeEnvironment.getApplication(), AodListData.createListData(aod), 0);
        waitFor(() -> pcm.get() > pcmBytes);
    }

    @Test
    public void aacItemPlaysAndEachItemResumesAtItsOwnPosition() {
        // Uses its own id, 503, so this play's position does not mix with a or b.
        play(aod("503", "tone.aac"), 44100); // decoded AAC reaches the AudioTrack

        AodData a = aod("511", "tone.mp3"), b = aod("512", "tone.mp3");
        play(a, 44100 * 3 / 2);
        pm.pause();
        // Read right after the pause, so it is a's saved position before b starts.
        double rateA = PlayPosLog.getInstance().getPosRate(a);
        play(b, 44100 / 2);
        ActivityUtils.startPlayActivity(RuntimeEnvironment.getApplication(), AodListData.createListData(a), 0);
        // a must resume from its own saved offset, not from b's more recent one.
        waitFor(() -> ("bytes=" + (int) (12225 * rateA) + "-").equals(server.lastRange("tone.mp3")));
        double rateB = PlayPosLog.getInstance().getPosRate(b);
        // b played for about a third as long as a, so its saved rate must be above zero and below
        // a's; switching back to a must have stored it.
        assertTrue(rateB + " " + rateA, rateB > 0 && rateB < rateA);
    }

    @Test
    public void playedItemIsListedInHistoryAndDeletedThere() throws Exception {
        ActivityUtils.startPlayActivity(RuntimeEnvironment.getApplication(), RadioListData.createListData(station(1)), 0);
        ActivityController<NewHistoryPlayActivity> screen = historyScreen();
        NewHistoryPlayActivity a = screen.get();
        ListView list = (ListView) a.findViewById(R.id.listView);
        // Builds a row through the adapter directly instead of relying on a laid-out list.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("曲艺广播", ((TextView) row.findViewById(R.id.title)).getText().toString());

        a.findViewById(R.id.editBtn).performClick();
        // Ticking goes through the row's click_item in edit mode.
        list.getAdapter().getView(0, null, list).findViewById(R.id.click_item).performClick(); // tick it
        screen.pause(); // left in edit mode while another station plays: its row comes first, unticked
        ActivityUtils.startPlayActivity(RuntimeEnvironment.getApplication(), RadioListData.createListData(station(0)), 0);
        screen.resume();
        // Footer views are counted by the adapter, so they are subtracted to get the number of
        // history entries.
        assertEquals(2, list.getAdapter().getCount() - list.getFooterViewsCount());
        // Row 1 is the earlier station, pushed down by the one played while the screen was paused.
        list.getAdapter().getView(1, null, list).findViewById(R.id.click_item).performClick(); // tick 曲艺广播
        a.findViewById(R.id.deleteBtn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the deletion posted by the confirm button before the list is counted.
        ShadowLooper.idleMainLooper();
        assertEquals(1, list.getAdapter().getCount() - list.getFooterViewsCount());
        // A new NewHistoryPlayPage reads the stored history, so this checks the deletion was
        // saved, not just taken out of the adapter.
        assertEquals(station(0).name, new NewHistoryPlayPage().mData.get(0).name);
    }

    @Test
    public void playBufferSavesTheChosenStop() {
        PlayBuffer a = Robolectric.buildActivity(PlayBuffer.class).setup().get();
        PlayBufferVerticalSeekBar bar = (PlayBufferVerticalSeekBar) a.findViewById(R.id.play_buffer_progress_bar);
        // The bar is given a 40×400 size by hand, since no real layout pass runs, so a touch at y
        // 300 maps to a position on it.
        bar.layout(0, 0, 40, 400);
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point count as picking the value under the finger.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 300, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 20, 300, 0));
        assertEquals(7, SettingManager.getInstance().getPlayBuffer()); // 300/400 -> 75 -> the 4th stop
        assertEquals(76, bar.getProgress());

        // Adds the landscape qualifier and builds the activity again, which checks that the bar
        // also exists in the landscape layout.
        RuntimeEnvironment.setQualifiers("+land"); // the screen turned sideways is made again
        assertNotNull(Robolectric.buildActivity(PlayBuffer.class).setup().get().findViewById(R.id.play_buffer_progress_bar));
    }

    @Test
    public void adViewShowsPictureAndRealTimeAdsAndReportsThem() {
        // A plain Activity serves only as the context for the AdView.
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        AdView picture = new AdView(a);
        // The first call only starts loading the ad list, because no data for this location has
        // arrived yet.
        picture.showAd(AdView.AD_LOC_ID_06); // the ad list loads
        waitFor(() -> SolteTroApplication.getAdData(AdView.AD_LOC_ID_06) != null);
        // The second call finds the loaded data and shows the picture ad.
        picture.showAd(AdView.AD_LOC_ID_06);
        assertEquals(View.VISIBLE, picture.findViewById(R.id.RelativeLayoutAdTotal).getVisibility());

        AdView realTime = new AdView(a);
        realTime.showAd(AdView.AD_LOC_ID_07);
        // The real-time ad appears later, so its visibility is waited for.
        waitFor(() -> realTime.findViewById(R.id.RelativeLayoutAdTotal).getVisibility() == View.VISIBLE);
        // Both reports must have reached the stub server; putting them in one condition makes the
        // wait last until both have arrived, whatever their order.
        waitFor(() -> PlaybackActions.reports().stream().anyMatch(p -> "901".equals(p.get("aid")) && "0".equals(p.get("aot")))
                && PlaybackActions.reports().stream().anyMatch(p -> "911".equals(p.get("aid")) && "north".equals(p.get("add"))));
    }
}
