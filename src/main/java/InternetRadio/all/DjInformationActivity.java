/*
 * Declares a DJ information activity that adds nothing to its base class.
 */
package InternetRadio.all;

import InternetRadio.all.lib.BaseSecondFragmentActivity;

public class DjInformationActivity extends BaseSecondFragmentActivity {

}
