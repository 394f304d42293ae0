/*
 * Shows the signed-in user's profile screen. Each onResume reads the cached user object from the
 * "config" preferences into the header views. It then posts the stored phone and password as a
 * Login request, and a non-empty reply rewrites that cache, the global user, the app model and the
 * chat user info. Menu rows open the profile editor, a friend screen, a wallet, settings or a
 * WebViewActivity whose URL carries the user's id, or they start a share sheet that uses a PNG
 * which initImagePath writes once into the share library's cache folder. The activity joins
 * EventBus and ActManager in onCreate and leaves both in onDestroy, and a sticky UserInfoEvent
 * triggers another login refresh.
 */
package com.dorrorel.im;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.dorrorel.im.base.BaseFragmentActivity;
import com.dorrorel.im.event.UserInfoEvent;
import com.dorrorel.im.friend.FriendMyAct;
import com.dorrorel.im.global.AppConstant;
import com.dorrorel.im.global.GlobalItem;
import com.dorrorel.im.model.IM_Users;
import com.dorrorel.im.tools.ActManager;
import com.dorrorel.im.tools.ImUtils;
import com.dorrorel.im.tools.ImagesUtil;
import com.dorrorel.im.tools.PrefsUtil;
import com.google.gson.Gson;
import com.velnetor.rylib.JrmfClient;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.squareup.picasso.Picasso;

import io.rong.imkit.RongContext;
import io.rong.imlib.model.UserInfo;

import java.io.File;
import java.io.FileOutputStream;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MyAct extends BaseFragmentActivity {
    @ViewInject(R.id.mAvatar)
    private ImageView mAvatar;
    @ViewInject(R.id.mMoral)
    private TextView mMoral;
    @ViewInject(R.id.mOther)
    private TextView mOther;
    @ViewInject(R.id.tv_phone)
    private TextView tv_phone;
    /**
     * Profile currently shown; initData fills it from preferences, restartLogin replaces it with
     * the login reply, and the click handlers and share text read it.
     */
    private IM_Users imUsers;
    private ImagesUtil imaUtil;


    private static final String FILE_NAME = "share_xj.png";
    /**
     * Absolute path of the share image, held statically; initImagePath sets it to the cache folder
     * plus FILE_NAME, or to null when writing failed, in which case the share sheet gets no local
     * image path.
     */
    public static String TEST_IMAGE;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initAct(R.layout.f_my);
        initBar();
        titleBar.setTitle("个人中心");
        // Because the subscriber is sticky, a UserInfoEvent posted earlier is delivered right on
        // registration, which starts a login refresh besides the one onResume starts.
        EventBus.getDefault().register(this);
        imaUtil = new ImagesUtil();
        // Runs in onCreate, before any share can be opened, so TEST_IMAGE is set by the time
        // showShare reads it.
        initImagePath();
        // Paired with pop in onDestroy.
        ActManager.getInstance().add(this);
    }

    /**
     * Reads the cached profile without any network call; it runs on every onResume, so changes
     * other screens saved to the cache show on return.
     */
    private void initData() {
        PrefsUtil up = new PrefsUtil(this, "config");
        imUsers = (IM_Users) up.getObject("user_info");
        // An empty portrait string shows the default icon as background instead of loading an
        // image with Picasso.
        if (getLocalUser().getPortrait().length() > 0)
            Picasso.with(this).load(imUsers.getPortrait()).into(mAvatar);
        else
            mAvatar.setBackgroundResource(R.drawable.icon_male);
        tv_phone.setText(imUsers.getUsername());
        // Example: age 25, code "intj", sex "男", city "X" give "25 | INTJ男 | X".
        mOther.setText(imUsers.getAge() + " | " + imUsers.getMBTICode().toUpperCase() + imUsers.getSex() + " | "
                + imUsers.getCity());
    }

    /**
     * One handler for all menu rows, dispatched by view id; an id not in the switch does nothing.
     */
    @OnClick({R.id.mUserInfo, R.id.mLayLove, R.id.mLayMbti, R.id.mLayTest1, R.id.mLayTest2, R.id.mLayTest3, R.id.mLaySetting,
            R.id.mLayRed,R.id.mLayBaoBao})
    public void itemClick(View view) {
        switch (view.getId()) {
            case R.id.mUserInfo:
                toActivity(UserInfoAct.class);
                break;
            case R.id.mLayBaoBao://宝宝
                // Passes the current profile and isME=true so the friend screen shows this user's
                // own data.
                Intent i = new Intent(this, FriendMyAct.class);
                i.putExtra("user", imUsers);
                i.putExtra("isME",true);
                startActivity(i);
                break;
            case R.id.mLayRed://我的钱包
                JrmfClient.intentWallet(this);
                break;
            case R.id.mLayLove://爱情报告

                // The report page identifies the user only by getUser() in the query string; url,
                // title and Type are the bundle keys WebViewActivity receives.
                String Love = "https://www.psytest.example/mbti/love/who-is-your-lover-pro-m.asp?code=203.0.113.81&user=" + getLocalUser().getUser();
                Bundle bb = new Bundle();
                bb.putString("url", Love);
                bb.putString("title", "爱情报告");
                bb.putString("Type", "爱情");
                toActivity(WebViewActivity.class, bb);
                break;
            case R.id.mLayMbti://我的mbti报告
                String mbit = "https://www.psytest.example/mbti/submit_email_date_cx_m.asp?code=203.0.113.81&user=" + getLocalUser().getUser();
                Bundle bm = new Bundle();
                bm.putString("url", mbit);
                bm.putString("title", "我的MBTI报告");
                bm.putString("Type", "MBTI");
                toActivity(WebViewActivity.class, bm);
                break;
            case R.id.mLayTest1://NFC非迫选性格测试
                Bundle b1 = new Bundle();
                // The user code is appended directly after mq=80 with no separator.
                b1.putString("url", "https://www.psytest.example/p/index.asp?mq=80" + imUsers.getUserCode());
                b1.putString("title", "NFC非迫选性格测试");
                b1.putString("Type", "八维");
                toActivity(WebViewActivity.class, b1);
                break;
            case R.id.mLayTest2://真心求鉴定
                showShare();
                break;
            case R.id.mLayTest3://我的第二步报告系列
                Bundle b2 = new Bundle();
                // This report is keyed by the real phone number rather than the user id.
                b2.putString("url", "https://www.psytest.example/mbti_step2/common2report/matchreport.asp?mobile=" + imUsers.getRealPhone());
                b2.putString("title", "我的第二步报告系列");
                b2.putString("Type", "八维");
                toActivity(WebViewActivity.class, b2);
                break;
            case R.id.mLaySetting://设置
                toActivity(SettingActivity.class);
                break;

        }
    }

    /**
     * 分享
     */
    private void showShare() {
        // The SDK is initialized on every share, then a fresh OnekeyShare is configured and shown.
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        // text是分享文本，所有平台都需要这个字段
        oks.setText(" 其实我一直很好奇，在你眼中，我到底是怎样的人......");
        oks.setTitle(" 真心求鉴定！");
        // The title link and content link are the same page, parameterized with the user id.
        oks.setTitleUrl("http://www.psytest.example/mbti/dati_hr_4_m.asp?t=" + imUsers.getUser());
        oks.setImageUrl("http://www.psytest.example/share/img/jiandingsmall200.png");
        oks.setUrl("http://www.psytest.example/mbti/dati_hr_4_m.asp?t=" + imUsers.getUser());
        // May be null if initImagePath failed; the remote image URL set above is passed either
        // way.
        oks.setImagePath(TEST_IMAGE);
        oks.show(this);
    }

    @Subscribe(sticky = true)
    public void onEventMainThread(UserInfoEvent event) {
        // 用户信息变化后重新登录刷新
        restartLogin();
    }

    private void initImagePath() {
        try {
            // The folder comes from the share library's cache path helper, and FILE_NAME is
            // appended to it.
            String cachePath = com.mob.tools.utils.R.getCachePath(this, null);
            TEST_IMAGE = cachePath + FILE_NAME;
            File file = new File(TEST_IMAGE);
            // Written only once: an existing file is reused on later launches without being
            // rewritten.
            if (!file.exists()) {
                file.createNewFile();
                Bitmap pic = BitmapFactory.decodeResource(getResources(), R.drawable.share_xj);
                FileOutputStream fos = new FileOutputStream(file);
                // The quality value 100 has no effect for PNG, which is lossless.
                pic.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
            }
        } catch (Throwable t) {
            t.printStackTrace();
            // Any failure leaves TEST_IMAGE null rather than a path that may not have been
            // written.
            TEST_IMAGE = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cached data goes up first for an immediate display, then the network refresh updates the
        // cache and the experience text.
        initData();
        restartLogin();
    }

    /**
     * Logs in again with the phone and password held by getLocalUser() to fetch current user data;
     * a usable reply fully replaces the cached profile.
     */
    private void restartLogin() {
        HttpUtils http = new HttpUtils();
        RequestParams param = new RequestParams();
        param.addBodyParameter("Type", "Login");
        param.addBodyParameter("phone", getLocalUser().getPhone());
        param.addBodyParameter("password", getLocalUser().getPassword());
        http.send(HttpRequest.HttpMethod.POST, AppConstant.API_URL, param,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Log.e("error--->", msg);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        Log.e("result--->", result);
                        // An empty JSON object "{}" counts as no user data and changes nothing;
                        // request failures are only logged.
                        if (result != null && result.toString() != null
                                && !result.toString().equals("{}")) {
                            Gson gson = new Gson();
                            IM_Users users = gson.fromJson(result, IM_Users.class);
                            // The locally held password replaces the reply's password before
                            // saving, so later calls to this method can send it again.
                            users.setPassword(getLocalUser().getPassword());
                            PrefsUtil up = new PrefsUtil(MyAct.this, "config");
                            // The same object goes to preferences, the app-level model, GlobalItem
                            // and the field, so every reader sees the refreshed profile.
                            up.putObject("user_info", users);
                            ImUtils.setLocalModel(MyAct.this, users, AppConstant.APP_USER);
                            GlobalItem.imUsers = users;
                            imUsers = users;
                            // The chat user info uses the phone as id; a null portrait gives a
                            // null Uri instead of being parsed.
                            UserInfo mUser = new UserInfo(users.getPhone(), users.getUsername(), users.getPortrait() == null ? null : Uri.parse(users.getPortrait()));
                            RongContext.getInstance().setCurrentUserInfo(mUser);
                            // Only the experience text changes here; the other header views keep
                            // the values initData set until the next onResume.
                            mMoral.setText("(经验值：" + imUsers.getMoral() + ")");
                        }
                    }
                });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Reverses the two registrations made in onCreate.
        ActManager.getInstance().pop(this);
        EventBus.getDefault().unregister(this);
    }
}
