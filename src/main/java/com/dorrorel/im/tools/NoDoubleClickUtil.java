/*
 * One shared timer rejects any click within a second of the last accepted one, from whatever view.
 */
package com.dorrorel.im.tools;

import android.os.SystemClock;
import android.view.View;

/**
 * 防止重复点击
 */
public class NoDoubleClickUtil {

	/** 两次点击的最小间隔（毫秒） */
	private static final long MIN_CLICK_DELAY_TIME = 1000;

	private static NoDoubleClickUtil instance = new NoDoubleClickUtil();

	/**
	 * Starts at -1000 so the very first click always passes. With clicks at 5000, 5600 and 6100
	 * ms, the second is ignored (600 ms later) and the third is accepted (1100 ms later).
	 */
	private long lastClickTime = -MIN_CLICK_DELAY_TIME;

	public static NoDoubleClickUtil getInstatnce() {
		return instance;
	}

	/**
	 * 距上一次有效点击不到 1 秒时返回 true（本次点击应忽略）
	 */
	public synchronized boolean isClicked(View view) {
		long now = SystemClock.elapsedRealtime();
		if (now - lastClickTime < MIN_CLICK_DELAY_TIME) {
			return true;
		}
		lastClickTime = now;
		return false;
	}
}
