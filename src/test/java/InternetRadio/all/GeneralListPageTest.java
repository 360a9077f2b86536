/*
 * Walks the server's category tree through GeneralListPage, level by level, and checks the filter
 * that hides disabled stations. load builds a page that reports to the base class handler,
 * refreshes it with the id, waits for the first message and checks its code. Each entry's url and
 * id are fed into the next load, so every level depends on the one above.
 */
package InternetRadio.all;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import java.util.ArrayList;

import org.junit.Test;

import cn.soltetro.protocol.CategoryData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.GeneralListPage;
import cn.soltetro.protocol.RadioData;

public class GeneralListPageTest extends ServerTest {
    private GeneralListPage load(String url, String id, int expected) {
        // Cleared first, so messages.get(0) is this page's own result.
        messages.clear();
        GeneralListPage page = new GeneralListPage(url, id, handler, null, false);
        page.refresh(id);
        waitFor(() -> !messages.isEmpty());
        assertEquals(expected, (int) messages.get(0));
        return page;
    }

    @Test
    public void categoryTreeLeadsToStationsWithStreams() {
        // The root is asked for with the action name and an empty id; its first two entries are
        // the two top-level branches.
        GeneralListPage root = load("getCategoryRoot", "", GeneralListPage.MSG_WHAT_OK);
        assertEquals("按地区", root.mData.get(0).name);
        assertEquals("按类型", root.mData.get(1).name);
        GeneralBaseData region = root.mData.get(0);

        // An entry's url holds the action for the next level and its id the parent to ask for.
        GeneralListPage sub = load(region.url, region.id, GeneralListPage.MSG_WHAT_OK);
        assertEquals(2, sub.mData.size());
        assertTrue(sub.mData.get(1) instanceof CategoryData);
        assertEquals("全国", sub.mData.get(1).name);

        GeneralBaseData all = sub.mData.get(1);
        GeneralListPage list = load(all.url, all.id, GeneralListPage.MSG_WHAT_OK);
        assertEquals(2, list.mData.size());
        // Station rows carry type 2, and their url is the stream address on the server.
        assertEquals(2, list.mData.get(1).type);
        assertEquals("曲艺广播", list.mData.get(1).name);
        assertEquals(server.base() + "/live/2.aac", list.mData.get(1).url);

        // An id the server doesn't know gives the fail code and leaves the data empty.
        assertEquals(0, load(all.url, "999", GeneralListPage.MSG_WHAT_FAIL).mData.size());
    }

    @Test
    public void unavailableStationsHiddenUnlessShowAll() {
        RadioData on = new RadioData(), off = new RadioData();
        off.enable = false;
        ArrayList<GeneralBaseData> list = new ArrayList<>();
        list.add(new CategoryData());
        list.add(off);
        list.add(on);
        // With show-all on, the list comes back whole, category included.
        assertEquals(3, GeneralListPage.getRadioListByShowAll(list, true).size());
        ArrayList<GeneralBaseData> shown = GeneralListPage.getRadioListByShowAll(list, false);
        assertEquals(2, shown.size());
        // Only the disabled station is dropped; the rest keep their order, checked by identity.
        assertTrue(shown.get(1) == on);
    }
}
