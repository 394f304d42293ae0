/*
 * Static helpers: Gson models and plain strings kept in one private preferences file, tolerant
 * parsing of server replies, phone-number checks, random digit strings and a view-tree search. The
 * readers fall back to null, "" or an empty result on missing or malformed data instead of
 * throwing.
 */
package com.dorrorel.im.tools;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;

import com.dorrorel.im.model.IM_Result;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.util.Random;

/**
 * 公共工具：本地存储、服务器返回解析、号码校验、随机数
 */
public class ImUtils {

	/** 本地模型与设置所在的 SharedPreferences 文件 */
	private static final String LOCAL_PREFS = "im_local";

	private static final Random random = new Random();

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(LOCAL_PREFS, Context.MODE_PRIVATE);
	}

	/**
	 * 保存模型（Gson JSON）
	 */
	public static void setLocalModel(Context context, Object model, String key) {
		// commit writes to disk before it returns.
		prefs(context).edit().putString(key, new Gson().toJson(model)).commit();
	}

	/**
	 * 读取模型，没有保存过或解析失败时返回 null
	 */
	public static <T> T getLocalModel(Context context, Class<T> cls, String key) {
		String json = prefs(context).getString(key, null);
		if (json == null) {
			return null;
		}
		try {
			// Stored JSON that no longer fits cls throws during parsing, and the catch turns that
			// into null.
			return new Gson().fromJson(json, cls);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 保存设置字符串
	 */
	public static void setLoaclStr(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).commit();
	}

	/**
	 * 读取设置字符串，未设置时返回 ""
	 */
	public static String getLocalStr(Context context, String key) {
		return prefs(context).getString(key, "");
	}

	/**
	 * 服务器返回的状态（"Success" / "Error"），无法解析时返回 ""
	 */
	public static String getStutes(String json) {
		try {
			return new JSONObject(json).optString("Stutes", "");
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 服务器返回的结果，无法解析时返回空结果；Msg 不为 null
	 */
	public static IM_Result getIM_Result(String json) {
		// Gson returns null for null or empty input, and a parse error also leaves ir null; in
		// both cases a new IM_Result takes its place.
		IM_Result ir = null;
		try {
			ir = new Gson().fromJson(json, IM_Result.class);
		} catch (Exception e) {
		}
		if (ir == null) {
			ir = new IM_Result();
		}
		if (ir.getMsg() == null) {
			ir.setMsg("");
		}
		return ir;
	}

	/**
	 * 手机号校验：1 开头、第二位 3-9 的 11 位数字
	 */
	public static boolean isMobile(String phone) {
		// For example, "13812345678" passes, while "12812345678" (second digit 2) and
		// "+8613812345678" fail. matches requires the whole string to fit the pattern.
		return phone != null && phone.matches("1[3-9]\\d{9}");
	}

	/**
	 * n 位随机数字
	 */
	public static String ranNumber(int n) {
		// Each digit is drawn separately, so leading zeros are kept: ranNumber(4) may give "0371",
		// and n of 0 or less gives "".
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append(random.nextInt(10));
		}
		return sb.toString();
	}

	/**
	 * 在视图树中查找第一个该类型的视图，没有时返回 null
	 */
	public static <T extends View> T findViewByClass(View root, Class<T> cls) {
		if (root == null) {
			return null;
		}
		// Depth-first, checking each node before its children, so the outermost match on the
		// earliest branch wins.
		if (cls.isInstance(root)) {
			return cls.cast(root);
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				T v = findViewByClass(group.getChildAt(i), cls);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}

	/**
	 * 当前 Activity 的名称（用作日志 TAG）
	 */
	public static String getRunningActivityName(Activity activity) {
		return activity.getClass().getSimpleName();
	}
}
