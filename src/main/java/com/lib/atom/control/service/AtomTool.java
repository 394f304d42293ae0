package com.lib.atom.control.service;

import android.view.View;

/**
 * VIEW 与 Model 绑定的入口（单例）
 */
public class AtomTool {

	private static AtomTool atomTool = new AtomTool();

	public static AtomTool get() {
		return atomTool;
	}

	/**
	 * 把 model 的字段值写到 rootView 中 tag 同名的子控件
	 */
	public void setMViewValues(View rootView, Object model) {
		ViewModelTool.SetVauleToView(rootView, model);
	}
}
