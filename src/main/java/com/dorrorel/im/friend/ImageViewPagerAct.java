/*
 * Shows one post full-screen: a swipeable pager of its full-size images with a "current/total"
 * counter, the decoded text, the date and the like count. The post arrives as the "my_friend"
 * extra and is compared with the logged-in user from prefs to decide whether delete is offered.
 * Delete asks for confirmation, then posts "DelTalk" through the app's Volley queue and finishes
 * with RESULT_OK on success. The comment button opens FriendMyDetailAct with OPENDETAIL, and its
 * result replaces the held post. Leaving with back also returns RESULT_OK, so the caller reloads.
 */
package com.dorrorel.im.friend;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.trinea.android.common.util.ToastUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorrorel.im.R;
import com.dorrorel.im.global.App;
import com.dorrorel.im.global.AppConstant;
import com.dorrorel.im.model.Friend;
import com.dorrorel.im.model.IM_Users;
import com.dorrorel.im.tools.PrefsUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.lidroid.xutils.Base64Util;
import com.lidroid.xutils.util.LogUtils;

import io.github.rockerhieu.emojicon.EmojiconTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.nereo.multi_image_selector.utils.ScreenUtils;

public class ImageViewPagerAct extends AppCompatActivity implements View.OnClickListener {
    private LinearLayout mBack, openComment, mDelete;
    private ViewPager mViewPager;
    private ImageAdapter adapter;
    private TextView mPager, mDate, mLikeCount;
    private EmojiconTextView mContent;

    private IM_Users user;
    /**
     * The post shown here. It is replaced first by the intent extra and later by the detail
     * screen's result.
     */
    private Friend friend = new Friend();
    private Point mScreenSize;
    /**
     * Full-size image paths backing the pager and the counter. They stay empty when the post has
     * no IconPath, giving zero pages and a counter of "1/0".
     */
    private List<String> bigPhotos = new ArrayList<>();
    /**
     * Request code that links the comment screen's result back to onActivityResult.
     */
    private static final int OPENDETAIL = 102;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_image_viewpager);
        // Screen size is read once to cap each page image at the screen width.
        mScreenSize = ScreenUtils.getScreenSize(this);
        mBack = (LinearLayout) findViewById(R.id.back);
        mPager = (TextView) findViewById(R.id.tv_pager);
        mDate = (TextView) findViewById(R.id.date);
        mViewPager = (ViewPager) findViewById(R.id.mViewPager);

        mLikeCount = (TextView) findViewById(R.id.mLikeCount);
        openComment = (LinearLayout) findViewById(R.id.openComment);
        mContent = (EmojiconTextView) findViewById(R.id.mContent);
        mDelete = (LinearLayout) findViewById(R.id.mDelete);

        mBack.setOnClickListener(this);
        openComment.setOnClickListener(this);
        mDelete.setOnClickListener(this);

        // The logged-in user comes from the "config" prefs. Both it and the "my_friend" extra must
        // be present, since the comparison below dereferences friend.phone and user.
        user = (IM_Users) new PrefsUtil(this, "config").getObject("user_info");

        friend = (Friend) getIntent().getSerializableExtra("my_friend");
        // The delete button is shown only when the post's phone matches the logged-in user's
        // phone.
        if (friend.phone.equals(user.getPhone())) {//判断是否属于自己的爆爆，属于显示删除按钮
            mDelete.setVisibility(View.VISIBLE);
        } else {
            mDelete.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(friend.IconPath)) {
            String iconPath = friend.IconPath;
            // Without full-size paths, the thumbnails are shown.
            String picPath = TextUtils.isEmpty(friend.PicPath) ? iconPath : friend.PicPath;
            // For example, a PicPath of "x.jpg|y.jpg" gives two pager pages.
            String[] images = iconPath.split("\\|");
            String[] bigImages = picPath.split("\\|");
            bigPhotos = Arrays.asList(bigImages);
        }
        // The like count is the size of the Nice list and is hidden when that list is null or
        // empty.
        if (friend.Nice != null && friend.Nice.size() != 0) {//点赞数量的显示
            mLikeCount.setVisibility(View.VISIBLE);
            mLikeCount.setText("" + friend.Nice.size());
        } else {
            mLikeCount.setVisibility(View.GONE);
        }
        // Text that fails to Base64-decode is shown as stored.
        try {
            String content = friend.Talk;
            String s = Base64Util.decode(content);
            mContent.setText(s);
        } catch (Exception e) {
            LogUtils.e("" + e.toString());
            mContent.setText(friend.Talk);
        }
        mDate.setText(friend.CreateTme);
        // The counter starts on the first page. onPageSelected converts the 0-based index, so
        // position 2 of 5 shows "3/5".
        mPager.setText("1/" + bigPhotos.size());
        adapter = new ImageAdapter();
        mViewPager.setAdapter(adapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mPager.setText((position + 1) + "/" + bigPhotos.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Deletes the post on the server by its TAId. A reply of "0" means failure, and any other
     * reply counts as success. A network error is only logged.
     */
    private void deleteTalk() {
        StringRequest request = new StringRequest(Request.Method.POST, AppConstant.API_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.e("deleteTalk---->", s);
                if (!s.equals("0")) {
                    setResult(RESULT_OK);
                    ToastUtils.show(getApplicationContext(), "删除成功");
                    finish();
                } else {
                    ToastUtils.show(getApplicationContext(), "删除失败");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("error--->", volleyError.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley sends the map returned by getParams as the POST form body.
                Map<String, String> map = new HashMap<>();
                map.put("Type", "DelTalk");
                map.put("TAID", "" + friend.getTAId());
                return map;
            }
        };
        App.getInstance().addToRequestQueue(request);
    }

    @Override
    public void onBackPressed() {
        // Returning OK on every back press makes the caller reload its list, whether or not
        // anything changed.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.openComment:
                Intent intent = new Intent(this, FriendMyDetailAct.class);
                intent.putExtra("my_friend", friend);
                startActivityForResult(intent, OPENDETAIL);
                break;
            case R.id.mDelete:
                // The delete request runs only on confirm; cancel just dismisses the dialog.
                new AlertDialog.Builder(this).setTitle("警告").setMessage("确定删除此条树洞吗?").
                        setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //请求服务器
                                deleteTalk();
                            }
                        }).setNegativeButton("取消", null).show();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // With RESULT_OK the detail screen must return a "friend" extra. Only the field is
        // replaced; views filled in onCreate keep their text, while a later delete or detail visit
        // uses the new object.
        if (resultCode == RESULT_OK && requestCode == OPENDETAIL) {
            Friend friend = (Friend) data.getSerializableExtra("friend");
            this.friend = friend;
        }
    }

    /**
     * One page per entry in bigPhotos, loaded by Glide from IMAGE_URL plus the path, with a
     * progress bar until the load ends.
     */
    private class ImageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return bigPhotos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so identity comparison is
            // enough.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View inflate = getLayoutInflater().inflate(R.layout.i_image_viewpager, container, false);
            final ImageView imageView = (ImageView) inflate.findViewById(R.id.mImg);
            // With adjusted bounds and a width capped at the screen, the image keeps its aspect
            // ratio.
            imageView.setAdjustViewBounds(true);
            imageView.setMaxWidth(mScreenSize.x);
            final ProgressBar progress = (ProgressBar) inflate.findViewById(R.id.progress);
            Glide.with(ImageViewPagerAct.this).load(AppConstant.IMAGE_URL + bigPhotos.get(position))
                    .error(R.drawable.default_error).into(new GlideDrawableImageViewTarget(imageView) {
                @Override
                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                    // The super call is what puts the drawable into the view. The progress bar is
                    // hidden after a successful load, and after a failed one below.
                    super.onResourceReady(resource, animation);
                    progress.setVisibility(View.GONE);
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    super.onLoadFailed(e, errorDrawable);
                    progress.setVisibility(View.GONE);
                }
            });
            // The page must be added to the container and the same view returned, so that
            // isViewFromObject and destroyItem find it.
            container.addView(inflate);
            return inflate;
        }
    }
}
