/*
 * Replaces the stored recommendPageList.json with the copy from assets, then hosts a
 * RecommendFragment in R.id.home. It implements a gesture listener whose only action is in
 * onFling, which finishes the activity on a rightward fling. It also provides empty title-bar and
 * pager callbacks, plus a getter and setter for the current ViewPager.
 */
package InternetRadio.all;

import InternetRadio.all.lib.BaseSecondFragmentActivity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.FileUtils;

public class TestActivity4 extends BaseSecondFragmentActivity implements GestureDetector.OnGestureListener {
	private Handler handler;
	private RelativeLayout home;
	private GestureDetector detector;
	public ViewPager contentViewPager;// 当前页面的ViewPager
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_activity_4);
        // The old file is deleted before the asset is copied, so the stored file matches the
        // asset.
        FileUtils.deleteFile("recommendPageList.json");
        FileUtils.copyAssetsFile(TestActivity4.this, "recommendPageList.json", "recommendPageList.json");
        FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
        // Tagged "tab1" so the fragment can be looked up by that tag in the support
        // FragmentManager.
        t.add(R.id.home, new RecommendFragment(), "tab1");
        t.commit();
    }
    
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// a rightward swipe closes the page
		if (e1.getX() - e2.getX() < -120) {
			ActivityUtils.finishActivity(this);
			return true;
		}
		return false;
	}
	
	public boolean onDown(MotionEvent e) {
		return false;
	}

	public void setLeftOrRight(int lorR) {
	}

	public void setIsSingle(boolean isSingle) {
	}

	public void showLeft() {
	}

	public void showRight() {
	}

	/**
	 * Null until setContentViewPager is called.
	 */
	public ViewPager getContentViewPager() {
		return contentViewPager;
	}

	public void setContentViewPager(ViewPager contentViewPager) {
		this.contentViewPager = contentViewPager;
	}
}
