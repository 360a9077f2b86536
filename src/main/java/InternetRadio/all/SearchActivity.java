/*
 * Runs a keyword search over four pages (stations, programs, DJs, albums), starting from the "kwd"
 * intent extra. A radio-button tab strip and a ViewPager are kept in step in both directions.
 * onCreate reads the keyword before findView, so the search box starts filled, then wires the
 * tabs, builds the pages and sets up the back button. The fragments list is shared with the pager
 * adapter, which swaps restored instances into it, so the search icon's handler always calls
 * search on the page actually showing.
 */
package InternetRadio.all;

import InternetRadio.all.lib.BaseFragment;
import InternetRadio.all.lib.BaseSecondFragmentActivity;
import InternetRadio.all.lib.ImageOnTouchListener;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;

import java.util.ArrayList;

public class SearchActivity extends BaseSecondFragmentActivity {
	private ViewPager mpager;// 页卡内容
	private RadioGroup tabGroup;

	/**
	 * Index order is page order: 0 station, 1 program, 2 DJ, 3 album. The tab switch and the
	 * search click both depend on this, and the casts in the click handler fail if the order
	 * changes.
	 */
	private ArrayList<BaseFragment> fragments = new ArrayList<BaseFragment>();

	private ImageView searchImage;
	private EditText searchEdit;
	private ImageButton backBtn;
	
	private String kwd = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchactivity_4);
		
		// Null when the intent carries no "kwd" extra, since getStringExtra returns null for a
		// missing key.
		kwd = getIntent().getStringExtra("kwd");
		findView();
		
		initTabGroup();
        initViewPager();
        
        backListener();
	}
	
	private void initViewPager(){
		Bundle bundle = new Bundle();
        // One Bundle serves as the arguments of all four fragments, so each runs its first search
        // with the same keyword.
        bundle.putString("kwd", kwd);
		SearchStationFragment station = new SearchStationFragment();
		station.setArguments(bundle);
		fragments.add(station);
		
        SearchProgramFragment program = new SearchProgramFragment();
        program.setArguments(bundle);
		fragments.add(program);
		
        SearchDJFragment dj = new SearchDJFragment();
        dj.setArguments(bundle);
		fragments.add(dj);
		
        SearchAlbumFragment album = new SearchAlbumFragment();
        album.setArguments(bundle);
		fragments.add(album);

		// With four pages, a limit of 4 keeps every page alive. All four fragments are therefore
		// created up front and each sends its initial search, and switching tabs never drops a
		// page's results.
		mpager.setOffscreenPageLimit(4);
		SearchPagerAdapter adapter = new SearchPagerAdapter(getSupportFragmentManager(), fragments);
		mpager.setAdapter(adapter);//给ViewPager设置适配器
		mpager.setCurrentItem(0);//设置当前显示标签页为第一页
		mpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// Follows swipes in the tab strip, where child index equals page index. Checking the
			// button fires the group listener, which calls setCurrentItem on the page already
			// showing.
			public void onPageSelected(int arg0) {//页面选择响应函数
				((RadioButton)tabGroup.getChildAt(arg0)).setChecked(true);
			}
			public void onPageScrolled(int arg0, float arg1, int arg2) {//滑动中。。。
			}
			public void onPageScrollStateChanged(int arg0) {//滑动状态改变
			}
		});
	}
	
	private void initTabGroup(){
		tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Tab clicks jump to the page without animation; an unknown id leaves the pager
				// where it is.
				switch (checkedId) {
				case R.id.tabBtn1:
					mpager.setCurrentItem(0, false);
					break;
				case R.id.tabBtn2:
					mpager.setCurrentItem(1, false);
					break;
				case R.id.tabBtn3:
					mpager.setCurrentItem(2, false);
					break;
				case R.id.tabBtn4:
					mpager.setCurrentItem(3, false);
					break;
				default:
					break;
				}
			}
		});
	}
	
	private void findView() {
		tabGroup = (RadioGroup) findViewById(R.id.tabGroup);
        mpager = (ViewPager) findViewById(R.id.mpager);
        
        searchImage = (ImageView) findViewById(R.id.searchImage);
        searchEdit = (EditText) findViewById(R.id.searchEdit);
        searchEdit.setText(kwd);
        
        searchImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String condition = searchEdit.getText().toString();
				// Empty text only shows a toast. Otherwise only the visible page searches, and the
				// other pages keep their old results until they are searched themselves.
				if (!TextUtils.isEmpty(condition)) {
				    int index = mpager.getCurrentItem();
                    switch (index) {
                    case 0:
                        ((SearchStationFragment) fragments.get(0)).search(condition);
                        break;
                    case 1:
                        ((SearchProgramFragment) fragments.get(1)).search(condition);
                        break;
                    case 2:
                        ((SearchDJFragment) fragments.get(2)).search(condition);
                        break;
                    case 3:
                        ((SearchAlbumFragment) fragments.get(3)).search(condition);
                        break;
                    default:
                        break;
                    }
				} else {
					Toast.makeText(SearchActivity.this, "请输入搜索条件", Toast.LENGTH_SHORT).show();
				}
			}
		});
        
        searchImage.setOnTouchListener(new ImageOnTouchListener());
	}
	
	private void backListener() {
		View.OnTouchListener listener = new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The background swaps to the pressed drawable on down and back on up; returning
				// false lets the click listener below still receive the tap.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					CommUtils.setViewBackgroundResource(v, R.drawable.comm_pressed);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					CommUtils.setViewBackgroundResource(v, R.drawable.comm_unpressed);
				}
				return false;
			}
		};
		
		backBtn = (ImageButton) findViewById(R.id.backBtn);
		backBtn.setOnTouchListener(listener);
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				ActivityUtils.finishActivity(SearchActivity.this);
			}
		});
	}
	
	/**
	 * Serves the activity's prebuilt fragments by position, with the page count taken from the
	 * shared list's size.
	 */
	private static class SearchPagerAdapter extends FragmentStatePagerAdapter{
		private Fragment mFragment;
		private ArrayList<BaseFragment> fragments;

		public SearchPagerAdapter(FragmentManager fm, ArrayList<BaseFragment> fragments){
			super(fm);
			this.fragments = fragments;
		}
		
		@Override
		public Fragment getItem(int arg0) {
			// Hands back the prebuilt instance rather than making a new one.
			return fragments.get(arg0);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A recreated activity gets its restored pages back without getItem; they take the new
			// ones' place in the shared list, so the activity's references stay the fragments on screen.
			Object f = super.instantiateItem(container, position);
			fragments.set(position, (BaseFragment) f);
			return f;
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
		
	}
	

}
