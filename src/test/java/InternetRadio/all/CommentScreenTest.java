/*
 * UI tests for the comment screens against the ServerTest server. AlbumCommentActivity is built
 * from the intent that ActivityUtils.startCommentActivity fires, lists comments with a load-more
 * footer row, and sends new comments through ShareActivity. ShareActivity in turn asks a user who
 * is not logged in to log in. Each activity is built from the intent the app started, so the tests
 * see the same extras as a real launch.
 */
package InternetRadio.all;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.soltetro.protocol.UploadCommentData;
import cn.soltetro.utils.ActivityUtils;

public class CommentScreenTest extends ServerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private AlbumCommentActivity comments(String id, String type) {
        ActivityUtils.startCommentActivity(app, id, "name", type);
        return Robolectric.buildActivity(AlbumCommentActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    private static String content(ListView list, int row) {
        // Builds the row view straight from the adapter, so its text can be read even for rows not
        // laid out on screen.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.tv_content)).getText().toString();
    }

    @Test
    public void listsAPageThenTheNextAfterTheCursor() {
        AlbumCommentActivity a = comments("501", "aod");
        ListView list = (ListView) a.findViewById(R.id.commentList);
        waitFor(() -> list.getCount() == 6); // five comments and the "load more" footer
        assertEquals("每期都听", content(list, 0));
        // add_msg loads the page after the fifth comment: 5 + 2 comments plus the footer row give
        // 8, and with no further page the footer's moreLayout is hidden.
        a.findViewById(R.id.add_msg).performClick();
        waitFor(() -> list.getCount() == 8);
        assertEquals("沙发", content(list, 6));
        assertEquals(View.GONE, a.findViewById(R.id.moreLayout).getVisibility());
    }

    @Test
    public void aSentCommentComesBackInTheList() {
        logIn("tester");
        AlbumCommentActivity a = comments("602", "album");
        ListView list = (ListView) a.findViewById(R.id.commentList);
        // Waits for the first load of album 602 to finish, which ends with failLayout shown.
        waitFor(() -> a.findViewById(R.id.failLayout).getVisibility() == View.VISIBLE);
        a.findViewById(R.id.commentLayout).performClick();
        // commentLayout starts ShareActivity; its intent is replayed to build it.
        ShareActivity s = Robolectric.buildActivity(ShareActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        ((EditText) s.findViewById(R.id.commentText)).setText("好专辑");
        s.findViewById(R.id.sendBtn).performClick();
        // The sent comment plus the footer row make 2 rows, with the new comment first.
        waitFor(() -> list.getCount() == 2);
        assertEquals("好专辑", content(list, 0));
        assertTrue(s.isFinishing());
        // A successful send must also broadcast this action, expected as the first broadcast of
        // the test.
        assertEquals("android.chapter.action.flash", shadowOf(app).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void theCommentScreenAsksALoggedOutUserToLogIn() {
        UploadCommentData d = new UploadCommentData();
        d.rid = "601";
        d.rtp = "album";
        // No logIn call comes first here, so sending must show the send_comment_no_login dialog
        // instead of posting.
        ActivityUtils.startShareActivity(app, d, "name");
        ShareActivity s = Robolectric.buildActivity(ShareActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ((EditText) s.findViewById(R.id.commentText)).setText("好");
        s.findViewById(R.id.sendBtn).performClick();
        assertEquals(s.getString(R.string.send_comment_no_login),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
