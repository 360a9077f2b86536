/*
 * Checks the favourites store CommUtils keeps in files: new entries go on top, edits replace in
 * place, impossible moves are refused, albums sit in their own file, and favourites sync with the
 * server per user. Each test starts with the four data files deleted and the base class handler
 * registered, so sync steps post integer codes into messages. syncStep clears messages, runs one
 * step, waits for exactly the expected number of codes and compares them in order.
 */
package InternetRadio.all;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import java.io.File;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import InternetRadio.all.bean.RadioItemBean;
import InternetRadio.all.lib.SolteTroApplication;
import cn.soltetro.utils.CommUtils;

public class FavoratesTest extends ServerTest {

    @Before
    public void noFavourites() {
        // Removes both the local files and their _srv counterparts, for channels and for albums,
        // so no earlier test's entries remain.
        for (String f : new String[] {"favorate", "favorate_srv", "favorate_album", "favorate_album_srv"}) {
            new File(SolteTroApplication.gFilePath + f + ".dat").delete();
        }
        // Sync results are reported to this handler, which fills the base class messages list.
        CommUtils.SetFavorateHandler(handler);
    }

    @After
    public void noHandler() {
        // Unregisters so sync work still running after a test can't post into another test's list.
        CommUtils.SetFavorateHandler(null);
    }

    private static RadioItemBean bean(String id, String url) {
        // Fills only the fields the favourites code reads: id, name and address.
        RadioItemBean b = new RadioItemBean();
        b.ChannelID = id;
        b.ChannelName = "n" + id;
        b.ChannelAddress = url;
        return b;
    }

    private static String ids(Vector<RadioItemBean> list) {
        // Joins ids in file order with spaces, so order is compared as one string.
        StringBuilder sb = new StringBuilder();
        for (RadioItemBean b : list) sb.append(b.ChannelID).append(' ');
        return sb.toString().trim();
    }

    private void syncStep(Runnable r, int... expected) {
        // Clearing first means the count waited for covers only codes from this step.
        messages.clear();
        r.run();
        waitFor(() -> messages.size() == expected.length);
        for (int i = 0; i < expected.length; i++) assertEquals(expected[i], (int) messages.get(i));
    }

    @Test
    public void fileKeepsOrderAndRefusesImpossibleMoves() {
        // c has a timestamp-like id and an mms address, unlike the two plain numeric ids.
        RadioItemBean a = bean("1", "http://h/1"), b = bean("2", "http://h/2"), c = bean("2014-01-01 08:00:00", "mms://h/c");
        for (RadioItemBean x : new RadioItemBean[] {a, b, c}) assertEquals(1, CommUtils.AddChanneltoFavorateFile(x));
        // Each add goes on top: added a, b, c, the file reads c, b, a.
        assertEquals("2014-01-01 08:00:00 2 1", ids(CommUtils.ReadFavorates()));
        assertTrue(CommUtils.HaveFavorate("2"));
        assertFalse(CommUtils.HaveFavorate("3"));
        // isFromSrvRadio judges by id alone; the plain number counts as a server station and c's
        // id does not.
        assertTrue(CommUtils.isFromSrvRadio(a.ChannelID));
        assertFalse(CommUtils.isFromSrvRadio(c.ChannelID));

        // saving an entry again (an edit) replaces it where it is
        CommUtils.AddChanneltoFavorateFile(bean("2", "http://h/new"));
        // Index 1 still holds id 2 after the edit, so the entry was replaced in place, not moved
        // to the top.
        assertEquals("http://h/new", CommUtils.ReadFavorates().get(1).ChannelAddress);

        // Trace from c, b, a: c is on top, so up returns -1. Up on a gives c, a, b; b is now last,
        // so down returns -1. Down on c gives a, c, b.
        assertEquals(-1, CommUtils.UPfromFavorateFile(c));
        assertEquals(1, CommUtils.UPfromFavorateFile(a));
        assertEquals(-1, CommUtils.DownfromFavorateFile(b));
        assertEquals(1, CommUtils.DownfromFavorateFile(c));
        assertEquals("1 2014-01-01 08:00:00 2", ids(CommUtils.ReadFavorates()));
        // Moving a to the bottom gives c, b, a; removing b leaves c, a, and a second remove of b
        // finds nothing and returns -1.
        assertEquals(1, CommUtils.AddChanneltoBottom(a));
        assertEquals(1, CommUtils.RemoveChannelfromFavorateFile(b));
        assertEquals(-1, CommUtils.RemoveChannelfromFavorateFile(b));
        assertEquals("2014-01-01 08:00:00 1", ids(CommUtils.ReadFavorates()));

        // albums have their own file
        CommUtils.AddChanneltoFavorateFile_Album(bean("7", "http://h/album7"));
        assertEquals("7", ids(CommUtils.ReadFavorates_Album()));
        // Adding an album leaves the channel file at its two entries.
        assertEquals(2, CommUtils.ReadFavorates().size());
    }

    @Test
    public void syncUploadsMergesAndDownloadsPerUser() {
        // An empty name leaves nobody logged in, so SyncCheck answers 7 then 9.
        logIn("");
        CommUtils.AddChanneltoFavorateFile(bean("1", "http://h/1"));
        syncStep(CommUtils::SyncCheck, 7, 9); // nobody logged in

        logIn("fav_user");
        // SyncCheck posts 7 first in every case here; its second code tells the case, and 5 with
        // nothing stored online leads to the upload step.
        syncStep(CommUtils::SyncCheck, 7, 5); // nothing online yet: upload
        syncStep(CommUtils::RunUploadThread, 8);

        // another device with a station of its own merges with what is online
        CommUtils.RemoveChannelfromFavorateFile(bean("1", ""));
        CommUtils.AddChanneltoFavorateFile(bean("2", "http://h/2"));
        syncStep(CommUtils::SyncCheck, 7, 6);
        assertFalse(CommUtils.isSameData());
        syncStep(CommUtils::MergeFavorate, 8);
        // The merge keeps the local entry on top and appends the online one: 2 then 1.
        assertEquals("2 1", ids(CommUtils.ReadFavorates()));
        syncStep(CommUtils::SyncCheck, 7, 6);
        // The same check now finds local and online equal, with the same codes as before.
        assertTrue(CommUtils.isSameData());

        // albums: online list replaces the local one
        CommUtils.AddChanneltoFavorateFile_Album(bean("7", "http://h/album7"));
        CommUtils.UpLoad_Album();
        // The album upload runs off the caller's thread, so the test waits until the online album
        // fetch reports 1 and the two lists match.
        waitFor(() -> CommUtils.GetOnLineFavorate_Album() == 1 && CommUtils.isSameData_Album());
        CommUtils.RemoveChannelfromFavorateFile_Album(bean("7", ""));
        assertFalse(CommUtils.isSameData_Album());
        // RenameFavorate_Album puts the online album list back into the local file, bringing back
        // the removed entry with its address.
        CommUtils.RenameFavorate_Album();
        assertEquals("http://h/album7", CommUtils.ReadFavorates_Album().get(0).ChannelAddress);
    }
}
