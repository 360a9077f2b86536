/*
 * Exercises keyword search end to end. The search tab fragment, hosted in a bare FragmentActivity,
 * turns a keyword into the Intent that starts SearchActivity. That activity's ViewPager holds one
 * page per result kind: station, programme, DJ and album, in the order the empty messages show.
 * Helpers press the search button, build the activity from the captured Intent and read the first
 * text of each list row, while waitFor pumps the main looper until the server replies have been
 * applied. The last test reads the saved keyword history file and compares it with the history
 * list the tab shows.
 */
package InternetRadio.all;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import InternetRadio.all.lib.PullDownListView;
import InternetRadio.all.lib.SolteTroApplication;
import cn.soltetro.utils.ObjectUtils;

public class SearchActivityTest extends ServerTest {
    private FragmentActivity host;
    private SearchFragment_Child child;

    @Before
    public void openSearchTab() {
        // The history test runs this again to rebuild the tab, so the new tab reads the history
        // saved in the meantime; executePendingTransactions makes the fragment's view exist before
        // any helper looks it up.
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        child = new SearchFragment_Child();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, child).commit();
        host.getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * Returns the Intent the tab started, or null if the click started nothing; each call also
     * records the keyword in the history, which the history test counts on.
     */
    private Intent press(String kwd) {
        ((EditText) child.getView().findViewById(R.id.search_edit)).setText(kwd);
        child.getView().findViewById(R.id.searchImage).performClick();
        return shadowOf(host).getNextStartedActivity();
    }

    private SearchActivity search(String kwd) {
        return Robolectric.buildActivity(SearchActivity.class, press(kwd)).setup().get();
    }

    private static View page(SearchActivity a, int i) {
        // Takes page i from the pager adapter's getItem; its view is null until that fragment has
        // one, and rows(a, i) then returns an empty list so waitFor keeps polling.
        Fragment f = ((FragmentStatePagerAdapter) ((ViewPager) a.findViewById(R.id.mpager)).getAdapter()).getItem(i);
        return f.getView();
    }

    /** The first text of each data row of the list (header and footer rows left out). */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        if (list != null && list.getAdapter() != null) {
            // The result lists carry header and footer rows, so the adapter must be a
            // HeaderViewListAdapter, and only the wrapped adapter's data rows are read.
            ListAdapter ad = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
            for (int r = 0; r < ad.getCount(); r++) {
                // Each row view is built fresh with no convertView, so what is on screen does not
                // matter.
                rows.add(firstText(ad.getView(r, null, list)));
            }
        }
        return rows;
    }

    private static List<String> rows(SearchActivity a, int i) {
        View v = page(a, i);
        return rows(v == null ? null : ((PullDownListView) v.findViewById(R.id.pullDownList)).mListView);
    }

    /**
     * Depth-first, children in order. For a row holding an icon and then a layout with two
     * TextViews, it returns the first TextView's text; it returns null when the tree has no
     * TextView, and an empty TextView still wins with an empty string.
     */
    private static String firstText(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            String s = firstText(((ViewGroup) v).getChildAt(i));
            if (s != null) {
                return s;
            }
        }
        return null;
    }

    @Test
    public void keywordShowsEachKindOnItsPageAndLoadMoreAppendsNextPage() {
        SearchActivity a = search("音乐");
        // All four pages must be filled before the checks, since each waits on its own server
        // reply.
        waitFor(() -> !rows(a, 0).isEmpty() && !rows(a, 1).isEmpty() && !rows(a, 2).isEmpty() && !rows(a, 3).isEmpty());
        assertEquals(Arrays.asList("城市之声"), rows(a, 0));
        assertEquals(Arrays.asList("音乐时光", "夜色温柔"), rows(a, 1));
        assertEquals(Arrays.asList("王东"), rows(a, 2));
        assertEquals(Arrays.asList("流行音乐精选"), rows(a, 3));

        // Switches to the fourth tab, so the next search from the activity's own box refreshes
        // only the album page; the station page keeps its earlier result, as checked at the end.
        a.findViewById(R.id.tabBtn4).performClick();
        ((EditText) a.findViewById(R.id.searchEdit)).setText("故事");
        a.findViewById(R.id.searchImage).performClick();
        // Ten is a full page from the server; load more asks for offset 10, and the two remaining
        // albums are appended, 12 rows in all, with the last row coming from the second page.
        waitFor(() -> rows(a, 3).size() == 10);
        page(a, 3).findViewById(R.id.loadMore).performClick();
        waitFor(() -> rows(a, 3).size() == 12);
        assertEquals(Arrays.asList("童话故事", "城市故事"), Arrays.asList(rows(a, 3).get(0), rows(a, 3).get(11)));
        assertEquals(Arrays.asList("城市之声"), rows(a, 0));
    }

    @Test
    public void searchAfterTheScreenIsRecreatedShowsOnTheShownPage() {
        ActivityController<SearchActivity> c = Robolectric.buildActivity(SearchActivity.class, press("音乐")).setup();
        // recreate rebuilds the activity as after a configuration change; a search typed
        // afterwards must still land on page 0, the page shown after the rebuild.
        SearchActivity a = c.recreate().get();
        ((EditText) a.findViewById(R.id.searchEdit)).setText("曲艺");
        a.findViewById(R.id.searchImage).performClick();
        waitFor(() -> rows(a, 0).equals(Arrays.asList("曲艺广播")));
    }

    @Test
    public void keywordNothingMatchesShowsEmptyMessage() {
        SearchActivity a = search("没有这个词");
        // Empty messages in page order, so page i must show messages[i] in its showText once its
        // failLayout is visible.
        int[] messages = {R.string.nosearch_station, R.string.nosearch_program, R.string.nosearch_dj, R.string.nosearch_album};
        for (int i = 0; i < 4; i++) {
            final int p = i;
            waitFor(() -> page(a, p) != null && page(a, p).findViewById(R.id.failLayout).getVisibility() == View.VISIBLE);
            assertEquals(a.getString(messages[i]), ((TextView) page(a, i).findViewById(R.id.showText)).getText().toString());
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void historyKeepsTheLatestTwentyKeywordsAndTheSearchTabReadsThem() {
        // Twenty-one distinct keywords, one more than the cap of twenty, so the oldest one, k1,
        // must drop out.
        for (int i = 1; i <= 21; i++) {
            assertEquals("k" + i, press("k" + i).getStringExtra("kwd"));
        }
        // Searching a keyword already in the history moves it to the front instead of adding a
        // copy, so the saved list runs k10, k21, k20 … k11, k9 … k2.
        press("k10");
        List<String> saved = (List<String>) ObjectUtils.loadObjectData(SolteTroApplication.gFilePath + "searchHistory.dat");
        assertEquals(20, saved.size());
        assertEquals(Arrays.asList("k10", "k21", "k2"), Arrays.asList(saved.get(0), saved.get(1), saved.get(19)));

        openSearchTab();
        List<String> shown = rows((ListView) child.getView().findViewById(R.id.historylistView));
        // The history list ends with the twenty saved keywords, newest first, right after a
        // heading row with the history_search text; rows above the heading are not checked.
        assertEquals(saved, shown.subList(shown.size() - 20, shown.size()));
        assertEquals(host.getString(R.string.history_search), shown.get(shown.size() - 21));
    }
}
