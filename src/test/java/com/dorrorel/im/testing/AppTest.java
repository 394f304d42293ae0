package com.dorrorel.im.testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import com.dorrorel.im.db.DBManager;
import com.dorrorel.im.global.App;
import com.dorrorel.im.global.AppConstant;
import com.dorrorel.im.global.GlobalItem;
import com.dorrorel.im.global.RongAppContext;
import com.dorrorel.im.model.IM_Users;
import com.dorrorel.im.tools.ImUtils;
import com.dorrorel.im.tools.NoDoubleClickUtil;
import com.dorrorel.im.tools.PrefsUtil;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.util.HttpParams;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

/**
 * Tests of the app's jobs. Robolectric gives each test a new Application, but the app's singletons
 * live as long as the JVM: each test starts from what a fresh install has (the event bus without
 * earlier screens, a new database, RongAppContext on this Application) and logs out of the IM
 * stand-in when it ends.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void freshInstall() {
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        ReflectionHelpers.setStaticField(DBManager.class, "mInstance", null);
        ReflectionHelpers.setField(NoDoubleClickUtil.getInstatnce(), "lastClickTime", -1000L);
        ReflectionHelpers.setStaticField(RongAppContext.class, "mRongCloudInstance", null);
        RongAppContext.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void logout() {
        RongIMClient.getInstance().logout();
    }

    /** Runs the main looper until every request the app sent through its Volley queue or xUtils is answered. */
    protected static void settle() {
        Object queue = ReflectionHelpers.getField(App.getInstance(), "requestQueue");
        Set<?> current = queue == null ? Collections.emptySet() : ReflectionHelpers.getField(queue, "mCurrentRequests");
        ThreadPoolExecutor xutils = ReflectionHelpers.getStaticField(HttpUtils.class, "POOL");
        Server.waitUntil(() -> {
            synchronized (current) {
                return current.isEmpty() && xutils.getActiveCount() == 0 && xutils.getQueue().isEmpty();
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the step with the backend unreachable, as with no network; its address comes back after. */
    protected static void offline(Runnable step) {
        String api = AppConstant.API_URL;
        AppConstant.API_URL = "http://127.0.0.1:1/AppServer/AppServer.aspx";
        HttpParams.get().setServiceUrl("http://127.0.0.1:1/AppServer");
        try {
            step.run();
        } finally {
            AppConstant.API_URL = api;
            HttpParams.get().setServiceUrl(AppConstant.BASE_URL);
        }
    }

    /**
     * Stores the user the server's Login gives as LoginActivity does (both stores and
     * GlobalItem.imUsers); with connect, also connects the IM stand-in with the user's token.
     */
    protected static IM_Users signIn(String phone, String password, boolean connect) {
        IM_Users user = new Gson().fromJson(Server.post("Type", "Login", "phone", phone, "password", password), IM_Users.class);
        user.setPassword(password);
        Context app = RuntimeEnvironment.getApplication();
        new PrefsUtil(app, "config").putObject("user_info", user);
        ImUtils.setLocalModel(app, user, AppConstant.APP_USER);
        GlobalItem.imUsers = user;
        if (connect) {
            RongIMClient.getInstance().logout();
            RongIM.connect(user.getToken(), null);
            Server.waitUntil(() -> RongIM.getInstance().getRongIMClient() != null);
            RongContext.getInstance().setCurrentUserInfo(new UserInfo(phone, user.getUsername(), Uri.parse(user.getPortrait())));
        }
        return user;
    }
}
