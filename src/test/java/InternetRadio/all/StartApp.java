/*
 * Launch harness run by hand. It resolves the launcher activity from the manifest instead of
 * naming a class, so it follows whatever the manifest declares. Both screenshots are drawn onto a
 * 720x1280 ARGB bitmap, matching the xhdpi qualifiers, after the decor view is measured to that
 * size. Open dialogs are drawn afterwards, centred on the screen. The printed texts leave out
 * views hidden under opaque siblings, so the output lists roughly what a user would read.
 */
package InternetRadio.all;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import cn.soltetro.utils.NetUtils;
import stubserver.RadioServer;

/**
 * The start (not part of `mvn test`): starts the back-end stand-in, points the app's server setting at
 * it, launches the manifest's launcher activity, lets the main looper run while the content arrives,
 * prints the texts the screen (and any dialog open on it) shows and writes target/screen.png; then lets one second of app time
 * pass, when the left menu opens, and writes target/screen_menu.png.
 */
@RunWith(RadioTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi") // 720x1280 pixels, the size of the screenshot
public class StartApp {

    @Test
    public void start() throws Exception {
        // A server of its own, separate from the one ServerTest shares, and stopped at the end.
        RadioServer server = RadioServer.start();
        Application app = RuntimeEnvironment.getApplication();
        NetUtils.setServer(app, "127.0.0.1", server.getPort());
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // The manifest must declare an activity with the launcher category, or this lookup has
        // nothing to return.
        ActivityInfo info = app.getPackageManager().resolveActivity(launch, 0).activityInfo;
        launch.setClassName(info.packageName, info.name);
        System.out.println("launcher: " + info.name);
        Activity activity = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), launch)
                .setup().get();
        // idleMainLooper runs only what is already due, so delayed posts such as the menu opening
        // stay queued through all sixty rounds.
        for (int i = 0; i < 60; i++) { // 3 s of real time for the content; app time stands still
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        show(activity, "target/screen.png");
        // Moves the clock 1300 ms, past the one-second delay with some margin.
        ShadowLooper.idleMainLooper(1300, TimeUnit.MILLISECONDS); // the left menu opens after a second
        System.out.println("-- one second later, the left menu is open --");
        show(activity, "target/screen_menu.png");
        server.stop();
    }

    private static void show(Activity activity, String png) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Measured and laid out again before each capture, so views added or changed since the
        // last frame get a size.
        root.measure(MeasureSpec.makeMeasureSpec(720, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1280, MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        printTexts(root);
        Bitmap b = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        root.draw(c);
        for (Dialog d : ShadowDialog.getShownDialogs()) { // open dialogs, dimming the screen under them
            if (d.isShowing()) {
                View dv = d.getWindow().getDecorView();
                // AT_MOST lets the dialog wrap its content, up to 640x1200, inside the 720x1280
                // screen.
                dv.measure(MeasureSpec.makeMeasureSpec(640, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(1200, MeasureSpec.AT_MOST));
                dv.layout(0, 0, dv.getMeasuredWidth(), dv.getMeasuredHeight());
                System.out.println(" dialog:");
                printTexts(dv);
                // A semi-transparent black layer over the whole screen, painted before each
                // dialog.
                c.drawColor(0x99000000);
                c.save();
                // Centring offset: a 600x400 dialog is drawn at (60, 440).
                c.translate((720 - dv.getWidth()) / 2, (1280 - dv.getHeight()) / 2);
                dv.draw(c);
                c.restore();
            }
        }
        // Creates target/ if needed, so the path must have a parent directory.
        new File(png).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote " + png);
    }

    // Texts on the screen: shown TextViews, not under another view, at least partly inside the 720x1280 screen.
    private static void printTexts(View v) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
            int[] at = new int[2];
            v.getLocationInWindow(at);
            // Keeps any text whose bounds overlap the screen at all: a view at x 700 that is 100
            // wide is printed, while one starting at x 720 is not.
            if (at[0] < 720 && at[0] + v.getWidth() > 0 && at[1] < 1280 && at[1] + v.getHeight() > 0) {
                System.out.println("  " + ((TextView) v).getText());
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                // A covered child is skipped along with its whole subtree.
                if (!covered(g, i)) {
                    printTexts(g.getChildAt(i));
                }
            }
        }
    }

    // A child lies under a later (drawn over it) sibling with an opaque background that holds all of it.
    private static boolean covered(ViewGroup g, int i) {
        // Hit rects are in the parent's coordinates, so only siblings are compared; a sibling must
        // hold the child's whole rect, and partial overlap does not count.
        Rect r = new Rect(), over = new Rect();
        g.getChildAt(i).getHitRect(r);
        for (int j = i + 1; j < g.getChildCount(); j++) {
            View o = g.getChildAt(j);
            o.getHitRect(over);
            if (o.getVisibility() == View.VISIBLE && o.getBackground() != null
                    && o.getBackground().getOpacity() == PixelFormat.OPAQUE && over.contains(r)) {
                return true;
            }
        }
        return false;
    }
}
