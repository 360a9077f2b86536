/*
 * Drives the launcher activity under Robolectric through the recommend, categories, star DJ and
 * topics tabs. It taps items found by their visible text and checks what each tap starts or plays.
 * The helpers text and tappable search the view tree depth first. tap and tapRow combine them to
 * reach a clickable ancestor of a label, and started reads the next recorded start as
 * "ShortClassName ID". The setting is cleared before each test and set back after it, and
 * PlayManager is stopped, so no playback carries into the next test.
 */
package InternetRadio.all;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import cn.soltetro.utils.PlayManager;
import cn.soltetro.utils.SettingManager;

/** Content jobs walked from the launcher: recommend tab, categories, star DJs, topics. */
public class ContentJobsTest extends ServerTest {
    /**
     * The Robolectric application, whose shadow records every activity start; started and the
     * Categories and DJ tests read starts from it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void noMobileDataPrompt() {
        // Cleared before every test and set back in restore, so each test begins from the same
        // value.
        SettingManager.getInstance().setServiceProvider(false);
    }

    @After
    public void restore() {
        // Stopping PlayManager here keeps the singleton's current play data from one test out of
        // the next test's assertions.
        SettingManager.getInstance().setServiceProvider(true);
        PlayManager.getInstance().stop();
    }

    private SolteTroMainActivity launch() {
        // Builds the intent a launcher would send and resolves it through the package manager. If
        // the manifest declares no MAIN/LAUNCHER activity, resolveActivity gives null and the
        // .activityInfo read throws.
        Intent i = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ActivityInfo info = app.getPackageManager().resolveActivity(i, 0).activityInfo;
        i.setClassName(info.packageName, info.name);
        // setup() runs create, start, resume and visible, so the fragments and views exist before
        // the tests look them up.
        return Robolectric.buildActivity(SolteTroMainActivity.class, i).setup().get();
    }

    // the shown TextView under v with this text, or null
    private static TextView text(View v, String s) {
        // Views hidden themselves or through an ancestor are skipped. contentEquals compares the
        // CharSequence from getText without converting it first.
        if (v instanceof TextView && v.isShown() && s.contentEquals(((TextView) v).getText())) {
            return (TextView) v;
        }
        // The loop condition doubles as the ViewGroup check, so a leaf ends the search at once.
        // Children are searched in order and the first match wins.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView t = text(((ViewGroup) v).getChildAt(i), s);
            if (t != null) return t;
        }
        return null;
    }

    /**
     * Returns the first shown view at or below v with a click listener, searching depth first, or
     * null when none has one.
     */
    private static View tappable(View v) {
        if (v.hasOnClickListeners() && v.isShown()) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View c = tappable(((ViewGroup) v).getChildAt(i));
            if (c != null) return c;
        }
        return null;
    }

    // taps the item showing this text: the nearest view around the text that takes a tap
    private static void tap(View root, String s) {
        // The label may appear only after a server reply, so its lookup is repeated through
        // waitFor before the view is used.
        waitFor(() -> text(root, s) != null);
        View v = text(root, s), c;
        while ((c = tappable(v)) == null) v = (View) v.getParent();
        c.performClick();
        // Runs work the click posted to the main looper, such as fragment transactions or handler
        // messages, so the assertions see its effect.
        ShadowLooper.idleMainLooper();
    }

    // taps the list row showing this text
    private static void tapRow(ListView list, String s) {
        waitFor(() -> text(list, s) != null);
        View row = text(list, s);
        while (row.getParent() != list) row = (View) row.getParent();
        int pos = list.getPositionForView(row);
        // Goes through the list's item-click listener, as a real tap on a row would, using the
        // adapter's id for that position.
        list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
    }

    // "Screen id" of the next started activity
    private String started() {
        // Fails when no start was recorded.
        Intent i = shadowOf(app).getNextStartedActivity();
        assertNotNull(i);
        // Keeps what follows the last dot of the short class name and appends the ID extra. For
        // example, ".NewProgramInformation" with ID "101" gives "NewProgramInformation 101"; a
        // missing extra shows as "null".
        return i.getComponent().getShortClassName().replaceAll(".*\\.", "") + " " + i.getStringExtra("ID");
    }

    @Test
    public void recommendTabShowsEachStyleAndTapsRunTheirActions() {
        // The recommend tab's fragment carries the tag tab1. The wait covers a pager adapter that
        // is set later and must end up with four pages.
        Fragment tab = launch().getSupportFragmentManager().findFragmentByTag("tab1");
        ViewPager pager = (ViewPager) tab.getView().findViewById(R.id.pager);
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 4);
        FragmentStatePagerAdapter pages = (FragmentStatePagerAdapter) pager.getAdapter();

        // Reading getView relies on getItem returning the fragment the pager already attached,
        // since a freshly built one would have no view.
        View home = pages.getItem(0).getView(); // metro_stream
        tap(home, "新闻与音乐");
        // The play data's name is the station's, not the tile's label.
        assertEquals("城市之声", PlayManager.getInstance().getCurPlayData().name);
        tap(home, "清晨新闻");
        assertEquals("NewProgramInformation 101", started());
        tap(home, "活动");
        Intent web = shadowOf(app).getNextStartedActivity();
        // The web screen gets its URL and title only through these two string extras.
        assertEquals(server.base() + "/files/active.html", web.getStringExtra("internetradio.all.action_page"));
        assertEquals("活动", web.getStringExtra("internetradio.all.action_title"));

        pager.setCurrentItem(1); // square_grid
        // The grid tile opens the DJ screen with the DJ's id as the ID extra.
        tap(pages.getItem(1).getView(), "赵明");
        assertEquals("NewDJDetailsActivity 303", started());

        pager.setCurrentItem(2); // rich_list: play, details
        View programs = pages.getItem(2).getView();
        waitFor(() -> text(programs, "相声小品") != null);
        View row = text(programs, "相声小品");
        while (row.findViewById(R.id.click_item) == null) row = (View) row.getParent();
        // Details is tapped before play, so started() reads the programme screen's start.
        row.findViewById(R.id.click_details).performClick();
        assertEquals("NewProgramInformation 202", started());
        row.findViewById(R.id.click_item).performClick();
        assertEquals("曲艺广播", PlayManager.getInstance().getCurPlayData().name);

        pager.setCurrentItem(3); // web_view
        WebView page = (WebView) pages.getItem(3).getView().findViewById(R.id.webView);
        // The web page loads the same URL the activity tile passes on; the WebView shadow records
        // the last URL given to it.
        assertEquals(server.base() + "/files/active.html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void recommendHomeBuiltAgainShowsOneDotPerSlide() {
        Fragment rec = launch().getSupportFragmentManager().findFragmentByTag("tab1");
        ViewPager pager = (ViewPager) rec.getView().findViewById(R.id.pager);
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 4);
        Fragment home = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(0); // metro_stream, two slides
        FragmentManager fm = rec.getChildFragmentManager();
        fm.beginTransaction().detach(home).commit(); // the view goes, the instance stays
        // Executing the detach at once means the attach below rebuilds the view from the kept
        // fragment instance.
        fm.executePendingTransactions();
        fm.beginTransaction().attach(home).commit();
        fm.executePendingTransactions();
        // Two slides give two children. A count of four would mean the first build's dots were
        // kept and new ones added.
        assertEquals(2, ((LinearLayout) home.getView().findViewById(R.id.contentLayout)).getChildCount());
    }

    @Test
    public void categoriesTabOpensAListWhoseStationOpensItsDetails() {
        SolteTroMainActivity a = launch();
        a.findViewById(R.id.btn_classify).performClick();
        View tab = a.getSupportFragmentManager().findFragmentByTag("tab2").getView();
        // Both section headers are awaited, so the categories are on screen before any of them is
        // tapped.
        waitFor(() -> text(tab, "按地区") != null && text(tab, "按类型") != null);
        tap(tab, "全国");
        // Robolectric only records starts, so the recorded intent is built into a real
        // ClassifyMain to go on.
        ClassifyMain list = Robolectric.buildActivity(ClassifyMain.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertNotNull(text(list.getWindow().getDecorView(), "全国")); // its title
        // The row is tapped through the list's item-click path; the station opens as
        // ChannelInformation with id 2.
        tapRow((ListView) list.findViewById(R.id.listview), "曲艺广播");
        assertEquals("ChannelInformation 2", started());
    }

    @Test
    public void starDjOpensDetailsWherePraiseReminderCommentsAndMicroblogWork() throws Exception {
        // The login comes before launch, so every screen built afterwards sees the logged-in user.
        logIn("djfan");
        SolteTroMainActivity a = launch();
        a.findViewById(R.id.btn_dj).performClick();
        tap(a.getSupportFragmentManager().findFragmentByTag("tab11").getView(), "曲艺广播主持人");
        NewDJDetailsActivity d = Robolectric.buildActivity(NewDJDetailsActivity.class, shadowOf(app).getNextStartedActivity())
                .setup().get();
        View root = d.getWindow().getDecorView();
        waitFor(() -> text(root, "赵明主持交通早高峰和评书连播。") != null); // intro

        // The count is read from the server's data rather than fixed. With 5 stored, the label
        // must go from 赞(5) to 赞(6).
        int praise = ((JSONObject) server.data("praise")).getInt("dj:303");
        waitFor(() -> text(root, "赞(" + praise + ")") != null);
        d.findViewById(R.id.zanYiXia).performClick();
        waitFor(() -> text(root, "赞(" + (praise + 1) + ")") != null);
        d.findViewById(R.id.zanYiXia).performClick();
        // The second tap on the same DJ is refused with a toast, and the count does not rise
        // again.
        assertEquals(d.getString(R.string.repeat_praise_info), ShadowToast.getTextOfLatestToast());

        d.findViewById(R.id.tabBtn2).performClick(); // programs: one is not on air now, its reminder is set
        // The label contains an ideographic space between its two characters, and text() matches
        // it exactly.
        tap(root, "预　约");
        assertNotNull(text(root, "已预约"));
        d.findViewById(R.id.tabBtn3).performClick(); // past shows
        waitFor(() -> text(root, "评书连播 第一回") != null);

        d.findViewById(R.id.djComment).performClick();
        assertEquals("AlbumCommentActivity 303", started());
        d.findViewById(R.id.iv_sina_weibo_logo).performClick();
        // The microblog logo's intent carries no ID extra, so started() yields "MicroblogDJ null".
        assertEquals("MicroblogDJ null", started());
    }

    @Test
    public void topicsTabListsTopicsThatRunTheirAction() {
        SolteTroMainActivity a = launch();
        View special = a.findViewById(R.id.btn_special);
        // The topics button becomes visible only after launch, so it is awaited before the click.
        waitFor(() -> special.getVisibility() == View.VISIBLE);
        special.performClick();
        View tab = a.getSupportFragmentManager().findFragmentByTag("tab12").getView();
        // The first topic is awaited so the list is known to be filled before the second one is
        // tapped.
        waitFor(() -> text(tab, "评书专场") != null);
        tap(tab, "夜色音乐专场");
        assertEquals("NewDJDetailsActivity 302", started());
    }
}
