/*
 * Left menu of eight radio buttons for switching the main activity's tabs. Checking radio1 to
 * radio7 switches to tab 0 to 6. Checking any button, radio8 included, then hides the menu.
 * setChecked lets other code select a button by position, and the same listener runs for that.
 */
package InternetRadio.all;

import InternetRadio.all.lib.BaseFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import cn.soltetro.utils.CommUtils;

import java.util.ArrayList;

public class OldLeftFragment extends BaseFragment{

	private RadioGroup left_radioGroup;
	private ArrayList<RadioButton> radioList = new ArrayList<RadioButton>();
	private ImageView titleImage;
	private ScrollView sv;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.oldleft, null);
		left_radioGroup = (RadioGroup) view.findViewById(R.id.left_radioGroup);			
		// onCreateView can run again for a new view, so the old buttons are dropped before the
		// eight new ones are added in order.
		radioList.clear();
		RadioButton radioButton1 = (RadioButton) view.findViewById(R.id.radio1);
		radioList.add(radioButton1);
		RadioButton radioButton2 = (RadioButton) view.findViewById(R.id.radio2);		
		radioList.add(radioButton2);
		RadioButton radioButton3 = (RadioButton) view.findViewById(R.id.radio3);		
		radioList.add(radioButton3);
		RadioButton radioButton4 = (RadioButton) view.findViewById(R.id.radio4);		
		radioList.add(radioButton4);
		RadioButton radioButton5 = (RadioButton) view.findViewById(R.id.radio5);		
		radioList.add(radioButton5);
		RadioButton radioButton6 = (RadioButton) view.findViewById(R.id.radio6);		
		radioList.add(radioButton6);
		RadioButton radioButton7 = (RadioButton) view.findViewById(R.id.radio7);		
		radioList.add(radioButton7);
		RadioButton radioButton8 = (RadioButton) view.findViewById(R.id.radio8);		
		radioList.add(radioButton8);
		
		titleImage = (ImageView) view.findViewById(R.id.titleImage);
		sv = (ScrollView) view.findViewById(R.id.allLayout);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The background and title image are set once the activity exists, because
		// setCacheImageResource needs it.
		CommUtils.setViewBackgroundResource(sv, R.drawable.radiogroup_back);
		CommUtils.setCacheImageResource(getActivity(), titleImage, R.drawable.rad_btn_image_1_8);
		left_radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(OldLeftFragment.this != null){
					// The cast needs SolteTroMainActivity as host. A detached fragment gets null
					// and does nothing.
					SolteTroMainActivity activity = (SolteTroMainActivity)OldLeftFragment.this.getActivity();
					if( activity != null ){
						switch(checkedId){
							case R.id.radio1:
								activity.changeToTab(0);
								break;
							case R.id.radio2:
								activity.changeToTab(1);
								break;
							case R.id.radio3:
								activity.changeToTab(2);
								break;
							case R.id.radio4:
								activity.changeToTab(3);
								break;
							case R.id.radio5:
								activity.changeToTab(4);
								break;
							case R.id.radio6:
								activity.changeToTab(5);
								break;
							case R.id.radio7:
								activity.changeToTab(6);
								break;
						}
						activity.hideMenu();
						
					}
				}
			}
		});
	}
	/**
	 * 选中指定位置的单选按钮
	 * @param index 按钮位置
	 */
	public void setChecked(int index){
		// Positions 0 to 7 map to radio1 to radio8, and 8 or more is ignored. Checking a button
		// that was not checked fires the group listener, so it also switches tab and hides the
		// menu.
		if(index < radioList.size()){
			radioList.get(index).setChecked(true);
		}
	}
}
