/*
 * Checks the login screen against the test server. A registered phone and password open
 * MainActivity with its four tabs, set the global user and start the IM client. A wrong password
 * or an empty field is refused with a toast and opens nothing.
 */
package com.dorrorel.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;

import com.dorrorel.im.conversation.ConversationListActivity;
import com.dorrorel.im.global.GlobalItem;
import com.dorrorel.im.testing.AppTest;
import com.dorrorel.im.testing.Server;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import io.rong.imkit.RongIM;

public class LoginActivityTest extends AppTest {


    /**
     * Only types and clicks. Since the server answers later, callers wait on the started activity
     * or the toast themselves.
     */
    private LoginActivity loginWith(String phone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.mPhone)).setText(phone);
        ((EditText) login.findViewById(R.id.mPwd)).setText(password);
        login.findViewById(R.id.mLogin).performClick();
        return login;
    }

    @Test
    public void loggingInOpensMainActivityWithItsFourTabs() {
        Server.register("13900000001", "小明", "secret1", "知性特质的哲学家型", "男");
        final LoginActivity login = loginWith("13900000001", "secret1");
        Server.waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("13900000001", GlobalItem.imUsers.getPhone());
        assertNotNull(RongIM.getInstance().getRongIMClient());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // The first tab exists from setup, and the other three are created when their radio
        // buttons are checked. The manager keeps each tab activity after switching away, so all
        // three are checked before the asserts.
        assertEquals(ConversationListActivity.class,
                main.getLocalActivityManager().getActivity(MainActivity.TAB_ONE).getClass());
        ((RadioButton) main.findViewById(R.id.home_tab_two)).setChecked(true);
        ((RadioButton) main.findViewById(R.id.home_tab_three)).setChecked(true);
        ((RadioButton) main.findViewById(R.id.home_tab_four)).setChecked(true);
        assertEquals(FriendsActivity.class, main.getLocalActivityManager().getActivity(MainActivity.TAB_TWO).getClass());
        assertEquals(GroupsActivity.class, main.getLocalActivityManager().getActivity(MainActivity.TAB_THREE).getClass());
        assertEquals(MyAct.class, main.getLocalActivityManager().getActivity(MainActivity.TAB_FOUR).getClass());
    }

    @Test
    public void aWrongPasswordOrAnEmptyFieldIsRefused() {
        Server.register("13900000002", "小红", "secret2", "知性特质的哲学家型", "famale");
        final LoginActivity login = loginWith("13900000002", "wrong");
        Server.waitUntil(() -> "登陆失败：手机号或密码有误".equals(ShadowToast.getTextOfLatestToast()));
        // No intent is queued, so the failed login stays on this screen.
        assertNull(shadowOf(login).getNextStartedActivity());

        // Empty fields are refused at once: the toast is there right after the click, with no
        // wait.
        loginWith("", "secret2");
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        loginWith("13900000002", "");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
    }
}
