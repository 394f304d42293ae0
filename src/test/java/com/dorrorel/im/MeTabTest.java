/*
 * Exercises the fourth tab and the screens it opens: profile edits (avatar, nickname, sex, age,
 * city and type), report web pages, sound settings, experience purchase and the wallet. Each test
 * logs in through the real login screen, drives the UI, and checks results both on screen and in
 * the server's GetUser reply. The profile controller is kept in a field so a test can pause and
 * resume the same screen, which makes it reload after a child page saves. Toasts are reset where a
 * wait must not match one already shown.
 */
package com.dorrorel.im;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dorrorel.im.friend.FriendAct;
import com.dorrorel.im.global.GlobalItem;
import com.dorrorel.im.model.IM_Users;
import com.dorrorel.im.testing.AppTest;
import com.dorrorel.im.testing.Server;
import com.dorrorel.im.tools.ImUtils;
import com.dorrorel.im.tools.PrefsUtil;
import com.dorrorel.im.view.TitleBar;
import com.mrwujay.cascade.activity.CityMainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;

import io.rong.imkit.RongContext;

public class MeTabTest extends AppTest {
    /** A 1x1 PNG: the picture the album, the camera and the crop hand back. */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    /**
     * Set by openMyTab; the first test switches its radio buttons to leave and re-enter the tab.
     */
    private MainActivity main;
    /**
     * Set by openProfile. backToProfileShows pauses and resumes this same screen, so openProfile
     * must run first.
     */
    private ActivityController<UserInfoAct> profile;


    /** Registers the user, logs in on LoginActivity and opens MainActivity's fourth tab. */
    private MyAct openMyTab(String phone) {
        // The nickname is 阿 plus the last four digits, so 13900140001 gives 阿0001. The password is
        // pw followed by the phone.
        Server.register(phone, "阿" + phone.substring(7), "pw" + phone, "知性特质的哲学家型", "男");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.mPhone)).setText(phone);
        ((EditText) login.findViewById(R.id.mPwd)).setText("pw" + phone);
        login.findViewById(R.id.mLogin).performClick();
        Server.waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity())
                .setup().get();
        ((RadioButton) main.findViewById(R.id.home_tab_four)).setChecked(true);
        MyAct my = (MyAct) main.getLocalActivityManager().getActivity(MainActivity.TAB_FOUR);
        // The experience text fills only once the tab's user data has loaded.
        Server.waitUntil(() -> text(my, R.id.mMoral).length() > 0);
        return my;
    }

    /** Opens the profile screen from "my page" and waits for its login to fill it. */
    private UserInfoAct openProfile(String phone) {
        MyAct my = openMyTab(phone);
        my.findViewById(R.id.mUserInfo).performClick();
        profile = Robolectric.buildActivity(UserInfoAct.class, next(my, UserInfoAct.class)).setup();
        UserInfoAct info = profile.get();
        Server.waitUntil(() -> text(info, R.id.mName).length() > 0);
        return info;
    }

    /** Back on the profile screen from one of its pages: it logs in again and shows what the server holds. */
    private void backToProfileShows(int id, String value) {
        // Pausing and resuming makes the screen log in again and redraw, so the wait ends when the
        // server's value shows.
        UserInfoAct info = profile.pause().resume().get();
        Server.waitUntil(() -> text(info, id).equals(value));
    }

    private static String title(Activity activity) {
        // Finds the screen's TitleBar anywhere under the decor view.
        return ImUtils.findViewByClass(activity.getWindow().getDecorView(), TitleBar.class).getTitle();
    }

    private static Intent next(Activity from, Class<?> expected) {
        // Pops the intent and fails when nothing was started or a different screen was.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String serverUser(String phone) {
        return Server.post("Type", "GetUser", "UserId", phone);
    }

    @Test
    public void myPageShowsTheProfileAndLoggingInAgainRefreshesTheExperience() {
        MyAct my = openMyTab("13900140001");
        // tv_phone shows the nickname, not the phone.
        assertEquals("阿0001", text(my, R.id.tv_phone));
        // Shows the age band, then the upper-cased type code with the sex, then the default city.
        assertEquals("90后 | " + GlobalItem.imUsers.getMBTICode().toUpperCase() + "男 | 深圳市", text(my, R.id.mOther));
        String before = GlobalItem.imUsers.getMoral();
        assertEquals("(经验值：" + before + ")", text(my, R.id.mMoral));

        // Posting raises the experience. Leaving the tab and checking it again refreshes the text.
        Server.post("Type", "SetTalkAbout", "MyUserId", "13900140001", "Talk", "今天", "Position", "");
        ((RadioButton) main.findViewById(R.id.home_tab_three)).setChecked(true);
        ((RadioButton) main.findViewById(R.id.home_tab_four)).setChecked(true);
        Server.waitUntil(() -> !text(my, R.id.mMoral).equals("(经验值：" + before + ")"));
        // The new value is compared as a number against the old one.
        assertTrue(Integer.parseInt(GlobalItem.imUsers.getMoral()) > Integer.parseInt(before));
    }

    @Test
    public void theAvatarFromTheAlbumOrTheCameraIsCroppedUploadedAndShown() throws Exception {
        UserInfoAct info = openProfile("13900140003");
        ShadowActivity screen = shadowOf(info);
        // The file that the album's result points at.
        File picked = new File(info.getCacheDir(), "picked.png");
        Files.write(picked.toPath(), PNG);

        info.findViewById(R.id.mLayAvatar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.mOpenAlbum).performClick();
        Intent album = screen.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, album.getAction());
        // The album result triggers a crop request rather than an upload.
        screen.receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = screen.getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // Writes the PNG where the crop was told to save, as the crop screen would.
        Files.write(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), PNG);
        // A null result after RESULT_OK is enough, because the screen reads the crop's output file
        // itself.
        screen.receiveResult(crop, Activity.RESULT_OK, null);
        Server.waitUntil(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        String portrait = info.getLocalUser().getPortrait();
        assertTrue(serverUser("13900140003").contains(portrait));
        // The new portrait address is saved in the config preferences under user_info as well as
        // on the server.
        assertEquals(portrait, ((IM_Users) new PrefsUtil(info, "config").getObject("user_info")).getPortrait());
        assertNotNull(((ImageView) info.findViewById(R.id.mAvatar)).getDrawable());

        // Cleared so the wait below cannot match the first upload's toast.
        ShadowToast.reset();
        // Registered before the camera flow, which asks the media scanner about the camera's
        // output file.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        info.findViewById(R.id.mLayAvatar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.mOpenCamera).performClick();
        Intent camera = screen.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // 300 * 1024 = 307200 bytes: the PNG followed by zero padding from Arrays.copyOf.
        byte[] photo = Arrays.copyOf(PNG, 300 * 1024); // a photo larger than the 200 KB the upload reads at a time
        Files.write(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), photo);
        screen.receiveResult(camera, Activity.RESULT_OK, null);
        crop = screen.getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // Nothing is written to this crop's output. The bytes downloaded below match the camera
        // file exactly, all 307200 of them, across more than one upload read.
        screen.receiveResult(crop, Activity.RESULT_OK, null);
        Server.waitUntil(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        String newPortrait = info.getLocalUser().getPortrait();
        assertFalse(newPortrait.equals(portrait));
        try (InputStream in = new URL(newPortrait).openStream()) {
            assertArrayEquals(photo, in.readAllBytes());
        }

        // A crop the user cancels uploads nothing.
        info.findViewById(R.id.mLayAvatar).performClick();
        Dialog choice = ShadowDialog.getLatestDialog();
        choice.findViewById(R.id.mOpenAlbum).performClick();
        screen.receiveResult(screen.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // Cancelling the crop returns to the screen.
        screen.receiveResult(screen.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // No dialog newer than the avatar choice was shown.
        assertSame(choice, ShadowDialog.getLatestDialog());
    }

    /** The device's media scanner, which Android asks about a camera's file:// output: the file stays where it is. */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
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
    public void theNicknameIsSavedAndAnEmptyOneIsRefused() {
        UserInfoAct info = openProfile("13900140004");
        // The IM context starts with this user as the current user.
        assertEquals("13900140004", RongContext.getInstance().getCurrentUserInfo().getUserId());
        info.findViewById(R.id.mLayName).performClick();
        ModifyNameAct modify = Robolectric.buildActivity(ModifyNameAct.class, next(info, ModifyNameAct.class)).setup().get();
        EditText name = modify.findViewById(R.id.mName);
        TextView ok = ImUtils.findViewByClass(modify.getWindow().getDecorView(), TitleBar.class).getOptView();

        // An empty nickname is refused locally, and the screen stays open.
        ok.performClick();
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
        assertFalse(modify.isFinishing());

        name.setText("新名字");
        ok.performClick();
        Server.waitUntil(modify::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        backToProfileShows(R.id.mName, "新名字");
        assertTrue(serverUser("13900140004").contains("新名字"));
        // Saving also updates the IM context's current user name, keeping the same id.
        assertEquals("13900140004", RongContext.getInstance().getCurrentUserInfo().getUserId());
        assertEquals("新名字", RongContext.getInstance().getCurrentUserInfo().getName());
    }

    @Test
    public void sexAndAgeArePickedFromTheirLists() {
        UserInfoAct info = openProfile("13900140005");
        // A one-element array lets the lambda hand the intent out.
        Intent[] sexRow = new Intent[1];
        offline(() -> { // the screen's login gets no answer
            UserInfoAct early = Robolectric.buildActivity(UserInfoAct.class).setup().get();
            // The sex row still opens its picker before the profile data arrives.
            early.findViewById(R.id.mLaySex).performClick();
            sexRow[0] = next(early, ModifyUserInfoAct.class);
        });
        // Row 1 saves 女, as the profile then shows.
        pickRow(sexRow[0], 1);
        backToProfileShows(R.id.mSex, "女");
        info.findViewById(R.id.mLayAge).performClick();
        // Row 4 saves 95后. The check after it shows that changing the age left the sex alone.
        pickRow(next(info, ModifyUserInfoAct.class), 4);
        backToProfileShows(R.id.mYear, "95后");
        assertEquals("女", text(info, R.id.mSex));
    }

    @Test
    public void aNameOrSexTheServerRefusesIsNotShownAsSaved() {
        IM_Users unknown = new IM_Users(); // no longer on the server, which answers 0
        unknown.setPhone("13900140099");
        GlobalItem.imUsers = unknown;
        ModifyNameAct modify = Robolectric.buildActivity(ModifyNameAct.class).setup().get();
        ((EditText) modify.findViewById(R.id.mName)).setText("新名字");
        ImUtils.findViewByClass(modify.getWindow().getDecorView(), TitleBar.class).getOptView().performClick();
        Server.waitUntil(() -> "修改失败".equals(ShadowToast.getTextOfLatestToast()));
        // A refused save keeps the screen open.
        assertFalse(modify.isFinishing());

        // Reset so the wait below needs a new failure toast.
        ShadowToast.reset();
        Intent intent = new Intent(modify, ModifyUserInfoAct.class).putExtra("type", "sex").putExtra("phone", "13900140099");
        ModifyUserInfoAct pick = Robolectric.buildActivity(ModifyUserInfoAct.class, intent).setup().get();
        ListView list = pick.findViewById(R.id.mList);
        // The row's real view is passed to the click, as pickRow does.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Server.waitUntil(() -> "修改失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pick.isFinishing());
    }

    /**
     * Builds the picker from the profile's intent, taps the row, and waits until the save closes
     * the screen.
     */
    private static void pickRow(Intent intent, int row) {
        ModifyUserInfoAct pick = Robolectric.buildActivity(ModifyUserInfoAct.class, intent).setup().get();
        ListView list = pick.findViewById(R.id.mList);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Server.waitUntil(pick::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theCityIsPickedOnTheCascadeScreen() {
        UserInfoAct info = openProfile("13900140006");
        // The city before any change.
        assertEquals("深圳市", text(info, R.id.mCity));
        info.findViewById(R.id.mLayCity).performClick();
        CityMainActivity city = Robolectric.buildActivity(CityMainActivity.class, next(info, CityMainActivity.class))
                .setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) city.findViewById(android.R.id.content)).getChildAt(0);
        root.getChildAt(1).performClick(); // 确定 on the first province and its first city
        Server.waitUntil(city::isFinishing);
        backToProfileShows(R.id.mCity, "北京市");
    }

    @Test
    public void theTypeIsRetakenOnTheTestPage() {
        UserInfoAct info = openProfile("13900140007");
        // The type name, followed by the upper-cased code in brackets.
        assertEquals("知性特质的哲学家型(" + GlobalItem.imUsers.getMBTICode().toUpperCase() + ")", text(info, R.id.mTestType));
        info.findViewById(R.id.mLayTestType).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs pending main-thread work before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult test = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(188, test.requestCode);
        String url = "http://www.site.example/mbti/dati_m.asp?mq=13900140007&age=90&sex=male";
        assertEquals(url, test.intent.getStringExtra("url"));
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, test.intent).setup().get();
        assertEquals("类型测试", title(web));
        String page = shadowOf((WebView) web.findViewById(R.id.mWebView)).getLastLoadedUrl();
        // WebViewActivity loads the same path and query, but on the test server instead of the
        // host in the url extra.
        assertEquals(Server.url() + "/mbti/dati_m.asp?mq=13900140007&age=90&sex=male", page);
        // Twelve answers of 1 give ENFJ, which the profile then shows with its type name.
        assertTrue(Server.submitTest(page, "111111111111").contains("ENFJ"));
        backToProfileShows(R.id.mTestType, "理性特质的教育家型(ENFJ)");
    }

    @Test
    public void theReportPagesOpenWithTheirAddressAndTitleAndShowTheUser() {
        MyAct my = openMyTab("13900140008");
        IM_Users me = GlobalItem.imUsers;
        // Parallel arrays holding each row, its expected title and the expected end of its url.
        int[] rows = {R.id.mLayLove, R.id.mLayMbti, R.id.mLayTest1, R.id.mLayTest3};
        String[] titles = {"爱情报告", "我的MBTI报告", "NFC非迫选性格测试", "我的第二步报告系列"};
        // The first two reports end with the account name, the NFC test with 80 before the user
        // code, and the second-step report with the phone.
        String[] ends = {"&user=" + me.getUser(), "&user=" + me.getUser(), "?mq=80" + me.getUserCode(),
                "?mobile=13900140008"};
        // Keeps the last row's intent for the page check after the loop.
        Intent page = null;
        for (int k = 0; k < rows.length; k++) {
            my.findViewById(rows[k]).performClick();
            page = next(my, WebViewActivity.class);
            assertEquals(titles[k], page.getStringExtra("title"));
            assertTrue(page.getStringExtra("url"), page.getStringExtra("url").endsWith(ends[k]));
        }
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        assertEquals("我的第二步报告系列", title(web));
        String address = shadowOf((WebView) web.findViewById(R.id.mWebView)).getLastLoadedUrl();
        assertEquals(Server.url() + "/mbti_step2/common2report/matchreport.asp?mobile=13900140008", address);
        // The page the test server returns names the user and the type.
        assertTrue(Server.get(address.substring(Server.url().length())).contains("阿0008：INFP（知性特质的哲学家型）"));
    }

    @Test
    public void soundAndVibrationBoxesAreStoredAndShownAgain() {
        MyAct my = openMyTab("13900140009");
        my.findViewById(R.id.mLaySetting).performClick();
        Intent settings = next(my, SettingActivity.class);
        SettingActivity set = Robolectric.buildActivity(SettingActivity.class, settings).setup().get();
        CheckBox voice = set.findViewById(R.id.voice);
        CheckBox shake = set.findViewById(R.id.shake);
        assertEquals("关闭声音", voice.getText().toString());
        assertTrue(voice.isChecked() && shake.isChecked()); // a fresh install is silent
        voice.performClick(); // sound on, vibration still off

        // A new settings screen reads the stored boxes back.
        set = Robolectric.buildActivity(SettingActivity.class, settings).setup().get();
        assertFalse(((CheckBox) set.findViewById(R.id.voice)).isChecked());
        assertTrue(((CheckBox) set.findViewById(R.id.shake)).isChecked());
        // ChatTest shows the notifications reading these values.
    }

    @Test
    public void experienceIsEarnedByPostingAndBuyingItEndsUnpaid() {
        UserInfoAct info = openProfile("13900140011");
        String moral = text(info, R.id.mMoral);
        info.findViewById(R.id.mLayMoral).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick(); // 老司机 is preselected
        // The preselected choice opens FriendAct rather than a payment.
        next(info, FriendAct.class);

        info.findViewById(R.id.mLayMoral).performClick();
        android.app.Dialog choose = ShadowDialog.getLatestDialog();
        choose.findViewById(R.id.mType2).performClick();
        choose.findViewById(R.id.ok).performClick();
        // The second choice leads to a payment dialog with amounts.
        android.app.Dialog pay = ShadowDialog.getLatestDialog();
        pay.findViewById(R.id.ok).performClick();
        // With no amount picked, the purchase is refused locally.
        assertEquals("请选择购买金额", ShadowToast.getTextOfLatestToast());
        pay.findViewById(R.id.mType1).performClick();
        pay.findViewById(R.id.ok).performClick();
        // Payment cannot start in the test, so nothing is paid.
        Server.waitUntil(() -> "调起微信支付失败".equals(ShadowToast.getTextOfLatestToast()));
        // The profile shows the raw Moral value, matched here against the server's JSON, so the
        // experience is unchanged.
        assertTrue(serverUser("13900140011").contains("\"Moral\":\"" + moral + "\""));
    }

    @Test
    public void theWalletOpensEmptyAndUnpaid() {
        MyAct my = openMyTab("13900140012");
        my.findViewById(R.id.mLayRed).performClick();
        // The wallet uses the framework AlertDialog, not the support one, hence ShadowAlertDialog.
        AlertDialog wallet = ShadowAlertDialog.getLatestAlertDialog();
        // A new user's balance starts at 0.00.
        assertTrue(shadowOf(wallet).getMessage().toString().startsWith("余额：0.00 元"));
    }
}
