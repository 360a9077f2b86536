package InternetRadio.all;

import android.os.Bundle;

/**
 * Callbacks for the QQ login dialog; onComplete receives the redirect's parsed parameters.
 */
public interface QQLoginListener {
	public void onCancel();

	public void onComplete(Bundle values);

	public void onError(String error);
}
