package com.dorrorel.im;

import android.Manifest;
import android.app.Activity;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorrorel.im.conversation.ConversationListActivity;
import com.dorrorel.im.db.DBManager;
import com.dorrorel.im.event.MsgCountEvent;
import com.dorrorel.im.friend.pv.FriendActPresent;
import com.dorrorel.im.global.App;
import com.dorrorel.im.global.AppConstant;
import com.dorrorel.im.model.FriendMyHolder;
import com.dorrorel.im.model.IM_Users;
import com.dorrorel.im.model.Message;
import com.dorrorel.im.tools.ActManager;
import com.dorrorel.im.tools.ImUtils;
import com.dorrorel.im.tools.PrefsUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MainActivity extends TabActivity{

    public static final String TAG = MainActivity.class.getSimpleName();

    public static final String TAB_ONE = "ONE";
    public static final String TAB_TWO = "TWO";
    public static final String TAB_THREE = "THREE";
    public static final String TAB_FOUR = "FOUR";

    public final static String ACTION_DMEO_RECEIVE_MESSAGE = "action_demo_receive_message";
    @ViewInject(R.id.hasMsg)
    private FrameLayout hasMsg;


    @ViewInject(R.id.main_radio_button_group)
    private RadioGroup mTabButtonGroup;

    private TabHost mTabHost;

    private boolean hasNewFriends = false;


    @ViewInject(R.id.mCount)
    private TextView mCount;

    private List<Message> msgList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        ActManager.getInstance().add(this);
        setContentView(R.layout.activity_main);
        ViewUtils.inject(this);

        PrefsUtil prefsUtil = new PrefsUtil(this, "config");
        imUsers = (IM_Users) prefsUtil.getObject("user_info");
        EventBus.getDefault().register(this);
        initView();
        initData();
    }

    private IM_Users imUsers;

    private void initView() {

        mTabHost = getTabHost();
        Intent iMag = new Intent(this, ConversationListActivity.class);
        Intent iFriend = new Intent(this, FriendsActivity.class);
        Intent iGroup = new Intent(this, GroupsActivity.class);
        Intent iHome = new Intent(this, MyAct.class);

        hasMsg();
        mTabHost.addTab(mTabHost.newTabSpec(TAB_ONE).setIndicator(TAB_ONE).setContent(iMag));
        mTabHost.addTab(mTabHost.newTabSpec(TAB_TWO).setIndicator(TAB_TWO).setContent(iFriend));
        mTabHost.addTab(mTabHost.newTabSpec(TAB_THREE).setIndicator(TAB_THREE).setContent(iGroup));
        mTabHost.addTab(mTabHost.newTabSpec(TAB_FOUR).setIndicator(TAB_FOUR).setContent(iHome));

        mTabHost.setCurrentTabByTag(TAB_ONE);

        mTabButtonGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.home_tab_one:
                        Log.e("checkedId=", checkedId + "");
                        mTabHost.setCurrentTabByTag(TAB_ONE);
                        break;
                    case R.id.home_tab_two:
                        mTabHost.setCurrentTabByTag(TAB_TWO);
                        break;
                    case R.id.home_tab_three:
                        mTabHost.setCurrentTabByTag(TAB_THREE);
                        break;
                    case R.id.home_tab_four:
                        mTabHost.setCurrentTabByTag(TAB_FOUR);
                        break;
                    default:
                        break;
                }
            }
        });

        AndPermission.with(this)
                .requestCode(101)
                .permission(Manifest.permission.RECORD_AUDIO,Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE)
                .rationale(mRationaleListener)
                .send();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionList = new ArrayList<>();
            if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.RECORD_AUDIO)
                    != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.RECORD_AUDIO);
            }
            if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.CAMERA);
            }
            if (!permissionList.isEmpty()) {

            }
        }
    }
    /**
     * Rationale支持，这里自定义对话框。
     */
    private RationaleListener mRationaleListener = new RationaleListener() {
        @Override
        public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
            // 自定义对话框。
            new AlertDialog.Builder(MainActivity.this)
                    .setTitle("友好提醒")
                    .setMessage("您是否允许应用可以进行使用语音、视频聊天？")
                    .setPositiveButton("可以的，没问题", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();

                            // 如果用户继续：
                            rationale.resume();
                        }
                    })
                    .setNegativeButton("不了", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();

                            // 如果用户中断：
                            rationale.cancel();
                        }
                    })
                    .show();
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // 如果要继续检测是谁拒绝的权限：
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            int grantResult = grantResults[i];

            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                // 被拒绝
                if (permission.equals(Manifest.permission.RECORD_AUDIO))
                    Toast.makeText(MainActivity.this, "请开启录音权限才能进行语音聊天哦~", Toast.LENGTH_LONG).show();
                if (permission.equals(Manifest.permission.CAMERA))
                    Toast.makeText(MainActivity.this, "请开启拍照功能以更好体验~", Toast.LENGTH_LONG).show();
            }
        }
    }


    private Handler handler=new Handler();
    private Runnable runnable=new Runnable() {
        @Override
        public void run() {

            hasMsg();

        }
    };


    private String msgCount="0";

    public void hasMsg() {
        HttpUtils utils = new HttpUtils();
        RequestParams param = new RequestParams();
        param.addBodyParameter("Type", "GetMessageList");
        param.addBodyParameter("Phone", imUsers.getPhone());

        utils.send(HttpRequest.HttpMethod.POST, AppConstant.API_URL, param, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if(!TextUtils.isEmpty(responseInfo.result)) {

                    Gson gson = new Gson();
                    Type type = new TypeToken<List<Message>>(){}.getType();
                    msgList = gson.fromJson(responseInfo.result, type);

                    if (msgList != null && !msgList.isEmpty()) {
                        hasMsg.setVisibility(View.VISIBLE);
                        mCount.setText("" + msgList.size());
                        msgCount = (msgList.size())+"";
                    } else {
                        hasMsg.setVisibility(View.GONE);
                        msgCount = "0";
                    }

                    EventBus.getDefault().postSticky(new MsgCountEvent(msgList));//事件的分发
                }else{
                    //无消息时也分发空列表
                    EventBus.getDefault().postSticky(new MsgCountEvent(new ArrayList<Message>()));
                }
                Log.e("eventbus--->", responseInfo.result);

                handler.postDelayed(runnable,30 * 1000);//每隔30s执行一次
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.e("error--->", error.toString());
                handler.postDelayed(runnable,30 * 1000);//每隔30s执行一次
            }
        });
    }

    @Subscribe(sticky = true)
    public void onMsgEvent(MsgCountEvent event) {
        if (event.msgList.size() > 0) {
            hasMsg.setVisibility(View.VISIBLE);
            mCount.setText("" + event.msgList.size());

        } else {
            mCount.setText("");
            hasMsg.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(false);
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (getLocalUser() != null) {
            if (getLocalUser().getUser().equals("0")) {
                toActivity(LoginActivity.class);
            }
        } else {
            toActivity(LoginActivity.class);
        }
    }

    public IM_Users getLocalUser() {
        return  ImUtils.getLocalModel(this, IM_Users.class, AppConstant.APP_USER);
    }


    public void toActivity(Class<? extends Activity> nextAct) {
        Intent intent = new Intent(this, nextAct);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(runnable);
        EventBus.getDefault().unregister(this);
    }


    private void initData() {
        FriendActPresent presenter = new FriendActPresent();
        presenter.getBaoBaoList(20,
                null, imUsers.getPhone(), null);

        getData();
    }
    private void getData() {

        StringRequest request = new StringRequest(Request.Method.POST, AppConstant.API_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.e("content---->", s);
                        if(!s.equals("]")) {
                            //存入本地数据库
                            FriendMyHolder friendList = new FriendMyHolder(1l, s, System.currentTimeMillis());
                            DBManager.getInstance().getDaoSession().getFriendMyHolderDao().insertOrReplace(friendList);
                            LogUtils.e("缓存第一页我的树洞成功");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Log.e("error--->", volleyError.toString());
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                    map.put("Type", "GetUserTalkInfo");

                map.put("phone",imUsers.getPhone());
                map.put("PageIndex",1+"");
                return map;
            }
        };

        App.getInstance().addToRequestQueue(request);
    }

}
