package com.dorrorel.im.testing;

import com.dorrorel.im.db.DBManager;
import com.dorrorel.im.global.RongAppContext;
import com.dorrorel.im.tools.NoDoubleClickUtil;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import io.rong.imlib.RongIMClient;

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
}
