/*
 * Drives the account screens end to end under Robolectric, with a backend reached through the
 * Server helper: two-step registration with the type test, refusals of bad input, password reset
 * by SMS code, and logging out. Each test builds its activities itself, types into fields and
 * clicks views by id, and follows screen changes with next, which waits for a started activity of
 * the expected class and then consumes that intent. Anything that depends on a server reply is
 * polled with Server.waitUntil, toasts are read through ShadowToast, and SMS codes come from the
 * server's /api/last endpoint. Each test uses its own phone numbers.
 */
package com.dorrorel.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.dorrorel.im.global.GlobalItem;
import com.dorrorel.im.testing.AppTest;
import com.dorrorel.im.testing.Server;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import kankan.wheel.widget.WheelView;

public class AccountTest extends AppTest {


    /**
     * Replaces the whole text of the field, so a refusal row that leaves a field empty really
     * clears what the previous row typed.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * performClick runs the click listener at once on the test thread, so a check that needs no
     * server reply can be asserted straight after.
     */
    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** Waits until the screen opens the next one, of the given class, and returns its intent. */
    private static Intent next(Activity a, Class<? extends Activity> screen) {
        // Peeks rather than takes, so an activity that has not started yet, or one of another
        // class, stays queued. Only the head of the queue is looked at, so a screen that first
        // starts some other activity keeps the condition false.
        Server.waitUntil(() -> {
            Intent next = shadowOf(a).peekNextStartedActivity();
            return next != null && next.getComponent() != null
                    && screen.getName().equals(next.getComponent().getClassName());
        });
        // Consuming the intent matters: a later next or getNextStartedActivity on the same
        // activity then sees only what was started after this one.
        return shadowOf(a).getNextStartedActivity();
    }

    private static void waitForToast(String text) {
        Server.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The code the SMS gateway last sent to the phone. */
    private static String smsCode(String phone) {
        // Strips every non-digit from the reply, so only the digits of the code remain, whatever
        // text the endpoint puts around them.
        return Server.get("/api/last?phone=" + phone).replaceAll("\\D", "");
    }

    private static void select(Spinner spinner, int position) {
        // With animate false the selection is set at once; idling the main looper then runs
        // whatever the spinner posted, so the screen has reacted to the choice before the caller
        // checks it.
        spinner.setSelection(position, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in on the login screen, as the user does, and opens the main screen it starts. */
    private static MainActivity logIn(String phone, String password) {
        // setup takes the activity through create, start and resume and makes it visible, so its
        // views exist for type and click.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.mPhone, phone);
        type(login, R.id.mPwd, password);
        click(login, R.id.mLogin);
        // The intent the login screen started is passed on, so the main screen gets whatever
        // extras the login put into it.
        Intent main = next(login, MainActivity.class);
        return Robolectric.buildActivity(MainActivity.class, main).setup().get();
    }

    @Test
    public void aNewUserRegistersTakesTheTestAndArrivesOnTheMainScreen() throws Exception {
        String phone = "13900090001";
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.mRegister);
        // Step one is built from the intent the login screen started, the way the app would open
        // it.
        RegisterAct reg = Robolectric.buildActivity(RegisterAct.class, next(login, RegisterAct.class)).setup().get();
        type(reg, R.id.mPhone, phone);
        click(reg, R.id.mCodeClick);
        Button codeButton = reg.findViewById(R.id.mCodeClick);
        // Asserted right after the click with no wait, so the label has to switch to the 60-second
        // countdown on the click itself, not on the reply.
        assertEquals("60s后重新获取", codeButton.getText().toString());
        waitForToast("验证码已经发送");
        // 30 s into the countdown the button still refuses clicks; after 31 s more, 61 s in all,
        // the 60 seconds have run out, and the label and clickability are back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertFalse(codeButton.isClickable());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals("获取验证码", codeButton.getText().toString());
        assertTrue(codeButton.isClickable());
        type(reg, R.id.mUserName, "新人甲");
        // The code typed is the one the gateway recorded for this phone, so step one's check
        // against the sent code passes.
        type(reg, R.id.mCode, smsCode(phone));
        type(reg, R.id.mPwd, "secret9");
        click(reg, R.id.mRegister);
        // Step one registers nothing itself: it hands the name, phone and password to step two as
        // the extras username, phone and pwd.
        Intent step2 = next(reg, RegisterAct1.class);
        assertEquals("新人甲", step2.getStringExtra("username"));
        assertEquals(phone, step2.getStringExtra("phone"));
        assertEquals("secret9", step2.getStringExtra("pwd"));

        // No test result yet: the screen asks for the sex and opens the type test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Step two reads the device id while it is being set up, so the permission and the id have
        // to be in place before buildActivity.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setDeviceId("860000000000001");
        RegisterAct1 reg1 = Robolectric.buildActivity(RegisterAct1.class, step2).setup().get();
        assertEquals("860000000000001", ReflectionHelpers.getField(reg1, "mIMEI"));
        // With no earlier test result for this phone, mIsTest appears once the server has
        // answered, and the main form stays hidden.
        Server.waitUntil(() -> reg1.findViewById(R.id.mIsTest).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, reg1.findViewById(R.id.main).getVisibility());
        // Choosing position 1 of sp_sexb starts the type test straight away, for a result with
        // request code 1010, and passes 男 as the sex.
        select(reg1.findViewById(R.id.sp_sexb), 1);
        assertEquals(1010, shadowOf(reg1).getNextStartedActivityForResult().requestCode);
        Intent testIntent = next(reg1, MatchTestAct.class);
        assertEquals("男", testIntent.getStringExtra("sex"));
        MatchTestAct test = Robolectric.buildActivity(MatchTestAct.class, testIntent).setup().get();
        // Twelve answers, all given with the first choice mTest1; the test screen then finishes on
        // its own with result code 101010 and the type code ENFJ.
        for (int i = 0; i < 12; i++) {
            click(test, R.id.mTest1);
        }
        Server.waitUntil(test::isFinishing);
        assertEquals(101010, shadowOf(test).getResultCode());
        assertEquals("ENFJ", shadowOf(test).getResultIntent().getStringExtra("mbit"));
        // Robolectric does not pass results between activities by itself, so the result is handed
        // to step two by hand, matched to the intent it started.
        shadowOf(reg1).receiveResult(testIntent, 101010, shadowOf(test).getResultIntent());
        assertEquals(View.VISIBLE, reg1.findViewById(R.id.main).getVisibility());
        // The type code comes back as the spinner's Chinese label, and the sex chosen for the test
        // carries over to sp_sex.
        assertEquals("理性特质的教育家型", ((Spinner) reg1.findViewById(R.id.sp_mbti)).getSelectedItem());
        assertEquals("男", ((Spinner) reg1.findViewById(R.id.sp_sex)).getSelectedItem());
        // Age position 4, province item 2 and city item 1 are what the server record below reads
        // back as 90后, 广东省 and 深圳市.
        select(reg1.findViewById(R.id.sp_age), 4);
        ((WheelView) reg1.findViewById(R.id.id_province)).setCurrentItem(2);
        ((WheelView) reg1.findViewById(R.id.id_city)).setCurrentItem(1);
        click(reg1, R.id.mRegister);
        // Before the app reads the reply (the looper stands still), someone puts the new user into a
        // group: registration mutes it.
        long end = System.currentTimeMillis() + 15000;
        // IsReg is asked of the server directly, not through the app, every 20 ms for at most 15
        // s; once it answers 1 the account exists, so the new phone can be pulled into a group.
        while (!"1".equals(Server.post("Type", "IsReg", "phone", phone)) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        Server.register("13900090099", "群主", "secret9", "知性特质的哲学家型", "女");
        Server.post("Type", "CreateGroup", "MyUserId", "13900090099", "GroupName", "新人群", "Introduce", "");
        // The greedy leading .* makes the capture the last Id number in the reply, which is the
        // new group while the owner has only this one; if nothing matches, the reply comes back
        // unchanged.
        String group = Server.post("Type", "GetMyGroup", "MyUserId", "13900090099").replaceAll("(?s).*\"Id\":(\\d+).*", "$1");
        Server.post("Type", "PullIntoGroup", "GroupId", group, "UserIds", phone);
        // Registration ends on the main screen, with the session stored in GlobalItem and the IM
        // client connected.
        next(reg1, MainActivity.class);
        assertTrue(reg1.isFinishing());
        assertEquals(phone, GlobalItem.imUsers.getPhone());
        assertTrue(RongIMClient.getInstance().isConnected());
        Conversation.ConversationNotificationStatus[] status = new Conversation.ConversationNotificationStatus[1];
        // The mute is read through the IM client, whose callback can come later, so the query is
        // repeated until the group reports DO_NOT_DISTURB; the one-element array lets the
        // anonymous callback hand the status out.
        Server.waitUntil(() -> {
            RongIM.getInstance().getConversationNotificationStatus(Conversation.ConversationType.GROUP, group,
                    new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
                        @Override
                        public void onSuccess(Conversation.ConversationNotificationStatus s) {
                            status[0] = s;
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode e) {
                        }
                    });
            return status[0] == Conversation.ConversationNotificationStatus.DO_NOT_DISTURB;
        });
        // Fetches the stored profile to check that every choice from both steps reached the
        // server; the reply doubles as the assertion message, so a failure shows it.
        String user = Server.post("Type", "GetInfoByPhone", "phone", phone);
        assertTrue(user, user.contains("\"MBTICode\":\"ENFJ\"") && user.contains("\"Sex\":\"男\"")
                && user.contains("\"Age\":\"90后\"") && user.contains("\"username\":\"新人甲\"")
                && user.contains("\"Province\":\"广东省\"") && user.contains("\"City\":\"深圳市\""));
    }

    @Test
    public void registrationStepOneRefusesBadInput() {
        // An existing account, needed for the already-registered refusal.
        Server.register("13900090010", "老用户", "secret9", "知性特质的哲学家型", "男");
        RegisterAct reg = Robolectric.buildActivity(RegisterAct.class).setup().get();
        // Ten digits, and then eleven digits starting with 12, are both refused on the spot,
        // before any request is made.
        type(reg, R.id.mPhone, "1390009001");
        click(reg, R.id.mCodeClick);
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.mPhone, "12900090010");
        click(reg, R.id.mCodeClick);
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.mPhone, "13900090010");
        click(reg, R.id.mCodeClick);
        waitForToast("该手机号码已经被注册");
        // An already registered phone leaves the button on its normal label: no countdown starts.
        assertEquals("获取验证码", ((Button) reg.findViewById(R.id.mCodeClick)).getText().toString());

        String phone = "13900090011";
        type(reg, R.id.mPhone, phone);
        click(reg, R.id.mCodeClick);
        waitForToast("验证码已经发送");
        String code = smsCode(phone);
        // Each row holds the name, phone, code and password, then the toast expected; every row
        // spoils exactly one field of an otherwise valid form. The wrong code is 0000 unless that
        // is the real code, and then 1111, so it always differs. Another phone is refused even
        // with the right code, because the code belongs to the phone it was sent to, and 12345 has
        // five characters, one short of the 6 to 15 range.
        String[][] refusals = {
                {"", phone, code, "secret9", "请输入昵称"},
                {"新人乙", "", code, "secret9", "请输入手机号"},
                {"新人乙", phone, "", "secret9", "请输入验证码"},
                {"新人乙", phone, "0000".equals(code) ? "1111" : "0000", "secret9", "验证码错误"},
                {"新人乙", "13900090012", code, "secret9", "手机号不一致"},
                {"新人乙", phone, "111888", "secret9", "验证码错误"},
                {"新人乙", phone, code, "", "请输入密码"},
                {"新人乙", phone, code, "12345", "请输入6-15位密码"}};
        for (String[] r : refusals) {
            type(reg, R.id.mUserName, r[0]);
            type(reg, R.id.mPhone, r[1]);
            type(reg, R.id.mCode, r[2]);
            type(reg, R.id.mPwd, r[3]);
            click(reg, R.id.mRegister);
            // Read straight after the click: these refusals are decided without waiting for the
            // server.
            assertEquals(r[4], ShadowToast.getTextOfLatestToast());
        }
        // Registered by someone else while the code was typed.
        Server.register(phone, "抢先者", "secret9", "知性特质的哲学家型", "男");
        // The fields still hold the last row, whose only fault is the short password; fixing it
        // makes the form valid, so now only the server can refuse.
        type(reg, R.id.mPwd, "secret9");
        click(reg, R.id.mRegister);
        waitForToast("该手机号码已经被注册");
        assertNull(shadowOf(reg).getNextStartedActivity());
    }

    /**
     * Opens step two directly with the extras step one would send, skipping the code flow.
     */
    private static RegisterAct1 stepTwo(String phone) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterAct1.class)
                .putExtra("username", "新人丙").putExtra("phone", phone).putExtra("pwd", "secret9");
        return Robolectric.buildActivity(RegisterAct1.class, intent).setup().get();
    }

    @Test
    public void registrationStepTwoTakesAnEarlierTestResultAndRefusesMissingChoices() {
        String phone = "13900090020";
        // Stores an answer sheet and a sex for the phone before step two opens, so the screen
        // finds an earlier result and fills the form instead of asking for the test.
        Server.post("Type", "GetAnswer", "phone", phone, "Answer", "000000000000", "Sex", "女");
        RegisterAct1 reg1 = stepTwo(phone);
        Spinner mbti = reg1.findViewById(R.id.sp_mbti);
        Spinner sex = reg1.findViewById(R.id.sp_sex);
        Spinner age = reg1.findViewById(R.id.sp_age);
        // The earlier result shows as the type label once the server replies, together with its
        // sex and the visible form.
        Server.waitUntil(() -> "求新求变的冒险家型".equals(mbti.getSelectedItem()));
        assertEquals("女", sex.getSelectedItem());
        assertEquals(View.VISIBLE, reg1.findViewById(R.id.main).getVisibility());

        // Required choices are checked in a fixed order, age, then type, then sex, and each pick
        // below clears one refusal and exposes the next; position 0 of the type and sex spinners
        // counts as no choice.
        click(reg1, R.id.mRegister);
        assertEquals("请选择年代", ShadowToast.getTextOfLatestToast());
        select(age, 4);
        select(mbti, 0);
        click(reg1, R.id.mRegister);
        assertEquals("请选择类型", ShadowToast.getTextOfLatestToast());
        select(mbti, 9);
        select(sex, 0);
        click(reg1, R.id.mRegister);
        assertEquals("请选择性别", ShadowToast.getTextOfLatestToast());
        select(sex, 2);

        // The server refuses: its message is shown and the button can be used again.
        Server.register(phone, "抢先者", "secret9", "知性特质的哲学家型", "男");
        click(reg1, R.id.mRegister);
        Button register = reg1.findViewById(R.id.mRegister);
        // While the request is under way the button is disabled; after the refusal it is enabled
        // again, with its label back to 注册.
        assertFalse(register.isEnabled());
        waitForToast("该手机号码已经被注册");
        assertTrue(register.isEnabled());
        assertEquals("注册", register.getText().toString());

        // Without an earlier result, leaving the type test unfinished.
        RegisterAct1 untested = stepTwo("13900090021");
        Server.waitUntil(() -> untested.findViewById(R.id.mIsTest).getVisibility() == View.VISIBLE);
        select(untested.findViewById(R.id.sp_sexb), 2);
        // A cancelled result without data, delivered for the test intent, makes step two give up
        // with a toast.
        shadowOf(untested).receiveResult(next(untested, MatchTestAct.class), Activity.RESULT_CANCELED, null);
        assertEquals("不完成测试则无法完成注册，自动返回上一级重新操作", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aForgottenPasswordIsResetByCodeAndTheUserIsLoggedIn() {
        String phone = "13900090030";
        Server.register(phone, "健忘者", "oldpass1", "知性特质的哲学家型", "男");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.mForgetPwd);
        ForgetPwdAct forget = Robolectric.buildActivity(ForgetPwdAct.class, next(login, ForgetPwdAct.class)).setup().get();
        type(forget, R.id.mPhone, phone);
        click(forget, R.id.mGetVerify);
        // The same 60-second countdown label as on the registration screen, set on the click
        // itself.
        assertEquals("60s后重新获取", ((Button) forget.findViewById(R.id.mGetVerify)).getText().toString());
        waitForToast("验证码已经发送");
        type(forget, R.id.mVerify, smsCode(phone));
        type(forget, R.id.mPwd, "newpass1");
        type(forget, R.id.mConfirmPwd, "newpass1");
        click(forget, R.id.mConfirm);
        // A successful reset logs the user in and replaces the reset screen with the main one.
        next(forget, MainActivity.class);
        assertTrue(forget.isFinishing());
        assertEquals(phone, GlobalItem.imUsers.getPhone());
        assertTrue(RongIMClient.getInstance().isConnected());
        // The old password no longer works: the server answers a failed login with an empty JSON
        // object.
        assertEquals("{}", Server.post("Type", "Login", "phone", phone, "password", "oldpass1"));
    }

    @Test
    public void resettingAPasswordRefusesBadInput() {
        String phone = "13900090040";
        Server.register(phone, "健忘者", "oldpass1", "知性特质的哲学家型", "男");
        ForgetPwdAct forget = Robolectric.buildActivity(ForgetPwdAct.class).setup().get();
        // A ten-digit phone is refused before any request is made.
        type(forget, R.id.mPhone, "1390009004");
        click(forget, R.id.mGetVerify);
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        type(forget, R.id.mPhone, phone);
        click(forget, R.id.mGetVerify);
        waitForToast("验证码已经发送");
        String code = smsCode(phone);
        // Columns are the phone, code, new password, confirmation and expected toast; each row
        // spoils one field, and a phone other than the one the code went to is refused even with
        // the right code.
        String[][] refusals = {
                {phone, "0000".equals(code) ? "1111" : "0000", "newpass1", "newpass1", "验证码错误"},
                {phone, code, "", "newpass1", "请输入密码"},
                {phone, code, "newpass1", "", "请输入确认密码"},
                {phone, code, "newpass1", "newpass2", "二次密码不一致"},
                {"13900090041", code, "newpass1", "newpass1", "手机号不一致"}};
        for (String[] r : refusals) {
            type(forget, R.id.mPhone, r[0]);
            type(forget, R.id.mVerify, r[1]);
            type(forget, R.id.mPwd, r[2]);
            type(forget, R.id.mConfirmPwd, r[3]);
            click(forget, R.id.mConfirm);
            assertEquals(r[4], ShadowToast.getTextOfLatestToast());
        }
        // No refusal left the screen or changed anything on the server: the old password still
        // logs in.
        assertNull(shadowOf(forget).getNextStartedActivity());
        assertNotEquals("{}", Server.post("Type", "Login", "phone", phone, "password", "oldpass1"));

        // A phone the server does not know: the server refuses the new password, and the screen says so.
        ForgetPwdAct unknown = Robolectric.buildActivity(ForgetPwdAct.class).setup().get();
        type(unknown, R.id.mPhone, "13900090042");
        // A code is sent even for a phone without an account; only the final reset fails.
        click(unknown, R.id.mGetVerify);
        waitForToast("验证码已经发送");
        type(unknown, R.id.mVerify, smsCode("13900090042"));
        type(unknown, R.id.mPwd, "newpass1");
        type(unknown, R.id.mConfirmPwd, "newpass1");
        click(unknown, R.id.mConfirm);
        waitForToast("密码修改失败");
    }

    /** From the "me" tab to the settings' exit, confirmed: the session closes on the login screen. */
    private static void exit(MainActivity main, boolean quietExit) {
        ((RadioButton) main.findViewById(R.id.home_tab_four)).setChecked(true);
        // Each tab runs as an activity inside the main screen's LocalActivityManager, looked up by
        // its tab tag.
        Activity my = main.getLocalActivityManager().getActivity(MainActivity.TAB_FOUR);
        click(my, R.id.mLaySetting);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, next(my, SettingActivity.class)).setup().get();
        if (quietExit) {
            // Ticking mQuitGroup makes the exit end the session on the server as well, which the
            // logout test checks through the token.
            click(settings, R.id.mQuitGroup);
        }
        click(settings, R.id.mExit);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming the dialog closes settings, the main screen and its tab together and
        // disconnects the IM client.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        next(settings, LoginActivity.class);
        assertTrue(settings.isFinishing() && main.isFinishing() && my.isFinishing());
        assertFalse(RongIMClient.getInstance().isConnected());
    }

    @Test
    public void loggingOutClosesTheSessionAndTheUserCanLogInAgain() {
        String phone = "13900090050";
        Server.register(phone, "过客", "secret9", "知性特质的哲学家型", "男");
        MainActivity main = logIn(phone, "secret9");
        // Kept for comparison: a plain exit leaves the server session alone, so logging in again
        // returns the same token.
        String token = GlobalItem.imUsers.getToken();
        exit(main, false);
        main = logIn(phone, "secret9");
        assertEquals(token, GlobalItem.imUsers.getToken());

        // With the quiet-exit box the server ends the session too: the next login gets a new token.
        exit(main, true);
        logIn(phone, "secret9");
        // Compared with the first token, which the plain login in between kept unchanged.
        assertNotEquals(token, GlobalItem.imUsers.getToken());
    }
}
