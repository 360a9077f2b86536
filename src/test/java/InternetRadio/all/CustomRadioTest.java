/*
 * Checks CustomRadio's add form against the favourites file. An address that is not http is
 * refused and the screen stays open. A valid one is saved under its name and finishes the screen.
 * The same address added again is refused with a toast naming the station already saved. Deleting
 * the file first makes the list start empty.
 */
package InternetRadio.all;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import InternetRadio.all.lib.SolteTroApplication;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;

@RunWith(RadioTestRunner.class)
public class CustomRadioTest {

    private static CustomRadio open() {
        Application app = RuntimeEnvironment.getApplication();
        // The app's own helper starts the screen, and the recorded intent is built into the
        // activity, so the test uses the intent the app creates.
        ActivityUtils.startCustomRadioActivity(app);
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(CustomRadio.class, intent).setup().get();
    }

    private static void add(CustomRadio a, String name, String address) {
        ((EditText) a.findViewById(R.id.radioname_id)).setText(name);
        ((EditText) a.findViewById(R.id.radioaddress_id)).setText(address);
        a.findViewById(R.id.AddButton).performClick();
    }

    @Test
    public void savesNamedStationRefusesBadOrRepeatedAddress() {
        new File(SolteTroApplication.gFilePath + "favorate.dat").delete();
        CustomRadio a = open();
        add(a, "我的电台", "ftp://h/my");
        assertTrue(CommUtils.ReadFavorates().isEmpty());
        assertFalse(a.isFinishing());

        add(a, "我的电台", "http://h/my");
        assertEquals("我的电台", CommUtils.ReadFavorates().get(0).ChannelName);
        // The saved entry's id makes isFromSrvRadio return false.
        assertFalse(CommUtils.isFromSrvRadio(CommUtils.ReadFavorates().get(0).ChannelID));
        assertTrue(a.isFinishing());

        CustomRadio b = open();
        // The name is left empty with the same address, so the refusal and the toast come from the
        // repeated address.
        add(b, "", "http://h/my");
        assertEquals(1, CommUtils.ReadFavorates().size());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("我的电台"));
        assertFalse(b.isFinishing());
    }
}
