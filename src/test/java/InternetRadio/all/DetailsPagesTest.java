/*
 * Refreshes each detail protocol page by id against the server from ServerTest. It checks the
 * fields parsed into the page's first mData entry: an on-demand item, a chapter, a programme with
 * its item list, and a DJ with programmes and items. load clears the recorded messages before each
 * refresh, so one test can run several pages in a row and still read each page's own first
 * message.
 */
package InternetRadio.all;

import static org.junit.Assert.assertEquals;



import org.junit.Test;

import cn.soltetro.protocol.AodDetailsPage;
import cn.soltetro.protocol.AodDetailsPageData;
import cn.soltetro.protocol.BaseProtocolPage;
import cn.soltetro.protocol.ChapterDetailsPage;
import cn.soltetro.protocol.ChaptersData;
import cn.soltetro.protocol.DjDetailsPage;
import cn.soltetro.protocol.DjDetailsPageData;
import cn.soltetro.protocol.ProgramDetailsPage;
import cn.soltetro.protocol.ProgramDetailsPageData;

public class DetailsPagesTest extends ServerTest {
    private int load(BaseProtocolPage page, String id) {
        messages.clear();
        page.refresh(id);
        waitFor(() -> !messages.isEmpty());
        return messages.get(0);
    }

    @Test
    public void detailPagesBringTheirItemFromTheServer() {
        // The item's URL is given to the constructor and must also come back in the parsed data.
        AodDetailsPage aod = new AodDetailsPage(server.base() + "/files/tone.mp3", "501", handler, null, true);
        assertEquals(AodDetailsPage.MSG_WHAT_OK, load(aod, "501"));
        AodDetailsPageData a = aod.mData.get(0);
        assertEquals("音乐时光 6月1日", a.aod.name);
        assertEquals(server.base() + "/files/tone.mp3", a.aod.url);
        assertEquals("1203", a.aod.listened_count);
        assertEquals("音乐时光", a.program.name);
        assertEquals("城市之声", a.radio.name);
        // The parsed DJ name keeps its leading space.
        assertEquals(" 王东", a.djName);

        ChapterDetailsPage chapter = new ChapterDetailsPage(null, "702", handler, null, true);
        assertEquals(ChapterDetailsPage.MSG_WHAT_OK, load(chapter, "702"));
        ChaptersData c = chapter.mData.get(0).chapter;
        assertEquals("第二回 怒鞭督邮", c.name);
        assertEquals(server.base() + "/files/tone.aac", c.url);
        assertEquals("三国演义", c.album.name);
        // The expected key joins the album and chapter ids: album 601 and chapter 702 give
        // album_601_chapter_702.
        assertEquals("album_601_chapter_702", c.getKey());

        ProgramDetailsPage program = new ProgramDetailsPage(null, "103", handler, null, true);
        assertEquals(ProgramDetailsPage.MSG_WHAT_OK, load(program, "103"));
        ProgramDetailsPageData p = program.mData.get(0);
        assertEquals("音乐时光", p.program.name);
        assertEquals("城市之声", p.radio.name);
        assertEquals(" 王东", p.djName);
        // The programme's own item list holds two entries and carries the programme's name.
        assertEquals(2, p.mData.mList.size());
        assertEquals("音乐时光", p.mData.programName);

        // Unlike the other three pages, the DJ page's constructor takes no trailing boolean.
        DjDetailsPage dj = new DjDetailsPage(null, "301", handler, null);
        assertEquals(DjDetailsPage.MSG_WHAT_OK, load(dj, "301"));
        DjDetailsPageData d = dj.mData.get(0);
        assertEquals("林晓", d.dj.name);
        assertEquals("1000301", d.dj_weibo.uid);
        assertEquals(2, d.program.size()); // 清晨新闻, 周末早安
        assertEquals(1, d.aodListData.mList.size()); // 清晨新闻 6月3日
        assertEquals("林晓", d.aodListData.djName);
    }
}
