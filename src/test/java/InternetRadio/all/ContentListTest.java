/*
 * Exercises the protocol pages and list adapters without any activity. Each test refreshes a page
 * against the server from ServerTest, reads the parsed content, builds the adapter directly and
 * clicks its views. It then checks the intent recorded by the application shadow. The last test
 * shows that FinalBitmap fills an ImageView from its disk cache once the picture's own server has
 * stopped.
 */
package InternetRadio.all;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import cn.soltetro.protocol.BaseProtocolPage;
import cn.soltetro.protocol.Content;
import cn.soltetro.protocol.RecommendPage;
import cn.soltetro.protocol.SpecialPage;
import cn.soltetro.protocol.StartDjPage;
import cn.soltetro.utils.FinalBitmap;
import stubserver.RadioServer;

public class ContentListTest extends ServerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Only the first recorded message is compared and messages is never cleared here, so each test
     * calls this once.
     */
    private void refresh(BaseProtocolPage page, int ok) {
        // Passing only nulls, as the screens do, leaves in place the parameter the page was built
        // with.
        page.refresh(null, null, null, null); // as the screens do: keeps the page's own parameter
        waitFor(() -> !messages.isEmpty());
        assertEquals(ok, (int) messages.get(0));
    }

    private Intent started() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void recommendPageTapRunsItsAction() {
        RecommendPage page = new RecommendPage(null, 0, handler, null);
        refresh(page, RecommendPage.MSG_WHAT_OK);
        ArrayList<Content> all = page.mData.contentList;
        ArrayList<ArrayList<Content>> rows = new ArrayList<ArrayList<Content>>();
        // The adapter takes a list of rows; here a single row holds the first four contents.
        rows.add(new ArrayList<Content>(all.subList(0, 4)));
        Recommend_Home_ListViewAdapter1 adapter = new Recommend_Home_ListViewAdapter1(app, rows);
        // the upper left cell of the first row shows the row's third content: 清晨新闻, program details
        adapter.getView(0, null, null).findViewById(R.id.rec_list_layout_three_top_left)
                .findViewById(R.id.rec_image_item_image).performClick();
        Intent i = started();
        assertEquals("InternetRadio.all.NewProgramInformation", i.getComponent().getClassName());
        // The ID extra carries the content's id, 101.
        assertEquals("101", i.getStringExtra("ID"));
    }

    @Test
    public void programRowReusedForAHotProgramShowsItsHotMark() {
        RecommendPage page = new RecommendPage(null, 2, handler, null); // rich_list: 音乐时光 (hot), 相声小品
        refresh(page, RecommendPage.MSG_WHAT_OK);
        Recommend_Program_ListViewAdapter adapter = new Recommend_Program_ListViewAdapter(app, page.mData.contentList);
        // Row 1 is built fresh with its mark hidden. Passing it as the convertView for row 0
        // checks that a reused row gets the mark shown again instead of keeping GONE.
        View row = adapter.getView(1, null, null);
        assertEquals(View.GONE, row.findViewById(R.id.hotImage).getVisibility());
        assertEquals(View.VISIBLE, adapter.getView(0, row, null).findViewById(R.id.hotImage).getVisibility());
    }

    @Test
    public void starDjListHoldsStarDjsThatOpenTheirDetails() {
        StartDjPage page = new StartDjPage(null, null, handler, null);
        refresh(page, StartDjPage.MSG_WHAT_OK);
        ArrayList<Content> list = page.mData.contentList;
        assertEquals(2, list.size()); // 王东 is no star
        assertEquals("林晓", list.get(0).name);
        assertEquals("赵明", list.get(1).name);
        // Tapping image1 in row 1 must open the details of 赵明, id 303.
        new StarDJ_Adapter(app, list, 2).getView(1, null, null).findViewById(R.id.image1).performClick();
        Intent i = started();
        assertEquals("InternetRadio.all.NewDJDetailsActivity", i.getComponent().getClassName());
        assertEquals("303", i.getStringExtra("ID"));
    }

    @Test
    public void specialPageShowsEntryAndTopics() {
        SpecialPage page = new SpecialPage(null, null, handler, null);
        refresh(page, SpecialPage.MSG_WHAT_OK);
        assertEquals("on", page.mData.isShow);
        assertEquals(2, page.mData.specilList.size());
        new SpecialListAdapter(app, page.mData.specilList).getView(0, null, null).performClick();
        Intent i = started();
        assertEquals("InternetRadio.all.NewProgramInformation", i.getComponent().getClassName());
        // A topic opens the programme screen with a TITLE extra rather than an ID.
        assertEquals("评书连播", i.getStringExtra("TITLE"));
    }

    @Test
    public void pictureIsFetchedOnceThenComesFromDiskCache() {
        // A separate server is started so it can be stopped without touching the shared one from
        // ServerTest.
        RadioServer own = RadioServer.start();
        String url = own.base() + "/files/pic.png";
        ImageView first = new ImageView(app);
        new FinalBitmap().display(first, url, null);
        waitFor(() -> first.getDrawable() != null);
        own.stop(); // a second fetch over the network would fail now
        ImageView second = new ImageView(app);
        // With the server down, the second ImageView can only be filled from a cache.
        new FinalBitmap().display(second, url, null);
        waitFor(() -> second.getDrawable() != null);
        // A third, new FinalBitmap instance still finds the picture, so the copy lives on disk and
        // not only in one instance.
        assertNotNull(new FinalBitmap().getBitmapFromDiskCache(url));
    }
}
