/*
 * Fills two text views by appending the global version and update time to labels from string
 * resources, in a layout picked by screen orientation, and gives the back button press feedback.
 */
package InternetRadio.all;

import InternetRadio.all.lib.SolteTroApplication;
import InternetRadio.all.lib.BaseSecondFragmentActivity;

import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;

/**
 * Shows the current version and update time from SolteTroApplication globals. The back button
 * closes the screen.
 */
public class Version_Info extends BaseSecondFragmentActivity {
	Handler handler = new Handler();

	private ImageButton mReturn_iButton = null; // 返回
	private TextView tv_cur_version = null;
	private TextView tv_version_updata = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// false picks the landscape layout and true the portrait one, so either result sets a
		// layout.
		if (SolteTroApplication.getScreenOrientation() == false) {
			setContentView(R.layout.version_info_landscape);
		}else
		if (SolteTroApplication.getScreenOrientation() == true) {
			setContentView(R.layout.version_info);
		}
	
		mReturn_iButton = (ImageButton) findViewById(R.id.version_returnButton);
		tv_cur_version = (TextView) findViewById(R.id.version_cur_version);
		tv_version_updata = (TextView) findViewById(R.id.version_update);
		tv_cur_version.setText(getString(R.string.currentVersion)
				+ SolteTroApplication.gVersionInfo);
		tv_version_updata.setText(getString(R.string.updateTime)
				+ SolteTroApplication.gVersionTime);

		Listener();

		mReturn_iButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityUtils.finishActivity(Version_Info.this);
			}
		});
	}

	/**
	 * Swaps the back button's background on press and release; returning false leaves the click
	 * listener set in onCreate free to close the screen.
	 */
	private  void Listener(){
		View.OnTouchListener listener = new View.OnTouchListener()
		{
				
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					// Only the back button's id is handled, as it is the one view this listener is
					// attached to.
					switch (v.getId()) {
					case R.id.version_returnButton:
						if(event.getAction() == MotionEvent.ACTION_DOWN){
							CommUtils.setViewBackgroundResource(v,R.drawable.comm_pressed);
						}else if(event.getAction() == MotionEvent.ACTION_UP){
							CommUtils.setViewBackgroundResource(v,R.drawable.comm_unpressed);
						}
						break;
					}
					return false;
				}
			};
			mReturn_iButton.setOnTouchListener(listener);
		}

}
