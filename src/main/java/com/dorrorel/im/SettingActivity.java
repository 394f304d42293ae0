/*
 * Settings screen: two check boxes save the vibrate and sound switches as local strings, and an
 * exit row logs out after a confirmation. The isClearMsg box, toggled by tapping the mQuitGroup
 * row, decides the exit path. When it is checked, a QuietExit request must succeed before logout;
 * otherwise logout happens at once. Both paths close the tracked activities, log out of the RongIM
 * client and open the login screen.
 */
package com.dorrorel.im;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.dorrorel.im.base.BaseActivity;
import com.dorrorel.im.global.AppConstant;
import com.dorrorel.im.model.IM_Users;
import com.dorrorel.im.tools.ActManager;
import com.dorrorel.im.tools.ImUtils;
import com.dorrorel.im.tools.PrefsUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import io.rong.imlib.RongIMClient;

public class SettingActivity extends BaseActivity {

	@ViewInject(R.id.isClearMsg)private CheckBox isClearMsg;
	@ViewInject(R.id.shake)private CheckBox shake;
	@ViewInject(R.id.voice)private CheckBox voice;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initAct(R.layout.activity_set);
		// Listeners are attached before the saved state is restored, so a restore that changes a
		// box also writes its value back through the listener.
		initview();
		initBar();
		titleBar.setTitle("设置");

		titleBar.getBackButton().setVisibility(View.VISIBLE);


		// A stored "1" means off, and any other stored value shows the box checked.
		if (ImUtils.getLocalStr(this, "voice").equals("1")) {
			voice.setChecked(false);
		} else {
			voice.setChecked(true);
		}
		// 屏幕震动设置开关状态
		if (ImUtils.getLocalStr(this, "shake").equals("1")) {
			shake.setChecked(false);
		} else {
			shake.setChecked(true);
		}
	
	}
	private void initview(){
		
		shake.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() { // 震动设置的点击事件
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				// Checked stores "0" and unchecked stores "1", the same mapping that onCreate
				// reads back.
				if (isChecked) {
					ImUtils.setLoaclStr(SettingActivity.this, "shake", "0");
				} else {
					ImUtils.setLoaclStr(SettingActivity.this, "shake", "1");
				}
			}
		});
		voice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() { // 声音设置的点击事件
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if (isChecked) {
					ImUtils.setLoaclStr(SettingActivity.this, "voice", "0");
				} else {
					ImUtils.setLoaclStr(SettingActivity.this, "voice", "1");
				}
			}
		});

	}
	/**
	 * 各项设置
	 */
	@OnClick({R.id.mQuitGroup,R.id.mExit})
	public void itemClick(View view){
		switch (view.getId()) {
			case R.id.mQuitGroup:
				// Tapping the row toggles its box, which only takes effect when the user exits.
				isClearMsg.setChecked(!isClearMsg.isChecked());
				break;
			case R.id.mExit:
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("退出了经验值不再默默增长，确定退出吗？");
				builder.setNegativeButton("否", null);
				builder.setPositiveButton("是",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						// With the box checked, the server is told first and logout waits for its
						// reply.
						if(isClearMsg.isChecked()){
							exitGroup();
						}else{
							// popAll closes the tracked activities before the client logs out and
							// the login screen opens.
							ActManager.getInstance().popAll();
							RongIMClient.getInstance().logout();
							toActivity(LoginActivity.class);
							finish();
						}
					}
				});
				builder.show();
				break;
		}
	}

	private void exitGroup() {
		PrefsUtil prefs = new PrefsUtil(this,"config");
		// The user comes from the "config" preferences, and its phone is sent as MyUserId.
		final IM_Users users = (IM_Users) prefs.getObject("user_info");
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("Type","QuietExit");
		params.addBodyParameter("MyUserId",users.getPhone());
		httpUtils.send(HttpRequest.HttpMethod.POST, AppConstant.API_URL,params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e("result----->",responseInfo.result);
				ActManager.getInstance().popAll();
				RongIMClient.getInstance().logout();
				toActivity(LoginActivity.class);
				finish();
			}

			@Override
			public void onFailure(HttpException e, String s) {
				// On failure the user stays logged in on this screen.
				showToast("退出失败");
			}
		});
	}
	
}
