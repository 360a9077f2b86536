/*
 * Callback interface that is notified with the new login state.
 */
package InternetRadio.all.lib;

/**
 * 登录状态变化的观察者
 */
public interface LoginStateInterface {
	void update(boolean isLogin);
}
