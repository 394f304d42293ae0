/*
 * Lets a user request an SMS verification code for a mobile number and continue to RegActivity
 * once the typed code matches. A get-code tap validates the number, starts a 60-second countdown
 * that locks the button, and posts a registration check. Only a reply of 0 makes getCode create
 * the code and send it by GET. Confirm compares the input with verifyCode and codePhone, both
 * stored by getCode.
 */
package com.dorrorel.im;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dorrorel.im.base.BaseActivity;
import com.dorrorel.im.global.AppConstant;
import com.dorrorel.im.tools.ImUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class VerifyAct extends BaseActivity {

    @ViewInject(R.id.mPhone)
    EditText mPhone;
    @ViewInject(R.id.mVerify)
    EditText mVerify;
    @ViewInject(R.id.mGetVerify)
    Button mGetVerify;

    /**
     * Set by getCode before the SMS request goes out, so it holds a value even if sending fails;
     * while it is null, confirm rejects every input.
     */
    private String verifyCode;
    private String codePhone;//验证码发往的手机号
    private CountDownTimer timer;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initAct(R.layout.a_verify);
        initBar();
        titleBar.setTitle("获取验证码");
        titleBar.getBackButton().setVisibility(View.VISIBLE);
    }

    /**
     * The reply body must be a plain integer: 0 means the number is free and triggers getCode, and
     * any other value is treated as already registered.
     */
    private void getVerifyCode() {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("phone", mPhone.getText().toString());
        params.addBodyParameter("Type", "IsReg");
        httpUtils.send(HttpRequest.HttpMethod.POST, AppConstant.API_URL, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                Log.e("result--->", result);
                // A non-integer or empty body goes to onFailure with a null exception, which
                // resets the countdown and shows the server-error toast.
                if (!result.matches("-?\\d+")) {
                    onFailure(null, result);
                    return;
                }
                int status = Integer.parseInt(result);
                if (status == 0) {
                    // 请求验证码
                    getCode();
                } else {
                    // cancel stops further ticks, and the direct onFinish call restores the button
                    // label and clickability at once instead of after 60 seconds.
                    timer.cancel();
                    timer.onFinish();
                    showToast("该手机号码已经被注册");
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                mGetVerify.setClickable(true);
                timer.cancel();
                timer.onFinish();
                showToast("服务器异常");
            }
        });
    }

    private void getCode() {
        // Storing the trimmed number lets confirm reject a number that was edited after the code
        // was requested.
        verifyCode = ImUtils.ranNumber(4);
        codePhone = mPhone.getText().toString().trim();
        // The code and the trimmed number are concatenated into the query string, and the result
        // is passed through AppConstant.host before sending.
        String url = AppConstant.host("http://203.0.113.1/api/http?act=sendmsg&user=YOUR_SMS_USER&passwd=YOUR_SMS_PASSWORD&msg=" + verifyCode + "&phone=" + mPhone.getText().toString().trim());

        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                Log.e("result--->", result);
                if (!result.matches("-?\\d+")) {
                    onFailure(null, result);
                    return;
                }
                int status = Integer.parseInt(result);
                // Any positive integer counts as sent, and zero or a negative value counts as a
                // send error; in both cases the countdown keeps running until it expires.
                if (status > 0)
                    showToast("验证码已经发送");
                else showToast("验证码发送异常");
            }

            @Override
            public void onFailure(HttpException e, String s) {
                mGetVerify.setClickable(true);
                timer.cancel();
                timer.onFinish();
                showToast("服务器异常");
            }
        });
    }

    @OnClick({R.id.mGetVerify, R.id.mConfirm})
    public void itemClick(View view) {
        switch (view.getId()) {
            case R.id.mGetVerify:
                String phone = mPhone.getText().toString();
                // The length test uses the untrimmed text, so an 11-digit number with a trailing
                // space (12 characters) is rejected before ImUtils.isMobile runs.
                if (phone.length() != 11) {
                    showToast("请输入正确的手机号码");
                    return;
                } else {
                    if (!ImUtils.isMobile(phone)) {
                        showToast("请输入正确的手机号码");
                        return;
                    }
                }
                // The timer must exist before getVerifyCode runs, because both request callbacks
                // cancel it and call its onFinish.
                refreshTimer();
                mGetVerify.setClickable(false);
                getVerifyCode();
                break;
            case R.id.mConfirm:
                String phone2 = mPhone.getText().toString();
                if (phone2.length() != 11) {
                    showToast("请输入正确的手机号码");
                    return;
                } else {
                    if (!ImUtils.isMobile(phone2)) {
                        showToast("请输入正确的手机号码");
                        return;
                    }
                }
                String curCode = mVerify.getText().toString().trim();
                if (verifyCode == null || !curCode.equals(verifyCode)) {
                    showToast("验证码错误");
                    return;
                }
                if (!phone2.trim().equals(codePhone)) {
                    showToast("手机号不一致");
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("phone", mPhone.getText().toString().trim());
                toActivity(RegActivity.class, bundle);
                finish();
                break;
        }

    }

    private void refreshTimer() {
        mGetVerify.setText("60s后重新获取");
        // Runs 60000 ms with 1000 ms ticks; integer division shows whole seconds left, so 59500 ms
        // becomes 59s.
        timer = new CountDownTimer(60000, 1000) {
            public void onTick(long millisUntilFinished) {
                mGetVerify.setText(millisUntilFinished / 1000 + "s后重新获取");
            }

            public void onFinish() {
                mGetVerify.setClickable(true);
                mGetVerify.setText("获取验证码");

            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Needed because the timer only exists after the first get-code tap.
        if (timer != null)
            timer.cancel();
    }
}
