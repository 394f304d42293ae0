/*
 * Stores any Serializable object in a named preferences file by writing it with Java serialization
 * and saving the bytes as Base64 text. Reading reverses both steps.
 */
package com.dorrorel.im.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * SharedPreferences 对象存储：对象经 Java 序列化后以 Base64 文本保存
 */
public class PrefsUtil {

	private SharedPreferences sp;

	public PrefsUtil(Context context, String name) {
		sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/**
	 * 保存对象，对象必须实现 Serializable
	 */
	public void putObject(String key, Object obj) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			// A non-serializable object throws here; the error is only printed, and the key keeps
			// its old value.
			oos.writeObject(obj);
			oos.close();
			sp.edit().putString(key, Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT)).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读取对象，没有保存过或无法读取时返回 null
	 */
	public Object getObject(String key) {
		String str = sp.getString(key, null);
		if (str == null) {
			return null;
		}
		try {
			// Decoding uses the same Base64 flag as encoding; a changed class or corrupt text
			// lands in the catch and returns null.
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(str, Base64.DEFAULT)));
			Object obj = ois.readObject();
			ois.close();
			return obj;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
