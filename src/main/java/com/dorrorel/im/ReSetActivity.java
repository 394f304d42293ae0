/*
 * Lets a user set a new password for the phone number passed in the launching Intent's "phone"
 * extra. The OK button checks that both fields are non-empty, at least six characters long and
 * equal, then posts an UpdatePassword request. A positive numeric reply opens LoginActivity with
 * the phone, the new password and type "0", then finishes this screen.
 */
package com.dorrorel.im;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.dorrorel.im.base.BaseActivity;
import com.dorrorel.im.service.DataService;
import com.lidroid.xutils.http.callback.DataCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Type;
import java.util.HashMap;

import org.apache.http.HttpException;

public class ReSetActivity extends BaseActivity {
	@ViewInject(R.id.newpwd)
	private EditText newpwd;
	@ViewInject(R.id.repeat_newpwd)
	private EditText repeat_newpwd;
	private String phone;
	private DataService service;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initAct(R.layout.activity_resetpwd);
		initBar();
		titleBar.setTitle("重置密码");
		Intent intent = getIntent();
		// The launching Intent must carry extras that include "phone"; getExtras returns null when
		// there are none.
		phone = intent.getExtras().getString("phone");
		service = new DataService(this);
	}

	@OnClick(R.id.btn_ok)
	public void ReSet(View v) {
		String npwd = newpwd.getText().toString();
		String rnpwd = repeat_newpwd.getText().toString();
		if (npwd.equals("")) {
			showToast("请输入新密码");
		} else if (newpwd.length() < 6) {
			showToast("密码 不能小于6位数");
		} else if (rnpwd.equals("")) {
			showToast("请重复新密码");
		} else if (repeat_newpwd.length() < 6) {
			showToast("密码 不能小于6位数");
		} else if (!npwd.equals(rnpwd)) {
			showToast("两次新密码不一致");
		} else {
			ReSet();
		}
	}

	private void ReSet() {
		param = new HashMap<String, String>();
		param.put("Type", "UpdatePassword");
		param.put("MyUserId", phone);
		param.put("Password", newpwd.getText().toString().trim());
		service.postData(new ReSetCallBack(String.class), param);
	}

	class ReSetCallBack extends DataCallBack<String> {
		public ReSetCallBack(Type type) {
			super(type);

		}

		@Override
		public void onSuccess(String t) {
			try {
				// The reply must be an integer: a value above zero means success, zero or less
				// shows a failure toast, and a non-numeric body falls into the catch.
				int ok = Integer.parseInt(t);
				if (ok > 0) {
					Bundle b = new Bundle();
					b.putString("phone", phone);
					b.putString("password", newpwd.getText().toString().trim());
					b.putString("type", "0");
					toActivity(LoginActivity.class, b);
					finish();
				} else {
					showToast("密码重置不成功");
				}
			} catch (Exception e) {
				showToast("服务器错误");
			}
		}

		@Override
		public void onFail(HttpException error) {
			 showToast("服务器异常");
		}

	}
}
