/*
 * Converts text to toneless lowercase pinyin, either in full or as one initial per Chinese
 * character. Every non-Chinese character is kept unchanged. Both public methods go through the
 * shared single-character helper and its static format.
 */
package com.dorrorel.im.tools;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

/**
 * 汉字转换成拼音：汉字转为小写无声调拼音（多音字取第一个读音），其它字符原样保留
 */
public class CharacterParser {

	private static CharacterParser characterParser = new CharacterParser();

	private static final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	static {
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// WITH_V writes ü as v, so 绿 becomes "lv" and its initial becomes "l".
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static CharacterParser getInstance() {
		return characterParser;
	}

	/**
	 * 单个字符的拼音，不是汉字时返回 null
	 */
	private static String pinyin(char c) {
		try {
			String[] arr = PinyinHelper.toHanyuPinyinStringArray(c, format);
			// Only the first reading of a polyphonic character is used. A conversion exception
			// also yields null, so the caller copies the character unchanged.
			if (arr != null && arr.length > 0 && arr[0].length() > 0) {
				return arr[0];
			}
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * 全拼，例如 "张三" -> "zhangsan"
	 */
	public String getSelling(String chs) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < chs.length(); i++) {
			char c = chs.charAt(i);
			String py = pinyin(c);
			if (py != null) {
				sb.append(py);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * 首字母缩写，例如 "张三" -> "zs"
	 */
	public static String getFirstSpell(String chs) {
		// Example: "张三A" gives "zsA", and an empty string gives "".
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < chs.length(); i++) {
			char c = chs.charAt(i);
			String py = pinyin(c);
			if (py != null) {
				sb.append(py.charAt(0));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
