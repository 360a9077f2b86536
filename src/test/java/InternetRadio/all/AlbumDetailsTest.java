/*
 * Runs against the ServerTest server, where album 601 is expected to hold two chapters, the second
 * with id 702. Playback is stopped after each test so the PlayManager singleton does not carry a
 * playing item into other tests.
 */
package InternetRadio.all;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.PlayManager;

import static org.robolectric.Shadows.shadowOf;

/** The album screen that ActivityUtils.startAlbumDetailsActivity opens: the album's chapters, a tap plays one. */
public class AlbumDetailsTest extends ServerTest {

    @After
    public void stopPlaying() {
        PlayManager.getInstance().stop();
    }

    @Test
    public void listsAlbumChaptersAndPlaysTheTappedOne() {
        // The launch intent is taken from the application's shadow and replayed into a built
        // activity, so its extras are exactly those startAlbumDetailsActivity sets.
        ActivityUtils.startAlbumDetailsActivity(RuntimeEnvironment.getApplication(), "", "601");
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        AlbumDetailsActivity a = Robolectric.buildActivity(AlbumDetailsActivity.class, started).setup().get();
        ListView list = (ListView) a.findViewById(R.id.list);
        // Chapters load asynchronously; the wait ends once both rows are there.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // Row 1 is built straight from the adapter; playing is triggered by its click_item view,
        // not by a ListView item click.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("第二回 怒鞭督邮", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        row.findViewById(R.id.click_item).performClick();
        assertEquals("702", PlayManager.getInstance().getCurPlayData().id);
    }
}
