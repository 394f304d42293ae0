package com.lidroid.xutils.ui;

import android.content.Context;

import com.dorrorel.im.R;

/**CustomProgressHelper 自定义等待框
 * **/
public class CustomProgressHelper {
	
	/**
	 * One dialog per helper; every Showp call reuses it and replaces the message.
	 */
	private CustomProgressDialog progress = null;
	
	/**传context参数
	 * @param con  context
	 */
	public CustomProgressHelper(Context con) {
		// The layout must contain a TextView with id progress_loading, which both Showp overloads
		// look up.
		progress = new CustomProgressDialog(con, R.layout.customprogressdialog);
	}
	
	/**显示等待框
	 * @param content 显示 文字
	 */
	public void Showp(String content) {
		// The message is set before show, so the new text is already in place when the window
		// appears.
		progress.SetMsg(content, R.id.progress_loading);
		progress.Show();
	}
	
	/**默认显示  正在与服务器通讯...
	 */
	public void Showp() {
		progress.SetMsg("正在与服务器通讯...", R.id.progress_loading);
		progress.Show();
	}
	/**销毁等待框
	 */
	public void  Demiss(){
		progress.Demiss();
	}
	
	/**获取当前 progress是否正在显示
	 * @return true 显示 false隐藏
	 */
	public boolean isShowing(){
		return progress.isShowing();
	}
	
	/**隐藏progress
	 */
	public void hide(){
		progress.hide();
	}
	
	
	
}
