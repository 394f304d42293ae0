/*
 * Second step of registration. It checks a nickname and a password of 6 to 15 characters, then
 * passes both, with the phone from its own intent, to RegisterAct1 and closes itself.
 */
package com.dorrorel.im;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.dorrorel.im.base.BaseActivity;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 注册：手机号已验证，填写昵称和密码后进入资料填写
 */
public class RegActivity extends BaseActivity {
    @ViewInject(R.id.mUserName)
    EditText mUserName;
    @ViewInject(R.id.mPwd)
    EditText mPwd;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initAct(R.layout.a_reg);
        initBar();
        titleBar.setTitle("注册");
        titleBar.getBackButton().setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.mRegister)
    public void register(View view) {
        String name = mUserName.getText().toString().trim();
        String pwd = mPwd.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            showToast("请输入昵称");
            return;
        }
        // Length is counted after trim, so "  abcde  " counts as 5 and is rejected. Lengths 6 and
        // 15 both pass.
        if (6 > pwd.length() || 15 < pwd.length()) {
            showToast("请输入6-15位密码");
            return;
        }
        Intent intent = new Intent(this, RegisterAct1.class);
        intent.putExtra("username", name);
        // The phone is only passed on from this screen's intent, so if that intent had no phone,
        // null goes forward.
        intent.putExtra("phone", getIntent().getStringExtra("phone"));
        intent.putExtra("pwd", pwd);
        startActivity(intent);
        finish();
    }
}
