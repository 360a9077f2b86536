/*
 * Tests the favourites fragments. One test syncs the local station list with the server for a
 * logged-in user, and the other opens an album's details from the album favourites. Favourites are
 * kept in .dat files under SolteTroApplication.gFilePath, which CommUtils reads and writes, so
 * each test deletes those files first. Sync runs asynchronously, so each result is awaited through
 * a toast, a dialog or a queued handler message.
 */
package InternetRadio.all;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.widget.ListView;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import InternetRadio.all.bean.RadioItemBean;
import InternetRadio.all.lib.BaseFragmentActivity;
import InternetRadio.all.lib.SolteTroApplication;
import cn.soltetro.utils.CommUtils;

public class CollectionChildTest extends ServerTest {

    /**
     * Adds the fragment under android.R.id.content and runs the transaction at once, so getView is
     * ready when host returns.
     */
    private static <T extends Fragment> T host(Class<? extends FragmentActivity> activity, T f) {
        FragmentActivity a = Robolectric.buildActivity(activity).setup().get();
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
        a.getSupportFragmentManager().executePendingTransactions();
        return f;
    }

    private static RadioItemBean bean(String id, String name) {
        RadioItemBean b = new RadioItemBean();
        b.ChannelID = id;
        b.ChannelName = name;
        b.ChannelAddress = "http://h/" + id;
        return b;
    }

    @Test
    public void syncUploadsThenDownloadsForLoggedInUser() {
        // Both the local file and the favorate_srv file are removed, so stations from an earlier
        // run cannot change the counts.
        for (String f : new String[] {"favorate", "favorate_srv"}) {
            new File(SolteTroApplication.gFilePath + f + ".dat").delete();
        }
        logIn("child_user");
        CommUtils.AddChanneltoFavorateFile(bean("1", "城市之声"));
        CollectionFragment_Child child = host(FragmentActivity.class, new CollectionFragment_Child());
        ListView list = (ListView) child.getView().findViewById(R.id.channel_list);
        assertEquals(1 + 1, list.getAdapter().getCount()); // the station and the footer

        child.startSync(); // nothing online yet: the local list goes up
        // A loading_ok toast marks a finished sync.
        waitFor(() -> child.getString(R.string.loading_ok).equals(ShadowToast.getTextOfLatestToast()));

        // the local list changes; the user takes the online one back
        CommUtils.RemoveChannelfromFavorateFile(bean("1", ""));
        // Local now holds only station 2 while the server holds station 1, so the second sync must
        // ask which list to keep.
        CommUtils.AddChanneltoFavorateFile(bean("2", "曲艺广播"));
        // Clearing toasts makes the later wait see a new loading_ok and not the first sync's.
        ShadowToast.reset();
        child.startSync();
        // The choice dialog is built asynchronously; the wait ends once its radiobutton2 view
        // exists.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.radiobutton2) != null);
        AlertDialog choice = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // radiobutton2 selects the online list, so the server's station 1 replaces local station
        // 2.
        choice.findViewById(R.id.radiobutton2).performClick();
        choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> child.getString(R.string.loading_ok).equals(ShadowToast.getTextOfLatestToast()));
        // After the download, local storage holds exactly the server's one station, and the
        // adapter shows it too.
        assertEquals("城市之声", CommUtils.ReadFavorates().get(0).ChannelName);
        assertEquals(1, CommUtils.ReadFavorates().size());
        assertEquals("城市之声", ((RadioItemBean) list.getAdapter().getItem(0)).ChannelName);
    }

    @Test
    public void favouriteAlbumOpensItsDetails() throws InterruptedException {
        new File(SolteTroApplication.gFilePath + "favorate_album.dat").delete();
        // Stored with ChannelID 501, which becomes the ID extra of the details screen it opens.
        CommUtils.AddChanneltoFavorateFile_Album(bean("501", "童话故事"));
        CollectionFragment_Child_Album child = host(BaseFragmentActivity.class, new CollectionFragment_Child_Album());
        ListView list = (ListView) child.getView().findViewById(R.id.channel_list);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals("501", shadowOf(child.getActivity()).getNextStartedActivity().getStringExtra("ID"));

        child.startSync(); // the user leaves before the check answers
        FragmentManager fm = child.getFragmentManager();
        fm.beginTransaction().remove(child).commit();
        fm.executePendingTransactions();
        // Polls up to 1000 times at 10 ms, about ten seconds, until the sync answer is queued on
        // the fragment's handler.
        for (int i = 0; i < 1000 && !child.mHandler.hasMessages(100) && !child.mHandler.hasMessages(101); i++) {
            Thread.sleep(10); // the answer is posted; the main looper has not run it yet
        }
        // Running that answer on a fragment that has already been removed must not throw; the test
        // passes simply by getting here.
        ShadowLooper.idleMainLooper();
    }
}
