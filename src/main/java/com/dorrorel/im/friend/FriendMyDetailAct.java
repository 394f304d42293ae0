/*
 * Shows one post in detail, with its text, images, likes and comments, and lets the current user
 * like, unlike, comment or reply. onCreate takes the post from a Message extra (when the intent
 * flags equal MESSAGE_ENTRY) or from a Friend extra. It renders that copy with setData, then
 * getTalkById fetches the server copy and calls setData again. After setData, likes and comments
 * are the very lists inside friend, so the like and send handlers change friend itself.
 * onBackPressed returns that friend as the result, and publishComment posts it on EventBus. Likes
 * and comments go out as Volley form posts, while the fetch uses xUtils HttpUtils and is cancelled
 * in onDestroy.
 */
package com.dorrorel.im.friend;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorrorel.im.FriendInfoActivity;
import com.dorrorel.im.R;
import com.dorrorel.im.base.BaseActivity;
import com.dorrorel.im.event.CommonetEvent;
import com.dorrorel.im.friend.spannable.CircleMovementMethod;
import com.dorrorel.im.friend.spannable.FavortListView;
import com.dorrorel.im.friend.spannable.ISpanClick;
import com.dorrorel.im.friend.spannable.NameClickable;
import com.dorrorel.im.global.App;
import com.dorrorel.im.global.AppConstant;
import com.dorrorel.im.global.GlobalItem;
import com.dorrorel.im.model.CommentEntity;
import com.dorrorel.im.model.Friend;
import com.dorrorel.im.model.IM_Users;
import com.dorrorel.im.model.Message;
import com.dorrorel.im.model.NiceEntity;
import com.dorrorel.im.tools.NoDoubleClickUtil;
import com.dorrorel.im.tools.PrefsUtil;
import com.dorrorel.im.view.CommentListView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.Base64Util;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.KeyBoardUtil;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import io.github.rockerhieu.emojicon.EmojiconEditText;
import io.github.rockerhieu.emojicon.EmojiconTextView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class FriendMyDetailAct extends BaseActivity {
    public TextView likeText;
    public ImageView userAvatar;
    public TextView time;
    public TextView username;
    public TextView content;
    private LinearLayout mBack;
    public ImageView isShow;
    public TextView location;
    public LinearLayout toorbar;
    public RelativeLayout likeBtn;
    public LinearLayout isShowComment;
    public RelativeLayout commentBtn;
    public CommentListView commentLayout;
    public LinearLayout isShowLikeLayout;
    public MultiImageView mImage;
    /**
     * Current user's profile, read once from the "config" prefs under "user_info". Its username
     * picks out the user's own likes and comments, and its phone is sent as MyUserId.
     */
    private IM_Users imUsers;
    /**
     * Set to "1" during a like-button click when the user's name is found in likes. setNice
     * receives it as the state before the click and sets it back to "0" only when a response
     * arrives.
     */
    private String isNice = "0";
    /**
     * Thumbnail and full-size paths, split from IconPath and PicPath on "|". Index i in both
     * arrays is the same picture, so the pager can pair them.
     */
    private String[] images;
    private String[] bigImages;
    private FavortListView likeName;
    private Friend friend;
    /**
     * Position of the current user's entry in likes, recorded while the name list is rebuilt for
     * an unlike and then removed.
     */
    private int point;
    private Message msg;

    /**
     * After setData this is the same list object as friend.Comment, so appending here also changes
     * friend. commentList is the list CommentAdapter reads.
     */
    private List<CommentEntity> comments = new ArrayList<>();
    private List<CommentEntity> commentList = new ArrayList<>();

    private HttpUtils utils = new HttpUtils();

    /**
     * After setData this is the same list object as friend.Nice, not a copy.
     */
    private List<NiceEntity> likes;


    /**
     * Handle of the getTalkById request; onDestroy cancels it so onSuccess does not run setData on
     * a destroyed screen.
     */
    private HttpHandler<String> mStringHttpHandler;

    /**
     * Comment being replied to; null means the next send is a top-level comment. Tapping a comment
     * sets it, and the comment button clears it.
     */
    public CommentEntity currentComment;
    /**
     * True when opened from a message; in that case onBackPressed sets no result.
     */
    private boolean isMessage;
    private RelativeLayout isShowInputComment;
    private EmojiconEditText inputContent;
    private Button send;
    private CommentAdapter commentAdapter;
    /**
     * onCreate compares this with the whole intent flags value using equality, so the message path
     * is taken only when the flags are exactly 10.
     */
    public static int MESSAGE_ENTRY = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_friend_my_detail);
        username = (TextView) findViewById(R.id.username);
        userAvatar = (ImageView) findViewById(R.id.userAvatar);
        location = (TextView) findViewById(R.id.location);
        time = (TextView) findViewById(R.id.time);
        toorbar = (LinearLayout) findViewById(R.id.album_toolbar);
        isShow = (ImageView) findViewById(R.id.album_opt);
        isShowComment = (LinearLayout) findViewById(R.id.isShowComment);
        likeBtn = (RelativeLayout) findViewById(R.id.toolbarLike);
        commentBtn = (RelativeLayout) findViewById(R.id.toolbarComment);
        likeText = (TextView) findViewById(R.id.toolbarLikeText);
        commentLayout = (CommentListView) findViewById(R.id.commentLayout);
        // Tapping a comment makes it the reply target and opens the input with a "reply to
        // <name>:" hint.
        commentLayout.setOnItemClickListener(new CommentListView.OnItemClickListener() {
            @Override
            public void onItemClick(CommentEntity commentEntity, int position) {
                currentComment = commentEntity;
                inputContent.setHint("回复" + commentEntity.UserName + "：");
                isShowInputComment.setVisibility(View.VISIBLE);
            }
        });
        commentLayout.setOnItemNameClickListener(new CommentListView.OnItemNameClickListener() {
            @Override
            public void onItemNameClick(CommentEntity commentEntity, boolean isFrom) {
                // isFrom true opens the comment author's profile; false opens the person being
                // replied to. Each profile is built only from the comment's own fields.
                if (isFrom) {
                    IM_Users user = new IM_Users();
                    user.setUsername(commentEntity.UserName);
                    user.setPortrait(commentEntity.portrait);
                    user.setPhone(commentEntity.Phone);
                    Intent intent = new Intent(FriendMyDetailAct.this, FriendMyAct.class);
                    intent.putExtra("user", user);
                    startActivity(intent);
                } else {
                    IM_Users user = new IM_Users();
                    user.setUsername(commentEntity.ToUserName);
                    user.setPortrait(commentEntity.ToUserportrait);
                    user.setPhone(commentEntity.ToPhone);
                    Intent intent = new Intent(FriendMyDetailAct.this, FriendMyAct.class);
                    intent.putExtra("user", user);
                    startActivity(intent);
                }
            }
        });


        isShowLikeLayout = (LinearLayout) findViewById(R.id.isShowLikeLayout);


        likeName = (FavortListView) findViewById(R.id.likes);
        content = (EmojiconTextView) findViewById(R.id.content_content);
        mImage = (MultiImageView) findViewById(R.id.content_image);


        isShowInputComment = (RelativeLayout) findViewById(R.id.isShowInputComment);
        inputContent = (EmojiconEditText) findViewById(R.id.input);
        send = (Button) findViewById(R.id.sendButton);


        mBack = (LinearLayout) findViewById(R.id.back);

        imUsers = (IM_Users) new PrefsUtil(this, "config").getObject("user_info");

        msg = (Message) getIntent().getSerializableExtra("msg");

        // Message path: the post comes from msg.TalkInfo and its id from msg.TAId. Other path: the
        // post is the "my_friend" extra. setData first renders the passed copy at once, and
        // getTalkById later replaces it with the server's copy.
        if (getIntent().getFlags() == MESSAGE_ENTRY) {

            isMessage = true;
            friend = msg.TalkInfo;
            setData();
            getTalkById(msg.TAId);
        } else {
            friend = (Friend) getIntent().getSerializableExtra("my_friend");
            setData();
            getTalkById("" + friend.TAId);
        }

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // NoDoubleClickUtil filters repeated quick taps on the same view, so one tap sends
                // one comment.
                if (!NoDoubleClickUtil.getInstatnce().isClicked(v)) {
                    String content = inputContent.getText().toString();
                    if (TextUtils.isEmpty(content)) {
                        Toast.makeText(FriendMyDetailAct.this, "请输入评论内容", Toast.LENGTH_SHORT).show();
                    } else {
                        CommentEntity commentEntity = new CommentEntity();
                        // Comment text is stored Base64-encoded; the comment rows decode it for
                        // display.
                        String commonStr = Base64Util.encode(content);
                        commentEntity.Comment = commonStr;
                        commentEntity.UserName = imUsers.getUsername();
                        // A reply target is kept only when replying to someone else. Replying to
                        // your own comment becomes a plain comment with ToUserName and ToPhone
                        // left null.
                        if (currentComment != null) {
                            if (!imUsers.getUsername().equals(currentComment.UserName)) {
                                commentEntity.ToUserName = currentComment.UserName;
                                commentEntity.ToPhone = currentComment.Phone;
                            }
                        }
                        // The entry is added and shown before the request is sent. Because
                        // comments is friend.Comment, it is already part of the friend returned on
                        // back and posted in the event. If the request fails, publishComment
                        // removes it from the list view.
                        comments.add(commentEntity);
                        isShowComment.setVisibility(View.VISIBLE);
                        commentLayout.setDatas(comments);
                        KeyBoardUtil.hideKeyBoard(FriendMyDetailAct.this, inputContent);
                        publishComment(commentEntity);
                    }
                }
            }
        });

        // A tap on the input overlay itself closes it without sending.
        isShowInputComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isShowInputComment.setVisibility(View.GONE);
            }
        });

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // By this point setData has replaced comments with friend.Comment, so this checks the
        // passed-in post's comments.
        if (comments != null && !comments.isEmpty()) {
            commentLayout.setDatas(comments);
        } else {
            isShowComment.setVisibility(View.GONE);
        }

        // Runs after setData, so the time text it sets wins until a later setData call.
        initData();
    }

    @Override
    public void onBackPressed() {
        // The "friend" extra carries the post with any local like and comment changes, because
        // those edits went into friend's own lists.
        if (!isMessage) {
            Intent intent = new Intent();
            intent.putExtra("friend", friend);
            setResult(RESULT_OK, intent);
        }

        super.onBackPressed();
    }

    private void initData() {

        // When opened from a message, the time shows the message's CreateTime. Otherwise avatar,
        // name and time are set again from friend. A later getTalkById response calls setData,
        // which sets the time back to friend.CreateTme.
        if (msg != null) {
            time.setText(msg.CreateTime);
        } else {
            Glide.with(this).load(friend.portrait).
                    diskCacheStrategy(DiskCacheStrategy.ALL).
                    into(userAvatar);

            username.setText(friend.username + "");
            time.setText(friend.CreateTme);
        }

    }

    private void getTalkById(String id) {
        RequestParams param = new RequestParams();
        param.addBodyParameter("Type", "GetTalkInfoById");
        param.addBodyParameter("TAId", id);

        // Sends the post id as form fields. A body of exactly "0" counts as no post and leaves the
        // current display as it is. Any other body is parsed as a Friend and rendered through
        // setData, which swaps likes and comments for the new lists.
        mStringHttpHandler = utils.send(HttpRequest.HttpMethod.POST, AppConstant.API_URL, param, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (!responseInfo.result.equals("0")) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<Friend>() {
                    }.getType();
                    FriendMyDetailAct.this.friend = gson.fromJson(responseInfo.result, type);

                    setData();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.e("error--->", error.toString());
            }
        });

    }

    @Override
    protected void onDestroy() {
        mStringHttpHandler.cancel();
        super.onDestroy();
    }

    private void setData() {
        // Missing lists become the post's own empty lists, so a like or a comment can be added.
        if (friend.Nice == null) friend.Nice = new ArrayList<>();
        if (friend.Comment == null) friend.Comment = new ArrayList<>();
        // From here on, likes and comments alias friend's lists, so every later edit through them
        // changes friend.
        likes = friend.Nice;
        comments = friend.Comment;
        // Example: IconPath "a.jpg|b.jpg" splits into two thumbnails. The "|" is escaped because
        // split takes a regex.
        String iconPath = friend.IconPath;
        // Without full-size paths, the pager shows the thumbnails.
        String picPath = TextUtils.isEmpty(friend.PicPath) ? iconPath : friend.PicPath;
        // images and bigImages are assigned only for non-empty paths, so with empty paths they
        // keep whatever an earlier call set.
        if (iconPath != null && !iconPath.equals("")) {
            images = iconPath.split("\\|");
        }

        if (picPath != null && !picPath.equals("")) {
            bigImages = picPath.split("\\|");
        }

        username.setText(friend.username);
        location.setText(friend.Position);
        time.setText(friend.CreateTme);
        try {
            // Talk is normally Base64; if decoding throws, the raw text is shown instead.
            String ctx = Base64Util.decode(friend.Talk);
            content.setText(ctx);
        } catch (Exception e) {
            LogUtils.e(e.toString() + "");
            content.setText(friend.Talk);
        }

        Glide.with(this).load(friend.portrait).
                diskCacheStrategy(DiskCacheStrategy.ALL).
                into(userAvatar);
        // Tapping the avatar stores the author in GlobalItem.friend and opens FriendInfoActivity.
        // The portrait is copied only when it is non-null.
        userAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IM_Users user = new IM_Users();
                user.setPhone(friend.phone);
                user.setUsername(friend.username);
                if (friend.portrait != null) {
                    user.setPortrait(friend.portrait);
                }
                GlobalItem.friend = user;
                Intent intent = new Intent(FriendMyDetailAct.this, FriendInfoActivity.class);
                intent.putExtra("user", user);
                startActivity(intent);
            }
        });

        // The image grid shows only when there is at least one thumbnail and the first one is
        // non-empty.
        if (images != null && images.length > 0) {
            if (!TextUtils.isEmpty(images[0])) {
                mImage.setVisibility(View.VISIBLE);
                final List<String> photos = Arrays.asList(images);
                // Paired with photos by position, so tapping thumbnail i opens full-size image i.
                final List<String> bigPhotos = Arrays.asList(bigImages);
                mImage.setList(photos);
                mImage.setOnItemClickListener(new MultiImageView.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // The tapped view's measured size goes through a static field on
                        // ImagePagerActivity before it starts, and position picks the first image
                        // shown.
                        ImagePagerActivity.imageSize = new ImageSize(view.getMeasuredWidth(), view.getMeasuredHeight());
                        ImagePagerActivity.startImagePagerActivity(FriendMyDetailAct.this, images, bigPhotos, position);
                    }
                });
            }else {
                mImage.setVisibility(View.GONE);
            }

        }else {
            mImage.setVisibility(View.GONE);
        }

        isShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The options icon toggles the like/comment toolbar.
                toorbar.setVisibility(toorbar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });

        commentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toorbar.setVisibility(View.GONE);
                // Clearing currentComment makes the next send a top-level comment rather than a
                // reply.
                currentComment = null;

                isShowInputComment.setVisibility(View.VISIBLE);
                inputContent.setHint("评论");

            }
        });

        likeName.setSpanClickListener(new ISpanClick() {
            @Override
            public void onClick(int pos) {
                // pos is the index the NameClickable span was built with, and it is used directly
                // as a position in likes.
                if (likes.size() > 0) {
                    IM_Users user = new IM_Users();
                    user.setUsername(likes.get(pos).username);
                    user.setPortrait(likes.get(pos).portrait);
                    user.setPhone(likes.get(pos).phone);
                    Intent intent = new Intent(FriendMyDetailAct.this, FriendMyAct.class);
                    intent.putExtra("user", user);
                    startActivity(intent);
                }
            }
        }); //点赞的人

        likeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toorbar.setVisibility(View.GONE);

                // This scan only ever sets isNice to "1"; it never sets it back to "0".
                if (likes.size() > 0) {
                    for (NiceEntity n : likes) {
                        if (n.username.equals(imUsers.getUsername())) {
                            isNice = "1";
                        }
                    }
                }

                // Three cases: an empty list becomes a first like; an existing like by this user
                // is removed; otherwise this user's like is added and the names are rebuilt.
                if (likes.size() == 0) {
                    NiceEntity niceEntity = new NiceEntity();
                    niceEntity.username = imUsers.getUsername();
                    niceEntity.portrait = imUsers.getPortrait();
                    niceEntity.phone = imUsers.getPhone();
                    likes.add(niceEntity);
                    isShowComment.setVisibility(View.VISIBLE);
                    isShowLikeLayout.setVisibility(View.VISIBLE);
                    likeText.setText("取消");
                    SpannableString subjectSpanText = new SpannableString(imUsers.getUsername());

                    // The single name gets span index 0, which is where the new entry sits in
                    // likes.
                    subjectSpanText.setSpan(new NameClickable(likeName.getSpanClickListener(), 0), 0, subjectSpanText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    likeName.setText(subjectSpanText);
                } else {
                    if (isNice.equals("1")) {
                        // Only the user's own like remains, so the list is cleared and the like
                        // row hidden.
                        if (likes.size() == 1) {
                            isShowLikeLayout.setVisibility(View.GONE);
                            likeText.setText("赞");
                            likes.clear();
                        } else {
                            SpannableStringBuilder builder = new SpannableStringBuilder();
                            // Example: likes [A, me, B] gives A span 0 and B span 1, with point =
                            // 1. After likes.remove(1) the list is [A, B], which matches the span
                            // indexes.
                            int index = 0;
                            for (int i = 0; i < likes.size(); i++) {
                                if (!imUsers.getUsername().equals(likes.get(i).username)) {
                                    SpannableString subjectSpanText = new SpannableString(likes.get(i).username);
                                    // Each span carries its index in likes once the current user is
                                    // removed. The span listener uses that index with likes.get(pos)
                                    // to open the profile.
                                    subjectSpanText.setSpan(new NameClickable(likeName.getSpanClickListener(), index++), 0, subjectSpanText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    builder.append(subjectSpanText);
                                }else {
                                    point =i;
                                }
                                if (i != likes.size() - 1) {
                                    builder.append(", ");
                                }

                            }
                            // point is an int, so remove(int) deletes by position, not by object.
                            likes.remove(point);
                            likeText.setText("赞");
                            likeName.setText(builder);
                            likeName.setMovementMethod(new CircleMovementMethod(R.color.name_selector_color));

                        }
                    }else {
                        NiceEntity niceEntity = new NiceEntity();
                        niceEntity.username = imUsers.getUsername();
                        niceEntity.portrait = imUsers.getPortrait();
                        niceEntity.phone = imUsers.getPhone();
                        likes.add(niceEntity);
                        likeText.setText("取消");
                        SpannableStringBuilder builder = new SpannableStringBuilder();
                        // The new entry was appended last, so each index i still matches its list
                        // position.
                        for (int i = 0; i < likes.size(); i++) {
                                SpannableString subjectSpanText = new SpannableString(likes.get(i).username);
                                subjectSpanText.setSpan(new NameClickable(likeName.getSpanClickListener(), i), 0, subjectSpanText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                builder.append(subjectSpanText);

                            if (i != likes.size() - 1) {
                                builder.append(", ");
                            }

                        }
                        likeName.setText(builder);
                        likeName.setMovementMethod(new CircleMovementMethod(R.color.name_selector_color));
                    }
                    // If only the user's own entry remains, the like row and the container are
                    // hidden and the list is cleared.
                    if (likes.size() == 1 && likes.get(0).username.equals(imUsers.getUsername())){
                        isShowComment.setVisibility(View.GONE);
                        isShowLikeLayout.setVisibility(View.GONE);
                        likeText.setText("赞");
                        likes.clear();
                    }
                }

                // Sends the state before the click ("0" adds, "1" removes) for friend.getTAId().
                // The UI has already been updated above.
                setNice(friend.getTAId(), isNice);

            }
        });

        // Initial name list. The button reads "取消" (cancel) when the current user is among the
        // likers, and "赞" (like) otherwise. isNice is not set here; the like click works it out.
        if (likes != null && likes.size() > 0) {
            isShowComment.setVisibility(View.VISIBLE);
            isShowLikeLayout.setVisibility(View.VISIBLE);
            SpannableStringBuilder builder = new SpannableStringBuilder();
            for (int i = 0; i < likes.size(); i++) {
                SpannableString subjectSpanText = new SpannableString(likes.get(i).username);
                subjectSpanText.setSpan(new NameClickable(likeName.getSpanClickListener(), i), 0, subjectSpanText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.append(subjectSpanText);
                if (i != likes.size() - 1) {
                    builder.append(", ");
                }
                if (imUsers.getUsername().equals(likes.get(i).username)) {
                    likeText.setText("取消");
                }

            }
            likeName.setText(builder);
            likeName.setMovementMethod(new CircleMovementMethod(R.color.name_selector_color));
        } else {
            isShowComment.setVisibility(View.GONE);
            isShowLikeLayout.setVisibility(View.GONE);
            likeText.setText("赞");
        }

        // The outer container is hidden only when there are no comments and no likes. setDatas is
        // called in both branches.
        if (comments != null && comments.size() > 0) {
            isShowComment.setVisibility(View.VISIBLE);
            commentLayout.setVisibility(View.VISIBLE);
            commentLayout.setDatas(comments);
        } else {
            commentLayout.setDatas(comments);
            if (likes == null || likes.size() == 0) {
                isShowComment.setVisibility(View.GONE);
            }
            commentLayout.setVisibility(View.GONE);
        }

    }

    /**
     * flag is the like state before the click: "0" asks to add the like, "1" asks to remove it.
     * isNice goes back to "0" only once a response arrives.
     */
    private void setNice(Long id, final String flag) {

        // Volley form post whose body comes from getParams; MyUserId is the user's phone. The
        // response body is ignored, and the error listener only logs.
        StringRequest request = new StringRequest(Request.Method.POST,
                AppConstant.API_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                isNice = "0";
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("error--->", volleyError.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("Type", "SetNice");
                map.put("MyUserId", imUsers.getPhone());
                map.put("TAId", "" + String.valueOf(id));
                map.put("flag", flag);
                Log.e("map--->", map.toString());
                return map;
            }
        };
        App.getInstance().addToRequestQueue(request);
    }


    private void publishComment(final CommentEntity commentEntity) {

        // The input is cleared and hidden before the request, so a failure does not restore the
        // typed text.
        inputContent.setText("");
        isShowInputComment.setVisibility(View.GONE);

        StringRequest request = new StringRequest(Request.Method.POST,
                AppConstant.API_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String ss) {
                // Posts friend on EventBus; its Comment list already holds the new entry.
                EventBus.getDefault().post(new CommonetEvent(friend));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                isShowInputComment.setVisibility(View.GONE);
                // On failure the optimistic entry comes off the list view.
                commentLayout.remove(commentEntity);
                inputContent.setText("");
                Log.e("error--->", volleyError.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("Type", "SetComment");
                map.put("MyUserId", "" + imUsers.getPhone());
                map.put("TAId", "" + friend.getTAId());
                // For a top-level comment ToPhone is null, and "" + null gives the text "null",
                // which is sent as toUserId.
                map.put("toUserId", "" + commentEntity.ToPhone);
                map.put("Comment", "" + commentEntity.Comment);
                Log.e("map--->", map.toString());
                return map;
            }
        };
        App.getInstance().addToRequestQueue(request);

    }

    /**
     * BaseAdapter over the activity's commentList. The two-argument constructor points that field
     * at the given list, so the adapter and the activity share it. getView inflates a new row on
     * every call instead of reusing convertView.
     */
    private class CommentAdapter extends BaseAdapter {

        public CommentAdapter(List<CommentEntity> c, String id) {
            commentList = c;
            this.id = id;
        }

        public CommentAdapter() {

        }

        @Override
        public int getCount() {
            return commentList.size();
        }

        @Override
        public Object getItem(int position) {
            return commentList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        private TextView comment, commentName, toName, replay;
        private String id;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Tapping a row opens the input with a reply hint; it does not set currentComment.
            final CommentEntity commentEntity = commentList.get(position);
            View inflate = getLayoutInflater().inflate(R.layout.i_friend_comment, null);
            comment = (EmojiconTextView) inflate.findViewById(R.id.item_comment);

            LinearLayout clickLayout = (LinearLayout) inflate.findViewById(R.id.clickLayout);

            clickLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isShowInputComment.setVisibility(View.VISIBLE);
                    inputContent.setHint("回复" + commentEntity.UserName + "：");
                }
            });

            // The reply marker and target name show only when ToUserName is non-empty.
            if (TextUtils.isEmpty(commentEntity.ToUserName)) {
                replay.setVisibility(View.GONE);
                toName.setVisibility(View.GONE);
            } else {
                replay.setVisibility(View.VISIBLE);
                toName.setVisibility(View.VISIBLE);
                toName.setText(commentEntity.ToUserName);
            }
            commentName.setText(commentEntity.UserName);
            // Decoded from the Base64 form the send handler stores.
            comment.setText(Base64Util.decode(commentEntity.Comment));
            commentName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IM_Users user = new IM_Users();
                    user.setUsername(commentEntity.UserName);
                    user.setPortrait(commentEntity.portrait);
                    user.setPhone(commentEntity.Phone);
                    Intent intent = new Intent(FriendMyDetailAct.this, FriendMyAct.class);
                    intent.putExtra("user", user);
                    startActivity(intent);
                }
            });

            toName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IM_Users user = new IM_Users();
                    user.setUsername(commentEntity.ToUserName);
                    user.setPortrait(commentEntity.ToUserportrait);
                    user.setPhone(commentEntity.ToPhone);
                    Intent intent = new Intent(FriendMyDetailAct.this, FriendMyAct.class);
                    intent.putExtra("user", user);
                    startActivity(intent);
                }
            });

            return inflate;
        }
    }

}
