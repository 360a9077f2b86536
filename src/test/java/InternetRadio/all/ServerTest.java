/*
 * Shared base of the server-backed tests. One RadioServer is started lazily and kept in a static
 * field for every test class in the run. Before each test the app's server setting is pointed back
 * at that server's port, undoing any test that changed it. Protocol tests hand the handler to a
 * page and read the what codes it collects in messages, and waitFor pumps the main looper so those
 * posts are delivered. logIn and fromAccountPanel set up the screens behind the account panel, and
 * logOut runs after every test.
 */
package InternetRadio.all;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import cn.soltetro.utils.NetUtils;
import cn.soltetro.utils.PrefUtils;
import cn.soltetro.utils.UserManager;
import stubserver.RadioServer;

/** Base of the tests that talk to the back-end stand-in: one server for the run, the app's server setting pointed at it. */
@RunWith(RadioTestRunner.class)
public abstract class ServerTest {
    /**
     * Static and never stopped here, so the server and its data outlive each test.
     */
    protected static RadioServer server;
    /** The what of each message the handler got, for the tests of protocol pages. */
    protected final List<Integer> messages = new ArrayList<>();
    /**
     * Bound to the main looper, so messages reach it only when that looper is idled, as waitFor
     * does.
     */
    protected final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            messages.add(msg.what);
        }
    };

    @Before
    public void pointAppAtServer() {
        if (server == null) {
            server = RadioServer.start();
        }
        NetUtils.setServer(RuntimeEnvironment.getApplication(), "127.0.0.1", server.getPort());
    }

    /** Logs the app's user in under that name, or out with "" (as the login screens leave it). */
    protected static void logIn(String name) {
        // Sets both the saved user name and the UserManager flag, so code that reads either one
        // sees the same state; an empty name means logged out.
        PrefUtils.setPrefString(RuntimeEnvironment.getApplication(), "userName", name);
        UserManager.getInstance().setLogin(!name.isEmpty());
    }

    /** Taps a button of the account panel (RightFragment) and starts the screen it opens, which must be cls. */
    protected static <T extends Activity> T fromAccountPanel(int buttonId, Class<T> cls) {
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        RightFragment right = new RightFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, right).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        right.getView().findViewById(buttonId).performClick();
        Intent started = Shadows.shadowOf(host).getNextStartedActivity();
        // Fails the test if the button started a different screen, or with a NullPointerException
        // if it started none.
        assertEquals(cls.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(cls, started).setup().get();
    }

    @After
    public void logOut() {
        UserManager.setInstance(new UserManager()); // leaves no logged-in user to other tests
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    protected static void waitFor(BooleanSupplier condition) {
        // The 10 ms sleeps give background threads, such as the HTTP calls to the server, real
        // time to finish between looper runs.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
