/*
 * Runs the first registration step: checking a phone number, sending a verification code to it,
 * and then forwarding the nickname, phone and password to RegisterAct1. Pressing the code button
 * validates the number, starts a 60-second countdown and asks the server whether the phone is
 * registered. Only if it is not does getCode create a 4-digit code locally, store it with the
 * target phone, and send it by SMS request. The register button checks the fields against that
 * stored code and phone and repeats the registration check. The code button must therefore succeed
 * before registering can pass.
 */
package com.dorrorel.im;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;

import com.dorrorel.im.base.BaseActivity;
import com.dorrorel.im.global.AppConstant;
import com.dorrorel.im.tools.FilterUtils;
import com.dorrorel.im.tools.ImUtils;
import com.dorrorel.im.view.ClearWriteEditText;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 注册 验证手机号码
 */
public class RegisterAct extends BaseActivity {

    /**
     * Each view field is bound by the ViewInject annotation to the view with the named id.
     */
    @ViewInject(R.id.mCode)
    ClearWriteEditText mCode;
    @ViewInject(R.id.mCodeClick)
    Button mCodeClick;
    @ViewInject(R.id.mPhone)
    ClearWriteEditText mPhone;
    @ViewInject(R.id.mImg)
    ImageView mImg;
    @ViewInject(R.id.mUserName)
    ClearWriteEditText mUserName;
    @ViewInject(R.id.mPwd)
    ClearWriteEditText mPwd;

    /**
     * Stays null until getCode runs, and String.equals(null) is false, so registering before a
     * code was sent always shows the wrong-code toast.
     */
    private String verifyCode;
    /**
     * Captured together with verifyCode, so editing the phone field after requesting a code makes
     * registration fail with the phone-mismatch toast.
     */
    private String codePhone;//验证码发往的手机号

    /**
     * Replaced on every code request and null before the first one. The network callbacks cancel
     * it and call onFinish themselves to restore the button at once.
     */
    private CountDownTimer timer;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initAct(R.layout.a_register);

        //动画效果
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Animation animation = AnimationUtils.loadAnimation(RegisterAct.this, R.anim.translate_anim);
                mImg.startAnimation(animation);
            }
        },200);

        //昵称的输入限制。
        new FilterUtils().setFilterEmojiAndChar(RegisterAct.this, mUserName);
    }

    @OnClick({R.id.mForgetPwd, R.id.mLogin, R.id.mCodeClick, R.id.mRegister})
    public void itemClick(View view) {
        switch (view.getId()) {
            case R.id.mForgetPwd:
                toActivity(ForgetPwdAct.class);
                break;
            case R.id.mLogin:
                toActivity(LoginActivity.class);
                break;
            case R.id.mCodeClick:

                String phone = mPhone.getText().toString();

                // Both checks give the same toast; the length test rejects anything but 11
                // characters before ImUtils.isMobile is consulted.
                if (phone.length() != 11) {
                    showToast("请输入正确的手机号码");
                    return;
                }

                if (!ImUtils.isMobile(phone)) {
                    showToast("请输入正确的手机号码");
                    return;
                }

                //刷新timer
                refreshTimer();

                // Blocks repeat requests during the countdown; onFinish or a failure callback
                // makes the button clickable again.
                mCodeClick.setClickable(false);

                //获取电话号码是否被注册、验证码
                getVerifyCode();

                break;
            case R.id.mRegister:

                // Checks run in screen order and stop at the first problem, so only one toast
                // shows per press.
                if (TextUtils.isEmpty(mUserName.getText().toString().trim())){
                    showToast("请输入昵称");
                    return;
                }
                if (TextUtils.isEmpty(mPhone.getText().toString())){
                    showToast("请输入手机号");
                    return;
                }
                if (TextUtils.isEmpty(mCode.getText().toString())){
                    showToast("请输入验证码");
                    return;
                }else if (!mCode.getText().toString().trim().equals(verifyCode)){
                    showToast("验证码错误");
                    return;
                }else if (!mPhone.getText().toString().trim().equals(codePhone)){
                    showToast("手机号不一致");
                    return;
                }

                if (TextUtils.isEmpty(mPwd.getText().toString().trim())){
                    showToast("请输入密码");
                    return;
                }else if (6>mPwd.getText().toString().trim().length()||15<mPwd.getText().toString().trim().length()){
                    showToast("请输入6-15位密码");
                    return;
                }

                // Repeats the IsReg query at submit time, since the number could have been
                // registered after the code was sent.
                HttpUtils httpUtils = new HttpUtils();
                RequestParams params = new RequestParams();
                params.addBodyParameter("phone",mPhone.getText().toString());
                params.addBodyParameter("Type","IsReg");

                httpUtils.send(HttpRequest.HttpMethod.POST, AppConstant.API_URL,
                        params, new RequestCallBack<String>() {
                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                String result = responseInfo.result;
                                Log.e("result--->",result);

                                // A body that is not an optional minus sign followed by digits,
                                // such as "ok", goes to onFailure with a null error and shows the
                                // server-error toast; "-1" passes and is parsed.
                                if (!result.matches("-?\\d+")) {
                                    onFailure(null, result);
                                    return;
                                }
                                int i = Integer.parseInt(result);

                                // 0 means the phone is free; the trimmed nickname, phone and
                                // password go to RegisterAct1 as extras. Any other integer means
                                // already registered.
                                if (i==0){
                                    Intent intent = new Intent(RegisterAct.this, RegisterAct1.class);
                                    intent.putExtra("username",mUserName.getText().toString().trim());
                                    intent.putExtra("phone",mPhone.getText().toString().trim());
                                    intent.putExtra("pwd",mPwd.getText().toString().trim());
                                    RegisterAct.this.startActivity(intent);
                                }else {
                                    showToast("该手机号码已经被注册");
                                }
                            }

                            @Override
                            public void onFailure(HttpException error, String msg) {
                                showToast("服务器异常");
                            }
                        });


                break;
        }
    }


    /**
     * 获取电话号码是否被注册、验证码
     */
    private void getVerifyCode() {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("phone",mPhone.getText().toString());
        params.addBodyParameter("Type","IsReg");

        httpUtils.send(HttpRequest.HttpMethod.POST, AppConstant.API_URL,
                params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        Log.e("result--->",result);

                        if (!result.matches("-?\\d+")) {
                            onFailure(null, result);
                            return;
                        }
                        int i = Integer.parseInt(result);

                        // Only 0 continues to sending a code. CountDownTimer.cancel does not call
                        // onFinish, so it is called directly to reset the button text and make it
                        // clickable.
                        if (i==0){
                            getCode();
                        }else {
                            timer.cancel();
                            timer.onFinish();
                            showToast("该手机号码已经被注册");
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // Restores the button and ends the countdown so the user can retry
                        // immediately.
                        mCodeClick.setClickable(true);
                        timer.cancel();
                        timer.onFinish();
                        showToast("服务器异常");
                    }
                });
    }

    /**
     * 获取验证码
     */
    private void getCode() {
        //生成4位数验证码
        verifyCode = ImUtils.ranNumber(4);
        // Recorded before the request is sent, so the register check uses this phone even if
        // sending fails.
        codePhone = mPhone.getText().toString().trim();
        // The code and trimmed phone are concatenated into the query string of a GET request,
        // passed through AppConstant.host.
        String url = AppConstant.host("http://203.0.113.10/api/http?act=sendmsg&user=SMS_USER_PLACEHOLDER&passwd=SMS_PASSWORD_PLACEHOLDER&msg=验证码："+verifyCode+"&phone=" +mPhone.getText().toString().trim());

        HttpUtils httpUtils = new HttpUtils();

        httpUtils.send(HttpRequest.HttpMethod.GET, url,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        Log.e("result--->",result);

                        if (!result.matches("-?\\d+")) {
                            onFailure(null, result);
                            return;
                        }
                        int i = Integer.parseInt(result);
                        // A positive result counts as sent. Zero or negative only shows a toast;
                        // the countdown keeps running, so the button stays disabled until it ends.
                        if (i>0){
                            showToast("验证码已经发送");
                        }else {
                            showToast("验证码发送异常");
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        mCodeClick.setClickable(true);
                        timer.cancel();
                        timer.onFinish();
                        showToast("服务器异常");
                    }
                });

    }

    /**
     * 刷新timer
     */
    private void refreshTimer(){
        mCodeClick.setText("60s后重新获取");
        // 60,000 ms with 1,000 ms ticks; integer division truncates, so 59,400 ms remaining
        // displays "59s".
        timer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mCodeClick.setText(millisUntilFinished/1000 + "s后重新获取");
            }

            @Override
            public void onFinish() {
                mCodeClick.setClickable(true);
                mCodeClick.setText("获取验证码");
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops further ticks from updating the button after the activity is destroyed; timer is
        // null if no code was ever requested.
        if (timer != null) timer.cancel();
    }
}
