/*
 * Walks the Local screens reached from the main activity: favourites with sync, the search tab's
 * hot words, recordings, and downloads with pause, resume by Range, retries after cut connections,
 * deletion and a queue restored after a restart. screen and main hold the current activity; tab
 * starts it once on first use and taps left-menu buttons from then on. Playback is stopped and the
 * DownloadManager instance dropped after each test, so the next test gets a fresh manager.
 */
package InternetRadio.all;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import InternetRadio.all.bean.RadioItemBean;
import InternetRadio.all.downloadmanager.DownloadData;
import InternetRadio.all.downloadmanager.DownloadManager;
import InternetRadio.all.lib.PullDownListView;
import InternetRadio.all.lib.SolteTroApplication;
import cn.soltetro.protocol.AodData;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.ObjectUtils;
import cn.soltetro.utils.PlayManager;

/** Jobs of the Local part, walked from the main screen: favourites, search tab, recordings, downloads. */
public class LocalJobsTest extends ServerTest {
    private ActivityController<SolteTroMainActivity> screen;
    private SolteTroMainActivity main;

    @After
    public void stopPlayingAndDownloading() {
        PlayManager.getInstance().stop();
        DownloadManager.setInstance(null);
    }

    /** Starts the app from its launcher (once) and taps a button of the left menu; returns the centre fragment. */
    private Fragment tab(int button, String tag) {
        // Starts lazily, so tests that open several tabs share one activity; setting main to null
        // forces a fresh start.
        if (main == null) {
            start(new Intent());
        }
        main.findViewById(button).performClick();
        ShadowLooper.idleMainLooper();
        // Each centre fragment is found by its fixed tag, for example tab3 for favourites and tab8
        // for Local.
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Starts the main screen with the extras the app's own intents carry (e.g. TabIndex). */
    private void start(Intent intent) {
        screen = Robolectric.buildActivity(SolteTroMainActivity.class, intent).setup();
        main = screen.get();
        ShadowLooper.idleMainLooper();
    }

    /** The view of the centre's page of that class. */
    private static View page(Fragment centre, Class<?> kind) {
        // The centre hosts its pages as child fragments, so the search covers only that fragment's
        // children.
        for (Fragment f : centre.getChildFragmentManager().getFragments()) {
            if (kind.isInstance(f)) {
                return f.getView();
            }
        }
        // A missing page gives null, and the caller's findViewById then throws.
        return null;
    }

    /** Long-presses a row and picks the context-menu item with that text. */
    private static void menu(ListView list, int row, String item) {
        // getChildAt needs the row laid out, so row is an index among the visible rows.
        list.getChildAt(row).performLongClick();
        ShadowLooper.idleMainLooper();
        ListView items = ShadowAlertDialog.getLatestAlertDialog().getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // The context menu is matched by item text, so callers pass the same string resource
            // the app shows.
            if (item.equals(items.getAdapter().getItem(i).toString())) {
                shadowOf(items).performItemClick(i);
            }
        }
        // Lets the chosen item's work, such as a move or a dialog, run before the caller looks.
        ShadowLooper.idleMainLooper();
    }

    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static List<String> names(ListView list, int text) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows without that text view are skipped, so only rows of the wanted kind are named.
            TextView t = (TextView) list.getAdapter().getView(i, null, list).findViewById(text);
            if (t != null) {
                names.add(t.getText().toString());
            }
        }
        return names;
    }

    private static RadioItemBean bean(String id, String name, String url) {
        RadioItemBean b = new RadioItemBean();
        b.ChannelID = id;
        b.ChannelName = name;
        b.ChannelAddress = url;
        return b;
    }

    @Test
    public void favouritesTabPlaysMovesRenamesDeletesAndSyncs() {
        // Clears every favourites file, so the list shows only what this test adds.
        for (String f : new String[] {"favorate", "favorate_srv", "favorate_album", "favorate_album_srv"}) {
            new File(SolteTroApplication.gFilePath + f + ".dat").delete();
        }
        CommUtils.AddChanneltoFavorateFile(bean("1", "城市之声", server.base() + "/live/1.mp3"));
        CommUtils.AddChanneltoFavorateFile(bean("2014-01-01 08:00:00", "我的电台", server.base() + "/live/2.mp3"));
        CommUtils.AddChanneltoFavorateFile_Album(bean("601", "三国演义", "getAlbumDetails"));
        Fragment f = tab(R.id.btn_collection, "tab3");
        ListView list = (ListView) page(f, CollectionFragment_Child.class).findViewById(R.id.channel_list);
        // The entry added last is shown first.
        assertEquals(List.of("我的电台", "城市之声"), names(list, R.id.classity_name));

        // Row 1 is the first entry added, whose address becomes the player's URL.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals(server.base() + "/live/1.mp3", PlayManager.getInstance().getPlayUrl());

        // Moving row 1 to the front swaps the two names.
        menu(list, 1, main.getString(R.string.channels_to_front));
        assertEquals(List.of("城市之声", "我的电台"), names(list, R.id.classity_name));
        menu(list, 1, main.getString(R.string.edit_define_radio));
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) edit.findViewById(R.id.radioname_id)).setText("新的电台");
        confirm();
        // The edit keeps the renamed entry at row 1.
        assertEquals(List.of("城市之声", "新的电台"), names(list, R.id.classity_name));
        menu(list, 0, main.getString(R.string.del_current_favorate));
        confirm();
        assertEquals(List.of("新的电台"), names(list, R.id.classity_name));

        ListView albums = (ListView) page(f, CollectionFragment_Child_Album.class).findViewById(R.id.channel_list);
        assertEquals(List.of("三国演义"), names(albums, R.id.classity_name));

        logIn("local_user");
        f.getView().findViewById(R.id.syncButton).performClick();
        // The first sync after logging in uploads and shows loading_ok; the second finds nothing
        // new and shows last_new.
        waitFor(() -> main.getString(R.string.loading_ok).equals(ShadowToast.getTextOfLatestToast()));
        f.getView().findViewById(R.id.syncButton).performClick();
        waitFor(() -> main.getString(R.string.last_new).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void searchTabHotWordOpensItsResultsAndJoinsTheHistory() {
        // The hot words are fetched during start, so they are awaited before opening the search
        // tab.
        start(new Intent()); // the start fetches the hot words
        waitFor(() -> CommUtils.ReadHotSearch() != null && CommUtils.ReadHotSearch().size() == 9);
        Fragment f = tab(R.id.btn_search, "tab4");
        ListView list = (ListView) page(f, SearchFragment_Child.class).findViewById(R.id.historylistView);
        // The first row's text2 holds the first hot word.
        TextView word = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.text2);
        assertEquals("音乐", word.getText().toString());
        word.performClick();

        Intent next = shadowOf(main).getNextStartedActivity();
        // The intent from the tap is replayed into a real SearchActivity.
        SearchActivity a = Robolectric.buildActivity(SearchActivity.class, next).setup().get();
        ViewPager pager = (ViewPager) a.findViewById(R.id.mpager);
        // The stations page of the pager fills from the network, so its view, list and adapter may
        // all be missing at first.
        waitFor(() -> { // the stations page lists the station the word finds
            View v = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(0).getView();
            ListView rows = v == null ? null : ((PullDownListView) v.findViewById(R.id.pullDownList)).mListView;
            return rows != null && rows.getAdapter() != null && rows.getCount() > 1
                    && names(rows, R.id.classity_name).contains("城市之声");
        });
        // After the search, the word appears in the history rows, at position 4.
        assertEquals("音乐", ((TextView) list.getAdapter().getView(4, null, list).findViewById(R.id.text)).getText().toString());
    }

    @Test
    public void recordingsAreListedPlayedRenamedAndDeleted() throws Exception {
        File mp3 = new File(SolteTroApplication.gFileFolderAudio, "晚间录音.mp3");
        // A real mp3 is copied in, so the player can play the recording.
        Files.copy(new File("stubs/server/media/tone.mp3").toPath(), mp3.toPath());
        // TabIndex 4 opens the fragment tagged tab5.
        start(new Intent().putExtra("TabIndex", 4));
        Fragment tab4 = main.getSupportFragmentManager().findFragmentByTag("tab5");
        assertEquals(List.of("晚间录音.mp3"), names((ListView) page(tab4, RecordFragmentView.class).findViewById(R.id.listview), R.id.record_name));

        // The Local tab (tab8) shows the same recordings page, reading the same folder.
        Fragment local = tab(R.id.btn_record, "tab8");
        ListView list = (ListView) page(local, RecordFragmentView.class).findViewById(R.id.listview);
        assertEquals(List.of("晚间录音.mp3"), names(list, R.id.record_name));
        list.performItemClick(list.getChildAt(0), 0, 0);
        waitFor(() -> PlayManager.getInstance().getPlayState() == 4);
        // Deleting is refused with a warning toast while the file plays.
        menu(list, 0, main.getString(R.string.File_Del)); // not while it plays
        assertEquals(main.getString(R.string.Record_Playing_Warn), ShadowToast.getTextOfLatestToast());
        PlayManager.getInstance().stop();

        menu(list, 0, main.getString(R.string.File_Edit));
        EditText name = (EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.radioname_id);
        // The rename dialog starts with the current file name.
        assertEquals("晚间录音.mp3", name.getText().toString());
        name.setText("新录音.mp3");
        confirm();
        assertEquals(List.of("新录音.mp3"), names(list, R.id.record_name));
        menu(list, 0, main.getString(R.string.File_Del));
        confirm();
        assertEquals(List.of(), names(list, R.id.record_name));
        // The list and the folder both end empty, so deletion removed the file on disk.
        assertEquals(0, new File(SolteTroApplication.gFileFolderAudio).list().length);
    }

    @Test
    public void renamingARecordingLeavesOneWhoseNameHoldsItsNameAndKeepsItWhenTheNameCannotBeTaken() throws Exception {
        // Two recordings, so a rename that fails can be seen leaving both in place.
        for (String n : new String[] {"夜话.mp3", "深夜话.mp3"}) {
            Files.copy(new File("stubs/server/media/tone.mp3").toPath(), new File(SolteTroApplication.gFileFolderAudio, n).toPath());
        }
        ListView list = (ListView) page(tab(R.id.btn_record, "tab8"), RecordFragmentView.class).findViewById(R.id.listview);
        menu(list, 0, main.getString(R.string.File_Edit));
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.radioname_id)).setText("夜谈.mp3");
        confirm();
        // The renamed file keeps its place next to the other recording.
        assertEquals(List.of("夜谈.mp3", "深夜话.mp3"), names(list, R.id.record_name));
        menu(list, 0, main.getString(R.string.File_Edit));
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.radioname_id)).setText("夜".repeat(90) + ".mp3"); // too long for a file name
        confirm();
        // The rename can't be made, so both files keep their names.
        assertEquals(List.of("夜谈.mp3", "深夜话.mp3"), names(list, R.id.record_name));
    }

    @Test
    public void aLocalTabLeftBehindNoLongerFollowsTheLogin() {
        // The Local tab's right button is read before leaving, so its drawable can be compared
        // after login.
        View right = tab(R.id.btn_download, "tab8").getView().findViewById(R.id.rightButton);
        Drawable before = right.getBackground();
        tab(R.id.btn_collection, "tab3");
        logIn("local_user");
        // Logging in after leaving the tab must leave the same drawable object on the button.
        assertSame(before, right.getBackground());
    }

    @Test
    public void selectAllTakenBackAtOnceLeavesTheDownloadsUnmarked() throws Exception {
        // One file already in the download folder gives the page one row to mark.
        Files.copy(new File("stubs/server/media/tone.mp3").toPath(), new File(SolteTroApplication.gFileFolderDownload, "歌.mp3").toPath());
        // TabIndex 5 opens the fragment tagged tab6.
        start(new Intent().putExtra("TabIndex", 5));
        Fragment tab5 = main.getSupportFragmentManager().findFragmentByTag("tab6");
        tab5.getView().findViewById(R.id.editeIcon).performClick();
        CheckBox all = (CheckBox) tab5.getView().findViewById(R.id.check_box);
        all.setChecked(true);
        // Unchecking right after checking takes back the select-all before its delayed work runs.
        all.setChecked(false);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // past the 500 ms select-all
        DownLondFragment_Child page = (DownLondFragment_Child) tab5.getChildFragmentManager().getFragments().get(0);
        // The first entry is the copied file, and it must not stay marked for deletion.
        assertEquals("歌.mp3", page.mFileList.get(0).getFileData().fileName);
        assertFalse(page.mFileList.get(0).getIsDelete());
    }

    /**
     * Its name is both the details screen's title, used to see that the data arrived, and the name
     * of the finished file.
     */
    private static final String SLOW = "夜色温柔 6月4日"; // its download address is a slow one

    /** Logged in with the SD card in, opens Local's download page and adds the slow item there from its details screen. */
    private ListView downloadFromDetails() {
        logIn("local_user");
        // Downloads need mounted external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Opening the Local tab first means its download page exists to show the new task.
        Fragment local = tab(R.id.btn_download, "tab8");
        AodData aod = new AodData();
        aod.id = "505";
        ActivityUtils.startAodDetailsActivity(main, aod);
        // The started intent is replayed into the details activity, which loads item 505 from the
        // server.
        NewDemandDetailsActivity d = Robolectric.buildActivity(NewDemandDetailsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        waitFor(() -> SLOW.equals(((TextView) d.findViewById(R.id.tv_name1)).getText().toString()));
        d.findViewById(R.id.bt_download).performClick();
        return (ListView) page(local, NewDownLondFragment_Child.class).findViewById(R.id.download_list1);
    }

    private static void tap(ListView list, int row) {
        // The position doubles as the row id passed to the click.
        list.performItemClick(list.getChildAt(row), row, row);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void downloadPausesResumesWithRangeEndsAsAFileWithANoticeThenPlaysAndIsDeleted() throws Exception {
        ListView list = downloadFromDetails();
        DownloadData task = DownloadManager.getInstance().getFileList().get(0);
        // The task must have bytes and show the downloading state before the pause is tried.
        waitFor(() -> task.curSize > 0 && names(list, R.id.loadState).equals(List.of("下载中")));
        tap(list, 0); // pause
        // 300 ms lets the download thread finish the piece it is reading and stop.
        Thread.sleep(300); // the piece being read ends the download thread
        waitFor(() -> names(list, R.id.loadState).equals(List.of("已暂停")));
        int at = task.curSize;
        // 12225 is the full size of the served file, so the pause fell part-way through.
        assertTrue(at > 0 && at < 12225);
        tap(list, 0); // go on from there
        // The resume asks for the rest from the offset where it stopped; paused at 4096 bytes it
        // sends bytes=4096-.
        waitFor(() -> ("bytes=" + at + "-").equals(server.lastRange("tone.mp3")));

        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1);
        // When it completes, one notification appears, titled with the item's name.
        assertEquals(SLOW, shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentTitle());
        File done = new File(SolteTroApplication.gFileFolderDownload, SLOW + ".mp3");
        // The finished file matches the source byte for byte, so the two parts joined without a
        // gap or overlap.
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/media/tone.mp3").toPath()), Files.readAllBytes(done.toPath()));
        waitFor(() -> names(list, R.id.file_title).equals(List.of(SLOW + ".mp3")));

        tap(list, 0);
        waitFor(() -> PlayManager.getInstance().getPlayState() == 4);
        // Tapping a finished row plays the file on disk, so the URL is its absolute path.
        assertEquals(done.getAbsolutePath(), PlayManager.getInstance().getPlayUrl());
        PlayManager.getInstance().stop();

        // The old Local fragment is kept, because start replaces main.
        Fragment local = main.getSupportFragmentManager().findFragmentByTag("tab8");
        start(new Intent().putExtra("TabIndex", 5));
        Fragment tab5 = main.getSupportFragmentManager().findFragmentByTag("tab6");
        // A freshly started main activity, opened on TabIndex 5, lists the same finished file.
        assertEquals(List.of(SLOW + ".mp3"), names((ListView) page(tab5, DownLondFragment_Child.class).findViewById(R.id.download_list1), R.id.file_title));

        // Edit mode on the kept Local fragment makes the next tap mark the row instead of playing
        // it.
        local.getView().findViewById(R.id.editeIcon).performClick();
        tap(list, 0); // marked
        // left_por deletes the marked rows once the confirm dialog is accepted.
        local.getView().findViewById(R.id.left_por).performClick();
        confirm();
        assertFalse(done.exists());
        assertEquals(List.of(), names(list, R.id.file_title));
    }

    /** Queues tone.mp3 as name from the stand-in's /cut/ or /busy/ server, which break their first answer off half-way. */
    private static DownloadData cutDownload(String kind, String name) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AodData aod = new AodData();
        // id and name are the same string, and name becomes the file name.
        aod.id = name;
        aod.name = name;
        aod.download_url = server.base() + kind + "tone.mp3";
        // download_point 0 starts the download from the beginning.
        aod.download_point = 0;
        // The manager queues the task and returns its DownloadData, so the caller can watch
        // curSize and running.
        return DownloadManager.getInstance().add(aod, RuntimeEnvironment.getApplication());
    }

    @Test
    public void aDownloadCutOffIsTriedAgainAndEndsWholeFromAServerWithoutRangeOrOneThatFirstAnswersAnErrorPage() throws Exception {
        for (String kind : new String[] {"/cut/", "/busy/"}) {
            // "/cut/" has 5 characters and "/busy/" 6, so the names end in 5 and 6 and the two
            // files differ.
            DownloadData task = cutDownload(kind, "断线" + kind.length());
            File done = new File(SolteTroApplication.gFileFolderDownload, task.name + ".mp3");
            // Not running and present on disk means the retry has finished and written the whole
            // file.
            waitFor(() -> done.exists() && !task.running()); // its notice is out too
            assertArrayEquals(Files.readAllBytes(new File("stubs/server/media/tone.mp3").toPath()), Files.readAllBytes(done.toPath()));
        }
    }

    @Test
    public void aDownloadDeletedWhileItWaitsToBeTriedAgainStaysDeleted() throws Exception {
        DownloadData task = cutDownload("/cut/", "断线");
        // Some bytes and a stopped task mark the gap between the cut and the retry.
        waitFor(() -> task.curSize > 0 && !task.running()); // cut off: tried again in a second
        DownloadManager.getInstance().delete(0, RuntimeEnvironment.getApplication());
        // 1.5 s passes the moment the retry would have started.
        Thread.sleep(1500);
        assertFalse(new File(SolteTroApplication.gFileFolderDownload, "断线.mp3").exists());
        // Neither the final file nor its .tmp part may be left behind.
        assertFalse(new File(SolteTroApplication.gFileFolderDownload, "断线.mp3.tmp").exists());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void savedDownloadQueueGoesOnAfterARestart() throws Exception {
        downloadFromDetails();
        File cnf = new File(SolteTroApplication.gFileFolderDownload, "down.cnf");
        // down.cnf holds the serialized queue, so the test waits until a saved copy records bytes
        // received.
        waitFor(() -> ((List<DownloadData>) ObjectUtils.loadObjectData(cnf.getPath())).get(0).curSize > 0);
        byte[] saved = Files.readAllBytes(cnf.toPath());
        // The offset in the saved copy is where the restarted download must resume.
        int at = ((List<DownloadData>) ObjectUtils.loadObjectData(cnf.getPath())).get(0).curSize;

        screen.pause().stop().destroy(); // the app is killed: its download stops, the queue saved while it ran stays
        // Dropping the manager makes the next one load the queue from down.cnf.
        DownloadManager.setInstance(null);
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        // Writes back the copy taken while the download ran, so the restart reads that offset.
        Files.write(cnf.toPath(), saved);
        // Forces tab to start a new main activity, as after a restart.
        main = null;
        tab(R.id.btn_download, "tab8");
        // The restored task resumes with a Range request from the saved offset.
        waitFor(() -> ("bytes=" + at + "-").equals(server.lastRange("tone.mp3")));
        File done = new File(SolteTroApplication.gFileFolderDownload, SLOW + ".mp3");
        waitFor(done::exists);
        // The finished file reaches the full 12225 bytes of the source.
        assertEquals(12225, done.length());
    }
}
