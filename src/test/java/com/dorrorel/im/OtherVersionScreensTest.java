/*
 * Robolectric tests that build app screens directly, drive them by clicking and typing into their
 * views, and check the resulting toasts, started intents, activity results and the records held by
 * the test Server. Each test first seeds the Server with users, friendships or groups through the
 * private helpers, then launches the screen under test. Screens that read GlobalItem.friend or
 * GlobalItem.group get that static field set before they are built. Replies arrive asynchronously,
 * so assertions on network results go through Server.waitUntil, while purely local validation
 * toasts are asserted at once. The Contacts provider supplies a fixed phone book for the screen
 * that texts contacts.
 */
package com.dorrorel.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v7.app.AlertDialog;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrorel.im.conversation.SubConversationListActivtiy;
import com.dorrorel.im.global.GlobalItem;
import com.dorrorel.im.model.IM_Group;
import com.dorrorel.im.model.IM_Users;
import com.dorrorel.im.testing.AppTest;
import com.dorrorel.im.testing.Server;
import com.dorrorel.im.tools.ImUtils;
import com.dorrorel.im.view.TitleBar;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;


/** Screens of other versions that nothing starts, each started directly with the extras it reads. */
public class OtherVersionScreensTest extends AppTest {


    /** Registers a user and stores them as LoginActivity's login does (both stores), without the IM connection. */
    private static IM_Users signIn(String phone, String name) {
        // Every helper-registered user shares the password "secret1", the same type answer string
        // and a sex, so tests only vary phone and name.
        Server.register(phone, name, "secret1", "知性特质的哲学家型", "男");
        return signIn(phone, "secret1", false);
    }

    /**
     * Asks the Server to create a group owned by the given phone with an empty introduction, and
     * returns the new group's "Id" field from the JSON reply; tests use that id as the join number
     * and as the chat targetId.
     */
    private static String createGroup(String owner, String name) {
        String reply = Server.post("Type", "CreateGroup", "MyUserId", owner, "GroupName", name, "Introduce", "");
        return JsonParser.parseString(reply).getAsJsonObject().get("Id").getAsString();
    }

    /**
     * Casts the found view to TextView, so the id must point at a TextView or subclass such as
     * EditText or Button.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    /**
     * Compares against the latest toast only, so a later toast hides an earlier one; tests call
     * ShadowToast.reset where a stale toast with the same text could match too early.
     */
    private static void waitForToast(String text) {
        Server.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * getNextStartedActivity removes the intent it returns, so consecutive calls on one activity
     * see consecutive launches, such as the friend-request screen and then the login screen on the
     * home screen.
     */
    private static Intent next(Activity activity) {
        Server.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Both the friend and group screens use R.id.list_users for their pull-to-refresh list; the
     * inner ListView is what holds the adapter and takes item clicks.
     */
    private static ListView list(Activity activity) {
        return ((PullToRefreshListView) activity.findViewById(R.id.list_users)).getRefreshableView();
    }

    /** Ticks the given rows of the latest multi-choice dialog in turn (a row twice unticks it), then confirms. */
    private static void tickAndConfirm(int... rows) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        for (int row : rows) {
            dialog.getListView().performItemClick(null, row, row);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs work posted by the dialog's confirm handler before the
        // caller asserts on its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void homeShowsTheProfileRefreshedFromTheServerAndLogsOut() {
        signIn("13900150001", "小家");
        Server.post("Type", "UpdateMyInfo", "MyUserId", "13900150001", "City", "杭州市");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The name field only shows the age band and city after the profile is refreshed from the
        // Server, so waiting for "杭州市" proves the updated city came back from the server.
        Server.waitUntil(() -> text(home.view, R.id.tv_Name).equals("  |  90后  |  杭州市"));
        assertEquals("小家", text(home.view, R.id.tv_phone));
        assertEquals("INFP男", text(home.view, R.id.mTestType));
        // The RongContext current user is checked to confirm the screen set up the IM side with
        // the signed-in phone.
        assertEquals("13900150001", RongContext.getInstance().getCurrentUserInfo().getUserId());
        home.findViewById(R.id.friend_request).performClick();
        assertEquals(FriendRequestActivity.class.getName(), next(home).getComponent().getClassName());

        home.findViewById(R.id.button_exit).performClick();
        assertEquals(LoginActivity.class.getName(), next(home).getComponent().getClassName());
        // After logging out, the locally stored user id reads "0" rather than the phone.
        assertEquals("0", home.getLocalUser().getUser());
    }

    @Test
    public void buyingExperienceOnHomeStaysUnpaid() {
        signIn("13900150002", "小付");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.mRMoral).performClick();
        // The first dialog picks a kind and its ok button opens a second dialog for the amount;
        // confirming the amount dialog without a choice gives the prompt toast and no payment
        // attempt.
        Dialog kind = ShadowDialog.getLatestDialog();
        kind.findViewById(R.id.mType2).performClick();
        kind.findViewById(R.id.ok).performClick();
        Dialog amount = ShadowDialog.getLatestDialog();
        amount.findViewById(R.id.ok).performClick();
        assertEquals("请选择购买金额", ShadowToast.getTextOfLatestToast());
        amount.findViewById(R.id.mType3).performClick();
        amount.findViewById(R.id.ok).performClick();
        // Choosing an amount starts a WeChat payment, which fails under Robolectric, so the
        // expected outcome is the failure toast.
        waitForToast("调起微信支付失败");
    }

    @Test
    public void friendListShowsMyFriendsOpensAChatAndLeadsToFind() {
        signIn("13900150011", "小友");
        Server.register("13900150012", "阿朋", "secret1", "知性特质的哲学家型", "女");
        Server.befriend("13900150012", "13900150011");
        FriendActivity friends = Robolectric.buildActivity(FriendActivity.class).setup().get();
        ListView list = list(friends);
        // One friend yields two adapter rows here, with the friend at position 1, so clicks and
        // getView use index 1.
        Server.waitUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals("阿朋", text(list.getAdapter().getView(1, null, list), R.id.username));

        list.performItemClick(null, 1, 1);
        // Tapping the friend starts a chat whose URI carries the friend's phone as targetId, and
        // also stores the friend in GlobalItem.friend.
        assertEquals("13900150012", next(friends).getData().getQueryParameter("targetId"));
        assertEquals("13900150012", GlobalItem.friend.getPhone());
        ImUtils.findViewByClass(friends.view, TitleBar.class).getSendView().performClick();
        assertEquals(FindActivity.class.getName(), next(friends).getComponent().getClassName());
    }

    @Test
    public void aFailedRefreshOfTheFriendsOrGroupsStopsAndSaysSo() {
        signIn("13900150013", "小刷");
        Server.register("13900150014", "阿新", "secret1", "知性特质的哲学家型", "女");
        Server.befriend("13900150014", "13900150013");
        createGroup("13900150013", "刷新门");
        Activity[] screens = {Robolectric.buildActivity(FriendActivity.class).setup().get(),
                Robolectric.buildActivity(GroupActivity.class).setup().get()};
        for (Activity screen : screens) {
            // Waits for the first load on each screen so the failed pull is the one under test;
            // both screens reach a list count of 2 with one friend or one group.
            Server.waitUntil(() -> list(screen).getCount() == 2);
            PullToRefreshListView pull = screen.findViewById(R.id.list_users);
            // Clearing earlier toasts keeps the wait below from matching a failure toast left by
            // the previous screen in the loop.
            ShadowToast.reset();
            offline(() -> FriendsTest.pullDown(pull));
            waitForToast("加载失败");
            // The header being hidden shows the refresh spinner was stopped after the failure
            // rather than left running.
            assertFalse(pull.isHeaderShown());
        }
    }

    /** The phone book: two contacts, 阿姨 (id 1) and 表哥 (id 2), one number each. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A path starting with /contacts is the people query; any other path is treated as a
            // phone-number query for one person.
            if (uri.getPath().startsWith("/contacts")) {
                MatrixCursor people = new MatrixCursor(new String[]{"_id", "display_name"});
                people.addRow(new Object[]{1, "阿姨"});
                people.addRow(new Object[]{2, "表哥"});
                return people;
            }
            MatrixCursor numbers = new MatrixCursor(new String[]{"data1"});
            // The person is told apart by how the selection string ends: ending in "=1" returns
            // the first contact's number 13900150028, anything else returns 13900150029.
            numbers.addRow(new Object[]{selection.endsWith("=1") ? "13900150028" : "13900150029"});
            return numbers;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void findTextsTheTickedContactsSharesTheTestAndLeadsToFindFriend() {
        IM_Users me = signIn("13900150021", "小发");
        // Registering under ContactsContract.AUTHORITY makes the screen's contact queries reach
        // the fixed phone book above.
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
        FindActivity find = Robolectric.buildActivity(FindActivity.class).setup().get();
        find.findViewById(R.id.lay_mbti).performClick();
        // Row 1 is ticked, row 0 ticked and then unticked, leaving only row 1 (id 2), whose number
        // query returns 13900150029, which the SMS assert then expects.
        tickAndConfirm(1, 0, 0);
        SmsManager sms = SmsManager.getDefault();
        assertEquals("13900150029", shadowOf(sms).getLastSentTextMessageParams().getDestinationAddress());
        // The texted link ends in the sender's own user id, so a recipient's answers can be tied
        // back to who invited them.
        assertTrue(shadowOf(sms).getLastSentTextMessageParams().getText().endsWith("t=" + me.getUser()));

        find.findViewById(R.id.lay_share).performClick();
        // The share click is read without next(), taking whatever intent is queued right after the
        // click; it must be the system chooser.
        Intent share = shadowOf(find).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        find.findViewById(R.id.lay_friend).performClick();
        assertEquals(FindFirendActivity.class.getName(), next(find).getComponent().getClassName());
    }

    @Test
    public void findFriendSendsARequestByIdOnlyOnce() {
        signIn("13900150031", "小找");
        Server.register("13900150032", "阿寻", "secret1", "知性特质的哲学家型", "女");
        // The user's UserCode comes from the Server so the search can use the code form "80" plus
        // code, the same form AddFriendActivity shows as the id.
        String code = JsonParser.parseString(Server.post("Type", "GetUser", "UserId", "13900150032"))
                .getAsJsonObject().get("UserCode").getAsString();
        FindFirendActivity find = Robolectric.buildActivity(FindFirendActivity.class).setup().get();
        find.findViewById(R.id.btn_selectKey).performClick();
        // An empty search box is rejected with a prompt toast before any request is sent.
        assertEquals("请输入要查询的好友", ShadowToast.getTextOfLatestToast());
        type(find, R.id.ed_keys, "80" + code);
        find.findViewById(R.id.btn_selectKey).performClick();
        waitForToast("添加好友成功！");
        assertTrue(find.isFinishing());
        assertTrue(Server.post("Type", "GetRequestMe", "MyUserId", "13900150032").contains("13900150031"));

        // A fresh screen repeats the request for the same user, this time searched by phone; the
        // Server refuses it, so the failure toast shows and the screen stays open.
        FindFirendActivity again = Robolectric.buildActivity(FindFirendActivity.class).setup().get();
        type(again, R.id.ed_keys, "13900150032");
        again.findViewById(R.id.btn_selectKey).performClick();
        waitForToast("添加好友失败！");
        assertFalse(again.isFinishing());
    }

    @Test
    public void addFriendShowsTheUserAndSendsARequest() {
        signIn("13900150041", "小加");
        Server.register("13900150042", "阿添", "secret1", "知性特质的哲学家型", "女");
        // AddFriendActivity reads the user to show from GlobalItem.friend, so the Server's GetUser
        // reply is parsed into IM_Users before the screen is built.
        GlobalItem.friend = new Gson().fromJson(Server.post("Type", "GetUser", "UserId", "13900150042"), IM_Users.class);
        AddFriendActivity add = Robolectric.buildActivity(AddFriendActivity.class).setup().get();
        TextView name = (TextView) add.view.findViewWithTag("username");
        // The request area and the name are filled in after the screen's own load finishes, so
        // both are awaited together.
        Server.waitUntil(() -> add.findViewById(R.id.lay_request).getVisibility() == View.VISIBLE
                && name.getText().toString().equals("阿添"));
        assertEquals("80" + GlobalItem.friend.getUserCode(), ((TextView) add.view.findViewWithTag("showId")).getText().toString());

        add.findViewById(R.id.btn_Enter).performClick();
        waitForToast("Request Success! ");
        assertTrue(add.isFinishing());
        assertTrue(Server.post("Type", "GetRequestMe", "MyUserId", "13900150042").contains("13900150041"));
    }

    @Test
    public void joiningAGroupByNumberFromGroupsPlusAddsItToTheList() {
        signIn("13900150051", "小群");
        Server.register("13900150052", "门主", "secret1", "知性特质的哲学家型", "女");
        createGroup("13900150051", "老地方");
        String other = createGroup("13900150052", "新天地");
        GroupActivity groups = Robolectric.buildActivity(GroupActivity.class).setup().get();
        ListView list = list(groups);
        Server.waitUntil(() -> list.getAdapter().getCount() == 2);

        ImUtils.findViewByClass(groups.view, TitleBar.class).getSendView().performClick();
        // The groups screen opens FindGroupActivity for a result; the captured intent is used to
        // build that screen and later to route its result back.
        ShadowActivity.IntentForResult request = shadowOf(groups).getNextStartedActivityForResult();
        FindGroupActivity find = Robolectric.buildActivity(FindGroupActivity.class, request.intent).setup().get();
        find.findViewById(R.id.btn_selectKey).performClick();
        assertEquals("请输入要加入的传送门号", ShadowToast.getTextOfLatestToast());
        // A number that matches no group gives the not-found toast, and the screen stays usable
        // for the next attempt.
        type(find, R.id.ed_keys, "987654");
        find.findViewById(R.id.btn_selectKey).performClick();
        waitForToast("传送门不存在");
        type(find, R.id.ed_keys, other);
        find.findViewById(R.id.btn_selectKey).performClick();
        waitForToast("Join Group Success! ");
        assertTrue(find.isFinishing());

        // The finished screen's result code and intent are fed back to the groups screen, which
        // triggers the reload that grows the list from 2 rows to 3.
        shadowOf(groups).receiveResult(request.intent, shadowOf(find).getResultCode(), shadowOf(find).getResultIntent());
        Server.waitUntil(() -> list.getAdapter().getCount() == 3);
        // The joined group lands at position 2; tapping it opens its chat with the group id as
        // targetId and stores the group in GlobalItem.group.
        list.performItemClick(null, 2, 2);
        assertEquals(other, next(groups).getData().getQueryParameter("targetId"));
        assertEquals("新天地", GlobalItem.group.getGroupName());
    }

    /**
     * OptionGropuActivity reads the group from GlobalItem.group, so it is fetched by id first; the
     * member adapter is only set once the member load returns, hence the wait.
     */
    private static OptionGropuActivity openGroupOptions(String groupId) {
        GlobalItem.group = new Gson().fromJson(Server.post("Type", "GetGroupById", "GroupId", groupId), IM_Group.class);
        OptionGropuActivity options = Robolectric.buildActivity(OptionGropuActivity.class).setup().get();
        ListView members = (ListView) options.findViewById(R.id.school_friend_member);
        Server.waitUntil(() -> members.getAdapter() != null);
        return options;
    }

    @Test
    public void groupOptionsListMembersAToZAndLetTheOwnerInviteAndDismiss() {
        signIn("13900150061", "Zoe");
        Server.register("13900150062", "阿明", "secret1", "知性特质的哲学家型", "男");
        Server.register("13900150063", "Bob", "secret1", "知性特质的哲学家型", "男");
        Server.register("13900150064", "Carl", "secret1", "知性特质的哲学家型", "男");
        Server.register("13900150065", "Dan", "secret1", "知性特质的哲学家型", "男");
        // Only the two befriended users can be invited; the registered user with no link to the
        // owner exists only to sort among the members and stays outside the group.
        Server.befriend("13900150064", "13900150061");
        Server.befriend("13900150065", "13900150061");
        String id = createGroup("13900150061", "字母门");
        Server.post("Type", "JoinGroup", "MyUserId", "13900150063", "GroupId", id);
        Server.post("Type", "JoinGroup", "MyUserId", "13900150062", "GroupId", id);
        OptionGropuActivity options = openGroupOptions(id);
        ListView members = (ListView) options.findViewById(R.id.school_friend_member);
        String[] names = new String[members.getAdapter().getCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = text(members.getAdapter().getView(i, null, members), R.id.username);
        }
        // Members are the owner plus the two who joined, shown with the Chinese name first and
        // then the Latin names A to Z; the owner's row is third.
        assertEquals("阿明,Bob,Zoe", String.join(",", names));
        // The owner gets no quit button, only invite and dismiss.
        assertEquals(View.GONE, options.findViewById(R.id.btnExit).getVisibility());

        options.findViewById(R.id.btnFriend).performClick();
        Server.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // Ticking rows 0 and 1 and unticking row 0 invites only the friend in row 1, so the Server
        // then lists 13900150065 in the group but not 13900150064.
        tickAndConfirm(0, 1, 0);
        waitForToast("成功邀请好友");
        String now = Server.post("Type", "GetGroupUsers", "GroupId", id);
        assertTrue(now.contains("13900150065") && !now.contains("13900150064"));

        options.findViewById(R.id.btnOver).performClick();
        waitForToast("传送门已解散");
        assertTrue(options.isFinishing());
    }

    @Test
    public void aGroupMemberCanOnlyQuitTheGroup() {
        signIn("13900150066", "小员");
        Server.register("13900150067", "门主", "secret1", "知性特质的哲学家型", "女");
        String id = createGroup("13900150067", "退出门");
        Server.post("Type", "JoinGroup", "MyUserId", "13900150066", "GroupId", id);
        OptionGropuActivity options = openGroupOptions(id);
        // A plain member sees neither the invite nor the dismiss button, leaving quit as the only
        // action.
        assertEquals(View.GONE, options.findViewById(R.id.btnFriend).getVisibility());
        assertEquals(View.GONE, options.findViewById(R.id.btnOver).getVisibility());

        options.findViewById(R.id.btnExit).performClick();
        waitForToast("Quit Group Success! ");
        assertTrue(options.isFinishing());
        // After quitting, the member's group list no longer holds the group's name.
        assertFalse(Server.post("Type", "GetMyGroup", "MyUserId", "13900150066").contains("退出门"));
    }

    /**
     * CodeActivity reads "Type" to choose the flow and "phone" for the number; the code is
     * requested at once, so callers only wait for its outcome.
     */
    private static CodeActivity askForCode(String type, String phone) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CodeActivity.class)
                .putExtra("Type", type).putExtra("phone", phone);
        CodeActivity code = Robolectric.buildActivity(CodeActivity.class, intent).setup().get();
        code.findViewById(R.id.btn_getCode).performClick();
        return code;
    }

    @Test
    public void codeScreenTextsACodeThatLeadsToRegisteringOrResetting() {
        Server.register("13900150072", "已注册", "secret1", "知性特质的哲学家型", "男");
        CodeActivity reg = askForCode("Reg", "13900150071");
        Server.waitUntil(() -> reg.findViewById(R.id.lay_code).getVisibility() == View.VISIBLE);
        assertEquals("验证码已经发送", ShadowToast.getTextOfLatestToast());
        // Three seconds of main-looper time pass to show the screen does not fill in the code by
        // itself; the box is still empty afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("", text(reg.view, R.id.ed_code)); // the user types the texted code
        // The Server's /api/last endpoint returns the last code texted to the phone, which the
        // test types as a user would.
        String sent = Server.get("/api/last?phone=13900150071");
        // Appending "0" makes a wrong code, which is rejected locally with a toast and no launch.
        type(reg, R.id.ed_code, sent + "0");
        reg.findViewById(R.id.btn_checkReg).performClick();
        assertEquals("您输入的验证码有误", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.ed_code, sent);
        reg.findViewById(R.id.btn_checkReg).performClick();
        Intent toReg = next(reg);
        assertEquals(RegActivity.class.getName(), toReg.getComponent().getClassName());
        assertEquals("13900150071", toReg.getStringExtra("phone"));

        // The "Reg" flow refuses a phone that is already registered, while the "Pwd" flow below
        // needs one and leads to the reset screen.
        askForCode("Reg", "13900150072");
        waitForToast("该手机号码已经被注册");
        CodeActivity reset = askForCode("Pwd", "13900150072");
        Server.waitUntil(() -> reset.findViewById(R.id.lay_code).getVisibility() == View.VISIBLE);
        type(reset, R.id.ed_code, Server.get("/api/last?phone=13900150072"));
        reset.findViewById(R.id.btn_checkReg).performClick();
        Intent toReset = next(reset);
        assertEquals(ReSetActivity.class.getName(), toReset.getComponent().getClassName());
        assertEquals("13900150072", toReset.getStringExtra("phone"));
    }

    @Test
    public void verifyScreenChecksTheTextedCodeBeforeRegistering() {
        Server.register("13900150082", "已注册", "secret1", "知性特质的哲学家型", "男");
        VerifyAct verify = Robolectric.buildActivity(VerifyAct.class).setup().get();
        // A ten-digit number fails the local phone check before any request is sent.
        type(verify, R.id.mPhone, "1390015008");
        verify.findViewById(R.id.mGetVerify).performClick();
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        type(verify, R.id.mPhone, "13900150082");
        verify.findViewById(R.id.mGetVerify).performClick();
        waitForToast("该手机号码已经被注册");

        type(verify, R.id.mPhone, "13900150081");
        verify.findViewById(R.id.mGetVerify).performClick();
        waitForToast("验证码已经发送");
        type(verify, R.id.mVerify, "0");
        verify.findViewById(R.id.mConfirm).performClick();
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        type(verify, R.id.mVerify, Server.get("/api/last?phone=13900150081"));
        // The right code typed with a different phone is rejected, so the code stays bound to the
        // number it was sent to.
        type(verify, R.id.mPhone, "13900150083");
        verify.findViewById(R.id.mConfirm).performClick();
        assertEquals("手机号不一致", ShadowToast.getTextOfLatestToast());
        type(verify, R.id.mPhone, "13900150081");
        verify.findViewById(R.id.mConfirm).performClick();
        Intent toReg = next(verify);
        assertEquals(RegActivity.class.getName(), toReg.getComponent().getClassName());
        assertEquals("13900150081", toReg.getStringExtra("phone"));
    }

    /**
     * Opens the reset screen for a phone, fills both password fields and presses ok, returning the
     * screen so callers can wait on its next launch.
     */
    private static ReSetActivity reset(String phone, String password, String repeat) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReSetActivity.class).putExtra("phone", phone);
        ReSetActivity reset = Robolectric.buildActivity(ReSetActivity.class, intent).setup().get();
        type(reset, R.id.newpwd, password);
        type(reset, R.id.repeat_newpwd, repeat);
        reset.findViewById(R.id.btn_ok).performClick();
        return reset;
    }

    @Test
    public void resetSetsTheNewPasswordAndReturnsToLoginWithIt() {
        Server.register("13900150091", "小重", "secret1", "知性特质的哲学家型", "男");
        // "short" has five characters, below the six-character minimum.
        reset("13900150091", "short", "short");
        assertEquals("密码 不能小于6位数", ShadowToast.getTextOfLatestToast());
        reset("13900150091", "newpass1", "newpass2");
        assertEquals("两次新密码不一致", ShadowToast.getTextOfLatestToast());
        // The phone was never registered, so the Server refuses the reset and the failure toast
        // appears.
        reset("13900150099", "newpass1", "newpass1");
        waitForToast("密码重置不成功");

        Intent toLogin = next(reset("13900150091", "newpass1", "newpass1"));
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        // LoginActivity built from the returned intent shows the phone and the new password
        // already filled in.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        assertEquals("13900150091", text(login.view, R.id.mPhone));
        assertEquals("newpass1", text(login.view, R.id.mPwd));
        // Logging in with the new password no longer yields the empty "{}" reply.
        assertNotEquals("{}", Server.post("Type", "Login", "phone", "13900150091", "password", "newpass1"));
    }

    @Test
    public void typeTestAsksTheServersQuestionsAndHandsBackTheType() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TestActivity.class)
                .putExtra("phone", "13900150101").putExtra("sex", "男");
        // With the Server unreachable, the screen loads no questions and shows the retry toast;
        // the answer click must then do nothing harmful.
        offline(() -> {
            TestActivity unloaded = Robolectric.buildActivity(TestActivity.class, intent).setup().get();
            waitForToast("获取数据异常请重新打开");
            unloaded.findViewById(R.id.btnA).performClick(); // no question to answer
        });
        TestActivity test = Robolectric.buildActivity(TestActivity.class, intent).setup().get();
        JsonArray questions = JsonParser.parseString(Server.post("Type", "GetQuestions")).getAsJsonArray();
        for (int i = 0; i < 12; i++) {
            JsonObject q = questions.get(i).getAsJsonObject();
            // Titles number the questions from 1, so question index 0 is shown as "1、" and its
            // text.
            String title = (i + 1) + "、" + q.get("question").getAsString();
            Server.waitUntil(() -> text(test.view, R.id.tv_title).equals(title));
            assertEquals("  A、" + q.get("a1").getAsString(), text(test.view, R.id.btnA));
            // Even indexes answer A and odd ones B, so the twelve answers alternate A, B, A and so
            // on.
            test.findViewById(i % 2 == 0 ? R.id.btnA : R.id.btnB).performClick();
        }
        Server.waitUntil(test::isFinishing);
        // The screen finishes with result code 101010 and the four-letter type in the "mbit"
        // extra, which the Server has also stored for the phone.
        assertEquals(101010, shadowOf(test).getResultCode());
        String type = shadowOf(test).getResultIntent().getStringExtra("mbit");
        assertEquals(4, type.length());
        assertTrue(Server.post("Type", "GetSMA", "Phone", "13900150101").contains(type));
    }

    @Test
    public void subConversationListConnectsAndNamesMyGroups() {
        signIn("13900150111", "小子");
        String id = createGroup("13900150111", "子会话门");
        SubConversationListActivtiy sub = Robolectric.buildActivity(SubConversationListActivtiy.class).setup().get();
        // Group info is filled in after the screen connects and fetches the user's groups, so the
        // wait ends once the new group's info can be looked up.
        Server.waitUntil(() -> sub.getGroupInfo(id) != null);
        assertNotNull(RongIM.getInstance().getRongIMClient());
        assertEquals("子会话门", RongIM.getInstance().getGroupInfo(id).getName());
    }
}
