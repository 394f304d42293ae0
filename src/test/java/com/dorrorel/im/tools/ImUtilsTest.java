package com.dorrorel.im.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.dorrorel.im.global.AppConstant;
import com.dorrorel.im.model.IM_Result;
import com.dorrorel.im.model.IM_Users;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * ImUtils' reading of the server's status replies, and the local stores the screens rely on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImUtilsTest {

    @Test
    public void statusRepliesGiveStatusAndMessage() {
        String ok = "{\"Stutes\":\"Success\",\"Msg\":\"Request Success! \",\"MBTI\":\"INTJ\",\"Id\":\"\"}";
        assertEquals("Success", ImUtils.getStutes(ok));
        assertEquals("Request Success! ", ImUtils.getIM_Result(ok).getMsg());
        assertEquals("INTJ", ImUtils.getIM_Result(ok).getMBTI());

        String failed = "{\"Stutes\":\"Error\",\"Msg\":\"Repeat request!\"}";
        assertEquals("Error", ImUtils.getStutes(failed));
        assertEquals("Repeat request!", ImUtils.getIM_Result(failed).getMsg());

        // Malformed or other replies: no status and an empty message, never null.
        for (String bad : new String[]{null, "", "0", "]", "{}", "<html>500</html>", "{\"Stutes\":"}) {
            assertEquals(bad, "", ImUtils.getStutes(bad));
            IM_Result ir = ImUtils.getIM_Result(bad);
            assertNotNull(bad, ir);
            assertEquals(bad, "", ir.getMsg());
        }
    }

    @Test
    public void loggedInUserAndSettingsAreKeptLocally() {
        Context ctx = RuntimeEnvironment.getApplication();
        // Nobody logged in yet: MainActivity sends the user to the login screen on null.
        assertNull(ImUtils.getLocalModel(ctx, IM_Users.class, AppConstant.APP_USER));
        assertNull(new PrefsUtil(ctx, "config").getObject("user_info"));
        // Settings read before they are written are "", so .equals("1") is safe.
        assertEquals("", ImUtils.getLocalStr(ctx, "voice"));

        IM_Users u = new IM_Users();
        u.setPhone("13800138000");
        u.setUsername("张三");
        u.setPassword("secret");
        ImUtils.setLocalModel(ctx, u, AppConstant.APP_USER);
        new PrefsUtil(ctx, "config").putObject("user_info", u);
        ImUtils.setLoaclStr(ctx, "shake", "1");

        IM_Users json = ImUtils.getLocalModel(ctx, IM_Users.class, AppConstant.APP_USER);
        IM_Users serial = (IM_Users) new PrefsUtil(ctx, "config").getObject("user_info");
        for (IM_Users read : new IM_Users[]{json, serial}) {
            assertEquals("13800138000", read.getPhone());
            assertEquals("张三", read.getUsername());
            assertEquals("secret", read.getPassword());
        }
        assertEquals("1", ImUtils.getLocalStr(ctx, "shake"));
        assertEquals("", ImUtils.getLocalStr(ctx, "voice"));
    }

    @Test
    public void phoneCheckAndVerificationCodes() {
        assertTrue(ImUtils.isMobile("13800138000"));
        assertFalse(ImUtils.isMobile("1380013800"));
        assertFalse(ImUtils.isMobile("23800138000"));
        assertFalse(ImUtils.isMobile("1380013800a"));
        assertTrue(ImUtils.ranNumber(4).matches("\\d{4}"));
        assertTrue(ImUtils.ranNumber(10).matches("\\d{10}"));
    }
}
