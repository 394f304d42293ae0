/*
 * Singleton registry of open activities, so that logout can finish them all at once.
 */
package com.dorrorel.im.tools;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity 栈管理：退出登录时关闭所有登记的界面
 */
public class ActManager {

	private static ActManager instance = new ActManager();

	private List<Activity> activities = new ArrayList<Activity>();

	public static ActManager getInstance() {
		return instance;
	}

	/**
	 * 登记
	 */
	public void add(Activity activity) {
		if (!activities.contains(activity)) {
			activities.add(activity);
		}
	}

	/**
	 * 移除（不关闭）
	 */
	public void pop(Activity activity) {
		activities.remove(activity);
	}

	/**
	 * 关闭所有登记的 Activity
	 */
	public void popAll() {
		// Works on a copy and clears the list first, so an activity that calls pop from its own
		// finish path cannot change the list being walked. The newest entries are finished first.
		List<Activity> list = new ArrayList<Activity>(activities);
		activities.clear();
		for (int i = list.size() - 1; i >= 0; i--) {
			if (!list.get(i).isFinishing()) {
				list.get(i).finish();
			}
		}
	}
}
