/*
 * Calls SearchPage directly with the request built by CommUtils.setUploadSearchData and checks
 * what it parses from the local RadioServer. The checks cover the class and name of each result,
 * paging by offset, empty results, and the hot search words fetched once GetConf is constructed.
 */
package InternetRadio.all;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import cn.soltetro.protocol.AlbumData;
import cn.soltetro.protocol.DjData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.ProgramData;
import cn.soltetro.protocol.RadioData;
import cn.soltetro.protocol.SearchPage;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.GetConf;

public class SearchPageTest extends ServerTest {
    /**
     * Asserts OK before returning, so an empty list means a successful reply with no matches; each
     * entry reads SimpleClassName:name, so the parsed type is checked along with the name.
     */
    private List<String> search(String type, String kwd, int offset) {
        messages.clear();
        SearchPage page = new SearchPage(handler, null);
        page.refresh(CommUtils.setUploadSearchData(type, kwd, offset));
        waitFor(() -> !messages.isEmpty());
        assertEquals(SearchPage.MSG_WHAT_OK, (int) messages.get(0));
        List<String> names = new ArrayList<>();
        for (GeneralBaseData d : page.mData) {
            names.add(d.getClass().getSimpleName() + ":" + d.name);
        }
        return names;
    }

    @Test
    public void eachKindFindsItsItemsAndPagesByOffset() {
        assertEquals(Arrays.asList("RadioData:城市之声"), search("radio", "城市", 0));
        assertEquals(Arrays.asList("ProgramData:音乐时光", "ProgramData:夜色温柔"), search("program", "音乐", 0));
        assertEquals(Arrays.asList("DjData:王东"), search("dj", "王东", 0));
        List<String> first = search("album", "故事", 0);
        // Offset 0 gives a full page of ten, and offset 10 gives the remaining two, so twelve
        // albums match in all.
        assertEquals(10, first.size());
        assertEquals("AlbumData:童话故事", first.get(0));
        List<String> second = search("album", "故事", 10);
        assertEquals(Arrays.asList("AlbumData:职场故事", "AlbumData:城市故事"), second);
    }

    @Test
    public void unmatchedKeywordFindsNothing() {
        assertTrue(search("radio", "没有这个词", 0).isEmpty());
        assertTrue(search("album", "没有这个词", 0).isEmpty());
    }

    @Test
    public void hotWordsFetchedAtStartUpAreRead() {
        // Constructing GetConf is what starts the fetch; the wait lasts until the saved list holds
        // all nine words.
        new GetConf();
        waitFor(() -> CommUtils.ReadHotSearch() != null && CommUtils.ReadHotSearch().size() == 9);
        assertEquals(Arrays.asList("新闻", "音乐", "交通", "相声", "评书", "英语", "财经", "体育", "故事"),
                CommUtils.ReadHotSearch());
    }
}
