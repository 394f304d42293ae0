/*
 * Loads remote images into an ImageView through Glide with a placeholder and an error image. It
 * can optionally center-crop the image and round its corners with the nested BitmapTransformation.
 */
package com.dorrorel.im.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

/**
 * 网络图片加载（Glide）
 */
public class ImagesUtil {

	/**
	 * 异步加载图片，加载中和失败时显示默认图
	 *
	 * @param url       图片地址，可为空
	 * @param iv        显示的控件
	 * @param defaultId 默认图
	 * @param radius    圆角半径（像素），0 为直角原图
	 */
	public void Load(String url, ImageView iv, int defaultId, int radius) {
		Context context = iv.getContext();
		if (radius > 0) {
			// CenterCrop runs first, so the corners are rounded on the already cropped bitmap that
			// fills the view.
			Glide.with(context).load(url).placeholder(defaultId).error(defaultId)
					.transform(new CenterCrop(context), new RoundTransform(context, radius)).into(iv);
		} else {
			Glide.with(context).load(url).placeholder(defaultId).error(defaultId).into(iv);
		}
	}

	/**
	 * 圆角
	 */
	private static class RoundTransform extends BitmapTransformation {

		private int radius;

		RoundTransform(Context context, int radius) {
			super(context);
			this.radius = radius;
		}

		@Override
		protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
			int w = source.getWidth();
			int h = source.getHeight();
			// Reuses a pooled bitmap of the same size when Glide has one; ARGB_8888 keeps the
			// corners transparent.
			Bitmap result = pool.get(w, h, Bitmap.Config.ARGB_8888);
			if (result == null) {
				result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			}
			Canvas canvas = new Canvas(result);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
			// The CLAMP shader paints the source only inside the rounded rectangle, so the corner
			// areas outside it are not drawn.
			canvas.drawRoundRect(new RectF(0, 0, w, h), radius, radius, paint);
			return result;
		}

		@Override
		public String getId() {
			// Glide uses this ID in its cache key, so it includes radius: results with radius 8
			// and radius 16 are cached separately.
			return "ImagesUtil.RoundTransform" + radius;
		}
	}
}
