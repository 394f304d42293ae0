/*
 * Collects the remaining registration choices (personality type, sex, age band, province and
 * city), submits them with the account details passed in by the previous screen, and then logs the
 * new user in. onCreate reads username, phone and password from the Intent, asks the server for a
 * stored test result to preselect the spinners, and builds the province, city and district wheels.
 * The register button posts a RegNew request; on Success it chains a Login request, a RongIM
 * connection and a group notification update before opening MainActivity. A separate test screen
 * (MatchTestAct) can be launched for a result that sets the type spinner. The device id is read
 * directly or after a runtime permission grant and sent as IMEI.
 */
package com.dorrorel.im;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.dorrorel.im.global.AppConstant;
import com.dorrorel.im.global.GlobalItem;
import com.dorrorel.im.model.IM_Group;
import com.dorrorel.im.model.IM_Result;
import com.dorrorel.im.model.IM_SMA;
import com.dorrorel.im.model.IM_Users;
import com.dorrorel.im.service.DataService;
import com.dorrorel.im.tools.ImUtils;
import com.dorrorel.im.tools.PrefsUtil;
import com.dorrorel.im.tools.PublicItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.DataCallBack;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.mrwujay.cascade.activity.BaseCityActivity;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class RegisterAct1 extends BaseCityActivity implements OnWheelChangedListener {
    @ViewInject(R.id.mImg)
    ImageView mImg;
    @ViewInject(R.id.sp_mbti)
    private Spinner mbti;
    @ViewInject(R.id.sp_sex)
    private Spinner sex;
    @ViewInject(R.id.sp_sexb)
    private Spinner sexb;
    @ViewInject(R.id.sp_age)
    private Spinner age;
    @ViewInject(R.id.main)
    private LinearLayout main;
    @ViewInject(R.id.mIsTest)
    private LinearLayout mIsTest;

    @ViewInject(R.id.mRegister)
    private Button mRegister;

    /**
     * Personality type code, set either from the server's stored result in isTest or from the type
     * spinner when the button is pressed.
     */
    private String MBIT = "";

    /**
     * Holds only username, phone and password from the launching Intent; every request in this
     * class reads the phone from here.
     */
    private IM_Users imUser;
    private DataService service;
    /**
     * Stays empty if READ_PHONE_STATE is denied, and is then sent as an empty IMEI in the
     * registration request.
     */
    private String mIMEI = "";
    private String Token = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run before isTest because it fills imUser, whose phone isTest sends;
        // setUpViews must run before setUpListener and setUpData, which use the wheels it looks
        // up.
        initAct(R.layout.a_register1);
        initView();
        isTest();
        initSpinner();
        setUpViews();
        setUpListener();
        setUpData();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The same request code is matched in onRequestPermissionsResult, where the device id
            // is read once the user grants the permission.
            int REQUEST_CODE_CONTACT = 111;
            //验证是否许可权限
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                //申请权限
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_CODE_CONTACT);
            } else {
                mIMEI = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getDeviceId();
            }
        } else {
            TelephonyManager TelephonyMgr = (TelephonyManager) getSystemService(this.TELEPHONY_SERVICE);
            mIMEI = TelephonyMgr.getDeviceId();
        }
    }

    @OnClick({R.id.mRegister})
    public void itemClick(View v) {
        // Checks run in a fixed order (type, sex, age), and only the first placeholder still
        // selected is reported, so the user fixes one field at a time.
        MBIT = mbti.getSelectedItem().toString().trim();
        showLog(mbti.getSelectedItem().toString().trim());
        showLog(sex.getSelectedItem().toString().trim());
        showLog(age.getSelectedItem().toString().trim());
        if (mbti.getSelectedItem().toString().trim().equals("请选择")) {
            showToask("请选择类型");
        } else if (sex.getSelectedItem().toString().equals("请选择")) {
            showToask("请选择性别");
        } else if (age.getSelectedItem().toString().equals("请选择")) {
            showToask("请选择年代");

        } else if (MBIT.equals("")) {
            Intent intent = new Intent();
            intent.setClass(this, MatchTestAct.class);
            Bundle bundle = new Bundle();
            bundle.putString("phone",imUser.getPhone());
            bundle.putString("sex", sex.getSelectedItem().toString().trim());
            intent.putExtras(bundle);
            startActivityForResult(intent, 1010);

        }else {
            // The button is disabled and greyed so a second tap cannot post a duplicate
            // registration; regCallBack restores it when the server answers with Error or the
            // request fails.
            showToask( "正在启动中……");
            mRegister.setEnabled(false);
            mRegister.setBackgroundColor(Color.GRAY);
            mRegister.setText("正在注册....");

            param = new HashMap<>();
            param.put("Type", "RegNew");
            param.put("phone", imUser.getPhone());
            param.put("email", "");
            param.put("username", imUser.getUsername());
            param.put("password", imUser.getPassword());
            param.put("MBTI", MBIT);
            param.put("Sex", sex.getSelectedItem().toString());
            param.put("Age", age.getSelectedItem().toString());
            param.put("portrait", "");

            // City and province names come from the wheels: updateCities and updateAreas keep them
            // in step with the current wheel positions, and an empty string is sent when a
            // province has no city list.
            param.put("City", mCurrentCityName);
            param.put("Province", mCurrentProviceName);
            param.put("IMEI", mIMEI);

            service.postData(new regCallBack(String.class), param);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        /**
         * 申请权限回调
         */
        switch (requestCode) {
            case 111:
                // Only a grant on the first requested permission fills mIMEI; a denial or an empty
                // result array leaves it unchanged.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    TelephonyManager TelephonyMgr = (TelephonyManager) getSystemService(this.TELEPHONY_SERVICE);
                    mIMEI = TelephonyMgr.getDeviceId();
                }
                break;

        }
    }

    /**
     * Posts GetSMA with the user's phone to find an earlier test result. A non-empty body is
     * parsed as IM_SMA and each non-empty field preselects its spinner by index, while empty
     * fields fall back to position 0. An empty body hides the main form and shows the test panel
     * instead.
     */
    private void isTest() {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("Type", "GetSMA");
        params.addBodyParameter("Phone", imUser.getPhone());
        httpUtils.send(HttpRequest.HttpMethod.POST, AppConstant.API_URL, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (!TextUtils.isEmpty(responseInfo.result)) {
                    Gson gson = new Gson();
                    IM_SMA result = gson.fromJson(responseInfo.result, IM_SMA.class);
                    // The type spinner is positioned by looking the code up in PublicItem.code,
                    // while its entries come from PublicItem.mbti, so the two arrays must stay in
                    // the same order.
                    if (result.getMBTI().length() > 0) {
                        mbti.setSelection(PublicItem.strToIndex(PublicItem.code, result.getMBTI()));
                        MBIT = result.getMBTI();
                    } else {
                        mbti.setSelection(0);
                    }
                    if (result.getSex().length() > 0) {
                        // A one-character sex value is looked up in PublicItem.sex and any longer
                        // value in PublicItem.sex2; both lookups set the same spinner, which uses
                        // PublicItem.sex as its adapter.
                        if (result.getSex().length() == 1) {
                            sex.setSelection(PublicItem.strToIndex(PublicItem.sex, result.getSex()));
                        } else {
                            sex.setSelection(PublicItem.strToIndex(PublicItem.sex2, result.getSex()));
                        }
                    } else {
                        sex.setSelection(0);
                    }
                    if (result.getAge().length() > 0) {
                        // A two-character age value is looked up in PublicItem.age and any other
                        // length in PublicItem.age2, the array the age spinner actually displays.
                        if (result.getAge().length() == 2) {
                            age.setSelection(PublicItem.strToIndex(PublicItem.age, result.getAge()));
                        } else {
                            age.setSelection(PublicItem.strToIndex(PublicItem.age2, result.getAge()));
                        }
                    } else {
                        age.setSelection(0);
                    }
                } else {

                    main.setVisibility(View.GONE);
                    mIsTest.setVisibility(View.VISIBLE);
                }
            }

            // A failed request changes nothing, so the form stays as built with every spinner at
            // its first entry.
            @Override
            public void onFailure(HttpException error, String msg) {

            }
        });
    }

    public void initView() {
        initBar();
        titleBar.setTitle("加入默契中……");
        titleBar.getBackButton().setVisibility(View.VISIBLE);
        service = new DataService(this);
        Handler handler = new Handler();
        // The image animation starts 200 ms after setup and runs independently of the rest of
        // onCreate.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Animation translate = AnimationUtils.loadAnimation(
                        RegisterAct1.this, R.anim.translate_anim);
                mImg.startAnimation(translate);
            }
        }, 200);
        imUser = new IM_Users();
        imUser.setUsername(getIntent().getStringExtra("username"));
        imUser.setPhone(getIntent().getStringExtra("phone"));
        imUser.setPassword(getIntent().getStringExtra("pwd"));
    }

    private void initSpinner() {
        ArrayAdapter<String> adapterMbti = new ArrayAdapter<String>(this, R.layout.sponner_txt, PublicItem.mbti);
        mbti.setAdapter(adapterMbti);
        ArrayAdapter<String> adapterSex = new ArrayAdapter<String>(this, R.layout.sponner_txt, PublicItem.sex);
        sex.setAdapter(adapterSex);
        // sexb gets its own adapter instance over the same PublicItem.sex array, so the two sex
        // spinners share positions but not adapter state.
        adapterSex = new ArrayAdapter<String>(this, R.layout.sponner_txt, PublicItem.sex);
        sexb.setAdapter(adapterSex);
        ArrayAdapter<String> adapterAge = new ArrayAdapter<String>(this, R.layout.sponner_txt, PublicItem.age2);
        age.setAdapter(adapterAge);
        sexb.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Mirrors the sexb choice onto the sex spinner by position, so the value sent in
                // registration matches it; position 0 only mirrors and does not launch the test.
                sex.setSelection(position);
                if (position > 0) {
                    Intent intent = new Intent(RegisterAct1.this, MatchTestAct.class);
                    intent.putExtra("phone", imUser.getPhone());
                    intent.putExtra("sex", sex.getSelectedItem().toString().trim());
                    // Uses the same request code as the button path, and the result is handled the
                    // same way in onActivityResult.
                    startActivityForResult(intent, 1010);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Handles the RegNew response. The status string and message are read with ImUtils. Success
     * moves on to login, and Error shows the server message and re-enables the button. Any other
     * status, including null, leaves the button disabled.
     */
    class regCallBack extends DataCallBack<String> {
        public regCallBack(Type type) {
            super(type);
        }

        @Override
        public void onSuccess(String result) {
            Log.e("result----->", result);
            String stutes = ImUtils.getStutes(result);
            IM_Result ir = ImUtils.getIM_Result(result);
            if (stutes != null && stutes.equals("Success")) {
                login();
            }
            else if(stutes != null && stutes.equals("Error")){
                showToast(ir.getMsg());
                mRegister.setEnabled(true);
                mRegister.setBackgroundResource(R.drawable.btn_green);
                mRegister.setText("注册");
            }

        }

        @Override
        public void onFail(org.apache.http.HttpException e) {
            mRegister.setEnabled(true);
            mRegister.setBackgroundResource(R.drawable.btn_green);
            mRegister.setText("注册");

        }

    }

    /**
     * Logs in with the phone and password just registered. A null body or the literal "{}" counts
     * as a failed login. Otherwise the parsed user is saved to the "config" preferences, to the
     * local model and to GlobalItem before the RongIM connection is made with its token.
     */
    private void login() {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("Type", "Login");
        params.addBodyParameter("phone", imUser.getPhone());
        params.addBodyParameter("password", imUser.getPassword());
        httpUtils.send(HttpRequest.HttpMethod.POST, AppConstant.API_URL, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                if (result != null && result.toString() != null && !result.toString().equals("{}")) {
                    Gson gson = new Gson();
                    IM_Users u = gson.fromJson(result, IM_Users.class);
                    // The parsed user gets the password typed during registration, so the saved
                    // copy in preferences carries it for later use.
                    u.setPassword(imUser.getPassword());
                    new PrefsUtil(RegisterAct1.this, "config").putObject("user_info", u);
                    ImUtils.setLocalModel(RegisterAct1.this, u, AppConstant.APP_USER);
                    Token = u.getToken();
                    GlobalItem.imUsers = u;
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
     * Opens the RongIM session with the token from login. On success it fires the group
     * notification update, registers the current user with RongContext, dismisses the progress
     * helper and replaces this screen with MainActivity. A token or connection error only
     * dismisses the progress helper and shows a toast, leaving the user on this screen.
     */
    private void connectRongServer(String token) {
        RongIM.connect(token, new RongIMClient.ConnectCallback() {
            @Override
            public void onTokenIncorrect() {

                progressHelper.Demiss();
                showToast("token错误");

            }

            @Override
            public void onSuccess(String s) {
                getGroupList();
                IM_Users u = (IM_Users) new PrefsUtil(RegisterAct1.this, "config").getObject("user_info");
                // The phone doubles as the RongIM user id, and a missing portrait yields a null
                // Uri rather than parsing null.
                UserInfo mUser = new UserInfo(u.getPhone(), u.getUsername(), u.getPortrait() == null ? null : Uri.parse(u.getPortrait()));
                RongContext.getInstance().setCurrentUserInfo(mUser);
                if (progressHelper != null) progressHelper.Demiss();
                toActivity(MainActivity.class);
                finish();
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {

                progressHelper.Demiss();
                showToast("服务器登录失败错误编号：" + errorCode.getValue());
            }
        });
    }

    /**
     * Fetches the user's groups with GetMyGroup and sets each one to DO_NOT_DISTURB in RongIM. The
     * group id is turned into a string by concatenation because RongIM takes the target id as a
     * String. An empty body, an empty list or a failed request sets nothing, and per-group results
     * are ignored.
     */
    private void getGroupList() {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("Type", "GetMyGroup");
        params.addBodyParameter("MyUserId", getLocalUser().getPhone());
        httpUtils.send(HttpRequest.HttpMethod.POST, AppConstant.API_URL, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                Log.e("info---->", result);
                if (result != null && !result.isEmpty()) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<IM_Group>>() {
                    }.getType();
                    List<IM_Group> mGroups = gson.fromJson(result, type);
                    if (mGroups != null && mGroups.size() > 0) {
                        for (IM_Group mGroup : mGroups) {
                            RongIM.getInstance().setConversationNotificationStatus(Conversation.ConversationType.GROUP, mGroup.getId() + "",
                                    Conversation.ConversationNotificationStatus.DO_NOT_DISTURB,
                                    new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
                                        @Override
                                        public void onSuccess(Conversation.ConversationNotificationStatus conversationNotificationStatus) {

                                        }

                                        @Override
                                        public void onError(RongIMClient.ErrorCode errorCode) {

                                        }
                                    });
                        }
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {

            }
        });
    }

    //处理 MatchTestAct 回传的数据
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Branches on resultCode rather than requestCode, so any screen returning that result code
        // is handled the same way.
        showLog("resultCode", resultCode + "");
        switch (resultCode) {
            // The test screen's success code shows the main form again and positions the type
            // spinner from the "mbit" extra, using PublicItem.code for the lookup as isTest does.
            case 101010:
                mIsTest.setVisibility(View.GONE);
                main.setVisibility(View.VISIBLE);
                Bundle b = data.getExtras(); //data为测试页回传的Intent
                String str = b.getString("mbit");//str即为回传的值
                showLog("str", str+"");
                mbti.setSelection(PublicItem.strToIndex(PublicItem.code, str));
                break;

            // Any other result, including the user backing out of the test, shows a toast and
            // leaves the form as it was.
            default:
                showToask("不完成测试则无法完成注册，自动返回上一级重新操作");
                break;
        }
    }

    private WheelView mViewProvince;
    private WheelView mViewCity;
    private WheelView mViewDistrict;

    /**
     * 初始化views
     */
    private void setUpViews() {
        mViewProvince = (WheelView) findViewById(R.id.id_province);
        mViewCity = (WheelView) findViewById(R.id.id_city);
        mViewDistrict = (WheelView) findViewById(R.id.id_district);
        mViewProvince.setShadowColor(4095, 4095, 4095);
        mViewCity.setShadowColor(4095, 4095, 4095);
        // The district wheel is hidden but still kept updated by updateAreas, which also sets the
        // current district name and zip code.
        mViewDistrict.setVisibility(View.GONE);
    }

    /**
     * 添加监听
     */
    private void setUpListener() {
        // 添加change事件
        mViewProvince.addChangingListener(this);
        // 添加change事件
        mViewCity.addChangingListener(this);
        // 添加change事件
        mViewDistrict.addChangingListener(this);
    }

    /**
     * 设置初始数据
     */
    private void setUpData() {
        initProvinceDatas();
        // Province entries come from mProvinceDatas, which initProvinceDatas must fill first;
        // updateCities then fills the city wheel, which in turn fills the district wheel.
        ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this, mProvinceDatas);
        adapter.setTextColor(0xffffffff);
        mViewProvince.setViewAdapter(adapter);
        // 设置可见条目数量
        mViewProvince.setVisibleItems(7);
        mViewCity.setVisibleItems(7);
        mViewDistrict.setVisibleItems(7);
        updateCities();
        updateAreas();
    }

    /**
     * A province change rebuilds the city wheel (which also rebuilds the districts), and a city
     * change rebuilds only the districts. A district change looks its name up by wheel index in
     * the current city's district list and then takes that district's zip code.
     */
    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        if (wheel == mViewProvince) {
            updateCities();
        } else if (wheel == mViewCity) {
            updateAreas();
        } else if (wheel == mViewDistrict) {
            mCurrentDistrictName = mDistrictDatasMap.get(mCurrentCityName)[newValue];
            mCurrentZipCode = mZipcodeDatasMap.get(mCurrentDistrictName);
        }
    }

    /**
     * 根据当前的市，更新区WheelView的信息
     */
    private void updateAreas() {
        // Reads the city wheel position against the current province's list. A province without an
        // entry gives an empty city name, and a city without districts gets a single blank entry
        // so areas[0] always exists. For example, a province missing from mCitisDatasMap leads to
        // city "", district "" and a null zip code.
        int pCurrent = mViewCity.getCurrentItem();
        String[] cities = mCitisDatasMap.get(mCurrentProviceName);
        mCurrentCityName = cities == null ? "" : cities[pCurrent];
        String[] areas = mDistrictDatasMap.get(mCurrentCityName);
        if (areas == null) {
            areas = new String[]{""};
        }
        ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this, areas);
        adapter.setTextColor(0xffffffff);
        mViewDistrict.setViewAdapter(adapter);
        mViewDistrict.setCurrentItem(0);
        mCurrentDistrictName = areas[0];
        mCurrentZipCode = mZipcodeDatasMap.get(mCurrentDistrictName);
    }

    /**
     * 根据当前的省，更新市WheelView的信息
     */
    private void updateCities() {
        // Sets the current province from the wheel position, rebuilds the city wheel from its list
        // (or one blank entry if there is none), resets the city position to 0 and then refreshes
        // the districts, so both names are current after any province change.
        int pCurrent = mViewProvince.getCurrentItem();
        mCurrentProviceName = mProvinceDatas[pCurrent];
        String[] cities = mCitisDatasMap.get(mCurrentProviceName);
        if (cities == null) {
            cities = new String[]{""};
        }
        ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this, cities);
        adapter.setTextColor(0xffffffff);
        mViewCity.setViewAdapter(adapter);
        // The city position is reset before updateAreas runs because updateAreas indexes the new
        // city list with the wheel's current item, and an old position could exceed the new list's
        // length.
        mViewCity.setCurrentItem(0);
        updateAreas();
    }

}
