/*
 * Collects a name and an introduction and posts a "CreateGroup" request for the local user's
 * phone. Both fields must be non-empty after trimming before anything is sent. The callback toasts
 * the server message and closes the screen only on a "Success" status.
 */
package com.dorrorel.im;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.dorrorel.im.base.BaseActivity;
import com.dorrorel.im.model.IM_Result;
import com.dorrorel.im.service.DataService;
import com.dorrorel.im.tools.ImUtils;
import com.lidroid.xutils.http.callback.DataCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Type;
import java.util.HashMap;

import org.apache.http.HttpException;

/**
 * 添加传送门
 *
 */
public class CreateGroup extends BaseActivity {
	@ViewInject(R.id.ed_keys)
	private EditText keys;
	@ViewInject(R.id.ed_Introduce)
	private EditText Introduce;
	private String keyStr = "";
	private DataService service;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initAct(R.layout.activity_create_group);
		service = new DataService(this);
	}

	// 提交创建传送门
	@OnClick(R.id.btn_selectKeys)
	public void selectKeys(View v) {
		// Trimming means whitespace-only input counts as empty and triggers the prompt.
		if (keys.getText().toString().trim().length() == 0) {
			showToast("请输入要创建的传送门名称");
		} else if (Introduce.getText().toString().trim().length() == 0) {
			showToast("请输入要创建的传送门介绍");
		} else {
			param = new HashMap<String, String>();
			param.put("Type", "CreateGroup");
			param.put("MyUserId", getLocalUser().getPhone());
			param.put("GroupName", keys.getText().toString().trim());
			param.put("Introduce", Introduce.getText().toString().trim());
			// The callback reads status and message from the same raw reply string.
			service.postData(new findGroupdCallBack(String.class), param);
		}

	}

	@OnClick(R.id.btn_right)
	public void closeAct(View v) {
		finish();
	}

	class findGroupdCallBack extends DataCallBack<String> {

		public findGroupdCallBack(Type type) {
			super(type);
		}

		@Override
		public void onSuccess(String result) {
			String stutes = ImUtils.getStutes(result);
			IM_Result ir = ImUtils.getIM_Result(result);
			// The message is toasted on every reply; a non-"Success" status keeps the form open
			// for another try.
			showToast(ir.getMsg());
			if (stutes.equals("Success")) {
				finish();
			}
		}

		@Override
		public void onFail(HttpException e) {
		}

	}
}
