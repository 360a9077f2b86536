/*
 * Walks the detail screens from the main activity: an on-demand item reached through a programme,
 * an album found by search, a chapter, a DJ and a programme. It checks playback ids, download
 * tasks, comments, praise and alarms. Clickable views are found by the Action list each carries as
 * its tag (actionView). Screens are chained by building each recorded intent into a real activity
 * (next), and comment rows are read by asking the list adapter for new row views. Playback, the
 * download manager and the default time zone are reset after each test, and external storage is
 * reported mounted before it.
 */
package InternetRadio.all;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import InternetRadio.all.alarm.AddedTimer;
import InternetRadio.all.downloadmanager.DownloadData;
import InternetRadio.all.downloadmanager.DownloadManager;
import InternetRadio.all.lib.PullDownListView;
import cn.soltetro.protocol.Action;
import cn.soltetro.utils.PlayManager;

/** The detail screens (on-demand item, album, chapter, programme) and their comments, walked from the main screen. */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DetailJobsTest extends ServerTest {
    /**
     * Saved at construction so stop can put back the zone that the reminder test replaces.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void sdCard() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void stop() {
        PlayManager.getInstance().stop();
        // Clearing the singleton keeps one test's download tasks out of the next test's checks,
        // such as the empty list in the logged-out test.
        DownloadManager.setInstance(null);
        TimeZone.setDefault(zone);
    }

    /** The shown view whose tap runs the content action opening item (type, id). */
    private static View actionView(View v, int type, String id) {
        // A view matches only when it is shown and clickable, and its tag is a non-empty List
        // whose first element is an Action. Other tag shapes are skipped rather than cast.
        if (v.isShown() && v.hasOnClickListeners() && v.getTag() instanceof List && !((List<?>) v.getTag()).isEmpty()
                && ((List<?>) v.getTag()).get(0) instanceof Action) {
            Action a = (Action) ((List<?>) v.getTag()).get(0);
            // id.equals is called on the wanted id, so an action whose data id is null simply does
            // not match.
            if (a.data != null && a.data.type == type && id.equals(a.data.id)) {
                return v;
            }
        }
        // Depth first in child order, returning the first matching view.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = actionView(((ViewGroup) v).getChildAt(i), type, id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static Intent started(Activity from, Class<?> cls) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertNotNull(i);
        // The full class name must match, not only the short one.
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return i;
    }

    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        return Robolectric.buildActivity(cls, started(from, cls)).setup().get();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The content of the comment in row i of a detail screen's list (row 0 is the header), null for none. */
    private static String comment(ListView list, int i) {
        // A new row view is built with a null convertView, so its text follows the adapter's
        // current data. A row without tv_content, such as the header or footer, gives null.
        TextView t = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_content);
        return t == null ? null : t.getText().toString();
    }

    private static boolean hasTask(String name) {
        // Exact-name scan over the download manager's current task list.
        for (DownloadData d : DownloadManager.getInstance().getFileList()) {
            if (d.name.equals(name)) {
                return true;
            }
        }
        return false;
    }

    /** Recommend tab: the programme 音乐时光 is tapped. */
    private Intent tapProgram(SolteTroMainActivity main) {
        View root = main.getWindow().getDecorView();
        // Type 3 with id 103 marks the 音乐时光 entry. The view exists only once the recommend content
        // has arrived, hence the wait.
        waitFor(() -> actionView(root, 3, "103") != null);
        actionView(root, 3, "103").performClick();
        return started(main, NewProgramInformation.class);
    }

    /** An on-demand item of it opens from the programme's list (the row's comment button); rows: its comment list's. */
    private NewDemandDetailsActivity openAod(int item, int rows) {
        // Built without an intent, as the launcher would start it.
        SolteTroMainActivity main = Robolectric.buildActivity(SolteTroMainActivity.class).setup().get();
        NewProgramInformation p = Robolectric.buildActivity(NewProgramInformation.class, tapProgram(main)).setup().get();
        ListView list = (ListView) p.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() == 3); // header and two items
        View row = list.getAdapter().getView(item, null, list);
        // playImage is tapped first, and the comment button then starts the item screen.
        row.findViewById(R.id.playImage).performClick();
        row.findViewById(R.id.commentLayout).performClick();
        NewDemandDetailsActivity d = next(p, NewDemandDetailsActivity.class);
        ListView comments = (ListView) d.findViewById(R.id.list);
        // The row count is the caller's, since it differs by item: 7 for item 1 and 3 for item 2.
        waitFor(() -> comments.getAdapter().getCount() == rows);
        return d;
    }

    @Test
    public void aodAlbumAndChapterScreensPlayDownloadAndShowComments() {
        logIn("tester");
        NewDemandDetailsActivity d = openAod(1, 7); // header, five comments, "more" footer
        assertEquals("音乐时光 6月1日", text(d.getWindow().getDecorView(), R.id.tv_name1));
        assertEquals("每期都听", comment((ListView) d.findViewById(R.id.list), 1));
        d.findViewById(R.id.bt_play_aod).performClick();
        assertEquals("501", PlayManager.getInstance().getCurPlayData().id);
        d.findViewById(R.id.bt_download).performClick();
        assertTrue(hasTask("音乐时光 6月1日"));

        // search tab: the album 三国演义
        SolteTroMainActivity main = Robolectric.buildActivity(SolteTroMainActivity.class).setup().get();
        View root = main.getWindow().getDecorView();
        root.findViewById(R.id.btn_search).performClick();
        // The search field exists only after the search button is tapped, so it is awaited.
        waitFor(() -> root.findViewById(R.id.search_edit) != null);
        ((EditText) root.findViewById(R.id.search_edit)).setText("三国演义");
        root.findViewById(R.id.searchImage).performClick();
        SearchActivity s = next(main, SearchActivity.class);
        s.findViewById(R.id.tabBtn4).performClick();
        // tabBtn4 selects the fourth pager page, index 3. Its PullDownListView exposes the inner
        // list as mListView.
        View page = ((FragmentStatePagerAdapter) ((ViewPager) s.findViewById(R.id.mpager)).getAdapter()).getItem(3).getView();
        ListView results = ((PullDownListView) page.findViewById(R.id.pullDownList)).mListView;
        waitFor(() -> results.getAdapter() != null && results.getAdapter().getCount() > 2);
        // Row 1 is clicked with position 1 and id 1 once more than two rows exist.
        results.performItemClick(results.getAdapter().getView(1, null, results), 1, 1);
        AlbumDetailsActivity album = next(s, AlbumDetailsActivity.class);
        ListView chapters = (ListView) album.findViewById(R.id.list);
        waitFor(() -> chapters.getAdapter().getCount() == 2);
        View row = chapters.getAdapter().getView(1, null, chapters);
        row.findViewById(R.id.click_item).performClick();
        // Row 1 holds chapter 702, 第二回 怒鞭督邮.
        assertEquals("702", PlayManager.getInstance().getCurPlayData().id);
        row.findViewById(R.id.playImage).performClick();
        row.findViewById(R.id.loadLayout).performClick();
        assertTrue(hasTask("第二回 怒鞭督邮"));

        // the first chapter's comment button opens its details
        chapters.getAdapter().getView(0, null, chapters).findViewById(R.id.commentLayout).performClick();
        NewChapterDetailsActivity c = next(album, NewChapterDetailsActivity.class);
        ListView comments = (ListView) c.findViewById(R.id.list);
        // Three rows: the header, one comment at row 1 and the footer.
        waitFor(() -> comments.getAdapter().getCount() == 3);
        assertEquals("开篇就精彩", comment(comments, 1));
        assertEquals("第一回 桃园结义", text(c.getWindow().getDecorView(), R.id.tv_name1));
        c.findViewById(R.id.bt_play_aod).performClick();
        assertEquals("701", PlayManager.getInstance().getCurPlayData().id);
        c.findViewById(R.id.bt_download).performClick();
        assertTrue(hasTask("第一回 桃园结义"));
    }

    @Test
    public void aDjOpenedASecondTimeShowsItsDetailsAndTakesPraise() {
        logIn("djlistener");
        SolteTroMainActivity main = Robolectric.buildActivity(SolteTroMainActivity.class).setup().get();
        main.findViewById(R.id.btn_dj).performClick();
        View tab = main.getSupportFragmentManager().findFragmentByTag("tab11").getView();
        waitFor(() -> actionView(tab, 4, "303") != null);
        actionView(tab, 4, "303").performClick();
        NewDJDetailsActivity first = next(main, NewDJDetailsActivity.class);
        waitFor(() -> "赵明".equals(text(first.getWindow().getDecorView(), R.id.tv_name)));
        // The first screen is finished before the same tab view opens the DJ again.
        first.finish();

        actionView(tab, 4, "303").performClick(); // the reply now equals the cache the first screen left
        NewDJDetailsActivity d = next(main, NewDJDetailsActivity.class);
        View head = d.getWindow().getDecorView();
        waitFor(() -> "赵明".equals(text(head, R.id.tv_name)));
        ListView list = (ListView) d.findViewById(R.id.listView);
        assertEquals("赵明主持交通早高峰和评书连播。", text(list.getAdapter().getView(1, null, list), R.id.intro));
        // The regex accepts only a positive count without a leading zero, such as 赞(7), so 赞(0)
        // does not pass.
        waitFor(() -> text(head, R.id.zanText).matches("赞\\([1-9]\\d*\\)")); // the stand-in's count, not the layout's
        // Stripping every non-digit turns 赞(7) into 7.
        int praise = Integer.parseInt(text(head, R.id.zanText).replaceAll("\\D", ""));
        d.findViewById(R.id.zanYiXia).performClick(); // counted at the stand-in, which answers the new count
        // The tap must raise the label by one, for example from 赞(7) to 赞(8).
        waitFor(() -> ("赞(" + (praise + 1) + ")").equals(text(head, R.id.zanText)));
    }

    @Test
    public void programDetailsReportTheVisitAndSetAReminder() {
        // local time 03:00, before the 09:00 start of 音乐时光: the button sets a reminder (it plays while on air)
        long offset = ((180 - System.currentTimeMillis() / 60000) % 1440 + 1440) % 1440; // minutes
        // Offsets above 720 minutes are taken as negative, so 1020 becomes −420, a zone of −7h in
        // which 10:00 UTC reads 03:00. The minutes are scaled to the milliseconds SimpleTimeZone
        // takes.
        TimeZone.setDefault(new SimpleTimeZone((int) (offset > 720 ? offset - 1440 : offset) * 60000, "before-start"));
        logIn("tester");
        SolteTroMainActivity main = Robolectric.buildActivity(SolteTroMainActivity.class).setup().get();
        ActivityController<NewProgramInformation> ctl = Robolectric.buildActivity(NewProgramInformation.class, tapProgram(main));
        AtomicReference<String> praise = new AtomicReference<>();
        // The handler is assigned on the controller's activity before setup, so it is in place
        // when the screen's lifecycle begins. It keeps the "praise" string from the message data.
        ctl.get().raiseQueryHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                praise.set(msg.getData().getString("praise"));
            }
        };
        NewProgramInformation p = ctl.setup().get();
        waitFor(() -> praise.get() != null);
        // The reply itself is the assertion message, so a failure prints the whole reply.
        assertTrue(praise.get(), praise.get().contains("\"praise_count\":\"12\""));
        View head = p.getWindow().getDecorView();
        assertEquals("音乐时光", text(head, R.id.tv_program_name));
        assertEquals("播出时间:09:00-18:00", text(head, R.id.play_time));

        // checkAlarm's result for these arguments moves from 1 to 2 after the tap, and the
        // AlarmManager shadow must then hold a scheduled alarm.
        assertEquals(1, AddedTimer.checkAlarm(p, "1", "09:00"));
        p.findViewById(R.id.bt_play_nexttime_lqayout).performClick();
        assertEquals(2, AddedTimer.checkAlarm(p, "1", "09:00"));
        assertNotNull(shadowOf(p.getSystemService(AlarmManager.class)).getNextScheduledAlarm());
    }

    @Test
    public void programAndDjScreensWithoutTheirPageTakeNoRowTap() {
        // Built without an intent, the screens have no page data. These taps must start nothing
        // and must not throw.
        NewProgramInformation p = Robolectric.buildActivity(NewProgramInformation.class).setup().get();
        p.findViewById(R.id.programComment).performClick();
        p.findViewById(R.id.KeepMoving).performClick();
        p.findViewById(R.id.bt_play_nexttime_lqayout).performClick();
        assertNull(shadowOf(p).getNextStartedActivity());
        NewDJDetailsActivity d = Robolectric.buildActivity(NewDJDetailsActivity.class).setup().get();
        d.findViewById(R.id.djComment).performClick();
        d.findViewById(R.id.iv_sina_weibo_logo).performClick();
        assertNull(shadowOf(d).getNextStartedActivity());
    }

    @Test
    public void aCommentSentFromTheItemScreenShowsThereAfterTheBroadcast() {
        logIn("tester");
        NewDemandDetailsActivity d = openAod(2, 3); // 6月2日: header, "no comment" row, footer
        d.findViewById(R.id.commentLayout).performClick();
        ShareActivity s = next(d, ShareActivity.class);
        ((EditText) s.findViewById(R.id.commentText)).setText("单曲循环");
        s.findViewById(R.id.sendBtn).performClick();
        ListView comments = (ListView) d.findViewById(R.id.list);
        // The sent comment replaces the empty row at index 1 only after the reply and broadcast,
        // so the row is polled.
        waitFor(() -> "单曲循环".equals(comment(comments, 1)));
        assertTrue(s.isFinishing());
    }

    @Test
    public void loggedOutDownloadAndCommentAskToLogIn() {
        NewDemandDetailsActivity d = openAod(1, 7);
        // With no logIn call, download raises an alert carrying the no-login text and queues no
        // task.
        d.findViewById(R.id.bt_download).performClick();
        assertEquals(d.getString(R.string.send_comment_no_login),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(DownloadManager.getInstance().getFileList().isEmpty());
        d.findViewById(R.id.commentLayout).performClick();
        // The comment button starts no activity while logged out.
        assertEquals(null, shadowOf(d).getNextStartedActivity());
    }
}
