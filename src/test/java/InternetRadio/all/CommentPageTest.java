/*
 * Tests the comment protocol pages directly against the ServerTest server, with no UI. send clears
 * the shared messages list, refreshes a page and returns the first what code the handler received,
 * so every request is checked on its own. comments wraps send for CommentPage, asserts success and
 * returns the parsed list.
 */
package InternetRadio.all;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import java.util.ArrayList;

import org.junit.Test;

import cn.soltetro.protocol.BaseProtocolPage;
import cn.soltetro.protocol.CommentData;
import cn.soltetro.protocol.CommentPage;
import cn.soltetro.protocol.SendCommentPage;
import cn.soltetro.protocol.UploadCommentData;

public class CommentPageTest extends ServerTest {
    private int send(BaseProtocolPage page, UploadCommentData d) {
        // Clearing first is needed: messages collects every reply, and a stale entry would end the
        // wait at once.
        messages.clear();
        page.refresh(d);
        waitFor(() -> !messages.isEmpty());
        // Only the first code counts; a page posting more than one message would go unnoticed
        // here.
        return messages.get(0);
    }

    private static UploadCommentData item(String rtp, String rid, String mcd) {
        UploadCommentData d = new UploadCommentData();
        d.rtp = rtp;
        d.rid = rid;
        d.mcd = mcd;
        return d;
    }

    private ArrayList<CommentData> comments(String rtp, String rid, String mcd) {
        // The same item values go both to the constructor and to refresh.
        CommentPage page = new CommentPage(null, item(rtp, rid, mcd), handler, null);
        assertEquals(CommentPage.MSG_WHAT_OK, send(page, item(rtp, rid, mcd)));
        return page.mData;
    }

    @Test
    public void listsAPageThenTheNextAfterTheCursor() {
        ArrayList<CommentData> first = comments("aod", "501", "-1");
        assertEquals(6, first.size()); // five comments, newest first, then the "more" marker
        assertEquals("每期都听", first.get(0).content);
        assertEquals("小雨", first.get(0).nickname);
        assertEquals("more", first.get(5).moryType);

        // The fifth comment's id is the cursor: the next page holds the two older comments, and
        // the last has an empty moryType, so no more marker follows.
        ArrayList<CommentData> next = comments("aod", "501", first.get(4).id);
        assertEquals(2, next.size());
        assertEquals("沙发", next.get(1).content);
        assertEquals("", next.get(1).moryType);
    }

    @Test
    public void aPostedCommentComesBackOnlyFromALoggedInUser() {
        UploadCommentData post = item("chapter", "703", "-1");
        post.content = "笑死我了";
        // With an empty user name the send must fail and nothing may be stored for chapter 703.
        logIn("");
        assertEquals(SendCommentPage.MSG_WHAT_FAIL, send(new SendCommentPage(post, handler, null), post));
        assertTrue(comments("chapter", "703", "-1").isEmpty());

        logIn("tester");
        SendCommentPage page = new SendCommentPage(post, handler, null);
        assertEquals(SendCommentPage.MSG_WHAT_OK, send(page, post));
        ArrayList<CommentData> list = comments("chapter", "703", "-1");
        assertEquals(1, list.size());
        assertEquals("笑死我了", list.get(0).content);
        assertEquals("tester", list.get(0).nickname);
        // The id returned by the send must match the id of the listed comment.
        assertEquals(page.mData.get(0).id, list.get(0).id);
    }
}
