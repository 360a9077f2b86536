/*
 * Checks which side panels a horizontal swipe may open on SlidingMenu, laid out at 480x800 with
 * plain views on each side. getCurrentpage reads 1 when the centre is shown, 0 when the left menu
 * is open and 2 when the right one is. setLeftOrRight tells the menu which pager page the centre
 * shows, setIsSingle marks a one-page centre, and setCanMoveToLeftOrRight turns swiping off.
 */
package InternetRadio.all;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import InternetRadio.all.lib.SlidingMenu;

@RunWith(RadioTestRunner.class)
public class SlidingMenuTest {
    private SlidingMenu menu;

    /**
     * One finger from x 240, the middle of the width, moved dx in five even steps over 50 ms and
     * lifted at 60 ms; 230 is just under half the 480 width.
     */
    private void swipe(float dx) {
        long t = SystemClock.uptimeMillis();
        menu.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 240, 400, 0));
        for (int i = 1; i <= 5; i++)
            menu.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 240 + dx * i / 5, 400, 0));
        menu.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 240 + dx, 400, 0));
    }

    @Test
    public void swipeOpensOnlyTheSideThePagerAllows() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        menu = new SlidingMenu(a);
        menu.setLeftView(new View(a));
        menu.setRightView(new View(a));
        View center = new View(a);
        center.setClickable(true);
        menu.setCenterView(center);
        // Measured and laid out by hand, because the menu is not attached to a window.
        menu.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        menu.layout(0, 0, 480, 800);

        menu.setLeftOrRight(1);      // a middle page of the pager: neither side opens
        swipe(230);
        assertEquals(1, menu.getCurrentpage());
        menu.setLeftOrRight(0);      // first page: a right swipe opens the left menu, a left swipe nothing
        swipe(-230);
        assertEquals(1, menu.getCurrentpage());
        swipe(230);
        assertEquals(0, menu.getCurrentpage());
        menu.hideMenu();
        assertEquals(1, menu.getCurrentpage());
        menu.setIsSingle(true);      // one page only: the right panel opens too
        swipe(-230);
        assertEquals(2, menu.getCurrentpage());
        // With swiping turned off, a right swipe after hideMenu leaves the centre shown.
        menu.setCanMoveToLeftOrRight(false);
        menu.hideMenu();
        swipe(230);
        assertEquals(1, menu.getCurrentpage());
    }
}
