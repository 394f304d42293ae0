/*
 * Robolectric tests that drive the moments feature end to end: the feed, publishing, likes and
 * comments, one's own posts grouped by day, the notice list, and paging. Each test seeds users and
 * posts through Server.register and Server.post, signs in with login, then builds activities with
 * Robolectric and clicks their views. The intent each screen starts is taken with
 * shadowOf(...).getNextStartedActivity() and either used to build the next screen or handed back
 * through receiveResult. Server.waitUntil polls until asynchronous work shows up in a view or on
 * the server. The item, feedSize and drag helpers turn post indexes into XRecyclerView rows and
 * fake pull gestures.
 */
package com.dorrorel.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dorrorel.im.db.DBManager;
import com.dorrorel.im.friend.FriendAct;
import com.dorrorel.im.friend.FriendMyAct;
import com.dorrorel.im.friend.FriendMyDetailAct;
import com.dorrorel.im.friend.ImageViewPagerAct;
import com.dorrorel.im.friend.MessageAct;
import com.dorrorel.im.friend.ImagePagerActivity;
import com.dorrorel.im.friend.PublishAct;
import com.dorrorel.im.friend.holder.FriendHolder;
import com.dorrorel.im.global.GlobalItem;
import com.dorrorel.im.model.Friend;
import com.dorrorel.im.model.IM_Users;
import com.dorrorel.im.testing.AppTest;
import com.dorrorel.im.testing.Server;
import com.dorrorel.im.view.CommentListView;
import com.google.gson.Gson;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.lidroid.xutils.Base64Util;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/**
 * Each test uses its own phone numbers, a pair or three per test, so users and posts seeded by one
 * test are told apart from another's in the shared Server and DBManager state.
 */
public class MomentsTest extends AppTest {
    /** A 1x1 PNG. */
    static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==";



    /** Registers and signs in as LoginActivity does: both user stores and GlobalItem. */
    private static IM_Users login(String phone, String name) {
        // Registers with the fixed password "pw" and a fixed profile; signIn is then called with
        // the same literal, so the two must stay equal.
        Server.register(phone, name, "pw", "知性特质的哲学家型", "男");
        return signIn(phone, "pw", false);
    }

    /** A moment posted on the server by a registered user; images are 1x1 PNGs. */
    private static String postAs(String phone, String text, int images) {
        // The text goes Base64Util-encoded, and the reply to SetTalkAbout is the new post's id,
        // which every image upload below names as TAId and which the method returns.
        String id = Server.post("Type", "SetTalkAbout", "MyUserId", phone, "Talk", Base64Util.encode(text), "Position", "深圳");
        for (int i = 0; i < images; i++) {
            // Num carries the total image count on every upload, not the index of the image; with
            // images = 0 the loop is skipped and the post is text only.
            Server.post("Type", "UpdateTalkImg", "MyUserId", phone, "TAId", id, "Icon", PNG, "Num", "" + images, "fileType", "jpg");
        }
        return id;
    }

    /**
     * Returns the holder of the post at the given feed index, or null while that row is not bound
     * to a FriendHolder.
     */
    private static FriendHolder item(FriendAct feed, int index) {
        XRecyclerView list = feed.findViewById(R.id.mRecycler);
        // Before the items: the refresh row and the header.
        list.scrollToPosition(index + 2);
        // Idling the main looper lets the scroll and layout pass run before the holder is looked
        // up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(index + 2);
        // Until the items arrive that place holds the footer.
        return holder instanceof FriendHolder ? (FriendHolder) holder : null;
    }

    private static String text(FriendHolder holder) {
        return holder.content.getText().toString();
    }

    private static int feedSize(FriendAct feed) {
        // The adapter count includes three rows that are not posts: the refresh row, the header
        // and the footer; e.g. 13 rows give 10 posts.
        return ((XRecyclerView) feed.findViewById(R.id.mRecycler)).getAdapter().getItemCount() - 3;
    }

    /**
     * Fakes a vertical finger drag at x = 100: one DOWN at fromY, ten MOVE events in equal steps
     * 10 ms apart, then UP at 120 ms. From 100 to 700 the moves land at 160, 220 and so on up to
     * 700. A downward drag (fromY < toY) pulls to refresh; an upward drag (400 to 100) scrolls
     * toward the end, where the next page is asked for.
     */
    private static void drag(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    @Test
    public void theFeedShowsTheCachedFirstPageThenRefreshesAndOpensProfilesAndImages() {
        String poster = "13900130001";
        // The poster posts the first moment before the reader signs in, so the first page cached
        // at MainActivity start already holds it.
        Server.register(poster, "阿杰", "pw", "知性特质的哲学家型", "男");
        postAs(poster, "第一条树洞", 2);
        login("13900130002", "读者");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity stores the first feed page in the FriendHolderDao under row id 1; waiting
        // for that row means the cache exists before the feed is opened.
        Server.waitUntil(() -> DBManager.getInstance().getDaoSession().getFriendHolderDao().loadByRowId(1L) != null);
        ((RadioButton) main.findViewById(R.id.home_tab_two)).setChecked(true);
        // The tab's activity is reached through LocalActivityManager under MainActivity.TAB_TWO;
        // clicking lay_baobao starts FriendAct, and that intent is used to build the feed.
        Activity friends = main.getLocalActivityManager().getActivity(MainActivity.TAB_TWO);
        friends.findViewById(R.id.lay_baobao).performClick();
        // Posted after the cache was filled, so this moment must not show until a refresh.
        postAs(poster, "第二条树洞", 0);

        // The cached first page is shown at once; the new post comes with pull to refresh.
        FriendAct feed = Robolectric.buildActivity(FriendAct.class, shadowOf(friends).getNextStartedActivity()).setup().get();
        // Post 0 is the first moment, which shows the cached page was used; a fresh fetch would
        // put the newer second moment at the top.
        assertEquals("第一条树洞", text(item(feed, 0)));
        drag(feed.findViewById(R.id.mRecycler), 100, 700);
        // After the pull, newest comes first: the second moment takes index 0 and pushes the first
        // to index 1.
        Server.waitUntil(() -> "第二条树洞".equals(text(item(feed, 0))));
        assertEquals("第一条树洞", text(item(feed, 1)));
        assertEquals("深圳", item(feed, 1).location.getText().toString());

        // A tap on the avatar starts FriendInfoActivity and puts the poster into
        // GlobalItem.friend, both checked below.
        item(feed, 1).userAvatar.performClick();
        Intent profile = shadowOf(feed).getNextStartedActivity();
        assertEquals(FriendInfoActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(poster, GlobalItem.friend.getPhone());
        // The image area lays its images out in rows; two images share the first row, and tapping
        // the second opens the pager with both URLs under "bigPhotos" and the starting "position"
        // 1.
        ViewGroup firstRow = (ViewGroup) item(feed, 1).mImage.getChildAt(0);
        assertEquals(2, firstRow.getChildCount());
        firstRow.getChildAt(1).performClick();
        Intent pager = shadowOf(feed).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
        assertEquals(2, pager.getStringArrayListExtra("bigPhotos").size());
        assertEquals(1, pager.getIntExtra("position", -1));
        // Building the pager from that intent checks that it starts with those extras.
        Robolectric.buildActivity(ImagePagerActivity.class, pager).setup();
    }

    @Test
    public void postingAMomentUploadsTheTextThenEachImageAndRefreshesTheFeed() throws Exception {
        // Publishing: the picker, the compose screen with adding and removing an image, the
        // empty-text check, the upload, and the feed refresh.
        IM_Users me = login("13900130011", "作者");
        // Storage and camera as granted when MainActivity asked at its start; location too.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        FriendAct feed = Robolectric.buildActivity(FriendAct.class).setup().get();

        feed.findViewById(R.id.publish).performClick();
        Intent picker = shadowOf(feed).getNextStartedActivity();
        assertEquals(MultiImageSelectorActivity.class.getName(), picker.getComponent().getClassName());
        // The picker is asked for at most six images.
        assertEquals(6, picker.getIntExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, 0));
        ArrayList<String> paths = new ArrayList<>();
        // Writes three real image files by decoding PNG into the app's files directory; the picker
        // result below hands back two of them and the compose screen's own picker the third.
        for (int i = 0; i < 3; i++) {
            File png = new File(feed.getFilesDir(), "pick" + i + ".png");
            Files.write(png.toPath(), java.util.Base64.getDecoder().decode(PNG));
            paths.add(png.getAbsolutePath());
        }
        shadowOf(feed).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT, new ArrayList<>(paths.subList(0, 2))));
        // Once the picker returns, the feed starts PublishAct with the chosen paths; the same
        // intent later carries PublishAct's result back to the feed.
        Intent compose = shadowOf(feed).getNextStartedActivity();
        PublishAct publish = Robolectric.buildActivity(PublishAct.class, compose).setup().get();
        // One more image is added, then taken out again.
        publish.findViewById(R.id.add_image).performClick();
        shadowOf(publish).receiveResult(shadowOf(publish).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT, new ArrayList<>(paths.subList(2, 3))));
        GridView grid = publish.findViewById(R.id.grid_image);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // The grid shows one cell per image, 2 + 1 = 3; deleting the third leaves 2 in the
        // adapter, and those two are what get uploaded.
        assertEquals(3, grid.getChildCount());
        grid.getChildAt(2).findViewById(R.id.item_delete).performClick();
        assertEquals(2, grid.getAdapter().getCount());

        publish.findViewById(R.id.publish).performClick();
        // With no text, publish only shows a prompt and sends nothing.
        assertEquals("请填写内容在发布", ShadowToast.getTextOfLatestToast());
        // Under Robolectric no location arrives, so the place stays empty.
        publish.findViewById(R.id.positionBtn).performClick();
        ((EditText) publish.findViewById(R.id.content)).setText("今天去爬山");
        publish.findViewById(R.id.publish).performClick();
        // Idling inside the poll lets the callbacks the upload posts to the main thread run
        // between checks; publish finishes only after the text and each image are sent.
        Server.waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return publish.isFinishing();
        });
        Intent result = shadowOf(publish).getResultIntent();
        // Hands PublishAct's result code and intent back to the feed under the compose request,
        // which shows the refresh toast and reloads.
        shadowOf(feed).receiveResult(compose, shadowOf(publish).getResultCode(), result);
        assertEquals("正在刷新...", ShadowToast.getTextOfLatestToast());
        Server.waitUntil(() -> "今天去爬山".equals(text(item(feed, 0))));
        // The location stays empty because no fix arrives; the author is the signed-in user and
        // the post carries the two images left in the grid.
        assertEquals("", item(feed, 0).location.getText().toString());
        assertEquals(2, ((ViewGroup) item(feed, 0).mImage.getChildAt(0)).getChildCount());
        assertEquals(me.getPhone(), item(feed, 0).friend.getPhone());
    }

    /** The post as the server has it (GetTalkInfoById). */
    private static Friend onServer(String id) {
        return new Gson().fromJson(Server.post("Type", "GetTalkInfoById", "TAId", id), Friend.class);
    }

    /**
     * Types the comment into the input and presses send, on whatever reply target or plain comment
     * the screen has chosen.
     */
    private static void send(Activity screen, String comment) {
        settle();
        // The detail screen ignores a second send within a second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((EditText) screen.findViewById(R.id.input)).setText(comment);
        screen.findViewById(R.id.sendButton).performClick();
    }

    @Test
    public void inTheFeedOneLikesUnlikesCommentsRepliesAndDeletesOnesOwnPost() {
        String other = "13900130021";
        Server.register(other, "阿杰", "pw", "知性特质的哲学家型", "男");
        // The other user's post gets one top-level comment, sent with an empty toUserId.
        String theirs = postAs(other, "阿杰的树洞", 0);
        Server.post("Type", "SetComment", "MyUserId", other, "TAId", theirs, "toUserId", "", "Comment", Base64Util.encode("沙发"));
        IM_Users me = login("13900130022", "小美");
        // Posted after the other post, so the feed lists it first: index 0 is the user's own post
        // and index 1 the other one.
        String mine = postAs(me.getPhone(), "小美的树洞", 0);
        FriendAct feed = Robolectric.buildActivity(FriendAct.class).setup().get();
        Server.waitUntil(() -> item(feed, 1) != null && "阿杰的树洞".equals(text(item(feed, 1))));

        FriendHolder post = item(feed, 1);
        // isShow opens the small popup whose like and comment buttons sit in popZanCommHolder.
        post.isShow.performClick();
        post.popZanCommHolder.likeBtn.performClick();
        Server.waitUntil(() -> "小美".equals(item(feed, 1).likeName.getText().toString()));
        // The like reaches the server as the first entry of Nice, with the signed-in user's phone.
        assertEquals(me.getPhone(), onServer(theirs).Nice.get(0).phone);
        item(feed, 1).isShow.performClick();
        // Once liked, the popup's like label switches to the cancel text, and pressing it again
        // unlikes: the like row hides and Nice is empty.
        assertEquals("取消", item(feed, 1).popZanCommHolder.likeText.getText().toString());
        item(feed, 1).popZanCommHolder.likeBtn.performClick();
        Server.waitUntil(() -> item(feed, 1).isShowLikeLayout.getVisibility() == View.GONE);
        assertTrue(onServer(theirs).Nice.isEmpty());

        // A reply to 阿杰's comment carries him as its target; a comment after it does not.
        item(feed, 1).commentLayout.getChildAt(0).performClick();
        // Tapping an existing comment makes the next send a reply to its author, shown in the
        // input's hint; the server stores the author's phone as ToPhone.
        assertEquals("回复阿杰：", ((EditText) feed.findViewById(R.id.input)).getHint().toString());
        send(feed, "谢谢");
        Server.waitUntil(() -> onServer(theirs).Comment.size() == 2);
        assertEquals(other, onServer(theirs).Comment.get(1).ToPhone);
        // Replies render as "name 回复 target: text", plain comments as "name: text", each appended
        // as a new row of commentLayout.
        assertEquals("小美 回复 阿杰: 谢谢", ((TextView) item(feed, 1).commentLayout.getChildAt(1)).getText().toString());
        item(feed, 1).isShow.performClick();
        item(feed, 1).popZanCommHolder.commentBtn.performClick();
        // An empty comment only raises the prompt toast and reaches no server; the comment count
        // stays at 2 until the next send.
        send(feed, "");
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
        send(feed, "再来");
        Server.waitUntil(() -> onServer(theirs).Comment.size() == 3);
        // The comment started from the popup button has no target, so its ToPhone is empty even
        // right after a reply.
        assertEquals("", onServer(theirs).Comment.get(2).ToPhone);
        assertEquals("小美: 再来", ((TextView) item(feed, 1).commentLayout.getChildAt(2)).getText().toString());

        // Only one's own post offers 删除.
        assertEquals(View.GONE, item(feed, 1).mDelete.getVisibility());
        item(feed, 0).mDelete.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Server.waitUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        // Removing index 0 moves the other user's post up to index 0, and the server answers "0"
        // for the deleted id.
        assertEquals("阿杰的树洞", text(item(feed, 0)));
        assertEquals("0", Server.post("Type", "GetTalkInfoById", "TAId", mine));
    }

    @Test
    public void myPostsAreGroupedByDayAndOpenInThePagerWithLikesCommentsAndDelete() {
        String other = "13900130031";
        Server.register(other, "阿杰", "pw", "知性特质的哲学家型", "男");
        IM_Users me = login("13900130032", "小美");
        postAs(me.getPhone(), "我的第一条", 1);
        String second = postAs(me.getPhone(), "我的第二条", 2);
        // The other user comments on the second post only, so the detail opened from it starts
        // with one comment.
        Server.post("Type", "SetComment", "MyUserId", other, "TAId", second, "toUserId", "", "Comment", Base64Util.encode("好看"));

        MyAct my = Robolectric.buildActivity(MyAct.class).setup().get();
        my.findViewById(R.id.mLayBaoBao).performClick();
        FriendMyAct list = Robolectric.buildActivity(FriendMyAct.class, shadowOf(my).getNextStartedActivity()).setup().get();
        XRecyclerView days = list.findViewById(R.id.mRecycler);
        // Four rows: the refresh row, the header, one day row holding both of today's posts, and
        // the footer.
        Server.waitUntil(() -> days.getAdapter().getItemCount() == 4);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        FriendMyAct.FriendHolder today = (FriendMyAct.FriendHolder) days.findViewHolderForAdapterPosition(2);
        // The day row shows today's day of month padded to two digits and the month number with a
        // suffix; both come from LocalDate.now, so both posts must be dated today.
        assertEquals(String.format("%02d", LocalDate.now().getDayOfMonth()), today.mDay.getText().toString());
        assertEquals(LocalDate.now().getMonthValue() + "月", today.mMonth.getText().toString());
        assertEquals(2, today.mListView.getAdapter().getCount());

        // Row 0 of the day's inner list is the newer post, so the pager opens at "1/2" with the
        // second post's text.
        today.mListView.performItemClick(null, 0, 0);
        Intent open = shadowOf(list).getNextStartedActivity();
        ImageViewPagerAct pager = Robolectric.buildActivity(ImageViewPagerAct.class, open).setup().get();
        assertEquals("1/2", ((TextView) pager.findViewById(R.id.tv_pager)).getText().toString());
        assertEquals("我的第二条", ((TextView) pager.findViewById(R.id.mContent)).getText().toString());

        // The detail: GetTalkInfoById, like and unlike, a reply and a comment.
        pager.findViewById(R.id.openComment).performClick();
        Intent detailIntent = shadowOf(pager).getNextStartedActivity();
        // The detail fetches the post again, which is why the test waits for the comment list to
        // fill instead of reading it at once.
        FriendMyDetailAct detail = Robolectric.buildActivity(FriendMyDetailAct.class, detailIntent).setup().get();
        settle();
        CommentListView comments = detail.findViewById(R.id.commentLayout);
        Server.waitUntil(() -> comments.getChildCount() == 1);
        assertEquals("阿杰: 好看", ((TextView) comments.getChildAt(0)).getText().toString());
        // album_opt opens the menu holding toolbarLike and toolbarComment; it is clicked again
        // before each use.
        detail.findViewById(R.id.album_opt).performClick();
        detail.findViewById(R.id.toolbarLike).performClick();
        // The liker's name shows in the view at once, before the server has the like, which is
        // polled for after.
        assertEquals("小美", ((TextView) detail.findViewById(R.id.likes)).getText().toString());
        Server.waitUntil(() -> onServer(second).Nice.size() == 1);
        detail.findViewById(R.id.album_opt).performClick();
        detail.findViewById(R.id.toolbarLike).performClick();
        Server.waitUntil(() -> onServer(second).Nice.isEmpty());
        assertEquals(View.GONE, detail.findViewById(R.id.isShowLikeLayout).getVisibility());
        // Same reply and plain-comment rules as in the feed: a tap on a comment sets the target,
        // toolbarComment clears it, and an empty send only prompts.
        comments.getChildAt(0).performClick();
        assertEquals("回复阿杰：", ((EditText) detail.findViewById(R.id.input)).getHint().toString());
        send(detail, "谢谢");
        Server.waitUntil(() -> onServer(second).Comment.size() == 2);
        assertEquals(other, onServer(second).Comment.get(1).ToPhone);
        detail.findViewById(R.id.toolbarComment).performClick();
        send(detail, "");
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
        send(detail, "嗯");
        Server.waitUntil(() -> onServer(second).Comment.size() == 3);
        assertEquals("", onServer(second).Comment.get(2).ToPhone);
        // Leaving the detail sets a result, which is passed back to the pager under the intent
        // that opened the detail.
        detail.onBackPressed();
        shadowOf(pager).receiveResult(detailIntent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());

        // Delete from the pager; the list reloads page 1.
        pager.findViewById(R.id.mDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After a confirmed delete the pager finishes with a result; passing it to the list makes
        // the list reload its first page, leaving one post in today's row.
        Server.waitUntil(pager::isFinishing);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        shadowOf(list).receiveResult(open, shadowOf(pager).getResultCode(), null);
        Server.waitUntil(() -> {
            FriendMyAct.FriendHolder day = (FriendMyAct.FriendHolder) days.findViewHolderForAdapterPosition(2);
            return day != null && day.mListView.getAdapter().getCount() == 1;
        });
        // Deleting the last one leaves the list empty, with the tip.
        ((FriendMyAct.FriendHolder) days.findViewHolderForAdapterPosition(2)).mListView.performItemClick(null, 0, 0);
        Intent openLast = shadowOf(list).getNextStartedActivity();
        ImageViewPagerAct last = Robolectric.buildActivity(ImageViewPagerAct.class, openLast).setup().get();
        last.findViewById(R.id.mDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Server.waitUntil(last::isFinishing);
        shadowOf(list).receiveResult(openLast, shadowOf(last).getResultCode(), null);
        Server.waitUntil(() -> list.findViewById(R.id.tip).getVisibility() == View.VISIBLE);
        // With no posts left the list keeps only its three fixed rows and shows the tip.
        assertEquals(3, days.getAdapter().getItemCount());

        // Another user's posts, here none.
        IM_Users him = new IM_Users();
        him.setPhone(other);
        him.setUsername("阿杰");
        FriendMyAct his = Robolectric.buildActivity(FriendMyAct.class, new Intent().putExtra("user", him)).setup().get();
        Server.waitUntil(() -> "Ta还没有对树洞说过话，私聊可以提醒下Ta！^_^".equals(((TextView) his.findViewById(R.id.tip)).getText().toString()));
    }

    @Test
    public void noticesOfLikesAndCommentsShowAsBadgesAndReadingThemOpensThePost() {
        String fan = "13900130041";
        Server.register(fan, "阿杰", "pw", "知性特质的哲学家型", "男");
        IM_Users me = login("13900130042", "小美");
        String mine = postAs(me.getPhone(), "求点赞", 0);
        // flag "0" adds a like, and flag "1" further down takes it away; with the comment this
        // makes two notices for the post's owner.
        Server.post("Type", "SetNice", "MyUserId", fan, "TAId", mine, "flag", "0");
        Server.post("Type", "SetComment", "MyUserId", fan, "TAId", mine, "toUserId", "", "Comment", Base64Util.encode("赞"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for both the feed cache and MainActivity's notice badge, whose count is 2.
        Server.waitUntil(() -> DBManager.getInstance().getDaoSession().getFriendHolderDao().loadByRowId(1L) != null
                && main.findViewById(R.id.hasMsg).getVisibility() == View.VISIBLE);
        assertEquals("2", ((TextView) main.findViewById(R.id.mCount)).getText().toString());
        ((RadioButton) main.findViewById(R.id.home_tab_two)).setChecked(true);
        Activity friends = main.getLocalActivityManager().getActivity(MainActivity.TAB_TWO);
        assertEquals("2", ((TextView) friends.findViewById(R.id.msgCount)).getText().toString());
        // New notices make the cached feed stale.
        assertEquals(0L, (long) DBManager.getInstance().getDaoSession().getFriendHolderDao().loadByRowId(1L).getCreatetime());
        friends.findViewById(R.id.lay_baobao).performClick();
        FriendAct feed = Robolectric.buildActivity(FriendAct.class, shadowOf(friends).getNextStartedActivity()).setup().get();
        assertEquals("引爆中......燃烧引线约需3-5秒", ShadowToast.getTextOfLatestToast());
        Server.waitUntil(() -> item(feed, 0) != null && "求点赞".equals(text(item(feed, 0))));
        // The feed shows its own notice banner with the same count.
        assertEquals("2条新消息", ((TextView) feed.findViewById(R.id.msgCount)).getText().toString());

        // The list; a tap marks both notices of the post read and opens it.
        feed.findViewById(R.id.hasMsg).performClick();
        Intent listIntent = shadowOf(feed).getNextStartedActivity();
        ActivityController<MessageAct> notices = Robolectric.buildActivity(MessageAct.class, listIntent).setup();
        ListView rows = notices.get().findViewById(R.id.mList);
        assertEquals(2, rows.getAdapter().getCount());
        // One tap on a notice marks every notice of that post read and opens the post.
        rows.performItemClick(null, 0, 0);
        // A quick second tap finds the read notices gone from the list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        long t = SystemClock.uptimeMillis();
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 10, 0));
        // An empty GetMessageList reply shows that both notices were marked read on the server.
        Server.waitUntil(() -> "[]".equals(Server.post("Type", "GetMessageList", "Phone", me.getPhone())));
        FriendMyDetailAct detail = Robolectric.buildActivity(FriendMyDetailAct.class, shadowOf(notices.get()).getNextStartedActivity()).setup().get();
        settle();
        CommentListView comments = detail.findViewById(R.id.commentLayout);
        Server.waitUntil(() -> comments.getChildCount() == 1);
        comments.getChildAt(0).performClick();
        send(detail, "谢谢");
        // The feed takes the commented post from the detail.
        Server.waitUntil(() -> item(feed, 0).commentLayout.getChildCount() == 2);

        // Back in the feed, the messages and the posts shown are fetched again.
        Server.post("Type", "SetNice", "MyUserId", fan, "TAId", mine, "flag", "1");
        assertEquals(View.VISIBLE, item(feed, 0).isShowLikeLayout.getVisibility());
        detail.onBackPressed();
        // Pausing and resuming the notice list after the detail returns makes it finish; its
        // result, passed to the feed, makes the feed fetch its notices and shown posts again.
        notices.pause().resume();
        assertTrue(notices.get().isFinishing());
        shadowOf(feed).receiveResult(listIntent, shadowOf(notices.get()).getResultCode(), null);
        // After that fetch the like row and both notice badges are hidden.
        Server.waitUntil(() -> item(feed, 0).isShowLikeLayout.getVisibility() == View.GONE
                && feed.findViewById(R.id.hasMsg).getVisibility() == View.GONE
                && main.findViewById(R.id.hasMsg).getVisibility() == View.GONE);

        // MainActivity asks again every 30 s.
        Server.post("Type", "SetComment", "MyUserId", fan, "TAId", mine, "toUserId", "", "Comment", Base64Util.encode("不客气"));
        // Thirty seconds of looper time lets MainActivity's repeated notice check run; only the
        // one new comment is unread, so the badge shows 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        Server.waitUntil(() -> main.findViewById(R.id.hasMsg).getVisibility() == View.VISIBLE);
        assertEquals("1", ((TextView) main.findViewById(R.id.mCount)).getText().toString());
    }

    @Test
    public void theFeedLoadsTenPostsThenFiveMoreAfterTheLastWhenScrolledToItsEnd() {
        String poster = "13900130051";
        Server.register(poster, "阿杰", "pw", "知性特质的哲学家型", "男");
        // Twelve posts: one more than the first page of ten plus two left for the next page.
        for (int i = 1; i <= 12; i++) {
            postAs(poster, "第" + i + "条", 0);
        }
        login("13900130052", "小美");
        // No cached first page yet: the feed fetches it itself.
        FriendAct feed = Robolectric.buildActivity(FriendAct.class).setup().get();
        assertEquals("引爆中......燃烧引线约需3-5秒", ShadowToast.getTextOfLatestToast());
        // The first page holds the ten newest, from the twelfth down to the third.
        Server.waitUntil(() -> feedSize(feed) == 10);
        assertEquals("第12条", text(item(feed, 0)));
        assertEquals("第3条", text(item(feed, 9)));

        XRecyclerView list = feed.findViewById(R.id.mRecycler);
        // Scrolling to the last adapter position, the footer, puts the list at its end, where an
        // upward drag asks for the next page.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // With no network the page fails with a message, and scrolling asks for it again.
        offline(() -> {
            drag(list, 400, 100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        });
        Server.waitUntil(() -> "服务器开小差,请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        drag(list, 400, 100);
        // Idling inside the poll lets the loaded page reach the adapter.
        Server.waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return feedSize(feed) > 10;
        });
        // The list shows them at once: one more drag goes past the first of them.
        drag(list, 400, 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Post 10 sits at adapter position 12, so a last visible row past 12 means the list
        // scrolled beyond it and the new posts are shown.
        assertTrue(list.getChildAdapterPosition(list.getChildAt(list.getChildCount() - 1)) > 12);
        assertEquals("第2条", text(item(feed, 10)));
        assertEquals("第1条", text(item(feed, 11)));
    }

    @Test
    public void thePickerOpensOnceOnTheStorageGrantAndAFailedPublishKeepsTheText() throws Exception {
        login("13900130061", "作者");
        FriendAct feed = Robolectric.buildActivity(FriendAct.class).setup().get();
        // The two permissions the publish button asks for, in the order the results below are
        // given.
        String[] asked = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        // Storage refused, camera allowed: no picker; both allowed: one picker.
        feed.findViewById(R.id.publish).performClick();
        // The same request code is reused for both answers; the started activity taken next is the
        // system's permission screen, not the picker.
        int code = shadowOf(feed).getLastRequestedPermission().requestCode;
        shadowOf(feed).getNextStartedActivity(); // the system's permission dialog
        feed.onRequestPermissionsResult(code, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        // With storage denied no picker starts, even though the camera was granted.
        assertNull(shadowOf(feed).getNextStartedActivity());
        feed.findViewById(R.id.publish).performClick();
        shadowOf(feed).getNextStartedActivity();
        feed.onRequestPermissionsResult(code, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent picker = shadowOf(feed).getNextStartedActivity();
        // Both granted starts exactly one picker; a second getNextStartedActivity finds nothing.
        assertNull(shadowOf(feed).getNextStartedActivity());
        File png = new File(feed.getFilesDir(), "pick.png");
        Files.write(png.toPath(), java.util.Base64.getDecoder().decode(PNG));
        ArrayList<String> paths = new ArrayList<>();
        paths.add(png.getAbsolutePath());
        shadowOf(feed).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT, paths));
        PublishAct publish = Robolectric.buildActivity(PublishAct.class, shadowOf(feed).getNextStartedActivity()).setup().get();
        EditText content = publish.findViewById(R.id.content);
        content.setText("今天去爬山");
        offline(() -> publish.findViewById(R.id.publish).performClick());
        // Stops on whichever comes first: the screen finishing or the failure toast.
        Server.waitUntil(() -> publish.isFinishing() || "发布失败".equals(ShadowToast.getTextOfLatestToast()));
        // A failed publish keeps the screen open and the typed text in place.
        assertFalse(publish.isFinishing());
        assertEquals("今天去爬山", content.getText().toString());
    }

    @Test
    public void aFailedRefreshOfMyPostsSaysSoAndTheListCanBePulledAgain() {
        IM_Users me = login("13900130071", "小美");
        postAs(me.getPhone(), "我的第一条", 0);
        MyAct my = Robolectric.buildActivity(MyAct.class).setup().get();
        my.findViewById(R.id.mLayBaoBao).performClick();
        FriendMyAct list = Robolectric.buildActivity(FriendMyAct.class, shadowOf(my).getNextStartedActivity()).setup().get();
        XRecyclerView days = list.findViewById(R.id.mRecycler);
        Server.waitUntil(() -> days.getAdapter().getItemCount() == 4);
        // The pull done while offline gives the error toast; the list stays usable and a second
        // pull after a new post fetches it.
        offline(() -> drag(days, 100, 700));
        Server.waitUntil(() -> "服务器开小差,请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        postAs(me.getPhone(), "我的第二条", 0);
        drag(days, 100, 700);
        Server.waitUntil(() -> {
            // Both posts fall on today, so the one day row holds two.
            FriendMyAct.FriendHolder day = (FriendMyAct.FriendHolder) days.findViewHolderForAdapterPosition(2);
            return day != null && day.mListView.getAdapter().getCount() == 2;
        });
    }

    @Test
    public void afterUnlikingInTheDetailTheOtherNamesOpenTheirOwnPosts() {
        String jie = "13900130081", ming = "13900130082";
        Server.register(jie, "阿杰", "pw", "知性特质的哲学家型", "男");
        Server.register(ming, "阿明", "pw", "知性特质的哲学家型", "男");
        IM_Users me = login("13900130083", "小美");
        String mine = postAs(me.getPhone(), "求点赞", 0);
        Server.post("Type", "SetNice", "MyUserId", jie, "TAId", mine, "flag", "0");
        // The post has two likes, the first user's and the signed-in user's, when the snapshot is
        // taken.
        Server.post("Type", "SetNice", "MyUserId", me.getPhone(), "TAId", mine, "flag", "0");
        Friend shown = onServer(mine);
        // A like that came after the list was loaded; the detail fetches it.
        Server.post("Type", "SetNice", "MyUserId", ming, "TAId", mine, "flag", "0");
        FriendMyDetailAct detail = Robolectric.buildActivity(FriendMyDetailAct.class, new Intent().putExtra("my_friend", shown)).setup().get();
        TextView likes = detail.findViewById(R.id.likes);
        Server.waitUntil(() -> likes.getText().toString().contains("阿明"));

        detail.findViewById(R.id.album_opt).performClick();
        // The signed-in user has liked, so this press unlikes, leaving the two other likers as
        // clickable spans.
        detail.findViewById(R.id.toolbarLike).performClick();
        ClickableSpan[] names = ((Spanned) likes.getText()).getSpans(0, likes.length(), ClickableSpan.class);
        assertEquals(2, names.length);
        // Spans follow like order, so index 1 is the later liker; clicking it opens that user's
        // posts with the user as the "user" extra.
        names[1].onClick(likes);
        Intent his = shadowOf(detail).getNextStartedActivity();
        assertEquals(ming, ((IM_Users) his.getSerializableExtra("user")).getPhone());
    }
}
