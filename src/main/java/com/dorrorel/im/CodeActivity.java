/*
 * Verifies a phone number by SMS code, either for registration (Type extra "Reg") or for any other
 * flow, which leads to password reset. A 4-digit code is generated locally into sysCode. getCode
 * checks that the number is registered via IsReg, and the reply decides whether the code is sent
 * by SMS. enterCode compares the typed code with sysCode and forwards the phone to RegActivity or
 * ReSetActivity. The layout switches between a phone panel and a code panel as the steps advance.
 */
package com.dorrorel.im;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dorrorel.im.base.BaseActivity;
import com.dorrorel.im.service.DataService;
import com.dorrorel.im.tools.ImUtils;
import com.lidroid.xutils.http.callback.DataCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Type;
import java.util.HashMap;

import org.apache.http.HttpException;

public class CodeActivity extends BaseActivity {
	@ViewInject(R.id.ed_code)
	private EditText edCode;
	@ViewInject(R.id.ed_phone)
	private EditText edPhone;
	@ViewInject(R.id.lay_code)
	private LinearLayout layCode;
	@ViewInject(R.id.lay_phone)
	private LinearLayout layPhone;
	private DataService service;
	/**
	 * Holds the code that sendSMS puts in the message; it is regenerated in initView and
	 * againCode, so only the latest one matches.
	 */
	private String sysCode = "";
	private String codeType;
	/**
	 * Starts at 0, so the first request always passes the interval check.
	 */
	private long lastCodeRequestTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initAct(R.layout.activity_reg_code);
		initBar();
		titleBar.setTitle("获取手机验证码");
		Intent intent = getIntent();
		codeType = intent.getStringExtra("Type");
		showLog(codeType);
		try {
			edPhone.setText(intent.getStringExtra("phone"));
		} catch (Exception e) {
		}
		titleBar.getBackButton().setVisibility(View.VISIBLE);
		initView();
	}

	@OnClick(R.id.btn_getCode)
	public void getCode(View v) {
		String phone = edPhone.getText().toString().trim();
		if (phone.length() != 11) {
			showToast("请输入正确的手机号码");
		} else if (!ImUtils.isMobile(phone)) {
			showToast("请输入正确的手机号码");
		} else {
			// Requests must be over 62000 ms apart. The timestamp is set before the request, so a
			// request that fails still blocks another for that window, e.g. a retry 30 s later is
			// refused.
			if ((System.currentTimeMillis() - lastCodeRequestTime) > 62000) {
				lastCodeRequestTime = System.currentTimeMillis();
				checkPhone();
			} else {
				showToast("2次获取验证码时间间隔不能小于1分钟");
			}

		}
	}

	// 输入手机验证码
	@OnClick(R.id.btn_checkReg)
	public void enterCode(View v) {
		String code = edCode.getText().toString().trim();
		if (code.length() == 0) {
			showToast("请输入您收到的验证码");
		} else if (!code.equals(sysCode)) {
			showToast("您输入的验证码有误");
		} else {
			// codeType comes from the "Type" extra; every value other than "Reg" goes to the reset
			// screen.
			if (codeType.equals("Reg")) {
				Bundle bundle = new Bundle();
				bundle.putString("phone", edPhone.getText().toString().trim());
				toActivity(RegActivity.class, bundle);
				finish();
			} else {
				Bundle bundle = new Bundle();
				bundle.putString("phone", edPhone.getText().toString().trim());
				toActivity(ReSetActivity.class, bundle);
				finish();
			}

		}
	}

	// 重新获取验证码
	@OnClick(R.id.btn_againReg)
	public void againCode(View v) {
		layPhone.setVisibility(LinearLayout.VISIBLE);
		layCode.setVisibility(LinearLayout.GONE);
		// A fresh code makes any earlier SMS code stop matching; the next getCode sends the new
		// one.
		sysCode = ImUtils.ranNumber(4);
	}

	private void initView() {
		service = new DataService(this);
		layCode.setVisibility(LinearLayout.GONE);
		sysCode = ImUtils.ranNumber(4);
	}

	private void checkPhone() {
		param = new HashMap<String, String>();
		param.put("phone", edPhone.getText().toString().trim());
		param.put("Type", "IsReg");
		service.postData(new checkPhoneCallBack(String.class), param);
	}

	private void sendSMS() {
		String uriAPI = com.dorrorel.im.global.AppConstant.host("http://203.0.113.10/api/http?act=sendmsg&user=SMS_USER_PLACEHOLDER&passwd=SMS_PASSWORD_PLACEHOLDER&msg="
				+ sysCode + "&phone=" + edPhone.getText().toString().trim());
		service.getUrl(new sendSMSCallBack(String.class), uriAPI);
	}

	class checkPhoneCallBack extends DataCallBack<String> {

		public checkPhoneCallBack(Type type) {
			super(type);
		}

		@Override
		public void onSuccess(String result) {
			int data = 0;
			try {
				// The reply must be an integer; any other text shows a server error toast. A
				// positive value means the number is registered. That blocks registration but lets
				// the other flow send the code. Zero or less sends the code in both flows.
				data = Integer.parseInt(result);
				if (data > 0) {
					if (codeType.equals("Reg")) {
						showToast("该手机号码已经被注册");
					} else {
						sendSMS();
					}
				} else {
					sendSMS();
				}
			} catch (Exception e) {
				showToast("服务器错误");
			}

		}

		@Override
		public void onFail(HttpException e) {
			showToast("服务器异常");
		}

	}

	class sendSMSCallBack extends DataCallBack<String> {

		public sendSMSCallBack(Type type) {
			super(type);
		}

		@Override
		public void onSuccess(String result) {
			int data = 0;
			showLog("sendSMS->result", result);
			try {
				data = Integer.parseInt(result);
				// Only a positive integer reply counts as sent; it hides the phone panel and shows
				// the code entry panel.
				if (data > 0) {
					showToast("验证码已经发送");
					layPhone.setVisibility(LinearLayout.GONE);
					layCode.setVisibility(LinearLayout.VISIBLE);
				} else {
					showToast("验证码发送异常");
				}
			} catch (Exception e) {
				showToast("服务器错误");
			}

		}

		@Override
		public void onFail(HttpException e) {
			showToast("服务器异常");
		}

	}

	final Handler handler = new Handler();
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			edCode.setText(sysCode);
		}
	};

}
