/*
 * Drives RadioDetailsPage.refresh against the local RadioServer and checks which message code
 * reaches the handler. A first fetch gives OK, and the same page refreshing again gives
 * data-not-changed. A fresh page gives OK again. Once the server setting points at a closed port,
 * a cached station still gives OK and an uncached one gives FAIL. Each refresh clears the shared
 * messages list, then pumps the main looper until a message arrives, so messages.get(0) is the
 * answer to that call.
 */
package InternetRadio.all;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;


import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import cn.soltetro.protocol.RadioDetailsPage;
import cn.soltetro.utils.NetUtils;

public class RadioDetailsPageTest extends ServerTest {
    private RadioDetailsPage lastPage;

    private int refresh(String id) {
        return refresh(new RadioDetailsPage(null, id, handler, null), id);
    }

    private int refresh(RadioDetailsPage page, String id) {
        messages.clear();
        page.refresh(id);
        waitFor(() -> !messages.isEmpty());
        lastPage = page;
        return messages.get(0);
    }

    @Test
    public void refreshParsesThenAnswersFromCacheThenFails() throws Exception {
        assertEquals(RadioDetailsPage.MSG_WHAT_OK, refresh("2"));
        assertEquals("曲艺广播", lastPage.mData.get(0).radio.name);
        assertEquals(server.base() + "/live/2.aac", lastPage.mData.get(0).radio.url);
        assertFalse(lastPage.getProgramList().isEmpty());

        // the same answer again: "data not changed" to the handler that has it, a new page's handler gets it
        assertEquals(RadioDetailsPage.MSG_WHAT_DATA_NOT_CHANGE, refresh(lastPage, "2"));
        assertEquals(RadioDetailsPage.MSG_WHAT_OK, refresh("2"));

        // A port that was just bound and then released, so nothing listens on it and connections
        // to it are refused.
        int closedPort;
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        NetUtils.setServer(RuntimeEnvironment.getApplication(), "127.0.0.1", closedPort);
        // server down: the cached station still answers, an uncached one fails
        assertEquals(RadioDetailsPage.MSG_WHAT_OK, refresh("2"));
        assertEquals("曲艺广播", lastPage.mData.get(0).radio.name);
        assertEquals(RadioDetailsPage.MSG_WHAT_FAIL, refresh("1"));
    }
}
