/*
 * Shows the static help text from the help_info layout, under the shared title fragment set to the
 * help title.
 */
package InternetRadio.all;

import InternetRadio.all.lib.BaseSecondFragmentActivity;
import InternetRadio.all.lib.SecondActivityTitleFragment;

import android.os.Bundle;

/**
 * 常见问题: 帮助文字
 */
public class HelpInfo extends BaseSecondFragmentActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_info);
		((SecondActivityTitleFragment) getSupportFragmentManager().findFragmentById(R.id.title))
				.setTitleText(getString(R.string.help_title));
	}
}
