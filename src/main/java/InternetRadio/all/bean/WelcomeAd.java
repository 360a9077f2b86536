/*
 * Describes the splash-screen ad; it is Serializable so that it can travel to the main screen as
 * an Intent extra.
 */
package InternetRadio.all.bean;

import java.io.Serializable;

/**
 * 欢迎页广告: 随启动Intent的"WelcomeAd"交给主屏, 点击后按show_type打开welcome_click。
 */
public class WelcomeAd implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 展示方式: 2 wap浏览, 4 窗口广告 */
	public int show_type;

	/** 点击地址 */
	public String welcome_click = "";

	/** 标题(窗口广告的标题栏) */
	public String title = "";
}
