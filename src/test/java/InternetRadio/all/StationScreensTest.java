/*
 * Runs the station screens against the local RadioServer. These are the category list
 * ClassifyMain, opened through ActivityUtils, and ChannelInformation with its schedule, microblog
 * button, favourite button and landscape layout. Each screen is built from the Intent the previous
 * step started, captured through the Robolectric shadows. Every wait polls until the list adapter
 * is set, which marks the server reply as shown.
 */
package InternetRadio.all;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import InternetRadio.all.lib.SolteTroApplication;
import cn.soltetro.protocol.ProgramData;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;

public class StationScreensTest extends ServerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void categoryListShowsAvailableStationsAndTappedRowOpensItsStation() {
        // Region name, code and method for the list screen to request; the Intent it starts is
        // taken from the application's shadow.
        ActivityUtils.startGeneralListActivity(app, "北京", "101", "getGeneralList");
        ClassifyMain a = Robolectric.buildActivity(ClassifyMain.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ListView list = (ListView) a.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter() != null);
        ListAdapter ad = list.getAdapter();
        assertEquals(2, ad.getCount()); // 试验台 (not available) is left out; the footer row follows

        // Clicks with a view built by the adapter itself; row 0 is the first available station,
        // whose id is 1.
        list.performItemClick(ad.getView(0, null, list), 0, 0);
        Intent details = shadowOf(a).getNextStartedActivity();
        assertEquals("InternetRadio.all.ChannelInformation", details.getComponent().getClassName());
        assertEquals("1", details.getStringExtra("ID"));

        list.performItemClick(ad.getView(1, null, list), 1, 0); // the footer opens nothing
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /**
     * Returns once the programme list has an adapter, which is when the details reply has been
     * applied.
     */
    private ChannelInformation openStation(Intent intent) {
        ChannelInformation a = Robolectric.buildActivity(ChannelInformation.class, intent).setup().get();
        ListView list = (ListView) a.findViewById(R.id.lv_program_list);
        waitFor(() -> list.getAdapter() != null);
        return a;
    }

    @Test
    public void stationDetailsShowScheduleAndFavouriteTapAddsIt() {
        // Removes favourites saved by earlier tests, so the first add lands at index 0.
        new File(SolteTroApplication.gFilePath + "favorate.dat").delete();
        Intent intent = new Intent().setClassName(app, "InternetRadio.all.ChannelInformation")
                .putExtra("ID", "2").putExtra("URL", server.base() + "/live/2.aac");
        ChannelInformation a = openStation(intent);
        assertEquals("曲艺广播", ((TextView) a.findViewById(R.id.tv_channel_name)).getText().toString());
        ListView list = (ListView) a.findViewById(R.id.lv_program_list);
        ListAdapter ad = list.getAdapter();
        assertEquals(1 + 3 + 1, ad.getCount()); // header, today's three programmes, footer
        // Row 0 is the header, so row 1 is the first programme; its tag carries the ProgramData
        // whose id the next screen must receive.
        ProgramData first = (ProgramData) ad.getView(1, null, list).getTag();
        list.performItemClick(ad.getView(1, null, list), 1, 0);
        Intent program = shadowOf(a).getNextStartedActivity();
        assertEquals("InternetRadio.all.NewProgramInformation", program.getComponent().getClassName());
        assertEquals(first.id, program.getStringExtra("ID"));

        a.findViewById(R.id.toWeibo).performClick(); // the microblog of the station's DJ
        // The start happens later, so the test waits with peek, which leaves the Intent queued,
        // and takes it on the next line.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals("com.weibo.android.ui.MicroblogDJ", shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // The first tap saves the station's URL as its ChannelAddress; the second finds it already
        // saved, keeps a single entry and shows the Select_Save_Exist toast.
        a.findViewById(R.id.shouCang).performClick();
        assertEquals(server.base() + "/live/2.aac", CommUtils.ReadFavorates().get(0).ChannelAddress);
        a.findViewById(R.id.shouCang).performClick();
        assertEquals(1, CommUtils.ReadFavorates().size());
        assertEquals(a.getString(R.string.Select_Save_Exist), ShadowToast.getTextOfLatestToast());

        // opened again, the reply equals the cached one: the details still show
        ChannelInformation b = openStation(intent);
        assertEquals("曲艺广播", ((TextView) b.findViewById(R.id.tv_channel_name)).getText().toString());

        // The new qualifiers apply to activities built afterwards, so the third openStation gets
        // the landscape layout with its shouCangImageView.
        RuntimeEnvironment.setQualifiers("+land"); // sideways, the saved station shows the saved image
        ImageView saved = (ImageView) openStation(intent).findViewById(R.id.shouCangImageView);
        // getCacheImageResource must hand back the bitmap the view shows, so a saved station is
        // drawn with the cached image for that resource.
        assertEquals(CommUtils.getCacheImageResource(app, R.drawable.yellow_play_more_been_save),
                ((BitmapDrawable) saved.getDrawable()).getBitmap());
    }
}
