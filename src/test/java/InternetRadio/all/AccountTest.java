/*
 * Robolectric tests that drive the account screens end to end against the ServerTest server, the
 * way a user would: they type into the EditTexts and press the confirm button. Before each test a
 * new UserManager is installed, and its login-state changes are recorded in states. Server replies
 * arrive asynchronously, so every result that depends on them is awaited with waitFor rather than
 * asserted at once. Accounts made with newUser always have the password secret1, and the later
 * tests log in with it or change it.
 */
package InternetRadio.all;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import cn.soltetro.protocol.UserInfoData;
import cn.soltetro.protocol.UserInfoPage;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.GetConf;
import cn.soltetro.utils.UserManager;

public class AccountTest extends ServerTest {
    /**
     * Every login-state change UserManager reports, in order, true meaning logged in; the panel
     * test expects exactly true, false, true.
     */
    private final List<Boolean> states = new ArrayList<>();

    @Before
    public void freshUser() {
        // A fresh instance per test keeps one test's login out of the next; attach must follow
        // setInstance so the listener sits on the instance the screens use.
        UserManager.setInstance(new UserManager());
        UserManager.getInstance().attach(states::add);
        // Registering needs the server address from GetConf, which loads asynchronously; each test
        // blocks until it is non-empty.
        waitFor(() -> GetConf.getInstance().getRegisterAddress().length() > 0);
    }

    private static String newName() {
        // nanoTime modulo 10^9 keeps at most nine digits, for example 1234567890123 gives
        // u567890123, so each call yields a name unlikely to be registered already.
        return "u" + System.nanoTime() % 1000000000L;
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // A null intent gets a plain launch intent; otherwise the intent the app itself fired is
        // replayed, so the extras set by the caller reach the screen. setup() runs the activity
        // through create, start and resume.
        return Robolectric.buildActivity(cls, intent == null ? new Intent(RuntimeEnvironment.getApplication(), cls) : intent).setup().get();
    }

    /** Fills and sends the register screen; on success it logs the new user in. */
    private static void register(String name, String pwd, Intent intent) {
        RegisterActivity a = start(RegisterActivity.class, intent);
        type(a, R.id.userName, name);
        type(a, R.id.password1, pwd);
        // Both password fields get the same text so the match check passes and only server-side
        // rules can refuse the request.
        type(a, R.id.password2, pwd);
        type(a, R.id.email, name + "@radio.cn");
        a.findViewById(R.id.yesBtn).performClick();
    }

    private static String newUser() {
        String name = newName();
        // A successful registration logs in by itself, so newUser only waits for isLogin.
        register(name, "secret1", null);
        waitFor(() -> UserManager.getInstance().isLogin());
        return name;
    }

    private static LoginActivity logIn(String name, String pwd, Intent intent) {
        LoginActivity a = start(LoginActivity.class, intent);
        type(a, R.id.userName, name);
        type(a, R.id.password, pwd);
        a.findViewById(R.id.yesBtn).performClick();
        return a;
    }

    private static UserInfoData serverInfo() {
        // Builds the profile request directly with a main-looper Handler and returns its first
        // entry, which holds the profile the server now stores.
        UserInfoPage page = new UserInfoPage(null, new Handler(Looper.getMainLooper()), null);
        page.refresh(null);
        waitFor(() -> !page.mData.isEmpty());
        return page.mData.get(0);
    }

    @Test
    public void registerThenLogInFromTheAccountPanel() {
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        RightFragment right = new RightFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, right).commit();
        // Running the pending transaction now makes the fragment's view exist before getView is
        // read.
        host.getSupportFragmentManager().executePendingTransactions();
        View panel = right.getView();
        assertEquals(View.VISIBLE, panel.findViewById(R.id.right_login).getVisibility());

        String name = newName();
        panel.findViewById(R.id.right_register).performClick();
        // The intent the panel's register button fired is replayed, so the register screen opens
        // the way the panel opens it.
        register(name, "secret1", shadowOf(host).getNextStartedActivity());
        waitFor(() -> UserManager.getInstance().isLogin());
        // the panel shows the user and loads the profile from the server
        assertEquals(name, ((TextView) panel.findViewById(R.id.right_user_name)).getText().toString());
        // The email only shows up once the profile fetch that follows login has finished, hence
        // the wait.
        waitFor(() -> UserManager.getInstance().getUserInfoData().get(0).email.equals(name + "@radio.cn"));

        panel.findViewById(R.id.right_logout).performClick();
        // Idling the main looper runs anything logout posted before the state is checked.
        ShadowLooper.idleMainLooper();
        assertFalse(UserManager.getInstance().isLogin());
        assertEquals(View.VISIBLE, panel.findViewById(R.id.right_login).getVisibility());

        panel.findViewById(R.id.right_login).performClick();
        logIn(name, "secret1", shadowOf(host).getNextStartedActivity());
        waitFor(() -> UserManager.getInstance().isLogin());
        // Register, logout and login must each report exactly once; an extra or missing
        // notification breaks this list.
        assertEquals(List.of(true, false, true), states);
        assertEquals(View.VISIBLE, panel.findViewById(R.id.right_user_detail).getVisibility());
    }

    @Test
    public void wrongPasswordAndTakenNameAreRefused() {
        String name = newUser();
        // Logs out so the next attempt starts from a logged-out state.
        UserManager.getInstance().userCancel();

        LoginActivity login = logIn(name, "secret2", null);
        waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(UserManager.getInstance().isLogin());
        // A refused login leaves the login screen open for another try.
        assertFalse(login.isFinishing());

        // The same name with another password must be refused as a duplicate, shown by the
        // DupUserName toast.
        register(name, "secret3", null);
        waitFor(() -> RuntimeEnvironment.getApplication().getString(R.string.DupUserName).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(UserManager.getInstance().isLogin());
    }

    @Test
    public void changedPasswordIsStoredAndLogsIn() {
        String name = newUser();
        ResetPasswordActivity a = start(ResetPasswordActivity.class, null);
        type(a, R.id.oldPassword, "secret1");
        type(a, R.id.password1, "newpass1");
        type(a, R.id.password2, "newpass1");
        a.findViewById(R.id.yesBtn).performClick();
        waitFor(a::isFinishing);
        // The new password must also be saved locally through CommUtils, not only sent to the
        // server.
        assertEquals("newpass1", CommUtils.getUserPassword());

        UserManager.getInstance().userCancel();
        logIn(name, "newpass1", null);
        waitFor(() -> UserManager.getInstance().isLogin());
    }

    @Test
    public void editedProfileIsKeptByTheServer() {
        newUser();
        UserDetailActivity a = start(UserDetailActivity.class, null);
        type(a, R.id.nickname, "夜猫子");
        type(a, R.id.industry, "广播");
        // Choosing the woman button must be stored by the server as female, checked below.
        a.findViewById(R.id.rad_woman).performClick();
        a.findViewById(R.id.saveBtn).performClick();
        waitFor(a::isFinishing);

        UserInfoData info = serverInfo();
        assertEquals("夜猫子", info.nickname);
        assertEquals("广播", info.industry);
        assertEquals("female", info.sex);
    }

    @Test
    public void pickedPresetAvatarBecomesThePhoto() {
        newUser();
        UserDetailActivity detail = start(UserDetailActivity.class, null);
        detail.findViewById(R.id.editHead).performClick();
        // Item 2 of the head dialog leads to the preset picker; the next test uses item 1, which
        // picks a picture file.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        Intent pick = shadowOf(detail).getNextStartedActivityForResult().intent;

        SelectUserHeadActivity select = start(SelectUserHeadActivity.class, pick);
        GridView grid = select.findViewById(R.id.gridView);
        // Presets load asynchronously; the test server offers four of them.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 4);
        // Position 1 is the second preset; the assertion below expects its file name, head2.png.
        grid.performItemClick(null, 1, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());

        // The picker and the detail screen were built separately, so the picker's result is
        // delivered to the detail screen explicitly.
        shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        waitFor(() -> "头像上传成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(server.base() + "/files/head2.png", serverInfo().photo);
    }

    @Test
    public void ownPictureIsUploadedScaledDownAndAnUnreadableOneFails() throws Exception {
        newUser();
        UserDetailActivity detail = start(UserDetailActivity.class, null);
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "big.png");
        // A blank 3200x4000 PNG, so the upload path has to shrink it; the shown head must end up
        // at most 200 pixels wide.
        ImageIO.write(new BufferedImage(3200, 4000, BufferedImage.TYPE_INT_RGB), "png", picture);
        detail.findViewById(R.id.editHead).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(detail).getNextStartedActivityForResult().intent;
        // First step: the chosen picture's Uri comes back, and the detail screen answers by
        // starting another activity with that Uri.
        shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent shown = shadowOf(detail).getNextStartedActivityForResult().intent;
        // Second step: the Uri is returned from that activity, which makes the detail screen read
        // the file and upload it.
        shadowOf(detail).receiveResult(shown, Activity.RESULT_OK, new Intent().setData(shown.getData()));
        waitFor(() -> "头像上传成功".equals(ShadowToast.getTextOfLatestToast()));
        ImageView head = detail.findViewById(R.id.userHeadImage);
        assertTrue(((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() <= 200);

        picture.delete(); // gone before it is read
        // Replaying the second step now reads a missing file, so the upload must report failure.
        shadowOf(detail).receiveResult(shown, Activity.RESULT_OK, new Intent().setData(shown.getData()));
        waitFor(() -> "头像上传失败".equals(ShadowToast.getTextOfLatestToast()));
        // Whatever dialog the upload showed must be closed after the failure as well.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
