/*
 * Logs a user in with phone and password in two network steps. The form is checked, the trimmed
 * credentials are POSTed to the app server, and the returned user JSON is saved to prefs, to a
 * local model and to GlobalItem.imUsers. The token in that user is then used to connect to RongIM,
 * and MainActivity opens only after that connection succeeds. The progress dialog shown before the
 * first request stays up across both steps, and the callbacks that end the flow dismiss it. A
 * phone and password passed in the starting intent prefill the form.
 */
package com.dorrorel.im;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.dorrorel.im.base.BaseActivity;
import com.dorrorel.im.global.AppConstant;
import com.dorrorel.im.global.GlobalItem;
import com.dorrorel.im.model.IM_Users;
import com.dorrorel.im.tools.ImUtils;
import com.dorrorel.im.tools.PrefsUtil;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

/**
 * 登录：手机号和密码登录，连接融云后进入主界面
 */
public class LoginActivity extends BaseActivity {
    @ViewInject(R.id.mPhone)
    EditText mPhone;
    @ViewInject(R.id.mPwd)
    EditText mPwd;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initAct(R.layout.a_login);
        initBar();
        titleBar.setTitle("登录");
        // 重置密码后带回的手机号和密码
        if (getIntent().getStringExtra("phone") != null) {
            // The password is copied only when a phone came with the intent, and a missing
            // password just leaves the field empty.
            mPhone.setText(getIntent().getStringExtra("phone"));
            mPwd.setText(getIntent().getStringExtra("password"));
        }
    }

    /**
     * One xUtils handler serves three buttons. Only mLogin does any work here, and the other two
     * buttons just open another screen.
     */
    @OnClick({R.id.mLogin, R.id.mRegister, R.id.mForgetPwd})
    public void itemClick(View view) {
        switch (view.getId()) {
            case R.id.mLogin:
                // Both checks trim the input, so a field of only spaces counts as empty, and
                // login() sends the same trimmed values.
                if (TextUtils.isEmpty(mPhone.getText().toString().trim())) {
                    showToast("请输入手机号");
                    return;
                }
                if (TextUtils.isEmpty(mPwd.getText().toString().trim())) {
                    showToast("请输入密码");
                    return;
                }
                // The dialog stays up while both network steps run, so any new path that ends the
                // flow must call Demiss.
                progressHelper.Showp();
                login();
                break;
            case R.id.mRegister:
                toActivity(RegisterAct.class);
                break;
            case R.id.mForgetPwd:
                toActivity(ForgetPwdAct.class);
                break;
        }
    }

    /**
     * Sends Type=Login with the trimmed phone and password as POST body fields to API_URL and
     * handles the reply in the callback below.
     */
    private void login() {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("Type", "Login");
        params.addBodyParameter("phone", mPhone.getText().toString().trim());
        params.addBodyParameter("password", mPwd.getText().toString().trim());
        httpUtils.send(HttpRequest.HttpMethod.POST, AppConstant.API_URL, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                // A null body or the exact text "{}" counts as wrong credentials. Any other body
                // is parsed as an IM_Users.
                if (result != null && !result.equals("{}")) {
                    IM_Users users = new Gson().fromJson(result, IM_Users.class);
                    // The typed password is put into the parsed user before saving, so the stored
                    // user carries it together with the server's fields.
                    users.setPassword(mPwd.getText().toString().trim());
                    // The user is stored in the "config" prefs, the local model and the global
                    // field before the Rong connection, so these are set even if that connection
                    // then fails.
                    new PrefsUtil(LoginActivity.this, "config").putObject("user_info", users);
                    ImUtils.setLocalModel(LoginActivity.this, users, AppConstant.APP_USER);
                    GlobalItem.imUsers = users;
                    // The dialog is left open here because connectRongServer dismisses it when the
                    // connection ends.
                    connectRongServer(users);
                } else {
                    showToast("登陆失败：手机号或密码有误");
                    progressHelper.Demiss();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A network or HTTP failure shows the same message as wrong credentials.
                showToast("登陆失败：手机号或密码有误");
                progressHelper.Demiss();
            }
        });
    }

    /**
     * Connects to RongIM with the token from the login reply. Only onSuccess sets the Rong current
     * user and moves on to MainActivity. The other two callbacks hide the dialog, show a message
     * and keep this screen open.
     */
    private void connectRongServer(final IM_Users users) {
        RongIM.connect(users.getToken(), new RongIMClient.ConnectCallback() {
            @Override
            public void onSuccess(String s) {
                // The phone number serves as the Rong user id. A null portrait gives a null Uri,
                // because Uri.parse cannot take null.
                UserInfo mUser = new UserInfo(users.getPhone(), users.getUsername(), users.getPortrait() == null ? null : Uri.parse(users.getPortrait()));
                RongContext.getInstance().setCurrentUserInfo(mUser);
                progressHelper.Demiss();
                toActivity(MainActivity.class);
                // Finishing removes the login screen from the back stack, so Back in MainActivity
                // does not return here.
                finish();
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                progressHelper.Demiss();
                showToast("服务器登录失败错误编号：" + errorCode.getValue());
            }

            @Override
            public void onTokenIncorrect() {
                progressHelper.Demiss();
                showToast("token错误");
            }
        });
    }
}
