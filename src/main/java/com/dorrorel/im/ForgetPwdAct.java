/*
 * Resets a forgotten password in chained network calls, then signs the user in. "Get code" checks
 * for an 11-character mobile number, starts a 60-second countdown that disables the button, and
 * sends a locally generated code by SMS over an HTTP GET; a positive numeric reply records the
 * phone in curPhone. "Confirm" checks the phone, the typed code against verifyCode, the two
 * passwords, and that the phone equals curPhone, then posts "UpdatePassword". A reply of "1"
 * triggers login, which saves the returned user and connects RongIM with its token before opening
 * MainActivity.
 */
package com.dorrorel.im;

import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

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

public class ForgetPwdAct extends BaseActivity {
    @ViewInject(R.id.mPhone)
    EditText mPhone;
    @ViewInject(R.id.mVerify)
    EditText mVerify;
    @ViewInject(R.id.mPwd)
    EditText mPwd;
    @ViewInject(R.id.mConfirmPwd)
    EditText mConfirmPwd;
    @ViewInject(R.id.mGetVerify)
    Button mGetVerify;
    /**
     * Set by getVerifyCode and compared as plain text in itemClick. It stays null until a code is
     * requested, so before that Confirm always reports a wrong code.
     */
    private String verifyCode;
    /**
     * Created by refreshTimer on each code request, and also cancelled by the failure paths and by
     * onDestroy.
     */
    private CountDownTimer timer;
    /**
     * Cleared at the start of every SMS reply and set only when the reply is a positive number, so
     * Confirm works only for the number the code was last sent to.
     */
    private String curPhone;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initAct(R.layout.a_forget_pwd);
        initBar();
        titleBar.setTitle("获取验证码");
        titleBar.getBackButton().setVisibility(View.VISIBLE);

    }

    private void getVerifyCode(final String phone) {
        // The code is kept before the request goes out, so a later Confirm can compare against it
        // even while the SMS is still in transit.
        this.verifyCode = ImUtils.ranNumber(4);
        String url = AppConstant.host("http://203.0.113.1/api/http?act=sendmsg&user=SMS_USER_PLACEHOLDER&passwd=SMS_PASSWORD_PLACEHOLDER&msg="+verifyCode + "&phone=" + phone);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                curPhone="";
                String result = responseInfo.result;
                Log.e("result--->", result);
                // The SMS service is expected to answer with an integer. A body such as "-1"
                // passes this check, while any non-integer text is sent through onFailure, which
                // resets the button.
                if (!result.matches("-?\\d+")) {
                    onFailure(null, result);
                    return;
                }
                int ok = Integer.parseInt(result);
                // A positive reply such as "3" counts as sent. Zero or a negative value shows an
                // error toast but leaves the countdown running, so a retry waits until it ends.
                if (ok > 0) {
                    curPhone = phone;
                    showToast("验证码已经发送");
                } else {
                    showToast("验证码发送异常");
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                curPhone="";
                mGetVerify.setClickable(true);
                // CountDownTimer.cancel does not call onFinish, so it is called by hand to restore
                // the button's label and clickability at once.
                timer.cancel();
                timer.onFinish();
                showToast("服务器异常");
            }
        });
    }

    /**
     * Shows a toast with 3000 as the duration. It is used only for the startup message after a
     * successful password change.
     */
    public void showToask(String msg) {
        Toast.makeText(this, msg, 3000).show();
    }

    private void modifyPwd() {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        // curPhone is sent rather than the phone field; itemClick has already checked that the two
        // are equal.
        params.addBodyParameter("MyUserId", curPhone);
        params.addBodyParameter("Type", "UpdatePassword");
        // The password is trimmed the same way login and the confirm check trim it, so the stored
        // and sent values match.
        params.addBodyParameter("Password", mPwd.getText().toString().trim());

        httpUtils.send(HttpRequest.HttpMethod.POST, AppConstant.API_URL, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                Log.e("result--->", result);
                // 返回1表示修改成功 其他都表示不成功

                if ("1".equals(result)) {
                    showToask("正在启动中……");
                    login();
                } else {
                    showToast("密码修改失败");
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A failed update resets the countdown the same way a failed SMS send does, so a
                // new code can be requested at once.
                mGetVerify.setClickable(true);
                timer.cancel();
                timer.onFinish();
                showToast("服务器异常");
            }
        });
    }

    /**
     * Filled from the user returned by login and handed to connectRongServer.
     */
    private String Token = "";

    /**
     * Reached only after the server confirmed the update. It signs in with the phone field and the
     * new password, using the same API_URL as the update.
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
                // A null body or an empty JSON object "{}" is treated as rejected credentials; any
                // other body is parsed by Gson into IM_Users.
                if (result != null && result.toString() != null && !result.toString().equals("{}")) {
                    Gson gson = new Gson();
                    IM_Users users = gson.fromJson(result, IM_Users.class);
                    // The password typed here is set on the parsed user before it is saved, so
                    // every stored copy carries it.
                    users.setPassword(mPwd.getText().toString().trim());
                    PrefsUtil prefs = new PrefsUtil(ForgetPwdAct.this, "config");
                    // The user is saved three ways: in prefs "config" under "user_info", which
                    // connectRongServer reads back, as the ImUtils local model under APP_USER, and
                    // in GlobalItem.imUsers.
                    prefs.putObject("user_info", users);
                    ImUtils.setLocalModel(ForgetPwdAct.this, users, AppConstant.APP_USER);
                    Token = users.getToken();
                    GlobalItem.imUsers = users;
                    connectRongServer(Token);
                } else {
                    showToast("登陆失败：手机号或密码有误");
                    progressHelper.Demiss();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                showToast("登陆失败：手机号或密码有误");
                progressHelper.Demiss();
            }
        });
    }

    /**
     * Connects the RongIM client with the login token. On success it rebuilds the current user's
     * UserInfo from prefs, then opens MainActivity and closes this screen; errors and a bad token
     * only show toasts.
     */
    private void connectRongServer(String token) {

        RongIM.connect(token, new RongIMClient.ConnectCallback() {
            @Override
            public void onSuccess(String s) {
                PrefsUtil prefs = new PrefsUtil(ForgetPwdAct.this, "config");
                IM_Users users = (IM_Users) prefs.getObject("user_info");
                // The phone is used as the chat user id. A null portrait gives a null Uri instead
                // of being parsed.
                UserInfo mUser = new UserInfo(users.getPhone(), users.getUsername(), users.getPortrait() == null ? null : Uri.parse(users.getPortrait()));
                RongContext.getInstance().setCurrentUserInfo(mUser);

                if (progressHelper != null) {
                    progressHelper.Demiss();
                }
                toActivity(MainActivity.class);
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

    /**
     * Both buttons share this handler, which dispatches on the view id.
     */
    @OnClick({R.id.mGetVerify, R.id.mConfirm})
    public void itemClick(View view) {
        switch (view.getId()) {
            case R.id.mGetVerify:
                String phone = mPhone.getText().toString();
                // The length check runs before ImUtils.isMobile, so a 10-digit entry is rejected
                // without calling it; both checks show the same toast.
                if (phone.length() != 11) {
                    showToast("请输入正确的手机号码");
                    return;
                }
                if (!ImUtils.isMobile(phone)) {
                    showToast("请输入正确的手机号码");
                    return;
                }

                // The countdown starts and the button is disabled before the request goes out, so
                // taps while it is in flight have no effect.
                refreshTimer();
                mGetVerify.setClickable(false);
                getVerifyCode(phone);
                break;
            case R.id.mConfirm:
                String phone2 = mPhone.getText().toString();
                if (phone2.length() != 11) {
                    showToast("请输入正确的手机号码");
                    return;
                }
                if (!ImUtils.isMobile(phone2)) {
                    showToast("请输入正确的手机号码");
                    return;
                }
                String verifys=mVerify.getText().toString();
                // The typed code is compared untrimmed and exactly, so a stray space fails the
                // check.
                if(!verifys.equals(verifyCode)){
                    showToast("验证码错误");
                    return;
                }
                String pwd = mPwd.getText().toString().trim();
                String confirm = mConfirmPwd.getText().toString().trim();
                if (TextUtils.isEmpty(pwd)) {
                    showToast("请输入密码");
                    return;
                }
                if (TextUtils.isEmpty(confirm)) {
                    showToast("请输入确认密码");
                    return;
                }
                if (!pwd.equals(confirm)) {
                    showToast("二次密码不一致");
                    return;
                }
                // The check stops the code from being used with a number other than the one it was
                // sent to, since curPhone is set only by a successful SMS reply.
                if (!curPhone.equals(phone2)) {
                    showToast("手机号不一致");
                    return;
                }
                modifyPwd();
                break;
        }
    }
    private void refreshTimer() {
        mGetVerify.setText("60s后重新获取");
        // The countdown runs 60000 ms with 1000 ms ticks. The label shows whole seconds by integer
        // division, e.g. 45300 ms left reads "45s".
        timer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mGetVerify.setText(millisUntilFinished / 1000 + "s后重新获取");
            }

            @Override
            public void onFinish() {
                // Re-enables the button and restores its label; the failure paths and onDestroy
                // also call this by hand after cancel.
                mGetVerify.setClickable(true);
                mGetVerify.setText("获取验证码");
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer is null if no code was ever requested; cancelling it stops ticks from touching
        // views after destroy.
        if (timer != null) {
            timer.cancel();
            timer.onFinish();
        }
    }
}
