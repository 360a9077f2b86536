/*
 * Single callback: update receives whether the SD card is now available.
 */
package InternetRadio.all.lib;

/**
 * SD卡状态变化的观察者
 */
public interface SDCardStateInterface {
	void update(boolean isAvailable);
}
