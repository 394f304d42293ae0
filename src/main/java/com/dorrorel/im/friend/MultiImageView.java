/*
 * Image grid for posts, built from nested LinearLayouts. setList copies up to MAX_COUNT paths and
 * calls initView. initView discards all child views and rebuilds one horizontal row per line of
 * cells. Each cell is a SquareImageView that Glide loads and that reports clicks with its index.
 * The whole grid is rebuilt from scratch on every setList call.
 */
package com.dorrorel.im.friend;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dorrorel.im.R;
import com.dorrorel.im.global.AppConstant;

import java.util.ArrayList;
import java.util.List;

/**
 * 树洞的图片九宫格：最多 9 张，一张时占 2/3 宽，四张时排成 2x2，其余每行 3 张，每格为正方形。
 * 图片地址是服务器上的相对路径，加上 AppConstant.IMAGE_URL 后加载。
 */
public class MultiImageView extends LinearLayout {
    public static final int MAX_COUNT = 9;

    /**
     * Holds at most MAX_COUNT paths; indices into this list are the positions reported to the
     * click listener.
     */
    private List<String> imagesList = new ArrayList<String>();
    private OnItemClickListener mOnItemClickListener;
    /**
     * 格子之间的间距（px）。
     */
    private int spacing;

    public MultiImageView(Context context) {
        super(context);
        init();
    }

    public MultiImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        // 4 dp converted to pixels for the current screen density.
        spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
    }

    public void setList(List<String> lists) {
        imagesList.clear();
        if (lists != null) {
            // Paths beyond MAX_COUNT are dropped; a null list just empties the grid.
            for (int i = 0; i < lists.size() && i < MAX_COUNT; i++) {
                imagesList.add(lists.get(i));
            }
        }
        initView();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    private void initView() {
        removeAllViews();
        int count = imagesList.size();
        if (count == 0) {
            return;
        }
        // 每行放几张，行宽按 3 份分
        int perRow = count == 4 ? 2 : 3;
        // Ceiling division: 7 images at 3 per row give (7 + 2) / 3 = 3 rows, the last holding one
        // image; 4 images give 2 rows of 2.
        int rows = (count + perRow - 1) / perRow;
        for (int r = 0; r < rows; r++) {
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(HORIZONTAL);
            // Each row is split into 3 weight units and each cell takes 1. A cell is therefore a
            // third of the row wide even when the row has fewer than 3 cells, so a 2x2 grid fills
            // two thirds of the width.
            row.setWeightSum(3);
            LayoutParams rowParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // The first row gets no top margin, so spacing appears only between rows.
            if (r > 0) {
                rowParams.topMargin = spacing;
            }
            addView(row, rowParams);
            for (int c = 0; c < perRow; c++) {
                int position = r * perRow + c;
                if (position >= count) {
                    break;
                }
                // 只有一张时放大到 2/3 宽
                LayoutParams cellParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, count == 1 ? 2 : 1);
                if (c > 0) {
                    cellParams.leftMargin = spacing;
                }
                row.addView(createImageView(position), cellParams);
            }
        }
    }

    /**
     * position is final so the click listener reports the index this cell was built for.
     */
    private ImageView createImageView(final int position) {
        ImageView imageView = new SquareImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, position);
                }
            }
        });
        Glide.with(getContext()).load(AppConstant.IMAGE_URL + imagesList.get(position))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.image_default)
                .centerCrop()
                .into(imageView);
        return imageView;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * 高度等于宽度的 ImageView。
     */
    private static class SquareImageView extends ImageView {
        SquareImageView(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Passing the width spec as the height spec makes the view as tall as it is wide.
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }
    }
}
