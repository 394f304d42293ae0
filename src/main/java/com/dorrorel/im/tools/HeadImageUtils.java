/*
 * Starts the gallery picker or the camera for a new avatar; the caller's onActivityResult tells
 * the two results apart by their request codes.
 */
package com.dorrorel.im.tools;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 头像：从相册选择或拍照
 */
public class HeadImageUtils {

	/** 拍照的请求码 */
	public static final int GET_IMAGE_BY_CAMERA = 5001;
	/** 相册的请求码 */
	public static final int GET_IMAGE_FROM_PHONE = 5002;

	/**
	 * 打开相册，结果的 data.getData() 为所选图片
	 */
	public static void openLocalImage(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		activity.startActivityForResult(intent, GET_IMAGE_FROM_PHONE);
	}

	/**
	 * 打开相机，照片保存到 uri
	 */
	public static void openCameraImage(Activity activity, Uri uri) {
		// With EXTRA_OUTPUT the picture is written to uri, so the caller should read it from there
		// rather than from the result intent.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		activity.startActivityForResult(intent, GET_IMAGE_BY_CAMERA);
	}
}
