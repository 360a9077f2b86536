/*
 * Tests how action lists sent by the server turn into navigation. Each action is parsed from JSON
 * with JsonUtils and run by Action.actionOnClick against the application, and the test reads the
 * Intent it started from Robolectric's shadow. A push message is also checked to parse its own
 * action list into typed data.
 */
package InternetRadio.all;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import cn.soltetro.protocol.Action;
import cn.soltetro.protocol.PushMsgData;
import cn.soltetro.protocol.RadioData;
import cn.soltetro.utils.JsonUtils;

@RunWith(RadioTestRunner.class)
public class ActionTest {

    private static Intent click(String action) throws Exception {
        ArrayList<Action> list = new ArrayList<Action>();
        // Wraps the single action in the action-array envelope that parseActionArray reads.
        JsonUtils.parseActionArray(list, new JSONObject("{\"action\":[" + action + "]}"));
        Application app = RuntimeEnvironment.getApplication();
        Action.actionOnClick(list, app);
        // Null when the action started nothing, which unknownRunIsIgnored relies on.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void detailsOpenTheScreenOfTheirKind() throws Exception {
        // Indexed by the details type, so entry 3 belongs to type 3; entries 0 and 6 are null, so
        // only types 1 to 5 and 7 are checked.
        String[] screens = {null, "NewDemandDetailsActivity", "ChannelInformation", "NewProgramInformation",
                "NewDJDetailsActivity", "ClassifyMain", null, "NewChapterDetailsActivity"};
        for (int type = 1; type < screens.length; type++) {
            if (screens[type] == null) continue;
            // Every type must open its own screen class and pass the id 7 as the ID extra.
            Intent i = click("{\"run\":\"details\",\"data\":{\"type\":" + type + ",\"id\":\"7\",\"name\":\"n\"}}");
            assertEquals("InternetRadio.all." + screens[type], i.getComponent().getClassName());
            assertEquals("7", i.getStringExtra("ID"));
        }
    }

    @Test
    public void unknownRunIsIgnored() throws Exception {
        // A run value other than details must start no activity.
        assertNull(click("{\"run\":\"share\",\"data\":{\"type\":2,\"id\":\"1\"}}"));
    }

    @Test
    public void pushMessageCarriesItsActions() throws Exception {
        PushMsgData d = new PushMsgData();
        // end_time lies one minute after now, and with it the test expects isValid to return true.
        d.parse(new JSONObject("{\"id\":9,\"title\":\"t\",\"subtitle\":\"s\",\"end_time\":" + (System.currentTimeMillis() + 60000)
                + ",\"action\":[{\"run\":\"details\",\"data\":{\"type\":2,\"id\":\"1\"}}]}"));
        assertEquals(9, d.pushId);
        assertEquals("t", d.name);
        assertTrue(d.isValid());
        assertEquals(1, d.actionList.size());
        // Type 2 yields RadioData, the same type that opens ChannelInformation in the table above.
        assertTrue(d.actionList.get(0).data instanceof RadioData);
        assertEquals("1", d.actionList.get(0).data.id);
    }
}
