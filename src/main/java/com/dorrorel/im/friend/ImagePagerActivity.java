/*
 * Full-screen image pager. startImagePagerActivity puts the photo paths and the starting index
 * into an Intent under the keys bigPhotos and position. onCreate reads those keys back, builds a
 * ViewPager and lets its adapter create and load one ImageView per page. The key strings must stay
 * identical in both methods.
 */
package com.dorrorel.im.friend;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dorrorel.im.global.AppConstant;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态图片浏览：左右翻看大图
 */
public class ImagePagerActivity extends Activity {
    /** 点击的缩略图大小 */
    public static ImageSize imageSize;
    private List<String> bigPhotos;

    public static void startImagePagerActivity(Context context, String[] thumbs, List<String> bigPhotos, int position) {
        Intent intent = new Intent(context, ImagePagerActivity.class);
        // Copied into an ArrayList because putStringArrayListExtra only accepts that type.
        intent.putStringArrayListExtra("bigPhotos", new ArrayList<String>(bigPhotos));
        intent.putExtra("position", position);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bigPhotos = getIntent().getStringArrayListExtra("bigPhotos");
        ViewPager pager = new ViewPager(this);
        setContentView(pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return bigPhotos.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page object is its own ImageView, so an identity comparison is enough.
                return view == object;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // ViewPager calls this for pages it no longer keeps, so only pages near the
                // current one stay in the container.
                container.removeView((View) object);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(ImagePagerActivity.this);
                // Paths are relative to the server, hence the IMAGE_URL prefix.
                Glide.with(ImagePagerActivity.this).load(AppConstant.IMAGE_URL + bigPhotos.get(position)).into(imageView);
                container.addView(imageView);
                return imageView;
            }
        });
        // Set after the adapter so the index refers to existing pages; if the extra is missing,
        // the pager starts at page 0.
        pager.setCurrentItem(getIntent().getIntExtra("position", 0));
    }
}
